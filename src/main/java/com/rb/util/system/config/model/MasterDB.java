/*
 * Carries the connection settings for a master database: driver, url, user, the password in its
 * stored encoded form, and pool sizing and timeout values. The constructor fills the pool values
 * from SharedPropKey defaults, turning minute counts into milliseconds, and the setters let
 * callers override any field. isValid checks that the three identifying strings are present.
 * matches compares those three plus the stored password against a DatabaseInfo, so both checks use
 * identity fields only and ignore pool settings.
 */
package com.rb.util.system.config.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.rb.util.core.CommonUtil;
import com.rb.util.core.DateUtil;
import com.rb.util.engine.services.cache.config.database.DatabaseInfo;
import com.rb.util.system.CompressionEngine;
import com.rb.util.system.config.SharedPropKey;

/**
 * Ignoring these names, including valid from isValid, limits JSON reading and writing to driver,
 * url, user and p455, so the pool and timeout fields keep their constructor defaults unless set in
 * code.
 */
@JsonIgnoreProperties({ "valid", "poolType", "minConnections", "maxConnections", "maxInUseTimeMs", "maxIdleTimeMs", "maxLifetimeMs", "txIsolation", "connTimeoutSec" })
public class MasterDB {
	private String				driver;
	private String				url;
	private String				user;
	private String				p455;
	private int					poolType;
	private int					minConnections;
	private int					maxConnections;
	private long				maxInUseTimeMs;
	private long				maxIdleTimeMs;
	private long				maxLifetimeMs;
	private int					txIsolation		= java.sql.Connection.TRANSACTION_READ_COMMITTED;
	private int					connTimeoutSec;

	// ---- Constructor(s) ----

	public MasterDB() {
		// --- Set Defaults ---
		this.poolType = 0;
		this.minConnections = SharedPropKey.MinConnections.getIntDefault();
		this.maxConnections = SharedPropKey.MaxConnections.getIntDefault();
		// Each default is read in minutes and scaled by DateUtil.MILLS_IN_MINUTE; for example, 30
		// minutes becomes 1,800,000 ms when that constant is 60,000.
		this.maxInUseTimeMs = SharedPropKey.MaxInUseConnTimeMins.getIntDefault() * DateUtil.MILLS_IN_MINUTE;
		this.maxIdleTimeMs = SharedPropKey.MaxNotUsedConnTimeMins.getIntDefault() * DateUtil.MILLS_IN_MINUTE;
		this.maxLifetimeMs = SharedPropKey.MaxConnLifetimeMins.getIntDefault() * DateUtil.MILLS_IN_MINUTE;
		this.connTimeoutSec = -1;
	}

	// ---- Property(s) ----
	public String getDriver() {
		return driver;
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getP455() {
		return getP455(false);
	}

	// False returns p455 as stored, while true returns the CompressionEngine.decompress2 result,
	// so the field holds the encoded form.
	public String getP455(boolean unEncrypt) {
		if (unEncrypt) {
			return CompressionEngine.decompress2(p455);
		} else {
			return p455;
		}
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setP455(String p455) {
		this.p455 = p455;
	}

	public int getPoolType() {
		return poolType;
	}

	public void setPoolType(int poolType) {
		this.poolType = poolType;
	}

	public int getMinConnections() {
		return minConnections;
	}

	public void setMinConnections(int minConnections) {
		this.minConnections = minConnections;
	}

	public int getMaxConnections() {
		return maxConnections;
	}

	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	public long getMaxInUseTimeMs() {
		return maxInUseTimeMs;
	}

	public void setMaxInUseTimeMs(long maxInUseTimeMs) {
		this.maxInUseTimeMs = maxInUseTimeMs;
	}

	public long getMaxIdleTimeMs() {
		return maxIdleTimeMs;
	}

	public void setMaxIdleTimeMs(long maxIdleTimeMs) {
		this.maxIdleTimeMs = maxIdleTimeMs;
	}

	public long getMaxLifetimeMs() {
		return maxLifetimeMs;
	}

	public void setMaxLifetimeMs(long maxLifetimeMs) {
		this.maxLifetimeMs = maxLifetimeMs;
	}

	public int getTxIsolation() {
		return txIsolation;
	}

	public void setTxIsolation(int txIsolation) {
		this.txIsolation = txIsolation;
	}

	public int getConnTimeoutSec() {
		return connTimeoutSec;
	}

	public void setConnTimeoutSec(int connTimeoutSec) {
		this.connTimeoutSec = connTimeoutSec;
	}

	// ---- Method(s) ----
	public boolean isValid() {
		return (!CommonUtil.isNull(this.driver) &&
				!CommonUtil.isNull(this.url) &&
				!CommonUtil.isNull(this.user));
	}

	public boolean matches(DatabaseInfo databaseInfo) {
		// The password is compared in its stored form, so a match needs DatabaseInfo to hold the
		// same encoded string; databaseInfo must not be null.
		return (CommonUtil.equals(this.driver, databaseInfo.getDriver()) &&
				CommonUtil.equals(this.url, databaseInfo.getURL()) &&
				CommonUtil.equals(this.user, databaseInfo.getUserName()) &&
				CommonUtil.equals(this.p455, databaseInfo.getPassword()));
	}
}
