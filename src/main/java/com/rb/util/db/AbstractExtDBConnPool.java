/*
 * Base pool for external database connections: subclasses supply getNewConnection, and this class
 * hands out idle connections from a bounded deque, creating a new one when none is usable.
 * m_allConnections records every live connection so closeAll can destroy them, and destroy removes
 * a connection from both collections. A set of object-definition ids tells the owner when no
 * object uses the pool any more.
 */
package com.rb.util.db;

import com.rb.util.core.Log;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.system.SharedProps;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * @description Base class for External DB Pool implementations
 */
public abstract class AbstractExtDBConnPool implements IDatabasePool{

	public final static String LOG_NAME = "externalremotedbconnpool";

	/**
	 * Idle connections, capped at the D2C pool size read at construction; when it is full,
	 * returnToPool destroys the connection instead.
	 */
	protected BlockingDeque<DbConnection> m_queue = null;
	/**
	 * Every created and not yet destroyed connection, idle or in use; guarded by synchronizing on
	 * the list itself.
	 */
	protected List<DbConnection> m_allConnections = null;
	protected ICustomer m_cust;

	/*
	 * Connections have to be grouped for each pool. The string will have the details for grouping them. This string will
	 * be part of the dbName
	 */
	protected String m_poolId;
	protected String m_logicalPoolName;
	
	/**
	 * Plain HashSet; ConnectionPoolList reads and changes it only inside its own
	 * synchronized(this) blocks.
	 */
	protected Set<Long> m_objDefIds;	

	public AbstractExtDBConnPool(ICustomer cust, String poolId) {
		m_cust = cust;
		m_poolId = poolId;
		m_queue = new LinkedBlockingDeque<DbConnection>(SharedProps.getD2CConnPoolSize());
		m_allConnections = new ArrayList<DbConnection>();
		m_objDefIds = new HashSet<Long>();
		Log.log(m_cust, LOG_NAME, "Created temporary connection pool", Log.LOG_IMPORTANT);
	}

	protected abstract DbConnection getNewConnection() throws Exception;

	@Override
	public DbConnection getConnection(ICustomer cust, boolean runTestQuery) throws Exception {
		long startTime = System.currentTimeMillis();
		Log.log(m_cust, LOG_NAME, "Obtaining connection from pool", Log.LOG_IMPORTANT);
		DbConnection conn = null;
		// Polls with a 1 ms timeout, so an empty deque ends the search almost at once. Connections
		// already in use are taken out of the deque without being destroyed; closed, errored or
		// idle-expired ones are destroyed, and the loop tries the next one.
		while (conn == null) {
			conn = m_queue.poll(1, TimeUnit.MILLISECONDS);
			if (conn == null)
				break;
			// connections still in use are skipped
			if (conn.isInUse()) {
				conn = null;
				continue;
			}
			// Example: with a 10-minute idle limit, a connection last used 11 minutes ago has
			// lastUsed + 600000 ms in the past and is destroyed.
			if (conn.isClosed() || conn.hasConnectionError() || (conn.getLastUsed()
					+ TimeUnit.MINUTES.toMillis(SharedProps.getD2CConnIdleTimeinMins()) < System.currentTimeMillis())) {
				destroy(conn);
				conn = null;
			}
		}
		// A new connection is recorded in m_allConnections so closeAll can find it later.
		if (conn == null) {
			conn = getNewConnection();
			synchronized (m_allConnections) {
				m_allConnections.add(conn);
			}
		}
		// mark the connection as used
		conn.setUsage(true, m_cust.getId(), System.currentTimeMillis());
		Log.log(m_cust, LOG_NAME, "Successfully obtained connection from pool", Log.LOG_IMPORTANT);
		Log.log(m_cust, LOG_NAME, "Time taken for obtaining connection: " + (System.currentTimeMillis() - startTime)+" ms", Log.LOG_IMPORTANT);
		return conn;
	}

	@Override
	public DbConnection getConnection() throws Exception {
		return getConnection(null , false);
	}

	@Override
	public void returnToPool(DbConnection conn) throws Exception {
		Log.log(m_cust, LOG_NAME, "Connection returned to pool", Log.LOG_IMPORTANT);
		if (conn != null) {
			if (conn.isClosed()) {
				destroy(conn);
				return;
			}
			// A mismatch throws before the usage flag is cleared, leaving the connection marked as
			// in use.
			if (!Objects.equals(conn.getDbName(), getDbName())) {
				throw new DatabaseException("Trying to return connection from different pool");
			}
			// offerFirst makes returns LIFO, so the most recently returned connection is handed
			// out next. It is released first, so a full queue's destroy can close it.
			conn.setUsage(false, -1L, -1L);
			if (m_queue.offerFirst(conn)) {
				Log.log(m_cust, LOG_NAME, "Returned Connection added back to pool", Log.LOG_IMPORTANT);
			} else {
				destroy(conn);
			}
		}
	}

	@Override
	public void destroy(DbConnection conn) {
		if (conn == null)
			return;
		synchronized (m_allConnections) {
			m_allConnections.remove(conn);
		}
		// Removing from both collections keeps a destroyed connection from being handed out again.
		m_queue.remove(conn);
		try {
			// Close failures are logged and swallowed, so closeAll continues with the remaining
			// connections.
			conn.destroy();
		} catch (Exception e) {
			Log.log(m_cust, LOG_NAME, ("Error destroying " + conn), e);
		}
		Log.log(m_cust, LOG_NAME, "Connection removed from pool and destroyed", Log.LOG_IMPORTANT);
	}

	@Override
	public void checkAllConnections(boolean userAction) {

	}

	@Override
	public void closeAll() {
		// Iterates a snapshot because destroy removes each entry from m_allConnections during the
		// loop.
		List<DbConnection> allConns = getAllConnections();
		for (DbConnection conn : allConns) {
			destroy(conn);
		}
		Log.log(m_cust, LOG_NAME, "Destroyed all connections in pool", Log.LOG_IMPORTANT);
	}

	private List<DbConnection> getAllConnections() {
		List<DbConnection> allConns = null;
		synchronized (m_allConnections) {
			allConns = new ArrayList<>(m_allConnections);
		}
		return allConns;
	}

	@Override
	public void appendConnectionInfoXML(StringBuilder buff) throws Exception {

	}

	@Override
	public String getDbName() {
		return m_poolId;
	}

	@Override
	public int getNumDbConn() {
		return 0;
	}

	@Override
	public Connection getRealConnection() {
		// creates a new real connection outside of the pool
		Connection conn = null;
		try {
			DbConnection dbConn = getNewConnection();
			// The wrapping DbConnection is not added to m_allConnections, so closeAll never closes
			// it; on failure the error is logged and null returned.
			conn = dbConn.getConnection();
		} catch (Exception e) {
			Log.log(m_cust, LOG_NAME, e.getMessage(), Log.LOG_IMPORTANT);
		}
		return conn;
	}
	
	public void linkObjDefId(long objDefId) {
		m_objDefIds.add(objDefId);
	}
	
	public void unLinkObjDefId(long objDefId) {
		m_objDefIds.remove(objDefId);
	}
	
	public boolean isNotUsedByAnyObject() {
		return m_objDefIds.isEmpty();
	}
	
	public String getLogicalPoolName() {
		return m_logicalPoolName;
	}
}
