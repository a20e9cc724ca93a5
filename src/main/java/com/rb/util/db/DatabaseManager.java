/*
 * Keeps database connection definitions in the global database-info cache and mirrors them to a
 * databases.xml file. Definitions come from a Databases XML document at startup, from a
 * master-database model registered as the default under the name RB, or from a single-database XML
 * element or key/value map that either creates or updates an entry. Each source becomes a
 * DatabaseInfo: blank or non-positive settings take SharedProps defaults, and an unsupported
 * isolation level is replaced. After initialize, each successful change first updates the cache
 * and then rewrites databases.xml from toXML, which serializes the cache as it is at that moment.
 */
package com.rb.util.db;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.DateUtil;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.database.DatabaseInfo;
import com.rb.util.system.AESDecryptionUtil;
import com.rb.util.system.CompressionEngine;
import com.rb.util.system.SharedProps;
import com.rb.util.system.SystemFileHandler;
import com.rb.util.system.config.model.MasterDB;
import com.rb.util.xml.XmlUtil;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.w3c.dom.Element;

/**
 * Holds no state of its own; all definitions live in the cache returned by
 * GlobalCacheService.getDatabaseInfoCache().
 */
public final class DatabaseManager {

    /**
     * Loads every Database child of the given document into the cache but does not write
     * databases.xml, unlike the other mutating methods.
     */
    public static void initialize(String databasesXmlContent) throws Exception {
        Element root = XmlUtil.parse(databasesXmlContent);
        if (root == null) {
            throw new IllegalArgumentException("Error parsing database configuration");
        }

        // An empty configuration is rejected rather than left as a cache with no databases.
        Element[] elts = XmlUtil.getChildrenAsArray(root, "Database");
        if (elts.length == 0) {
            throw new IllegalArgumentException("No databases found in the configuration ");
        }

        for (Element elt : elts) {
            DatabaseInfo dbInfo = getDatabaseInfoToAdd(elt);
            // The isDefault attribute is read per element and passed to the cache, so the cache
            // decides what happens when several elements claim to be the default.
            boolean isDefault = XmlUtil.getBoolAttribute(elt, "isDefault", false);
            GlobalCacheService.getDatabaseInfoCache().put(dbInfo, isDefault);
        }
    }


    /**
     * Registers the master database under the fixed name RB, always marks it as default and never
     * as external, then persists the whole cache.
     */
    public static void initializeFromMasterDB(MasterDB masterDB) throws Exception {
        // add database info to the cache
        DatabaseInfo masterDbInfo = new DatabaseInfo("RB",
                masterDB.getDriver(),
                masterDB.getUrl(),
                masterDB.getUser(),
                masterDB.getP455(true),
                false,
                masterDB.getTxIsolation(),
                masterDB.getPoolType(),
                masterDB.getMinConnections(),
                masterDB.getMaxConnections(),
                (masterDB.getMaxInUseTimeMs() * DateUtil.MILLS_IN_MINUTE),
                (masterDB.getMaxIdleTimeMs() * DateUtil.MILLS_IN_MINUTE),
                (masterDB.getMaxLifetimeMs() * DateUtil.MILLS_IN_MINUTE),
                masterDB.getConnTimeoutSec());

        GlobalCacheService.getDatabaseInfoCache().put(masterDbInfo, true); // set it as default
        // Saving after the put means the written file already contains the RB entry.
        SystemFileHandler.saveFile("databases.xml", toXML(), null);
    }

