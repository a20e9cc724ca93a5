/*
 * Looks up users in the RB_USER_DATA table by login name or by id across every configured
 * database, and counts users. Each cross-database lookup walks DatabaseManager.getDbNames() in
 * order and runs its query in a private Callable. A database other than the one of the current
 * Transaction's connection gets its query submitted through ConcurrencyUtil, and the caller waits
 * on the Future before moving on; any other database is queried inline. Query errors are passed to
 * DbUtil.error and become a null, false or -1 result instead of an exception. In single-user
 * multi-tenant mode, findUserGlobal gathers every record for the login and picks the one marked as
 * default customer.
 */
package com.rb.util.system;

import com.rb.util.concurrent.ConcurrencyUtil;
import com.rb.util.core.CommonUtil;
import com.rb.util.core.ISystemIds;
import com.rb.util.core.JacksonPojoMapper;
import com.rb.util.db.DatabaseManager;
import com.rb.util.db.DbConnection;
import com.rb.util.db.DbConnector;
import com.rb.util.db.DbUtil;
import com.rb.util.db.Transaction;
import com.rb.util.interfaces.ICustomer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.codehaus.jackson.type.TypeReference;

public class UserManager {

	/**
	 * Has no customer filter, so one login can match rows of several customers. The single-row
	 * callable reads only the first of them, while FindAllUserInfoCallable reads them all.
	 */
	private static final String SQL_FIND_USER_GLOBAL = "SELECT CUST_ID, ROLE_ID, OBJ_ID, CREATED_AT FROM RB_USER_DATA WHERE LOGIN_NAME=?";
	private static final String SQL_FIND_USER_BY_USER_ID = "SELECT CUST_ID, ROLE_ID, OBJ_ID, CREATED_AT, LOGIN_NAME FROM RB_USER_DATA WHERE OBJ_ID=? AND CUST_ID=?";
	private static final String SQL_FIND_USER_BY_LOGIN_NAME = "SELECT CUST_ID, ROLE_ID, OBJ_ID, CREATED_AT, LOGIN_NAME FROM RB_USER_DATA WHERE LOGIN_NAME=? AND CUST_ID=?";
	/**
	 * Left open on purpose: FindUserGlobalMultiCallable appends one placeholder per user record
	 * and the closing parenthesis.
	 */
	private static final String SQL_GET_USER_PREFERENCES = "SELECT CUST_ID,USR_ID,PREF_STRING FROM RB_PREFERENCES WHERE USR_ID IN (";
	private static final String SQL_FIND_USER_GLOBAL2 = "SELECT CUST_ID FROM RB_USER_DATA WHERE LOGIN_NAME=? AND OBJ_ID!=?";

	/**
	 * Three variants of the same count, picked by countAll(DbConnection) by dialect: SQL Server
	 * takes the NOLOCK hint after the table, OpenEdge after the WHERE clause.
	 */
	private static final String SQL_COUNT_ALL = "SELECT COUNT(1) FROM RB_USER_DATA WHERE ROLE_ID NOT IN (95,93,94,98,88,99)";
	private static final String SQL_COUNT_ALL_MS = "SELECT COUNT(1) FROM RB_USER_DATA WITH (NOLOCK) WHERE ROLE_ID NOT IN (95,93,94,98,88,99)";
	private static final String SQL_COUNT_ALL_OE = "SELECT COUNT(1) FROM RB_USER_DATA WHERE ROLE_ID NOT IN (95,93,94,98,88,99) WITH (NOLOCK)";

	/**
	 * Checks DataManager first, then each database in order, stopping at the first database that
	 * returns a row. If that row has the support admin role, null is returned and later databases
	 * are not searched.
	 */
	public static UserInfo findUserGlobal(String loginName) throws Exception {
		if (SharedProps.isSingleUserMultiTenantEnabled())
			return findDefaultUserGlobalMulti(loginName);
			
		UserInfo userInfo = DataManager.findUserInfoByLoginName(loginName);
		if (userInfo != null)
			return userInfo;

		String dbNames[] = DatabaseManager.getDbNames();

		// Databases other than the one of the current transaction are queried on a separate task.
		Transaction tx = Transaction.getCurrent();

		for (String dbName : dbNames) {
			if (tx != null && tx.getConnection() != null && !CommonUtil.equals(tx.getConnection().getDbName(), dbName)) {
				Future<UserInfo> future = ConcurrencyUtil.submitTask(new FindUserGlobalLoginNameCallable(dbName, loginName));
				// A null Future counts as no match in this database, and the loop goes on to the
				// next one.
				userInfo = (future != null ? future.get() : null);
			}
			else {
				FindUserGlobalLoginNameCallable findUserGlobalLoginNameCallable = new FindUserGlobalLoginNameCallable(dbName, loginName);
				userInfo = findUserGlobalLoginNameCallable.call();
			}

			if (userInfo != null)
				return (userInfo.getRoleId() == ISystemIds.ROLE_SUPPORT_ADMIN_ID ? null : userInfo);
		}

		return null;
	}

