/*
 * Starts a GreenMail SMTP server on a free loopback port with one account, fills a Properties with
 * its host, port, user and password, and saves the cached shared props so they can be restored
 * after all tests. Each test puts its own SharedPropsCacheable into the cache before calling
 * SimpleMailer.sendMessage. One test checks the delivered message. The other sets SkipEmails and
 * checks the text printed to System.out while no message arrives.
 */
package com.rb.util.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.rb.util.TestNode;
import com.rb.util.db.MasterDbTestDatabase;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.sharedprops.SharedPropsCacheable;
import com.rb.util.system.license.LicenseManager;

/** S4: SimpleMailer sends through GreenMail (SMTP on a loopback port) with the SMTP settings from the shared properties. */
class SimpleMailerTest {
	static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();
	private static GreenMail smtp;
	private static SharedPropsCacheable saved;
	private static Properties props = new Properties();

	@BeforeAll
	static void start() throws Exception {
		TestNode.start();
		int port;
		// Port 0 lets the system pick a free port; the socket is closed at once so that GreenMail
		// can bind to that port.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		smtp = new GreenMail(new ServerSetup(port, HOST, ServerSetup.PROTOCOL_SMTP));
		// The account's login and password are the same as MailUser and MailPassword below.
		smtp.setUser("autosend@localhost", "autosend", "mail-pw");
		smtp.start();
		props.setProperty("MailHost", HOST);
		props.setProperty("MailPort", String.valueOf(port));
		props.setProperty("MailUser", "autosend");
		props.setProperty("MailPassword", "mail-pw");
		saved = GlobalCacheService.getSharedPropsCache().getProps();
		// the subject names the licensed host: the master DB holds no licence, so the node runs as evaluation
		MasterDbTestDatabase.registerAsRB();
		// This runs once, before any message is sent, so the licence state is set when subjects
		// are built.
		LicenseManager.validateLicense(false, false);
	}

	@AfterAll
	static void stop() {
		smtp.stop();
		GlobalCacheService.getSharedPropsCache().put(saved);
	}

	@Test
	void sendsThroughTheConfiguredServer() throws Exception {
		GlobalCacheService.getSharedPropsCache().put(new SharedPropsCacheable(props));
		SimpleMailer.sendMessage("ops@localhost", "Backup done", "all files saved");
		// Waits up to 5000 ms for one message; false means none arrived.
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		MimeMessage msg = smtp.getReceivedMessages()[0];
		// The subject is compared with appendHostName's output, so the test does not depend on the
		// host text that is added.
		assertEquals(SimpleMailer.appendHostName("Backup done"), msg.getSubject());
		assertEquals("ops@localhost", msg.getAllRecipients()[0].toString());
		assertEquals("all files saved", GreenMailUtil.getBody(msg));
	}

	@Test
	void withSkipEmailsItPrintsInstead() throws Exception {
		Properties skip = new Properties();
		skip.putAll(props);
		skip.setProperty("SkipEmails", "true");
		GlobalCacheService.getSharedPropsCache().put(new SharedPropsCacheable(skip));
		// Counting first lets the test show that no new message arrived, whatever the other test
		// delivered.
		int before = smtp.getReceivedMessages().length;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The stream flushes automatically, so the printed text is in the buffer when it is read.
		System.setOut(new PrintStream(printed, true));
		try {
			SimpleMailer.sendMessage("ops@localhost", "Disk full", "clean up");
		} finally {
			// System.out is restored in finally so that a failure does not leave it captured.
			System.setOut(out);
		}
		// The expected text is the Send emergency email: line, then the subject with the host
		// name, then the body, joined by \n.
		assertTrue(printed.toString().contains("Send emergency email:\n" + SimpleMailer.appendHostName("Disk full") + "\nclean up"));
		assertEquals(before, smtp.getReceivedMessages().length);
	}
}
