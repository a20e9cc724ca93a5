/*
 * Pool for D2C connections: it checks credentials, derives a display name from the pool id, and
 * opens each connection through a hybrid JDBC driver against the configured D2C URL with the
 * database name appended.
 */
package com.rb.util.db;

import com.rb.util.core.Log;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.system.SharedProps;
import com.rb.util.web.HtmlUtil;

import java.sql.Connection;
import java.sql.DriverManager;

/*
 * This class manages the DB connections related to DataDirect Cloud (D2C)
 *
 */
public class DDCloudDatabasePool extends AbstractExtDBConnPool {

	private String m_loginName, m_password, m_coudDbName;
	private int numberOfConns = 0;
	
	public DDCloudDatabasePool(ICustomer cust, String loginName, String password, String cloudDbName, String poolId)
			throws Exception {
		super(cust,  poolId);
		// Runs after super(), so the base constructor's pool-created log line is written even when
		// this throws.
		if (loginName == null || password == null)
			throw new IllegalArgumentException("Invalid D2C credentials");
		m_cust = cust;
		m_loginName = loginName;
		m_password = password;
		m_coudDbName = cloudDbName;
		m_poolId = poolId;
		
		/*
		 * Display name of cloud connection
		 */
		String poolTokens[] = m_poolId.split("@@");
		// Example: the id "a@@b@@c@@d" gives the display name "b @ a"; any other token count gives
		// "unknownd2cpool".
		if (poolTokens.length == 4) {
			m_logicalPoolName = poolTokens[1] + " @ "+poolTokens[0];
		} else {
			m_logicalPoolName = "unknownd2cpool";
		}
		
	}
	
	/**
	 * Called whenever a new connection needs to be created.
	 *
	 * @return DbConnection
	 * @throws Exception
	 */
	@Override
	protected DbConnection getNewConnection() throws Exception {
		DbConnection dbConnection = null;
		try {
			// Loads the driver class so DriverManager can resolve the URL; the database name is
			// URL-encoded before being appended after ";database=".
			Class.forName("com.ddtek.jdbc.ddhybrid.DDHybridDriver");
			StringBuilder url = new StringBuilder();
			url.append(SharedProps.getD2CURL()).append(";database=");
			url.append(HtmlUtil.urlEncode(m_coudDbName));
			Connection realConn = DriverManager.getConnection(url.toString(), m_loginName, m_password);
			dbConnection = DbConnection.getCloudInstance(m_poolId, realConn);
			numberOfConns++;
			Log.log(m_cust, LOG_NAME, "New cloud connection created. Total created :" + numberOfConns, Log.LOG_IMPORTANT);
			return dbConnection;
		} catch (Exception e) {
			Log.log(m_cust, LOG_NAME, "Error creating new cloud connection", e);
			// Rethrows only the message as a plain Exception; the full exception, with its type
			// and stack, is logged just above.
			throw new Exception(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return "D2C Pool";
	}

}
