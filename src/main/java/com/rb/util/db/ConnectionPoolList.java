/*
 * Keeps one customer's external and cloud connection pools keyed by pool id, creating a pool the
 * first time an object definition asks for it and closing it once the last linked object
 * definition is removed. Every changing method runs under synchronized(this), so
 * lookup-then-create and unlink-then-close happen as one step.
 */
package com.rb.util.db;

import com.rb.util.core.Log;
import com.rb.util.interfaces.ICustomer;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionPoolList {

	/**
	 * Keyed by the pool's getDbName(), which for these pools is the pool id passed at creation.
	 */
	private Map<String, AbstractExtDBConnPool> m_cloudDbpools = new ConcurrentHashMap<>();
	private ICustomer m_cust = null;

	public ConnectionPoolList(ICustomer cust) {
		m_cust = cust;
	}

	public void addConnectionPoolIfNotExists(ICustomer cust, int dbType, String className, String connUrl, String username,
			String password, long objDefId, String poolId) {
		synchronized (this) {
			AbstractExtDBConnPool pool = m_cloudDbpools.get(poolId);
			// If creation fails, the error is logged and nothing is linked; a later call with the
			// same id tries again.
			if (pool == null) {
				try {
					pool = DatabasePoolFactory.createExtConnPool(cust, DatabaseType.getFromCode(dbType),className,connUrl,username,password, poolId);
					m_cloudDbpools.put(pool.getDbName(), pool);
					Log.log(cust, AbstractExtDBConnPool.LOG_NAME,
							("Succesfully created external db Connection pool: " + pool.getLogicalPoolName()),
							Log.LOG_IMPORTANT);
				} catch (Exception e) {
					pool = null;
					// Logs only the part of the id from the first "@@" onward.
					Log.log(cust, AbstractExtDBConnPool.LOG_NAME, "Error creating cloud pool: " + poolId.substring(poolId.indexOf("@@")), e);
				}
			}
			if (pool != null) {
				// Runs for existing and new pools alike, adding each caller's object id to the
				// pool's set.
				pool.linkObjDefId(objDefId);
			}
		}
	}
	
	public void addConnectionPoolIfNotExists(ICustomer cust, String m_loginName, String m_password, String cloudDbName,
			long objDefId, String poolId) {
		synchronized (this) {
			AbstractExtDBConnPool pool = m_cloudDbpools.get(poolId);
			if (pool == null) {
				try {
					pool = DatabasePoolFactory.createCloudConnPool(cust, m_loginName, m_password, cloudDbName, poolId);
					m_cloudDbpools.put(pool.getDbName(), pool);
					Log.log(cust, AbstractExtDBConnPool.LOG_NAME,
							("Succesfully created Cloud Connection pool: " + pool.getLogicalPoolName()), Log.LOG_IMPORTANT);
				} catch (Exception e) {
					pool = null;
					Log.log(cust, AbstractExtDBConnPool.LOG_NAME, "Error creating cloud pool: " + poolId.substring(poolId.indexOf("@@")), e);
				}
			}
			if (pool != null) {
				pool.linkObjDefId(objDefId);
			}
		}
	}

	public void removeAllConnPools() {
		synchronized (this) {
			Collection<AbstractExtDBConnPool> pools = m_cloudDbpools.values();
			if (pools != null) {
				// Removing entries while iterating values() is allowed because ConcurrentHashMap
				// views are weakly consistent and never throw ConcurrentModificationException.
				for (AbstractExtDBConnPool pool : pools) {
					m_cloudDbpools.remove(pool.getDbName());
					pool.closeAll();
					Log.log(m_cust, AbstractExtDBConnPool.LOG_NAME,"Removed cloud connection pool :" + pool.getLogicalPoolName(), Log.LOG_IMPORTANT);
				}
				Log.log(m_cust, AbstractExtDBConnPool.LOG_NAME, "Removed all cloud connection pools", Log.LOG_IMPORTANT);
			}
		}
	}

	public void removeConnPool(long objDefId, String dbName) {
		synchronized (this) {
			AbstractExtDBConnPool pool = m_cloudDbpools.get(dbName);
			if (pool != null) {
				pool.unLinkObjDefId(objDefId);
				// The pool is closed only when this was its last linked object id; other users
				// keep it open.
				if (pool.isNotUsedByAnyObject()) {
					m_cloudDbpools.remove(dbName);
					pool.closeAll();
					Log.log(m_cust, AbstractExtDBConnPool.LOG_NAME, "Removed cloud connection pool :" + pool.getLogicalPoolName(),
							Log.LOG_IMPORTANT);
				}
			}
		}
	}

	public IDatabasePool getConnectionPool(String dbName) {
		return m_cloudDbpools.get(dbName);
	}

}
