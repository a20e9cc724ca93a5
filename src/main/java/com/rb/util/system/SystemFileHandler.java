/*
 * Stores named configuration texts as rows of the RB_SYSTEM_FILE table, matched by name without
 * regard to case, through the "RB" connection or a JDBC connection the caller supplies. saveFile
 * reads the row's UPDATED_AT first: when nothing comes back it inserts, otherwise it updates.
 * Reads reject more than one matching row. When the stored text counts as null under
 * CommonUtil.isNull, reads fall back to a classpath resource under /config/, but only for names in
 * CONFIGS_WITH_DEFAULTS. Further helpers pass password-typed shared properties through
 * CompressionEngine, copy SAML files and a fixed set of config files from the config directory
 * into the table, and open a separate master-database connection.
 */
package com.rb.util.system;

import com.rb.util.concurrent.ConcurrencyUtil;
import com.rb.util.core.AppServerFactory;
import com.rb.util.core.CommonUtil;
import com.rb.util.core.DirectoryTraversalException;
import com.rb.util.core.FileUtil;
import com.rb.util.core.Log;
import com.rb.util.core.PropsUtil;
import com.rb.util.db.DbConnection;
import com.rb.util.db.DbConnector;
import com.rb.util.db.DbUtil;
import com.rb.util.system.config.ConfigurationException;
import com.rb.util.system.config.PropertyType;
import com.rb.util.system.config.SharedPropKey;
import com.rb.util.system.config.model.MasterDB;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.apache.commons.io.IOUtils;

public class SystemFileHandler {
	
	/**
	 * Every statement wraps both sides in upper(), so names that differ only in case address the
	 * same row.
	 */
	private static final String FILE_LAST_UPDATE = "select UPDATED_AT as cnt from RB_SYSTEM_FILE where upper(FILE_NAME) = upper(?)";
	private static final String FILE_SELECT = "select FILE_NAME, FILE_TEXT from RB_SYSTEM_FILE where upper(FILE_NAME) = upper(?)";
	private static final String FILE_UPDATE = "update RB_SYSTEM_FILE set FILE_TEXT = ?, UPDATED_BY = ?, UPDATED_AT = ? "
			+ " where upper(FILE_NAME) = upper(?)";
	private static final String FILE_INSERT = "insert into RB_SYSTEM_FILE (FILE_NAME, FILE_TEXT, CREATED_BY, CREATED_AT, UPDATED_BY, UPDATED_AT) " 
			+ " values (?,?,?,?,?,?)";
	private static final String FILE_DELETE = "delete from RB_SYSTEM_FILE where upper(FILE_NAME) = upper(?)";

	/**
	 * Name of the JAAS configuration entry; it is also in ALL_CONFIGS, so the migration copies it.
	 */
	public static final String KEY_JAAS_CONF = "jaas.conf";
	
	/**
	 * Overwrites the text, updater and timestamp of an existing row and never creates one, so
	 * saveFile must pick between this and insertFile. A null userId is stored as -1.
	 */
	private static void updateFile(String name, String text, Long userId) throws Exception {
		DbConnection conn = null;
		PreparedStatement pst = null;
		try {	
			conn = DbConnector.getConnection("RB", false);
			if (userId == null)
				userId = -1L;
			Date updatedAt = new Date();
			pst = conn.prepareStatement(FILE_UPDATE);
			// The text is streamed as characters together with its length, so a null text fails
			// here with a NullPointerException before the statement runs.
			pst.setCharacterStream(1, new StringReader(text), text.length());
			pst.setLong(2, userId);
			DbUtil.setDate(pst, 3, updatedAt);
			pst.setString(4, name);
			pst.execute();
		} catch (Exception exc) {
			Log.log(exc);
			throw exc;
		} finally {
			DbUtil.close(pst, conn);
		}
	}

	/**
	 * Creates a row that records the same user and the same timestamp as both creator and updater;
	 * a null userId becomes -1.
	 */
	private static void insertFile(String name, String text, Long userId) throws Exception {
		DbConnection conn = null;
		PreparedStatement pst = null;
		try {	
			conn = DbConnector.getConnection("RB", false);
			if (userId == null)
				userId = -1L;
			Date createdAt = new Date();
			pst = conn.prepareStatement(FILE_INSERT);
			pst.setString(1, name);
			pst.setCharacterStream(2, new StringReader(text), text.length());
			pst.setLong(3, userId);
			DbUtil.setDate(pst, 4, createdAt);
			pst.setLong(5, userId);
			DbUtil.setDate(pst, 6, createdAt);
			pst.execute();
		} catch (Exception exc) {
			Log.log(exc);
			throw exc;
		} finally {
			DbUtil.close(pst, conn);
		}
	}

