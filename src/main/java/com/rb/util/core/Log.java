/*
 * Static entry points send each message through logInfo, logReport or logError. While logging is
 * blocked, these write straight to the SLF4J system log and standard output. Otherwise they wrap
 * the message in a LogJob and pass it to a LogService, which is created on first use. LogService
 * owns a single-thread pool that repeatedly runs a QueueThread of pending jobs. The customer-aware
 * overloads drop a message whose level is above the customer's log level. shutdownService blocks
 * logging before stopping the pool, so any later call falls back to the system log instead of the
 * queue.
 */
package com.rb.util.core;

import com.rb.util.concurrent.RBThreadPool;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.interfaces.IUser;
import com.rb.util.system.QueueThread;
import com.rb.util.system.RBNode;
import com.rb.util.system.RBNodeState;
import com.rb.util.system.SharedProps;
import com.rb.util.system.SimpleMailer;
import com.rb.util.web.HtmlUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Purpose:
 * </p>
 * <p>
 * This class is responsible for implementing rb log mechanism
 * </p>
 * 
 */
final public class Log {
	// Log levels (used to override LogLevel of customer objects)
	public static int LOG_IMPORTANT = 1;
	public static int LOG_DETAILS = 2;

	/**
	 * Set by setLogBlocked and by shutdownService. Once it is true, isLogBlocked reports blocked
	 * whatever the node state is.
	 */
	private static boolean m_logBlocked = false;
	/**
	 * Volatile so that the double-checked creation in addJob lets other threads see a fully
	 * constructed service.
	 */
	private static volatile LogService logService = null;

	private static final Logger log = LoggerFactory.getLogger(Log.class);

	public static void setLogBlocked(boolean flag) {
		m_logBlocked = flag;
	}

	public static boolean isLogBlocked() {
		// Logging also counts as blocked while the node is not initialized, merely initialized, or
		// shutting down. In those states no LogJob is queued.
		return m_logBlocked || RBNode.getState() == RBNodeState.INITIALIZED
				|| RBNode.getState() == RBNodeState.NOT_INITIALIZED || RBNode.getState() == RBNodeState.SHUTTING_DOWN;
	}

	//
	// No customer info -> System log
	//
	public static void log(String text) {
		logInfo(null, null, text);
	}

	public static void log(String text, Throwable err) {
		logError(null, null, text, err, null);
	}

	//
	// Customer known -> check log level
	//
	public static void log(ICustomer cust, String text, int logLevel) {
		// Lower numbers mean more important messages. With cust.getLogLevel() == 1, LOG_IMPORTANT
		// (1) passes because 1 <= 1, while LOG_DETAILS (2) is dropped. A null customer always
		// logs.
		if (cust == null || logLevel <= cust.getLogLevel()) {
			logInfo(cust, null, text);
		}
	}

	public static void log(ICustomer cust, String name, String text, int logLevel) {
		if (cust == null || logLevel <= cust.getLogLevel()) {
			logInfo(cust, name, text);
		}
	}

	//
	// Actual logging functions. 'cust' may be null
	//
	public static void logToSystem(String text) {
		logToSystem(text, null);
	}

	public static void logToSystem(String text, Throwable err) {
		if (err == null) {
			log.info(text);
		} else {
			log.error(text, err);
		}
	}

	public static void logWithTime(ICustomer cust, String name, String text, int logLevel) {
		if (cust == null || logLevel <= cust.getLogLevel()) {
			// The timestamp is prefixed using Date.toString, in the JVM's default time zone.
			logInfo(cust, name, " Time : " + new Date(System.currentTimeMillis()) + " :: " + text);
		}
	}

	public static void log(Throwable err) {
		logError(null, null, null, err, null);
	}

	public static void log(ICustomer cust, Throwable err) {
		logError(cust, null, null, err, null);
	}

	public static void log(ICustomer cust, String text, Throwable err) {
		logError(cust, null, text, err, null);
	}

	public static void log(ICustomer cust, String name, String text, Throwable err) {
		logError(cust, name, text, err, null);
	}

	public static void log(ICustomer cust, String name, String text, Throwable err, IUser u) {
		logError(cust, name, text, err, u);
	}

	public static void logLoading(ICustomer cust, String text) {
		logInfo(cust, null, text);
		// The same text is written twice: once to the default log (null name) and once to the log
		// named "loading".
		logInfo(cust, "loading", text);
	}

	/**
	 * Records user login
	 * 
	 * @param message
	 *            Text to log
	 */
	public static void logUserLogin(ICustomer cust, String message) {
		final StringBuilder buff = new StringBuilder();
		// -1 is written in the customer id column when no customer is given.
		buff.append(DateUtil.longDate(DateUtil.today())).append("\t").append(cust != null ? cust.getId() : -1)
				.append("\t").append(message);

		logInfo(cust, "login", buff.toString());
		logInfo(cust, null, buff.toString());
	}

