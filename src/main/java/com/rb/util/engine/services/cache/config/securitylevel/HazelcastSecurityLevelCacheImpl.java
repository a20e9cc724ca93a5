/*
 * Keeps security levels in a Hazelcast replicated map from the "rb_global" group, keyed by level
 * id and reached through one lazily created singleton. add stores or replaces a level under its
 * id. Lookups go by id or by matching the level's default-language display text. getLowest reports
 * the smallest id held.
 */
package com.rb.util.engine.services.cache.config.securitylevel;

import com.hazelcast.core.ReplicatedMap;
import com.rb.util.core.CommonUtil;
import com.rb.util.engine.services.cache.util.HazelcastCacheUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public final class HazelcastSecurityLevelCacheImpl implements ISecurityLevelCache {

	private static final String SECURITY_LEVEL_CACHE = "rb-security-level-cache";

	private final ReplicatedMap<Integer, SecurityLevel> m_levelIdVsSecurityLevelMap = HazelcastCacheUtil.getReplicatedMap("rb_global", SECURITY_LEVEL_CACHE);

	/**
	 * Holder idiom: the instance and its map are built on the first call to get(), and class
	 * initialisation makes that creation happen once.
	 */
	private static final class SingletonHolder {
		private static final ISecurityLevelCache instance = new HazelcastSecurityLevelCacheImpl();
	}

	private HazelcastSecurityLevelCacheImpl() {
	}

	public static final ISecurityLevelCache get() {
		return SingletonHolder.instance;
	}

	@Override
	public void add(SecurityLevel securityLevel) {
		if (securityLevel == null)
			return;
		m_levelIdVsSecurityLevelMap.put(securityLevel.getId(), securityLevel);
	}

	@Override
	public int getLowest() {
		// Collections.min throws NoSuchElementException when the cache holds no levels.
		return Collections.min(m_levelIdVsSecurityLevelMap.keySet());
	}

	@Override
	public SecurityLevel get(int levelId) {
		return m_levelIdVsSecurityLevelMap.get(levelId);
	}

	@Override
	public SecurityLevel get(String levelName) {
		if (CommonUtil.isNull(levelName))
			return null;
		Collection<SecurityLevel> securityLevels = m_levelIdVsSecurityLevelMap.values();
		Iterator<SecurityLevel> iterator = securityLevels.iterator();
		while (iterator.hasNext()) {
			SecurityLevel securityLevel = iterator.next();
			// Linear scan comparing against SecurityLevel.toString(), which is the
			// default-language display text, so a name in any other language never matches.
			if (securityLevel.toString().equals(levelName))
				return securityLevel;
		}
		return null;
	}

	@Override
	public Collection<SecurityLevel> getAll() {
		// Returns the map's values collection itself rather than a snapshot.
		return m_levelIdVsSecurityLevelMap.values();
	}

	@Override
	public void remove(int levelId) {
		m_levelIdVsSecurityLevelMap.remove(levelId);
	}

}
