package com.rb.util.formats;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.FileUtil;
import com.rb.util.core.Log;
import com.rb.util.core.RetryTask;
import com.rb.util.system.FTPEncryptionMethod;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Locale;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;

/**
 * Holds one FTP or FTPS session that the constructor opens and logs in. Each operation checks
 * isConnected(), wraps the server call in a RetryTask and writes one JSON line to the ftp_errors
 * log. That line's retries field is executionCount - 1, so success on the third attempt logs
 * "retries": 2.
 */
public class FtpWrapper {
	public static final int DEFAULT_RETRY_COUNT = 5;
	/**
	 * Attempt counter shared by every RetryTask of this instance. Each operation resets it to 0
	 * before running, so it only describes the latest operation.
	 */
	public int executionCount = 0;
	private FTPClient m_FTPClient;
	private boolean m_isConnected = false;
	private FTPEncryptionMethod m_connMethod = FTPEncryptionMethod.NONE;
	private long m_batchJobId;
	// arguments:
	// 0: Machine
	// 1: Username
	// 2: Password
	// 3: Indicates if passive mode is disabled
	public FtpWrapper(final String host, final String user, final String password, boolean disablePassiveMode, FTPEncryptionMethod secureConnMethod, long batchJobId) throws Exception {
		m_connMethod = secureConnMethod;
		m_batchJobId = batchJobId;
		// The client type follows m_connMethod, so that field must be assigned before this call.
		m_FTPClient = getFtpClient();
		RetryTask<Void> task = new RetryTask<Void>() {
			@Override
			public Void doTask() throws Exception {
				executionCount++;
				m_FTPClient.connect(host);
				// After connection attempt, check the reply code to verify
				// success. If an error code, disconnect and fail.
				int replyCode = m_FTPClient.getReplyCode();
				String replyString = m_FTPClient.getReplyString();
				if (!FTPReply.isPositiveCompletion(replyCode)) {
					// Disconnect before throwing so the next attempt's connect() starts from a
					// closed socket.
					m_FTPClient.disconnect();
					throw new Exception("FTP Connection refused:" + replyString);
				} else{
					stopRetry();
				}
				return null;
			}
		};
		try {
			task.run();
		} catch(Exception e) {
			Log.log(null, "ftp_errors", "{\"batchJobId\": \""+ m_batchJobId + "\"," +"\"Message\": \"FTP Connection\"," +
			"\"Host\" : \"" + host + "\", " + "\"status\": \"Failure\", " + "\"retries\": " + (executionCount -1) + "}", Log.LOG_IMPORTANT);
			throw e;
		}
		// The status turns to Failure only when more than DEFAULT_RETRY_COUNT attempts ran. With
		// the default of 5, that means 6 attempts.
		Log.log(null, "ftp_errors","{ " + "\"batchJobId\": \""+ m_batchJobId + "\"," +"\"Message\": \"FTP Connection\"," +
				"\"Host\" : \"" + host + "\", " + "\"status\": \"" + ((executionCount <= DEFAULT_RETRY_COUNT) ? "Success" : "Failure") + "\", " + 
				"\"retries\": " + (executionCount -1) + "}", Log.LOG_IMPORTANT);
		// Reset so that the login log counts only login attempts, not connect attempts.
		executionCount = 0;
		RetryTask<Void> loginTask = new RetryTask<Void>() {
			@Override
			public Void doTask() throws Exception {
				executionCount++;
				boolean success = m_FTPClient.login(user, password);
				if (!success) {
					m_FTPClient.logout();
					// QUIT ends the control connection, so open a new one for the next attempt.
					m_FTPClient.disconnect();
					m_FTPClient.connect(host);
					throw new Exception("FTP Login failed");
				} else{
					stopRetry();
				}
				return null;
			}
		};
		try {
			loginTask.run();
		} catch(Exception e) {
			Log.log(null, "ftp_errors","{" + "\"batchJobId\": \""+ m_batchJobId + "\", " +"\"Message\": \"FTP Login\", " +"\"status\": \"Failure\", " + 
					"\"retries\": " + (executionCount -1) + "}", Log.LOG_IMPORTANT);
			disconnect();
			throw e;
		}
		Log.log(null, "ftp_errors","{ " + "\"batchJobId\": \""+ m_batchJobId + "\"," +"\"Message\": \"FTP Login\", " + 
				"\"status\": \"" + ((executionCount <= DEFAULT_RETRY_COUNT) ? "Success" : "Failure") + "\", " + "\"retries\": " + (executionCount -1) + "}", Log.LOG_IMPORTANT);
		// RFC 4217 requires PBSZ before PROT, and 0 is the buffer size used with TLS. PROT P makes
		// the data connections use TLS as well as the control connection.
		if (m_FTPClient instanceof FTPSClient) {
			( (FTPSClient)m_FTPClient ).execPBSZ(0);
			( (FTPSClient)m_FTPClient ).execPROT("P");
		}
		// Binary mode sends bytes unchanged, while the FTP default ASCII type may rewrite line
		// endings.
		m_FTPClient.setFileType(FTP.BINARY_FILE_TYPE);
		// connect() resets commons-net to active mode, so passive mode has to be set after
		// connecting.
		if(!disablePassiveMode) {
			m_FTPClient.enterLocalPassiveMode();
		}
		// Only reached when connect and login both succeeded; any failure above throws out of the
		// constructor.
		m_isConnected = true;
	}

