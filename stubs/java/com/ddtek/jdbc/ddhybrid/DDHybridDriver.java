/*
 * Stand-in for the DataDirect hybrid JDBC driver (commercial, not served by any public registry)
 * that DDCloudDatabasePool loads to reach databases through the hosted cloud data service. The
 * hosted service can't be had, so this driver hands each connection on to a MySQL/MariaDB server:
 *   jdbc:datadirect:ddhybrid://HOST:PORT;database=NAME   (NAME URL-encoded, as the pool writes it)
 * opens jdbc:mysql://HOST:PORT/NAME with the given user and password. Point the D2C_URL setting
 * at the local server, e.g. jdbc:datadirect:ddhybrid://127.0.0.1:3306.
 */
package com.ddtek.jdbc.ddhybrid;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class DDHybridDriver implements Driver {

	private static final String PREFIX = "jdbc:datadirect:ddhybrid://";

	static {
		try {
			DriverManager.registerDriver(new DDHybridDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String[] parts = url.substring(PREFIX.length()).split(";");
		String database = null;
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (eq > 0 && parts[i].substring(0, eq).trim().equalsIgnoreCase("database"))
				database = URLDecoder.decode(parts[i].substring(eq + 1).trim(), StandardCharsets.UTF_8);
		}
		if (database == null || database.isEmpty())
			throw new SQLException("No database in " + url);
		String hostAndPort = parts[0].endsWith("/") ? parts[0].substring(0, parts[0].length() - 1) : parts[0];
		return DriverManager.getConnection("jdbc:mysql://" + hostAndPort + "/" + database, info);
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
