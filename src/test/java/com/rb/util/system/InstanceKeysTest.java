/*
 * Tests the instance-key code on a started test node with the master DB registered. Before all
 * tests it saves the key cache, the key file, the private.key marker row and the shared
 * properties, and after all tests it puts them back, because the tests wipe and regenerate them.
 * freshStart empties the replicated key map, deletes the file and the marker, can run the key
 * generator, and then calls SystemKeys.initialize, so each test begins from a known key state. The
 * tests cover key creation and recovery, compression and encryption for each key type, concurrent
 * key-map stores, SHA-512 hashing and internal tokens.
 */
package com.rb.util.system;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rb.util.TestNode;
import com.rb.util.core.DateUtil;
import com.rb.util.core.FileUtil;
import com.rb.util.db.MasterDbTestDatabase;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.sharedprops.SharedPropsCacheable;
import com.rb.util.engine.services.cache.util.HazelcastCacheUtil;
import com.rb.util.web.HttpUtil;
import com.rb.util.web.WebException;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** N5: instance keys, encryption, hashing and internal tokens on the test node and master DB. */
class InstanceKeysTest {

	/**
	 * This is the key file under the config dir that SystemKeys reads and writes; the tests delete
	 * it to imitate a lost file or a new install.
	 */
	private static final File KEY_FILE = new File(FileUtil.getConfigDir(), "security/private.key");
	private static Map<Integer, Map<String, byte[]>> savedKeys;
	private static byte[] savedFile;
	private static String savedMarker;
	private static SharedPropsCacheable savedProps;

	@BeforeAll
	static void node() throws Exception {
		TestNode.start();
		MasterDbTestDatabase.registerAsRB();
		savedKeys = GlobalCacheService.getSystemKeysCache().getKeys();
		// Null records that no file existed, so restore deletes the file instead of writing it
		// back.
		savedFile = KEY_FILE.exists() ? Files.readAllBytes(KEY_FILE.toPath()) : null;
		// Null here means there was no marker row, and restore then deletes the row.
		savedMarker = SystemFileHandler.getFile("private.key");
		savedProps = GlobalCacheService.getSharedPropsCache().getProps();
	}

	@AfterAll
	static void restore() throws Exception {
		clearCache();
		GlobalCacheService.getSystemKeysCache().putKeys(savedKeys);
		if (savedFile != null)
			Files.write(KEY_FILE.toPath(), savedFile);
		else
			KEY_FILE.delete();
		if (savedMarker != null)
			SystemFileHandler.saveFile("private.key", savedMarker, null);
		else
			SystemFileHandler.deleteFile("private.key");
		GlobalCacheService.getSharedPropsCache().put(savedProps);
	}

	private static void clearCache() {
		// This is the replicated map named rb-system-keys-cache in rb_global; clearing it imitates
		// a restart of the whole cluster, which loses every cached key.
		HazelcastCacheUtil.getReplicatedMap("rb_global", "rb-system-keys-cache").clear();
	}

	/** A new cluster and node start with nothing but what the key generator (type, or none) wrote. */
	private static void freshStart(String type) throws Exception {
		clearCache();
		KEY_FILE.delete();
		SystemFileHandler.deleteFile("private.key");
		if (type != null) {
			// The generator writes into this folder, so the folder has to exist first.
			KEY_FILE.getParentFile().mkdirs();
			// main takes the target folder and the key type; with type null this step is skipped,
			// and initialize has to create the key itself.
			SystemKeyGenerator.main(new String[] { KEY_FILE.getParent(), type });
		}
		SystemKeys.initialize();
	}

	@Test
	void firstStartMakesTheKeyRestartKeepsItAndAMissingFileIsRefused() throws Exception {
		freshStart(null);
		// A type 0 key is 16 bytes, and the file holds the same bytes under map key 0, id 0001.
		byte[] key = SystemKeys.getSecretKey(0);
		assertEquals(16, key.length);
		assertArrayEquals(key, SystemKeys.readFileIntoMap(KEY_FILE).get(0).get("0001"));
		assertNotNull(SystemFileHandler.getFile("private.key"));

		clearCache(); // the whole cluster restarts: the file brings the key back
		SystemKeys.initialize();
		assertArrayEquals(key, SystemKeys.getSecretKey(0));

		assertTrue(KEY_FILE.delete()); // the cache restores a lost file
		SystemKeys.initialize();
		assertArrayEquals(key, SystemKeys.readFileIntoMap(KEY_FILE).get(0).get("0001"));

		clearCache(); // marker row but no file: a new key would lose the encrypted data
		assertTrue(KEY_FILE.delete());
		assertThrows(SecurityException.class, SystemKeys::initialize);
	}