    /**
     * Builds a new definition from one Database element; only the name comes from an attribute,
     * while connection details come from child elements.
     */
    private static DatabaseInfo getDatabaseInfoToAdd(Element el) throws Exception {
        // The name is interned, so every entry built here shares one String instance per distinct
        // name.
        String dbName = el.getAttribute("name").intern();
        String dbDriver = XmlUtil.getChildValue(el, "Driver");
        String dbURL = CompressionEngine.decompress2(XmlUtil.getChildValue(el, "Url"));
        String dbUser = XmlUtil.getChildValue(el, "DbUser");
        // User and password are decrypted only when the shared properties are marked encrypted,
        // and the password is decompressed after that; the user is never decompressed.
        String dbPassword = XmlUtil.getChildValue(el, "Password");

        if (AESDecryptionUtil.getInstance().isPropsEncrypted()) {
            dbUser = AESDecryptionUtil.getInstance().decrypt(dbUser);
            dbPassword = AESDecryptionUtil.getInstance().decrypt(dbPassword);
        }

        dbPassword = CompressionEngine.decompress2(dbPassword);

        boolean isExternal = XmlUtil.getBoolAttribute(el, "isExternal", false);
        int txIsolation = XmlUtil.getIntAttribute(el, "TxIsolation");
        int poolType = XmlUtil.getIntAttribute(el, "PoolType");
        // A negative pool type is clamped, for example PoolType -3 becomes 0.
        poolType = (poolType <= 0) ? 0 : poolType;

        int minConnections = XmlUtil.getIntAttribute(el, "MinConnections");
        // A zero or negative count takes the shared default, so MinConnections 0 resolves to
        // SharedProps.getMinConnections().
        minConnections = (minConnections <= 0) ? SharedProps.getMinConnections() : minConnections;

        int maxConnections = XmlUtil.getIntAttribute(el, "MaxConnections");
        maxConnections = (maxConnections <= 0) ? SharedProps.getMaxConnections() : maxConnections;

        // The attribute is in minutes and is scaled by DateUtil.MILLS_IN_MINUTE before the
        // non-positive check, so 5 yields 5 * MILLS_IN_MINUTE while 0 falls back to
        // SharedProps.getMaxInUseTimeMs().
        long maxInUseTimeMs = XmlUtil.getIntAttribute(el, "MaxInUseConnTimeMins") * DateUtil.MILLS_IN_MINUTE;
        maxInUseTimeMs = (maxInUseTimeMs <= 0) ? SharedProps.getMaxInUseTimeMs() : maxInUseTimeMs;

        long maxIdleTimeMs = XmlUtil.getIntAttribute(el, "MaxNotUsedConnTimeMins") * DateUtil.MILLS_IN_MINUTE;
        maxIdleTimeMs = (maxIdleTimeMs <= 0) ? SharedProps.getMaxIdleTimeMs() : maxIdleTimeMs;

        long maxLifetimeMs = XmlUtil.getIntAttribute(el, "MaxConnLifetimeMins") * DateUtil.MILLS_IN_MINUTE;
        maxLifetimeMs = (maxLifetimeMs <= 0) ? SharedProps.getMaxLifeTimeMs() : maxLifetimeMs;

        // ConnTimeoutSec has no fallback and is passed through as read.
        int connTimeoutSec = XmlUtil.getIntAttribute(el, "ConnTimeoutSec");

        // The isolation check uses the driver read from this element to decide the vendor.
        txIsolation = supportedTxIsolation(dbDriver, txIsolation);

        return new DatabaseInfo(dbName,
                dbDriver,
                dbURL,
                dbUser,
                dbPassword,
                isExternal,
                txIsolation,
                poolType,
                minConnections,
                maxConnections,
                (maxInUseTimeMs * DateUtil.MILLS_IN_MINUTE),
                (maxIdleTimeMs * DateUtil.MILLS_IN_MINUTE),
                (maxLifetimeMs * DateUtil.MILLS_IN_MINUTE),
                connTimeoutSec);

    }

