/*
 * Tests how system config files are stored in the master DB and read back, and how security and
 * service levels load from those files or from defaults. It also checks how a NodeConfig validates
 * and saves, and how ConfigUtil reads the master DB to decide whether an installation is fresh.
 * The node starts and the test database registers before all tests, and the cached levels are
 * copied first. After all tests, the level files are deleted and the caches are rebuilt from those
 * copies, so the tests that replace the levels leave the node as they found it.
 */
package com.rb.util.system;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rb.util.TestNode;
import com.rb.util.core.FileUtil;
import com.rb.util.db.MasterDbTestDatabase;
import com.rb.util.db.RegisteredMasterDb;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.securitylevel.SecurityLevel;
import com.rb.util.engine.services.cache.config.servicelevel.ServiceLevel;
import com.rb.util.system.config.ConfigurationException;
import com.rb.util.system.config.SecurityLevelHandler;
import com.rb.util.system.config.ServiceLevelHandler;
import com.rb.util.system.config.model.Component;
import com.rb.util.system.config.model.MasterDB;
import com.rb.util.system.config.model.NodeConfig;
import com.rb.util.system.config.util.ConfigUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** N7: config files in the master DB, the node config, security and service levels. */
class ConfigFilesTest {

	/**
	 * Snapshots of the level caches, copied into new lists so later cache changes do not alter
	 * them.
	 */
	private static Collection<SecurityLevel> savedSecurity;
	private static Collection<ServiceLevel> savedService;

	@BeforeAll
	static void node() throws Exception {
		TestNode.start();
		MasterDbTestDatabase.registerAsRB();
		savedSecurity = new ArrayList<>(GlobalCacheService.getSecurityLevelCache().getAll());
		savedService = new ArrayList<>(GlobalCacheService.getServiceLevelCache().getAll());
	}

	@AfterAll
	static void restore() throws Exception {
		SystemFileHandler.deleteFile("securityLevel.xml");
		SystemFileHandler.deleteFile("serviceLevel.xml");
		// The loop walks a copy because it removes from the same cache it reads.
		for (SecurityLevel l : new ArrayList<>(GlobalCacheService.getSecurityLevelCache().getAll()))
			GlobalCacheService.getSecurityLevelCache().remove(l.getId());
		savedSecurity.forEach(GlobalCacheService.getSecurityLevelCache()::add);
		for (ServiceLevel l : new ArrayList<>(GlobalCacheService.getServiceLevelCache().getAll()))
			GlobalCacheService.getServiceLevelCache().remove(l.getId());
		savedService.forEach(GlobalCacheService.getServiceLevelCache()::add);
	}

	@Test
	void filesAreSavedFoundInAnyCaseAndFallBackToTheClasspath() throws Exception {
		try {
			// The two saves differ only in letter case and the lookup uses a third casing; getting
			// two back shows that names match regardless of case and that the second save replaces
			// the first.
			SystemFileHandler.saveFile("n7Test.txt", "one", 5L);
			SystemFileHandler.saveFile("N7TEST.TXT", "two", 5L);
			assertEquals("two", SystemFileHandler.getFile("n7test.TXT"));
		} finally {
			SystemFileHandler.deleteFile("n7test.txt");
		}
		assertNull(SystemFileHandler.getFile("n7test.txt"));
		// After the delete the name resolves to null, while serviceLevel.xml still resolves, from
		// the classpath copy according to the test name, when no DB row holds it.
		assertTrue(SystemFileHandler.getFile("serviceLevel.xml").contains("<LicenseLevel"));
	}

	@Test
	void theOneTimeMigrationStoresTheHomeFilesAndTheBundledDefaults() throws Exception {
		File shared = new File(FileUtil.getConfigDir(), "shared.properties");
		// A shared.properties written to the config dir must be picked up by the migration
		// alongside the bundled defaults.
		Files.writeString(shared.toPath(), "AdminEmail=a@example.com\n");
		// The migration runs against the newly created RegisteredMasterDb, and its RB_SYSTEM_FILE
		// rows are then read directly with SQL.
		try (RegisteredMasterDb fresh = new RegisteredMasterDb()) {
			SystemFileHandler.loadPre_5_0_ConfigFilesToDb();
			Set<String> stored = new HashSet<>();
			try (Connection conn = fresh.db.connect(); ResultSet rs = conn.createStatement().executeQuery("SELECT FILE_NAME FROM RB_SYSTEM_FILE")) {
				while (rs.next())
					stored.add(rs.getString(1));
			}
			assertTrue(stored.containsAll(List.of("shared.properties", "jaas.conf", "events.xml", "fieldGroups.xml", "listItems.xml",
				"serviceLevel.xml", "defaultCards.xml", "legacyObjects.xml", "securityLevel.xml")), stored.toString());
			// JavaClient.template must not be migrated, and events.xml must hold exactly the text
			// of the bundled /config/events.xml.
			assertFalse(stored.contains("JavaClient.template"));
			assertEquals(IOUtils.toString(SystemFileHandler.class.getResourceAsStream("/config/events.xml"), StandardCharsets.UTF_8),
				SystemFileHandler.getFile("events.xml"));
		} finally {
			shared.delete();
		}
	}

