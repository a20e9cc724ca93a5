/*
 * Runs the DB-backed system services against a registered master DB and a second MariaDB database
 * registered as n8tenants. Setup forgets any earlier n8tenants entry, registers the new one
 * through DatabaseManager and empties IDServer's cached id queues. Cleanup empties the queues
 * again so that later tests get no ids from this class's master DB. The tests cover id blocks
 * reserved in RB_ID, error records per customer, and login lookup across both databases.
 */
package com.rb.util.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.rb.util.core.DateUtil;
import com.rb.util.db.DatabaseManager;
import com.rb.util.db.DbConnection;
import com.rb.util.db.DbConnector;
import com.rb.util.db.MasterDbTestDatabase;
import com.rb.util.db.RegisteredMasterDb;
import com.rb.util.interfaces.ICustomer;

/** N8: the DB-backed system services over a master DB and a second registered DB on MariaDB. */
class SystemServicesTest {

	static RegisteredMasterDb master;
	static MasterDbTestDatabase tenants;

	@BeforeAll
	static void databases() throws Exception {
		master = new RegisteredMasterDb();
		tenants = new MasterDbTestDatabase();
		// Any earlier registration under this name is dropped before updateInfo adds the current
		// URL.
		master.forget("n8tenants");
		HashMap<String, String> info = new HashMap<>();
		info.put("name", "n8tenants");
		info.put("driver", "com.mysql.cj.jdbc.Driver");
		info.put("url", tenants.url);
		info.put("user", "root");
		info.put("p455", "");
		DatabaseManager.updateInfo(DatabaseManager.getDatabaseInfo(info, null));
		clearIdQueues();
	}

	@AfterAll
	static void restore() throws Exception {
		// the cached ids came from this class's master DB
		clearIdQueues();
		master.close();
		tenants.close();
	}

	static void clearIdQueues() throws Exception {
		// Emptying every queue in IDQueues makes the next getNextID fetch a new block from RB_ID.
		Field f = IDServer.class.getDeclaredField("IDQueues");
		f.setAccessible(true);
		for (Queue<?> q : (Queue<?>[]) f.get(null))
			q.clear();
	}

	@Test
	void idsComeInIncreasingBlocksReservedInRbId() throws Exception {
		int batch = SharedProps.getMaxBatchSize();
		// The first id is 1001, and NEXT_ID moves on by a whole block; with a batch of 100, ids
		// 1001 to 1100 are reserved and NEXT_ID becomes 1100.
		assertEquals(1001, IDServer.getNextID(4));
		assertEquals(1002, IDServer.getNextID(4));
		try (Connection conn = master.db.connect(); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT NEXT_ID FROM RB_ID WHERE ID_TYPE=4")) {
			rs.next();
			assertEquals(1000 + batch, rs.getLong(1));
		}
		// another server took the rest of the block: the next one starts after it
		clearIdQueues();
		// With the queue empty, a new block is taken from NEXT_ID, so the next id is 1001 + batch
		// and the unused ids of the old block are skipped.
		assertEquals(1001 + batch, IDServer.getNextID(4));
	}

	@Test
	void errorRecordsAreCreatedListedAndPurged() throws Exception {
		ICustomer cust = RegisteredMasterDb.customer(21, "RB");
		ErrorRecordHandler.create(cust, "Timeout", "took too long", "trace", null);
		ErrorRecordHandler.create(cust, "Parse", "bad input", "trace", null);
		// records.get(0) is the Parse record, so the list starts with the record created last.
		List<ErrorRecord> records = ErrorRecordHandler.getErrorRecords(cust, 0);
		assertEquals(2, records.size());
		assertEquals("bad input", ErrorRecordHandler.getById(cust, records.get(0).getId()).getErrorMessage());
		assertEquals(1, ErrorRecordHandler.getErrorRecords(cust, 1).size());

		DbConnection conn = DbConnector.getConnection(cust);
		try {
			// A cutoff of yesterday removes nothing, while tomorrow's cutoff removes both records
			// made today.
			ErrorRecordHandler.purgeOld(conn, DateUtil.addDays(DateUtil.today(), -1));
			assertEquals(2, ErrorRecordHandler.getErrorRecords(cust, 0).size());
			ErrorRecordHandler.purgeOld(conn, DateUtil.addDays(DateUtil.today(), 1));
		} finally {
			// The connection goes back to the pool even if an assertion fails.
			DbConnector.returnToPool(conn);
		}
		assertTrue(ErrorRecordHandler.getErrorRecords(cust, 0).isEmpty());
	}

	@Test
	void loginsAreFoundInTheSubscribersOrAcrossTheRegisteredDatabases() throws Exception {
		try (Connection conn = master.db.connect(); Statement st = conn.createStatement()) {
			// This adds a login row in the master DB for customer 31, plus that customer's
			// dedicated server.
			st.execute("INSERT INTO RB_OBJ_DATA (OBJ_ID, CUST_ID, OBJ_DEF_ID, LOGIN_NAME) VALUES (501, 31, 4, 'sub@n8')");
			st.execute("INSERT INTO RB_CUST_DATA (CUST_ID, DEDICATED_SERVER) VALUES (31, 'prod7')");
		}
		try (Connection conn = tenants.connect(); Statement st = conn.createStatement()) {
			// These rows are only in the second database, so they can be found only by searching
			// the registered databases.
			st.execute("INSERT INTO RB_USER_DATA (OBJ_ID, CUST_ID, ROLE_ID, LOGIN_NAME) VALUES (601, 32, 90, 'ann@n8')");
			st.execute("INSERT INTO RB_USER_DATA (OBJ_ID, CUST_ID, ROLE_ID, LOGIN_NAME) VALUES (602, 33, 95, 'gone@n8')");
		}
		UserInfo sub = UserManager.findUserGlobal("sub@n8");
		assertEquals(31, sub.getCustomerId());
		assertEquals(501, sub.getUserId());
		assertEquals("prod7", DataManager.getDedicatedServer(31));

		UserInfo ann = UserManager.findUserGlobal("ann@n8");
		assertEquals(32, ann.getCustomerId());
		assertEquals(601, ann.getUserId());
		// role 95 rows do not count as a login
		assertNull(UserManager.findUserGlobal("gone@n8"));
		// An unknown login gives null, not an exception.
		assertNull(UserManager.findUserGlobal("nobody@n8"));
	}
}
