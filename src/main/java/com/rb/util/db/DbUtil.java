/*
 * Static JDBC helpers that the data layer shares for vendor checks, value binding and reading, SQL
 * text building, error handling and connection cleanup. Vendor checks look up the customer's
 * database in DatabaseManager and use integer vendor codes (0 MySQL, 1 Oracle, 2 SQL Server, 3
 * OpenEdge, 5 MS Access, -1 unknown), which also choose the date literal format, the identifier
 * quote and the jOOQ dialect. Booleans are stored as "Y"/"N", entity references as their id, and
 * Properties as long text. Queries such as getDbName take a DbConnection from DbConnector, call
 * error in their catch block to flag the connection and rethrow, and call close in finally to
 * commit and pool it. Fixed table-name lists tell backup/restore, database move and customer
 * delete which tables to skip.
 */
package com.rb.util.db;

import com.ddtek.jdbc.extensions.ExtEmbeddedConnection;
import com.rb.util.core.CommonUtil;
import com.rb.util.core.DateUtil;
import com.rb.util.core.Log;
import com.rb.util.core.WrapperException;
import com.rb.util.engine.services.cache.config.database.DatabaseInfo;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.interfaces.IEntity;
import com.rb.util.system.CompressionEngine;
import com.rb.util.system.SharedProps;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jooq.SQLDialect;

public final class DbUtil {

	/**
	 * Tables skipped during a database move, matched by exact name through CommonUtil.inArray in
	 * skipInDatabaseMove; compared with the backup list it lacks RB_EVENT and RB_JOBS.
	 */
	private static final String[] SKIP_IN_DATABASE_MOVE = {
		"RB_CUST_DATA", "RB_ID", "RB_GEO_IP", "RB_ZIP_CODES", "RB_SYSTEM_FILE",
		"RB_BENCHMARK", "RB_BKP_ACT_TRAIL", "RB_ERROR_LOG",
                "RB_SYS_REP",
                "RB_INDEXER_JOB", "RB_MAIL_JOB", "RB_RUNNING_JOBS", "RB_PWD_CONTEXT"
	};

	/**
	 * Public list used by skipInBackupRestore; it holds the whole move list plus RB_EVENT and
	 * RB_JOBS.
	 */
	public static final String[] SKIP_IN_BACKUP_RESTORE = {
		"RB_CUST_DATA", "RB_ID", "RB_GEO_IP", "RB_ZIP_CODES", "RB_SYSTEM_FILE",
		"RB_BENCHMARK", "RB_BKP_ACT_TRAIL", "RB_ERROR_LOG", "RB_EVENT",
                "RB_SYS_REP",
                "RB_INDEXER_JOB", "RB_MAIL_JOB", "RB_JOBS", "RB_RUNNING_JOBS", "RB_PWD_CONTEXT"
	};

	private static final String[] SKIP_IN_CUST_DELETE = {
		"RB_CUST_DATA", "RB_ID", "RB_GEO_IP", "RB_ZIP_CODES", "RB_SYSTEM_FILE",  "RB_SYS_REP" };

	/**
	 * getMasterAuxTablesToCleanup returns this same array instance, so a caller that writes into
	 * it changes the list for every later caller.
	 */
	private static final String[] MASTER_AUX_TABLES_TO_CLEANUP_IN_CUST_DELETE = {
		  "RB_BENCHMARK", "RB_BKP_ACT_TRAIL", "RB_INDEXER_JOB", "RB_MAIL_JOB", "RB_PWD_CONTEXT" };

       private static final String REGEX_FOR_HOST_AND_PORT = "[.\\w\\-]+:\\d+";
       private static final Pattern HOST_AND_PORT_PATTERN = Pattern.compile(REGEX_FOR_HOST_AND_PORT);

       /* The driver will have package com.rb in a branding context */
       private static final String BRANDED_DRIVER_PACKAGE = "com.rb";
	/**
	 * Public table lists read by backup/restore code outside this class; nothing in this class
	 * reads them.
	 */
	public static final String[] BACKUP_RESTORE_TABLES_STATIC_LOOKUP = {
		"RB_EVENT_DEF", "RB_OBJ_DEF", "RB_PREFERENCES", "RB_USER_ANSWERS" };

	public static final String[] BACKUP_RESTORE_TABLES_DYNAMIC_LOOKUP = {
		"RB_DELETED_OBJS", "RB_OBJ_DATA", "RB_USER_DATA" };

	/**
	 * Returns -1 when no DatabaseInfo is registered for the customer's database name; -1 then
	 * falls to the default branch in encode(Date, ...) and getSQLDialect.
	 */
	public static int getDbVendor(ICustomer cust) {
		DatabaseInfo info = DatabaseManager.getInfo(cust.getDbName());
		return info == null ? -1 : info.getDbVendor();
	}

	/**
	 * These checks return false, rather than failing, when the database info is missing.
	 */
	public static boolean isOpenEdge(ICustomer cust) {
		DatabaseInfo info = DatabaseManager.getInfo(cust.getDbName());
		return info != null && info.isOpenEdge();
	}

