/*
 * Runs FtpSender and FtpWrapper against a local Apache FtpServer whose root is a temporary folder
 * with an "in" subfolder. The BeforeAll swaps the whole shared-properties set for one that only
 * sets RetryTaskTime and puts the saved set back after all tests. Each outcome is checked by
 * looking at the files in the server root on disk.
 */
package com.rb.util.formats;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.rb.util.TestNode;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.sharedprops.SharedPropsCacheable;
import com.rb.util.system.FTPEncryptionMethod;

/** S3: FtpSender and FtpWrapper against Apache FtpServer (LocalFtpServer). */
class FtpSenderTest {
	static final String HOST = LocalFtpServer.HOST;
	private static FtpServer server;
	private static File root;
	private static SharedPropsCacheable saved;

	@BeforeAll
	static void start() throws Exception {
		TestNode.start();
		Properties props = new Properties();
		// the retries of a failing FTP step wait this long (ms)
		props.setProperty("RetryTaskTime", "1");
		// Kept so that stop can put it back; put replaces the entire set, so other keys are absent
		// during these tests.
		saved = GlobalCacheService.getSharedPropsCache().getProps();
		GlobalCacheService.getSharedPropsCache().put(new SharedPropsCacheable(props));

		root = Files.createTempDirectory("ftp-root").toFile();
		// The sender uploads into "in", which has to exist already in the server root.
		new File(root, "in").mkdir();
		server = LocalFtpServer.start(root);
	}

	@AfterAll
	static void stop() {
		server.stop();
		FileUtils.deleteQuietly(root);
		GlobalCacheService.getSharedPropsCache().put(saved);
	}

	@Test
	void senderUploadsThenWrapperGetsAndDeletes() throws Exception {
		byte[] data = "backup bytes".getBytes(StandardCharsets.UTF_8);
		// Uploads as bkp, the user with write permission; the file must land as in/b.zip under the
		// root with identical bytes.
		new FtpSender(null, FTPEncryptionMethod.NONE, "ftp://" + HOST, "bkp", "pw", "in", null, false, data, "b.zip", "ftp", 7).run();
		assertArrayEquals(data, Files.readAllBytes(new File(root, "in/b.zip").toPath()));

		FtpWrapper ftp = new FtpWrapper(HOST, "bkp", "pw", false, FTPEncryptionMethod.NONE, 7);
		try {
			ftp.changeDir("in");
			assertArrayEquals(data, ftp.get("b.zip"));
			ftp.delete("b.zip");
			assertFalse(new File(root, "in/b.zip").exists());
			// Once the file is deleted, get reports the missing file as FileNotFoundException.
			assertThrows(FileNotFoundException.class, () -> ftp.get("b.zip"));
		} finally {
			ftp.disconnect();
		}
	}

	@Test
	void aRefusedStoreIsReportedAsFailure() throws Exception {
		// ro has no write permission, so the server refuses any store.
		FtpWrapper ftp = new FtpWrapper(HOST, "ro", "pw", false, FTPEncryptionMethod.NONE, 8);
		try {
			// put must fail instead of waiting for a transfer reply that never comes
			assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> assertThrows(IOException.class, () -> ftp.put(new byte[] { 1 }, "r.zip")));
			// ro's home is the root and no changeDir was made, so a refused store would have left
			// r.zip right there.
			assertFalse(new File(root, "r.zip").exists());
		} finally {
			ftp.disconnect();
		}
	}
}
