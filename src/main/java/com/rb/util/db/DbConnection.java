/*
 * Wraps a JDBC connection with the bookkeeping a pool needs: a process-wide sequential id, the
 * database name, creation and last-use times, the customer and thread holding it, an error flag,
 * and the last query seen in debug mode. Pooled instances come from the package constructor, which
 * turns autocommit off. getCloudInstance instead marks the wrapper as cloud, which makes commit,
 * rollback and setAutoCommit do nothing and limits checkConnection to the closed check. Once the
 * error flag is set, getConnection throws instead of handing out the raw connection.
 * prepareStatement and createStatement reopen a closed connection through the source pool when one
 * has been set.
 */
package com.rb.util.db;

import com.rb.util.core.Log;
import com.rb.util.engine.services.cache.config.database.DatabaseInfo;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.interfaces.IXmlable;
import com.rb.util.xml.XmlUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
* 
* Wrapper for DB Connection - provides a simple DS to store connection-related
* properties in the pool.
* 
*/
public final class DbConnection implements IXmlable 
{
	/**
	 * Applied by the package constructor, so pooled connections start with autocommit off and need
	 * an explicit commit.
	 */
	public static final boolean DEFAULT_AUTO_COMMIT = false;
	public static final boolean CHECK_ALL_CONNECTIONS = false;
	/**
	 * Shared by all instances and only read and incremented inside the synchronized nextId, so ids
	 * are unique and start at 1.
	 */
	private static int m_connectionCounter = 0;
	/**
	 * When set, statements prepared or executed for the customer whose id equals this customer's
	 * id are logged and kept in m_lastQuery.
	 */
	private static ICustomer m_debugCust = null;

	/**
	 * The sole basis of equals, hashCode and the "_id" suffix of toString.
	 */
	private final int m_id;
	private final String m_dbName;
	private final long m_createdAt;
	private Connection m_realConn;
	/**
	 * Kept after release, because setUsage only writes it while the connection is being marked in
	 * use.
	 */
	private long m_custId;
	private long m_lastUsed;
	private boolean m_isCloud = false;
	private boolean m_inUse = false;
	private boolean m_connError = false;
	private boolean m_inTransaction = false;
	private String m_threadName;
	private String m_lastQuery;
	/**
	 * Set through setSourcePool; while it is null, a closed connection cannot be reopened and
	 * statement creation throws instead.
	 */
	private IDatabasePool m_sourcePool = null;
	// debug-related
	private String m_stackTrace;
	/**
	 * Written by setConnectionError and reported in the Debug element of toXML.
	 */
	private String m_errorReason;
	
	
	/**
	 * Unlike the package constructor, this leaves the driver's autocommit setting as it is, and
	 * later transaction calls on a cloud instance do nothing.
	 */
	public static DbConnection getCloudInstance(String dbName, Connection realConn) throws Exception
	{
		if(realConn == null) throw new DatabaseException("Database connection is null");

		DbConnection conn = new DbConnection(dbName);
		conn.m_realConn = realConn;
		conn.m_isCloud = true;
		return conn;
	}

	// package-level constructor
	DbConnection(String dbName, Connection realConn) throws Exception
	{
		// Checked before nextId, so a rejected connection does not use up an id.
		if(realConn == null) throw new DatabaseException("Database connection is null");

		m_id = nextId();
		m_dbName = dbName;
		m_realConn = realConn;
		
		// set default autocommit to the one desired
		setAutoCommit(DEFAULT_AUTO_COMMIT);

		// Zero means never used; toXML leaves out lastUsed values of 1000 or less.
		m_lastUsed = 0;
		m_createdAt = System.currentTimeMillis();
	}

	// private constructor for cloud connections; the real connection is assigned after construction
	private DbConnection(String dbName) throws Exception
	{
		m_id = nextId();
		m_dbName = dbName;
		m_lastUsed = 0;
		m_createdAt = System.currentTimeMillis();
	}

	private static synchronized int nextId()
	{
		return ++m_connectionCounter;
	}

	// returns connection or throws an error if connection has errors
	public Connection getConnection() throws Exception
	{
		// Throws once the error flag is set, for example after checkConnection failed or destroy
		// ran; getConnectionAnyway skips this check.
		if(m_connError) throw new DatabaseException(this + ": Connection has error: custId=" + m_custId + " DB: " + m_dbName);
		
		return m_realConn;
	}

