package com.rb.util.db;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.DateUtil;
import com.rb.util.core.Log;
import com.rb.util.engine.services.cache.config.database.DatabaseInfo;
import com.rb.util.interfaces.ICustomer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

/**
 * Database connection pool. The class keeps cached JDBC connections open in an 
 * internal queue, which can be reused by objects needing them.
 */
public final class DatabasePool implements IDatabasePool
{    
    /**
     * Database settings for this pool. getDbName() from here is compared against each connection's
     * name, so connections from another pool are rejected.
     */
    private final DatabaseInfo m_dbInfo;
    /**
     * m_queue is only read or changed while holding the m_allConnections lock.
     */
    private final LinkedList<DbConnection> m_queue; //Queue of unused connections.
    /**
     * Also the lock object for m_queue. A connection handed out stays here until destroy() removes
     * it.
     */
    private final List<DbConnection> m_allConnections;  //All connections - in use and unused.
    
    /**
     * Creates a new pool and fills it to minimum size. Will not generate DatabaseExceptions unless creating
     * minimum connections fails or pool is mis-configured.
     * @param dbInfo - database configuration, including minimum and maximum number of connections.
     * @throws Exception
     */
    public DatabasePool(DatabaseInfo dbInfo) throws Exception
    {
        m_dbInfo = dbInfo;
        m_queue = new LinkedList<DbConnection>();
        m_allConnections = new ArrayList<DbConnection>();
        try {
            // The driver class is loaded before any connection is opened, so a bad driver name
            // fails here rather than on first use.
            Class.forName(dbInfo.getDriver());
        }
        catch (Exception ex) {
            throw new DatabaseException("Cannot load JDBC driver "+dbInfo.getDriver()+": "+ex.getMessage());
        }
        if ((dbInfo.getURL() == null) || (dbInfo.getURL().length() == 0)) {
            throw new DatabaseException("JDBC URL is null or empty");
        }

        // Fills the pool to its minimum with no customer. A minimum of zero or less opens nothing.
        for (int k=0; k<dbInfo.getMinConnections(); k++)
        {
            m_queue.add(getNewConnection(null));
        }
    }
    
    public String getDbName() { return m_dbInfo.getDbName(); }

    /**
     * Counts both idle and handed-out connections. This is the figure checked against the maximum.
     */
    public int getNumDbConn()
    {
        synchronized (m_allConnections) {
            return m_allConnections.size();
        }
    }
        
    /**
     * Returns a connection from the pool. If the pool's queue is empty
     * a new connection is created.
     * 
     * @return a connection from the pool.
     * @throws Exception
     */
    @Override
    public DbConnection getConnection(ICustomer cust, boolean runTestQuery) throws Exception
    {
        // A missing customer is recorded as -1 in the connection's usage.
        long custId = cust == null ? -1 : cust.getId();

        Transaction tx= Transaction.getByThread(Thread.currentThread().getId());

        if (tx != null) {
            boolean debugTransaction = Transaction.isDebugEnabled();
            // With a different customer, the thread's transaction is rolled back and a fresh pool
            // connection is handed out. With no customer this check is skipped.
            if (cust!=null && tx.getCustomerId()!=custId) {
                
                Log.log(null, "tx", "Rolling back tx as cust Id : " + tx.getCustomerId() + " does not match current customer Id : " + custId, new Throwable());

                if (debugTransaction) {
                    Log.log(cust, "main", "ROLLING BACK! ---> Tx_"+tx.getId()+"_"+tx.getCustomerId() + " (" + tx.getUsageElement()+ ")" , Log.LOG_IMPORTANT);
                }

                tx.rollback(null);
            } else {
                DbConnection conn= tx.getConnection();
                // The transaction's connection is reused only if it is open, has no error and
                // belongs to this pool's database. It is returned without updating its usage or
                // stack trace.
                if (conn!=null && !conn.isClosed() && !conn.hasConnectionError() && CommonUtil.equals(conn.getDbName(), getDbName())) {
                    return conn;
                }
                //transaction connection is not usable - log details and roll back:
                StringBuilder error = new StringBuilder();
                error.append("[Error= ").append("Rolling back tx as connection is not valid.").append("]");
                error.append("[Connection= ").append(conn).append("]");                
                // The null checks keep the diagnostic from failing when the transaction has no
                // connection.
                error.append("[Connection_state= ").append(conn != null ? conn.isClosed() : false).append("]");
                error.append("[Connection_error= ").append(conn != null ? conn.hasConnectionError() : false).append("]");
                error.append("[Connection_error_detail= ").append(conn != null ? conn.getErrorReason() : null).append("]");
                error.append("[Connection_database= ").append(conn != null ? conn.getDbName() : null).append("]");
                error.append("[Connection_pool_database= ").append(getDbName()).append("]");
                
                Log.log(null, "tx", error.toString(), new Throwable());
                
                if (debugTransaction) {
                    // Appends to the same builder, so the debug entry also carries the connection
                    // details above.
                    error.append("[ROLLING BACK! ---> Tx_"+tx.getId()+"_"+tx.getCustomerId() + " (" + tx.getUsageElement()+ ")" + "]");
                    Log.log(cust, "main", error.toString(), Log.LOG_IMPORTANT);
                }

                // After rollback, control falls through to normal pool acquisition.
                tx.rollback(null);
            }
        }

        // One timestamp is shared by the connection's usage and the customer's last-used time.
        long time = System.currentTimeMillis();
        DbConnection conn = getQueuedConnection(runTestQuery);

        if (conn == null)
        {
            conn = getNewConnection(cust);
        }

        conn.setStackTrace(Arrays.toString(Thread.currentThread().getStackTrace()));
        conn.setUsage(true, custId, time);
                
        if(cust!=null) {
            cust.setLastUsed(time);
        }
        return conn;
    }

