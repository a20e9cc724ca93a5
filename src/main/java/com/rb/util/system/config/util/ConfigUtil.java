/*
 * Answers two setup questions by opening an ad hoc connection to the given master database and
 * counting rows in one table each. An empty user-data table marks a fresh installation, and eight
 * or fewer system-file rows mean the config files must be copied.
 */
package com.rb.util.system.config.util;

import com.rb.util.system.SystemFileHandler;
import com.rb.util.system.config.model.MasterDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ConfigUtil {

	public static boolean isFreshInstallation(MasterDB masterDb) throws Exception {
		try (Connection connection = SystemFileHandler.getAdhocConnection(masterDb)) {
			PreparedStatement pst = connection.prepareStatement("SELECT COUNT(1) AS CNT FROM RB_USER_DATA");
			ResultSet rs = pst.executeQuery();
			// A query that returns no row falls through to false.
			if (rs.next() && rs.getInt("CNT") == 0)
				return true;
		}
		return false;
	}

	public static boolean isConfigFilesCopyRequired(MasterDB masterDb) throws Exception {
		try (Connection connection = SystemFileHandler.getAdhocConnection(masterDb)) {
			PreparedStatement pst = connection.prepareStatement("SELECT COUNT(1) AS CNT FROM RB_SYSTEM_FILE");
			ResultSet rs = pst.executeQuery();
			if (rs.next() && rs.getInt("CNT") <= 8)
				return true;
		}
		return false;
	}
}
