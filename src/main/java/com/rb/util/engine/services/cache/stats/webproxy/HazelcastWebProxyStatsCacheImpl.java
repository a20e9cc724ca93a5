/*
 * Keeps one WebProxyStats record per proxy name in a Hazelcast map on the global instance, reached
 * through a lazily built singleton. Records are keyed by getName(), so adding seeds only names not
 * yet present, updating touches only names already present, and removal deletes by name. All
 * members of the cluster share the same entries.
 */
package com.rb.util.engine.services.cache.stats.webproxy;

import com.hazelcast.core.IMap;
import com.rb.util.core.CommonUtil;
import com.rb.util.engine.services.cache.util.HazelcastCacheUtil;
import com.rb.util.engine.services.cluster.ClusterConstants;

import java.util.Collection;

public final class HazelcastWebProxyStatsCacheImpl implements IWebProxyStatsCache {
    
    private static final String WEBPROXY_STATS_CACHE = "rb-web-proxy-stats-cache";
    
    private final IMap<String, WebProxyStats> m_webProxyStatsMap;    
    
    private HazelcastWebProxyStatsCacheImpl() {
        m_webProxyStatsMap = HazelcastCacheUtil.<String, WebProxyStats>getMap(ClusterConstants.GLOBAL_INSTANCE_NAME, WEBPROXY_STATS_CACHE);
    }

    @Override
    public void addStats(WebProxyStats webProxyStats) {   
        
        if (webProxyStats == null) {return;}        
        // An existing record under the same name is kept, so a repeated add changes nothing.
        m_webProxyStatsMap.putIfAbsent(webProxyStats.getName(), webProxyStats);
    }

    @Override
    public void updateStats(WebProxyStats webProxyStats) {
        
        if (webProxyStats == null) {return;}
        // replace does nothing when the name is absent, so a record must go through addStats
        // before updates take effect.
        m_webProxyStatsMap.replace(webProxyStats.getName(), webProxyStats);        
    }
    
    @Override
    public Collection<WebProxyStats> getAll() {
        // Empty when no proxy has been added.
        return m_webProxyStatsMap.values();
    }

    @Override
    public void removeStats(String webProxyName) {
        // Names rejected by CommonUtil.isNull are skipped; delete discards the old value instead
        // of returning it.
        if  (CommonUtil.isNull(webProxyName)) { return; }    
        m_webProxyStatsMap.delete(webProxyName);       
    }
    
    private static final class SingletonHolder {
        private static final IWebProxyStatsCache instance = new HazelcastWebProxyStatsCacheImpl();
    }
    
    public final static IWebProxyStatsCache get() {
        return SingletonHolder.instance;
    }
}