    /**
     * Merges an element into an existing definition; only the name, driver, URL, user and password
     * fall back to the existing values when blank.
     */
    private static DatabaseInfo getDatabaseInfoToUpdate(Element el, DatabaseInfo dbInfo) throws Exception {
        // The name always stays the existing one, so an update cannot rename an entry.
        String dbName = dbInfo.getDbName();
        String dbDriver = XmlUtil.getChildValue(el, "Driver");
        dbDriver = CommonUtil.isNull(dbDriver) ? dbInfo.getDriver() : dbDriver;

        String dbURL = CompressionEngine.decompress2(XmlUtil.getChildValue(el, "Url"));
        dbURL = CommonUtil.isNull(dbURL) ? dbInfo.getURL() : dbURL;

        String dbUser = XmlUtil.getChildValue(el, "DbUser");
        String dbPassword = XmlUtil.getChildValue(el, "Password");

        // Decryption runs before the blank check, so an encrypted blank user still falls back to
        // the stored user name.
        if (AESDecryptionUtil.getInstance().isPropsEncrypted()) {
            dbUser = AESDecryptionUtil.getInstance().decrypt(dbUser);
            dbPassword = AESDecryptionUtil.getInstance().decrypt(dbPassword);
        }

        dbUser = CommonUtil.isNull(dbUser) ? dbInfo.getUserName() : dbUser;

        dbPassword = CompressionEngine.decompress2(dbPassword);
        dbPassword = CommonUtil.isNull(dbPassword) ? dbInfo.getPassword() : dbPassword;

        // isExternal, isolation, pool and timing settings do not inherit from the existing entry;
        // an omitted attribute gives false, 0 or the SharedProps default instead.
        boolean isExternal = XmlUtil.getBoolAttribute(el, "isExternal", false);
        int txIsolation = XmlUtil.getIntAttribute(el, "TxIsolation");
        // The vendor check uses the merged driver, so an element without a Driver is checked
        // against the stored one.
        txIsolation = supportedTxIsolation(dbDriver, txIsolation);

        int poolType = XmlUtil.getIntAttribute(el, "PoolType");
        poolType = (poolType <= 0) ? 0 : poolType;

        int minConnections = XmlUtil.getIntAttribute(el, "MinConnections");
        minConnections = (minConnections <= 0) ? SharedProps.getMinConnections() : minConnections;

        int maxConnections = XmlUtil.getIntAttribute(el, "MaxConnections");
        maxConnections = (maxConnections <= 0) ? SharedProps.getMaxConnections() : maxConnections;

        long maxInUseTimeMs = XmlUtil.getIntAttribute(el, "MaxInUseConnTimeMins") * DateUtil.MILLS_IN_MINUTE;
        maxInUseTimeMs = (maxInUseTimeMs <= 0) ? SharedProps.getMaxInUseTimeMs() : maxInUseTimeMs;

        long maxIdleTimeMs = XmlUtil.getIntAttribute(el, "MaxNotUsedConnTimeMins") * DateUtil.MILLS_IN_MINUTE;
        maxIdleTimeMs = (maxIdleTimeMs <= 0) ? SharedProps.getMaxIdleTimeMs() : maxIdleTimeMs;

        long maxLifetimeMs = XmlUtil.getIntAttribute(el, "MaxConnLifetimeMins") * DateUtil.MILLS_IN_MINUTE;
        maxLifetimeMs = (maxLifetimeMs <= 0) ? SharedProps.getMaxLifeTimeMs() : maxLifetimeMs;

        int connTimeoutSec = XmlUtil.getIntAttribute(el, "ConnTimeoutSec");

        return new DatabaseInfo(dbName,
                dbDriver,
                dbURL,
                dbUser,
                dbPassword,
                isExternal,
                txIsolation,
                poolType,
                minConnections,
                maxConnections,
                (maxInUseTimeMs * DateUtil.MILLS_IN_MINUTE),
                (maxIdleTimeMs * DateUtil.MILLS_IN_MINUTE),
                (maxLifetimeMs * DateUtil.MILLS_IN_MINUTE),
                connTimeoutSec);
    }

