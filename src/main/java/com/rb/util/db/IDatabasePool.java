package com.rb.util.db;

import com.rb.util.interfaces.ICustomer;

import java.sql.Connection;

/**
 * Common DB Pool interface
 *
 */

public interface IDatabasePool {
    /**
     * Gets a database connection from the pool.
     *
     * @param customer optional
     * @param runValidationQuery whether a test query is requested
     * @return database connection
     * @throws Exception
     */
    DbConnection getConnection(ICustomer customer, boolean runValidationQuery) throws Exception;

    /**
     * In TomcatPool this is getConnection(null, false): no customer and no test query.
     */
    DbConnection getConnection() throws Exception;

    /**
     * TomcatPool leaves connections that are flagged as in a transaction open. It throws for a
     * connection that belongs to another pool.
     */
    void returnToPool(DbConnection conn) throws Exception;

    /**
     * Immediatelly close database connection and delete it from connection-pool
     *
     * @param conn connection to destroy
     */
    void destroy(DbConnection conn);

    /**
     * Checks pooled connections.
     *
     * @param userAction whether the check was started by a user
     */
    void checkAllConnections(boolean userAction);

    /**
     * Close all connections
     */
    void closeAll();

    /**
     * Appends XML connections info into xml buffer
     *
     * @param buff target buffer
     */
    void appendConnectionInfoXML(StringBuilder buff) throws Exception;

    String getDbName();

    int getNumDbConn();

    /**
     * Gives a plain JDBC connection with no DbConnection wrapper or usage data. TomcatPool returns
     * null when the pool cannot supply one.
     */
    Connection getRealConnection();
}
