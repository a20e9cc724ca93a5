/*
 * Stores the system key table, a map from encryption mode to a map of named byte arrays, as one
 * SystemKeysInfo under a fixed key of a Hazelcast replicated map. Whole-table reads and writes
 * fetch or replace that single value. A per-mode write reads the wrapper, changes it and writes it
 * back under a distributed lock taken from GlobalCacheService. Reads return null while nothing is
 * stored.
 */
package com.rb.util.engine.services.cache.config.systemkeys;

import com.hazelcast.core.ReplicatedMap;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.util.HazelcastCacheUtil;

import java.util.HashMap;
import java.util.Map;

public final class HazelcastSystemKeysCacheImpl implements ISystemKeysCache {
  private static final String SYSTEM_KEYS_CACHE = "rb-system-keys-cache";
  private static final String SYSTEM_KEYS_CACHE_KEY = "systemKeys";
  private static final String SYSTEM_KEYS_LOCK = "rb-system-keys-lock";

  /**
   * This class only uses the key SYSTEM_KEYS_CACHE_KEY in this map.
   */
  private final ReplicatedMap<String, SystemKeysInfo> m_secretKeyMap;

  private static final class SingletonHolder {
    private static final ISystemKeysCache instance = new HazelcastSystemKeysCacheImpl();
  }

  private HazelcastSystemKeysCacheImpl() {
    m_secretKeyMap = HazelcastCacheUtil.getReplicatedMap("rb_global", SYSTEM_KEYS_CACHE);
  }

  public static final ISystemKeysCache get() {
    return SingletonHolder.instance;
  }

  @Override
  public boolean keyExists() {
    return m_secretKeyMap.containsKey(SYSTEM_KEYS_CACHE_KEY);
  }

  @Override
  public Map<Integer, Map<String, byte[]>> getKeys() {
    SystemKeysInfo systemKeysInfo = m_secretKeyMap.get(SYSTEM_KEYS_CACHE_KEY);
    if (systemKeysInfo != null) {
      return systemKeysInfo.getMap();
    }
    return null;
  }

  @Override
  public void putKeys(Map<Integer, Map<String, byte[]>> secretKeyMap) {
    if (secretKeyMap == null) {
      return;
    }
    // Wraps the given map in a new SystemKeysInfo and replaces the whole table, dropping any modes
    // stored earlier; this path does not take the lock.
    SystemKeysInfo info = new SystemKeysInfo(secretKeyMap);
    m_secretKeyMap.put(SYSTEM_KEYS_CACHE_KEY, info);
  }

  @Override
  public Map<String, byte[]> getSecretKeyFromMap(int encryptionMode) {
    SystemKeysInfo systemKeysInfo = m_secretKeyMap.get(SYSTEM_KEYS_CACHE_KEY);
    if (systemKeysInfo != null) {
      // Null here means either that no table is stored or that the table has no entry for this
      // mode.
      return systemKeysInfo.getFromMap(encryptionMode);
    }
    return null;
  }

  @Override
  public void putSecretKeyInMap(int encryptionMode, Map<String, byte[]> keyMap) {
    if (keyMap == null) {
      return;
    }
    // Every mode shares the one wrapper, so its read and write back hold a lock; otherwise a
    // concurrent store of another mode would be overwritten.
    GlobalCacheService.getDistributedLockCache().lock(SYSTEM_KEYS_LOCK);
    try {
      SystemKeysInfo systemKeysInfo = m_secretKeyMap.get(SYSTEM_KEYS_CACHE_KEY);
      if (systemKeysInfo == null) {
        // The first per-mode store creates the table, so putKeys need not run first.
        systemKeysInfo = new SystemKeysInfo(new HashMap<Integer, Map<String, byte[]>>());
      }
      systemKeysInfo.putInMap(encryptionMode, keyMap);
      m_secretKeyMap.put(SYSTEM_KEYS_CACHE_KEY, systemKeysInfo);
    } finally {
      GlobalCacheService.getDistributedLockCache().unlock(SYSTEM_KEYS_LOCK);
    }
  }
}
