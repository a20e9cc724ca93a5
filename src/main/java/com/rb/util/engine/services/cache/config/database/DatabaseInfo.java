/*
 * Holds the fixed connection and pool settings of one database and writes them out as XML. The
 * constructor stores the settings and divides the three time arguments by
 * DateUtil.MILLS_IN_MINUTE. It also derives the vendor code and the DataDirect flag from the
 * driver class name through DbUtil. cloneInfoWithUpdates multiplies the stored times back before
 * calling the constructor, so they carry over unchanged. Instances are Serializable and are kept,
 * keyed by getDbName, in the replicated map of HazelcastDatabaseInfoCacheImpl.
 */
package com.rb.util.engine.services.cache.config.database;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.DateUtil;
import com.rb.util.core.Language;
import com.rb.util.db.DatabaseManager;
import com.rb.util.db.DbUtil;
import com.rb.util.interfaces.IPickItem;
import com.rb.util.interfaces.IXmlable;
import com.rb.util.system.CompressionEngine;
import com.rb.util.system.config.model.MasterDB;
import com.rb.util.xml.XmlUtil;

import java.io.Serializable;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Objects;

/**
 * Encapsulates information about a database, to configure Data Source.
 */
public final class DatabaseInfo implements Serializable, IPickItem, IXmlable {

    private final String   m_dbName;
    private final String   m_dbDriver;
    private final String   m_dbURL;
    private final String   m_dbUser;
    private final String   m_dbPassword;
    private final boolean  m_isExternal;
    /**
     * Vendor code from DbUtil.getDbVendor: 0 MySQL, 1 Oracle, 2 SQL Server, 3 OpenEdge. Any other
     * value reads as UNKNOWN in getVendorName and makes every isXxx check false.
     */
    private final int      m_dbVendor;
    private final int      m_poolType;
    private final boolean  m_isDataDirectDriver;
    private final int      m_minConnections;
    private final int      m_maxConnections;
    /**
     * This field and the next two hold the constructor's time argument divided by
     * DateUtil.MILLS_IN_MINUTE. toXML divides them again, and cloneInfoWithUpdates multiplies them
     * back.
     */
    private final long     m_maxInUseTimeMs;
    private final long     m_maxIdleTimeMs;
    private final long     m_maxLifetimeMs;
    private final int      m_txIsolation;
    private final int      m_connTimeoutSec;

    /**
     * Kept fixed so that serialized copies held in the cluster map can still be read.
     */
    private static final long serialVersionUID = -7183692151559654319L;