	/**
	 * Returns UPDATED_AT of the matching row, or null when no row matches; a second matching row
	 * raises an exception instead of one being picked.
	 */
	private static Date getFileUpdateDate(String name) throws Exception {
		DbConnection conn = null;
		try {	
			conn = DbConnector.getConnection("RB", false);
			PreparedStatement pst = conn.prepareStatement(FILE_LAST_UPDATE);		
			pst.setString(1, name);
			ResultSet rs = pst.executeQuery();
			int cnt = 0;
			Date updateDt = null;
			while (rs.next()) {
				cnt++;
				if (cnt > 1)
					throw new Exception("Multiple records in table RB_SYSTEM_FILE. File name: " + name);
				updateDt = rs.getTimestamp(1);
			}
			rs.close();
			return updateDt;
		} finally {
			DbUtil.close(null, conn);
		}
	}
	
	/**
	 * Upsert by name: an update timestamp selects updateFile and its absence selects insertFile.
	 * The lookup and the write each open and close their own connection.
	 */
	public static void saveFile(String name, String text, Long userId) throws Exception {
		DbConnection conn = null;
		try {	
			Date dt = getFileUpdateDate(name);
			if (dt == null)
				insertFile(name, text, userId);
			else
				updateFile(name, text, userId);
		} catch (Exception exc) {
			Log.log(exc);
			throw exc;
		} finally {
			DbUtil.close(null, conn);
		}
	}
	
	/**
	 * Returns FILE_TEXT of the single matching row as a string. When nothing usable is stored (no
	 * row, or text that CommonUtil.isNull rejects), the bundled default is returned instead, which
	 * is null for names without one. Example: getFile("events.xml") with no row yields the
	 * /config/events.xml resource.
	 */
	public static String getFile(String name) throws Exception {
		DbConnection conn = null;
		try {	
			conn = DbConnector.getConnection("RB", false);
			PreparedStatement pst = conn.prepareStatement(FILE_SELECT);
			pst.setString(1, name);
			ResultSet rs = pst.executeQuery();
			int recNum = 0;
			String text = null;
			while (rs.next()) {
				recNum++;
				if (recNum > 1)
					throw new Exception("Multiple Records for file '" + name + "' found in table 'RB_SYSTEM_FILE'");
				text = rs.getString(2);
			}
			rs.close();
			if (!CommonUtil.isNull(text))
				return text;

			Log.log("Content missing for " + name + ". Falling to defaults if available.");
			return getDefaultContent(name);
		} catch (Exception exc) {
			Log.log(exc);
			throw exc;
		} finally {
			DbUtil.close(null, conn);
		}
	}
	
	/**
	 * Same lookup as getFile, but returns the raw column bytes and has no default fallback, so it
	 * returns null when no row exists.
	 */
	public static byte[] getBytes(String name) throws Exception {
		DbConnection conn = null;
		try {	
			conn = DbConnector.getConnection("RB", false);
			PreparedStatement pst = conn.prepareStatement(FILE_SELECT);
			pst.setString(1, name);
			ResultSet rs = pst.executeQuery();
			int recNum = 0;
			byte[] text = null;
			while (rs.next()) {
				recNum++;
				if (recNum > 1)
					throw new Exception("Multiple Records for file '" + name + "' found in table 'RB_SYSTEM_FILE'");
				text = rs.getBytes(2);
			}
			rs.close();
			return text;
		} catch (Exception exc) {
			Log.log(exc);
			throw exc;
		} finally {
			DbUtil.close(null, conn);
		}
	}
	
