/*
 * Tomcat-based app server whose library directory is common/lib under the server base directory.
 */
package com.rb.util.core;

import com.rb.util.interfaces.IAppServer;

import java.io.File;

public class PASImpl extends TomcatAppServerImpl implements IAppServer {

	public PASImpl() {
		super();
	}

	@Override
	public String getLibDir() {
		return getServerBaseDir() + File.separator + "common" + File.separator + "lib";
	}

}
