/*
 * Runs ExternalFileUploaderThread on a small backup zip against a local FTP server and a
 * BlobServiceStandIn, and checks the mail it sends through a GreenMail SMTP server. Setup starts
 * both servers and swaps the shared props for mail settings. It also registers the test master DB
 * and validates the licence so the mail subject can carry the host name, then builds the zip and
 * an English-language customer. The config helper builds a SysBkpFileStorageConfig from
 * properties, and upload runs the task on the calling thread and waits for the next mail.
 */
package com.rb.util.system;

import com.rb.util.TestCustomer;
import java.util.Map;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.mail.internet.MimeMessage;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.rb.util.TestNode;
import com.rb.util.core.Language;
import com.rb.util.core.PropsUtil;
import com.rb.util.db.MasterDbTestDatabase;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.sharedprops.SharedPropsCacheable;
import com.rb.util.formats.LocalFtpServer;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.system.license.LicenseManager;

import stubs.azure.BlobServiceStandIn;

/** S3: a backup zip goes to the storage SysBkpFileStorageConfig picks (FTP, Azure blob stand-in) and the result is mailed (GreenMail). */
class ExternalFileUploaderThreadTest {
	private static FtpServer ftp;
	private static GreenMail smtp;
	/**
	 * Root of the FTP server; uploads land in its in subdirectory, and the zip itself lives here
	 * too.
	 */
	private static File root;
	private static File zip;
	private static ICustomer cust;
	private static SharedPropsCacheable saved;

	@BeforeAll
	static void start() throws Exception {
		TestNode.start();
		root = Files.createTempDirectory("bkp-root").toFile();
		new File(root, "in").mkdir();
		ftp = LocalFtpServer.start(root);
		int port;
		// A socket on port 0 finds a free loopback port, and it is closed again before GreenMail
		// binds that port.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		smtp = new GreenMail(new ServerSetup(port, LocalFtpServer.HOST, ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		Properties props = new Properties();
		props.setProperty("MailHost", LocalFtpServer.HOST);
		props.setProperty("MailPort", String.valueOf(port));
		props.setProperty("RetryTaskTime", "1");
		// The previous shared props are kept and restored after all tests, because these props
		// replace them completely.
		saved = GlobalCacheService.getSharedPropsCache().getProps();
		GlobalCacheService.getSharedPropsCache().put(new SharedPropsCacheable(props));
		// the mail subject names the licensed host: the master DB holds no licence, so the node runs as evaluation
		MasterDbTestDatabase.registerAsRB();
		LicenseManager.validateLicense(false, false);

		zip = new File(root, "bkp-1.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("data.xml"));
			out.write("<data/>".getBytes());
		}
		Language en = Language.getExact("en");
		// Only the language is set on the customer, as English, the language the expected mail
		// texts are written in.
		cust = TestCustomer.of(Map.of("getLanguage", en));
	}

	@AfterAll
	static void stop() {
		ftp.stop();
		smtp.stop();
		FileUtils.deleteQuietly(root);
		GlobalCacheService.getSharedPropsCache().put(saved);
	}

	/**
	 * uploadFileTo picks the storage: 1 gives FTP, 2 Amazon S3, 3 Azure and 0 none, as the first
	 * test shows; the user name matters on the FTP server, where ro is refused.
	 */
	static SysBkpFileStorageConfig config(int uploadTo, String user) {
		Properties props = new Properties();
		props.setProperty("uploadFileTo", String.valueOf(uploadTo));
		props.setProperty("url", LocalFtpServer.HOST);
		props.setProperty("uname", user);
		props.setProperty("pword", "pw");
		props.setProperty("dirName", "in");
		props.setProperty("batchJobId", "5");
		return SysBkpFileStorageConfig.getInstance(props);
	}

	/** Runs the upload task and returns the mail it sent. */
	static MimeMessage upload(SysBkpFileStorageConfig cfg) throws Exception {
		// Counting the mails first lets the helper return the new one even when earlier tests left
		// mails in GreenMail.
		int before = smtp.getReceivedMessages().length;
		// run() is called directly, so the upload happens on this thread, and the mail is then
		// awaited for up to 5 seconds.
		new ExternalFileUploaderThread(cfg, cust, "ops@localhost", "bkp-1.zip", zip, "backup").run();
		assertTrue(smtp.waitForIncomingEmail(5000, before + 1));
		return smtp.getReceivedMessages()[before];
	}

	@Test
	void picksTheUploaderOfTheChosenStorage() {
		assertInstanceOf(FTPFileUploader.class, config(1, "bkp").getExternalFileUploader());
		assertInstanceOf(AmazonS3FileUploader.class, config(2, "bkp").getExternalFileUploader());
		assertInstanceOf(MSAzureFileUploader.class, config(3, "bkp").getExternalFileUploader());
		// Value 0 yields no uploader.
		assertNull(config(0, "bkp").getExternalFileUploader());
	}

	@Test
	void uploadsTheBackupOverFtpAndMailsTheResult() throws Exception {
		MimeMessage mail = upload(config(1, "bkp"));
		// The file in the FTP root's in directory must match the zip byte for byte, and the mail
		// names the file and the FTP host.
		assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(new File(root, "in/bkp-1.zip").toPath()));
		assertEquals(SimpleMailer.appendHostName("Backup is completed"), mail.getSubject());
		assertEquals("Backup file bkp-1.zip has been uploaded to " + LocalFtpServer.HOST, GreenMailUtil.getBody(mail));
	}

	@Test
	void uploadsTheBackupToAzureInBlocks() throws Exception {
		BlobServiceStandIn blobService = new BlobServiceStandIn(0);
		try {
			String endpoint = "http://127.0.0.1:" + blobService.getPort() + "/devstoreaccount1";
			Properties props = new Properties();
			props.setProperty("uploadFileTo", "3");
			props.setProperty("msAzureAccountName", "devstoreaccount1");
			// The account key is stored encrypted, and its text carries a BlobEndpoint part that
			// points the client at the local service.
			PropsUtil.setEncryptedProperty(props, "msAzureAccountKey", "a2V5;BlobEndpoint=" + endpoint);
			props.setProperty("msAzureContainer", "rbbackups");
			upload(SysBkpFileStorageConfig.getInstance(props));
			// The blob is read back over plain HTTP from the rbbackups container on the local
			// service and must equal the zip.
			assertArrayEquals(Files.readAllBytes(zip.toPath()), new URL(endpoint + "/rbbackups/bkp-1.zip").openStream().readAllBytes());
		} finally {
			blobService.stop();
		}
	}

	@Test
	void aRefusedUploadIsMailedAsError() throws Exception {
		// A copy left by an earlier test is deleted first, so the check below sees only what this
		// run did.
		new File(root, "in/bkp-1.zip").delete();
		// With user ro the FTP server refuses the write: no file appears, and both the subject and
		// the body report errors, the body with the uploader's reason.
		MimeMessage mail = upload(config(1, "ro"));
		assertFalse(new File(root, "in/bkp-1.zip").exists());
		assertEquals(SimpleMailer.appendHostName("Backup with errors"), mail.getSubject());
		assertTrue(GreenMailUtil.getBody(mail).startsWith("Backup with errors, reason: OutputStream is null"), GreenMailUtil.getBody(mail));
	}
}
