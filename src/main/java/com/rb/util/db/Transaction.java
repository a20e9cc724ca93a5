package com.rb.util.db;

import com.rb.util.core.DateUtil;
import com.rb.util.core.IUserMistake;
import com.rb.util.core.Log;
import com.rb.util.core.WrapperException;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.remote.SearchProxy;
import com.rb.util.system.SharedProps;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Database transaction object.
 */
public final class Transaction {
  private static boolean nodeDebugTxEnabled = false;
  private final ICustomer m_cust;
  private final int m_id;
  private List<PreparedStatement> m_statements;
  private final long m_threadId;
  private DbConnection m_connection;
  private final Date m_startDate;
  private Map<String,String> m_searchCommands;
  private Set<String> m_consumersToNotify;
  private static int m_txCounter;

  public static boolean isNodeDebugTxEnabled()
  {
      return nodeDebugTxEnabled;
  }

  public static void setNodeDebugTxEnabled(boolean nodeDebugTxEnabled)
  {
      Transaction.nodeDebugTxEnabled = nodeDebugTxEnabled;
  }

  public static boolean isDebugEnabled()
  {
      // && binds before ||, so this is true when connection debugging is on, or when both node and
      // transaction debugging are on.
      return SharedProps.debugDBConnections() || isNodeDebugTxEnabled() && SharedProps.debugTransactions();
  }
  /**
   * Registry of all opened transactions.
   * Thread ID is used as key in this map.
   */
  private final static Map<Long,Transaction> m_currentTransactions = new ConcurrentHashMap<>();
  /**
   * Thread stack trace element that opened this transaction (class, method, line)
   */
  private String usageElement = "-";
  /**
   * Gets current transaction by current thread ID.
   *
   * @return Transaction.
   */
  public static Transaction getCurrent() {
      long threadId = Thread.currentThread().getId();
      return m_currentTransactions.get(threadId);
  }
  /**
   * Default transaction constructor.
   * Use Transaction.getCurrent() to get transaction instance by current thread.
   * <p>Caller must commit or roll back the transaction.</p>
   *
   * @param cust customer
   * @throws Exception
   *
   */
  public Transaction(ICustomer cust) throws Exception {
      if(isDebugEnabled()) {
          // Index 1 is the caller of this constructor. It is recorded only while debugging,
          // because building a stack trace is costly.
          StackTraceElement ste = new Exception().getStackTrace()[1];
          usageElement = ste.getClassName() + "@" + ste.getMethodName() + "@" + ste.getLineNumber();
      }
      m_cust = cust;
      // IDs count up from 1 within the process.
      m_id = nextId();
      m_threadId = Thread.currentThread().getId();
      //Throw exception if transaction already exists for this thread and has not run for too long
      Transaction existingTx = m_currentTransactions.get(m_threadId);
      // Only one transaction may be registered per thread. One that has run past the max
      // transaction time is closed, which returns its connection without commit or rollback.
      // Otherwise creation fails.
      if(existingTx != null)
      {
        if(existingTx.needClose())
        {
          m_currentTransactions.remove(m_threadId);
          existingTx.close();
        }
        else
          throw new DatabaseException(cust, "Thread " + m_threadId + " already has running transaction. If you are using custom triggers please make sure you follow system guidelines.");
      }
      // Pending L1 record changes are committed first, so a later rollback discards only what this
      // transaction adds.
      if(m_cust != null) m_cust.commitL1DataRecordsCache();
      m_startDate = DateUtil.today();
      m_connection = DbConnector.getConnection(m_cust, true);
      try
      {
        if(m_connection.hasConnectionError())
           throw new DatabaseException("Connection " + m_connection + " has errors. Customer: " + m_cust);
        // The in-transaction flag makes returnToPool skip this connection until close() clears it.
        // Autocommit off groups all statements until commit or rollback.
        m_connection.setInTransaction(true);
        m_connection.setAutoCommit(false);
      } catch(Exception e)
      {
        m_connection.setInTransaction(false);
        DbConnector.returnToPool(m_connection);
        throw e;
      }
      m_statements = new ArrayList<>();
      // Registered only once the connection is ready, so a failure above leaves no entry for this
      // thread.
      m_currentTransactions.put(m_threadId, this);
    }
    private static synchronized int nextId() {
      return ++m_txCounter;
    }
    /**
     * Gets customer 
     * @return customer
     */
  public ICustomer getCustomer() {return m_cust;}
  /**
   * Gets the customer id of this transaction.
   *
   * @return customer id.
   */
  public long getCustomerId() {
      // Throws NullPointerException when the customer is null. getCustIdForOpenTransaction and
      // hasOpenedTransaction call this for registered transactions.
      return m_cust.getId();
  }
  /**
   * Allows connection retrival inside transaction scope. This method should be used with care.
   *
   * @return Optional database connection.
   */
  public DbConnection getConnection() {
      return m_connection;
  }
  /**
   * Returns a checked connection within the current transaction scope.
   * If the current connection has errors or is closed it is returned to the pool, and a fresh connection is obtained.
   *
   * @return DbConnection.
   * @throws Exception
   */
  public DbConnection getCheckedConnection() throws Exception{
    // A fresh connection is taken on every call, even when the current one is healthy.
    if(m_connection != null && (m_connection.hasConnectionError() || m_connection.isClosed())){
        DbConnector.returnToPool(m_connection);
    }
    try{
        m_connection = DbConnector.getConnection(m_cust, true);
        if(m_connection.hasConnectionError())
           throw new DatabaseException("Connection " + m_connection + " has errors. Customer: " + m_cust);
        m_connection.setInTransaction(true);
        m_connection.setAutoCommit(false);
    }catch(Exception e)
    {
        // Any failure, including the error check above, ends here, and the original cause is not
        // attached.
        throw new DatabaseException("Unable to create a fresh connection in thread " + m_threadId);
    }
    return m_connection; 
  }
  /**
   * Gets transaction unique ID.
   *
   * @return transaction ID number.
   */
  public int getId() {
      return m_id;
  }
  /**
   * Gets stack trace element that opened this transaction (class + method + line)
   * @return usage element or "-"
   */
  public String getUsageElement() {
      return usageElement;
  }
  /**
   * Gets transaction open date.
   *
   * @return open date
   */
  public Date getDate() {
      return m_startDate;
  }
  /**
   * Adds command to search buffer.
   *
   * @param key unique command key
   * @param command command string to perform action on Search Server
   */
  public void addSearchCommand(String key, String command) {
      if(m_searchCommands == null) m_searchCommands = new HashMap<>();
      m_searchCommands.put(key, command);
  }
  /**
   * Checks if this transaction running for too long time.
   *
   * @return Does transaction runs for too long.
   */
  boolean needClose() {
      // Example: with a max transaction time of 60000 and a start 61 s ago, this gives true.
      return System.currentTimeMillis() - m_startDate.getTime() > SharedProps.getMaxTransactionTime();
  }
  /**
   * @param query  SQL
   */
  public PreparedStatement prepareStatement(String query) throws Exception{
      // Each statement counts toward the customer's update counter. Prepared statements are
      // tracked so that close() can release them.
      m_cust.incrUpdateCounter();
      PreparedStatement pst = m_connection.prepareStatement(query);
      m_statements.add(pst);
      return pst;
  }

