/*
 * Checks three outcomes of LicenseManager.validateLicense. With no licence file, it sets the free
 * evaluation edition with a five-user limit. With three customer rows in the master database, that
 * evaluation becomes a licence error. With a licence file whose signature does not verify, it
 * reports an invalid signature. A test node and the master test database are set up once for both
 * tests. The global licence cache is saved before any test and put back after all of them, because
 * validation changes what it holds, as the last assertion shows.
 */
package com.rb.util.system.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rb.util.TestNode;
import com.rb.util.db.MasterDbTestDatabase;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.license.LicenseInfo;
import com.rb.util.system.SystemFileHandler;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** N6: the licence check stays in force; the tests run behind it without a licence key. */
class LicenseManagerTest {

	private static MasterDbTestDatabase master;
	private static LicenseInfo savedInfo;

	@BeforeAll
	static void node() throws Exception {
		TestNode.start();
		master = MasterDbTestDatabase.registerAsRB();
		// Read before any validation runs, so this is the node's own licence info.
		savedInfo = GlobalCacheService.getLicenseInfoCache().getInfo();
	}

	@AfterAll
	static void restore() throws Exception {
		// When nothing was cached at the start, nothing is put back and the last test's result
		// stays in the cache.
		if (savedInfo != null)
			GlobalCacheService.getLicenseInfoCache().put(savedInfo);
	}

	@Test
	void withoutALicenceTheFreeEvaluationAndItsLimitsApply() throws Exception {
		// The evaluation path needs no licence.xml to be present; the other test deletes the file
		// it writes, so this holds in either order.
		assertNull(SystemFileHandler.getFile("license.xml"));
		LicenseManager.validateLicense(true, false);
		assertTrue(LicenseManager.isEvaluation(), LicenseManager.getServerEdition());
		assertEquals("Free Evaluation", LicenseManager.getServerEdition());
		assertEquals("5", LicenseManager.getMaxUsersStr());

		try (Connection conn = master.connect(); Statement st = conn.createStatement()) {
			// The expected error message below counts exactly these three rows.
			st.execute("INSERT INTO RB_CUST_DATA (CUST_ID) VALUES (960001), (960002), (960003)");
			try {
				LicenseManager.validateLicense(true, false);
			} finally {
				// Runs even if validation throws, so the rows never outlive the test.
				st.execute("DELETE FROM RB_CUST_DATA WHERE CUST_ID IN (960001, 960002, 960003)");
			}
		}
		// Read after the rows are deleted, so this is the state left by the last validation, not a
		// fresh check.
		assertTrue(LicenseManager.isLicenseError());
		assertEquals("Error [Too many customer zones: 3]", LicenseManager.getServerEdition());
	}

	@Test
	void aLicenceWithAWrongSignatureGivesTheErrorEdition() throws Exception {
		SystemFileHandler.saveFile("license.xml", "<License><CustomerID>42</CustomerID><SystemName>Test</SystemName>"
			+ "<HostName>localhost</HostName><AdminEmail>admin@example.com</AdminEmail><ExpirationDate>unlimited</ExpirationDate>"
			+ "<Edition>Cluster Server</Edition><MaxUsers>unlimited</MaxUsers><Signature>"
			+ "AQEB".repeat(42) + "AQE=</Signature></License>", null); // 128 bytes of 1: the right length, not a signature
		try {
			LicenseManager.validateLicense(true, false);
		} finally {
			// Deleted in finally so no licence file is left behind, whatever the validation did.
			SystemFileHandler.deleteFile("license.xml");
		}
		assertTrue(LicenseManager.isLicenseError());
		assertFalse(LicenseManager.isEvaluation());
		assertEquals("Error [Signature is invalid]", LicenseManager.getServerEdition());
		// After a failed check the cached info has no expiration date, although the file said
		// unlimited.
		assertNull(GlobalCacheService.getLicenseInfoCache().getInfo().getExpirationDate());
	}
}
