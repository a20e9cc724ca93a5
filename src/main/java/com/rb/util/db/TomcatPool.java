/*
 * Implements the pool interface on top of a Tomcat JDBC DataSource built from a DatabaseInfo. The
 * constructor sets the URL, credentials, borrow-time validation, size limits and abandonment
 * removal. getConnection first reuses the connection owned by the thread's open transaction.
 * Otherwise it borrows one from the DataSource, wraps it in a DbConnection and records it in a
 * shared list. returnToPool and destroy remove entries from that list and close the underlying
 * connection, which hands it back to the DataSource. Every access to the list synchronizes on the
 * list itself.
 */
package com.rb.util.db;

import com.rb.util.core.DateUtil;
import com.rb.util.core.Log;
import com.rb.util.engine.services.cache.config.database.DatabaseInfo;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.system.SharedProps;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.PoolProperties;

public final class TomcatPool implements IDatabasePool
{
  private final DatabaseInfo m_dbInfo;
  private final DataSource m_dataSource;
  /**
   * Connections handed out by getConnection and not yet returned or destroyed; connections from
   * getRealConnection are never added here.
   */
  private final List<DbConnection> m_allConnections;

  /**
   * Constructor.
   * Creates a Tomcat JDBC pool configured from the database data.
   *
   * @param dbInfo fully-setup database data.
   * @throws Exception when the JDBC URL is null or empty.
   */
  public TomcatPool(DatabaseInfo dbInfo) throws Exception
  {
      m_dbInfo = dbInfo;
      m_allConnections = new ArrayList<>();
      PoolProperties p = new PoolProperties();
      // The URL is checked before any pool property is set, so a missing URL fails construction
      // without creating a DataSource.
      if (m_dbInfo.getURL() == null || m_dbInfo.getURL().length() == 0)
        throw new DatabaseException("JDBC URL is null or empty");
      p.setUrl(m_dbInfo.getURL());
      p.setDriverClassName(m_dbInfo.getDriver());
      p.setUsername(m_dbInfo.getUserName());
      p.setPassword(m_dbInfo.getPassword());
      p.setJmxEnabled(true);
      p.setTestWhileIdle(false);
      // Connections are validated only when borrowed, and the 30000 ms validation interval limits
      // this to at most once per 30 seconds for each connection.
      p.setTestOnBorrow(true);
      p.setValidationQuery(m_dbInfo.isOpenEdge() ? "SELECT 1 FROM RB_CONN_TEST" : "SELECT 1");
      p.setTestOnReturn(false);
      p.setValidationInterval(30000);
      p.setTimeBetweenEvictionRunsMillis(30000);
      // Pool size comes from the database data, but minIdle is fixed at 10 whatever the configured
      // minimum.
      p.setMaxActive(m_dbInfo.getMaxConnections());
      p.setInitialSize(m_dbInfo.getMinConnections());
      p.setMaxWait(10000);
      //if idle time is below one minute then use default value 60
      int idleTimeSec = (int)(m_dbInfo.getMaxIdleTime()/DateUtil.MILLS_IN_MINUTE) * 60; //Max idle time in whole minutes, converted to seconds
      // Example: 300000 ms max idle gives 300 s. Anything under 60000 ms truncates to 0 and falls
      // back to 60 s.
      p.setRemoveAbandonedTimeout(idleTimeSec > 0 ? idleTimeSec  : 60);
      p.setMinEvictableIdleTimeMillis(30000);
      p.setMinIdle(10);
      p.setLogAbandoned(true);
      p.setRemoveAbandoned(true);
      // A positive isolation level is applied; zero or negative leaves the driver default.
      if (m_dbInfo.getTxIsolation() > 0) p.setDefaultTransactionIsolation(m_dbInfo.getTxIsolation());
      String interceptors = SharedProps.getTomcatPoolInterceptors();
      if (interceptors != null && interceptors.length() > 0) p.setJdbcInterceptors(interceptors);
      m_dataSource = new DataSource();
      m_dataSource.setPoolProperties(p);
  }

  @Override
  public String getDbName()
  {
      return m_dbInfo.getDbName();
  }

  @Override
  public int getNumDbConn() {
        int size = 0;
        synchronized(m_allConnections)
        {
            size = m_allConnections.size();
        }
        return size;
    }

