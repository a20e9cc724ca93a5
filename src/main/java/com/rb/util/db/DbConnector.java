/*
 * Hands out wrapped connections from two registries: shared pools keyed by database name, created
 * on first request, and per-customer lists of cloud or external pools registered through the init
 * methods. Returning or destroying a connection routes it back to the pool it came from, found by
 * its database name. Pooled wrappers are resolved through getPool, and cloud ones by parsing the
 * customer id after the last "@@". Connections that are closed or flagged with an error are
 * destroyed instead of returned, and failures in either path are logged or mailed rather than
 * passed to the caller.
 */
package com.rb.util.db;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.Log;
import com.rb.util.engine.services.cache.config.database.DatabaseInfo;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.system.SimpleMailer;
import com.rb.util.xml.XmlUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 *
 * DbConnector is the main class to connect to the database. It provides you with
 * real Database Connection object.
 *
 */
public final class DbConnector {
    // map of dbName -> db connection pool
    private static final Map<String, IDatabasePool> m_pools = new ConcurrentHashMap<String, IDatabasePool>();

    // map of custId -> list of cloud/external connection pools
    private static final ConcurrentMap<Long, ConnectionPoolList> m_cloudDbPoolsByCust = new ConcurrentHashMap<Long, ConnectionPoolList>();


    public static DbConnection getConnection(ICustomer cust) throws Exception
    {
    	return getConnection(cust, false);
    }
    
    public static DbConnection getConnection(ICustomer cust, boolean runTestQuery) throws Exception
    {
        // The pool is resolved or created first, so an unknown database throws before the
        // customer's select counter is incremented.
        IDatabasePool pool = getPool(cust.getDbName());
        
        // make note of system load
        cust.incrSelectCounter();
        
        return pool.getConnection(cust, runTestQuery);
    }
    
    public static DbConnection getConnection(String dbName, boolean runTestQuery) throws Exception
    {
        IDatabasePool pool = getPool(dbName);
        // Passes null as the customer; getPoolConnection reaches the pool this way.
        return pool.getConnection(null, runTestQuery);
    }
    
    public static DbConnection getMasterConnection() throws Exception
    {
        // The master database is registered under the name RB and is served through the pool's
        // no-argument getConnection.
        IDatabasePool pool = getPool("RB");
        return pool.getConnection();
    }
    
    public static boolean poolExists(String dbName)
    {
    	try
		{
    		// getPool creates the pool when it is missing, so true can mean one was just built; an
    		// unknown name, a null name or a failed creation all give false.
    		return getPool(dbName) != null;
		}
		catch(Exception e)
		{
			return false;
		}
    }
    
    /**
     * Use this method only to get STATIC connection pool, creating it if needed.
     * Cloud connection pool is mapped with Customer
     * Please see getCloudPool method for cloud pool.
     */
    private static IDatabasePool getPool(String dbName) throws Exception
    {
    	// Names are trimmed so that " RB" and "RB" share one pool; a null name throws
    	// NullPointerException here.
    	dbName = dbName.trim();
    	
        IDatabasePool pool = m_pools.get(dbName);
        // Double-checked creation: the lock-free read serves existing pools, and the second read
        // inside the lock stops two threads that both missed from each building a pool.
        if(pool == null) 
        {
          synchronized(m_pools)
          {
            pool = m_pools.get(dbName);
            if(pool != null) return pool;
            DatabaseInfo info = DatabaseManager.getInfo(dbName);
            if(info == null) throw new DatabaseException("Database " + dbName + " not found");

            long t0 = System.currentTimeMillis();
            pool = DatabasePoolFactory.createPool(info);

            // Stored under the name the pool reports, not under the trimmed argument.
            m_pools.put(pool.getDbName(), pool);
            long t1 = System.currentTimeMillis();
            // Creation time is logged for every database except the master.
            if(!info.isMaster()) Log.log(null, "load", "--> Connection pool " + info + " created by " + Thread.currentThread().getName() + " in " + (t1-t0) + " ms", Log.LOG_IMPORTANT);
          }
        }
        
        return pool;
    }
 
    // ==== Connection pool utility methods 