    /**
     * @return A connection from the pool. If the pool's queue is empty
     * a new connection is created.
     * @throws Exception
     */
    public DbConnection getConnection() throws Exception
    {     
        DbConnection conn = getQueuedConnection(false);

        if (conn == null) {
            conn = getNewConnection(null);
        }

        conn.setStackTrace(Arrays.toString(Thread.currentThread().getStackTrace()));
        // Without a customer this overload records usage under id 1, not -1.
        conn.setUsage(true, 1, System.currentTimeMillis());
        
        return conn;
    }

    //Gets the first free connection from queue or null :    
    private DbConnection getQueuedConnection(boolean runTestQuery) throws Exception
    {
        // Loops until a usable connection is found or the queue is empty. The lock is held only
        // for the removal, so the test query runs unlocked. A queued connection still marked in
        // use is dropped from the queue but stays in m_allConnections.
        DbConnection conn = null;
        while (true)
        {
            synchronized (m_allConnections) {
                if (m_queue.size() > 0) {
                    conn = m_queue.removeFirst();
                }
            }
            if (conn == null) {
                return null;    //no connections in queue.
            }

            if (conn.isInUse()) {
                conn = null;    //still marked as in use, skip it.
            }
            else {
                //Detect any errors for this connections and clean up accordingly:
                conn.checkConnection(runTestQuery);
                if (!conn.hasConnectionError()) {
                    return conn;    //conn is OK.
                }
                destroy(conn);      //conn has error, destroy.
                conn = null;
            }
        }
    }
    
    /**
     * Creates new connection and adds it to the list of all connections.
     * @param cust customer requesting the connection (optional, can be null)
     * @return a new connection.
     * @throws Exception
     */
    private DbConnection getNewConnection(ICustomer cust) throws Exception
    {
        String dbName = getDbName();

        int connPerDb = getNumDbConn();
        // The limit is exceeded only when the count is above the maximum. With a maximum of 10, an
        // eleventh connection is still created. A first overrun triggers a sweep with the short
        // idle window before giving up.
        if (connPerDb > m_dbInfo.getMaxConnections())
        {
            checkAllConnections(true);
            connPerDb = getNumDbConn();
            if (connPerDb > m_dbInfo.getMaxConnections())
                throw new DatabaseException(cust, "Too many connections already opened: "+connPerDb+" DB: "+dbName+ " Customer: "+cust);
        }

        // Non-Oracle drivers get Unicode/UTF-8 settings. Only MySQL gets batched-statement
        // rewriting.
        Properties props = new Properties();
        props.setProperty("user", m_dbInfo.getUserName());
        props.setProperty("password", m_dbInfo.getPassword());
        if (!m_dbInfo.isOracle()) {
          props.setProperty("useUnicode", "true");
          props.setProperty("characterEncoding", "utf8");
        }
        if (m_dbInfo.isMySQL())
          props.setProperty("rewriteBatchedStatements", "true");

        int timeout = m_dbInfo.getConnTimeout();
        // DriverManager's login timeout is JVM-wide, so the previous value is kept and restored
        // once the connection attempt finishes. It is changed only for a positive timeout.
        int oldTimeout = DriverManager.getLoginTimeout();
        if (timeout > 0)
            DriverManager.setLoginTimeout(timeout);
        
        Connection realConn;
        try {
            realConn = DriverManager.getConnection(m_dbInfo.getURL(), props);
        } finally {
            if (timeout > 0) {
                DriverManager.setLoginTimeout(oldTimeout);
            }
        }

        try {
            DbUtil.unlockIfDDConnection(realConn, m_dbInfo.isDataDirectDriver());

            // An isolation level of zero or less leaves the driver default.
            if (m_dbInfo.getTxIsolation() > 0) {
                realConn.setTransactionIsolation(m_dbInfo.getTxIsolation());
            }
        } catch (Exception ex) {
            try {
                realConn.close();
            } catch (Exception e) {
            }
            throw ex;
        }

        // The new connection is tracked but not queued. The caller holds it until returnToPool().
        DbConnection conn = new DbConnection(dbName, realConn);
        synchronized (m_allConnections) {
            m_allConnections.add(conn);
        }
        
        if (cust != null && conn.getThreadName() != null) {
            Log.log(null, "connections", "Created "+conn+" in thread "+conn.getThreadName() + " (" + cust.getId() + ")", Log.LOG_IMPORTANT);
        }

        return conn;
    }