  @Override
  public DbConnection getConnection(ICustomer cust, boolean runTestQuery) throws Exception
  {
      // -1 marks a request with no customer and is stored with the connection's usage.
      long custId = cust == null ? -1 : cust.getId();
      Transaction tx = Transaction.getByThread(Thread.currentThread().getId());
      // A transaction open on this thread owns its connection. It is reused if the customer
      // matches or none is given. Otherwise, or if that connection is broken or belongs to another
      // database, the transaction is rolled back and a new pooled connection is taken.
      if(tx != null)
      {
          // rollback(null) ends the other customer's transaction and removes it from the thread
          // registry without rethrowing a cause.
          if(cust != null && tx.getCustomerId() != custId)
            tx.rollback(null);
          else
          {
              DbConnection conn = tx.getConnection();
              // The database name check keeps a transaction connection from another pool from
              // being returned by this one.
              if(conn != null && !conn.isClosed() && !conn.hasConnectionError() && Objects.equals(conn.getDbName(), getDbName())) return conn;
              tx.rollback(null);
          }
      }

      // One timestamp serves as both the connection's usage start and the customer's last-used
      // time.
      long time = System.currentTimeMillis();
      Connection realConn = m_dataSource.getConnection();
      // If unlocking fails, the borrowed connection is closed before rethrowing so it goes back to
      // the DataSource.
      try {
          DbUtil.unlockIfDDConnection(realConn, m_dbInfo.isDataDirectDriver());
      } catch (SQLException e) {
          realConn.close();
          throw e;
      }
      DbConnection conn = new DbConnection(m_dbInfo.getDbName(), realConn);
      conn.setUsage(true, custId, time);
      if(cust != null) cust.setLastUsed(time);
      synchronized(m_allConnections)
      {
          m_allConnections.add(conn);
      }

      return conn;
  }

  @Override
  public DbConnection getConnection() throws Exception
  {
        return getConnection(null, false);
    }

  @Override
  public Connection getRealConnection()
  {
      // Unlike getConnection, this connection is neither wrapped nor listed, and a failure is
      // logged and yields null instead of throwing.
      Connection realConn = null;
      try
      {
          realConn = m_dataSource.getConnection();
          DbUtil.unlockIfDDConnection(realConn, m_dbInfo.isDataDirectDriver());
      }
      catch (SQLException e)
      {
          Log.log(null, "connections", e.getMessage(), Log.LOG_IMPORTANT);
          if (realConn != null) {
              try { realConn.close(); } catch (SQLException ex) { }
              realConn = null;
          }
      }
      return realConn;
  }

  @Override
  public void returnToPool(DbConnection conn) throws Exception
  {
      // A connection still flagged as in a transaction stays open; Transaction.close clears the
      // flag before returning it.
      if(conn == null || conn.inTransaction()) return;
      // A connection from another database throws before the list is touched.
      if(!Objects.equals(conn.getDbName(), getDbName()))
        throw new DatabaseException("Trying to return connection from different pool");
      synchronized(m_allConnections)
      {
          m_allConnections.remove(conn);
      }
      conn.getConnection().close();
  }

  @Override
  public void destroy(DbConnection conn)
  {
      // Any failure here, including a null argument, is logged rather than thrown.
      try
      {
          synchronized(m_allConnections)
          {
              m_allConnections.remove(conn);
          }
          conn.getConnection().close();
      }
      catch(Exception ex)
      {
          Log.log(null, "connections", "Error destroying " + conn, ex);
      }
  }

  /**
   * Does nothing; connections are checked only by the DataSource's test on borrow.
   */
  @Override
  public void checkAllConnections(boolean userAction) {
  }

  @Override
  public void closeAll() {
      // close(true) also closes connections that are in use; the list is then cleared without
      // closing its entries one by one.
      m_dataSource.close(true);
      synchronized(m_allConnections)
      {
          m_allConnections.clear();
      }
  }

  @Override
  public void appendConnectionInfoXML(StringBuilder buff) throws Exception {
      // The list lock is held while each connection writes its XML, so no entry is added or
      // removed mid-listing.
      synchronized(m_allConnections)
      {
          for(DbConnection conn : m_allConnections)
            conn.toXML(buff);
      }
  }

  @Override
  public String toString()
  {
      return "Tomcat Pool";
  }

}
