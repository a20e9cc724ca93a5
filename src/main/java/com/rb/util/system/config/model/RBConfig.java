/*
 * Builds the shared runtime configuration from the master database and the node's NodeConfig.
 * getRollbaseConfig is the only way to create an instance. It opens a connection with the node's
 * masterDB settings and loads the shared properties stored in the database; on first setup it uses
 * the updateSharedProps section instead. It then sets HostName from the license file when one is
 * found. Callers set the servlet context separately, and getSharedPropsMVP hands out a checked
 * copy of the shared properties.
 */
package com.rb.util.system.config.model;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.FileUtil;
import com.rb.util.system.SystemFileHandler;
import com.rb.util.system.config.ConfigurationException;
import com.rb.util.system.config.SharedPropKey;
import com.rb.util.xml.XmlUtil;

import java.io.File;
import java.sql.Connection;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.w3c.dom.Element;

public class RBConfig {

    /**
     * Owned by this instance. setSharedProps copies entries into it, so later puts here never
     * change the Properties object that came from NodeConfig.
     */
    private Properties sharedProps = new Properties();
    private ServletContext servletContext;

    private RBConfig() {
    }

    /**
     * Merges rather than replaces: incoming keys overwrite existing ones, and all other keys are
     * kept.
     */
    public void setSharedProps(Properties props) {
        sharedProps.putAll(props);
    }

    public void putSharedProp(String key, String value) {
        sharedProps.put(key, value);
    }

    /**
     * Returns the live object, so changes a caller makes show up in this config; getSharedPropsMVP
     * returns a copy instead.
     */
    public Properties getSharedProps() {
        return sharedProps;
    }

    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    public ServletContext getServletContext() {
        return servletContext;
    }

    // Get props for first time config
    // Must specify these properties
    // AdminEmail, MailHost, MailUser and MailPassword
    public Properties getSharedPropsMVP() throws Exception {
        // Works on a copy so the caller can change the result freely. A missing required key
        // throws before anything is returned.
        Properties props = new Properties();
        props.putAll(sharedProps);
        if (!props.containsKey(SharedPropKey.AdminEmail.name())
                || !props.containsKey(SharedPropKey.MailHost.name())
                || !props.containsKey(SharedPropKey.MailUser.name())
                || !props.containsKey(SharedPropKey.MailPassword.name())) {
            throw new ConfigurationException("Missing required shared properties for first time config");
        }
        return props;
    }

    /**
     * Steps run in a fixed order: locate the home directory, open a connection that
     * try-with-resources closes at the end, load the shared props, then resolve the host name. Any
     * failure, including missing first-setup props, propagates to the caller.
     */
    public static RBConfig getRollbaseConfig(NodeConfig nodeConfig) throws Exception {
        FileUtil.findHomeDirectory();
        System.out.println("Home directory: "+FileUtil.getHomeDirectory());
        RBConfig config = new RBConfig();
        // Read from shared props and license.xml (optional)
        try (Connection connection = SystemFileHandler.getAdhocConnection(nodeConfig.getMasterDB())) {
            Properties sharedProps;
            String sharedPropsContent = SystemFileHandler.getFile("shared.properties", connection);
            if (CommonUtil.isNull(sharedPropsContent)) {
                // If no props in database, this might be first time setup
                // In this case, use the props from node-config.json -> updateSharedProps section
                sharedProps = nodeConfig.getUpdateSharedProps();
                // With no stored props and no updateSharedProps there is nothing to start from, so
                // startup is aborted.
                if (sharedProps == null || sharedProps.isEmpty()) {
                    throw new ConfigurationException("FATAL: Missing configuration for first time setup. Check 'updateSharedProps' section in configuration file.");
                }
            } else {
                sharedProps = SystemFileHandler.textToSharedProps(sharedPropsContent);
                // Configured keys win one key at a time. For example, a stored MailHost is
                // replaced by the MailHost in updateSharedProps, while stored keys not listed
                // there are kept.
                if (nodeConfig.getUpdateSharedProps() != null && !nodeConfig.getUpdateSharedProps().isEmpty()) {
                    // Override with configured values
                    sharedProps.putAll(nodeConfig.getUpdateSharedProps());
                }
            }
            config.setSharedProps(sharedProps);
            // Get host name
            String lContent = SystemFileHandler.getFile(new String(new char[]{'l', 'i', 'c', 'e', 'n', 's', 'e', '.',
                    'x', 'm', 'l'}), connection);
            // The database copy takes precedence; the file in the config directory is read only
            // when the database has none.
            if (CommonUtil.isNull(lContent)) {
                // license.xml not found in db, search File System
                File lFile = new File(FileUtil.getConfigDir(),
                        new String(new char[]{'l', 'i', 'c', 'e', 'n', 's', 'e', '.', 'x', 'm', 'l'}));
                if (lFile.exists()) {
                    lContent = FileUtil.readTextFile(lFile);
                }
            }
            // With no license content, HostName keeps any value from the shared props and falls
            // back to the key's default only when it is absent.
            if (CommonUtil.isNull(lContent)) {
                // save default value
                if (!config.getSharedProps().containsKey(SharedPropKey.HostName.name())) {
                    config.putSharedProp(SharedPropKey.HostName.name(), SharedPropKey.HostName.getDefaultValue());
                }

            } else {
                // License content replaces any HostName from the shared props with the value of
                // its HostName child element.
                Element m_root = XmlUtil.parse(lContent);
                String hostName = XmlUtil.getChildValue(m_root, "HostName");
                config.putSharedProp(SharedPropKey.HostName.name(), hostName);
            }
        }
        return config;
    }

}