	/**
	 * NONE gives a plain FTPClient. Any other method gives an FTPSClient using that method's
	 * protocol name and implicit or explicit TLS.
	 */
	public FTPClient getFtpClient() throws Exception {
		if (m_connMethod == FTPEncryptionMethod.NONE)
			return new FTPClient();

		FTPSClient ftpsClient = new FTPSClient( m_connMethod.getProtocolName(), m_connMethod.isImplicit() ) {
			// Some FTPS servers reject a data connection that does not resume the control
			// connection's TLS session. Putting the control session into the JSSE client cache
			// under the data socket's host:port lets the data handshake resume it.
			protected void _prepareDataSocket_(Socket socket) throws IOException {
				if (socket instanceof SSLSocket)
				{
					// Data socket is SSL: reuse the control connection's session
					final SSLSession session = ( (SSLSocket)_socket_ ).getSession();
					final SSLSessionContext context = session.getSessionContext();
					// In JSSE a size of 0 means no limit, so the entry inserted below is not
					// evicted by a size cap.
					context.setSessionCacheSize(0);
					// If the field or method is missing, or any reflective step fails, the
					// exception is swallowed and the data socket negotiates a new session.
					try
					{
						final Field sessionHostPortCache = context.getClass().getDeclaredField( "sessionHostPortCache" );
						sessionHostPortCache.setAccessible(true);
						final Object cache = sessionHostPortCache.get(context);
						final Method method = cache.getClass().getDeclaredMethod( "put", Object.class, Object.class );
						method.setAccessible(true);
						// The key must match the JSSE lookup for the data socket: lower-cased
						// host, a colon, then the port. For example, port 50021 gives
						// "<host>:50021".
						final String key = String.format( "%s:%s",
								socket.getInetAddress().getHostName(),
								String.valueOf( socket.getPort() ) )
								.toLowerCase(Locale.ROOT); // Host names are case insensitive
						method.invoke( cache, key, session );
					}
					catch (NoSuchFieldException ignored)
					{
						// Not running in a JRE with the above fields - ignore
					}
					catch (Exception e)
					{
					}
				}
			}
		};
		// Validates the server certificate instead of accepting any certificate.
		ftpsClient.setTrustManager(TrustManagerUtils.getValidateServerCertificateTrustManager());
		ftpsClient.setEndpointCheckingEnabled(true);
		return ftpsClient;
	}

