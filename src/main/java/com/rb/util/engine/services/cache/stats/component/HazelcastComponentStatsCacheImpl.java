/*
 * Keeps ComponentStats objects in a Hazelcast map named rb-component-stats-cache, which it gets
 * through HazelcastCacheUtil under rb_global, keyed by component name and node. One instance is
 * created lazily the first time get() is called. addStats only inserts and updateStats only
 * overwrites, so an entry must be added before it can be updated.
 */
package com.rb.util.engine.services.cache.stats.component;

import com.hazelcast.core.IMap;
import com.hazelcast.query.Predicate;
import com.hazelcast.query.Predicates;
import com.rb.util.core.CommonUtil;
import com.rb.util.engine.services.cache.util.HazelcastCacheUtil;

import java.util.Collection;

public final class HazelcastComponentStatsCacheImpl implements IComponentStatsCache {
    private static final String COMPONENT_STATS_CACHE = "rb-component-stats-cache";
    private final IMap<String, ComponentStats> m_compKeyVsComponentStatsMap;

    @Override
    public void addStats(ComponentStats componentStats) {
        if (componentStats == null) return;
        String key = getComponentKey(componentStats.getCompName(), componentStats.getNodeName());
        // putIfAbsent keeps the first stats stored for a key, so later addStats calls for the same
        // component and node are ignored.
        m_compKeyVsComponentStatsMap.putIfAbsent(key, componentStats);
    }

    @Override
    public void updateStats(ComponentStats componentStats) {
        if (componentStats == null) return;
        String key = getComponentKey(componentStats.getCompName(), componentStats.getNodeName());
        // replace writes only when the key already exists, so updating a component that was never
        // added stores nothing.
        m_compKeyVsComponentStatsMap.replace(key, componentStats);
    }

    private String getComponentKey(String componentName, String node) {
        return CommonUtil.concat( "_", componentName, node );
    }

    @Override
    public Collection<ComponentStats> getAll() {
        return m_compKeyVsComponentStatsMap.values();
     }

    @Override
    public Collection<ComponentStats> getByName(String compName) {
        // A null name returns null instead of an empty collection, so callers must check the
        // result.
        if ( CommonUtil.isNull(compName) ) return null;
        Predicate compNameMatches = Predicates.equal("compName", compName);
        return m_compKeyVsComponentStatsMap.values( compNameMatches );
    }

    @Override
    public void removeStats(String compStatsKey) {
        if ( CommonUtil.isNull(compStatsKey) ) return;
        // The key must be built the same way as getComponentKey builds it, and that helper is
        // private, so callers have to form it themselves.
        m_compKeyVsComponentStatsMap.delete( compStatsKey );
    }

    private static final class SingletonHolder {
        /**
         * The JVM initialises this holder class on the first call to get(), so the map is fetched
         * once, lazily, and without explicit locking.
         */
        private static final IComponentStatsCache instance = new HazelcastComponentStatsCacheImpl();
    }

    private HazelcastComponentStatsCacheImpl() {
        m_compKeyVsComponentStatsMap = HazelcastCacheUtil.getMap("rb_global", COMPONENT_STATS_CACHE);
    }

    /**
     * Do not invoke this method from method invoked from constructor. This will result in circular instantiation
     */
    public static final IComponentStatsCache get() {
        return SingletonHolder.instance;
    }


}
