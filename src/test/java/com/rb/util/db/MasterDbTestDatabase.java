package com.rb.util.db;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * A fresh database on the local MariaDB (root, no password) holding the shipped master-DB schema;
 * close() drops it.
 */
public final class MasterDbTestDatabase implements AutoCloseable {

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
