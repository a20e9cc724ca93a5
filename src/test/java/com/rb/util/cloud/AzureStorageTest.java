package com.rb.util.cloud;

import com.rb.util.TestCustomer;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.azure.BlobServiceStandIn;

/**
 * S2 against the blob stand-in (stubs/) on a free loopback port: azurite refuses the old SDK's
 * Shared Key signature of empty requests (it signs Content-Length 0 as empty, the SDK as "0").
 * The account-key setting carries the BlobEndpoint, and the account name a container prefix.
 */
class AzureStorageTest {
	private static BlobServiceStandIn blobService;

	@BeforeAll
	static void start() throws Exception {
		blobService = new BlobServiceStandIn(0);
	}

	@AfterAll
	static void stop() {
		blobService.stop();
	}

	@Test
	void createGetCopyListBackupDirsDeleteTotalLength() throws Exception {
		ICloudStorage storage = StorageFactory.getInstance(TestCustomer.of(52, 2, Map.of("S3id", "devstoreaccount1/Shop",
				"S3key", "a2V5;BlobEndpoint=http://127.0.0.1:" + blobService.getPort() + "/devstoreaccount1")));
		byte[] data = "hello blob".getBytes(StandardCharsets.UTF_8);
		String name = storage.create("data", "note.txt", false, data, false);
		assertArrayEquals(data, storage.get("data", name));

		storage.copy("data", "backup/b1/data", name);
		assertEquals(List.of(name), storage.list("backup/b1/data"));
		assertEquals(List.of("data"), storage.listBackupDirs("backup/b1"));
		assertEquals(2L * data.length, storage.totalLength());

		storage.delete("data", name);
		assertEquals(List.of(), storage.list("data"));
	}

	@Test
	void listBackupDirsOfACustomerWithoutBackupsIsEmpty() throws Exception {
		ICloudStorage storage = StorageFactory.getInstance(TestCustomer.of(53, 2, Map.of("S3id", "devstoreaccount1/Fresh",
				"S3key", "a2V5;BlobEndpoint=http://127.0.0.1:" + blobService.getPort() + "/devstoreaccount1")));
		assertEquals(List.of(), storage.listBackupDirs("backup/b1"));
	}
}