    // can be used to check if connections are OK
    public static DbConnection getPoolConnection(String dbName)
    {
    	try 
    	{
    		// Runs the pool's test query; any Throwable, including Errors, is logged and turned
    		// into a null return.
    		return getConnection(dbName, true);
    	} 
    	catch (Throwable err)
        {
    		Log.log(null, "connections", "Unable to get pool connection: " + err.getMessage(), Log.LOG_IMPORTANT);
    		return null;
        }
    }

    public static void returnToPool(DbConnection conn)
    {
        if(conn == null) return;
        
        try {
            // Broken connections are never handed back to a pool.
            if(conn.isClosed() || conn.hasConnectionError()) destroy(conn);
            else
            {
                IDatabasePool pool = getPoolByConnection(conn);
                // A connection with no matching pool, such as a cloud one whose customer's pools
                // were removed, is closed directly by its own destroy.
                if(pool == null)
                {
                	// some error happened 
                	conn.destroy();
                }
                else
                	pool.returnToPool(conn);
            }
        } 
        catch (Throwable ex) 
        {
        	// Any failure while returning is mailed and the connection is destroyed, so the caller
        	// never gets an exception back.
        	SimpleMailer.sendException(null, "Error in returnToPool", ex);
            destroy(conn);
        }
    }

    public static void destroy(DbConnection conn)
    {
        if(conn == null) return;
        
        try {
            IDatabasePool pool = getPoolByConnection(conn);
            if(pool == null) 
            {
            	// some error happened
            	conn.destroy();
            }
            else
            	pool.destroy(conn);
        } 
        catch (Throwable ex) 
        {
        	// Errors are only logged; the caller is not told that destruction failed.
        	Log.log(null, "connections", "Error destroying " + conn + ": " + ex.getMessage(), Log.LOG_IMPORTANT);
        }
    }

    public static void checkAllConnections(boolean userAction)
    {
    	for(IDatabasePool pool : m_pools.values()) pool.checkAllConnections(userAction);
    }
    
    public static void closeAll()
    {
    	for(IDatabasePool pool : m_pools.values()) pool.closeAll();
    }
    
    public static int getCount()
    {
    	if(m_pools == null || m_pools.size() == 0) return 0;
    	
    	int count = 0;
    	for(IDatabasePool pool : m_pools.values()) count += pool.getNumDbConn();
    	
    	return count;
    }
    
    public static void appendConnectionsStat(StringBuilder buff)
    {
    	if(m_pools == null || m_pools.size() == 0) return;
    	
    	buff.append("<ConnectionsStat>\n");
    	for(IDatabasePool pool : m_pools.values())
    	{
    		buff.append("<Db ");
    		XmlUtil.appendAttribute(buff, "name", pool.getDbName());
    		XmlUtil.appendAttribute(buff, "conns", pool.getNumDbConn());
    		buff.append("/>\n");
    	}
    	buff.append("</ConnectionsStat>\n");
    }
    
    public static String getConnectionInfoXML() throws Exception
    {
    	StringBuilder buff = new StringBuilder();
    	buff.append("<Connections>\n");
        // Each pool appends its own XML between the shared Connections tags.
        for(IDatabasePool pool : m_pools.values()) pool.appendConnectionInfoXML(buff);
    	buff.append("</Connections>\n");
        return buff.toString();
    }
    
    // ====  Destruction    
    
    // closes and drops all static pools
    static void destroy()
    {
    	// Closes through each pool before clearing the map, so later getPool calls build fresh
    	// pools.
    	closeAll();
        m_pools.clear();
    }
    
    /**
     * Returns an existing cloud pool, looked up by the customer id found after the last "@@" in the pool id.
     * Returns null if no such pool exists.
     * 
     * @param dbName, name of database or poolId which is id of that pool.
     * @return IDatabasePool object or null
     */
    private static IDatabasePool getCloudPool(String dbName)
    {
		if(dbName != null && dbName.contains("@@"))
		{
			// The customer id is the last "@@" token: for the pool id a@@b@@c@@42 the lookup uses
			// 42.
			String[] poolTokens = dbName.split("@@");
			String custIdStr = poolTokens[poolTokens.length-1];
			long custId = CommonUtil.toLong(custIdStr);

			ConnectionPoolList connPoolList = m_cloudDbPoolsByCust.get(custId);
			if(connPoolList != null)
			{
				return connPoolList.getConnectionPool(dbName); 
			}
		}
		
		return null;
    }
       
