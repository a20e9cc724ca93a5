/*
 * Looks up customer and subscriber data in the shared "RB" database and counts rows in customer
 * and tenant tables. Physical column names are resolved at run time from RB_FIELD_DEF, and the two
 * lookup queries built from them are cached in static fields once built. Each public method opens
 * and closes its own connection, except count(DbConnection), which leaves the caller's connection
 * open. Count queries use a NOLOCK-hinted form on SQL Server and OpenEdge connections.
 */
package com.rb.util.system;

import com.rb.util.core.CommonUtil;
import com.rb.util.db.DbConnection;
import com.rb.util.db.DbConnector;
import com.rb.util.db.DbUtil;
import com.rb.util.db.SelectQuery;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public final class DataManager {

    /**
     * Object definition id used as OBJ_DEF_ID when resolving subscriber columns and as the row
     * filter in the generated login lookup.
     */
    private static final long OBJ_SUBSRCIBER_ID = 4;

    /**
     * Resolves a field name under the fixed OBJ_DEF_ID=2 and CUST_ID=1 definitions; only the
     * dedicated-server lookup uses it.
     */
    private static final String SQL_GET_FIELD_NAME = "SELECT COLUMN_NAME FROM RB_FIELD_DEF WHERE OBJ_DEF_ID=2 AND "
	    + "CUST_ID=1" + " AND FIELD_NAME=?";

    private static final String SQL_COUNT_ROLE = "SELECT COUNT(1) FROM RB_USER_DATA WHERE CUST_ID=? AND ROLE_ID=?";

    private static final String SQL_COUNT_ROLE_MS = "SELECT COUNT(1) FROM RB_USER_DATA WITH (NOLOCK) WHERE CUST_ID=? AND "
	    + "ROLE_ID=?";

    private static final String SQL_COUNT_ROLE_OE = "SELECT COUNT(1) FROM RB_USER_DATA WHERE CUST_ID=? AND ROLE_ID=? WITH (NOLOCK)";

    private static final String SQL_COUNT_ALL = "SELECT COUNT(1) FROM RB_CUST_DATA";

    private static final String SQL_COUNT_ALL_MS_OE = "SELECT COUNT(1) FROM RB_CUST_DATA WITH (NOLOCK)";

    // Lazily built query for the customer's dedicated server
    private static String SQL_CUSTOMER_INFO = null;

    // Lazily built query for looking up a subscriber by login name
    private static String FIND_USER = null;

    /**
     * Returns the value of the column mapped to dserver for custId, or null when there is no row,
     * no mapping, or an error is handed to DbUtil.error and it returns.
     */
    public static String getDedicatedServer(long custId) throws Exception {
	DbConnection conn = DbConnector.getConnection("RB", true);
	PreparedStatement pst = null;
	try {
	    if (SQL_CUSTOMER_INFO == null) {
		SelectQuery query = new SelectQuery();
		query.addFrom("RB_CUST_DATA");
		query.addWhere("CUST_ID=?");

		String colName1 = getColumnName(conn, "dserver");
		// A missing mapping selects the literal 'NULL' so column positions stay fixed; only column
		// 1 is read below.
		query.addSelect(colName1 == null ? "'NULL'" : colName1);
		String colName2 = getColumnName(conn, "storageServer");
		query.addSelect(colName2 == null ? "'NULL'" : colName2);

		SQL_CUSTOMER_INFO = query.toString();
	    }

	    String dedicatedServer = null;

	    pst = conn.prepareStatement(DbUtil.sanitize(SQL_CUSTOMER_INFO));
	    pst.setLong(1, custId);

	    ResultSet rs = pst.executeQuery();
	    if (rs.next()) {
		dedicatedServer = rs.getString(1);
	    }

	    // Turns the placeholder back into null: with no dserver mapping the select yields the
	    // string NULL, which is returned as null.
	    if (CommonUtil.equals("NULL", dedicatedServer)) {
		dedicatedServer = null;
	    }

	    return dedicatedServer;
	} catch (Throwable ex) {
	    DbUtil.error(ex, conn);
	} finally {
	    DbUtil.close(pst, conn);
	}

	return null;
    }

    private static String getColumnName(DbConnection conn, String fieldName) throws Exception {
	PreparedStatement pst = conn.prepareStatement(SQL_GET_FIELD_NAME);
	pst.setString(1, fieldName);
	ResultSet rs = pst.executeQuery();

	String colName = null;
	if (rs.next()) {
	    colName = rs.getString(1);
	}

	pst.close();
	return colName;
    }

    public static UserInfo findUserInfoByLoginName(String loginName) throws Exception {
	// When any subscriber column is unmapped FIND_USER stays null, so the build is retried on each
	// later call and the lookup returns null.
	if (FIND_USER == null) {
	    initFindUserSql();
	    if (FIND_USER == null) {
		return null;
	    }
	}

	long custId = -1;
	long userId = -1;
	DbConnection conn = DbConnector.getConnection("RB", true);
	PreparedStatement pst = null;
	try {
	    pst = conn.prepareStatement(DbUtil.sanitize(FIND_USER));
	    pst.setString(1, loginName);
	    ResultSet rs = pst.executeQuery();

	    // Only the first row is read; rows are sorted by the customer id column ascending, so the
	    // smallest customer id wins when one login name occurs under several customers.
	    if (rs.next()) {
		custId = rs.getLong(1);
		userId = rs.getLong(2);
	    }
	} catch (Throwable ex) {
	    DbUtil.error(ex, conn);
	} finally {
	    DbUtil.close(pst, conn);
	}

	// Both ids start at -1, so no matching row leaves custId at -1 and null is returned.
	if (custId > 0) {
	    return new UserInfo(custId, userId, loginName);
	}
	return null;
    }

    /**
     * Builds SELECT custCol,userCol FROM RB_OBJ_DATA WHERE OBJ_DEF_ID=4 AND loginCol=? ORDER BY
     * custCol from the three resolved columns.
     */
    private static void initFindUserSql() throws Exception {
	String loginNameCol = getSubscriberColumnName("loginName");
	String custIdCol = getSubscriberColumnName("custId");
	String userId = getSubscriberColumnName("userId");

	if (loginNameCol == null || custIdCol == null || userId == null) {
	    return;
	}

	StringBuilder buff = new StringBuilder();
	buff.append("SELECT ").append(custIdCol) //
		.append(",").append(userId) //
		.append(" FROM RB_OBJ_DATA WHERE OBJ_DEF_ID=").append(OBJ_SUBSRCIBER_ID) //
		.append(" AND ").append(loginNameCol).append("=?").append(" ORDER BY ").append(custIdCol);

	FIND_USER = buff.toString();
    }

    public static String getSubscriberColumnName(String fieldName) throws Exception {
	String columnName = null;

	DbConnection conn = DbConnector.getConnection("RB", true);
	PreparedStatement pst = null;
	try {
	    pst = conn.prepareStatement("SELECT COLUMN_NAME FROM RB_FIELD_DEF"
		    + " WHERE FIELD_NAME=? AND OBJ_DEF_ID=?");
	    pst.setString(1, fieldName);
	    pst.setString(2, Long.toString(DataManager.OBJ_SUBSRCIBER_ID));
	    ResultSet rs = pst.executeQuery();

	    if (rs.next()) {
		columnName = rs.getString(1);
	    }
	} catch (Throwable ex) {
	    DbUtil.error(ex, conn);

	} finally {
	    DbUtil.close(pst, conn);
	}

	return columnName;
    }

    /**
     * Counts RB_CUST_DATA rows on a fresh connection; returns 0 if the count fails and
     * DbUtil.error returns.
     */
    public static int count() throws Exception {
	DbConnection conn = DbConnector.getConnection("RB", false);
	try {
	    return count(conn);
	} catch (Throwable ex) {
	    DbUtil.error(ex, conn);

	} finally {
	    DbUtil.close(null, conn);
	}

	return 0;
    }

    public static int count(DbConnection conn) throws Exception {
	int counter = 0;

	PreparedStatement pst = null;
	try {
	    if (conn.isSQLServer() || conn.isOpenEdge()) {
		pst = conn.prepareStatement(SQL_COUNT_ALL_MS_OE);
	    } else {
		pst = conn.prepareStatement(SQL_COUNT_ALL);
	    }

	    ResultSet rs = pst.executeQuery();

	    rs.next();

	    counter = rs.getInt(1);
	} finally {
	    DbUtil.close(pst, null);
	}

	return counter;
    }

    /**
     * Counts rows in the tenant database custDBName for one customer and role, returning -1 when
     * the query fails and DbUtil.error returns.
     */
    public static int getTenantUsersRoleCount(long custId, String custDBName, long roleId) throws Exception {
	// Ids must be positive and the database name non-null, else IllegalArgumentException is thrown
	// before any connection is opened.
	if (custId <= 0)
	    throw new IllegalArgumentException("Invalid Customer ID: " + custId);

	if (roleId <= 0)
	    throw new IllegalArgumentException("Invalid RoleID: " + roleId);

	if (custDBName == null)
	    throw new IllegalArgumentException("Customer DB Name cannot be null");

	int counter = -1;

	DbConnection conn = DbConnector.getConnection(custDBName, false);
	PreparedStatement pst = null;
	ResultSet rs = null;

	try {

	    if (conn.isSQLServer()) {
		pst = conn.prepareStatement(SQL_COUNT_ROLE_MS);
	    }
	    else if (conn.isOpenEdge()) {
		// The OpenEdge form places the NOLOCK hint after the WHERE clause, the SQL Server form
		// right after the table name.
		pst = conn.prepareStatement(SQL_COUNT_ROLE_OE);
	    }
	    else {
		pst = conn.prepareStatement(SQL_COUNT_ROLE);

	    }

	    pst.setLong(1, custId);
	    pst.setLong(2, roleId);

	    rs = pst.executeQuery();

	    rs.next();

	    counter = rs.getInt(1);

	} catch (Throwable ex) {
	    DbUtil.error(ex, conn);
	} finally {
	    DbUtil.close(rs, pst, conn);
	}

	return counter;
    }

}
