/*
 * Runs InsertQuery, UpdateQuery and SelectQuery output and the DbUtil value and IN-list helpers
 * against fresh MariaDB databases built from the shipped schema. Each database test creates its
 * own database and drops it on close, so the rows it inserts do not leak. The private count builds
 * a SelectQuery over RB_ERROR_LOG with every given clause passed to addWhere, so its results show
 * how conditions combine.
 */
package com.rb.util.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.LongStream;

import org.junit.jupiter.api.Test;

/** D3: the SQL builders and DbUtil helpers on MariaDB, over the shipped master-DB schema. */
class SqlBuildersTest {

	@Test
	void insertSelectAndUpdateRunOnMariaDb() throws Exception {
		// Whole seconds: Connector/J takes MariaDB for a server without fractional seconds.
		Date created = new Date(1765970000000L);
		try (MasterDbTestDatabase db = new MasterDbTestDatabase(); Connection conn = db.connect()) {
			InsertQuery insert = new InsertQuery("RB_ERROR_LOG");
			insert.addField("ERROR_LOG_ID");
			insert.addField("CUST_ID");
			insert.addField("SERVER_NAME");
			insert.addField("CREATED_AT");
			try (PreparedStatement pst = conn.prepareStatement(insert.toString())) {
				for (long id = 1; id <= 3; id++) {
					pst.setLong(1, id);
					// Ids 1 and 2 belong to customer 7 and id 3 to customer 8, so the select below
					// sees two rows.
					pst.setLong(2, id == 3 ? 8 : 7);
					// "server-N" plus 60 x's is 68 characters, and setString cuts it to its limit
					// of 50.
					DbUtil.setString(pst, 3, "server-" + id + "x".repeat(60), 50);
					DbUtil.setDate(pst, 4, created);
					pst.executeUpdate();
				}
			}

			UpdateQuery update = new UpdateQuery("RB_ERROR_LOG");
			update.addField("ERR_TYPE");
			update.setWhere("ERROR_LOG_ID=?");
			try (PreparedStatement pst = conn.prepareStatement(update.toString())) {
				DbUtil.setBoolean(pst, 1, true);
				pst.setLong(2, 2);
				assertEquals(1, pst.executeUpdate());
			}

			SelectQuery select = new SelectQuery();
			select.addSelect("ERROR_LOG_ID");
			select.addSelect("SERVER_NAME");
			select.addSelect("CREATED_AT");
			select.addSelect("ERR_TYPE");
			select.addFrom("RB_ERROR_LOG");
			select.addWhere("CUST_ID=?");
			// false gives descending order, so id 2 comes before id 1.
			select.addOrderBy("ERROR_LOG_ID", false);
			try (PreparedStatement pst = conn.prepareStatement(select.toString())) {
				pst.setLong(1, 7);
				ResultSet rs = pst.executeQuery();
				assertTrue(rs.next());
				assertEquals(2, rs.getLong(1));
				assertEquals(("server-2" + "x".repeat(60)).substring(0, 50), rs.getString(2));
				assertEquals(created, DbUtil.getDate(rs, 3));
				assertTrue(DbUtil.getBoolean(rs, 4));
				assertTrue(rs.next());
				assertEquals(1, rs.getLong(1));
				// ERR_TYPE was never set for id 1 and reads back as false.
				assertFalse(DbUtil.getBoolean(rs, 4));
				assertFalse(rs.next());
			}
		}
	}

	@Test
	void updateWithoutWhereIsRefused() {
		UpdateQuery update = new UpdateQuery("RB_ERROR_LOG");
		update.addField("ERR_TYPE");
		// toString with no WHERE set throws instead of producing an UPDATE over every row.
		assertThrows(NullPointerException.class, update::toString);
	}