	/**
	 * A missing row, a customer id of zero or less, a missing pool connection or any query error
	 * all give null. The caller therefore treats a failing database the same as a database without
	 * the login.
	 */
	private static final class FindUserGlobalLoginNameCallable implements Callable<UserInfo> {

		private final String m_dbName;
		private final String m_loginName;

		FindUserGlobalLoginNameCallable(String dbName, String loginName) {
			m_dbName = dbName;
			m_loginName = loginName;
		}

		public UserInfo call() throws Exception {
			DbConnection conn = DbConnector.getPoolConnection(m_dbName);
			if (conn == null)
				return null;

			PreparedStatement pst = null;
			try {
				pst = conn.prepareStatement(SQL_FIND_USER_GLOBAL);
				pst.setString(1, m_loginName);

				long custId	= -1;
				long roleId	= -1;
				Date createdAt = null;
				long userId = -1;

				ResultSet rs = pst.executeQuery();
				// Only the first matching row is read, whichever customer it belongs to.
				if (rs.next()) {
					custId = rs.getLong(1);
					roleId = rs.getLong(2);
					userId = rs.getLong(3);
					createdAt = rs.getTimestamp(4);
				}

				if (custId <= 0)
					return null;

				return new UserInfo(custId, m_loginName, roleId, userId, createdAt);
			}
			catch (Throwable t) {
				DbUtil.error(t, conn);

				return null;
			}
			finally {
				DbUtil.close(pst, conn);
			}
		}
	}

	public static UserInfo findUserInfoByLogin(long custId, String loginName)  throws Exception {
		String dbName = DbUtil.getDbName(custId);
		return findUserInfoByLogin(custId, dbName, loginName);
	}

