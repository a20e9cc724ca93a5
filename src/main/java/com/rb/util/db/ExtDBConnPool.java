/*
 * Builds a per-customer pool of JDBC connections to an external database. Connections are opened
 * through DriverManager with a URL and credentials and are wrapped as cloud DbConnection instances
 * named by the pool id. The constructor loads the driver class and derives a display name from the
 * pool id. After that, getNewConnection opens each further connection.
 */
package com.rb.util.db;

import com.rb.util.core.Log;
import com.rb.util.interfaces.ICustomer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

public class ExtDBConnPool extends AbstractExtDBConnPool 
{
	private DatabaseType m_dbType = null;
	private String m_username;
	private String m_password;
	private String m_connUrl;
	private boolean m_isDataDirectDriver;
	
	public ExtDBConnPool(ICustomer cust, DatabaseType dbType, String className, String connUrl, String username, String password, String poolId) throws Exception
	{
		super(cust, poolId);

    	// Loading the class lets the driver register with DriverManager; an unknown class name
    	// makes construction fail.
    	Class.forName(className);		
		m_isDataDirectDriver = DbUtil.isDataDirectDriver(className);
				
		m_dbType = dbType;
		m_connUrl = connUrl;		
		m_username = username;
		m_password = password;
		
		setLogicalPoolName();
	}
	
	/**
	 * Counts the connections created by this pool instance and is never decreased, so closed
	 * connections are still counted.
	 */
	private int numberOfConns = 0; // used only for logging
	@Override
	protected DbConnection getNewConnection() throws Exception 
	{
		Connection realConn = null;
		DbConnection connection = null;
		
        try 
	    {
	    	Properties props = new Properties();
			props.setProperty("user", m_username);
			props.setProperty("password", m_password);
			// unicode properties are set for every vendor except vendor 1
			if(m_dbType.getDbVendor() != 1)
			{
				props.setProperty("useUnicode", "true");
				props.setProperty("characterEncoding", "utf8");
			}
			if(m_dbType == DatabaseType.DB_MYSQL)
			{
				// For MySQL only, this lets the driver rewrite batched inserts into multi-row
				// statements.
				props.setProperty("rewriteBatchedStatements", "true");
			}

		    realConn = DriverManager.getConnection(m_connUrl, props);
		    
			DbUtil.unlockIfDDConnection(realConn, m_isDataDirectDriver);
	        
			// The pool id becomes the wrapper's database name, which DbConnector parses to find
			// this pool again when the connection is returned.
			connection = DbConnection.getCloudInstance(m_poolId, realConn);
	        
	        numberOfConns++;
	        Log.log(m_cust, "externalremotedbconnpool", "New remote database connection created. Total created :" + numberOfConns, Log.LOG_IMPORTANT);    	
	        
	        return connection;
		}
		catch(Exception e)
		{
			Log.log(m_cust, "externalremotedbconnpool", "Error creating new remote database connection", e);	
			// A connection opened before a later step failed is closed so it does not leak; the
			// rethrown exception keeps only the message.
			if(realConn != null)
			{
				try { realConn.close(); } catch(Exception closeEx) { }
			}
			throw new Exception(e.getMessage());
		}
	}

	public void setLogicalPoolName() throws Exception 
	{
		m_logicalPoolName = "unknown_ext_db_pool";
		
		try
		{			
			String[] poolTokens = m_poolId.split("@@");  
			
			// Only a four-part id yields a name: x@@y@@z@@9 gives "y @ x", and any other shape
			// keeps the default.
			if(poolTokens.length == 4)
				m_logicalPoolName = poolTokens[1] + " @ " + poolTokens[0];
		}
		catch(Exception e)
		{
			Log.log("Error forming logical pool name for external remote db");
		}
	}

}
