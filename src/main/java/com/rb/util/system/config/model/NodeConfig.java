/*
 * Holds one node's configuration as a Jackson-mapped bean whose properties mirror the sections of
 * node-config.json, then checks it and writes it back to the config directory. validate requires a
 * server url and at least one component, and it rejects two components of the same type, so
 * getComponent can return the first match by type. cleanUpAndSaveToDisk empties whichever of the
 * updateSharedProps, webProxies and databases sections are present, can copy the old file aside,
 * and rewrites the file as the DOCUMENTATION comment block followed by pretty-printed JSON.
 * encryptMasterDBp455word rewrites the masterDB p455 in place, so masterDB must be set first.
 */
package com.rb.util.system.config.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rb.util.core.CommonUtil;
import com.rb.util.core.FileUtil;
import com.rb.util.core.Log;
import com.rb.util.engine.services.cache.config.webproxy.WebProxyInfo;
import com.rb.util.system.CompressionEngine;
import com.rb.util.system.config.ConfigurationException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

public class NodeConfig {

    /**
     * Unlike the annotated sections below, this is written to JSON even when null; validate
     * rejects a missing value.
     */
    private String serverUrl;
    /**
     * Ordered list of deployed components. getComponent loops over it with no null check, so it
     * must be set before lookups, and a validated config has at least one entry.
     */
    private Component[] components;
    /**
     * With NON_NULL, Jackson leaves a section out of the saved JSON when it is null. An absent
     * optional section therefore stays absent across a save, while an empty one is written as {}
     * or [].
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private MasterDB masterDB;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Properties updateSharedProps;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Properties nodeProps;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private WebProxyInfo[] webProxies;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private ArrayList<HashMap<String, String>> databases;

    private static final String DOCUMENTATION =
    "/*\n" +
    "Rollbase configuration file\n"+
    "---------------------------\n"+
    "Allows for configuring Rollbase and its node. Many sections are based on node role and are not required in\n"+
    "all node-config.json, while some are required for all nodes. Various sections and their details are as follows\n\n"+
    "Section: serverUrl\n"+
    "Role: ALL\n"+
    "Mandatory: Yes\n"+
    "Description: The base url for the web container where Rollbase is deployed. e.g. tomcat, jboss, etc. The url is specific\n"+
    "to the node where the configuration file resides.\n\n\n"+
    "Section: components\n"+
    "Role: ALL\n"+
    "Mandatory: Yes\n"+
    "Description: List of components that are to be deployed on this node. This list is considered definitive and if a module\n"+
    "is found that does not have entry in the components list, it will not be functional. Each entry in the list defines a\n"+
    "component as follows:\n\n"+
    "name - Name of component. E.g. MASTER, PROD1, prodacme, storageAcme, etc. The names of default Rollbase components\n"+
    "are fixed and should be used as is. Custom components can have any name. The list of default components is MASTER, REST,\n"+
    "ROUTER, WEBAPI, STORAGE, SEARCH. Production servers (PRODn) don't need to have a default and can be named as desired.\n\n"+
    "type - Type of component. The list of types is predefined and is case-sensitive.\n"+
    "       MASTER\n"+
    "       PROD\n"+
    "       ROUTER\n"+
    "       REST\n"+
    "       WEBAPI\n"+
    "       STORAGE\n"+
    "       SEARCH\n\n"+
    "internalRoot - Relative path to the deployed webapp in the application container. Used when constructing urls for\n"+
    "internal communication between nodes. E.g. If deploying storageAcme.war in tomcat webapps (default location),\n"+
    "internalRoot should be \"/storageAcme\"\n\n"+
    "externalRoot - Relative path to the deployed webapp (similar to internalRoot). This is used when constructing urls that\n"+
    "will be accessed from public location. E.g. Permalink to an image is constructed using externalRoot. This is more often\n"+
    "than not the same as internalRoot.\n\n\n"+
    "Section: masterDB\n"+
    "Role: MASTER\n"+
    "Mandatory: Yes\n"+
    "Description: Connection details to access the master database. This section is required only in nodes that have master\n"+
    "module deployed. This info is considered the up-to-date details for accessing the master database and is updated every\n"+
    "time a master is started.\n"+
    "p455 represents the password which is stored back in encrypted form if not already encrypted.\n\n"+
    "Drivers shown below are data direct drivers (except MySQL) bundled with Rollbase. Sample urls for various databases:\n"+
    "MySQL\n\turl: jdbc:mysql://localhost:3306/RB_DBO\n\tdriver: com.mysql.jdbc.Driver\n\n"+
    "Oracle\n\turl: jdbc:rollbase:oracle://localhost:1521;ServiceName=RB_DBO;ConnectionRetryCount=10;ConnectionRetryDelay=10;identifySystemTables=false\n"+
    "\tdriver: com.rb.jdbc.oracle.OracleDriver\n\n"+
    "SQLServer\n\turl: jdbc:rollbase:sqlserver://localhost:1433;databaseName=RB_DBO;integratedSecurity=true;ConnectionRetryCount=10;ConnectionRetryDelay=10;lockTimeout=50000;QueryTimeout=50;\n"+
    "\tdriver: com.rb.jdbc.sqlserver.SQLServerDriver\n"+
    "NOTE:\n"+
    "\tconnectionTimeout - Applicable for SQL Server MS Driver. The number of milliseconds to wait before the database reports a lock time-out.\n"+
    "\tQueryTimeout - Applicable for SQL Server Data Direct Driver. The query timeout (in seconds) for all statements that are created by a connection.\n\n"+
    "OpenEdge\n\turl: jdbc:datadirect:openedge://localhost:9100;databaseName=RB_DBO\n"+
    "\tdriver: com.ddtek.jdbc.openedge.OpenEdgeDriver\n\n\n"+
    "Section: updateSharedProps\n"+
    "Role: MASTER\n"+
    "Mandatory: Yes (First-time setup only)\n"+
    "Description: Allows specifying a set of shared properties that should be consumed on system start. Although changes to\n"+
    "shared properties is allowed using editor in system console app, when a property needs to be effected at system start,\n"+
    "use this section. The properties specified here are consumed at system initialization and updated in database.\n"+
    "NOTE: Once consumed, the properties are cleared from this section which is normal.\n\n\n"+
    "Section: nodeProps\n"+
    "Role: ALL\n"+
    "Mandatory: No\n"+
    "Description: Allows specifying properties that apply to a particular node. E.g. location of storage directory on disk\n"+
    "applicable to nodes that have STORAGE module deployed.\n\n\n"+
    "Section: webProxies\n"+
    "Role: MASTER\n"+
    "Mandatory: No\n"+
    "Description: Allows adding web proxies to the list. This is consumed at system start which makes it helpful for first\n"+
    "time configuration but can be used on existing systems when say, your hostname is changing. For adding more proxies to\n"+
    "an existing system, the Add Server option in system console can also be used. Each entry in the list has the following\n"+
    "properties:\n"+
    "url - Url of the web proxy. E.g. { \"url\": \"http://localhost:9080\" }\n\n\n"+
    "Section: databases\n"+
    "Role: MASTER\n"+
    "Mandatory: No\n"+
    "Description: Allows adding/updating databases. Each entry in the list has the following\n"+
    "properties:\n"+
    "name - Database name. Use same name when updating existing database information\n"+
    "driver - Database driver class (full package info)\n"+
    "url - Database connection URL. See masterDB section above for suggested URLs for each type\n"+
    "user - Credentials for the account to use\n"+
    "p455 - Password for the account\n"+
    "isExternal - Is this an external database\n"+
    "txIsolation - Transaction isolation, The degree of locking that occurs when selecting data. Ignore property, to effect defaults, if unsure about this setting\n"+
    "poolType - The type of JDBC connection pooling mechanism to implement for managing JDBC connections. 0 for Rollbase default, 1 for Tomcat pool\n"+
    "minConnections - Minimum number of connections in the pool\n"+
    "maxConnections - Maximum number of connections in the pool\n"+
    "maxInUseTimeMins - The maximum time (in minutes) allowed for the database connection to be in use\n"+
    "maxNotUsedConnTimeMins - The maximum time (in minutes) allowed for the database connection in a pool to be idle\n"+
    "maxConnLifetimeMins - The maximum connection lifetime before closure (in minutes)\n"+
    "connTimeoutSec - The time allowed for a new database connection to be established\n\n\n"+
    "Sample configuration\n"+
    "{\n"+
    "\t\"serverUrl\": \"http://localhost:8080\",\n"+
    "\t\"components\": [{\n"+
    "\t\t\"name\": \"PROD1\",\n"+
    "\t\t\"type\": \"PROD\",\n"+
    "\t\t\"internalRoot\": \"/prod1\",\n"+
    "\t\t\"externalRoot\": \"/prod1\"\n"+
    "\t}, {\n"+
    "\t\t\"name\": \"SEARCH\",\n"+
    "\t\t\"type\": \"SEARCH\",\n"+
    "\t\t\"internalRoot\": \"/search\",\n"+
    "\t\t\"externalRoot\": \"/search\"\n"+
    "\t}, {\n"+
    "\t\t\"name\": \"STORAGE\",\n"+
    "\t\t\"type\": \"STORAGE\",\n"+
    "\t\t\"internalRoot\": \"/storage\",\n"+
    "\t\t\"externalRoot\": \"/storage\"\n"+
    "\t}],\n"+
    "\t\"masterDB\": {\n"+
    "\t\t\"driver\": \"com.mysql.jdbc.Driver\",\n"+
    "\t\t\"url\": \"jdbc:mysql://localhost:3306/RB_DBO\",\n"+
    "\t\t\"user\": \"admin\",\n"+
    "\t\t\"p455\": \"\"\n"+
    "\t},\n"+
    "\t\"updateSharedProps\": {"+
    "\t},\n"+
    "\t\"nodeProps\": {\n"+
    "\t\t\"FontDirs\": \"\",\n"+
    "\t\t\"StorageDir\": \"\",\n"+
    "\t\t\"LogDir\": \"\",\n"+
    "\t\t\"IndexDir\": \"\"\n"+
    "\t},\n"+
    "\t\"webProxies\": [],\n"+
    "\t\"databases\": []\n"+
    "}\n"+
    "*/";

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public Component[] getComponents() {
        return components;
    }

