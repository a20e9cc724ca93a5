/*
 * Uploads either an in-memory byte array or a local file to an FTP server as an asynchronous task.
 * The private constructor validates and normalises the host, and the two public constructors each
 * add one payload. The job connects, optionally changes directory, uploads and disconnects,
 * checking for interruption between these steps. An interruption is rethrown, while any other
 * failure is logged and, when an address is set, mailed as a stack trace.
 */
package com.rb.util.formats;

import com.rb.util.concurrent.RBAsyncTask;
import com.rb.util.core.Log;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.system.FTPEncryptionMethod;
import com.rb.util.system.SimpleMailer;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public final class FtpSender extends RBAsyncTask {
	private ICustomer m_cust;
	private String m_uname, m_pword, m_host, m_dirName, m_email;
	private File m_uploadFile;
	/**
	 * When this is non-null, doJob uploads it and ignores m_uploadFile.
	 */
	private byte[] m_bytes;
	private String m_serverFile;
	private String m_logFile;
	private Date m_startDate;
	private boolean m_disablePassiveMode;
	private long m_batchJobId;
	private FTPEncryptionMethod m_secureConnMethod;
	private FtpSender(ICustomer cust, FTPEncryptionMethod secureConnMethod, String host, String uname, String pword, String dirName, String email, String serverFile, String logFile, boolean disablePassiveMode,long batchJobId) {
		super("FTPSender Task");
		m_cust = cust;

		// A null host fails at construction rather than later inside the running task.
		if (host == null) {
			throw new IllegalArgumentException("FTP Host is null");
		}
		m_host = host;
		if (m_host.startsWith("ftp://"))
			m_host = m_host.substring(6);
		m_uname = uname;
		m_pword = pword;
		m_dirName = dirName;
		m_email = email;
		m_disablePassiveMode = disablePassiveMode;
		m_serverFile = serverFile;
		m_logFile = logFile;
		m_secureConnMethod = secureConnMethod;
		m_batchJobId=batchJobId ;
	}

	public FtpSender(ICustomer cust, FTPEncryptionMethod connEncryption, String host, String uname, String pword, String dirName, String email, boolean disablePassiveMode, File uploadFile, String serverFile, String logFile,long batchJobId) {
		this(cust, connEncryption, host, uname, pword, dirName, email, serverFile, logFile, disablePassiveMode,batchJobId);
		m_uploadFile = uploadFile;
	}

	public FtpSender(ICustomer cust, FTPEncryptionMethod secureConnMethod, String host, String uname, String pword, String dirName, String email, boolean disablePassiveMode, byte[] bytes, String serverFile, String logFile,long batchJobId) {
		this(cust, secureConnMethod, host, uname, pword, dirName, email, serverFile, logFile, disablePassiveMode,batchJobId);
		m_bytes = bytes;
	}

	@Override
	public String toString() {
		// The start time appears only after doJob has run, because that is where m_startDate is
		// set.
		return "Uploading " + m_uploadFile + (m_startDate == null ? "" : " Started " + m_startDate);
	}

	@Override
	protected void doJob(boolean isFirst) throws InterruptedException {
		m_startDate = new Date();
		FtpWrapper ftp = null;
		try {
			Log.log(m_cust, m_logFile, "Start uploading file " + m_serverFile + " to " + m_host, Log.LOG_DETAILS);
			ftp = new FtpWrapper(m_host, m_uname, m_pword, m_disablePassiveMode, m_secureConnMethod,m_batchJobId);
			// Stops a cancelled task before the next network step, after connecting and again
			// before the upload.
			checkIfInterrupted();
			if (m_dirName != null) {
				ftp.changeDir(m_dirName);
			}
			checkIfInterrupted();
			if (m_bytes != null) {
				ftp.put(m_bytes, m_serverFile);
			} else {
				ftp.put(m_uploadFile, m_serverFile);
			}
			ftp.disconnect();
		} catch (InterruptedException ie) {
			// Passed straight up, so a cancellation is neither logged as an upload error nor
			// emailed.
			throw ie;
		} catch (Throwable err) {
			Log.log(m_cust, m_logFile, "Backup error:", err);
			// Mail goes out only when an address was supplied; if capturing the stack trace fails,
			// errTrace stays null and the message falls back to err.toString().
			if (m_email != null) {
				String errTrace = null;
				try {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					err.printStackTrace(pw);
					sw.close();
					errTrace = sw.toString();
				} catch (Exception e) {
				}
				SimpleMailer.sendMessage(m_email, "FTP Error", (errTrace == null) ? err.toString() : errTrace);
			}

		} finally {
			// The wrapper is null here when its constructor threw, so disconnect runs only if a
			// connection object exists.
			if (ftp != null)
				ftp.disconnect();
			// Logged on every path, whether or not the upload succeeded.
			Log.log(m_cust, m_logFile, "Finished uploading file " + m_serverFile, Log.LOG_DETAILS);
		}
	}
}
