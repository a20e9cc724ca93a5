/*
 * Contract for a store of DatabaseStats keyed by database name: whole-object add and update,
 * lookups, connection counting, bulk field updates and removal.
 */
package com.rb.util.engine.services.cache.stats.database;

import java.util.Collection;
import java.util.Set;

public interface IDatabaseStatsCache {
    void addStats(DatabaseStats databaseStats);

    void updateStats(DatabaseStats databaseStats);

    Collection<DatabaseStats> getAll();

    DatabaseStats get(String dbName);

    /**
     * Resets number of connections to all database proxies to 0.
     */
    void resetConnections();

    /**
     * Adds conns to the database's current connection count rather than replacing it, as the
     * Hazelcast implementation does.
     */
    void addConnections(String dbName, int conns);

    /**
     * Sets these four values on the stored stats together without changing the connection count.
     */
    void update(String dbName, int numCustomers, boolean isRunning, int numObjects, String dbVersion);

    Set<String> getDBNames();

    void removeStats(String dbName);
}
