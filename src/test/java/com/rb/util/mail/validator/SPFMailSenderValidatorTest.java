package com.rb.util.mail.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.rb.util.mail.validator.IMailSenderValidator.MailSenderDetails;
import com.rb.util.mail.validator.IMailSenderValidator.ValidationResult;
import com.rb.util.mail.validator.IMailSenderValidator.ValidationResult.STATUS;

/**
 * S5 against dnsmasq serving TXT records on loopback. The resolver's dnsjava 2.0.8 takes host
 * names only from dns.server and always asks port 53, so dnsmasq listens on 127.0.0.1:53.
 */
class SPFMailSenderValidatorTest {
	private static final Path LOG = Path.of("target", "dnsmasq.log");
	private static Process dns;

	@BeforeAll
	static void startDns() throws Exception {
		// --local keeps spf.test answered only from these records and --no-resolv prevents
		// forwarding; none.spf.test gets an address but no TXT record, so it has no SPF policy.
		dns = new ProcessBuilder("dnsmasq", "--keep-in-foreground", "--conf-file=/dev/null", "--no-resolv", "--no-hosts",
				"--bind-interfaces", "--listen-address=127.0.0.1", "--port=53", "--pid-file=", "--log-facility=-", "--local=/spf.test/",
				"--txt-record=pass.spf.test,v=spf1 ip4:127.0.0.1 -all",
				"--txt-record=fail.spf.test,v=spf1 -all",
				"--txt-record=soft.spf.test,v=spf1 ~all",
				"--address=/none.spf.test/127.0.0.1")
				.redirectErrorStream(true).redirectOutput(LOG.toFile()).start();
		// dnsmasq logs "started" once its sockets are bound.
		for (int i = 0; i < 50 && dns.isAlive() && !Files.readString(LOG).contains("started"); i++) {
			// Up to 50 polls of 100 ms, about five seconds, stopping early once the log says
			// started or the process has exited.
			Thread.sleep(100);
		}
		// Set only after dnsmasq is ready, so lookups go to the local server rather than the
		// system resolver.
		System.setProperty("dns.server", "127.0.0.1");
	}

	@AfterAll
	static void stopDns() throws Exception {
		if (dns != null) {
			dns.destroy();
			dns.waitFor(5, TimeUnit.SECONDS);
		}
	}

	private static ValidationResult check(String domain) throws Exception {
		return new SPFMailSenderValidator().validate(new MailSenderDetails("127.0.0.1", "bob@" + domain));
	}

	@Test
	void passFailSoftfailNone() throws Exception {
		ValidationResult r = check("pass.spf.test");
		assertEquals("pass", r.getSpecificStatus());
		assertEquals(STATUS.PASS, r.getStatus());
		r = check("fail.spf.test");
		assertEquals("fail", r.getSpecificStatus());
		assertEquals(STATUS.FAIL, r.getStatus());
		r = check("soft.spf.test");
		assertEquals("softfail", r.getSpecificStatus());
		// A softfail still counts as PASS overall, while a domain with no policy counts as FAIL.
		assertEquals(STATUS.PASS, r.getStatus());
		r = check("none.spf.test");
		assertEquals("none", r.getSpecificStatus());
		assertEquals(STATUS.FAIL, r.getStatus());
	}
}
