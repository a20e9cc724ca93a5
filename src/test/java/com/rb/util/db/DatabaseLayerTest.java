/*
 * Runs the database layer against two fresh MariaDB databases. The master one is registered as
 * "RB" through RegisteredMasterDb, and a second one is reached under other logical names. Tests
 * cover the registry (updateInfo, initialize, deleteInfo writing and reading databases.xml), the
 * built-in and Tomcat pools, per-thread transactions, external and cloud pools, and long strings.
 * Each extra logical name a test registers is passed to forget() in registerMaster, so that
 * restore() drops its pool and registry entry and puts back the earlier "RB" and shared
 * properties. The tests share this static state, so any new name a test registers must be added
 * there too.
 */
package com.rb.util.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.jooq.SQLDialect;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.rb.util.core.DateUtil;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.database.DatabaseInfo;
import com.rb.util.engine.services.cache.config.sharedprops.SharedPropsCacheable;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.system.SystemFileHandler;

/**
 * D1, D2, D4 on MariaDB. Registers its own database as the master "RB" for the class and puts the
 * previous registration, pools and shared properties back afterwards.
 */
class DatabaseLayerTest {

	/**
	 * Owns the whole class's registration; its close() in restore() undoes every pool and name
	 * listed through forget().
	 */
	static RegisteredMasterDb registered;
	/**
	 * master backs "RB"; other is a separate database that the d1* names point at, so a test can
	 * see which database a connection really reached.
	 */
	static MasterDbTestDatabase master, other;

	@BeforeAll
	static void registerMaster() throws Exception {
		registered = new RegisteredMasterDb();
		master = registered.db;
		other = new MasterDbTestDatabase();
		// These names are registered by tests below; listing them here means close() removes them
		// even if a test fails midway.
		registered.forget("d1tomcat");
		registered.forget("d1bad");
		registered.forget("d1tc");
		registered.forget("d1sweep");
	}

	@AfterAll
	static void restore() throws Exception {
		registered.close();
		other.close();
	}

	static ICustomer customer(long id, String dbName) {
		return RegisteredMasterDb.customer(id, dbName);
	}

	/**
	 * databases.xml is stored in the master database itself, so reading it back shows what the
	 * registry persisted.
	 */
	static String databasesXml() throws Exception {
		try (var conn = master.connect()) {
			return SystemFileHandler.getFile("databases.xml", conn);
		}
	}

