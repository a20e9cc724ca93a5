/*
 * Holds one log entry until the log queue thread runs it. doJob sends the text and any error trace
 * as HTTP parameters to the customer's storage server at servlet/Log, then records errors through
 * ErrorRecordHandler. The client IP and internal request ID are captured when the job is
 * constructed, not when it runs.
 */
package com.rb.util.core;

import com.rb.util.concurrent.ConcurrencyUtil;
import com.rb.util.formats.HTTPClient;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.interfaces.IUser;
import com.rb.util.remote.StorageProxy;
import com.rb.util.system.ErrorRecordHandler;
import com.rb.util.system.IQueuedJob;
import com.rb.util.system.LogThreadLocal;

import java.util.HashMap;
import java.util.Map;

public class LogJob implements IQueuedJob {
	private ICustomer m_cust;
	private boolean m_usePost;
	private boolean m_isError;
	private String m_logName;
	private String m_text;
	private String m_errType;
	private String m_errMessage;
	private String m_errTrace;
	private IUser m_user;
	private String m_clientIP;
	private String m_internalRequestID;

	/**
	 * Log message without error.
	 */
	LogJob(ICustomer cust, boolean usePost, String logName, String s) {
		m_cust = cust;
		m_usePost = usePost;
		m_logName = logName;
		m_text = s;
		m_isError = false;
		// Read here, on the thread that called Log, because doJob runs later on the queue thread.
		m_clientIP = LogThreadLocal.getClientIP();
		m_internalRequestID = LogThreadLocal.getInternalRequestID();
	}

	/**
	 * Log message with error details; the error is also recorded for the
	 * customer.
	 */
	LogJob(ICustomer cust, String logName, String text, String errType, String errMessage, String errTrace,
			IUser user) {
		// Chaining with usePost true means every error job is sent by POST.
		this(cust, true, logName, text);
		m_errType = errType;
		m_errMessage = errMessage;
		m_errTrace = errTrace;
		m_user = user;
		m_isError = true;
	}

	@Override
	public void doJob() throws InterruptedException {
		try {
			final Map<String, String> params = new HashMap<>();
			if (m_cust != null) {
				params.put("custId", Long.toString(m_cust.getId()));
			}
			if (m_logName != null) {
				params.put("logName", m_logName);
			}
			params.put("logText", m_text);
			if (m_errTrace != null) {
				params.put("logErr", m_errTrace);
			}
			if (m_clientIP != null) {
				params.put("logClientIP", m_clientIP);
			}
			if (!CommonUtil.isNull(m_internalRequestID)) {
				params.put("logInternalRequestID", m_internalRequestID);
			}
			RetryTask<Void> task = new RetryTask<Void>() {
				@Override
				public Void doTask() throws Exception {
					ConcurrencyUtil.checkIfInterrupted();
					// If logging became blocked after the job was queued, the send is skipped but
					// the task still stops cleanly.
					if (!Log.isLogBlocked()) {
						// Send text to log url
						final String logURL = getLogServerURL(m_cust);
						HTTPClient.sendLogRequest(m_usePost ? "POST" : "GET", logURL, params);
					}
					// Reached only when the send did not throw. A thrown send skips this, which
					// leaves further attempts to RetryTask.
					stopRetry();
					ConcurrencyUtil.checkIfInterrupted();
					return null;
				}

				@Override
				protected boolean abortWhenInterrupted() {
					return true;
				}
			};
			task.run();
			// The error record is written only after task.run returned without throwing, and only
			// when there is a customer.
			if (m_isError && m_cust != null) {
				ErrorRecordHandler.create(m_cust, m_errType, m_errMessage, m_errTrace, m_user);
			}

		} catch (InterruptedException ie) {
			// Interruption is rethrown so the queue thread can stop. Any other failure just prints
			// the text, and the parameters and trace are lost.
			throw ie;
		} catch (Exception ex) {
			System.out.println(m_text);
		}

	}

	/**
	 * @return the ID of the customer to whom this job was submitted.
	 */
	@Override
	public long getCustomerId() {
		// -1 stands for a job with no customer.
		return m_cust == null ? -1L : m_cust.getId();
	}

	/**
	 * @return the customer to whom this job was submitted.
	 */
	@Override
	public ICustomer getCustomer() {
		return m_cust;
	}

	@Override
	public String toString() {
		return m_text;
	}

	public static String getLogServerURL(ICustomer cust) {
		return StorageProxy.getActiveStorageInternalURL(cust) + "servlet/Log";
	}
}