	/**
	 * Returns null before any connection is taken when the login or database name is empty or the
	 * customer id is not positive. The returned login name is the stored value from column 5, not
	 * the argument.
	 */
	public static UserInfo findUserInfoByLogin(long custId, String dbName, String loginName) throws Exception {
		if (CommonUtil.isNull(loginName) || CommonUtil.isNull(dbName) || custId <= 0)
			return null;

		DbConnection conn = DbConnector.getPoolConnection(dbName);

		PreparedStatement pst = null;

		try {
			pst = conn.prepareStatement(SQL_FIND_USER_BY_LOGIN_NAME);
			pst.setString(1, loginName);
			pst.setLong(2, custId);

			long roleId			= -1;
			long userId			= -1;
			Date createdAt		= null;

			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				custId		= rs.getLong(1);
				roleId		= rs.getLong(2);
				userId		= rs.getLong(3);
				createdAt	= rs.getTimestamp(4);
				loginName	= rs.getString(5);

				// Support admin rows and rows without a positive customer are skipped, and the
				// loop tries the next row.
				if (custId > 0 && roleId != ISystemIds.ROLE_SUPPORT_ADMIN_ID)
					return new UserInfo(custId, loginName, roleId, userId, createdAt);
			}
		}
		catch (Throwable t) {
			DbUtil.error(t, conn);

			return null;
		}
		finally {
			DbUtil.close(pst, conn);
		}
		return null;
	}

	/**
	 * Same row scan as findUserInfoByLogin, keyed by object id and the customer's id, with the
	 * connection taken from the customer itself.
	 */
	public static UserInfo findUserInfoById(ICustomer cust, long userId) throws Exception {
		if (userId <= 0 || cust == null)
			return null;

		DbConnection conn = DbConnector.getConnection(cust);

		PreparedStatement pst = null;

		try {
			pst = conn.prepareStatement(SQL_FIND_USER_BY_USER_ID);
			pst.setLong(1, userId);
			pst.setLong(2, cust.getId());

			long custId			= -1;
			long roleId			= -1;
			String loginName	= null;
			Date createdAt		= null;

			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				custId		= rs.getLong(1);
				roleId		= rs.getLong(2);
				userId		= rs.getLong(3);
				createdAt	= rs.getTimestamp(4);
				loginName	= rs.getString(5);

				if (custId > 0 && roleId != ISystemIds.ROLE_SUPPORT_ADMIN_ID)
					return new UserInfo(custId, loginName, roleId, userId, createdAt);
			}
		}
		catch (Throwable t) {
			DbUtil.error(t, conn);

			return null;
		}
		finally {
			DbUtil.close(pst, conn);
		}
		return null;
	}

	/**
	 * Returns -1 when the login is empty or findUserGlobal finds nothing.
	 */
	public static long getDefaultCustomer(String loginName) throws Exception {
		long custId = -1;
		if (!CommonUtil.isNull(loginName)) {
			UserInfo defaultUser = UserManager.findUserGlobal(loginName);
			if (defaultUser != null)
				custId = defaultUser.getCustomerId();
		}
		return custId;
	}
	
	// Used when the multi tenant feature is enabled
	private static UserInfo findDefaultUserGlobalMulti(String loginName) throws Exception {
		
		// Prefers the record flagged as default customer; otherwise falls back to the first
		// record, which is the first one found in database order.
		List<UserInfo> userInfos = findUserGlobalMulti(loginName);
		if(userInfos == null || userInfos.size() == 0)
			return null;
		
		UserInfo userInfo = null;
		for(UserInfo uInfo : userInfos) {
			boolean defCustUser = uInfo.isDefCust();
			if(defCustUser) {
				userInfo = uInfo;
				break;
			}
		}
		
		if(userInfo == null)
			userInfo = userInfos.get(0);
		
		return userInfo;
	}

	/**
	 * Exactly one record is the default by definition. With several records, each database's
	 * preferences are searched until one marks a record as default. Failing that, the record with
	 * the lowest user id wins: for ids 12 and 7 with no preference flag, 7 becomes the default.
	 */
	public static List<UserInfo> findUserGlobalMulti(String loginName) throws Exception {
		List<UserInfo> userRecords = UserManager.findAllUserInfo(loginName);
		if(userRecords.size() == 0)
			return userRecords;
		
		if (userRecords.size() == 1) {
			userRecords.get(0).setDefCust(true);
			return userRecords;
		}

		boolean isDefCustFound = false;

		String dbNames[] = DatabaseManager.getDbNames();
		Transaction tx = Transaction.getCurrent();

		for (String dbName : dbNames) {
			if (tx != null && tx.getConnection() != null && !CommonUtil.equals(tx.getConnection().getDbName(), dbName)) {
				// The callable sets the flag directly on the UserInfo objects in userRecords, so
				// the list returned below carries the result.
				Future<Boolean> future = ConcurrencyUtil.submitTask(new FindUserGlobalMultiCallable(dbName, userRecords));
				isDefCustFound = (future != null ? future.get() : false);
			}
			else {
				FindUserGlobalMultiCallable findUserGlobalMultiCallable = new FindUserGlobalMultiCallable(dbName, userRecords);
				isDefCustFound = findUserGlobalMultiCallable.call();
			}

			if (isDefCustFound)
				break;
		}
		
		if (!isDefCustFound) {
			// -1 is a sentinel that the first record always replaces. When several records share
			// the lowest id, only the first in list order is flagged.
			long oldestId = -1;
			for(UserInfo ui : userRecords) {
				if(oldestId < 0 || oldestId > ui.getUserId())
					oldestId = ui.getUserId();
			}
			
			for(UserInfo ui : userRecords) {
				if(ui.getUserId() == oldestId) {
					ui.setDefCust(true);
					break;
				}
			}
		}

		return userRecords;
	}

	/**
	 * Returns true after flagging one record whose stored preference JSON has a truthy defCustProp
	 * for the same user and customer. Otherwise it returns false, including on a missing
	 * connection or a query error.
	 */
	private static final class FindUserGlobalMultiCallable implements Callable<Boolean> {

		private final String m_dbName;
		private final List<UserInfo> m_userRecords;

		FindUserGlobalMultiCallable(String dbName, List<UserInfo> userRecords) {
			m_dbName = dbName;
			m_userRecords = userRecords;
		}

		public Boolean call() throws Exception {
			DbConnection conn = DbConnector.getPoolConnection(m_dbName);
			if (conn == null)
				return false;

			PreparedStatement pst = null;
			// Both maps are keyed by user id. If one database holds preference rows for the same
			// user id under two customers, the later row replaces the earlier one.
			Map<Long, String> preferenceMap = new HashMap<Long, String>();
			Map<Long, Long> prefCustMap = new HashMap<Long, Long>();
			StringBuilder prefReq = new StringBuilder(SQL_GET_USER_PREFERENCES);
			// For three records this builds "...WHERE USR_ID IN (?,?,?)".
			prefReq.append(repeat("?", ",", m_userRecords.size())).append(')');

			try {
				pst = conn.prepareStatement(prefReq.toString());

				int idx = 1;
				for(UserInfo ui : m_userRecords) {
					pst.setLong(idx++, ui.getUserId());
				}

				ResultSet rs = pst.executeQuery();
				while (rs.next()) {
					long userId = rs.getLong(2);
					String prefs = rs.getString(3);
					preferenceMap.put(userId, prefs);
					prefCustMap.put(userId, rs.getLong(1));
				}
			}
			catch (Throwable t) {
				DbUtil.error(t, conn);
			}
			finally {
				DbUtil.close(pst, conn);
			}

			// Parsing happens after the connection has been closed in the finally block. The
			// customer comparison stops a user id that also exists under another customer from
			// flagging the wrong record.
			for(Long userId : preferenceMap.keySet()){
				String pref = preferenceMap.get(userId);
				TypeReference<HashMap<String,Object>> typeRef = new TypeReference<HashMap<String,Object>>() {};
				HashMap<String,Object> data = JacksonPojoMapper.fromJsonWithTypeReference(pref, typeRef);
				if(CommonUtil.toBool(data.get("defCustProp"))){
					for(UserInfo ui : m_userRecords) {
						if(ui.getUserId() == userId && ui.getCustomerId() == prefCustMap.get(userId)) {
							ui.setDefCust(true);
							return true;
						}
					}
				}
			}
			return false;
		}
	}

	/**
	 * Every database appends to the same list in database order. Each Future is awaited before the
	 * next database is tried, so the tasks never add to the list at the same time.
	 */
	public static List<UserInfo> findAllUserInfo(String loginName) throws Exception {
		String dbNames[] = DatabaseManager.getDbNames();

		List<UserInfo> userRecords = new ArrayList<UserInfo>();
		
		Transaction tx = Transaction.getCurrent();

		for (String dbName : dbNames) {
			if (tx != null && tx.getConnection() != null && !CommonUtil.equals(tx.getConnection().getDbName(), dbName)) {
				Future<Void> future = ConcurrencyUtil.submitTask(new FindAllUserInfoCallable(dbName, loginName,
											userRecords));
				if (future != null)
					future.get();
			}
			else {
				FindAllUserInfoCallable findAllUserInfoCallable = new FindAllUserInfoCallable(dbName, loginName,
											userRecords);
				findAllUserInfoCallable.call();
			}
		}

		return userRecords;
	}

	private static final class FindAllUserInfoCallable implements Callable<Void> {

		private final String m_dbName;
		private final String m_loginName;
		private final List<UserInfo> m_userRecords;

		FindAllUserInfoCallable(String dbName, String loginName, List<UserInfo> userRecords) {
			m_dbName = dbName;
			m_loginName = loginName;
			m_userRecords = userRecords;
		}

		public Void call() throws Exception {
			DbConnection conn = DbConnector.getPoolConnection(m_dbName);
			if (conn == null)
				return null;

			PreparedStatement pst = null;
			try {
				pst = conn.prepareStatement(SQL_FIND_USER_GLOBAL);
				pst.setString(1, m_loginName);

				long custId	= -1;
				long roleId	= -1;
				Date createdAt = null;
				long userId = -1;

				ResultSet rs = pst.executeQuery();
				// Unlike FindUserGlobalLoginNameCallable, every row is kept except those without a
				// positive customer id and support admin rows.
				while(rs.next()) {
					custId = rs.getLong(1);
					roleId = rs.getLong(2);
					userId = rs.getLong(3);
					createdAt = rs.getTimestamp(4);
					if (custId <= 0)
						continue;
					if (roleId != ISystemIds.ROLE_SUPPORT_ADMIN_ID)
						m_userRecords.add(new UserInfo(custId, m_loginName, roleId, userId, createdAt));
				}
			}
			catch (Throwable t) {
				// Rows added before the error stay in the shared list.
				DbUtil.error(t, conn);
				return null;
			}
			finally {
				DbUtil.close(pst, conn);
			}
			return null;
		}
	}

	/**
	 * repeat("?", ",", 3) gives "?,?,?", and a qty of zero or less gives an empty string.
	 */
	private static String repeat(String str, String separ, int qty) {
		StringBuilder buff = new StringBuilder();
		for(int ii = 0; ii < qty; ii++) {
			if (ii > 0)
				buff.append(separ);
			buff.append(str);
		}
		return buff.toString();
	}

	/**
	 * Returns the customer id of the first row in any database that has this login and a different
	 * object id, or -1 when there is none. The loop stops at the first positive customer id.
	 */
	public static long findUserGlobal(String loginName, long excludingId) throws Exception {
		long custId = -1;

		Transaction tx = Transaction.getCurrent();

		String dbNames[] = DatabaseManager.getDbNames();

		for (String dbName : dbNames) {
			if (tx != null && tx.getConnection() != null && !CommonUtil.equals(tx.getConnection().getDbName(), dbName)) {
				Future<Long> future = ConcurrencyUtil.submitTask(new FindUserGlobalCallable(loginName, excludingId,
										dbName));
				custId = (future != null ? future.get() : -1l);
			}
			else {
				FindUserGlobalCallable findUserGlobalCallable = new FindUserGlobalCallable(loginName, excludingId, dbName);
				custId = findUserGlobalCallable.call();
			}

			if (custId > 0)
				break;
		}

		return custId;
	}

	private static final class FindUserGlobalCallable implements Callable<Long> {

		private final String m_loginName;
		private final String m_dbName;
		private final long m_excludingId;

		FindUserGlobalCallable(String loginName, long excludingId, String dbName) {
			m_loginName = loginName;
			m_excludingId = excludingId;
			m_dbName = dbName;
		}

		public Long call() throws Exception {
			DbConnection conn = DbConnector.getPoolConnection(m_dbName);
			if (conn == null)
				return -1L;

			PreparedStatement pst = null;
			try {
				pst = conn.prepareStatement(SQL_FIND_USER_GLOBAL2);
				pst.setString(1, m_loginName);
				pst.setLong(2, m_excludingId);

				ResultSet rs = pst.executeQuery();
				// Only the first row's customer is returned. A value of zero or less lets the
				// search go on to the next database.
				if (rs.next())
					return rs.getLong(1);
			}
			catch (Throwable t) {
				DbUtil.error(t, conn);
			}
			finally {
				DbUtil.close(pst, conn);
			}
			return -1L;
		}
	}

	/**
	 * Sums the per-database counts and skips databases without a pool connection. If a count
	 * throws, the connection is marked as failed and the exception is rethrown after the finally
	 * block closes the connection.
	 */
	public static int countAll() throws Exception {
		int counter = 0;

		String[] dbNames = DatabaseManager.getDbNames();

		for (String dbName : dbNames) {
			DbConnection conn = DbConnector.getPoolConnection(dbName);
			if (conn != null) {
				try {
					counter += countAll(conn);
				}
				catch (Exception e) {
					conn.setConnectionError(true, e.getMessage(), true);
					throw e;
				}
				finally {
					DbUtil.close(null, conn);
				}
			}
		}
		return counter;
	}

	public static int countAll(DbConnection conn) throws Exception {

		int counter = 0;
		PreparedStatement pst = null;
		try {
			// Picks the statement variant that matches the connection's database dialect.
			if (conn.isSQLServer())
				pst = conn.prepareStatement(SQL_COUNT_ALL_MS);
			else if (conn.isOpenEdge())
				pst = conn.prepareStatement(SQL_COUNT_ALL_OE);
			else
				pst = conn.prepareStatement(SQL_COUNT_ALL);
			ResultSet rs = pst.executeQuery();
			// COUNT always yields exactly one row, so the result is not checked.
			rs.next();
			counter = rs.getInt(1);
		}
		catch (Throwable t) {
			// If DbUtil.error returns normally, this connection counts as 0.
			DbUtil.error(t, conn, true);
		}
		finally {
			// Closes only the statement: the connection belongs to the caller, and countAll()
			// closes it itself.
			DbUtil.close(pst, null);
		}
		return counter;
	}
}
