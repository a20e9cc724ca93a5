package com.rb.util.formats;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.rb.util.TestNode;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.sharedprops.SharedPropsCacheable;
import com.rb.util.system.FTPEncryptionMethod;

/** S3: FtpSender and FtpWrapper against Apache FtpServer on 127.0.0.1:21 (FtpWrapper uses the default port). */
class FtpSenderTest {
	static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();
	private static FtpServer server;
	private static File root;
	private static SharedPropsCacheable saved;

	/** Starts the FTP server with user bkp (may write) and ro (may only read), both homed in one temp folder. */
	@BeforeAll
	static void start() throws Exception {
		TestNode.start();
		Properties props = new Properties();
		// the retries of a failing FTP step wait this long (ms)
		props.setProperty("RetryTaskTime", "1");
		saved = GlobalCacheService.getSharedPropsCache().getProps();
		GlobalCacheService.getSharedPropsCache().put(new SharedPropsCacheable(props));

		root = Files.createTempDirectory("ftp-root").toFile();
		new File(root, "in").mkdir();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(HOST);
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user("bkp", true));
		users.save(user("ro", false));
		factory.setUserManager(users);
		server = factory.createServer();
		server.start();
	}

	static BaseUser user(String name, boolean mayWrite) {
		BaseUser user = new BaseUser();
		user.setName(name);
		user.setPassword("pw");
		user.setHomeDirectory(root.getAbsolutePath());
		if (mayWrite) {
			user.setAuthorities(List.of(new WritePermission()));
		}
		return user;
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
		new FtpSender(null, FTPEncryptionMethod.NONE, "ftp://" + HOST, "bkp", "pw", "in", null, false, data, "b.zip", "ftp", 7).run();
		assertArrayEquals(data, Files.readAllBytes(new File(root, "in/b.zip").toPath()));

		FtpWrapper ftp = new FtpWrapper(HOST, "bkp", "pw", false, FTPEncryptionMethod.NONE, 7);
		try {
			ftp.changeDir("in");
			assertArrayEquals(data, ftp.get("b.zip"));
			ftp.delete("b.zip");
			assertFalse(new File(root, "in/b.zip").exists());
			assertThrows(FileNotFoundException.class, () -> ftp.get("b.zip"));
		} finally {
			ftp.disconnect();
		}
	}

	@Test
	void aRefusedStoreIsReportedAsFailure() throws Exception {
		FtpWrapper ftp = new FtpWrapper(HOST, "ro", "pw", false, FTPEncryptionMethod.NONE, 8);
		try {
			// before the mend put returned and then waited for a transfer reply that never comes
			assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> assertThrows(IOException.class, () -> ftp.put(new byte[] { 1 }, "r.zip")));
			assertFalse(new File(root, "r.zip").exists());
		} finally {
			ftp.disconnect();
		}
	}
}
