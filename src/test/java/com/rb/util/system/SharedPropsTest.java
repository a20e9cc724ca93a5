/*
 * Saves the shared.properties row and the cached props before the test and restores them after it.
 * The test writes a properties text, loads it with SharedProps.initialize, updates some keys, and
 * then checks the stored text, the live values and the JSON listing. A second initialize imitates
 * the restart that makes restart-only values live.
 */
package com.rb.util.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rb.util.TestNode;
import com.rb.util.core.DateUtil;
import com.rb.util.core.SystemConfigurationChange;
import com.rb.util.db.MasterDbTestDatabase;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.sharedprops.SharedPropsCacheable;

import java.util.HashMap;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** N4: shared properties kept as shared.properties in the master DB. */
class SharedPropsTest {

	private static String savedFile;
	private static SharedPropsCacheable savedProps;

	@BeforeAll
	static void node() throws Exception {
		TestNode.start();
		MasterDbTestDatabase.registerAsRB();
		savedFile = SystemFileHandler.getFile("shared.properties");
		savedProps = GlobalCacheService.getSharedPropsCache().getProps();
	}

	@AfterAll
	static void restore() throws Exception {
		if (savedFile != null)
			SystemFileHandler.saveFile("shared.properties", savedFile, null);
		else
			SystemFileHandler.deleteFile("shared.properties");
		GlobalCacheService.getSharedPropsCache().put(savedProps);
	}

	@Test
	void initializeUpdateAndListAsJson() throws Exception {
		// MaxReqsInQuery gets a value that is not a number and CleanupMins gets one below its
		// range, so both fallbacks are tested.
		SystemFileHandler.saveFile("shared.properties", "AdminEmail=admin@example.com\nMaxConnections=30\n"
			+ "MaxReqsInQuery=many\nCleanupMins=5\n", null);
		SharedProps.initialize();
		assertEquals("admin@example.com", SharedProps.getAdminEmail());
		assertEquals(30, SharedProps.getMaxConnections());
		// a value that is no number falls back to the key's default, one out of range is clamped
		assertEquals(20000, SharedProps.getMaxReqsInQuery());
		// CleanupMins=5 comes back as 10 minutes in milliseconds, so 10 is the lowest value that
		// is kept.
		assertEquals(10 * DateUtil.MILLS_IN_MINUTE, SharedProps.getCleanupMs());

		HashMap<String, String> update = new HashMap<>();
		update.put("AdminEmail", " ops@example.com ");
		update.put("MaxConnections", "40");
		// An unknown key is dropped: it is not in the changed set and it is not written to the
		// file.
		update.put("NoSuchKey", "x");
		SystemConfigurationChange changes = SharedProps.updateProperties(update, 7L);
		assertEquals(Set.of("AdminEmail", "MaxConnections"), changes.getUpdatedProperties());
		assertEquals("ops@example.com", SharedProps.getAdminEmail());
		assertEquals(30, SharedProps.getMaxConnections()); // needs a restart
		String file = SystemFileHandler.getFile("shared.properties");
		assertTrue(file.contains("MaxConnections=40") && file.contains("AdminEmail=ops@example.com"), file);
		assertFalse(file.contains("NoSuchKey"));

		JsonNode list = new ObjectMapper().readTree(SharedProps.getSharedPropsAsJson(false));
		// In the JSON, value is the stored 40 and currentValue is the live 30; needsRestart marks
		// that gap, and defValue is the default of 100.
		JsonNode maxConn = find(list, "MaxConnections");
		assertEquals("40", maxConn.get("value").asText());
		assertTrue(maxConn.get("needsRestart").asBoolean());
		assertEquals("30", maxConn.get("currentValue").asText());
		assertEquals("100", maxConn.get("defValue").asText());
		assertTrue(find(list, "DefaultDateFormat").get("options").size() > 0);
		// HostName is listed even though the file never set it.
		assertTrue(find(list, "HostName") != null);

		SharedProps.initialize(); // the restart
		assertEquals(40, SharedProps.getMaxConnections());
	}

	/**
	 * Searches the list entries by their name field one by one and returns null when no entry
	 * matches.
	 */
	private static JsonNode find(JsonNode list, String name) {
		for (JsonNode n : list)
			if (name.equals(n.get("name").asText()))
				return n;
		return null;
	}
}