	public static boolean isOracle(ICustomer cust) {
		DatabaseInfo info = DatabaseManager.getInfo(cust.getDbName());
		return info != null && info.isOracle();
	}

	public static boolean isMySQL(ICustomer cust) {
		DatabaseInfo info = DatabaseManager.getInfo(cust.getDbName());
		return info != null && info.isMySQL();
	}

	public static boolean isSQLServer(ICustomer cust) {
		DatabaseInfo info = DatabaseManager.getInfo(cust.getDbName());
		return info != null && info.isSQLServer();
	}

	public static boolean skipInBackupRestore(String tableName) {
		return CommonUtil.inArray(tableName , SKIP_IN_BACKUP_RESTORE);
	}

	public static boolean skipInDatabaseMove(String tableName) {
		return CommonUtil.inArray(tableName , SKIP_IN_DATABASE_MOVE);
	}

	public static boolean skipInCustDelete(String tableName) {
		return CommonUtil.inArray(tableName , SKIP_IN_CUST_DELETE);
	}

	public static String[] getMasterAuxTablesToCleanup() {
		return MASTER_AUX_TABLES_TO_CLEANUP_IN_CUST_DELETE;
	}

	/**
	 * Truncates to maxLength characters before binding, so "abcdef" with maxLength 4 binds "abcd";
	 * null is bound as is, and a negative maxLength makes substring throw.
	 */
	public static void setString(PreparedStatement pst,
		int index, String value, int maxLength) throws Exception {
		if (value != null && value.length() > maxLength) {
			value = value.substring(0, maxLength);
		}
		pst.setString(index, value);
	}

	/**
	 * Trims both ends; a SQL NULL stays null rather than becoming an empty string.
	 */
	public static String getCharsTrimmed(ResultSet rs, int index) throws Exception {
		String value = rs.getString(index);
		return value != null ? value.trim() : null;
	}

	public static String getCharsTrimmed(ResultSet rs, String columnName) throws Exception {
		String value = rs.getString(columnName);
		return value != null ? value.trim() : null;
	}

	/**
	 * Sets a string as a Long column. If string is 20000 chars or bigger -
	 * perform a segmented (streamed) update
	 */
	public static void setLongString(PreparedStatement pst,
		int index, String value) throws Exception {
		// Order of checks: null binds a LONGVARCHAR NULL; text longer than
		// SharedProps.getMaxDBLongStrLength() throws DatabaseException, naming the column from
		// statement metadata or "#index" when there is none; under 20000 chars it binds with
		// setString; otherwise it binds as a character stream, so a 25000-char value within the
		// limit is streamed.
		if (value == null)
			pst.setNull(index, Types.LONGVARCHAR);
		else {
				if(value.length() > SharedProps.getMaxDBLongStrLength()) {
					ResultSetMetaData meta = pst.getMetaData();
					String colName = (meta == null) ? "#" + index :
						meta.getColumnName(index);
					throw new DatabaseException("String value for column " +
						colName + " exceeds maximum allowed " +
						SharedProps.getMaxDBLongStrLength() + " chars");
				}
				if (value.length() < 20000)
					pst.setString(index, value);
				else
					pst.setCharacterStream(index,
						new StringReader(value), value.length());
		}
	}
        /**
         * Same binding as setLongString without the maximum-length check;
         * setPropertiesWithoutLimitCheck is its caller.
         */
        private static void setLongStringWithoutMaxLengthCheck(PreparedStatement pst,
		int index, String value) throws Exception {
		if (value == null)
			pst.setNull(index, Types.LONGVARCHAR);
		else {
				if (value.length() < 20000)
					pst.setString(index, value);
				else
					pst.setCharacterStream(index,
						new StringReader(value), value.length());
		}
	}


	/**
	 * Only "Y" (any case, after trim) reads as true, matching setBoolean; null, "N" and "yes" all
	 * give false.
	 */
	public static boolean getBoolean(ResultSet rs, int index) throws Exception
	{
		String value = rs.getString(index);
		return value != null && value.trim().equalsIgnoreCase("Y");
	}

	public static boolean getBoolean(ResultSet rs, String columnLabel) throws Exception {
		String value = rs.getString(columnLabel);
		return value != null && value.trim().equalsIgnoreCase("Y");
	}

	public static void setBoolean(PreparedStatement pst,
		int index, boolean value) throws Exception {
		pst.setString(index, value ? "Y" : "N");
	}

	/**
	 * A null entity is stored as -1, so rows with no reference hold -1 rather than NULL.
	 */
	public static void setId(PreparedStatement pst,
		int index, IEntity entity) throws Exception {
		if (entity == null)
			pst.setLong(index, -1);
		else
			pst.setLong(index, entity.getId());
	}

