/*
 * Keeps one LoginStats record in a Hazelcast map on the global instance, always under the same
 * fixed key, so every member reads and writes the same entry. The map is looked up once, when the
 * lazily built singleton is first created through get(). addStats only seeds the entry,
 * updateStats overwrites it, and getStats reads it back.
 */
package com.rb.util.engine.services.cache.stats.login;

import com.hazelcast.core.IMap;
import com.rb.util.engine.services.cache.util.HazelcastCacheUtil;
import com.rb.util.engine.services.cluster.ClusterConstants;

public final class HazelcastLoginStatsCacheImpl implements ILoginStatsCache {
    
    private static final String LOGIN_STATS_CACHE = "rb-login-stats-cache";
    private static final String LOGIN_STATS_KEY = "loginStats";
     
    private final IMap<String, LoginStats> m_loginStatsMap;    
    
    /**
     * If the global instance is not running, getMap throws an unchecked CacheException here;
     * inside the holder's static initializer that surfaces as ExceptionInInitializerError on the
     * first get().
     */
    private HazelcastLoginStatsCacheImpl() {
        m_loginStatsMap = HazelcastCacheUtil.<String, LoginStats>getMap(ClusterConstants.GLOBAL_INSTANCE_NAME, LOGIN_STATS_CACHE); 
    }

    @Override
    public void addStats(LoginStats loginStats) {   
        
        if (loginStats == null) {return;}        
        // putIfAbsent keeps an existing record, so a second add is ignored; replacing needs
        // updateStats.
        m_loginStatsMap.putIfAbsent(LOGIN_STATS_KEY, loginStats);
    }

    @Override
    public void updateStats(LoginStats loginStats) {
        
        if (loginStats == null) {return;}
        m_loginStatsMap.set(LOGIN_STATS_KEY, loginStats);
    }
    
    @Override
    public LoginStats getStats() {
        // Null until something has been added or set.
        return m_loginStatsMap.get(LOGIN_STATS_KEY);
    }
    
    private static final class SingletonHolder {
        private static final ILoginStatsCache instance = new HazelcastLoginStatsCacheImpl();
    }
    
    public final static ILoginStatsCache get() {
        return SingletonHolder.instance;
    }
}
