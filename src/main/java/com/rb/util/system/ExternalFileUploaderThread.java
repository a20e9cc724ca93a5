/*
 * Runs as an asynchronous task that sends a backup zip to the external target chosen by the
 * storage configuration, then emails the outcome to an optional address. When the customer
 * supports cloud storage backup, the local zip and the customer's cloud backup directory are first
 * merged into a temporary zip, which is uploaded and then deleted. Interruption is checked between
 * steps and rethrown, while any other failure is logged and reported by email.
 */
package com.rb.util.system;

import com.rb.util.cloud.CloudStorageUtil;
import com.rb.util.cloud.ICloudStorage;
import com.rb.util.cloud.StorageFactory;
import com.rb.util.concurrent.RBAsyncTask;
import com.rb.util.core.CommonUtil;
import com.rb.util.core.FileUtil;
import com.rb.util.core.Language;
import com.rb.util.core.Log;
import com.rb.util.interfaces.ICustomer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.zip.ZipOutputStream;

public class ExternalFileUploaderThread extends RBAsyncTask {

    private SysBkpFileStorageConfig storageConfig;

    private ICustomer m_cust;

    private String m_logFile;

    private String m_email;

    private String m_serverFile;

    private File m_zipFile;

    private Date m_startDate;

    public ExternalFileUploaderThread(SysBkpFileStorageConfig storageConfig, ICustomer cust, String email, String zipFileName,
	    File zipFile, String logFile) {

	super("ExternalFileUploaderThread Task");

	this.storageConfig = storageConfig;
	this.m_cust = cust;
	this.m_email = email;
	this.m_zipFile = zipFile;
	this.m_serverFile = zipFileName;
	this.m_logFile = logFile;

    }

    @Override
    public String toString() {
	// The start time appears only after executeTask has begun.
	return "Uploading " + m_serverFile + (m_startDate == null ? "" : " Started " + m_startDate);
    }

    @Override
    protected void doJob(boolean isFirst) throws InterruptedException {
	executeTask();
    }

    /**
     * Can also be called directly; doJob just delegates here.
     */
    public void executeTask() throws InterruptedException {
	this.m_startDate = new Date();
	AbstractExternalFileUploader externalFileUploader = storageConfig.getExternalFileUploader();

	Language lang = m_cust.getLanguage();
	String subject = null;
	String body = null;

	checkIfInterrupted();

	try {
	    Log.log(m_cust, m_logFile, "Start uploading file " + m_serverFile + " to "
		    + externalFileUploader.toString(), Log.LOG_DETAILS);
	    checkIfInterrupted();
	    // we have to merge the backup zip with cloud zip file
	    if (CloudStorageUtil.isCloudStorageBackupSupported(m_cust)) {
		String localZipFileName = m_zipFile.getName();
		// Drops the last four characters, the .zip extension: backup.zip gives backup, the temp
		// file becomes backup_tmp.zip, and backup is passed on to writeCloudBackupDirToZip.
		localZipFileName = localZipFileName.substring(0, localZipFileName.length() - 4);

		File tempZipFile = new File(m_zipFile.getParent(), localZipFileName + "_tmp.zip");
		FileOutputStream fout = new FileOutputStream(tempZipFile);
		BufferedOutputStream bout = new BufferedOutputStream(fout);
		ZipOutputStream zout = new ZipOutputStream(bout);
		// Stays false unless both parts were written, so the finally block deletes a partial temp
		// file after closing the stream.
		boolean written = false;

		try {
		    FileUtil.writeZipFileToZipOutPutStream(m_zipFile, zout);

		    ICloudStorage cloudStorage = StorageFactory.getInstance(m_cust);

		    CloudStorageUtil.writeCloudBackupDirToZip(cloudStorage, localZipFileName, zout);

		    zout.flush();
		    written = true;
		} finally {
		    try {
			zout.close();
		    } finally {
			if (!written) {
			    tempZipFile.delete();
			}
		    }
		}

		externalFileUploader.uploadFile(tempZipFile, m_serverFile);

		tempZipFile.delete();

	    }
	    else {
		externalFileUploader.uploadFile(m_zipFile, m_serverFile);
	    }

	    Log.log(m_cust, m_logFile, "Finished uploading file " + m_serverFile, Log.LOG_DETAILS);
	    checkIfInterrupted();

	    if (!CommonUtil.isNull(m_email)) {
		subject = lang.s("Backup_is_completed");
		body = lang.s("Backup_file__0__has_been_uploaded_to__1__", m_serverFile, storageConfig.getFtpHost());

		SimpleMailer.sendMessage(m_email, subject, body);
	    }
	} catch (InterruptedException ie) {
	    throw ie;
	} catch (Throwable err) {
	    Log.log(m_cust, m_logFile, "External file upload error:", err);

	    if (!CommonUtil.isNull(m_email)) {
		subject = lang.s("Backup_with_errors");
		body = lang.s("Backup_with_errors_reason_0", err.getMessage());

		SimpleMailer.sendMessage(m_email, subject, body);
	    }
	}

    }

}