	// returns connection even if it has errors
	Connection getConnectionAnyway()
	{
		return m_realConn;
	}

	public PreparedStatement prepareStatement(String query, boolean isStreamedRS) throws Exception
	{
		// A closed or missing connection is replaced in place by a fresh one from the source pool,
		// so the wrapper keeps its id and usage state while the JDBC connection underneath
		// changes.
		if(m_realConn == null || m_realConn.isClosed()) {
			// try to recover connection
			if(m_sourcePool == null)
				throw new DatabaseException("Connection " + this + " is closed by system. (" + m_custId + " on " + m_dbName + ")");
			else
				m_realConn = m_sourcePool.getRealConnection();
		}
		
		try 
		{
			// Streamed MySQL result sets: setFetchSize(Integer.MIN_VALUE) only works for read-only, non-updatable result sets using forward-only result set type and concurrency
			PreparedStatement st = null;
			// isStreamedRS has no effect on other databases, which get a default statement.
			if(isMySQL() && isStreamedRS)
			{
				st = m_realConn.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				// Integer.MIN_VALUE tells the MySQL driver to stream rows one at a time instead of
				// loading the whole result set, and it needs the forward-only, read-only form
				// requested above.
				st.setFetchSize(Integer.MIN_VALUE);
			}
			else
			{
				st = m_realConn.prepareStatement(query);
			}
			
			return st;
		} 
		catch (SQLException se)
		{
			// The driver's SQLException goes only to the log; the exception thrown here carries
			// just this connection's name.
			Log.log(m_debugCust, "sql_errors", "Error preparing statement for query \n" + query, se);
			throw new SQLException(this + ": Error preparing statement \n");
		}
		finally
		{
			// debugging code
			if(m_debugCust != null && m_debugCust.getId() == m_custId)
			{
				// The finally block runs whether or not preparation failed, so each call leaves
				// m_lastQuery set for the debug customer and cleared for anyone else.
				Log.log(m_debugCust, "query", this.toString() + ": " + query, Log.LOG_IMPORTANT);	
				m_lastQuery = query;
			}
			else
				m_lastQuery = null;
		}
	}

	public boolean isMySQL()
	{
		DatabaseInfo info = DatabaseManager.getInfo(m_dbName);
		// Returns false when DatabaseManager has no entry for the name; the same holds for the
		// other vendor checks.
		return (info != null && info.isMySQL());
	}
	public boolean isOracle()
	{
		DatabaseInfo info = DatabaseManager.getInfo(m_dbName);
		return (info != null && info.isOracle());
	}
	public boolean isSQLServer()
	{
		DatabaseInfo info = DatabaseManager.getInfo(m_dbName);
		return (info != null && info.isSQLServer());
	}
	/**
	 * Is the database SQL Server 2012 or later (major version 11 or higher).
	 * 
	 * This information is read from the connection metadata.
	 */
	public boolean isSqlServer2012plus() throws SQLException
	{
		// Unlike the other checks, this one asks the live connection, so it costs a metadata call
		// and throws if the driver fails.
		DatabaseMetaData meta = m_realConn.getMetaData();
		final int version  = meta.getDatabaseMajorVersion();
		// Example: major version 11 returns true, and 10 returns false.
		return version >= 11;
	}
	public boolean isOpenEdge()
	{
		DatabaseInfo info = DatabaseManager.getInfo(m_dbName);
		return (info != null && info.isOpenEdge());
	}

	/** 
	* Prepares a statement with a non-streamed result set.
	*/
	public PreparedStatement prepareStatement(String query) throws Exception
	{
		return prepareStatement(query, false);
	}
	

	public Statement createStatement() throws Exception
	{
		if(m_realConn == null || m_realConn.isClosed()) {
			// try to recover connection
			if(m_sourcePool == null)
				throw new DatabaseException("Connection " + this + " is closed by system. (" + m_custId + " on " + m_dbName + ")");
			else
				m_realConn = m_sourcePool.getRealConnection();
		}
		
		try
		{
			return m_realConn.createStatement();
		}
		catch(SQLException se)
		{
			Log.log(null, "sql_errors", "Error creating statement:" + se.getMessage(), se);
			throw new SQLException(this + ": Error creating statement");
		}
	}
	
