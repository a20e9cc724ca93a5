/*
 * Reads, inserts and purges rows of RB_ERROR_LOG and maps them to ErrorRecord objects. Reads and
 * inserts are scoped to a customer and use a connection or transaction taken from it, while
 * purgeOld works on a caller-supplied connection. Each select lists its columns in the order
 * getErrorRecord reads them by position.
 */
package com.rb.util.system;

import com.rb.util.db.DbConnection;
import com.rb.util.db.DbConnector;
import com.rb.util.db.DbUtil;
import com.rb.util.db.Transaction;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.interfaces.IUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ErrorRecordHandler {

    private static final String SQL_SELECT = "SELECT ERROR_LOG_ID, SERVER_NAME, ERR_TYPE, ERR_MESSAGE, "
	    + "ERR_TRACE, CREATED_BY, CREATED_AT FROM RB_ERROR_LOG";

    private static final String SQL_SELECT_RECENT = "SELECT ERROR_LOG_ID, SERVER_NAME, ERR_TYPE, "
	    + "ERR_MESSAGE, ERR_TRACE, CREATED_BY, CREATED_AT FROM RB_ERROR_LOG WHERE CUST_ID=?"
	    + " ORDER BY CREATED_AT DESC";

    private static final String SQL_SELECT_ID = "SELECT ERROR_LOG_ID, SERVER_NAME, ERR_TYPE, ERR_MESSAGE, "
	    + "ERR_TRACE, CREATED_BY, CREATED_AT FROM RB_ERROR_LOG WHERE ERROR_LOG_ID=? AND CUST_ID=?";

    private static final String SQL_INSERT = "INSERT INTO RB_ERROR_LOG "
	    + "(CUST_ID, ERROR_LOG_ID, SERVER_NAME, ERR_TYPE, ERR_MESSAGE, "
	    + "ERR_TRACE, CREATED_BY, CREATED_AT) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String SQL_DELETE_DATE = "DELETE FROM RB_ERROR_LOG WHERE CREATED_AT<?";

    /**
     * Returns the customer's records newest first, capped at numRec when it is positive; zero or
     * negative returns every row. For example numRec=3 stops after three records even if more rows
     * exist. On failure the list gathered so far is returned if DbUtil.error returns.
     */
    public static List<ErrorRecord> getErrorRecords(ICustomer cust, int numRec) throws Exception {
	List<ErrorRecord> records = new ArrayList<ErrorRecord>();
	String query = SQL_SELECT_RECENT;

	DbConnection conn = DbConnector.getConnection(cust);
	PreparedStatement pst = null;
	try {
	    pst = conn.prepareStatement(query);
	    pst.setLong(1, cust.getId());

	    ResultSet rs = pst.executeQuery();
	    while (rs.next() && (numRec <= 0 || records.size() < numRec)) {
		records.add(getErrorRecord(cust, rs));
	    }
	} catch (Throwable ex) {
	    DbUtil.error(ex, conn);

	} finally {
	    DbUtil.close(pst, conn);
	}

	return records;
    }

    /**
     * Returns null when no row of cust has this id; the record is tagged with cust as given.
     */
    public static ErrorRecord getById(ICustomer cust, long id) throws Exception {
	DbConnection conn = DbConnector.getConnection(cust);
	PreparedStatement pst = null;
	try {
	    pst = conn.prepareStatement(SQL_SELECT_ID);
	    pst.setLong(1, id);
	    pst.setLong(2, cust.getId());

	    ResultSet rs = pst.executeQuery();

	    if (!rs.next()) {
		return null;
	    }
	    return getErrorRecord(cust, rs);
	} catch (Throwable ex) {
	    DbUtil.error(ex, conn);

	} finally {
	    DbUtil.close(pst, conn);
	}

	return null;
    }

    /**
     * Logs one error row in its own transaction; a null customer is ignored, and any failure is
     * handed to tx.rollback.
     */
    public static void create(ICustomer cust, String errorType, String errorMessage, String errorTrace, IUser user)
	    throws Exception {
	if (cust == null) {
	    return;
	}

	Transaction tx = new Transaction(cust);
	try {
	    String serverName = cust.getServerName();
	    long createdBy = user == null ? -1L : user.getId();

	    Date createdAt = tx.getDate();
	    long id = IDServer.getNextID();

	    PreparedStatement pst = tx.prepareStatement(SQL_INSERT);
	    // Parameters are bound in the column order of SQL_INSERT; the text fields get length
	    // limits of 50, 100 and 500, while the trace goes through setLongString.
	    int ix = 1;
	    pst.setLong(ix++, cust.getId());
	    pst.setLong(ix++, id);
	    DbUtil.setString(pst, ix++, serverName, 50);
	    DbUtil.setString(pst, ix++, errorType, 100);
	    DbUtil.setString(pst, ix++, errorMessage, 500);
	    DbUtil.setLongString(pst, ix++, errorTrace);
	    pst.setLong(ix++, createdBy);
	    DbUtil.setDate(pst, ix++, createdAt);

	    pst.executeUpdate();
	    pst.close();

	    tx.commit();
	} catch (Throwable ex) {
	    tx.rollback(ex);
	}
    }

    /**
     * Deletes every row created before purgeDate with no customer filter; a null date does
     * nothing, and the connection stays open for the caller.
     */
    public static void purgeOld(DbConnection conn, Date purgeDate) throws Exception {
	if (purgeDate == null)
	    return;
	PreparedStatement pst = conn.prepareStatement(SQL_DELETE_DATE);
	try {
	    DbUtil.setDate(pst, 1, purgeDate);
	    pst.executeUpdate();
	} finally {
	    pst.close();
	}
    }

    /**
     * Reads columns 1 to 7 in select-list order and attaches the given customer, which is not read
     * from the row.
     */
    private static ErrorRecord getErrorRecord(ICustomer cust, ResultSet rs) throws Exception {
	int ix = 1;
	return new ErrorRecord(cust, rs.getLong(ix++), rs.getString(ix++), rs.getString(ix++), rs.getString(ix++),
		rs.getString(ix++), rs.getLong(ix++), DbUtil.getDate(rs, ix++));
    }

}