    public void setComponents(Component[] components) {
        this.components = components;
    }

    /**
     * Returns the first component whose type matches by CommonUtil.equals. It returns null when
     * CommonUtil.isNull flags the argument or when nothing matches. For example, with PROD and
     * SEARCH configured, getComponent("SEARCH") returns the second entry and
     * getComponent("STORAGE") returns null.
     */
    public Component getComponent(String type) {
        if (CommonUtil.isNull(type)) {
            return null;
        }
        // validate forbids repeated types, so once the config has been validated at most one entry
        // can match.
        for (Component component : components) {
            if (CommonUtil.equals(component.getType(), type)) {
                return component;
            }
        }
        return null;
    }

    public MasterDB getMasterDB() {
        return masterDB;
    }

    public void setMasterDB(MasterDB masterDB) {
        this.masterDB = masterDB;
    }

    public Properties getUpdateSharedProps() {
        return updateSharedProps;
    }

    public void setUpdateSharedProps(Properties updateSharedProps) {
        this.updateSharedProps = updateSharedProps;
    }

    public Properties getNodeProps() {
        return nodeProps;
    }

    public void setNodeProps(Properties nodeProps) {
        this.nodeProps = nodeProps;
    }

    public WebProxyInfo[] getWebProxies() {
        return webProxies;
    }