	/**
	 * Sets a value for a column by converting the value to a
	 * type that makes sense for a set operation
	 */
	public static void setObject(PreparedStatement pst,
		int index, Object value) throws Exception {
		// The instanceof order picks the conversion: Boolean to "Y"/"N", IEntity to its id,
		// java.util.Date (which includes java.sql types extending it) to a Timestamp; anything
		// else, null included, goes to the driver's setObject.
		if (value instanceof Boolean)
			setBoolean(pst, index, (Boolean)value);
		else
		if (value instanceof IEntity)
			setId(pst, index, (IEntity)value);
		else
		if (value instanceof Date)
			setDate(pst, index, (Date)value);
		else
			pst.setObject(index, value);
	}

	/**
	 * Copies the milliseconds into a plain java.util.Date; a SQL NULL gives null.
	 */
	public static Date getDate(ResultSet rs, int index) throws Exception {
		Timestamp ts = rs.getTimestamp(index);
		if (ts == null)
			return null;
		return new Date(ts.getTime());
	}

	public static Date getDate(ResultSet rs, String columnLabel) throws Exception
	{
		Timestamp ts = rs.getTimestamp(columnLabel);
		if (ts == null)
			return null;
		return new Date(ts.getTime());
	}

	/**
	 * A SQL NULL gives -1 instead of null, so callers test for -1.
	 */
	public static long getTimeStamp(ResultSet rs, int index) throws Exception
	{
		Timestamp ts = rs.getTimestamp(index);
		if (ts == null)
			return -1;
		return ts.getTime();
	}

	/**
	 * Binds a Timestamp, so the time of day is kept; setDate2 below binds java.sql.Date instead,
	 * for date-only columns.
	 */
	public static void setDate(PreparedStatement pst,
		int index, Date d) throws Exception {
		if (d == null)
			pst.setTimestamp(index, null);
		else
			pst.setTimestamp(index, new Timestamp(d.getTime()));
	}

	public static void setDate2(PreparedStatement pst,
		int index, Date d) throws Exception {
		if (d == null)
			pst.setDate(index, null);
		else
			pst.setDate(index, new java.sql.Date(d.getTime()));
	}

	/**
	 * Lenient parse for values of mixed origin: a Boolean is returned unchanged, anything else is
	 * lowercased and trimmed and is true only for "yes", "y", "true", "t" or "1"; " T " gives
	 * true, "0" gives false, null gives null.
	 */
	public static Boolean getBoolean(Object obj) {
		if (obj == null)
			return null;
		if (obj instanceof Boolean)
			return (Boolean)obj;
		String str = obj.toString().toLowerCase().trim();
		return str.equals("yes") || str.equals("y") ||
			str.equals("true") || str.equals("t") || str.equals("1");
	}

	/**
	 * Never returns null: a NULL or empty column gives empty Properties; otherwise a trailing
	 * newline is added when missing, then the text is loaded.
	 */
	public static Properties getProperties(ResultSet rs, int index) throws Exception {
		Properties props = new Properties();
		String data = rs.getString(index);
		if (data != null && data.length() > 0) {
			if (!data.endsWith("\n"))
				data += "\n";
			StringReader in = new StringReader(data);
			props.load(in);
			in.close();
		}
		return props;
	}

	public static void setProperties(PreparedStatement pst,
		int index, Properties props) throws Exception {
		// Empty or null Properties are stored as SQL NULL; otherwise the store() text, which
		// Properties.store begins with a date comment line, goes through setLongString and its
		// length limit, which can throw.
		if (props == null || props.isEmpty())
			setLongString(pst, index, null);
		else {
			StringWriter out = new StringWriter();
			props.store(out, null);
			out.close();
			setLongString(pst, index, out.toString());
		}
	}

        public static void setPropertiesWithoutLimitCheck(PreparedStatement pst,
		int index, Properties props) throws Exception {
		// Same as setProperties, but the non-empty text skips the maximum-length check.
		if (props == null || props.isEmpty())
			setLongString(pst, index, null);
		else {
			StringWriter out = new StringWriter();
			props.store(out, null);
			out.close();
			setLongStringWithoutMaxLengthCheck(pst, index, out.toString());
		}
	}

	/**
	 * Returns SQL clause in the form of colName IN ('A','B','C'...)
	 */
	public static String getArrayClause(String colName, List<String> l) {
		// Copies the list into an array and builds a positive clause; a null list throws.
		String[] values = new String[l.size()];
		l.toArray(values);
		return getArrayClause(colName, values, false);
	}

	/**
	 * Returns SQL clause in the form of colName IN ('A','B','C'...)
	 */
	public static String getArrayClause(String colName, String[] values) {
		return getArrayClause(colName, values, false);
	}

