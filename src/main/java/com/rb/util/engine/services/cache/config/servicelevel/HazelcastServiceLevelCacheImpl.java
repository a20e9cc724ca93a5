/*
 * Holds service levels in a Hazelcast replicated map from the "rb_global" group, keyed by id,
 * behind a lazily created singleton. It follows the security-level cache's pattern and adds getMax
 * and getDefault. Name lookup compares ServiceLevel.toString(), which is the raw untranslated
 * display name. getDefault returns the first level flagged default that iteration over the values
 * yields.
 */
package com.rb.util.engine.services.cache.config.servicelevel;

import com.hazelcast.core.ReplicatedMap;
import com.rb.util.core.CommonUtil;
import com.rb.util.engine.services.cache.util.HazelcastCacheUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public final class HazelcastServiceLevelCacheImpl implements IServiceLevelCache {

	private static final String SERVICE_LEVEL_CACHE = "rb-service-level-cache";

	private final ReplicatedMap<Integer, ServiceLevel> m_levelIdVsServiceLevelMap = HazelcastCacheUtil.getReplicatedMap("rb_global", SERVICE_LEVEL_CACHE);

	/**
	 * The holder class delays building the instance and its map until the first call to get().
	 */
	private static final class SingletonHolder {
		private static final IServiceLevelCache instance = new HazelcastServiceLevelCacheImpl();
	}

	private HazelcastServiceLevelCacheImpl() {
	}

	public static final IServiceLevelCache get() {
		return SingletonHolder.instance;
	}

	@Override
	public void add(ServiceLevel serviceLevel) {
		if (serviceLevel == null)
			return;
		m_levelIdVsServiceLevelMap.put(serviceLevel.getId(), serviceLevel);
	}

	@Override
	public int getLowest() {
		// Collections.min and Collections.max throw NoSuchElementException on an empty cache.
		return Collections.min(m_levelIdVsServiceLevelMap.keySet());
	}

	@Override
	public int getMax() {
		return Collections.max(m_levelIdVsServiceLevelMap.keySet());
	}

	@Override
	public ServiceLevel get(int levelId) {
		return m_levelIdVsServiceLevelMap.get(levelId);
	}

	@Override
	public ServiceLevel get(String levelName) {
		if (CommonUtil.isNull(levelName))
			return null;
		Collection<ServiceLevel> serviceLevels = m_levelIdVsServiceLevelMap.values();
		Iterator<ServiceLevel> iterator = serviceLevels.iterator();
		while (iterator.hasNext()) {
			ServiceLevel serviceLevel = iterator.next();
			// Exact, case-sensitive match on the raw display name. Translated names do not match.
			if (serviceLevel.toString().equals(levelName))
				return serviceLevel;
		}
		return null;
	}

	@Override
	public Collection<ServiceLevel> getAll() {
		return m_levelIdVsServiceLevelMap.values();
	}

	@Override
	public void remove(int levelId) {
		m_levelIdVsServiceLevelMap.remove(levelId);
	}

	@Override
	public ServiceLevel getDefault() {
		// Returns null when no stored level is flagged default. If several are flagged, which one
		// comes back depends on iteration order.
		Collection<ServiceLevel> serviceLevels = m_levelIdVsServiceLevelMap.values();
		Iterator<ServiceLevel> iterator = serviceLevels.iterator();
		while (iterator.hasNext()) {
			ServiceLevel serviceLevel = iterator.next();
			if (serviceLevel.isDefault())
				return serviceLevel;
		}
		return null;
	}

}
