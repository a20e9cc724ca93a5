/*
 * Stand-in for the ExtEmbeddedConnection interface of the DataDirect JDBC drivers (commercial,
 * not served by any public registry): a connection that must be unlocked with the driver's code.
 */
package com.ddtek.jdbc.extensions;

import java.sql.SQLException;

public interface ExtEmbeddedConnection {

	boolean unlock(String unlockCode) throws SQLException;
}
