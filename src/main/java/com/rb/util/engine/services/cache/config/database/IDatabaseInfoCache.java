/*
 * Contract for a cache of DatabaseInfo objects keyed by database name, one of them marked as the
 * default.
 */
package com.rb.util.engine.services.cache.config.database;

import java.util.Collection;
import java.util.Set;

/**
 * Database info. cache.
 */
public interface IDatabaseInfoCache {

    void put(DatabaseInfo dbInfo, boolean isDefault);

    boolean remove(String dbName);

    Collection<DatabaseInfo> getAll();

    DatabaseInfo get(String name);

    Set<String> getDBNames();

    String getDefaultDBName();

    int count();
}
