/*
 * Starts an Apache Kerby KDC for realm EXAMPLE.COM on a TCP port on localhost, exports keys for
 * HTTP/localhost and ann into one keytab, and points the JVM at the KDC's krb5.conf. It rewrites
 * the test node's jaas.conf so its entry uses that service principal and keytab, and puts Kerberos
 * settings into the shared properties. The test logs in as ann from the keytab, creates a Kerberos
 * initial context token for the service and passes it to AuthUtil as a Negotiate header. Setup
 * order matters: the KDC and keytab must exist before jaas.conf and krb5.conf are pointed at them.
 */
package com.rb.util.progress.auth.kerberos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PrivilegedExceptionAction;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.apache.commons.io.FileUtils;
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.apache.kerby.util.NetworkUtil;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.rb.util.TestNode;
import com.rb.util.auth.AuthUtil;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.sharedprops.SharedPropsCacheable;

/** W7: a Negotiate token from a client of a Kerby KDC on loopback, accepted through the RBKERBEROS entry of jaas.conf. */
class KerberosAuthTest {
	/**
	 * Used both as the principal written into jaas.conf and as KerberosUsername, and as the target
	 * name of the client's token.
	 */
	private static final String SERVICE = "HTTP/localhost@EXAMPLE.COM";
	private static SimpleKdcServer kdc;
	private static SharedPropsCacheable saved;
	private static File keytab;

	@BeforeAll
	static void start() throws Exception {
		TestNode.start();
		File dir = Files.createTempDirectory("kdc").toFile();
		kdc = new SimpleKdcServer();
		kdc.setWorkDir(dir);
		kdc.setKdcHost("localhost");
		kdc.setKdcRealm("EXAMPLE.COM");
		// Only TCP, on a free port from NetworkUtil; the client reaches it through the krb5.conf
		// the KDC writes to its work dir.
		kdc.setAllowUdp(false);
		kdc.setKdcTcpPort(NetworkUtil.getServerPort());
		kdc.init();
		kdc.start();
		keytab = new File(dir, "test.keytab");
		// One keytab holds the keys of both principals, so it serves the accepting side through
		// jaas.conf and the client login alike.
		kdc.createAndExportPrincipals(keytab, "HTTP/localhost", "ann");
		// Must be set before any JDK Kerberos login or context is created, since those read the
		// realm and KDC address from this file.
		System.setProperty("java.security.krb5.conf", new File(dir, "krb5.conf").getAbsolutePath());

		File jaas = new File(TestNode.home(), "config/jaas.conf");
		// Replaces the placeholder principal and keytab path in the file on disk with the values
		// of this KDC.
		FileUtils.writeStringToFile(jaas, FileUtils.readFileToString(jaas, StandardCharsets.UTF_8)
			.replace("HTTP/host.example.com@EXAMPLE.COM", SERVICE)
			.replace("/path/to/service.keytab", keytab.getAbsolutePath()), StandardCharsets.UTF_8);
		Properties props = new Properties();
		props.setProperty("KerberosUsername", SERVICE);
		props.setProperty("KerberosPassword", "unused");
		props.setProperty("KerberosDomainName", "EXAMPLE.COM");
		// The KDC address is given as host:port so the chosen free port is included.
		props.setProperty("KerberosDomainController", "localhost:" + kdc.getKdcPort());
		saved = GlobalCacheService.getSharedPropsCache().getProps();
		GlobalCacheService.getSharedPropsCache().put(new SharedPropsCacheable(props));
	}

	@AfterAll
	static void stop() throws Exception {
		GlobalCacheService.getSharedPropsCache().put(saved);
		// Cleared so later tests in the same JVM do not use a KDC that is about to stop.
		System.clearProperty("java.security.krb5.conf");
		kdc.stop();
		FileUtils.deleteQuietly(kdc.getWorkDir());
	}

	@Test
	void clientTokenGivesTheUserNameAndABadTokenFails() throws Exception {
		// Returns the same entry for any name: Krb5LoginModule reading ann's key from the keytab
		// without prompting.
		Configuration client = new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
					AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Map.of("principal", "ann@EXAMPLE.COM",
						"useKeyTab", "true", "keyTab", keytab.getAbsolutePath(), "doNotPrompt", "true")) };
			}
		};
		// A null callback handler is enough because doNotPrompt keeps the login module from asking
		// for input.
		LoginContext login = new LoginContext("client", new Subject(), null, client);
		login.login();
		byte[] token = Subject.doAs(login.getSubject(), (PrivilegedExceptionAction<byte[]>) () -> {
			GSSManager manager = GSSManager.getInstance();
			// The name type is the Kerberos principal name OID and the mechanism is Kerberos v5,
			// so the token is a plain Kerberos one rather than SPNEGO-wrapped.
			GSSContext context = manager.createContext(manager.createName(SERVICE, new Oid("1.2.840.113554.1.2.2.1")),
				new Oid("1.2.840.113554.1.2.2"), null, GSSContext.DEFAULT_LIFETIME);
			// An empty input starts the context, and the bytes returned are the first token for
			// the server.
			return context.initSecContext(new byte[0], 0, 0);
		});

		// A valid token resolves to the short user name, without the realm.
		assertEquals("ann", AuthUtil.authenticationKerberosToken("Negotiate " + Base64.getEncoder().encodeToString(token)));
		// Three arbitrary bytes are not a token, and any exception type is accepted.
		assertThrows(Exception.class, () -> AuthUtil.authenticationKerberosToken("Negotiate " + Base64.getEncoder().encodeToString(new byte[] { 1, 2, 3 })));
	}
}
