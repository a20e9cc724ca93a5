/*
 * Stores the single LicenseInfo in a cluster-wide Hazelcast ReplicatedMap under one fixed key. It
 * uses the same lazily created holder singleton as the database cache. getInfo returns null until
 * a license has been put.
 */
package com.rb.util.engine.services.cache.config.license;

import com.hazelcast.core.ReplicatedMap;
import com.rb.util.engine.services.cache.util.HazelcastCacheUtil;

/**
 * Hazelcast based License Info cache implementation.
 */
public final class HazelcastLicenseInfoCacheImpl implements ILicenseInfoCache {

    private static final String LICENSE_INFO_CACHE = "rb-license-info-cache";
    private static final String LICENSE_INFO_CACHE_KEY = "licenseInfo"; //Singleton, hard-coded!
    
    //<editor-fold defaultstate="collapsed" desc="Singleton">
     private static final class SingletonHolder {
            private static final ILicenseInfoCache instance = new HazelcastLicenseInfoCacheImpl();
        }

        private HazelcastLicenseInfoCacheImpl() {}
    //</editor-fold>

    public static final ILicenseInfoCache get() {
        return SingletonHolder.instance;
    }

    private final ReplicatedMap<String, LicenseInfo> m_licenseInfoMap =
            HazelcastCacheUtil.getReplicatedMap("rb_global", LICENSE_INFO_CACHE);

    @Override
    public LicenseInfo getInfo() {
      return m_licenseInfoMap.get(LICENSE_INFO_CACHE_KEY);
    }
    
    @Override
    public void put(LicenseInfo licenseInfo) {
       // Null is ignored, so this method cannot clear a cached license; only a later put replaces
       // it.
       if (licenseInfo == null) {
           return;
       }
       m_licenseInfoMap.put(LICENSE_INFO_CACHE_KEY, licenseInfo);
    }
}