	/**
	 * Works on a connection owned by the caller, which stays open; try-with-resources closes only
	 * the statement. Unlike the pooled variant, it does not reject duplicate rows.
	 */
	public static String getFile(String name, Connection connection) throws Exception {
		try (PreparedStatement pst = connection.prepareStatement(FILE_SELECT)) {
			pst.setString(1, name);
			ResultSet rs = pst.executeQuery();
			String text = null;
			if (rs.next()) {
				//only the first record is used here
				text = rs.getString(2);
			}
			rs.close();
			if (CommonUtil.isNull(text)) {
				Log.log("Content missing for " + name + ". Falling to defaults if available.");
				return getDefaultContent(name);
			} else {
				return text;
			}
		}
	}

	/**
	 * Runs getFile as a task submitted through ConcurrencyUtil and blocks until it finishes; a
	 * failure in getFile reaches the caller wrapped in the ExecutionException thrown by
	 * Future.get. Returns null when submitTask returns no future.
	 */
	public static String getFileInNewThread(final String name) throws Exception {
		Future<String> result = ConcurrencyUtil.submitTask(new Callable<String>(){
            @Override
            public String call() throws Exception {
                return getFile(name);
            }            
        });		
		return (result != null ? result.get() : null);
	}
	
	/**
	 * Opens a plain DriverManager connection from the master DB settings, not through DbConnector,
	 * so the caller must close it. Both a driver-loading failure and a connect failure surface as
	 * ConfigurationException.
	 */
	public static Connection getAdhocConnection(MasterDB masterDB) throws ConfigurationException {	
		Connection connection;
		try {
			// Loads the driver class by name so that DriverManager can resolve the URL to it.
			Class.forName(masterDB.getDriver());
		} catch (ClassNotFoundException e) {
			throw new ConfigurationException("Error loading database driver for master DB", e);
		}
		
		try {
			String password = masterDB.getP455(true);
			connection = DriverManager.getConnection(masterDB.getUrl(), masterDB.getUser(), password);
			// Extra step after connecting that DbUtil applies or skips depending on the driver
			// class name.
			DbUtil.unlockIfDDConnection(connection, DbUtil.isDataDirectDriver(masterDB.getDriver()));
		} catch (SQLException e) {
			throw new ConfigurationException("Error getting master DB connection", e);
		}
			
		return connection;
	}
	
	/**
	 * Deletes every row whose name matches, ignoring case; when no row matches, this is not an
	 * error.
	 */
	public static void deleteFile(String name) throws Exception {
		DbConnection conn = null;
		PreparedStatement pst = null;
		try {	
			conn = DbConnector.getConnection("RB", false);
			pst = conn.prepareStatement(FILE_DELETE);
			pst.setString(1, name);
			pst.execute();
		} catch (Exception exc) {
			Log.log(exc);
			throw exc;
		} finally {
			DbUtil.close(pst, conn);
		}
	}
	
	/**
	 * Answers true when the app server's webapps directory holds an entry named master or
	 * master.war, in any case. A missing webapps directory throws rather than returning false.
	 */
	public static boolean isMasterMachine() throws Exception {
		String webappsDir = AppServerFactory.getWebAppsDir();
		File webappsDirF = new File(webappsDir);
		if (webappsDirF.exists() && webappsDirF.isDirectory()) {
			File[] files = webappsDirF.listFiles();
			boolean masterFl = false;
			for (File ff : files) {
				String fn = ff.getName();
				if (fn.equalsIgnoreCase("master") || 
					fn.equalsIgnoreCase("master.war")) {			
					masterFl = true;
					break;
				} 
			} 
			return masterFl;
		} else 
			throw new Exception("No " + webappsDir + " directory exists");
	}

	/**
	 * Loads shared.properties from the table (or its default), then stores the three SAML files it
	 * names under the SharedPropKey names. The keystore is flagged as binary, so it is stored as
	 * Base64 text.
	 */
	public static void saveSAMLConfigurationFiles() throws Exception {
		String fileContents = getFile("shared.properties");
		Properties sharedProps = PropsUtil.getPropertiesFromText(fileContents);

		saveSAMLFile(SharedPropKey.IdPMetadataFile.name(), sharedProps.getProperty(SharedPropKey.IdPMetadataFile.name()), false);
		saveSAMLFile(SharedPropKey.SPKeyStoreFile.name(), sharedProps.getProperty(SharedPropKey.SPKeyStoreFile.name()), true);
		saveSAMLFile(SharedPropKey.SPMetadataFile.name(), sharedProps.getProperty(SharedPropKey.SPMetadataFile.name()), false);
	}

