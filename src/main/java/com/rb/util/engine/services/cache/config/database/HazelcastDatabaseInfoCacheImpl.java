/*
 * Keeps DatabaseInfo objects in a cluster-wide Hazelcast ReplicatedMap keyed by database name. A
 * second replicated map holds the default database name under one fixed key. The holder class
 * creates the only instance lazily on the first call to get(), and both maps come from
 * HazelcastCacheUtil in the rb_global group. put writes to both maps, while remove and the lookups
 * use only the info map.
 */
package com.rb.util.engine.services.cache.config.database;

import com.hazelcast.core.ReplicatedMap;
import com.rb.util.core.CommonUtil;
import com.rb.util.engine.services.cache.util.HazelcastCacheUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Hazelcast based database Info cache implementation.
 * This is a cluster cache.
 */
public final class HazelcastDatabaseInfoCacheImpl implements IDatabaseInfoCache {

    private static final String DATABASE_INFO_CACHE = "rb-database-info-cache";
    private static final String DEFAULT_DATABASE_INFO_CACHE = "rb-default-database-cache";
    private static final String DEFAULT_DATABASE = "defaultDB"; //hard-code since there will be only one object.

    //<editor-fold defaultstate="collapsed" desc="Singleton">
    private static final class SingletonHolder {
        private static final IDatabaseInfoCache instance = new HazelcastDatabaseInfoCacheImpl();
    }

    private HazelcastDatabaseInfoCacheImpl() {}
    //</editor-fold>

    public static final IDatabaseInfoCache get() {
        return SingletonHolder.instance;
    }

    private final ReplicatedMap<String, DatabaseInfo> m_dbNameVsInfoMap =
            HazelcastCacheUtil.getReplicatedMap("rb_global", DATABASE_INFO_CACHE);
    private final ReplicatedMap<String, String> m_defaultDatabaseMap =
            HazelcastCacheUtil.getReplicatedMap("rb_global", DEFAULT_DATABASE_INFO_CACHE);

    @Override
    public void put(DatabaseInfo dbInfo, boolean isDefault) {
        if (dbInfo == null) {
            return;
        }
        m_dbNameVsInfoMap.put(dbInfo.getDbName(), dbInfo);
        // A put with isDefault false leaves any earlier default in place, and a put with an
        // existing name replaces that entry.
        if (isDefault) {
            m_defaultDatabaseMap.put(DEFAULT_DATABASE, dbInfo.getDbName());
        }
    }

    @Override
    public boolean remove(String dbName) {
        if (CommonUtil.isNull(dbName)) {
            return false;
        }
        // The default-name map is not touched, so getDefaultDBName can still return a removed
        // database.
        DatabaseInfo databaseInfo = m_dbNameVsInfoMap.remove(dbName);
        return databaseInfo != null;
    }

    @Override
    public Collection<DatabaseInfo> getAll() {
        return m_dbNameVsInfoMap.values();
    }

    @Override
    public DatabaseInfo get(String name) {
        if (CommonUtil.isNull(name)) {
            return null;
        }
        return m_dbNameVsInfoMap.get(name);
    }

    @Override
    public Set<String> getDBNames() {
        return m_dbNameVsInfoMap.keySet();
    }

    @Override
    public String getDefaultDBName() {
        String defaultDBName = m_defaultDatabaseMap.get(DEFAULT_DATABASE);
        // With no stored default, the first key that the info map's key-set iteration yields is
        // used; an empty map leaves the result null.
        if (CommonUtil.isNull(defaultDBName)) {
            Iterator<String> iterator = m_dbNameVsInfoMap.keySet().iterator();
            if (iterator.hasNext()) {
                defaultDBName = iterator.next();
            }
        }
        return defaultDBName;
    }

    @Override
    public int count() {
        return m_dbNameVsInfoMap.size();
    }
}