    /**
     * @return a new raw connection to db, or null if it cannot be opened.
     */
    @Override
    public Connection getRealConnection()
    {
        // This connection is neither tracked nor counted against the maximum, and the caller must
        // close it. Only SQLException is caught: it is logged and null is returned.
        Connection realConn= null;
        int timeout= m_dbInfo.getConnTimeout();
        int oldTimeout= DriverManager.getLoginTimeout();
        
        try {
        	Properties props = new Properties();
            props.setProperty("user", m_dbInfo.getUserName() );
            props.setProperty("password", m_dbInfo.getPassword() );
            if(!m_dbInfo.isOracle()){
              props.setProperty("useUnicode", "true");
              props.setProperty("characterEncoding", "utf8");
            }
            if (m_dbInfo.isMySQL()) {
              props.setProperty("rewriteBatchedStatements", "true");
            }
            
            if (timeout>0) {
                DriverManager.setLoginTimeout(timeout);
            }

            realConn = DriverManager.getConnection(m_dbInfo.getURL(), props);

            DbUtil.unlockIfDDConnection(realConn, m_dbInfo.isDataDirectDriver());

            if (m_dbInfo.getTxIsolation()>0) {
                realConn.setTransactionIsolation(m_dbInfo.getTxIsolation());
            }

        } catch (SQLException e) {
            Log.log(null, "connections", e.getMessage(), Log.LOG_IMPORTANT);
            if (realConn != null) {
                try {
                    realConn.close();
                } catch (SQLException ex) {
                }
                realConn = null;
            }
        } finally {
            if (timeout>0) {
                DriverManager.setLoginTimeout(oldTimeout);
            }
        }
        
        return realConn;
    }
    
    public void returnToPool(DbConnection conn) throws Exception
    {
        // Connections inside a transaction stay with that transaction. Closed ones are dropped
        // from the pool entirely.
        if (conn==null || conn.inTransaction()) {
            return;
        }
        if (conn.isClosed()) {
            destroy(conn);
            return;
        }
        
        if (!Objects.equals(conn.getDbName(), getDbName())) {
            throw new DatabaseException("Trying to return connection from different pool");
        }

        //check if we don't have it in queue already
        synchronized (m_allConnections) {
            // Matching is by connection id, so a connection already queued is not added twice.
            for (DbConnection conn2 : m_queue) {
                if (conn2 == null) {
                    continue;
                }
                if (conn2.getId() == conn.getId()) {
                    return;
                }
            }
            // Pushed to the front, so the most recently returned connection is reused first and
            // idle ones drift to the tail.
            conn.setUsage(false, 0, 0);
            m_queue.addFirst(conn);
        }
    }

    /**
     * Removes the connection from both lists under the lock, then closes it outside the lock.
     * Failures are logged, never thrown.
     */
    public void destroy(DbConnection conn) 
    {
        try {
            synchronized (m_allConnections) {
                m_queue.remove(conn);
                m_allConnections.remove(conn);
            }
            
            conn.destroy();
        }
        catch(Exception ex) {
            Log.log(null, "connections", "Error destroying "+conn, ex);
        }
    }
    
