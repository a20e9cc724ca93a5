package com.rb.util.interfaces;

/**
 * Provides application server attributes
 *
 */
public interface IAppServer {

    /**
     * @return Server home directory (<code>...{apphome}/</code>)
     */
    public String getServerRootDir();

    /**
     * @return  ServerBaseDir     // server base dir (.../work)
     */
    public String getServerBaseDir();

    /**
     * @return  WorkDir           // server work dir
     */
    public String getWorkDir();

    /**
     * @return  LibDir            // server lib dir
     */
    public String getLibDir();

    /**
     * @return  WebAppsDir        // server WebApps folder (.../webapps)
     */
    public String getWebAppsDir();

    /**
     * @return  LogsDir           // log directory
     */
    public String getLogsDir();

    /**
     * @return  HomeDir           // iBoard home directory
     */
    public String getHomeDir();

}