    //<editor-fold defaultstate="collapsed" desc="Ctr">
    public DatabaseInfo(final String dbName, final String dbDriver, final String dbURL, final String dbUser,
                        final String dbPassword, final boolean isExternal, final int txIsolation,
                        final int poolType, final int minConnections, final int maxConnections, final long maxInUseTimeMins,
                        final long maxIdleTimeMins, final long maxLifetimeMins, final int connTimeoutSec)
    {
        m_dbName     = dbName;
        m_dbDriver   = dbDriver;
        m_dbURL      = dbURL;
        m_dbUser     = dbUser;
        m_dbPassword = dbPassword;
        m_isExternal = isExternal;
        m_txIsolation= txIsolation;
        m_poolType   = poolType;
        m_minConnections = minConnections;
        m_maxConnections = maxConnections;
        // Integer division drops any remainder, so an argument smaller than
        // DateUtil.MILLS_IN_MINUTE is stored as 0; the next two lines behave the same way.
        m_maxInUseTimeMs = maxInUseTimeMins / DateUtil.MILLS_IN_MINUTE;
        m_maxIdleTimeMs  = maxIdleTimeMins / DateUtil.MILLS_IN_MINUTE;
        m_maxLifetimeMs  = maxLifetimeMins / DateUtil.MILLS_IN_MINUTE;
        m_connTimeoutSec = connTimeoutSec;
        // Vendor and DataDirect flag are derived from the driver rather than passed in, so equals
        // need not compare them and a clone with a new driver gets fresh values.
        m_dbVendor   = DbUtil.getDbVendor(m_dbDriver);
        m_isDataDirectDriver = DbUtil.isDataDirectDriver(m_dbDriver);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="get/set">
    public String getDbName() {
        return m_dbName;
    }

    public int getDbVendor() {
        return m_dbVendor;
    }
    public String getDriver() {
        return m_dbDriver;
    }

    public boolean isDataDirectDriver() {
        return m_isDataDirectDriver;
    }
    public String getURL() {
        return m_dbURL;
    }
    /**
     * @return 1 word name used as System name 
     */
    public String getSystemName() {
       int index = m_dbURL.lastIndexOf("/");
       return (index > 0 ? m_dbURL.substring(index + 1) : m_dbName); //For MS SQL Server - "rb" (instead of "mssql2019/rb")
    }
    public String getUserName() {
        return m_dbUser;
    }
    public String getPassword() {
        return m_dbPassword;
    }
    public boolean isMySQL() {
        return (m_dbVendor == 0);
    }
    
    public boolean isOpenEdge() {
        return ( m_dbVendor ==  3);
    }
    
    public boolean isOracle() {
        return (m_dbVendor ==  1);
    }

    public boolean isSQLServer() {
        return (m_dbVendor ==  2);
    }
    /**
     * @return true if Db introduced by user though Dp Config, not RaptorBoard core database
     */
    public boolean isExternal() {
        return m_isExternal;
    }
    /**
     * @return true if Db RaptorBoard MASTER database    
     */
    public boolean isMaster() {
        // Exact, case-sensitive match, so a database named rb is not the master.
        return Objects.equals("RB", m_dbName);
    }
    /**
     * @return 0 = System, 1= Tomcat datasource
     */
    public int getPoolType() {
        return m_poolType;
    }

    public String getPoolTypeStr() {
        // Only 1 maps to Tomcat; 0 and every other value read as System.
        return ((m_poolType == 1) ? "Tomcat" : "System");
    }

    @Override
    public String toString() {
        // toString, toString(Language) and getSelectValue all return the bare database name.
        return m_dbName;
    }

    //</editor-fold>

    @Override
    public String getSelectValue() {
      return m_dbName;
    }

    public int getMinConnections() {
        return m_minConnections;
    }

    public int getMaxConnections() {
        return m_maxConnections;
    }

    public long getMaxInUseTime() {
        return m_maxInUseTimeMs;
    }

    public long getMaxIdleTime() {
        return m_maxIdleTimeMs;
    }

    public long getMaxLifetime() {
        return m_maxLifetimeMs;
    }

    public int getTxIsolation() {
        return m_txIsolation;
    }
    
    public int getConnTimeout() {
        return m_connTimeoutSec;
    }
    
    @Override
    public String toString(Language lang) {
        return m_dbName;
    }
    
    public String getVendorName() {
        switch (m_dbVendor) {
            case 0: return "MySQL";
            case 1: return "Oracle";
            case 2: return "SQL Server";
            case 3: return "OpenEdge";
            default: return "UNKNOWN";
        }            
    } 
    
    public String getDriverVersion() {
        try {
         // DriverManager.getDriver throws SQLException when no registered driver accepts this URL,
         // and any exception yields an empty string. A driver reporting major 4 and minor 2 gives
         // v. 4.2.
         Driver d = DriverManager.getDriver(m_dbURL);
         return "v. " + d.getMajorVersion() + "." + d.getMinorVersion();
        } catch (Exception ex ) {
            return ""; //Driver just not registered
        }
    }

    @Override
    public void toXML(StringBuilder buff) {
        buff.append("<Database ");
        XmlUtil.appendAttribute(buff, "name", m_dbName);
        // isDefault is computed at write time against DatabaseManager's current default rather
        // than stored here, so the same instance can write differently once the default changes.
        String defaultDBName = DatabaseManager.getDefaultDbName();
        boolean isDefault = CommonUtil.equals(m_dbName, defaultDBName);
        XmlUtil.appendAttribute(buff, "isDefault", isDefault);
        XmlUtil.appendAttribute(buff, "isExternal", m_isExternal);
        XmlUtil.appendAttribute(buff, "MinConnections", m_minConnections);
        XmlUtil.appendAttribute(buff, "MaxConnections", m_maxConnections);
        XmlUtil.appendAttribute(buff, "MaxInUseConnTimeMins", m_maxInUseTimeMs / DateUtil.MILLS_IN_MINUTE);
        XmlUtil.appendAttribute(buff, "MaxNotUsedConnTimeMins", m_maxIdleTimeMs / DateUtil.MILLS_IN_MINUTE);
        XmlUtil.appendAttribute(buff, "MaxConnLifetimeMins", m_maxLifetimeMs / DateUtil.MILLS_IN_MINUTE);
        XmlUtil.appendAttribute(buff, "PoolType", m_poolType);
        
        // Transaction isolation and connection timeout are optional attributes, written only when
        // positive, so 0 leaves them out.
        if (m_txIsolation > 0) {
           XmlUtil.appendAttribute(buff, "TxIsolation", m_txIsolation);
        }
        if (m_connTimeoutSec > 0) {
           XmlUtil.appendAttribute(buff, "ConnTimeoutSec", m_connTimeoutSec);
        }
        // Closes the start tag. Driver, URL, user and password follow as child elements, and the
        // password is passed through CompressionEngine.compress2 instead of being written as held.
        buff.append(" >\n");
        XmlUtil.appendElement(buff, "Driver", m_dbDriver);
        XmlUtil.appendElement(buff, "Url", m_dbURL);
        XmlUtil.appendElement(buff, "DbUser",  m_dbUser);
        XmlUtil.appendElement(buff, "Password",  CompressionEngine.compress2(m_dbPassword));
        buff.append("</Database>\n");
    }

    /**
     * @param masterDB
     * @return AN instance of itself with updated info, or null (if masterDb is null)
     */
    public DatabaseInfo cloneInfoWithUpdates(MasterDB masterDB) {
        if(masterDB != null) {
          // Keeps the name, external flag and pool settings and takes driver, URL, user and
          // password from masterDB. The constructor then recomputes the vendor and DataDirect flag
          // for the new driver, and its division undoes the multiplication here.
          return new DatabaseInfo(m_dbName, masterDB.getDriver(), masterDB.getUrl(), masterDB.getUser(), masterDB.getP455(true),
                                    m_isExternal, m_txIsolation, m_poolType, m_minConnections, m_maxConnections,
                                    m_maxInUseTimeMs * DateUtil.MILLS_IN_MINUTE, m_maxIdleTimeMs * DateUtil.MILLS_IN_MINUTE,
                                    m_maxLifetimeMs * DateUtil.MILLS_IN_MINUTE, m_connTimeoutSec);
        }   else {
            return null;
        }
    }

    /**
     * Overloads rather than overrides Object.equals, so it runs only where the argument's static
     * type is DatabaseInfo; collections and Objects.equals still compare identity. Strings are
     * compared after trimNoNull, so null, empty and blank values match.
     */
    public boolean equals(DatabaseInfo dbi) {
      return (dbi != null) &&
               (Objects.equals(trimNoNull(m_dbName),     trimNoNull(dbi.getDbName()))) &&
               (m_isExternal == dbi.isExternal()) &&
               (m_poolType == dbi.getPoolType()) &&
               (m_minConnections == dbi.getMinConnections()) &&
               (m_maxConnections == dbi.getMaxConnections()) &&
               (m_maxInUseTimeMs == dbi.getMaxInUseTime()) &&
               (m_maxIdleTimeMs == dbi.getMaxIdleTime()) &&
               (m_maxLifetimeMs == dbi.getMaxLifetime()) &&
               (m_txIsolation == dbi.getTxIsolation()) &&
               (m_connTimeoutSec == dbi.getConnTimeout()) &&
               (Objects.equals(trimNoNull(m_dbDriver),   trimNoNull(dbi.getDriver()))) &&
               (Objects.equals(trimNoNull(m_dbURL),      trimNoNull(dbi.getURL()))) &&
               (Objects.equals(trimNoNull(m_dbUser),     trimNoNull(dbi.getUserName()))) &&
               (Objects.equals(trimNoNull(m_dbPassword), trimNoNull(dbi.getPassword())));
    }

    private static String trimNoNull(String str) {
        // Maps null to empty so that equals can compare trimmed text without null checks.
        if(str == null) {
            return "";
        } else {
            return str.trim();
        }
    }
}