	/**
	 * An IOException from disconnect is ignored so the flag is always cleared.
	 */
	public void disconnect() {

		try {
			m_FTPClient.disconnect();
		} catch (IOException e) {
		}
		m_isConnected = false;
	}

	public boolean isConnected() {
		return m_isConnected;
	}

	/**
	 * Change the working directory to the supplied name
	 * 
	 * @param serverDir
	 *          the name of the directory to change to
	 * 
	 * @return true if it changed successfully, false otherwise
	 * 
	 * @throws Exception
	 *           when the FTPClient encounters an error
	 * @throws IOException
	 *           when there is no connection to the FTP server
	 */
	public boolean changeDir(final String serverDir) throws Exception {
		executionCount = 0;
		boolean isChangeDir = false;
		if (!isConnected()) {
			throw new IOException("Not connected");
		}
		RetryTask<Boolean> task = new RetryTask<Boolean>() {
			@Override
			public Boolean doTask() throws Exception {
				executionCount++;
				// When CommonUtil.isNull reports no name, the result is false, the server is not
				// contacted and stopRetry() is not called.
				if (CommonUtil.isNull(serverDir))
					return false;
				boolean changeDir = m_FTPClient.changeWorkingDirectory(serverDir);
				// stopRetry() is called only when the server accepts the change.
				if(changeDir){
					stopRetry();
				}
				return changeDir;
			}
		};
		try{
			isChangeDir = task.run();
		} catch(Exception e) {
			Log.log(null, "ftp_errors","{\"batchJobId\": \""+ m_batchJobId + 
					"\",\"Message\": \"Changing Directory \", " + "\"serverDirName\": \"" + serverDir + "\", " + 
					"\"status\": \"Failure\", " + "\"retries\": " + (executionCount -1) + "}", Log.LOG_IMPORTANT);
			throw e;
		}
		// A false result is logged as Failure here but returned to the caller, not thrown.
		Log.log(null, "ftp_errors","{"+ "\"batchJobId\": \""+ m_batchJobId + "\"," +"\"Message\": \"Changing Directory \", " + 
				"\"serverDirName\": \"" + serverDir + "\", " + "\"status\": \"" + ((isChangeDir) ? "Success" : "Failure") + "\", " + 
				"\"retries\": " + (executionCount -1) + "}", Log.LOG_IMPORTANT);
		return isChangeDir;
	}

	/**
	 * Uploads a file <code>f</code> into the current working directory on the remote file system under the name
	 * <code>serverFile</code>.
	 * 
	 * @param f
	 *          {@link File} object for the file to uploaded
	 * @param serverFile
	 *          remote name of the file to be uploaded
	 * 
	 * @throws Exception
	 *           when an error occurs during the FTP transmission
	 * @throws IOException
	 *           when the file cannot be found
	 */
	public void put(File f, String serverFile) throws Exception {
		// Reads the whole file into memory, then hands the bytes to put(byte[], String).
		if (f != null && f.exists()) {
			int size = (int) f.length();
			byte[] buffer = new byte[size];
			FileInputStream in = new FileInputStream(f);
			try {
				new DataInputStream(in).readFully(buffer);
			} finally {
				in.close();
			}
			put(buffer, serverFile);
		} else {
			throw new IOException("File " + (f == null ? null : f.getAbsolutePath()) + " does not exist");
		}
	} // put

