/*
 * Keeps DatabaseStats objects in a Hazelcast map named rb-database-stats-cache under rb_global,
 * keyed by database name. Whole objects are written by addStats and updateStats, while connection
 * and status changes are sent as DatabaseStatsUpdateEntryProcessor commands that run where each
 * entry lives. Hazelcast runs entry processors on one key at a time, so separate calls such as
 * addConnections do not overwrite each other's changes. One instance is created lazily on the
 * first call to get().
 */
package com.rb.util.engine.services.cache.stats.database;

import com.hazelcast.core.IMap;
import com.rb.util.core.CommonUtil;
import com.rb.util.engine.services.cache.util.HazelcastCacheUtil;

import java.util.Collection;
import java.util.Set;

public final class HazelcastDatabaseStatsCacheImpl implements IDatabaseStatsCache {
    private static final String DATABASE_STATS_CACHE = "rb-database-stats-cache";
    private final IMap<String, DatabaseStats> m_dbNameVsDatabaseStatsMap;

    @Override
    public void addStats(DatabaseStats databaseStats) {
        if (databaseStats == null) return;
        // putIfAbsent keeps the first stats stored for a database, so later adds for the same name
        // are ignored.
        m_dbNameVsDatabaseStatsMap.putIfAbsent( databaseStats.getDbName(), databaseStats );
    }

    @Override
    public void updateStats(DatabaseStats databaseStats) {
        if (databaseStats == null) return;
        // Unlike the component cache, set writes whether or not the key exists, so this both
        // creates and overwrites the entry.
        m_dbNameVsDatabaseStatsMap.set( databaseStats.getDbName(), databaseStats );
    }

    @Override
    public Collection<DatabaseStats> getAll() {
        return m_dbNameVsDatabaseStatsMap.values();
    }

    @Override
    public DatabaseStats get(String dbName) {
        // A null name returns null without touching the map.
        if ( CommonUtil.isNull(dbName) ) return null;
        return m_dbNameVsDatabaseStatsMap.get(dbName);
    }

    /**
     * Resets number of connections to all database proxies to 0.
     */
    @Override
    public void resetConnections() {
        // Runs the reset on every entry in the map; the -1 is never read by the reset command.
        m_dbNameVsDatabaseStatsMap.executeOnEntries(new DatabaseStatsUpdateEntryProcessor(DatabaseStatsUpdateEntryProcessor.RESET_CONNECTIONS, -1));
    }

    @Override
    public void addConnections(String dbName, int conns) {
        if ( CommonUtil.isNull(dbName) ) return;
        // The count is added to the current value, not stored in its place; a name with no entry
        // is left absent.
        m_dbNameVsDatabaseStatsMap.executeOnKey( dbName, new DatabaseStatsUpdateEntryProcessor(DatabaseStatsUpdateEntryProcessor.ADD_CONNECTIONS, conns));
    }

    @Override
    public void update(String dbName, int numCustomers, boolean isRunning, int numObjects, String dbVersion) {
        if ( CommonUtil.isNull(dbName) ) return;
        // Replaces the customer count, running flag, object count and version in one step and
        // leaves the connection count as it is.
        m_dbNameVsDatabaseStatsMap.executeOnKey( dbName, new DatabaseStatsUpdateEntryProcessor(DatabaseStatsUpdateEntryProcessor.UPDATE_STATS, numCustomers,  isRunning, numObjects, dbVersion));
    }

    @Override
    public Set<String> getDBNames() {
        return m_dbNameVsDatabaseStatsMap.keySet();
    }

    @Override
    public void removeStats(String dbName) {
        if ( CommonUtil.isNull(dbName) ) return;
        m_dbNameVsDatabaseStatsMap.delete( dbName );
    }

    private static final class SingletonHolder {
        /**
         * The JVM initialises this holder class on the first call to get(), so the map is fetched
         * once and without explicit locking.
         */
        private static final IDatabaseStatsCache instance = new HazelcastDatabaseStatsCacheImpl();
    }

    private HazelcastDatabaseStatsCacheImpl() {
        m_dbNameVsDatabaseStatsMap = HazelcastCacheUtil.getMap("rb_global", DATABASE_STATS_CACHE);
    }

    /**
     * Do not invoke this method from method invoked from constructor. This will result in circular instantiation
     */
    public static final IDatabaseStatsCache get() {
        return HazelcastDatabaseStatsCacheImpl.SingletonHolder.instance;
    }
}