	public void execute(Statement st, String query) throws Exception
	{
		try
		{
			st.execute(DbUtil.sanitize(query));
		}
		catch(SQLException ex)
		{
			throw new DatabaseException("Error in query " + query + ":\n" + ex.getMessage());	
		}
		finally
		{
			// debugging code
			if(m_debugCust != null && m_debugCust.getId() == m_custId)
			{
				Log.log(m_debugCust, "query", this.toString() + ": " + query, Log.LOG_IMPORTANT);	
				m_lastQuery = query;
			}
			else
				m_lastQuery = null;
		}
	}
	
	public final String getDbName()
	{
		return m_dbName;
	}
	
	public final int getId()
	{
		return m_id;
	}

	public final long getCreatedAt()
	{
		return m_createdAt;
	}

	public final boolean isCloud()
	{
		return m_isCloud;
	}

	public void checkConnection(boolean runQuery)
	{
        try
        {
            // A connection that is already flagged or closed is flagged again and released without
            // running any query.
            if(m_connError || m_realConn == null || m_realConn.isClosed()) {
            	setConnectionError(true, "Encapsulated DBConnection has already been closed", true);
            	return;
            }
    		// Cloud connections get only the closed check; the test query below runs only on
    		// pooled connections.
    		if(m_isCloud) return;

        	if(runQuery)
        	{
	            // Needs the RB_CONN_TEST table in the connected database; any failure goes to the
	            // catch below, which flags the connection and releases it.
	            String query = "SELECT 1 FROM RB_CONN_TEST";
	
	            // Run the query
	            Statement st = m_realConn.createStatement();
	            try
	            {
	                st.execute(query);
	            }
	            finally
	            {
	                // Closed in finally so that a failed test query does not leak the statement.
	                st.close();
	            }
        	}
        }
        catch (Exception ex)
        {
        	Log.log(null, "connections", this + " (ID=" + m_custId + ", DB=" + m_dbName + "): Closing connection due to error " + ex.getMessage(), Log.LOG_IMPORTANT);
        	
        	setConnectionError(true, ex.getMessage(), true);
        }
	}
	
	// use custId = -1 and lastUsed = -1 to unset it
	void setUsage(boolean inUse, long custId, long lastUsed)
	{
		// When inUse is false, m_custId and m_lastUsed keep their old values and only the thread
		// name is cleared; when it is true, the calling thread's name is recorded as the holder.
		m_inUse = inUse;
		if(m_inUse)
		{
			m_custId = custId;
			m_lastUsed = lastUsed;
		}	
		m_threadName = m_inUse ? Thread.currentThread().getName() : null; 
	}
	
	// clears only the in-use flag, keeping customer and thread info
	public void unsetInUseFlag()
	{
		m_inUse = false;
	}
	
	public long getLastUsed()
	{
		return m_lastUsed;
	}
	
	public long getCustId()
	{
		return m_custId;		
	}
	
	public boolean isInUse()
	{
		return m_inUse;
	}

	public String getThreadName()
	{
		return m_threadName;		
	}

	public void setConnectionError(boolean connError, String errorReason, boolean resetInUseFlag)
	{
		setConnectionError(connError);
		setErrorReason(errorReason);
		// setUsage(false, -1, -1) clears the in-use flag and the holder thread; the -1 values are
		// not stored, because setUsage ignores them when the connection is not in use.
		if(resetInUseFlag) setUsage(false, -1, -1);
	}
	
	// package-level scope
	void setConnectionError(boolean connError)
	{
		m_connError = connError;
	}
	
	public boolean hasConnectionError()
	{
		return m_connError;
	}
	
	public boolean isClosed()
	{
		try
		{
			// An exception from the driver's isClosed is treated as closed.
			return m_realConn == null || m_realConn.isClosed();
		}
		catch(Exception ex) 
		{
			return true;
		}
	}
	
	public void commit() throws Exception
	{
		// Cloud connections are left untouched, as in rollback and setAutoCommit.
		if(m_isCloud) return;

		m_realConn.commit();
		// Turns autocommit off again after the commit, restoring the pool default if a caller had
		// turned it on.
		setAutoCommit(false);
	}

	public void rollback() throws Exception
	{
		if(m_isCloud) return;

		m_realConn.rollback();
	}
	
	public void setAutoCommit(boolean flag) throws SQLException
	{
		if(m_realConn == null || m_isCloud) return;

		// Calls the driver only when the current setting differs: a current value of true with
		// flag false gives true ^ false = true, so setAutoCommit(false) runs; equal values give
		// false and the call is skipped.
		if(getAutoCommit() ^ flag) m_realConn.setAutoCommit(flag);
	}
	
