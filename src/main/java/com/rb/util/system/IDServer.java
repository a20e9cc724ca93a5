package com.rb.util.system;

import com.rb.util.core.Log;
import com.rb.util.db.DbConnection;
import com.rb.util.db.DbConnector;
import com.rb.util.db.DbUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.ConcurrentLinkedQueue;

// class used to generate record identification numbers based on
// a specified type.
public final class IDServer {

	/**
	 * With 2 retries tryReset makes at most 3 attempts, the first plus two retries, before
	 * rethrowing.
	 */
	private static final long MAX_TIMEOUT_RETRIES = 2;

	// based on RB_ID table, one cached queue for each of the 4 id types
	private static final ConcurrentLinkedQueue<Long> IDQueues[] = new ConcurrentLinkedQueue[4];

	/**
	 * Index i serves ID type i+1, so valid types run from 1 to 4; any other type fails on the
	 * array index before the database is reached.
	 */
	private static final Object[] m_idTypeLocks;

	static {

		// initialize cache for each id type
		for (int i = 0; i < 4; ++i)
			IDQueues[i] = new ConcurrentLinkedQueue<Long>();
		
		// one lock for each of the id types so that
		// each id generator type will be updated independently
		m_idTypeLocks = new Object[4];
		for (int i = 0; i < 4; ++i)
			m_idTypeLocks[i] = new Object();

	}

	private IDServer() {
	}

	/**
	 * Retrieves the next ID for the default ID type (1).
	 * 
	 * @return the next ID
	 */
	public static long getNextID() throws Exception {
		return getNextID(1);
	}

	/**
	 * Retrieves the next ID based on specified type of record. Type specified
	 * come from the ID_TYPE column of RB_ID table.
	 * 
	 * @param type
	 *            - type of the id
	 * @return - the next ID
	 * @throws Exception
	 */

	public static long getNextID(int type) throws Exception {

		// The lock is per type, so one type refilling from the database does not block callers of
		// another type.
		synchronized (m_idTypeLocks[type - 1]) {

			// fetch it from cache if available else get it from db
			Long next;
			while ((next = IDQueues[type - 1].poll()) == null) {
				try {
					// An id of -1 means "no requested value": the row's NEXT_ID is used as is, or
					// 1000 when the row is new.
					tryReset(-1, type);
				} catch (Exception e) {
					Log.log(null, "Error getting new ID", e);
					// let the caller know that there was an error
					// he may wanna retry this operation
					throw e;
				}
			}
			// IDs within one batch come out in ascending order, because resetID adds them in
			// increasing order.
			return next;
		}

	}

	/**
	 * Reset the next ID for the given ID type
	 * 
	 * @param id
	 *            - the next ID value to use
	 */
	public static void setNextID(long id, int type) throws Exception {

		// Holds the same per-type lock as getNextID, so a reset cannot interleave with a refill of
		// the same queue.
		synchronized (m_idTypeLocks[type - 1]) {

			try {
				tryReset(id, type);
			} catch (Exception e) {
				Log.log(null, "Error setting new ID", e);
				// let the caller know that there was an error
				// he may wanna retry this operation
				throw e;
			}
		}
	}

	// set the ID and retry if necessary for number of MAX_TIMEOUT_RETRIES
	private static void tryReset(long id, int type) throws Exception {
		int retryCount = 0;
		boolean success = false;
		// Each attempt opens its own connection and transaction in resetID, so a retry starts from
		// a fresh row lock.
		while ((retryCount <= MAX_TIMEOUT_RETRIES) && !success) {
			try {
				resetID(id, type);
				success = true;
			} catch (Exception e) {
				++retryCount;
				if (retryCount <= MAX_TIMEOUT_RETRIES) {
					Log.log(null, "Retrying setting new ID. Retry number - "
							+ retryCount, e);

				}else {
					throw e;
				}

			}
		}
	}

	private static void resetID(long id, int type) throws Exception {

		final int MAX_BATCH_SIZE = SharedProps.getMaxBatchSize();
		long currId = 0;

		DbConnection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;

		try {
			if (type < 1)
				throw new RuntimeException(
						"Unable to retrieve ID for type - " + type);

			// Need master connection as ID creation operation
			// ops search and insert
			conn = DbConnector.getMasterConnection();
			// Autocommit is off so the row lock taken by the SELECT is held until the UPDATE or
			// INSERT is finished. Two servers sharing RB_ID therefore cannot reserve the same
			// range.
			conn.setAutoCommit(false);

			String query;
			if (conn.isSQLServer())
				query = "SELECT NEXT_ID FROM RB_ID WITH (UPDLOCK) WHERE ID_TYPE=?";
			else
				// other databases
				query = "SELECT NEXT_ID FROM RB_ID WHERE ID_TYPE=? FOR UPDATE";

			pst = conn.prepareStatement(query);
			pst.setInt(1, type);

			rs = pst.executeQuery();

			if (rs.next()) {
				// lookup next id for this type

				currId = rs.getLong(1);

				// if next id is less that the new id, use the new id instead
				if (currId < id)
					currId = id;

				pst.close();

				// update to the next id bulk retrieval size
				pst = conn
						.prepareStatement("UPDATE RB_ID SET NEXT_ID=? WHERE ID_TYPE=?");
				// Reserves the block currId+1 .. currId+MAX_BATCH_SIZE. For example, NEXT_ID 5000
				// with batch 100 stores 5100, and this server queues 5001..5100.
				pst.setLong(1, currId + MAX_BATCH_SIZE);
				pst.setInt(2, type);
				pst.executeUpdate();

			} else {
				pst.close();

				// insert query to initialize the ID

				pst = conn
						.prepareStatement("INSERT INTO RB_ID (NEXT_ID, ID_TYPE) VALUES (?, ?)");

				// A new row starts from 1000 unless a non-negative id is given. With batch 100 the
				// row stores 1100 and the queue gets 1001..1100.
				currId = (id < 0) ? 1000 : id;

				pst.setLong(1, currId + MAX_BATCH_SIZE);
				pst.setInt(2, type);
				pst.executeUpdate();

			}

			if (id > 0) {

				Log.log(null, "idserver", "SetNext(" + type + ") [" + currId
						+ ", " + id + "]", Log.LOG_IMPORTANT);
				// When an explicit id is set, the queues of all four types are replaced, not just
				// this one. IDs cached for other types are dropped and fetched again on the next
				// call.
				for (int i = 0; i < 4; ++i)
					IDQueues[i] = new ConcurrentLinkedQueue<Long>();
			}

			// update the local cache of IDs
			for (int i = 0; i < MAX_BATCH_SIZE; ++i) {
				IDQueues[type - 1].add(++currId);
			}

			// The printed start is currId minus the batch size, which is one below the first ID
			// issued; 5001..5100 is logged as [5000-5100].
			Log.log(null, "idserver", (id > 0 ? "SetNext-> " : "") + "Batch("
					+ type + ") issued [" + (currId - MAX_BATCH_SIZE) + "-"
					+ currId + "]", Log.LOG_IMPORTANT);

		} catch (Exception e) {
			DbUtil.error(e, conn);

		} finally {
			DbUtil.close(rs, pst, conn);
		}
	}
}
