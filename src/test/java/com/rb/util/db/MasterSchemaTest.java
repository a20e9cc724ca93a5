/*
 * Checks the shipped master-DB schema and the classpath defaults against a fresh database. The
 * first test has the server prepare every MySQL statement held in static final String fields of
 * the listed classes, so any table or column they name that is missing from schema.sql fails. The
 * second reads two config files from an empty master DB and parses them.
 */
package com.rb.util.db;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import com.rb.util.system.DataManager;
import com.rb.util.system.ErrorRecordHandler;
import com.rb.util.system.SystemFileHandler;
import com.rb.util.system.UserManager;
import com.rb.util.xml.XmlUtil;

/** The shipped master-DB schema and classpath config defaults. */
class MasterSchemaTest {

	@Test
	void schemaLoadsAndTheLibrarySqlPreparesOnIt() throws Exception {
		try (MasterDbTestDatabase db = new MasterDbTestDatabase();
				Connection conn = DriverManager.getConnection(db.url + "?useServerPrepStmts=true&emulateUnsupportedPstmts=false", "root", "")) {
			try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT 1 FROM RB_CONN_TEST")) {
				assertTrue(rs.next());
			}
			// The server prepares every MySQL query of the classes that own master-DB SQL, so a
			// table or column missing from the schema fails here.
			int prepared = 0;
			for (Class<?> c : new Class<?>[] { SystemFileHandler.class, ErrorRecordHandler.class, UserManager.class,
					DataManager.class, DbUtil.class }) {
				for (Field f : c.getDeclaredFields()) {
					if (f.getType() != String.class || !Modifier.isStatic(f.getModifiers()) || !Modifier.isFinal(f.getModifiers()))
						continue;
					f.setAccessible(true);
					String sql = (String) f.get(null);
					// Only statements starting with select, insert, update or delete are tried,
					// and text containing "WITH (" is left out.
					if (sql == null || !sql.trim().matches("(?is)(select|insert|update|delete) .*") || sql.contains("WITH ("))
						continue;
					// Statements that end at an open IN are completed with one placeholder so they
					// parse, for example "... IN (" becomes "... IN (?)".
					if (sql.endsWith("IN ("))
						sql += "?)";
					else if (sql.endsWith(" IN"))
						sql += " (?)";
					conn.prepareStatement(sql).close();
					prepared++;
				}
			}
			// A floor of 15 catches the reflection scan silently matching too few fields.
			assertTrue(prepared >= 15, "prepared " + prepared);
		}
	}

	@Test
	void emptyMasterDbFallsBackToTheShippedLevels() throws Exception {
		// The new database has no stored files, so getFile must supply them from the shipped
		// defaults.
		try (MasterDbTestDatabase db = new MasterDbTestDatabase(); Connection conn = db.connect()) {
			// Both files parse and hold the elements their handlers read.
			assertNotNull(XmlUtil.getChildElement(XmlUtil.parse(SystemFileHandler.getFile("serviceLevel.xml", conn)), "LicenseLevel"));
			assertNotNull(XmlUtil.getChildElement(XmlUtil.parse(SystemFileHandler.getFile("securityLevel.xml", conn)), "SecurityLevel"));
		}
	}
}