	@Test
	void levelsComeFromTheDbFileOrTheDefault() throws Exception {
		SystemFileHandler.saveFile("securityLevel.xml", "<SecurityLevels><SecurityLevel level=\"7\" name=\"Strict\" "
			+ "maxFailedLogins=\"3\" minPasswordLength=\"12\"/></SecurityLevels>", null);
		SystemFileHandler.saveFile("serviceLevel.xml", "<ServiceLevels><LicenseLevel level=\"4\" name=\"Tiny\" isDefault=\"true\" "
			+ "maxUsers=\"2\" maxApiHitsDaily=\"100\" maxDelayedEvents=\"10\"/></ServiceLevels>", null);
		// update() reloads each handler from the stored files; the asserts that follow depend on
		// calling it after the saves.
		SecurityLevelHandler.update();
		ServiceLevelHandler.update();
		// A single level is defined, so the unknown id 99 resolves to it and yields its
		// minPasswordLength of 12.
		assertEquals(1, SecurityLevelHandler.getSecurityLevels().length);
		assertEquals(12, SecurityLevelHandler.getById(99).getMinPasswordLength()); // unknown: lowest
		ServiceLevel tiny = ServiceLevelHandler.getDefaultLevel();
		assertEquals(4, tiny.getId());
		// The file sets only the daily limit of 100; the expected hourly value of 10, and 500
		// delayed events instead of the file's 10, come from the handler.
		assertEquals(10, tiny.getMaxApiHitsHourly());
		assertEquals(500, tiny.getMaxDelayedEvents());

		SystemFileHandler.deleteFile("securityLevel.xml");
		SystemFileHandler.deleteFile("serviceLevel.xml");
		SecurityLevelHandler.update();
		ServiceLevelHandler.update();
		// With both DB files deleted, the handlers fall back to their defaults: three security
		// levels, High among them, and three service levels with id 1 as the default.
		assertEquals(3, SecurityLevelHandler.getSecurityLevels().length);
		assertEquals(8, SecurityLevelHandler.getByName("High").getMinPasswordLength());
		assertEquals(1, ServiceLevelHandler.getDefaultLevel().getId());
		assertEquals(3, ServiceLevelHandler.getLevels().size());
	}

	@Test
	void nodeConfigValidatesAndSavesWithoutTheConsumedSections() throws Exception {
		NodeConfig cfg = new NodeConfig();
		// A blank config fails validation, as does one with a server URL but no components and one
		// listing the same component twice; a single PROD component passes.
		assertThrows(ConfigurationException.class, cfg::validate);
		cfg.setServerUrl("http://localhost:8080");
		assertThrows(ConfigurationException.class, cfg::validate);
		Component a = new Component();
		a.setType("PROD");
		cfg.setComponents(new Component[] { a, a });
		assertThrows(ConfigurationException.class, cfg::validate);
		cfg.setComponents(new Component[] { a });
		assertDoesNotThrow(cfg::validate);

		File json = new File(FileUtil.getConfigDir(), "node-config.json");
		File backup = new File(FileUtil.getConfigDir(), "node-config.json_backup");
		// The current node-config.json is read first and written back in finally, because the save
		// overwrites it.
		byte[] before = Files.readAllBytes(json.toPath());
		try {
			Properties update = new Properties();
			update.setProperty("AdminEmail", "a@example.com");
			cfg.setUpdateSharedProps(update);
			NodeConfig.cleanUpAndSaveToDisk(cfg, true);
			// Saving with true copies the previous file to node-config.json_backup before writing
			// the new one.
			assertEquals(new String(before, StandardCharsets.UTF_8), Files.readString(backup.toPath()));
			// Reading with comments allowed and unknown properties ignored lets the saved JSON be
			// checked field by field.
			NodeConfig saved = new ObjectMapper().enable(JsonParser.Feature.ALLOW_COMMENTS)
				.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(json, NodeConfig.class);
			assertEquals("http://localhost:8080", saved.getServerUrl());
			assertEquals("PROD", saved.getComponent("PROD").getType());
			// The shared-props update and the web proxies are not kept in the saved file:
			// updateSharedProps reads back empty and webProxies reads back null.
			assertTrue(saved.getUpdateSharedProps().isEmpty());
			assertNull(saved.getWebProxies());
		} finally {
			Files.write(json.toPath(), before);
			backup.delete();
		}
	}

	@Test
	void freshInstallationAndConfigCopyFollowTheMasterDbRows() throws Exception {
		// MasterDB is built by hand to point at a separate MasterDbTestDatabase, so ConfigUtil
		// opens its own connection to it.
		try (MasterDbTestDatabase db = new MasterDbTestDatabase(); Connection conn = db.connect(); Statement st = conn.createStatement()) {
			MasterDB master = new MasterDB();
			master.setDriver("com.mysql.cj.jdbc.Driver");
			master.setUrl(db.url);
			master.setUser("root");
			master.setP455("");
			assertTrue(ConfigUtil.isFreshInstallation(master));
			assertTrue(ConfigUtil.isConfigFilesCopyRequired(master));
			// One user row plus nine system-file rows turn both checks false.
			st.execute("INSERT INTO RB_USER_DATA (OBJ_ID, CUST_ID, LOGIN_NAME) VALUES (1, 1, 'admin')");
			for (int i = 0; i < 9; i++)
				st.execute("INSERT INTO RB_SYSTEM_FILE (FILE_NAME, FILE_TEXT) VALUES ('f" + i + "', 'x')");
			assertFalse(ConfigUtil.isFreshInstallation(master));
			assertFalse(ConfigUtil.isConfigFilesCopyRequired(master));
			// A URL to a database that does not exist makes the check throw ConfigurationException
			// instead of reporting a fresh installation.
			master.setUrl(db.url + "_missing");
			assertThrows(ConfigurationException.class, () -> ConfigUtil.isFreshInstallation(master));
		}
	}
}
