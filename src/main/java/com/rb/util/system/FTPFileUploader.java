/*
 * Uploads a file over FTP using the host, login, passive mode, encryption and batch job id from
 * the storage configuration, changing to the configured directory first when one is set.
 */
package com.rb.util.system;

import com.rb.util.formats.FtpWrapper;

import java.io.File;

public class FTPFileUploader extends AbstractExternalFileUploader {

    public FTPFileUploader(SysBkpFileStorageConfig cfg) {
	super(cfg);
    }

    @Override
    public void uploadFile(File zipFile, String serverFile) throws Exception {
	FtpWrapper ftp = new FtpWrapper(cfg.getFtpHost(), cfg.getFtpUsername(), cfg.getFtpPassword(),
		cfg.isDisablePassiveMode(), cfg.getFTPSecureConnMethod(), Long.parseLong(cfg.getProperties().getProperty("batchJobId")));
	try {
	if (cfg.getFtpDirectory() != null) {
	    ftp.changeDir(cfg.getFtpDirectory());
	}

	ftp.put(zipFile, serverFile);
	} finally {
	// Disconnects even when the upload fails.
	ftp.disconnect();
	}
    }

    @Override
    public String toString() {
	return "FTP server " + cfg.getFtpHost();
    }

}
