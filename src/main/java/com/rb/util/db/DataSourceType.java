/*
 * Lists external data source kinds, each with a numeric code and a description.
 */
package com.rb.util.db;

/**
 * External Data source types
 */
public enum DataSourceType {

	DATASOURCE_EXT_TABLES(1, "External Tables from System Schema"), DATASOURCE_REMOTE_DB(2, "Remote Database"),
	DATASOURCE_D2C(3, "DataDirect Cloud");

	int		m_code;
	String	m_description;

	DataSourceType(int code, String description) {
		m_code = code;
		m_description = description;
	}

	/**
	 * Codes 2 and 3 map to their own constants; any other code, including 1 and unknown values,
	 * yields DATASOURCE_EXT_TABLES.
	 */
	public static DataSourceType getFromCode(int code) {
		if (code == DataSourceType.DATASOURCE_REMOTE_DB.m_code)
			return DataSourceType.DATASOURCE_REMOTE_DB;
		else if (code == DataSourceType.DATASOURCE_D2C.m_code)
			return DataSourceType.DATASOURCE_D2C;
		else
			return DataSourceType.DATASOURCE_EXT_TABLES;
	}

	public int getCode() {
		return m_code;
	}

}