	/**
	 * A null-like file name means the property is unset, and nothing is saved. Read and save
	 * failures are written to the system log and rethrown. A file whose content is empty is read
	 * but not saved.
	 */
	private static void saveSAMLFile(String key, String fileName, boolean isBinary) throws Exception {
		String content = null;
		try {
			if (CommonUtil.isNull(fileName)) {
				return;
			} else {
				if (isBinary) {
					byte[] rawContent = FileUtil.readFullFile(new File(FileUtil.getConfigDir(), fileName));
					// Binary content is Base64-encoded so it can pass through saveFile, which only
					// takes text.
					content = CommonUtil.encodeBase64StringUTF8(rawContent);
				} else
					content = FileUtil.readTextFile(new File(FileUtil.getConfigDir(), fileName));
			}
		} catch (IOException e) {
			Log.logToSystem("Failed to save " + fileName + " to database. SAML feature may be impacted. Reason: " + e.getMessage());
			throw e;
		}
		if (!CommonUtil.isNull(content)) {			
			try {
				saveFile(key, content, null);
			} catch (Exception e) {
				Log.logToSystem("Error saving " + fileName + " to database. SAML feature may be impacted. Reason: " + e.getMessage());
				throw e;
			}
		}
	}
	
	/**
	 * Changes the given Properties object itself: each value whose key names a password-typed
	 * SharedPropKey is replaced by CompressionEngine.compress2 of it, and the whole set is then
	 * serialised. Keys that are not SharedPropKey names are left as they are; textToSharedProps
	 * reverses the step.
	 */
	public static String sharedPropsToText(Properties properties) throws Exception {
		for (Object o : properties.keySet()) {
			String key = (String) o;
			SharedPropKey sharedPropKey = null;
			// valueOf throws for names that are not enum constants, and such keys are treated as
			// plain properties.
			try {
				sharedPropKey = SharedPropKey.valueOf(key);
			} catch (IllegalArgumentException iex) {}
			if (sharedPropKey != null && sharedPropKey.getType() == PropertyType.password) {
				String currValue = (String)properties.get(o);
				// Putting a new value for an existing key does not add or remove keys, so the
				// keySet loop stays valid.
				properties.put(o, CompressionEngine.compress2(currValue));
			}
		}
		return PropsUtil.savePropertiesToText(properties);
	}
	
	
	/**
	 * Parses the text, then applies CompressionEngine.decompress2 to each password-typed value,
	 * which reverses sharedPropsToText.
	 */
	public static Properties textToSharedProps(String text) throws Exception {
		Properties properties = PropsUtil.getPropertiesFromText(text);
		for (Object o : properties.keySet()) {
			String key = (String) o;
			SharedPropKey sharedPropKey = null;
			try {
				sharedPropKey = SharedPropKey.valueOf(key);
			} catch (IllegalArgumentException iex) {}
			if (sharedPropKey != null && sharedPropKey.getType() == PropertyType.password) {
				String currValue = (String)properties.get(o);
				properties.put(o, CompressionEngine.decompress2(currValue));
			}
		}
		return properties;
	}
	
	
	/**
	 * Returns the classpath resource /config/<name> read as UTF-8 for names in
	 * CONFIGS_WITH_DEFAULTS, and null for any other name. Read errors are logged and also give
	 * null.
	 */
	private static String getDefaultContent(String name) {
		try {
			if (!CONFIGS_WITH_DEFAULTS.contains(name))
				return null;
			
			try (InputStream in = SystemFileHandler.class.getResourceAsStream("/config/" + name)) {
				return IOUtils.toString(in, StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			Log.logToSystem("Error retrieving default content for " + name, e);
		}
		return null;
	}
	
	/**
	 * Names that come with a bundled default under /config/; getDefaultContent and the migration
	 * both consult this set.
	 */
	private static final HashSet<String> CONFIGS_WITH_DEFAULTS = new HashSet<>();
	/**
	 * Every name the migration copies: the names with defaults plus further files that have none.
	 */
	private static final HashSet<String> ALL_CONFIGS;
	static {
		CONFIGS_WITH_DEFAULTS.add("events.xml");
		CONFIGS_WITH_DEFAULTS.add("fieldGroups.xml");
		CONFIGS_WITH_DEFAULTS.add("listItems.xml");
		CONFIGS_WITH_DEFAULTS.add("serviceLevel.xml");
		CONFIGS_WITH_DEFAULTS.add("defaultCards.xml");
		CONFIGS_WITH_DEFAULTS.add("legacyObjects.xml");
		CONFIGS_WITH_DEFAULTS.add("securityLevel.xml");
		CONFIGS_WITH_DEFAULTS.add("JavaClient.template");
		CONFIGS_WITH_DEFAULTS.add("PHPClient.template");
		CONFIGS_WITH_DEFAULTS.add("NodeClient.template");
		
		ALL_CONFIGS = new HashSet<String>();
		ALL_CONFIGS.add(new String(new char[] { 
				'l', 'i', 'c', 'e', 'n', 's', 'e', '.', 'x', 'm', 'l' }));	
		ALL_CONFIGS.add("shared.properties");
		ALL_CONFIGS.add("databases.xml");
		ALL_CONFIGS.add(KEY_JAAS_CONF);
		ALL_CONFIGS.add("amibuilds.info");
		ALL_CONFIGS.add("CustomClient.template");
		ALL_CONFIGS.addAll(CONFIGS_WITH_DEFAULTS);
	}

	/**
	 * Returns the live set rather than a copy, so a caller that modifies it changes which names
	 * get defaults.
	 */
	public static HashSet<String> getConfigFilesWithDefaultsAvailable() {
		return CONFIGS_WITH_DEFAULTS;
	}
	
	public static HashSet<String> getConfigFileNames() {
		return ALL_CONFIGS;
	}
	
	/**
	 * For each name in ALL_CONFIGS, reads the file from the config directory, or the bundled
	 * default when the file is missing or empty, and saves any non-empty text through saveFile
	 * with a null user, stored as -1. A resolve, read or save failure stops the run with its
	 * exception. Names with neither a file nor a default are skipped. The order follows HashSet
	 * iteration and is not defined.
	 */
	public static void loadPre_5_0_ConfigFilesToDb() throws Exception {
		Log.logToSystem("One time migration of config files from disk to DB");
		for (String fileName : getConfigFileNames()) {
			Log.logToSystem("[" + fileName + "] Processing...");
			File ff;
			try {
				// FileUtil.getFile can reject a name with DirectoryTraversalException; it is
				// logged and rethrown.
				ff = FileUtil.getFile(FileUtil.getConfigDir(), fileName);
			} catch (DirectoryTraversalException e) {
				Log.logToSystem("Error fetching " + fileName, e);
				throw e;
			}
			
			String text = null;
			if (ff.exists()) {
				Log.logToSystem("File exists");
				try {
					text = FileUtil.readTextFile(ff);
				} catch (IOException e) {
					Log.logToSystem("Error reading " + fileName, e);
					throw e;
				}
				if (CommonUtil.isNull(text))
					Log.logToSystem("File exists but content is empty. Fetching default.");
			} else {
				Log.logToSystem(fileName + " DOES NOT exist. Fetching default.");
			}
			
			if (CommonUtil.isNull(text)) {
				if (getConfigFilesWithDefaultsAvailable().contains(fileName)) {					
					try {
						// Same resource lookup as getDefaultContent, but here an IOException
						// propagates instead of turning into null.
						try (InputStream in = SystemFileHandler.class.getResourceAsStream("/config/" + fileName)) {
							text = IOUtils.toString(in, StandardCharsets.UTF_8);
						}
					} catch (IOException e) {
						Log.logToSystem("Error fetching defaults for " + fileName, e);
						throw e;
					}
					if (CommonUtil.isNull(text))
						Log.logToSystem("Default content is empty.");
					else 
						Log.logToSystem("Default Content-Length: " + text.length());
				} else {
					Log.logToSystem(fileName + " does not come with a default. Ignoring.");
				}
			} else {
				Log.logToSystem("Content-Length: " + text.length());
			}
			
			if (!CommonUtil.isNull(text)) {			
				try {
					SystemFileHandler.saveFile(fileName, text, null);
				} catch (Exception e) {
					Log.logToSystem("Error saving " + fileName + " contents to DB.", e);
					throw e;
				}
				Log.logToSystem("Content pushed to DB");
			}
		}
		
		Log.logToSystem("Migration of config files to DB complete.");		
	}
}