	/**
	 * Returns SQL clause in the form of colName IN ('A','B','C'...),
	 * or colName NOT IN ('A','B','C'...) when isNegative is set
	 */
	public static String getArrayClause(String colName, String[] values, boolean isNegative)
	{
		// Returns "" for missing input, so appendWhere adds nothing for it.
		if (colName == null || values == null || values.length == 0)
			return "";
		StringBuilder buff = new StringBuilder(colName);
		// A single value uses = or != instead of a one-element IN list.
		if (values.length == 1)
			buff.append(isNegative ? "!=" : "=").
				append('\'').append(values[0] == null ? null : encode(values[0])).append('\'');
		else {
			// Values are split into chunks of at most 1000; 2500 values give three IN lists of
			// 1000, 1000 and 500, each quoted through encode.
			String[][] valuesBatch =
				CommonUtil.splitArrayWithFixedSizes(values, 1000);
			for (int i = 0; i < valuesBatch.length; i++) {
				buff.append(isNegative ? " NOT IN (" : " IN (");
				for (int k = 0; k < valuesBatch[i].length; ++k) {
					if (k > 0)
						buff.append(',');
					buff.append('\'').
						append(encode(valuesBatch[i][k])).append('\'');
				}
				buff.append(')');
				// Each chunk after the first repeats the column name. Positive chunks are joined
				// with OR (the value is in any chunk) in parentheses, negative chunks with AND
				// (the value is in no chunk).
				if (valuesBatch.length > 1 && i != (valuesBatch.length - 1))
					buff.append(isNegative ? " AND " : " OR ").append(colName);
			}
			// Only positive multi-chunk clauses get wrapped, so their ORs stay grouped when the
			// clause is joined to other conditions with AND.
			if (!isNegative && valuesBatch.length > 1)
				buff.insert(0, '(').append(')');
		}
		// In SQL, != and NOT IN are never true for NULL, so negative clauses add the NULL rows
		// explicitly: ("STATUS", {"A","B"}, true) gives "(STATUS NOT IN ('A','B') OR STATUS IS
		// NULL)".
		if (isNegative) {
			buff.insert(0, "(");
			buff.append(" OR ").append(colName).append(" IS NULL)");
		}
		return buff.toString();
	}

	public static String getArrayClause(String colName, long[] values) {
		return getArrayClause(colName, values, false);
	}

	public static String getArrayClause(String colName,
		long[] values, boolean isNegative) {
		// Numeric twin of the String version: same chunking and NULL handling, with values written
		// unquoted.
		if (colName == null || values == null || values.length == 0)
			return "";
		StringBuilder buff = new StringBuilder(colName);
		if (values.length == 1)
			buff.append(isNegative ? "!=" : "=").append(values[0]);
		else {
			long[][] valuesBatch =
				CommonUtil.splitArrayWithFixedSizes(values, 1000);
			for (int i = 0; i < valuesBatch.length; i++) {
				buff.append(isNegative ? " NOT IN (" : " IN (");
				for (int k = 0; k < valuesBatch[i].length; ++k) {
					if (k > 0)
						buff.append(',');
					buff.append(valuesBatch[i][k]);
				}
				buff.append(')');
				if (valuesBatch.length > 1 && i != (valuesBatch.length - 1))
					buff.append(isNegative ? " AND " : " OR ").append(colName);
			}
			if (!isNegative && valuesBatch.length > 1)
				buff.insert(0, '(').append(')');
		}
		if (isNegative) {
			buff.insert(0, "(");
			buff.append(" OR ").append(colName).append(" IS NULL)");
		}
		return buff.toString();
	}

	/**
	 * Adds " WHERE " when the buffer does not yet contain " WHERE ", otherwise " AND ": "SELECT *
	 * FROM T" plus "A=1" gives "SELECT * FROM T WHERE A=1", and a further "B=2" appends " AND
	 * B=2". A WHERE already inside a subquery also counts as present.
	 */
	public static StringBuilder appendWhere(StringBuilder buff, String clause) {
		if (clause == null || clause.length() == 0)
			return buff;
		if (CommonUtil.indexOf(buff, " WHERE ", 0, false) < 0)
			buff.append(" WHERE ");
		else
			buff.append(" AND ");
		buff.append(clause);
		return buff;
	}

	/**
	 * Checks if the passed exception was caused by a bad connection. If so,
	 * invalidates the connection. Throws a forced exception for the caller.
	 */
	public static void error(Throwable reason,
		DbConnection conn) throws Exception {
		// Treats the connection as not reused afterwards, so its last setConnectionError argument
		// can be true when it is not in a transaction.
		error(reason, conn, false);
	}

        /**
         * Checks if the passed exception was caused by a bad connection. If so,
         * invalidates the connection. Throws a forced exception for the caller.
         * conxIsReusedFurther - is not to be closed/returned to the the pool,
         * as the connection passed to the code may be used further
         */
	public static void error(Throwable reason, DbConnection conn,
                                                       boolean conxIsReusedFurther)
                                                       throws Exception, WrapperException {
		// Only SQLException, Error and DatabaseException flag the connection; the last argument is
		// true only when the caller will not reuse the connection and it is not in a transaction.
		if (conn != null &&
			(reason instanceof SQLException ||
			reason instanceof Error ||
			reason instanceof DatabaseException))
			conn.setConnectionError(true, reason.getMessage(),
                                                                              !conxIsReusedFurther &&!conn.inTransaction());
		// Never returns normally for a non-null reason: Exceptions are rethrown as they are, other
		// Throwables are wrapped in WrapperException; a null reason returns quietly.
		if (reason != null) { 
                    if(reason instanceof Exception)
                        throw (Exception)reason;
                    if(reason != null) 
                        throw new WrapperException(reason);    
		}
	}

