/*
 * Records the state of one database: its name, the host taken from its URL, vendor and pool type,
 * plus mutable figures for connections, customers, objects, the running flag and the version.
 * Instances live in the shared database stats cache, where DatabaseStatsUpdateEntryProcessor
 * changes them in place through resetConnections, addConnections and the setters. Sorting and
 * printing both use the display text "Database " plus the name.
 */
package com.rb.util.engine.services.cache.stats.database;

import com.rb.util.core.CommonUtil;
import com.rb.util.db.DatabaseManager;
import com.rb.util.web.HttpUtil;

import java.io.Serializable;

public final class DatabaseStats implements Comparable<DatabaseStats>, Serializable {
	private static final long serialVersionUID = 1138304820745402945L;
	private final String m_dbName;
	private final String m_dbHostName;

	private final String m_dbVendorName;
	private final String m_dbPoolType;
	private int m_numConnections;
	private int m_numCustomers;
	private int m_numObjects;
	private boolean m_isRunning = false;
	private String m_dbVersion;

	public DatabaseStats(String dbName, String dbURL, String dbVendorName, String dbPoolType) {
		m_dbName = dbName;
		// Only the host part of the URL is kept; the URL itself is not stored.
		m_dbHostName = HttpUtil.getHostName(dbURL);
		m_dbVendorName = dbVendorName;
		m_dbPoolType = dbPoolType;
	}

	public String getDbName() {
		return m_dbName;
	}

	/**
	 * Returns DB host name
	 */
	public String getHostName() {
		return m_dbHostName;
	}

	public boolean isDefault() {
		// Worked out on every call from DatabaseManager rather than stored, so it follows
		// whichever database is currently the default there.
		return CommonUtil.equals( DatabaseManager.getDefaultDbName(), m_dbName );
	}

	public boolean isMaster() {
		// Only the exact, case-sensitive name RB counts as master.
		return "RB".equals(m_dbName);
	}

	public String getVendorName() {
		return m_dbVendorName;
	}

	public String getDisplayName() {
		return "Database " + getDbName();
	}

    public String getPoolType() {
		return m_dbPoolType;
	}

	public int getNumConections() {
		return m_numConnections;
	}

	public int getNumCustomers() {
		return m_numCustomers;
	}

	public int getNumObjects() { return m_numObjects; }

	public boolean isRunning() {
		return m_isRunning;
	}

	public void resetConnections() {
		m_numConnections = 0;
	}

	/**
	 * The value is added to the running total, so after a reset, calls adding 5 and then 3 leave
	 * 8.
	 */
	public void addConnections(int value) {
		m_numConnections += value;
	}

	public void setNumCustomers(int numCustomers) {
		m_numCustomers = numCustomers;
	}

	public void setNumObjects(int numObjects) {
		m_numObjects = numObjects;
	}

	public void setRunning(boolean isRunning) {
		m_isRunning = isRunning;
	}
	public void setDBVersion(String dbVersion) {
		m_dbVersion = dbVersion;
	}

	public String getDbVersion() { return m_dbVersion; }

	@Override
	public String toString() {
		return getDisplayName();
	}

	@Override
	public int compareTo(DatabaseStats proxy) {
		// Because toString always starts with the same prefix, this orders databases by name.
		return toString().compareTo( proxy.toString() );
	}
}
