/*
 * Lazily creates and hands out one Hazelcast-backed cluster handle, bound to the global instance
 * name and typed GLOBAL, and returns that same handle on every later call.
 */
package com.rb.util.engine.services.cluster;

import com.rb.util.engine.services.cluster.hazelcast.HazelcastClusterImpl;

public final class GlobalClusterService {
       
    private static ICluster m_cluster;
    
    public static ICluster getCluster() {        
        
        if (m_cluster == null) {            
            m_cluster = new HazelcastClusterImpl(ClusterConstants.GLOBAL_INSTANCE_NAME, ClusterType.GLOBAL);
        } 
        
        return m_cluster;
    }
}