    public void setWebProxies(WebProxyInfo[] webProxies) {
        this.webProxies = webProxies;
    }

    public ArrayList<HashMap<String, String>> getDatabases() {
        return databases;
    }

    public void setDatabases(ArrayList<HashMap<String, String>> databases) {
        this.databases = databases;
    }

    /**
     * Throws a ConfigurationException at the first problem it finds, checked in this order: a
     * missing server url, null or empty components, then a repeated component type.
     */
    public void validate() throws ConfigurationException {
        if (CommonUtil.isNull(serverUrl)) {
            throw new ConfigurationException("FATAL: Missing server url in configuration");
        }
        if (components == null || components.length == 0) {
            throw new ConfigurationException("FATAL: No components found in configuration");
        }
        // Holds the types seen so far. Only the type is compared, never the name, so PROD1 and
        // PROD2 that are both of type PROD fail when the second one is reached.
        ArrayList<String> allComponents = new ArrayList<>();
        // Check for duplicates
        for (Component component : components) {
            // ArrayList.contains accepts null, so two components with no type are also reported as
            // duplicates.
            if (allComponents.contains(component.getType())) {
                throw new ConfigurationException("FATAL: Duplicate component found for type: "+component.getType());
            }
            allComponents.add(component.getType());
        }
    }

