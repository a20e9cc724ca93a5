/*
 * Builds connection pools: a pool for a database configuration, chosen by its pool type, and
 * external pools for a customer, either a cloud pool or one built from a database type, driver
 * class, URL and login.
 */
package com.rb.util.db;

import com.rb.util.engine.services.cache.config.database.DatabaseInfo;
import com.rb.util.interfaces.ICustomer;

public class DatabasePoolFactory
{
    public static IDatabasePool createPool(DatabaseInfo info) throws Exception
    {
        // Only pool type 1 selects TomcatPool; every other value, unknown codes included, gets the
        // built-in DatabasePool.
        switch (info.getPoolType())
        {
            case 1: 
              return new TomcatPool(info);
            default:/*built in*/
              return new DatabasePool(info);
        }
    }
    
    public static AbstractExtDBConnPool createCloudConnPool(ICustomer cust, String m_loginName, String m_password, String cloudDbName, String poolId) throws Exception {
        return new DDCloudDatabasePool(cust, m_loginName, m_password, cloudDbName, poolId);
    }

    public static AbstractExtDBConnPool createExtConnPool(ICustomer cust, DatabaseType dbType, String className, String connUrl, String username, String password, String poolId) throws Exception
    {
        return new ExtDBConnPool(cust, dbType, className, connUrl, username, password, poolId);
    }

}
