/*
 * Immutable record of the quota limits for one service level, plus a flag marking the default
 * level. The limits cover users, records, object and field definitions, portals, applications, API
 * hits, delayed events, storage and foreign languages. getDescription renders a subset of them as
 * localized, newline-separated text. Equality, hash code and ordering depend only on the id.
 */
package com.rb.util.engine.services.cache.config.servicelevel;

import com.rb.util.core.Language;
import com.rb.util.interfaces.IPickItem;

import java.io.Serializable;

public final class ServiceLevel implements IPickItem, Comparable<ServiceLevel>, Serializable {

	private static final long serialVersionUID = 976095225935108741L;

	private final int m_id;
	private final String m_displayName;
	private final int m_maxUsers;
	private final int m_maxObjectRecords;
	private final int m_maxObjectDefs;
	private final int m_maxFieldDefs;
	private final int m_maxPortals;
	private final int m_maxApplications;
	private final int m_maxApiHitsDaily;
	private final int m_maxApiHitsHourly;
	private final int m_maxDelayedEvents;
	private final int m_maxStorageMB;
	private final int m_maxForeignLangs;
	/**
	 * The cache's getDefault looks for a level with this flag set.
	 */
	private final boolean m_isDefault;

	public ServiceLevel(int id, String displayName, int maxUsers, int maxObjectRecords, int maxObjectDefs, int maxFieldDefs, int maxPortals, int maxApplications, int maxApiHitsDaily, int maxApiHitsHourly, int maxDelayedEvents, int maxStorageMB, int maxForeignLangs, boolean isDefault) {
		m_id = id;
		m_displayName = displayName;
		m_maxUsers = maxUsers;
		m_maxObjectRecords = maxObjectRecords;
		m_maxObjectDefs = maxObjectDefs;
		m_maxFieldDefs = maxFieldDefs;
		m_maxPortals = maxPortals;
		m_maxApplications = maxApplications;
		m_maxApiHitsDaily = maxApiHitsDaily;
		m_maxApiHitsHourly = maxApiHitsHourly;
		m_maxDelayedEvents = maxDelayedEvents;
		m_maxStorageMB = maxStorageMB;
		m_maxForeignLangs = maxForeignLangs;
		m_isDefault = isDefault;
	}

	public int getId() {
		return m_id;
	}

	@Override
	public String getSelectValue() {
		return Integer.toString(m_id);
	}

	public int getMaxUsers() {
		return m_maxUsers;
	}

	public int getMaxObjectRecords() {
		return m_maxObjectRecords;
	}

	public int getMaxObjectDefs() {
		return m_maxObjectDefs;
	}

	public int getMaxFieldDefs() {
		return m_maxFieldDefs;
	}

	public int getMaxPortals() {
		return m_maxPortals;
	}

	public int getMaxApplications() {
		return m_maxApplications;
	}

	public int getMaxApiHitsDaily() {
		return m_maxApiHitsDaily;
	}

	public int getMaxApiHitsHourly() {
		return m_maxApiHitsHourly;
	}

	public int getMaxDelayedEvents() {
		return m_maxDelayedEvents;
	}

	public int getMaxStorageMB() {
		return m_maxStorageMB;
	}

	public boolean isDefault() {
		return m_isDefault;
	}

	public String getMaxStorageStr(Language lang) {
		// The test is strictly greater, so exactly 1024 shows as "1024 MB". Integer division
		// truncates, so 2560 MB shows as 2 GB.
		if (m_maxStorageMB > 1024) {
			return lang.s("_0__GB", m_maxStorageMB / 1024);
		} else
			return lang.s("_0__MB", m_maxStorageMB);
	}

	public int getMaxForeignLangs() {
		return m_maxForeignLangs;
	}

	/**
	 * Lists users, records, portals, applications, storage and languages. Object and field
	 * definitions, API hits and delayed events are left out. Storage is formatted through
	 * getMaxStorageStr before being inserted.
	 */
	public String getDescription(Language lang) {
		StringBuilder buff = new StringBuilder();
		buff.append(lang.s("Max__number_of_users___0_", m_maxUsers)).append('\n');
		buff.append(lang.s("Max__number_of_object_records___0_", m_maxObjectRecords)).append('\n');
		buff.append(lang.s("Max_number_of_portals_0_", m_maxPortals)).append('\n');
		buff.append(lang.s("Max_number_of_installed_applications_", m_maxApplications)).append('\n');
		buff.append(lang.s("Max_storage_space_0_", getMaxStorageStr(lang))).append('\n');
		buff.append(lang.s("Max_number_of_foreign_languages_0", m_maxForeignLangs)).append('\n');
		return buff.toString();
	}

	@Override
	public String toString(Language lang) {
		String key = "newui.eu." + m_displayName;
		String value = lang.s(key);
		if (!key.equals(value))
			return value;
		return lang.s(m_displayName);
	}

	@Override
	public String toString() {
		return m_displayName;
	}

	@Override
	public int compareTo(ServiceLevel sl) {
		return (this.getId() - sl.getId());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ServiceLevel))
			return false;
		ServiceLevel sl = (ServiceLevel) obj;
		return (this.getId() == sl.getId());
	}

	@Override
	public int hashCode() {
		return getId();
	}

}