	/**
	 * Queues an informational message, or writes it to the system log while
	 * logging is blocked. Empty messages are ignored.
	 */
	private static void logInfo(ICustomer cust, String name, String text) {
		// The empty check comes before the blocked check, so empty text reaches neither the queue
		// nor the system log.
		if (text == null || text.length() == 0) {
			return;
		}
		if (isLogBlocked()) {
			logToSystem(text, null);
			System.out.println(text);
			return;
		}
		addJob(new LogJob(cust, false, name, text));
	}

	/**
	 * Same flow as logInfo, except the job is built with usePost true, so it is sent as POST
	 * rather than GET.
	 */
	public static void logReport(ICustomer cust, String name, String text) {
		if (text == null || text.length() == 0) {
			return;
		}
		if (isLogBlocked()) {
			logToSystem(text, null);
			System.out.println(text);
			return;
		}
		addJob(new LogJob(cust, true, name, text));
	}

	private static void logError(ICustomer cust, String name, String text, Throwable err, IUser u) {
		if (err == null) {
			return;
		}
		if (isLogBlocked()) {
			logToSystem(text, err);
			err.printStackTrace();
			return;
		}
		if (SharedProps.showDebugInfo()) {
			err.printStackTrace();
		}
		// IUserMistake errors become a plain informational line holding only the message. No stack
		// trace is kept and no error record is created, because logInfo builds a non-error job.
		if (err instanceof IUserMistake) {
			logInfo(cust, name, (text == null ? "ERROR:" : text) + " " + HtmlUtil.forHtmlDecode(err.getMessage()));
			return;
		}
		String errTrace = null;
		// If building the trace fails, errTrace stays null. LogJob then leaves out the logErr
		// parameter.
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			err.printStackTrace(pw);
			sw.close();
			errTrace = sw.toString();
		} catch (Exception e) {
		}
		StringBuilder buff = new StringBuilder();
		buff.append("===> Error in thread ").append(Thread.currentThread().getName()).append(" at ")
				.append(DateUtil.longDate(DateUtil.today()));
		if (u != null) {
			buff.append(" [User: ").append(u).append(']');
		}
		if (text != null) {
			buff.append(": ").append(text);
		}
		// The seven-argument constructor marks the job as an error sent by POST.
		addJob(new LogJob(cust, name, buff.toString(), HtmlUtil.forHtmlDecode(CommonUtil.getShortClassName(err)),
				HtmlUtil.forHtmlDecode(err.getMessage()), HtmlUtil.forHtmlDecode(errTrace), u));
	}

	private static void addJob(LogJob job) {
		if (logService == null) {
			synchronized (Log.class) {
				if (logService == null)
					logService = new LogService();
			}
		}
		logService.submitJob(job);
	}

	public static void logLoadingError(ICustomer cust, String message, Throwable err) {
		if (cust == null || err == null)
			return;
		// Root customers only get a printed stack trace. Others are logged and also mailed.
		if (cust.isRoot()) {
			err.printStackTrace();
		} else {
			Log.log(cust, null, message, err);
			SimpleMailer.sendException(cust, message, err);
		}
	}

	public static void shutdownService() {
		// Blocking first makes concurrent submitJob calls stop adding jobs. Clearing the queue
		// then drops any jobs still waiting.
		setLogBlocked(true);
		if (logService != null) {
			logService.shutdown();
			logService.getQueue().clear();
		}
	}

	private static final class LogService {
		private final RBThreadPool m_logThread;
		private final QueueThread m_logQueue;

		private LogService() {
			m_logQueue = new QueueThread("LogTask");
			final String threadPoolName = "rb.node.log-queue-processor";
			// One daemon thread at minimum priority, so log delivery never keeps the JVM alive and
			// yields to other work.
			m_logThread = new RBThreadPool(1,
					new BasicThreadFactory.Builder().namingPattern(threadPoolName + ".thread-%d").daemon(true)
							.priority(Thread.MIN_PRIORITY).build(),
					threadPoolName);
			m_logThread.executeTaskRepeatedly(m_logQueue, 0, 500);
		}

		QueueThread getQueue() {
			return m_logQueue;
		}

		void submitJob(final LogJob job) {
			// Checked again here because logging may become blocked between the caller's check and
			// this submission.
			if (job != null && !isLogBlocked()) {
				m_logQueue.addJob(job, false);
			}
		}

		void shutdown() {
			m_logThread.shutdown();
		}
	}
}