	@Test
	void compressionRoundTripsForTypes0And1() throws Exception {
		freshStart(null);
		String x = CompressionEngine.compressString("secret text");
		assertTrue(x.startsWith("X0001A10000"), x);
		assertEquals("secret text", CompressionEngine.decompressString(x));
		// encrypt returns an array with the cipher bytes and a header string, and decrypt needs
		// both back.
		Object[] enc = CompressionEngine.encrypt("bytes".getBytes(StandardCharsets.UTF_8));
		assertEquals("bytes", new String(CompressionEngine.decrypt((byte[]) enc[0], (String) enc[1]), StandardCharsets.UTF_8));

		freshStart("1");
		String y = CompressionEngine.compressString("secret text");
		assertTrue(y.startsWith("Y0001A20000"), y);
		assertEquals("secret text", CompressionEngine.decompressString(y));
		enc = CompressionEngine.encrypt("bytes".getBytes(StandardCharsets.UTF_8));
		// For type 1 the header equals the compressed-string prefix Y0001A20000.
		assertEquals("Y0001A20000", enc[1]);
		assertEquals("bytes", new String(CompressionEngine.decrypt((byte[]) enc[0], (String) enc[1]), StandardCharsets.UTF_8));
		// another instance's key does not open the value
		freshStart("1");
		assertThrows(Exception.class, () -> CompressionEngine.decompressString(y));
	}

	@Test
	void keyMapsOfDifferentModesStoredAtOnceAreAllKept() throws Exception {
		// Eight threads, one for each mode from 0 to 7, wait on a latch so that their stores
		// overlap; twenty rounds give a lost update many chances to show.
		ExecutorService pool = Executors.newFixedThreadPool(8);
		try {
			for (int round = 0; round < 20; round++) {
				clearCache();
				CountDownLatch start = new CountDownLatch(1);
				List<Future<?>> stores = new ArrayList<>();
				for (int mode = 0; mode < 8; mode++) {
					byte[] key = { (byte) mode };
					// The mode is copied into an effectively final local so the lambda can capture
					// it.
					int encryptionMode = mode;
					stores.add(pool.submit(() -> {
						start.await();
						GlobalCacheService.getSystemKeysCache().putSecretKeyInMap(encryptionMode, Map.of("0001", key));
						return null;
					}));
				}
				start.countDown();
				// get waits for all eight stores before the count is checked, and it rethrows any
				// failure from a store.
				for (Future<?> store : stores)
					store.get();
				// Eight entries means no concurrent put replaced another mode's map.
				assertEquals(8, GlobalCacheService.getSystemKeysCache().getKeys().size());
			}
		} finally {
			pool.shutdown();
		}
	}

	@Test
	void sha512HashChecksThePasswordWithTheStoredSalt() throws Exception {
		// hash(password, false) makes a new salted hash that starts with V, and two calls give
		// different results because each uses a new salt. hash(stored, candidate, flag) hashes the
		// candidate with the salt taken from stored, so an equal result means a match. "SECRET1"
		// matches with false but not with true, so false ignores letter case.
		String stored = SHA512HashingUtility.hash("Secret1", false);
		assertTrue(stored.startsWith("V"));
		assertNotEquals(stored, SHA512HashingUtility.hash("Secret1", false));
		assertEquals(stored, SHA512HashingUtility.hash(stored, "SECRET1", false));
		assertNotEquals(stored, SHA512HashingUtility.hash(stored, "Secret2", false));
		String sensitive = SHA512HashingUtility.hash("Secret1", true);
		assertNotEquals(sensitive, SHA512HashingUtility.hash(sensitive, "SECRET1", true));
	}

	@Test
	void internalTokenIsFreshAndFromThisInstance() throws Exception {
		freshStart(null);
		Properties props = new Properties();
		props.setProperty("AdminEmail", "admin@example.com");
		GlobalCacheService.getSharedPropsCache().put(new SharedPropsCacheable(props));

		HttpUtil.validateToken(request(HttpUtil.getToken()));
		// A token is the admin email followed by a time in milliseconds, compressed; a token dated
		// 21 minutes back is refused.
		String stale = CompressionEngine.compressString("admin@example.com" + (System.currentTimeMillis() - 21 * DateUtil.MILLS_IN_MINUTE));
		assertThrows(WebException.class, () -> HttpUtil.validateToken(request(stale)));
		// A token made for another address is refused because it does not carry this instance's
		// AdminEmail.
		String foreign = HttpUtil.getToken("other@example.com");
		assertThrows(WebException.class, () -> HttpUtil.validateToken(request(foreign)));
		// A request with no token header is refused as well.
		assertThrows(WebException.class, () -> HttpUtil.validateToken(request(null)));
	}

	private static HttpServletRequest request(String token) {
		// The dynamic proxy answers getHeader("t") with the token, and every other method call
		// returns null.
		return (HttpServletRequest) Proxy.newProxyInstance(InstanceKeysTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
			(proxy, method, args) -> "getHeader".equals(method.getName()) && "t".equals(args[0]) ? token : null);
	}
}