	/**
	 * The table argument is pasted after FROM, so callers can append a WHERE clause, as in
	 * "RB_ERROR_LOG WHERE CUST_ID=7".
	 */
	static int count(DbConnection conn, String table) throws Exception {
		try (ResultSet rs = conn.prepareStatement("SELECT COUNT(1) FROM " + table).executeQuery()) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void registryRewritesDatabasesXmlAndReloadsIt() throws Exception {
		// The master registration made in registerMaster must already appear in the saved file.
		assertTrue(databasesXml().contains("name=\"RB\""));
		HashMap<String, String> info = new HashMap<>();
		info.put("name", "d1tomcat");
		info.put("driver", "com.mysql.cj.jdbc.Driver");
		info.put("url", other.url);
		info.put("user", "root");
		// Keys are used as they stand; "p455" is the key getDatabaseInfo reads for the password
		// here.
		info.put("p455", "");
		info.put("poolType", "1");
		info.put("maxNotUsedConnTimeMins", "5");
		DatabaseManager.updateInfo(DatabaseManager.getDatabaseInfo(info, null));
		String xml = databasesXml();
		assertTrue(xml.contains("name=\"d1tomcat\""));

		// a reload from the saved file keeps the Tomcat pool type
		GlobalCacheService.getDatabaseInfoCache().remove("d1tomcat");
		DatabaseManager.initialize(xml);
		assertEquals(1, DatabaseManager.getInfo("d1tomcat").getPoolType());
		// Re-initialising from the file must not move the default away from "RB".
		assertEquals("RB", DatabaseManager.getDefaultDbName());

		DatabaseManager.deleteInfo("d1tomcat");
		assertFalse(databasesXml().contains("d1tomcat"));
		// Deleting a name that is no longer registered raises DatabaseException instead of doing
		// nothing.
		assertThrows(DatabaseException.class, () -> DatabaseManager.deleteInfo("d1tomcat"));
	}

	@Test
	void builtInPoolReusesReturnedConnectionsAndListsThem() throws Exception {
		DbConnection first = DbConnector.getConnection("RB", true);
		// RB_CONN_TEST holds exactly one row in the shipped schema, so a count of 1 proves the
		// query reached a loaded schema.
		assertEquals(1, count(first, "RB_CONN_TEST"));
		assertTrue(DbConnector.getConnectionInfoXML().contains("dbName=\"RB\""));
		DbConnector.returnToPool(first);
		DbConnection again = DbConnector.getConnection("RB", true);
		// The built-in pool hands back the very wrapper object that was returned, not a new one.
		assertSame(first, again);
		DbConnector.returnToPool(again);
		DbConnector.checkAllConnections(true);
		DbConnector.closeAll();
		// closeAll closes even connections that are idle in the pool.
		assertTrue(again.isClosed());
	}

	@Test
	void tomcatPoolHandsOutConnectionsAndTimesAbandonedOnesInSeconds() throws Exception {
		DatabaseManager.updateInfo(new DatabaseInfo("d1tomcat", "com.mysql.cj.jdbc.Driver", other.url, "root", "", false, -1, 1, 1, 5,
			30 * DateUtil.MILLS_IN_MINUTE * DateUtil.MILLS_IN_MINUTE, 5 * DateUtil.MILLS_IN_MINUTE * DateUtil.MILLS_IN_MINUTE,
			60 * DateUtil.MILLS_IN_MINUTE * DateUtil.MILLS_IN_MINUTE, -1));
		DbConnection conn = DbConnector.getConnection("d1tomcat", false);
		assertEquals(1, count(conn, "RB_CONN_TEST"));
		DbConnector.returnToPool(conn);
		// Unlike the built-in pool, returning a connection to the Tomcat pool leaves the wrapper
		// closed.
		assertTrue(conn.isClosed());
		// The Tomcat DataSource is private, so reflection reads it to check the abandon timeout
		// actually passed to it.
		Field f = TomcatPool.class.getDeclaredField("m_dataSource");
		f.setAccessible(true);
		Map<String, IDatabasePool> pools = RegisteredMasterDb.pools();
		// The expected 300 is in seconds, which is the unit the Tomcat DataSource uses for this
		// timeout.
		assertEquals(300, ((DataSource) f.get(pools.get("d1tomcat"))).getRemoveAbandonedTimeout());
	}

	@Test
	void aTomcatPoolLeavesATransactionOnAnotherDatabase() throws Exception {
		long mins = 30 * DateUtil.MILLS_IN_MINUTE * DateUtil.MILLS_IN_MINUTE;
		DatabaseManager.updateInfo(new DatabaseInfo("d1tc", "com.mysql.cj.jdbc.Driver", other.url, "root", "", false, -1, 1, 1, 5,
			mins, mins, mins, -1));
		// Opens a transaction on "RB" for this thread before asking for a different database.
		Transaction tx = new Transaction(customer(8, "RB"));
		DbConnection conn = DbConnector.getConnection("d1tc", false);
		try (ResultSet rs = conn.prepareStatement("SELECT DATABASE()").executeQuery()) {
			rs.next();
			// The connection must be on the other database, not the RB connection the open
			// transaction holds.
			assertEquals(other.name, rs.getString(1));
		} finally {
			DbConnector.returnToPool(conn);
			// Rolls back only if this transaction is still the thread's current one.
			if (Transaction.getCurrent() == tx)
				tx.rollback(null);
		}
	}

	@Test
	void aConnectionInUseTooLongIsClosed() throws Exception {
		long mins = 30 * DateUtil.MILLS_IN_MINUTE * DateUtil.MILLS_IN_MINUTE;
		DatabaseManager.updateInfo(new DatabaseInfo("d1sweep", "com.mysql.cj.jdbc.Driver", other.url, "root", "", false, -1, 0, 0, 5,
			300 * DateUtil.MILLS_IN_MINUTE, mins, mins, -1));
		DbConnection conn = DbConnector.getConnection("d1sweep", false);
		Connection raw = conn.getConnection();
		// The 600 ms pause lets the checked-out connection exceed its allowed in-use time before
		// the sweep runs.
		Thread.sleep(600);
		RegisteredMasterDb.pools().get("d1sweep").checkAllConnections(false);
		DbConnector.returnToPool(conn);
		// The sweep closes the physical connection while the wrapper is still checked out, and the
		// pool keeps no connection after it is returned.
		assertTrue(raw.isClosed());
		assertEquals(0, RegisteredMasterDb.pools().get("d1sweep").getNumDbConn());
	}

	@Test
	void aWrongPasswordFailsWithTheServersRefusal() throws Exception {
		DatabaseManager.updateInfo(new DatabaseInfo("d1bad", "com.mysql.cj.jdbc.Driver", other.url, "root", "wrong", false, -1, 0, 0, 5,
			0, 0, 0, -1));
		// the pool hands on the driver's SQLException, not a DatabaseException
		assertTrue(assertThrows(SQLException.class, () -> DbConnector.getConnection("d1bad", false)).getMessage().contains("denied"));
	}

	@Test
	void transactionsCommitTogetherRollBackAndHoldOneConnectionPerThread() throws Exception {
		ICustomer cust = customer(7, "RB");
		Transaction tx = new Transaction(cust);
		// A customer's connection on a thread with an open transaction is the transaction's own
		// connection.
		assertSame(tx.getConnection(), DbConnector.getConnection(cust));
		// A second transaction for the same customer on the same thread is refused while the first
		// is open.
		assertThrows(DatabaseException.class, () -> new Transaction(cust));
		insertError(tx, 1);
		insertError(tx, 2);
		tx.commit();
		tx = new Transaction(cust);
		insertError(tx, 3);
		tx.rollback(null);
		DbConnection conn = DbConnector.getConnection(cust);
		// Rows 1 and 2 were committed and row 3 was rolled back, so exactly 2 rows remain for
		// CUST_ID 7.
		assertEquals(2, count(conn, "RB_ERROR_LOG WHERE CUST_ID=7"));
		DbConnector.returnToPool(conn);
	}

	@Test
	void aStaleTransactionsConnectionIsNotHandedOutAgain() throws Exception {
		SharedPropsCacheable prev = GlobalCacheService.getSharedPropsCache().getProps();
		Properties props = new Properties();
		// A limit of 0 makes any open transaction stale at once, so the second new Transaction
		// below is allowed, whereas the earlier test saw it refused.
		props.setProperty("MaxTransactionTime", "0");
		GlobalCacheService.getSharedPropsCache().put(new SharedPropsCacheable(props));
		ICustomer cust = customer(11, "RB");
		Transaction tx = null;
		try {
			new Transaction(cust); // left open; past the max time at once
			Thread.sleep(20);
			tx = new Transaction(cust);
			// This local array shadows the static field other inside the try block.
			DbConnection[] other = new DbConnection[1];
			// A separate thread has no transaction, so it takes a plain pooled "RB" connection,
			// which must differ from the one the transaction holds.
			Thread t = new Thread(() -> {
				try {
					other[0] = DbConnector.getConnection("RB", false);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			t.start();
			t.join();
			assertNotSame(tx.getConnection(), other[0]);
			DbConnector.returnToPool(other[0]);
		} finally {
			if (tx != null)
				tx.rollback(null);
			// Restores the shared properties even if an assertion fails, since other tests read
			// MaxTransactionTime.
			GlobalCacheService.getSharedPropsCache().put(prev);
		}
	}

	private static void insertError(Transaction tx, long id) throws Exception {
		// CUST_ID is fixed at 7 to match the count in
		// transactionsCommitTogetherRollBackAndHoldOneConnectionPerThread.
		PreparedStatement pst = tx.prepareStatement("INSERT INTO RB_ERROR_LOG (ERROR_LOG_ID, CUST_ID) VALUES (?, 7)");
		pst.setLong(1, id);
		pst.executeUpdate();
	}

	@Test
	void externalAndCloudPoolsPerCustomer() throws Exception {
		ICustomer cust = customer(42, "RB");
		String extId = "ext@@" + other.name + "@@5@@42";
		DbConnector.initExternalConnectionPool(cust, DatabaseType.DB_MYSQL.code, "com.mysql.cj.jdbc.Driver", other.url, "root", "", 5, extId);
		DbConnection ext = DbConnector.getExternalConnection(cust, extId);
		// Connections from an external pool report isCloud() as true.
		assertTrue(ext.isCloud());
		assertEquals(1, count(ext, "RB_CONN_TEST"));
		DbConnector.returnToPool(ext);

		Properties props = new Properties();
		// The cloud pool builds its URL from D2C_URL, so pointing it at the local server lets the
		// cloud path run against the other database.
		props.setProperty("D2C_URL", "jdbc:datadirect:ddhybrid://127.0.0.1:3306");
		GlobalCacheService.getSharedPropsCache().put(new SharedPropsCacheable(props));
		String cloudId = "cloud@@" + other.name + "@@6@@42";
		DbConnector.initCloudConnectionPool(cust, "root", "", other.name, 6, cloudId);
		DbConnection cloud = DbConnector.getCloudConnection(cust, cloudId);
		assertEquals(1, count(cloud, "RB_CONN_TEST"));
		assertNotSame(ext, cloud);
		DbConnector.returnToPool(cloud);
		DbConnector.removeCloudConnPools(cust);
		// removeCloudConnPools also removes the customer's external pool, so the external id no
		// longer resolves.
		assertThrows(Exception.class, () -> DbConnector.getExternalConnection(cust, extId));
	}

	@Test
	void aConnectionReturnedToAFullCloudPoolIsClosed() throws Exception {
		ICustomer cust = customer(43, "RB");
		Properties props = new Properties();
		props.setProperty("D2C_URL", "jdbc:datadirect:ddhybrid://127.0.0.1:3306");
		// With a pool size of 3, four connections are checked out so that the fourth return finds
		// the pool already full.
		props.setProperty("D2C_ConnPoolSize", "3");
		GlobalCacheService.getSharedPropsCache().put(new SharedPropsCacheable(props));
		String cloudId = "cloud@@" + other.name + "@@7@@43";
		DbConnector.initCloudConnectionPool(cust, "root", "", other.name, 7, cloudId);
		DbConnection[] conns = new DbConnection[4];
		for (int i = 0; i < conns.length; i++)
			conns[i] = DbConnector.getCloudConnection(cust, cloudId);
		// Keeps the physical connection, because the wrapper may be recycled or closed on return.
		Connection fourth = conns[3].getConnection();
		for (DbConnection conn : conns)
			DbConnector.returnToPool(conn);
		DbConnector.removeCloudConnPools(cust);
		assertTrue(fourth.isClosed());
	}

	@Test
	void longStringsAreStreamedUpToTheLimitAndTheDialectFollowsTheRegistry() throws Exception {
		DbConnection conn = DbConnector.getConnection("RB", false);
		try {
			PreparedStatement pst = conn.prepareStatement("INSERT INTO RB_ERROR_LOG (ERROR_LOG_ID, CUST_ID, ERR_TRACE) VALUES (?, 9, ?)");
			pst.setLong(1, 900);
			String trace = "t".repeat(25000);
			// 25000 characters pass through setLongString and must read back intact.
			DbUtil.setLongString(pst, 2, trace);
			pst.executeUpdate();
			// 180001 characters are over the limit and are refused with DatabaseException before
			// execution.
			assertThrows(DatabaseException.class, () -> DbUtil.setLongString(pst, 2, "t".repeat(180001)));
			try (ResultSet rs = conn.prepareStatement("SELECT ERR_TRACE FROM RB_ERROR_LOG WHERE ERROR_LOG_ID=900").executeQuery()) {
				rs.next();
				assertEquals(trace, rs.getString(1));
			}
		} finally {
			DbConnector.returnToPool(conn);
		}
		assertEquals(SQLDialect.MYSQL, DbUtil.getSQLDialect(customer(9, "RB")));
		// An unregistered database name falls back to SQL99, while the MySQL-driver "RB" maps to
		// MYSQL.
		assertEquals(SQLDialect.SQL99, DbUtil.getSQLDialect(customer(9, "d3unknown")));
	}
}
