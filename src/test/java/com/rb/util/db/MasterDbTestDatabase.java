package com.rb.util.db;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import com.rb.util.core.DateUtil;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.database.DatabaseInfo;

/**
 * A fresh database on the local MariaDB (root, no password) holding the shipped master-DB schema;
 * close() drops it. registerAsRB() gives the one master DB of the test JVM.
 */
public final class MasterDbTestDatabase implements AutoCloseable {

	private static MasterDbTestDatabase rb;

	/**
	 * The shared master DB, registered as the default database "RB" (the name the library asks
	 * for). Idempotent: made on the first call, registered again if a test removed it, dropped when
	 * the JVM ends. Tests leave its rows as they found them.
	 */
	public static synchronized MasterDbTestDatabase registerAsRB() throws Exception {
		if (rb == null) {
			rb = new MasterDbTestDatabase();
			MasterDbTestDatabase db = rb;
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					db.close();
				} catch (Exception ignore) {
				}
			}));
		}
		if (DatabaseManager.getInfo("RB") == null) {
			long mins = 30 * DateUtil.MILLS_IN_MINUTE * DateUtil.MILLS_IN_MINUTE;
			GlobalCacheService.getDatabaseInfoCache().put(new DatabaseInfo("RB", "com.mysql.cj.jdbc.Driver", rb.url, "root", "",
				false, -1, 0, 1, 10, mins, mins, mins, 10), true);
		}
		return rb;
	}

	public static final String SERVER_URL = "jdbc:mysql://127.0.0.1:3306/";

	public final String name = "rbtest_" + Long.toString(System.nanoTime(), 36);
	public final String url = SERVER_URL + name;

	public MasterDbTestDatabase() throws Exception {
		try (Connection conn = DriverManager.getConnection(SERVER_URL + "test", "root", "");
				Statement st = conn.createStatement()) {
			st.execute("CREATE DATABASE " + name);
		}
		String schema;
		try (InputStream in = MasterDbTestDatabase.class.getResourceAsStream("/sql/mysql/schema.sql")) {
			schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			for (String sql : DbUtil.split(schema))
				st.execute(sql);
		}
	}

	public Connection connect() throws Exception {
		return DriverManager.getConnection(url, "root", "");
	}

	@Override
	public void close() throws Exception {
		try (Connection conn = DriverManager.getConnection(SERVER_URL + "test", "root", "");
				Statement st = conn.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + name);
		}
	}
}
