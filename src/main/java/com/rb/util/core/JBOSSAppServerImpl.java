/*
 * Builds directory paths from JBoss system properties for the IAppServer interface; only
 * getServerRootDir depends on the domain-mode flag, picking the domain base dir over the server
 * base dir, while getHomeDir adds a fixed subfolder to getServerBaseDir. Paths are joined with
 * File.separator, and an unset property comes back as null, which concatenation turns into the
 * text "null" at the start of the path.
 */
package com.rb.util.core;

import com.rb.util.interfaces.IAppServer;

import java.io.File;

/**
 * Specialized implementation for JBOSS application server
 *
 */
public class JBOSSAppServerImpl implements IAppServer {

    //true if running the instance is in Domain Mode, otherwise false
    private final boolean m_isDomain;

    public  JBOSSAppServerImpl(boolean isDomain) {
        m_isDomain = isDomain;
    }

    @Override
    public String getServerRootDir() {
        return m_isDomain ?
            System.getProperty("jboss.domain.base.dir") : System.getProperty("jboss.server.base.dir");
    }

    @Override
    public String getServerBaseDir() {
        return System.getProperty("jboss.server.base.dir");
    }

    @Override
    public String getWorkDir() {
        return System.getProperty("jboss.server.temp.dir") + File.separator + "work";
    }

    @Override
    public String getLibDir() {
        return System.getProperty("jboss.modules.dir") + File.separator + "rb" + File.separator + "lib" + File.separator + "main";
    }

    @Override
    public String getWebAppsDir() {
        return System.getProperty("jboss.server.deploy.dir");
    }

    @Override
    public String getLogsDir() {
        return System.getProperty("jboss.server.log.dir");
    }

	@Override
	public String getHomeDir() {
		return getServerBaseDir() + File.separator + "rollbase";
	}

}