	public boolean getAutoCommit() throws SQLException
	{
		// Reports false when there is no underlying connection.
		return m_realConn != null && m_realConn.getAutoCommit();
	}

	void setInTransaction(boolean flag) throws SQLException			  
	{
		m_inTransaction = flag;
	}
		
	public boolean inTransaction()
	{
		return m_inTransaction;
	}

	@Override
	public String toString()
	{
		// Example: database RB with id 7 gives RB_7, and this string prefixes log lines and error
		// messages.
		return m_dbName + "_" + m_id;
	}
	
	@Override
	public void toXML(StringBuilder buff) throws Exception
	{
		buff.append("<Conn");
		XmlUtil.appendAttribute(buff, "id", m_id);
		XmlUtil.appendAttribute(buff, "dbName", m_dbName);
		XmlUtil.appendAttribute(buff, "custId", m_custId);
		
		// Leaves the attribute out for a connection that was never used, whose m_lastUsed is 0.
		if(m_lastUsed > 1000)
			XmlUtil.appendAttribute(buff, "lastUsed", m_lastUsed);
			
		XmlUtil.appendAttribute(buff, "inUse", m_inUse);
		XmlUtil.appendAttribute(buff, "hasErrors", m_connError);
		XmlUtil.appendAttribute(buff, "threadName", m_threadName);
		XmlUtil.appendAttribute(buff, "createdAt", m_createdAt);
		
		buff.append(" >");
		XmlUtil.appendElement(buff, "Query", m_lastQuery);
		
		// The stack trace and error reason are written only when transaction debugging is on, and
		// each is left out when it is null.
		if(Transaction.isDebugEnabled())
		{
			// include debug info for analysis when enabled
			Properties debugProps = new Properties();
			if(m_stackTrace != null)  debugProps.put("conxRequestStackTrace", m_stackTrace);
			if(m_errorReason != null) debugProps.put("errorReason", m_errorReason);
	
			XmlUtil.appendPropsElement(buff, "Debug", debugProps);
		}

		buff.append("</Conn>");
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// instanceof also rejects null.
		if(!(obj instanceof DbConnection)) return false;

		DbConnection info = (DbConnection)obj;
		return m_id == info.m_id;
	}
	
	@Override
	public int hashCode()
	{
		return m_id;
	}

	void destroy() throws Exception
	{
		// Each early exit still sets the error flag so getConnection will throw for this wrapper;
		// a connection that is in use is flagged but left open.
		if(m_realConn == null) {
			setConnectionError(true);
			Log.log(null, "connections", "Trying to destroy a DbConnection where m_realConn is null", Log.LOG_IMPORTANT);
			return;
		}
		else if(m_realConn.isClosed()) {
			m_realConn = null;
			setConnectionError(true);
			Log.log(null, "connections", "Trying to destroy a DbConnection where m_realConn is already closed", Log.LOG_IMPORTANT);
			return;
		}
		else if(m_inUse) {
			setConnectionError(true);
			Log.log(null, "connections", "Trying to destroy a DbConnection which is currently in use", Log.LOG_IMPORTANT);
			return;
		}
		
		try
		{
			m_realConn.close();
			m_realConn = null;
			// Setting the flag after a successful close makes getConnection throw rather than
			// return the now-null connection.
			setConnectionError(true);
		}
		catch (Exception e)
		{
			// can't recover anyway
			Log.log(null, "connections", "Error closing connection: " + e.getMessage(), Log.LOG_IMPORTANT);
		}
	}

	public static ICustomer getDebugCust()
	{
		return m_debugCust;
	}
	public static long getDebugId()
	{
		// Returns -1 when no debug customer is set.
		return m_debugCust == null ? -1 : m_debugCust.getId();
	}
	public static void setDebugCust(ICustomer cust)
	{
		m_debugCust = cust;
	}
	public void setSourcePool(IDatabasePool pool) 
	{
		m_sourcePool = pool;
	}
	public void setStackTrace(String stackTrace)
	{
		m_stackTrace = stackTrace;
	}

	public String getErrorReason()
	{
		return m_errorReason;
	}
	
	public void setErrorReason(String errorReason)
	{
		m_errorReason = errorReason;
	}
}