	/**
	 * Uploads a file <code>serverFile</code> into current working directory on the remote file system. The file will be uploaded
	 * with the supplied <code>data</code>.
	 * 
	 * @param data
	 *          the content of the file to be uploaded
	 * @param serverFile
	 *          remote name of the file to be uploaded
	 * 
	 * @throws Exception
	 *           when an error occurs during the FTP transmission
	 * @throws IOException
	 *           when there is no connection to the FTP server
	 */
	public void put(final byte[] data, final String serverFile) throws Exception {
		executionCount = 0;
		if (!isConnected()) {
			throw new IOException("Not connected");
		}
		RetryTask<Void> task = new RetryTask<Void>() {
			@Override
			public Void doTask() throws Exception {
				executionCount++;
				OutputStream out = null;
				try {
					// storeFileStream opens the data connection. A null result means the server
					// refused the transfer.
					out = m_FTPClient.storeFileStream(serverFile);
				} catch (IOException e) {
					Log.log(e);
					throw e;
				}
				if (out != null) {
					try {
						out.write(data);
					} catch (IOException e) {
						Log.log("Unable to write data on output stream for FTP Server", e);
						throw e;
					} finally{
						try {
							// Closing the stream ends the upload, and this must happen before
							// completePendingCommand() below.
							out.close();
							stopRetry();
						} catch (IOException e) {
							Log.log("Unable to close the output stream for FTP Server", e);
							throw e;
						}
					}
				} else {
					// A refused transfer fails this attempt, so it is retried and then reported.
					throw new IOException("OutputStream is null for FTP Server: " + m_FTPClient.getReplyString());
				}
				return null;
			}
		};
		try {
			task.run();
		} catch(Exception e) {
			Log.log(null, "ftp_errors","{" + "\"batchJobId\": \""+ m_batchJobId + "\"," +"\"Message\": \"Uploading file\",\"fileName\": \"" + serverFile + "\", " + 
					"\"status\": \"Failure\", " + "\"retries\": " + (executionCount -1) + "}", Log.LOG_IMPORTANT);
			throw e;
		}
		// After a stream transfer, the server's final reply must be read. If it is not a success,
		// the session is logged out and dropped, so later calls throw "Not connected". The failure
		// is then logged and thrown; the success line is logged only after a positive reply.
		if (!m_FTPClient.completePendingCommand()) {
			String reply = m_FTPClient.getReplyString();
			try {
				m_FTPClient.logout();
				m_FTPClient.disconnect();
				m_isConnected = false;
			} catch (IOException e) {
				Log.log("FTPClient was unable to Logout/Disconnect from FTP Server", e);
				throw e;
			}
			Log.log(null, "ftp_errors","{" + "\"batchJobId\": \""+ m_batchJobId + "\"," +"\"Message\": \"Uploading file\",\"fileName\": \"" + serverFile + "\", " + 
					"\"status\": \"Failure\", " + "\"retries\": " + (executionCount -1) + "}", Log.LOG_IMPORTANT);
			throw new IOException("FTP upload of " + serverFile + " failed: " + reply);
		}
		Log.log(null, "ftp_errors","{" + "\"batchJobId\": \""+ m_batchJobId + "\"," +"\"Message\": \"Uploading file\"," + "\"fileName\": \"" + serverFile + "\", " + 
				"\"status\": \"" + ((executionCount <= DEFAULT_RETRY_COUNT) ? "Success" : "Failure") + "\", " + "\"retries\": " + (executionCount -1) + "}", Log.LOG_IMPORTANT);
	} // put