	/**
	 * Closes a resultset, prepared statement and a connection in a transaction
	 * safe manner
	 */
	public static void close(ResultSet rs, PreparedStatement pst,
		DbConnection conn) {
		// Each resource is closed in its own try, so a failure closing the result set still lets
		// the statement and connection be closed; failures are only logged.
		try {
			if (rs != null)
				rs.close();
		} catch(Exception ex) {
			Log.log(null, "connections", "Error closing connection", ex);
		}
		try {
			if (pst != null)
				pst.close();
		} catch(Exception ex) {
			Log.log(null, "connections", "Error closing connection", ex);
		}
		try {
			// A connection in a transaction is left open and out of the pool, so the transaction
			// can go on; otherwise an open connection is committed, then returned to the pool.
			if (conn != null && !conn.inTransaction()) {
				if (!conn.isClosed())
					conn.commit();
				DbConnector.returnToPool(conn);
			}
		} catch(Throwable ex) {
			// A failed commit or return destroys the connection instead of pooling it.
			Log.log(null, "connections", "Error closing connection", ex);
			DbConnector.destroy(conn);
		}
	}

	/**
	 * Closes a resultset, prepared statement and a connection in a transaction
	 * safe manner
	 */
	public static void close(PreparedStatement pst,
		DbConnection conn) {
		close(null, pst, conn);
	}

	/**
	 * Closes a resultset, prepared statement and a connection in a transaction
	 * safe manner
	 */
	public static void close(ResultSet rs, PreparedStatement pst) {
		close(rs, pst, null);
	}

	/**
	 * Closes a resultset, prepared statement and a connection in a transaction
	 * safe manner
	 */
	public static void close(DbConnection conn) {
		close(null, null, conn);
	}

