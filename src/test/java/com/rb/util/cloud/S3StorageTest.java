/*
 * Starts an external s3rver process on a free loopback port with bucket rb-files, points
 * test.s3.endpoint at it so LocalS3Endpoint redirects the SDK, and drives StorageFactory's storage
 * through create, get, copy, list, zip export, delete and instance caching. The process and the
 * property live for the whole class and are removed in stop.
 */
package com.rb.util.cloud;

import com.rb.util.TestCustomer;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.rb.util.interfaces.ICustomer;

/**
 * S1 (and CloudStorageUtil.writeCloudBackupDirToZip) against s3rver on a free loopback port. The code sets no endpoint; the test's
 * request.handler2s hook (LocalS3Endpoint) sends the SDK's requests there.
 */
class S3StorageTest {
	/**
	 * s3rver's combined output goes here; start watches it for the word listening.
	 */
	private static final Path LOG = Path.of("target", "s3rver.log");
	private static Process s3;

	@BeforeAll
	static void start() throws Exception {
		int port;
		// The socket only finds a free port and is closed before s3rver starts, so that the
		// process can bind the same port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File dir = Files.createTempDirectory("s3rver").toFile();
		s3 = new ProcessBuilder("s3rver", "-d", dir.getPath(), "-a", "127.0.0.1", "-p", String.valueOf(port),
				"--configure-bucket", "rb-files").redirectErrorStream(true).redirectOutput(LOG.toFile()).start();
		// Polls up to 100 times at 100 ms, about 10 seconds, stopping early once the process dies
		// or logs listening; running out of tries does not fail the setup.
		for (int i = 0; i < 100 && s3.isAlive() && !Files.readString(LOG).contains("listening"); i++) {
			Thread.sleep(100);
		}
		// Set only after the wait, since LocalS3Endpoint redirects requests only while this
		// property is set.
		System.setProperty("test.s3.endpoint", "http://127.0.0.1:" + port);
	}

	@AfterAll
	static void stop() throws Exception {
		// Cleared first so that S3 requests from later test classes are no longer redirected.
		System.clearProperty("test.s3.endpoint");
		if (s3 != null) {
			s3.destroy();
			// A bounded wait, so a process that ignores destroy cannot hang the run.
			s3.waitFor(5, TimeUnit.SECONDS);
		}
	}

	private static ICustomer customer(long id) {
		// Cloud type 1 with these S3 fields; the bucket is the one s3rver was started with.
		return TestCustomer.of(id, 1, Map.of("S3id", "S3RVER", "S3key", "S3RVER", "S3bucket", "rb-files"));
	}

	@Test
	void createGetCopyListBackupZipDeleteTotalLength() throws Exception {
		ICloudStorage storage = StorageFactory.getInstance(customer(42));
		byte[] data = "hello storage".getBytes(StandardCharsets.UTF_8);
		String name = storage.create("data", "note.txt", false, data, false);
		// The stored name may differ from note.txt, so only the extension is checked and the
		// returned name is used from here on.
		assertTrue(name.endsWith(".txt"), name);
		assertArrayEquals(data, storage.get("data", name));

		storage.copy("data", "backup/b1/data", name);
		assertEquals(List.of(name), storage.list("backup/b1/data"));
		// The original and the backup copy both count: 2 × 13 bytes of "hello storage" = 26.
		assertEquals(2L * data.length, storage.totalLength());

		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream zout = new ZipOutputStream(zip)) {
			// The returned count is 13, a single copy's bytes, since only the backup/b1 folder
			// goes into the zip.
			assertEquals(data.length, CloudStorageUtil.writeCloudBackupDirToZip(storage, "b1", zout));
		}
		try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()))) {
			// The folder entry data/ is written before the file entry inside it.
			assertEquals("data/", zin.getNextEntry().getName());
			assertEquals("data/" + name, zin.getNextEntry().getName());
			assertArrayEquals(data, zin.readAllBytes());
		}

		storage.delete("data", name);
		assertEquals(List.of(), storage.list("data"));
		// Reading a deleted object throws instead of returning empty data.
		assertThrows(Exception.class, () -> storage.get("data", name));
	}

	@Test
	void overwritingAnExistingObjectManyTimesKeepsTheClientUsable() throws Exception {
		ICloudStorage storage = StorageFactory.getInstance(customer(44));
		byte[] data = "same".getBytes(StandardCharsets.UTF_8);
		// more overwrites than the SDK's 50 pooled connections
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
			// Each call must give back the plain name same.txt; a connection left open per call
			// would use up the pool and trip the 30-second timeout.
			for (int i = 0; i < 60; i++)
				assertEquals("same.txt", storage.create("data", "same.txt", true, data, true));
		});
		assertArrayEquals(data, storage.get("data", "same.txt"));
		storage.delete("data", "same.txt");
	}

	@Test
	void clearCustomerDropsTheCachedInstance() throws Exception {
		ICustomer cust = customer(43);
		ICloudStorage first = StorageFactory.getInstance(cust);
		// StorageFactory hands back the same cached instance for the same customer.
		assertSame(first, StorageFactory.getInstance(cust));
		StorageFactory.clearCustomer(cust.getId());
		// clearCustomer, given only the id, drops that instance, so the next call builds a new
		// one.
		assertNotSame(first, StorageFactory.getInstance(cust));
	}
}