	/**
	 * Downloads the <code>serverFile</code> file from a remote server to the internal buffer
	 * 
	 * @param serverFile
	 *          the name of the file on the remote server
	 * 
	 * @return a byte buffer
	 * 
	 * @throws Exception
	 *           when an error occurs during the FTP transmission
	 * @throws IOException
	 *           when there is no connection with the FTP Server
	 */
	public byte[] get(final String serverFile) throws Exception {
		executionCount = 0;
		byte[] result = null;
		if (!isConnected()) {
			throw new IOException("Not connected");
		}
		RetryTask<byte[]> task = new RetryTask<byte[]>() {
			@Override
			public byte[] doTask() throws Exception {
				executionCount++;
				InputStream in = m_FTPClient.retrieveFileStream(serverFile);
				if (in == null) {
					// A null stream means the server did not start the transfer, which is reported
					// as a missing file.
					throw new FileNotFoundException("File :" + serverFile + " does not exist ");
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// TODO: Calculate Buffer Size dynamically
				byte[] buffer = new byte[FileUtil.BUFFER_SIZE];
				int n;
				try {
					while ((n = in.read(buffer)) >= 0) {
						out.write(buffer, 0, n);
					}
				} catch (IOException e) {
					try {
						in.close();
						m_FTPClient.completePendingCommand();
					} catch (IOException ignored) {
					}
					throw e;
				}
				out.close();
				// The input stream must be closed before completePendingCommand() reads the
				// transfer reply.
				in.close();
				stopRetry();
				return out.toByteArray();
			}
		};
		try {
			result = task.run();
		} catch(Exception e) {
			Log.log(null, "ftp_errors","{"+ "\"batchJobId\": \""+ m_batchJobId + "\", " +"\"Message\": \"Downloading file\"," + "\"fileName\": \"" + serverFile + "\", " + 
					"\"status\":  \"Failure\"," + "\"retries\": " + (executionCount -1) + "}", Log.LOG_IMPORTANT);
			throw e;
		}
		// Same rule as in put: a failed final reply drops the session and clears the connected
		// flag.
		if (!m_FTPClient.completePendingCommand()) {
			String reply = m_FTPClient.getReplyString();
			m_FTPClient.logout();
			m_FTPClient.disconnect();
			m_isConnected = false;
			Log.log(null, "ftp_errors","{"+ "\"batchJobId\": \""+ m_batchJobId + "\", " +"\"Message\": \"Downloading file\"," + "\"fileName\": \"" + serverFile + "\", " + 
					"\"status\":  \"Failure\"," + "\"retries\": " + (executionCount -1) + "}", Log.LOG_IMPORTANT);
			throw new IOException("FTP download of " + serverFile + " failed: " + reply);
		}
		Log.log(null, "ftp_errors","{ "+ "\"batchJobId\": \""+ m_batchJobId + "\"," +"\"Message\": \"Downloading file\"," + "\"fileName\": \"" + serverFile + "\", " + 
				"\"status\": \"" + ((executionCount <= DEFAULT_RETRY_COUNT) ? "Success" : "Failure") + "\", " + "\"retries\": " + (executionCount -1) + "}", Log.LOG_IMPORTANT);
		return result;
	} // get

	/**
	 * Deletes the <code>serverFile</code> file from a remote server
	 * 
	 * @param serverFile
	 *          the name of the file on the remote server
	 * 
	 * @throws Exception
	 *           when an error occurs during the FTP operation
	 * @throws IOException
	 *           when there is no connection with the FTP Server
	 */
	public void delete(final String serverFile) throws Exception {
		executionCount = 0;
		if (!isConnected()) {
			throw new IOException("Not connected");
		}
		RetryTask<Void> task = new RetryTask<Void>() {
			@Override
			public Void doTask() throws Exception {
				executionCount++;
				// Any normal return from deleteFile counts as done; only an exception leads to the
				// failure log.
				m_FTPClient.deleteFile(serverFile);
				stopRetry();
				return null; 
			}
		};
		try {
			task.run();
		} catch(Exception e) {
			Log.log(null, "ftp_errors", "{ "+ "\"batchJobId\": \""+ m_batchJobId + "\"," +"\"Message\": \"Deleting file \"," + "\"fileName\": \""+ serverFile + "\", " + 
					"\"status\": \"Failure\", " + "\"retries\": " + (executionCount -1) + "}", Log.LOG_IMPORTANT);
			throw e;
		}
		Log.log(null, "ftp_errors","{"+ "\"batchJobId\": \""+ m_batchJobId + "\", "+"\"Message\": \"Deleting file \"," + "\"fileName\": \"" + serverFile + "\", " + 
				"\"status\": \"" + ((executionCount <= DEFAULT_RETRY_COUNT) ? "Success" : "Failure") + "\", " + "\"retries\": " + (executionCount -1) + "}", Log.LOG_IMPORTANT);
	} // delete

}
