/*
 * Chooses one IAppServer implementation at class load from JVM system properties and forwards each
 * directory lookup to it, so callers never branch on the server type themselves.
 */
package com.rb.util.core;

import com.rb.util.interfaces.IAppServer;

public class AppServerFactory
{
	private static IAppServer appServer ;
	
	static {
		String jbossHome  = System.getProperty("jboss.server.base.dir") ;
		// A JBoss base dir takes precedence; the flag tells the JBoss implementation whether a
		// domain base dir is also set.
		if(!CommonUtil.isNull(jbossHome)) {
			String jbossDomainHome  = System.getProperty("jboss.domain.base.dir") ;
			appServer = new JBOSSAppServerImpl(!CommonUtil.isNull(jbossDomainHome)) ;
		}
		else  {
			String catalinahome  = System.getProperty("catalina.home") ;
			String catalinaBase = System.getProperty("catalina.base") ;
			// Otherwise, differing catalina.home and catalina.base values select PASImpl, and
			// matching values select TomcatAppServerImpl.
			if(!CommonUtil.equals(catalinahome, catalinaBase)) {
				appServer = new PASImpl();
			}
			else {
				appServer = new TomcatAppServerImpl();
			}
		}
	}
	
	public static final String getServerRootDir() throws Exception {
		return appServer.getServerRootDir() ;
	}

	public static final String getServerBaseDir() throws Exception {
		return appServer.getServerBaseDir() ;
	}

	public static final String getWorkDir() throws Exception {
		return appServer.getWorkDir() ;
	}
	
	public static final String getLibDir() throws Exception {
		return appServer.getLibDir();
	}
	
	public static final String getWebAppsDir() throws Exception {
		return appServer.getWebAppsDir() ;
	}
	
	public static final String getLogsDir() throws Exception {
		return appServer.getLogsDir() ;
	}
	
	public static final String getHomeDir() throws Exception {
		return appServer.getHomeDir() ;
	}
}