    /**
     * Builds a definition from a key/value map; a null existingInfo means create, otherwise keys
     * that CommonUtil.isNull treats as empty keep the existing value.
     */
    public static DatabaseInfo getDatabaseInfo(HashMap<String, String> info, DatabaseInfo existingInfo) throws Exception {
        boolean isUpdate = (existingInfo != null);

        String dbName = isUpdate && CommonUtil.isNull(info.get("name")) ? existingInfo.getDbName() : info.get("name");
        String dbDriver = isUpdate && CommonUtil.isNull(info.get("driver")) ? existingInfo.getDriver() : info.get("driver");
        String dbURL = isUpdate && CommonUtil.isNull(info.get("url")) ? existingInfo.getURL() : info.get("url");
        String dbUser = isUpdate && CommonUtil.isNull(info.get("user")) ? existingInfo.getUserName() : info.get("user");
        // The password key is p455, not password.
        String dbPassword = isUpdate && CommonUtil.isNull(info.get("p455")) ? existingInfo.getPassword() : info.get("p455");
        boolean isExternal = isUpdate && CommonUtil.isNull(info.get("isExternal")) ? existingInfo.isExternal() : BooleanUtils.toBoolean(info.get("isExternal"));
        // On create, a missing or unparseable value gives -1, which NumberUtils.toInt returns as
        // the supplied default.
        int txIsolation = isUpdate && CommonUtil.isNull(info.get("txIsolation")) ? existingInfo.getTxIsolation() : NumberUtils.toInt(info.get("txIsolation"), -1);
        txIsolation = supportedTxIsolation(dbDriver, txIsolation);
        int poolType = isUpdate && CommonUtil.isNull(info.get("poolType")) ? existingInfo.getPoolType() : NumberUtils.toInt(info.get("poolType"), 0);
        // Unparseable input such as "abc" gives the SharedProps default rather than an error.
        int minConnections = isUpdate && CommonUtil.isNull(info.get("minConnections")) ? existingInfo.getMinConnections() : NumberUtils.toInt(info.get("minConnections"), SharedProps.getMinConnections());
        int maxConnections = isUpdate && CommonUtil.isNull(info.get("maxConnections")) ? existingInfo.getMaxConnections() : NumberUtils.toInt(info.get("maxConnections"), SharedProps.getMaxConnections());

        // -1 marks the value as unset so that the non-positive check below substitutes the shared
        // default when the key is absent on create.
        long maxInUseTimeMs = -1;
        if (isUpdate && CommonUtil.isNull(info.get("maxInUseTimeMins"))) {
            maxInUseTimeMs = existingInfo.getMaxInUseTime();
        } else if (!CommonUtil.isNull(info.get("maxInUseTimeMins"))) {
            maxInUseTimeMs = (NumberUtils.toInt(info.get("maxInUseTimeMins")) * DateUtil.MILLS_IN_MINUTE);
        }
        // On update, an explicit "0" parses to 0 and resolves to the SharedProps default, not to
        // the existing value; only an empty key keeps the existing value.
        maxInUseTimeMs = (maxInUseTimeMs <= 0) ? SharedProps.getMaxInUseTimeMs() : maxInUseTimeMs;


        long maxIdleTimeMs = -1;
        if (isUpdate && CommonUtil.isNull(info.get("maxNotUsedConnTimeMins"))) {
            maxIdleTimeMs = existingInfo.getMaxIdleTime();
        } else if (!CommonUtil.isNull(info.get("maxNotUsedConnTimeMins"))) {
            maxIdleTimeMs = NumberUtils.toInt(info.get("maxNotUsedConnTimeMins")) * DateUtil.MILLS_IN_MINUTE;
        }
        maxIdleTimeMs = (maxIdleTimeMs <= 0) ? SharedProps.getMaxIdleTimeMs() : maxIdleTimeMs;


        long maxLifetimeMs = -1;
        if (isUpdate && CommonUtil.isNull(info.get("maxConnLifetimeMins"))) {
            maxLifetimeMs = existingInfo.getMaxLifetime();
        } else if (!CommonUtil.isNull(info.get("maxConnLifetimeMins"))) {
            maxLifetimeMs = (NumberUtils.toInt(info.get("maxConnLifetimeMins")) * DateUtil.MILLS_IN_MINUTE);
        }
        maxLifetimeMs = (maxLifetimeMs <= 0) ? SharedProps.getMaxLifeTimeMs() : maxLifetimeMs;

        // On create, a missing timeout becomes -1, with no SharedProps fallback.
        int connTimeoutSec = isUpdate && CommonUtil.isNull(info.get("connTimeoutSec")) ? existingInfo.getConnTimeout() : NumberUtils.toInt(info.get("connTimeoutSec"), -1);

        return new DatabaseInfo(dbName,
                dbDriver,
                dbURL,
                dbUser,
                dbPassword,
                isExternal,
                txIsolation,
                poolType,
                minConnections,
                maxConnections,
                (maxInUseTimeMs * DateUtil.MILLS_IN_MINUTE),
                (maxIdleTimeMs * DateUtil.MILLS_IN_MINUTE),
                (maxLifetimeMs * DateUtil.MILLS_IN_MINUTE),
                connTimeoutSec);

    }

