/*
 * Resolves server directories from the catalina.home and catalina.base system properties; each
 * other directory is the base directory plus one child folder name.
 */
package com.rb.util.core;

import com.rb.util.interfaces.IAppServer;

import java.io.File;

public class TomcatAppServerImpl implements IAppServer {

	@Override
	public String getServerRootDir() {
		return System.getProperty("catalina.home");
	}

	@Override
	public String getServerBaseDir() {
		return System.getProperty("catalina.base");
	}

	@Override
	public String getWorkDir() {
		// If catalina.base is unset, the null base is concatenated as the text "null" ahead of the
		// separator and child name.
		return getServerBaseDir() + File.separator + "work";
	}

	@Override
	public String getLibDir() {
		return getServerBaseDir() + File.separator + "lib";
	}

	@Override
	public String getWebAppsDir() {
		return getServerBaseDir() + File.separator + "webapps";
	}

	@Override
	public String getLogsDir() {
		return getServerBaseDir() + File.separator + "logs";
	}

	@Override
	public String getHomeDir() {
		return getServerBaseDir() + File.separator + "rollbase";
	}

}
