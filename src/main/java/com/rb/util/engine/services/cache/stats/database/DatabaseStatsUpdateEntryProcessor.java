/*
 * Runs on the cluster member that owns one DatabaseStats entry and applies one command to it in
 * place: clearing the connection count, adding to it, or replacing customers, running flag, object
 * count and version together. The cache class builds an instance per call and passes it to
 * executeOnEntries or executeOnKey. Each constructor stores only the fields its commands read.
 */
package com.rb.util.engine.services.cache.stats.database;

import com.hazelcast.map.AbstractEntryProcessor;

import java.util.Map;

public final class DatabaseStatsUpdateEntryProcessor extends AbstractEntryProcessor<String, DatabaseStats> {
    private static final long serialVersionUID = -242991372279165470L;
    private final int m_command;
    private int m_numConnections;
    private int m_numCustomers;
    private int m_numObjects;
    private boolean m_isRunning;
    private String m_dbVersion;

    /**
     * Command codes read by process; any other value changes no field but still writes the entry
     * back.
     */
    static final int RESET_CONNECTIONS = 0;
    static final int ADD_CONNECTIONS = 1;
    static final int UPDATE_STATS = 2;

    /**
     * Used for the reset and add commands; the reset command ignores connections, which is why the
     * cache passes -1 for it.
     */
    DatabaseStatsUpdateEntryProcessor(int command, int connections) {
        m_command       = command;
        m_numConnections  = connections;
    }

    DatabaseStatsUpdateEntryProcessor(int command, int numCustomers, boolean isRunning, int numObjects, String dbVersion) {
        m_command       = command;
        m_numCustomers  = numCustomers;
        m_isRunning     = isRunning;
        m_numObjects        = numObjects;
        m_dbVersion     = dbVersion;
    }

    @Override
    public Object process(Map.Entry<String, DatabaseStats> entry) {
        DatabaseStats databaseStats = entry.getValue();
        // When the key has no entry, nothing is written, so these commands never create stats for
        // an unknown database.
        if (databaseStats != null) {
            switch (m_command) {
                case RESET_CONNECTIONS:
                    databaseStats.resetConnections();
                    break;
                case ADD_CONNECTIONS:
                    databaseStats.addConnections(m_numConnections);
                    break;
                case UPDATE_STATS:
                    databaseStats.setNumCustomers(m_numCustomers);
                    databaseStats.setRunning(m_isRunning);
                    databaseStats.setNumObjects(m_numObjects);
                    databaseStats.setDBVersion(m_dbVersion);
                    break;
            }
            // The change is stored in the map only through setValue; changing the returned object
            // alone would not save it.
            entry.setValue(databaseStats);
        }
        // No result is returned, so callers of executeOnKey and executeOnEntries get null back.
        return null;
    }
}