    /**
     * Changes the given config before writing it. These sections are meant to be consumed once at
     * startup, so any that are non-null become empty values, written as {} or [], and null ones
     * stay null and are left out. Backup and write failures are logged and printed but never
     * thrown, so callers cannot tell whether the file was saved, and the in-memory changes remain
     * either way.
     */
    public static void cleanUpAndSaveToDisk(NodeConfig nodeConfig, boolean makeBackup) {
        if (nodeConfig.getUpdateSharedProps() != null) {
            nodeConfig.setUpdateSharedProps(new Properties());
        }

        if (nodeConfig.getWebProxies() != null) {
            nodeConfig.setWebProxies(new WebProxyInfo[0]);
        }

        if (nodeConfig.getDatabases() != null) {
            nodeConfig.setDatabases(new ArrayList<HashMap<String, String>>());
        }

        // Resolved against FileUtil.getConfigDir(), the same directory RBConfig searches when it
        // falls back to the license file on disk.
        File configDir = FileUtil.getConfigDir();
        File nodeConfigJson = new File(configDir, "node-config.json");

        // Backup existing json
        if (makeBackup && nodeConfigJson.exists()) {
            try {
                // FileUtils.copyFile overwrites any earlier backup, so only the file as it stood
                // before the latest save is kept. If the backup fails, the error is logged and the
                // save still goes ahead.
                FileUtils.copyFile(nodeConfigJson, new File(configDir, "node-config.json_backup"));
            } catch (IOException e) {
                Log.logToSystem("Error backing up "+nodeConfigJson.getName(), e);
                e.printStackTrace();
            }
        }

        ObjectMapper objectMapper = new ObjectMapper();
        try {
            // Serializing to a string first means a Jackson failure, a JsonProcessingException and
            // so an IOException, is caught below before the file is opened, which leaves the
            // existing file untouched.
            String json = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(nodeConfig);
            // Opening a PrintWriter on the file truncates it, so any failure from here on can
            // leave a partial or empty file.
            try (PrintWriter writer = new PrintWriter(nodeConfigJson)) {
                writer.println(DOCUMENTATION);
                writer.println(json);
                // PrintWriter hides write errors, so checkError raises them as an IOException that
                // reaches the same logging path as serialization errors.
                if (writer.checkError()) {
                    throw new IOException("Error writing " + nodeConfigJson.getName());
                }
            }
        } catch (IOException e) {
            Log.logToSystem("Error saving data to "+nodeConfigJson.getName(), e);
            e.printStackTrace();
        }
    }

    /**
     * Reads the current value with getP455(true), passes it through CompressionEngine.compress2
     * and stores the result back on masterDB. It throws NullPointerException when masterDB is
     * null, and the new value stays in memory until the config is saved.
     */
    public void encryptMasterDBp455word() {
        String p455 = masterDB.getP455(true);
        masterDB.setP455(CompressionEngine.compress2(p455));
    }

}