    // vendor 1 does not accept transaction isolation level 4; fall back to the driver default
    private static int supportedTxIsolation(String dbDriver, int txIsolation) {
        return ((DbUtil.getDbVendor(dbDriver) == 1) && (txIsolation == 4)) ? -1 : txIsolation;
    }

    /**
     * Creates or updates one database from an XML document whose root element is itself the
     * Database element.
     */
    public static void updateInfo(String xml) throws Exception {
        Element root = XmlUtil.parse(xml);
        if (root == null) {
            throw new IllegalArgumentException("Error parsing database XML");
        }

        String dbName = root.getAttribute("name");

        // The name attribute alone decides between creating a new entry and merging into the one
        // already cached.
        DatabaseInfo dbInfo = getInfo(dbName);

        if (dbInfo == null) { // create new
            dbInfo = getDatabaseInfoToAdd(root);
        } else { // to be updated
            dbInfo = getDatabaseInfoToUpdate(root, dbInfo);
        }

        // A missing isDefault attribute passes false to the cache, even when an existing entry is
        // being updated.
        boolean isDefault = XmlUtil.getBoolAttribute(root, "isDefault", false);
        GlobalCacheService.getDatabaseInfoCache().put(dbInfo, isDefault);
        SystemFileHandler.saveFile("databases.xml", toXML(), null);
    }

    /**
     * Replaces a definition while keeping its default status, found by comparing names with the
     * cache's current default; Objects.equals tolerates a null default name.
     */
    public static void updateInfo(DatabaseInfo databaseInfo) throws Exception {
        boolean isDefault = Objects.equals(GlobalCacheService.getDatabaseInfoCache().getDefaultDBName(), databaseInfo.getDbName());
        GlobalCacheService.getDatabaseInfoCache().put(databaseInfo, isDefault);
        SystemFileHandler.saveFile("databases.xml", toXML(), null);
    }

    /**
     * Fails with DatabaseException when the name is not cached, and in that case the file is left
     * unwritten.
     */
    public static void deleteInfo(String dbName) throws Exception {
        boolean removed = GlobalCacheService.getDatabaseInfoCache().remove(dbName);
        if (!removed) {
            throw new DatabaseException("Cannot find database to delete: " + dbName);
        }
        SystemFileHandler.saveFile("databases.xml", toXML(), null);
    }

    public static Collection<DatabaseInfo> getInfos() {
        return GlobalCacheService.getDatabaseInfoCache().getAll();
    }

    public static DatabaseInfo getInfo(String name) {
        return GlobalCacheService.getDatabaseInfoCache().get(name);
    }

    /**
     * Copies the cache's name set into a new array, so later changes to the cache do not show in
     * the returned array.
     */
    public static String[] getDbNames() {
        Set<String> dbNames = GlobalCacheService.getDatabaseInfoCache().getDBNames();
        return dbNames.toArray(new String[0]);
    }

    public static String getDefaultDbName() {
        return GlobalCacheService.getDatabaseInfoCache().getDefaultDBName();
    }

    /**
     * Serializes the current cache as a Databases document; entries appear in the order the
     * cache's getAll returns them.
     */
    public static String toXML() {
        StringBuilder buff = XmlUtil.getRootNodeSBld("Databases", true);
        // The generated comment records the current date via DateUtil.shortDate, so consecutive
        // saves can differ even when the entries do not.
        buff.append("<!-- System generated on ").append(DateUtil.shortDate(new Date())).append(" -->\n\n");
        Collection<DatabaseInfo> databaseInfos = GlobalCacheService.getDatabaseInfoCache().getAll();
        for (DatabaseInfo db : databaseInfos) {
            // Each DatabaseInfo writes its own element into the shared builder.
            db.toXML(buff);
        }
        // The closing tag is appended by hand to match the root node opened above.
        buff.append("</Databases>");

        return buff.toString();
    }

    /**
     * Returns the cache's own count of entries.
     */
    public static int count() {
        return GlobalCacheService.getDatabaseInfoCache().count();
    }

}