	/**
	 * Returns a value encoded for a SQL query - replaces all occurrences of
	 * ' characters with ''
	 */
	public static String encode(String value) {
		// Doubles each single quote, so "O'Brien" becomes "O''Brien"; a null value throws.
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < value.length(); ++i) {
			Character c = value.charAt(i);
			if (c == '\'')
				builder.append("''");
			else
				builder.append(c);
		}
		return builder.toString();
	}

        /**
         * Returns a copy of the string, built character by character
	 */
	public static String sanitize(String str) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < str.length(); ++i) {
			builder.append(str.charAt(i));
		}
		return builder.toString();
	}
	/**
	 * Returns a date encoded for a SQL query, with or without time
	 */
	public static String encode(Date d, int dbVendor, boolean useTime) {
		// Returns Java null, not a NULL literal, for a null date. Vendors 0 to 3 take the DateUtil
		// text and a vendor conversion function, 5 builds the parts from a default-zone Calendar,
		// and any other code, -1 included, gets an ODBC escape.
		if (d == null)
			return null;
		StringBuilder buff = new StringBuilder();
		if (useTime) {
			String target = DateUtil.longDate(d, 8);
			switch (dbVendor) {
			case 0: // MySQL
				buff.append("STR_TO_DATE('").append(target).
					append("', '%m/%d/%Y %H:%i:%s')");
				break;
			case 1: // Oracle
				buff.append("TO_DATE('").append(target)
					.append("', 'MM/DD/YYYY HH24:MI:SS')");
				break;
			case 2: // SQL Server
				buff.append("CONVERT(VARCHAR, '").append(target).
					append("', 100)");
				break;
			case 3: // OpenEdge
				buff.append("TO_TIMESTAMP('").append(target).
					append("')");
				break;
			case 5: // MS Access
				Calendar cld = Calendar.getInstance();
				cld.setTime(d);
				// Calendar.MONTH counts from 0, so March (2) is written as 3.
				int month = cld.get(Calendar.MONTH) + 1;
				int day = cld.get(Calendar.DAY_OF_MONTH);
				int year = cld.get(Calendar.YEAR);
				int hour = cld.get(Calendar.HOUR_OF_DAY); //24 hour clock
				int minute = cld.get(Calendar.MINUTE);
				int second = cld.get(Calendar.SECOND);
				buff.append("DATETIME(").append(month).append(',').
					append(day).append(',').append(year).append(',').
					append(hour).append(',').append(minute).append(',').
					append(second).append(')');
				break;
			default:
				buff.append("{ts '").
					append(DateUtil.isoDateTime(d, true)).append("' }");
				break;
			}
		} else {
			// The date-only branch uses DateUtil.shortDate, and the default branch writes an ODBC
			// {d '...'} literal.
			String target = DateUtil.shortDate(d);
			switch (dbVendor) {
			case 0: // MySQL
				buff.append("STR_TO_DATE('").append(target).
					append("', '%m/%d/%Y')");
				break;
			case 1: // Oracle
				buff.append("TO_DATE('").append(target).
					append("', 'MM/DD/YYYY')");
				break;
			case 2: // SQL Server
				buff.append("CONVERT(VARCHAR, '").append(target).
					append("', 101)");
				break;
			case 3: // OpenEdge
				buff.append("TO_DATE('").append(target).
					append("')");
				break;
			case 5: // MS Access
				Calendar cld = Calendar.getInstance();
				cld.setTime(d);
				int month = cld.get(Calendar.MONTH) + 1;
				int day = cld.get(Calendar.DAY_OF_MONTH);
				int year = cld.get(Calendar.YEAR);
				buff.append("DATE(").append(month).append(',').
					append(day).append(',').append(year).append(')');
				break;
			default:
				buff.append("{d '").
					append(DateUtil.isoDateShort(d)).append("' }");
				break;
			}
		}
		return buff.toString();
	}

	/**
	 * Returns a list of names of all RB_ tables
	 */
	public static List<String> getTableNames(DbConnection conn) throws Exception {
		List<String> l = new ArrayList<String>();
		DatabaseMetaData meta = conn.getConnection().getMetaData();
		// Lists tables of every catalog and schema; names shorter than 3 characters are skipped,
		// and a name found in several schemas is added once, in uppercase.
		ResultSet rs = meta.getTables(null, null, "%", new String[] { "TABLE" });
		while (rs.next()) {
			String tableName = rs.getString("TABLE_NAME");
			if (tableName == null || tableName.length() < 3)
				continue;
			tableName = tableName.toUpperCase();
			if (tableName.startsWith("RB_") && !l.contains(tableName))
				l.add(tableName);
		}
		rs.close();
		return l;
	}

	/**
	 * Splits the passed string into an array of query statements separated by
	 * a semicolon - ;. Ignores semicolons that are within quoted strings ''
	 */
	public static List<String> split(String sql) throws Exception {
		// Each quote toggles the in-quotes state, so an escaped '' toggles twice and stays
		// consistent. "INSERT INTO T VALUES('a;b'); DELETE FROM T" gives two statements, "a;;b"
		// gives "a" and "b" because empty pieces are dropped, and double quotes and comments are
		// not considered.
		List<String> l = new ArrayList<String>();
		boolean inQuotes = false;
		StringBuilder buff = new StringBuilder();
		for (int k = 0; k < sql.length(); ++k) {
			char ch = sql.charAt(k);
			if (ch == '\'') {
				inQuotes = !inQuotes;
				buff.append(ch);
			} else
			if (ch == ';') {
				if (inQuotes)
					buff.append(ch);
				else {
					String query = buff.toString().trim();
					if (query.length() > 0)
						l.add(query);
					buff = new StringBuilder();
				}
			} else
				buff.append(ch);
		}
		String query = buff.toString().trim();
		if (query.length() > 0)
			l.add(query);
		return l;
	}

	private static final String SQL_GET_DB_NAME =
	"SELECT DATABASE_NAME FROM RB_CUST_DATA WHERE CUST_ID=?";

	/**
	 * Returns a name of a database corresponding to a customer
	 */
	public static String getDbName(long custId) throws Exception {
		// Returns without a query for ids of zero or less (null) and for 1 ("RB"); other ids are
		// read from RB_CUST_DATA on the "RB" connection, and null is returned when no row exists.
		if (custId <= 0)
			return null;
		if (custId == 1L)//system
			return "RB";
		String str = null;
		DbConnection conn =
			DbConnector.getConnection("RB", true);
		PreparedStatement pst = null;
		try {
			pst = conn.prepareStatement(SQL_GET_DB_NAME);
			pst.setLong(1, custId);
			ResultSet rs = pst.executeQuery();
			if (rs.next())
				str = rs.getString(1);
		} catch(Throwable ex) {
			// error rethrows, so the exception reaches the caller; the finally block still closes
			// the statement and connection.
			DbUtil.error(ex, conn);
			return str;
		} finally {
			DbUtil.close(pst, conn);
		}
		return str;
	}

	/**
	 * Returns a name by CUSTOMER_IDs
	 */
	private static final String SQL_GET_DB_NAME_FOR_MULTIPLE_CUST =
	"SELECT CUST_ID, DATABASE_NAME FROM RB_CUST_DATA WHERE CUST_ID IN";

	public static Map<String, List<Long>> getDbName(Set<Long> custIds)
		throws Exception {
		// Groups customer ids by database name, so customers sharing a database end in one list;
		// ids without a row are absent from the map.
		Map<String, List<Long>> custDbMap = new HashMap<String, List<Long>>();
		DbConnection conn =
			DbConnector.getConnection("RB", true);
		PreparedStatement pst = null;
		try {
			// produces (?,?,?,?)
			String custIdIn = "(" + CommonUtil.repeat("?", ",", custIds.size()) + ")";
			String sql = SQL_GET_DB_NAME_FOR_MULTIPLE_CUST + custIdIn;
			pst = conn.prepareStatement(sql);
			int ix = 1;
			for (Long custId : custIds)
				pst.setString(ix++, Long.toString(custId));
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				long custId = rs.getLong(1);
				String dbName = rs.getString(2);
				List<Long> custIdList = custDbMap.get(dbName);
				if (custIdList == null) {
					custIdList = new ArrayList<Long>();
					custDbMap.put(dbName, custIdList);
				}
				custIdList.add(custId);
			};
		} catch(Throwable ex) {
			DbUtil.error(ex, conn);
			return custDbMap;
		} finally {
			DbUtil.close(pst, conn);
		}
		return custDbMap;
	}

        /**
         * Parse connection or other URL to find and return
         * the host name of the first host:port occurrence.
         * Throws an exception if not found
         * 
         * @param url is url of connection, URI, etc
         * @return host name
         */
        public static String getHostFromUrl(String url)
        {
                // Uses the first host:port match only. The character class excludes ':', so the
                // match splits into exactly host and port; "jdbc:oracle:thin:@db1:1521:orcl" gives
                // "db1".
                Matcher matcher = HOST_AND_PORT_PATTERN.matcher(url);
                boolean found = matcher.find();
                int start = found ? matcher.start() : -1;
                int end = found ? matcher.end() : -1;

                if(start < 0 || end < 0 )
                        throw new IllegalArgumentException("couldn't find pattern '"+ REGEX_FOR_HOST_AND_PORT + "'"+
                                     " in '" + url +"'");

                String hostAndPort = url.substring(start, end);
                String[] array = hostAndPort.split(":");
                if(array.length >= 2) {
                        return array[0];

                }

                throw new IllegalArgumentException("couldn't find pattern '"+ REGEX_FOR_HOST_AND_PORT + "'"+
                       " in '" + url +"'");

        }
        public static int getPortFromUrl(String url)
        {
                // Same match as getHostFromUrl, returning the number: "db1:1433" gives 1433, and
                // digits beyond int range make parseInt throw NumberFormatException.
                Matcher matcher = HOST_AND_PORT_PATTERN.matcher(url);
                boolean found = matcher.find();
                int start = found ? matcher.start() : -1;
                int end = found ? matcher.end() : -1;

                if(start < 0 || end < 0 )
                        throw new IllegalArgumentException("couldn't find pattern '"+ REGEX_FOR_HOST_AND_PORT + "'"+
                                     " in '" + url +"'");

                String hostAndPort = url.substring(start, end);
                String[] array = hostAndPort.split(":");
                if(array.length >= 2) {
                        return Integer.parseInt(array[1]);

                }

                throw new IllegalArgumentException("couldn't find pattern '"+ REGEX_FOR_HOST_AND_PORT + "'"+
                       " in '" + url +"'");

        }

    public static String getDatabaseFromUrl(String url) {
        String result = null;
        String[] kvPairs = url.split(";");
        for (String kvPair: kvPairs) {
            try {
                String[] kv = kvPair.split("=");
                String key = kv[0];
                String value = kv[1];
                if (key.equalsIgnoreCase("DatabaseName") || key.equalsIgnoreCase("Database")) {
                    result = value;
                    break;

                }
                if (key.equalsIgnoreCase("ServiceName")) {
                    result = value;
                    break;

                }
            } catch (Exception e) {
            }
        }

        if (result == null) {
            try {
                String cleanURI = url.substring(5); // strip "jdbc:"
                URI uri = URI.create(cleanURI);
                result = uri.getPath().substring(1); // we don't want the leading "/"
            } catch (Exception e) {
            }

        }
        return result;
    }

    /**
     * Converting Clob to String.
     */
    public static String toStringValue(Object value) throws java.sql.SQLException {
        // Null gives "", never null. A Clob is read whole from position 1 (Clob positions start at
        // 1), with its length cast to int.
        String str = "";
        if (value != null) {
            if (value instanceof Clob) {
                Clob clob = (Clob) value;
                str = clob.getSubString(1, (int) clob.length());
            } else str = value.toString();
        }
        return str;
    }

    /**
     * Method to quote the identifiers name.
     */
    public static String getQuotedName(String name, boolean caseSensitive, int dbVendor)
    {
        try
        {
            // A name is returned unquoted only when it is not case-sensitive, contains none of the
            // configured special characters, and its uppercase form is not a configured keyword.
            // Otherwise it is wrapped in the vendor quote, so a keyword on MySQL comes back in
            // backticks; any exception returns the name unquoted.
            if(name == null || name.isEmpty()) return "";
            String sqlKeyWords[] = SharedProps.getSQLKeywordsArr();
            String sqlSpecialChars[] = SharedProps.getSQLSpecialCharsArr();
            if(!caseSensitive && !CommonUtil.hasToken(name, sqlSpecialChars) &&
                    !CommonUtil.inArgs(name.toUpperCase(), sqlKeyWords))
                return name;
            String quoteChar = getQuoteChar(dbVendor);
            return quoteChar + name + quoteChar;
        }
        catch (Exception ex)
        {}
        return name;
    }

    /**
     * Only MySQL (0) gets backticks; every other code, -1 included, gets double quotes.
     */
    private static String getQuoteChar(int dbVendor) {
        String quoteChar;
        if (0 == dbVendor) // MySQL
        {
            quoteChar = "`";
        }
        else
        {
            quoteChar = "\"";
        }
        return quoteChar;
    }

    public static String getMSAccessTableName(String name) {
        // Null or empty gives ""; otherwise the name is wrapped in square brackets.
        if (name == null || name.isEmpty()) return "";
        return "[" + name + "]";
    }

    public static boolean isDataDirectDriver(String driverName) {
        // Lowercases the driver name and looks for the "com.rb" package anywhere in it; a null
        // driver name throws.
        return driverName.toLowerCase().indexOf(DbUtil.BRANDED_DRIVER_PACKAGE) >= 0;
    }

    public static void unlockIfDDConnection(Connection realConn, boolean isDataDirectDriver) throws SQLException {
        // Unlocks only when the caller's flag is set and the connection really is an
        // ExtEmbeddedConnection; any other connection is left alone.
        if (isDataDirectDriver && realConn instanceof ExtEmbeddedConnection) {
            ExtEmbeddedConnection embeddedCon = (ExtEmbeddedConnection) realConn;
            embeddedCon.unlock("<DRIVER_UNLOCK_CODE>");
        }
    }

    public static Object getObject(ResultSet resultSet, int columnIndex) throws Exception
    {
        // A Clob is turned into a String through toStringValue; other values are returned as the
        // driver gives them.
        Object value = resultSet.getObject(columnIndex);
        if(value instanceof Clob)
            return toStringValue(value);
        return value;
    }

    public static ResultSet filterResultsForOriginalID(ResultSet rs, String origID)
            throws Exception {
        // Moves the cursor forward until the trimmed ORIGINAL_ID equals origID and returns the
        // same result set on that row. With no match it returns null and the rows are used up; a
        // null result set or an origID that CommonUtil.isNull accepts returns null without moving.
        if (rs != null && !CommonUtil.isNull(origID)) {
            String originalID;
            while (rs.next()) {
                originalID = DbUtil.getCharsTrimmed(rs, "ORIGINAL_ID");
                if (Objects.equals(origID, originalID)) {
                    return rs;
                }
            }
        }
        return null;
    }

    public static SQLDialect getSQLDialect(ICustomer cust) {
        SQLDialect sqlDialect;
        // Maps vendor codes to jOOQ dialects; OpenEdge, MS Access and unknown (-1) all fall back
        // to SQL99.
        switch(DbUtil.getDbVendor(cust))
        {
            case 2: // SQL Server
                sqlDialect = SQLDialect.SQLSERVER;
                break;
            case 0: // MySQL
                sqlDialect = SQLDialect.MYSQL;
                break;
            case 1: // Oracle
                sqlDialect = SQLDialect.ORACLE;
                break;
            default:
                sqlDialect = SQLDialect.SQL99;  // standard sql
        }
        return sqlDialect;
    }

    public static int getDbVendor(String dbDriver) {
        int dbVendor = -1;
        // Case-sensitive substring tests in this order, first hit wins: "com.mysql.cj.jdbc.Driver"
        // gives 0, no hit gives -1, and 5 is never returned here.
        if (dbDriver.contains("mysql")) {
            dbVendor = 0;
        } else if (dbDriver.contains("oracle")) {
            dbVendor = 1;
        } else if (dbDriver.contains("sqlserver")) {
            dbVendor = 2;
        } else if (dbDriver.contains("openedge")) {
            dbVendor = 3;
        }
        return dbVendor;
    }

    /**
     * The values can be Java primitives object (int, double, etc),
     * or some object that does not have meaningful definition of toString(), such as oracle Date,
     * hence convert to String for further processing.
     * If the value is null, empty string is returned
     * @param value   some value to be encrypted by CompressionEngine.encryptForBackup
     * @return  encrypted string or empty string in case of exception
     * @throws Exception String can't be converted by toStringValue or other exception occurred
     */
    public static String toBackupEncryptedValue(ICustomer cust, Object value, String logName, String errMessage) throws Exception {
        String str = DbUtil.toStringValue(value);
        // Null values and empty strings come back as "" without being encrypted.
        if (str.isEmpty())
        {
            return str;
        }
        try {
            return CompressionEngine.encryptForBackup(str);
        } catch (Exception ex) {
            Log.log(cust, logName , "\nWARNING: Error backing up encrypted value " + errMessage , ex);
            return "";
        }
    }

    /**
     * @param str       some string to be decrypted by CompressionEngine.decryptForRestore
     * @return decrypted string or empty string in case of exception
     */
    public static String toRestoreDecryptedValue(ICustomer cust, String str, String logName, String errMessage) throws Exception {
        // Unlike the backup side there is no empty check; any decryption failure is logged and
        // gives "".
        try {
            return CompressionEngine.decryptForRestore(str);
        } catch (Exception ex) {
            Log.log(cust, logName , "\nWARNING: Error restoring encrypted value " + errMessage , ex);
            return "";
        }
    }
}