    private static IDatabasePool getPoolByConnection(DbConnection conn) throws Exception 
    {
    	// Cloud wrappers carry their pool id as their database name, so they are found through the
    	// customer lists; other wrappers go through getPool, which may create a pool.
    	return conn.isCloud() ? getCloudPool(conn.getDbName()) : getPool(conn.getDbName());
    }
    
    public static void initCloudConnectionPool(ICustomer cust, String loginName, String password, String cloudDbName, long objDefId, String poolId) 
	{
    	// putIfAbsent settles races: if another thread registered a list for the customer first,
    	// that list is used and the new one is dropped, so both calls add to the same list.
    	ConnectionPoolList connectionPoolList = m_cloudDbPoolsByCust.get(cust.getId());
		
		if(connectionPoolList == null)
		{
			connectionPoolList = new ConnectionPoolList(cust);
        	ConnectionPoolList connPoolListOld = m_cloudDbPoolsByCust.putIfAbsent(cust.getId(), connectionPoolList);
        	if(connPoolListOld != null)
            	connectionPoolList = connPoolListOld;
		}

		connectionPoolList.addConnectionPoolIfNotExists(cust, loginName, password, cloudDbName, objDefId, poolId);
	}

	public static void removeCloudConnPools(ICustomer cust) 
	{
		ConnectionPoolList connectionPoolList = m_cloudDbPoolsByCust.get(cust.getId());
		
		if(connectionPoolList != null)
		{
			// Pools are torn down before the map entry is removed; a connection returned
			// afterwards finds no pool and is destroyed directly.
			connectionPoolList.removeAllConnPools();
			m_cloudDbPoolsByCust.remove(cust.getId());
		}
	}
	
	public static DbConnection getCloudConnection(ICustomer cust, String dbName) throws Exception 
	{
		ConnectionPoolList connPoolList = m_cloudDbPoolsByCust.get(cust.getId());
		IDatabasePool cloudPool = (connPoolList==null) ? null : connPoolList.getConnectionPool(dbName);
		
		DbConnection conn = null;
		
		// A missing customer list and a missing pool give the same error.
		if(cloudPool == null)			
			throw new Exception("Error getting connection please check credentials");
		else	
			conn = cloudPool.getConnection(null, false);
		
        return conn;
	}

	public static void initExternalConnectionPool(ICustomer cust, int dbType, String className, String connUrl, String username, String password, long objDefId, String poolId)
	{
		ConnectionPoolList connectionPoolList = m_cloudDbPoolsByCust.get(cust.getId());
		
		if(connectionPoolList == null)
		{
			connectionPoolList = new ConnectionPoolList(cust);
        	ConnectionPoolList connPoolOld = m_cloudDbPoolsByCust.putIfAbsent(cust.getId(), connectionPoolList);
        	if(connPoolOld != null)
        		connectionPoolList = connPoolOld;
		}

		// Registers the same way as initCloudConnectionPool, but the pool is built from a driver
		// class and a connection URL.
		connectionPoolList.addConnectionPoolIfNotExists(cust, dbType, className, connUrl, username, password, objDefId, poolId);		
	}

	public static DbConnection getExternalConnection(ICustomer cust, String dbName) throws Exception 
	{
		ConnectionPoolList connPoolList = m_cloudDbPoolsByCust.get(cust.getId());
		IDatabasePool cloudPool = (connPoolList==null) ? null : connPoolList.getConnectionPool(dbName);
		
		DbConnection conn = null;
		
		if(cloudPool == null)			
			throw new Exception("Error getting connection please check credentials");
		else	
			conn = cloudPool.getConnection(null, false);
		
        return conn;
	}

	public static void removeCloudConnPool(ICustomer cust, long objDefId, String dbName) 
	{
		ConnectionPoolList custConnPool = m_cloudDbPoolsByCust.get(cust.getId());
		// Does nothing when the customer has no pool list.
		if(custConnPool != null)
			custConnPool.removeConnPool(objDefId, dbName);
	}
}