    /**
     * Perform validation for all connections.
     * Try to return unused connections back to pool and remove bad connections.
     * @param userAction true if action is initiated by user,
     *                   false if triggered by scheduler
     */
    public void checkAllConnections(boolean userAction)
    {
    	List<DbConnection> badConns = new ArrayList<DbConnection>();

    	//create a copy - returnToPool() synchronizes on it:
    	List<DbConnection> allConns = new ArrayList<DbConnection>();
        synchronized (m_allConnections) {
            // Connections added after this copy are not examined in this sweep.
            allConns.addAll(m_allConnections);
        }

        long time= System.currentTimeMillis();
        // A user-triggered sweep uses a two-minute idle window. A scheduled one uses the
        // configured maximum idle time.
        long idleTime = userAction ? (2 * DateUtil.MILLS_IN_MINUTE) : m_dbInfo.getMaxIdleTime();
        
        for (DbConnection conn : allConns) {
            try {
                if(conn.isInUse()) {
                    // Example: last used at 1000, max in-use time 5000, now 7000 gives 6000 <
                    // 7000, so the connection is flagged.
                    if(conn.getLastUsed() + m_dbInfo.getMaxInUseTime() < time) {
                        //connection is used for too long, force closing: released, so destroy closes it
                        conn.setConnectionError(true, "Connection in use for too long.", true);
                        if(badConns.contains(conn) == false) {
                            badConns.add(conn);
                            Log.log(null, "connections", "Destroy " + conn + ": in use for too long", Log.LOG_IMPORTANT);
                        }
                    }
                }
                else {	//not in use
                    // Connections already flagged in this sweep are subtracted from the count,
                    // because flagged connections are destroyed only after the loop.
                    if(conn.getLastUsed() + idleTime < time && getNumDbConn() - badConns.size() > 1) {
                        //connection is idle too long. Notice we don't close conn if it's the only one left
                        conn.setConnectionError(true, "Connection idle for too long.", false);
                        if(badConns.contains(conn) == false) {
                            badConns.add(conn);
                            Log.log(null, "connections", "Destroy " + conn + ": idle for too long", Log.LOG_IMPORTANT);
                        }
                    }
                    else if(conn.getCreatedAt() + m_dbInfo.getMaxLifetime() < time) {
                        //connection is too old - close it
                        conn.setConnectionError(true, "Connection exceeded max lifetime.", false);
                        if(badConns.contains(conn) == false) {
                        	badConns.add(conn);
                            Log.log(null, "connections", "Destroy " + conn + ": too old", Log.LOG_IMPORTANT);
                        }	                    		
                    }
                    else {
                        //validate connection's integrity
                        conn.checkConnection(true);
                        if(conn.hasConnectionError()) {
                            if(badConns.contains(conn) == false) {
                            	badConns.add(conn);
                                Log.log(null, "connections", "Destroy " + conn + ": has connection error", Log.LOG_IMPORTANT);
                            }
                        }
                        else if(conn.isInUse() == false) { //re-check
                            //Return the connection back to pool:
                            returnToPool(conn);
                        }
                    }
                }
            }
            catch(Throwable ex) {
                Log.log(null, "connections", ex);
            }	        	
        }
        
        // Destroyed after the loop so the snapshot is not disturbed while iterating.
        for (DbConnection conn : badConns) {
            destroy(conn);
        }
    }

    /**
     * Closes every tracked raw connection, ignoring close errors, and then forgets them all.
     */
    public void closeAll()
    {
        synchronized (m_allConnections) {
            for (DbConnection conn : m_allConnections) {
                try {
                    conn.getConnection().close();
                } catch (Exception e) {
                }
            }
            m_allConnections.clear();
        }
    }

    @Override
    public void appendConnectionInfoXML(StringBuilder buff) throws Exception
    {
        synchronized (m_allConnections) {
            for (DbConnection conn : m_allConnections) {
                conn.toXML(buff);
            }
        }
    }
    
    @Override
    public String toString() { return "System Pool"; }

    //Static methods:
    public static void testConnectionParams(String driver, String url, String dbUser, String dbPassword) throws Exception
    {
        if ((driver == null) || (driver.length() == 0)) {
            throw new DatabaseException("Database type not specified");
        }
        if ((url == null) || (url.length() == 0)) {
            throw new DatabaseException("Database URL not specified");
        }
        try {
            Class.forName(driver);
        }
        catch (Exception ex) {
            throw new DatabaseException("Cannot load JDBC driver "+driver+": "+ex.getMessage());
        }
        
        Properties props = new Properties();
        if(dbUser != null) {
            props.setProperty("user", dbUser );
        }
        if (dbPassword != null) {
            props.setProperty("password", dbPassword );
        }
        Connection realConn = DriverManager.getConnection(url, props);

        try {
            DbUtil.unlockIfDDConnection(realConn, DbUtil.isDataDirectDriver(driver));
        } catch (SQLException ex) {
            realConn.close();
            throw ex;
        }

        try {
            Statement st= realConn.createStatement();
            // The RB_CONN_TEST table must exist. Any failure is reported as missing system tables.
            st.execute("SELECT 1 FROM RB_CONN_TEST");    //test system tables in this DB
            st.close();
        }
        catch (Exception ex) {
            throw new DatabaseException("Cannot find system tables in this database, "+ex.getMessage());
        }
        finally {
            // The connection is closed whether or not the probe succeeds.
            realConn.close();
        }
    }
}