	@Test
	void inListsOverAThousandValuesRunOnMariaDb() throws Exception {
		try (MasterDbTestDatabase db = new MasterDbTestDatabase(); Connection conn = db.connect()) {
			try (PreparedStatement pst = conn.prepareStatement(
					"INSERT INTO RB_ERROR_LOG (ERROR_LOG_ID, CUST_ID, SERVER_NAME) VALUES (?, 1, ?)")) {
				for (long id : new long[] { 5, 1500, 2400, 3000 }) {
					pst.setLong(1, id);
					// Row 3000 has a NULL name so that the negative clause's NULL handling can be
					// checked.
					pst.setString(2, id == 3000 ? null : "s" + id);
					pst.executeUpdate();
				}
			}
			// 1..2500 spans three chunks of the IN list; the names of the first 1200 ids span two.
			long[] ids = LongStream.rangeClosed(1, 2500).toArray();
			List<String> names = new ArrayList<>();
			for (long id = 1; id <= 1200; id++)
				names.add("s" + id);
			// Ids 5, 1500 and 2400 fall within 1..2500 and 3000 does not, giving 3.
			assertEquals(3, count(conn, DbUtil.getArrayClause("ERROR_LOG_ID", ids)));
			// The negative form keeps the row whose column is NULL.
			assertEquals(3, count(conn, DbUtil.getArrayClause("SERVER_NAME", names.toArray(new String[0]), true)));
		}
	}

	/**
	 * The rows 1500 and 2400 each sit in a later chunk of the IN list. If a chunk's OR escaped its
	 * parentheses, 1500 would match without "> 2000" and the counts would be 2.
	 */
	@Test
	void longInListsKeepTheOtherCondition() throws Exception {
		try (MasterDbTestDatabase db = new MasterDbTestDatabase(); Connection conn = db.connect()) {
			try (PreparedStatement pst = conn.prepareStatement(
					"INSERT INTO RB_ERROR_LOG (ERROR_LOG_ID, CUST_ID, SERVER_NAME) VALUES (?, 1, ?)")) {
				for (long id : new long[] { 1500, 2400 }) {
					pst.setLong(1, id);
					pst.setString(2, "s" + id);
					pst.executeUpdate();
				}
			}
			// three chunks; 1500 is in the second, 2400 in the third
			long[] ids = LongStream.rangeClosed(1, 2500).toArray();
			String[] names = LongStream.rangeClosed(1, 2500).mapToObj(id -> "s" + id).toArray(String[]::new);
			assertEquals(1, count(conn, "ERROR_LOG_ID > 2000", DbUtil.getArrayClause("ERROR_LOG_ID", ids)));
			assertEquals(1, count(conn, "ERROR_LOG_ID > 2000", DbUtil.getArrayClause("SERVER_NAME", names)));
		}
	}

	@Test
	void aConditionInsideTheTextOfAnEarlierOneIsStillApplied() throws Exception {
		try (MasterDbTestDatabase db = new MasterDbTestDatabase(); Connection conn = db.connect()) {
			conn.createStatement().executeUpdate("INSERT INTO RB_ERROR_LOG (ERROR_LOG_ID, CUST_ID) VALUES (1500, 1), (2400, 1)");
			// "ERROR_LOG_ID < 1500" is a substring of the first condition. Both rows pass "<
			// 15000" and neither passes "< 1500", so 0 shows the second clause was not dropped.
			assertEquals(0, count(conn, "ERROR_LOG_ID < 15000", "ERROR_LOG_ID < 1500"));
		}
	}

	@Test
	void hostPortAndDatabaseFromTheMasterUrl() {
		String url = MasterDbTestDatabase.SERVER_URL + "rb";
		assertEquals("127.0.0.1", DbUtil.getHostFromUrl(url));
		assertEquals(3306, DbUtil.getPortFromUrl(url));
		assertEquals("rb", DbUtil.getDatabaseFromUrl(url));
		// getDbVendor gives 0 for the MySQL driver class.
		assertEquals(0, DbUtil.getDbVendor("com.mysql.cj.jdbc.Driver"));
	}

	private static int count(Connection conn, String... where) throws Exception {
		SelectQuery select = new SelectQuery();
		select.addSelect("COUNT(1)");
		select.addFrom("RB_ERROR_LOG");
		for (String clause : where)
			select.addWhere(clause);
		try (PreparedStatement pst = conn.prepareStatement(select.toString()); ResultSet rs = pst.executeQuery()) {
			rs.next();
			return rs.getInt(1);
		}
	}
}
