/*
 * Tests the external user manager against the platform server stub, which acts as the identity
 * service under /idp/ and as the console under /console/pc. The stub is seeded from a temporary
 * JSON file holding a service user, a photo user and two users with different groups. Because the
 * shared properties name ProgressIDRestClient as ExternalUserManager,
 * SystemUtil.getExternalUserManager has to be called after they are put and returns that manager.
 * Users created by one test stay in the stub for the rest of the class.
 */
package com.rb.util.progress;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.rb.util.TestNode;
import com.rb.util.core.UserData;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.sharedprops.SharedPropsCacheable;
import com.rb.util.interfaces.IExtUserManager;
import com.rb.util.system.SystemUtil;

import stubs.PlatformServerStub;

/** S7: users in the identity service (stand-in in stubs/) through the manager SystemUtil picks. */
class ProgressIDRestClientTest {
	private static PlatformServerStub stub;
	private static SharedPropsCacheable saved;
	private static IExtUserManager users;

	@BeforeAll
	static void start() throws Exception {
		TestNode.start();
		File data = Files.createTempFile("identity", ".json").toFile();
		data.deleteOnExit();
		// svc/svc-pw and cs/cs-pw match the ProgressIdAuth and PacificConsole credentials set
		// below; partner belongs to CS_PARTNER and staff to STAFF, both with password x.
		Files.writeString(data.toPath(), "{\"identityService\":{\"serviceUser\":{\"uid\":\"svc\",\"password\":\"svc-pw\"},"
			+ "\"photoUser\":{\"userName\":\"cs\",\"password\":\"cs-pw\"},\"users\":{"
			+ "\"partner\":{\"mail\":\"p@example.com\",\"userPassword\":\"x\",\"groups\":[\"cn=CS_PARTNER,ou=groups\"]},"
			+ "\"staff\":{\"mail\":\"s@example.com\",\"userPassword\":\"x\",\"groups\":[\"cn=STAFF,ou=groups\"]}}}}");
		// Port 0 lets the stub choose a free port, which getPort then reports.
		stub = PlatformServerStub.start(0, data);
		String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + stub.getPort();
		Properties props = new Properties();
		props.setProperty("ExternalUserManager", ProgressIDRestClient.class.getName());
		props.setProperty("ProgressIDServerHost", base + "/idp/");
		props.setProperty("ProgressIdAuthUserId", "svc");
		props.setProperty("ProgressIdAuthPassword", "svc-pw");
		props.setProperty("PacificConsoleURL", base + "/console/pc");
		props.setProperty("PacificConsoleUserName", "cs");
		props.setProperty("PacificConsolePassword", "cs-pw");
		saved = GlobalCacheService.getSharedPropsCache().getProps();
		GlobalCacheService.getSharedPropsCache().put(new SharedPropsCacheable(props));
		// Called only after the properties are in place, since the manager chosen depends on
		// ExternalUserManager.
		users = SystemUtil.getExternalUserManager();
	}

	@AfterAll
	static void stop() {
		GlobalCacheService.getSharedPropsCache().put(saved);
		stub.stop();
	}

	@Test
	void createFindAndUpdateAUser() throws Exception {
		UserData ann = new UserData("ann", "ann@example.com", null);
		ann.setPassword("s3cret");
		users.createUser(ann);
		// Creating the same login a second time must fail.
		assertThrows(RuntimeException.class, () -> users.createUser(ann));
		assertTrue(users.userExists("ann"));
		assertEquals("ann@example.com", users.getUserByLogin("ann").getEmail());
		assertEquals("ann", users.getUserByEmail("ann@example.com").getLoginName());
		// An unknown login yields null rather than an exception.
		assertNull(users.getUserByLogin("nobody"));

		UserData changed = new UserData("ann", "Ann2@Example.com", null);
		changed.setFirstName("Ann");
		// The new e-mail is given in mixed case but found in lower case, and the old address no
		// longer resolves to anyone.
		users.updateUser(changed, ann);
		assertEquals("ann", users.getUserByEmail("ann2@example.com").getLoginName());
		assertNull(users.getUserByEmail("ann@example.com"));
	}

	@Test
	void goodAndBadPassword() throws Exception {
		// Checked against the seeded userPassword "x" of partner.
		assertTrue(ProgressIDRestClient.validateUserCredentials("partner", "x"));
		assertFalse(ProgressIDRestClient.validateUserCredentials("partner", "y"));
	}

	@Test
	void supportAccessNeedsACustomerOrPartnerGroup() {
		// Membership in CS_PARTNER grants support access; staff's STAFF group does not.
		assertTrue(users.hasSupportAccess(new UserData("partner", null, null)));
		assertFalse(users.hasSupportAccess(new UserData("staff", null, null)));
	}

	@Test
	void profilePicIsStoredWithItsTypeAndRemoved() throws Exception {
		byte[] png = "png bytes".getBytes(StandardCharsets.UTF_8);
		users.setUserProfilePic("staff", png, "me.png", "image/png");
		// The returned URL is fetched directly, so the stored picture must be served with the type
		// it was given.
		URLConnection photo = new URL(users.getUserProfilePicUrl("staff")).openConnection();
		assertEquals("image/png", photo.getContentType());
		try (InputStream in = photo.getInputStream()) {
			assertArrayEquals(png, in.readAllBytes());
		}
		// Passing null data removes the picture, after which no URL is returned.
		users.setUserProfilePic("staff", null, null, null);
		assertNull(users.getUserProfilePicUrl("staff"));
	}
}