  public Statement createStatement() throws Exception{
      m_cust.incrUpdateCounter();
      return m_connection.createStatement();
  }
  /**
   * Commits transaction.
   *
   * @throws Exception if can't commit.
   */
  public void commit() throws Exception {
      // Unregistered first, so the thread can open a new transaction even if the commit fails.
      m_currentTransactions.remove(m_threadId);
      if(m_connection == null || m_connection.isClosed())
      {
          DbConnector.destroy(m_connection);
          throw new DatabaseException(m_cust, "Connection in transaction #" + m_id + " is null or closed");
      }
      try
      {
          m_connection.commit();
          // close() returns the connection only after a successful commit.
          close();
      } catch(SQLException ex)
      {
          //Destroy the failed connection
          DbConnector.destroy(m_connection);
          Log.log(m_cust, ex);
          throw ex;
      } 
      // Caches, consumer notifications and search commands are applied only after the database
      // commit succeeds. A failed commit never publishes them.
      if(m_cust != null)
      {
          m_cust.commitL1DataRecordsCache();
          m_cust.commitL1DataTranslationsCache();
          if(m_consumersToNotify != null && !m_consumersToNotify.isEmpty())
              m_cust.notifyConsumers(m_consumersToNotify);
      }
      if(m_searchCommands != null && m_searchCommands.size() > 0)
          SearchProxy.sendBatch(m_cust, m_searchCommands);
  }
  /**
   * Rolls back transaction.
   *
   * @param reason cause of the rollback, rethrown afterwards if not null
   * @throws Exception if can't rollback transaction.
   */
  public void rollback(Throwable reason) throws Exception {
      //First remove the transaction no matter if rollback fails
      m_currentTransactions.remove(m_threadId);
      // The new Throwable logs the stack of the caller that triggered the rollback.
      Log.log(m_cust, "Rollback transaction #" + m_id + " in thread " + m_threadId + " due to " + reason, new Throwable());
      // Rollbacks caused by IUserMistake also log the reason itself.
      if(reason != null && reason instanceof IUserMistake)
          Log.log(m_cust, reason);

      try
      {
          if (m_connection != null)
          {
              //Do not try to do rollback if connection is already closed
              if(!m_connection.isClosed()) m_connection.rollback();
              //Set error on connection if reason is SQL exception or error
              if(reason instanceof SQLException || reason instanceof Error) m_connection.setConnectionError(true, reason.getMessage(), true);
              // Runs even when rollback was skipped because the connection was already closed.
              close();
          }
      } catch(SQLException ex)
      {
          // Destroy the connection just in case
          DbConnector.destroy(m_connection);
          Log.log(m_cust, ex);
      } 
      finally
      {
          if(m_cust != null){
              // The L1 cache is rolled back even when the database rollback fails.
              m_cust.rollbackL1Cache();
          }
      }
      // The reason is rethrown after cleanup: Exceptions as they are, other Throwables wrapped. A
      // null reason returns normally, and TomcatPool.getConnection relies on that.
      if(reason != null)
      {
          if(reason instanceof Exception) throw (Exception)reason;
          throw new WrapperException(reason);
      }
  }
  /**
   * Closes this transaction and returns connection to the pool.
   */
  private void close() throws Exception {
      // Drain statements
      try
      {
          for(PreparedStatement pst : m_statements)
              if(pst != null)
                  pst.close();
          // Statement close errors are swallowed so that the connection is still returned below.
          m_statements.clear();
      }catch(Exception e)
      {
          //Do nothing
      }
      // Must be cleared first, because returnToPool ignores connections still marked as in a
      // transaction.
      m_connection.setInTransaction(false);
      DbConnector.returnToPool(m_connection);
      // Adds this transaction's duration in ms to the customer's counter. Needs a non-null
      // customer.
      m_cust.incrTxCounter(System.currentTimeMillis() - m_startDate.getTime());
  }
  @Override
  public String toString()
  {
      return "Tx_" + m_id + "_" + m_cust;
  }
  /**
   * Gets transaction by thread ID.
   *
   * @param threadId thread ID.
   * @return transaction
   */
  static Transaction getByThread(long threadId)
  {
      return m_currentTransactions.get(threadId);
  }
  /**
   * Gets customer ID of the transaction open in the given thread.
   * Returns -1 if no transaction is open.
   *
   * @param threadId thread ID
   * @return customer ID
   */
  public static long getCustIdForOpenTransaction(long threadId)
  {
      Transaction tx = m_currentTransactions.get(threadId);
      return tx == null ? -1 : tx.getCustomerId();
  }
  /**
   * Checks if customer has active (open transaction)
   *
   * @param custId Customer ID
   * @return does customer has opened transaction
   */
  public static boolean hasOpenedTransaction(long custId)
  {
      // Linear scan over every open transaction.
      for(Transaction tx : m_currentTransactions.values())
          if(tx.getCustomerId() == custId)
              return true;
      return false;
  }
  /**
   * Adds consumer code to notify at the end of transaction
   * @param code consumer code
   */
  public void addConsumerToNotify(String code) {
      if(m_consumersToNotify == null) m_consumersToNotify = new HashSet<>(5);
      m_consumersToNotify.add(code);
  }

}
