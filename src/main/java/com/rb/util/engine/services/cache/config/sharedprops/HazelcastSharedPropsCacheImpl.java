/*
 * Keeps one SharedPropsCacheable in a Hazelcast replicated map under a fixed key, so every caller
 * of the lazily created singleton reads and replaces the same value. A null put is ignored, so
 * this class can replace a stored value but never clear it.
 */
package com.rb.util.engine.services.cache.config.sharedprops;

import com.hazelcast.core.ReplicatedMap;
import com.rb.util.engine.services.cache.util.HazelcastCacheUtil;

public final class HazelcastSharedPropsCacheImpl implements ISharedPropsCache {
  private static final String SHARED_PROPS_CACHE = "rb-shared-props-cache";
  private static final String SHARED_PROPS_CACHE_KEY = "sharedProps";

  private final ReplicatedMap<String, SharedPropsCacheable> m_sharedPropsMap;

  private static final class SingletonHolder {
    private static final ISharedPropsCache instance = new HazelcastSharedPropsCacheImpl();
  }

  private HazelcastSharedPropsCacheImpl() {
    m_sharedPropsMap = HazelcastCacheUtil.getReplicatedMap("rb_global", SHARED_PROPS_CACHE);
  }

  public static final ISharedPropsCache get() {
    return SingletonHolder.instance;
  }

  @Override
  public SharedPropsCacheable getProps() {
    // Returns null until a first put has stored a value.
    return m_sharedPropsMap.get(SHARED_PROPS_CACHE_KEY);
  }

  @Override
  public void put(SharedPropsCacheable sharedPropsCacheable) {
    if (sharedPropsCacheable == null) {
      return;
    }
    m_sharedPropsMap.put(SHARED_PROPS_CACHE_KEY, sharedPropsCacheable);
  }
}
