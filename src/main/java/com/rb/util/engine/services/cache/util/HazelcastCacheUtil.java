/*
 * Looks up distributed structures (maps, sets, replicated maps, atomic longs) by name on a
 * Hazelcast instance that must already be running in this JVM under the given instance name. Each
 * method fetches the instance, throws CacheException when it is absent, and wraps any other
 * failure in CacheException with the cause attached, so callers deal with one unchecked exception
 * type. getLRUMap additionally edits the instance's map configuration before fetching the map,
 * setting LRU eviction and a per-node size limit.
 */
package com.rb.util.engine.services.cache.util;

import com.hazelcast.config.Config;
import com.hazelcast.config.MaxSizeConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IAtomicLong;
import com.hazelcast.core.IMap;
import com.hazelcast.core.ISet;
import com.hazelcast.core.ReplicatedMap;
import com.hazelcast.map.eviction.LRUEvictionPolicy;
import com.rb.util.engine.services.cache.CacheException;

public class HazelcastCacheUtil {
    
    public static <K, V> IMap<K, V> getLRUMap(String instanceName, String name, int desiredSize) {
        
        try {
            
            HazelcastInstance hazelcastInstance = Hazelcast.getHazelcastInstanceByName(instanceName);
            
            // getHazelcastInstanceByName returns null when no instance of that name was started in
            // this JVM.
            if (hazelcastInstance == null) {
                throw new CacheException("Error retrieving " + name + " from cluster " + instanceName + " as cluster instance was not found");
            }
            
            //Compute the desired map size based on partition counts/size
            double partitionCount = hazelcastInstance.getPartitionService().getPartitions().size();
            
            // Rounds desiredSize up to a multiple of the partition count: with 271 partitions and
            // desiredSize 1000, 1000/271 is about 3.69, ceil gives 4, and 4 times 271 gives 1084.
            // A negative size is made positive by abs before rounding, so -500 becomes 542, and
            // desiredSize 0 gives 0.
            int computedSize =  (int)(partitionCount * Math.ceil(Math.abs((double)(desiredSize/partitionCount))));

            Config config = hazelcastInstance.getConfig();
            
            // With PER_NODE the limit applies to each member separately, so the cluster as a whole
            // can hold up to computedSize times the member count.
            config.getMapConfig(name).setMapEvictionPolicy(LRUEvictionPolicy.INSTANCE).getMaxSizeConfig().setMaxSizePolicy(MaxSizeConfig.MaxSizePolicy.PER_NODE).setSize(computedSize);
            
            return hazelcastInstance.getMap(name);
            
        } catch(CacheException e) {
            // Rethrown unchanged so the not-found message is not wrapped again by the generic
            // handler below.
            throw e;
        } catch(Exception e) {
            throw new CacheException("Error retrieving " + name + " from cluster " + instanceName, e);
        }
    }
    
    /**
     * Plain lookup with no configuration changes; the map keeps whatever settings the instance
     * already has.
     */
    public static <K, V> IMap<K, V> getMap(String instanceName, String name) {
        
        try {
            
            HazelcastInstance hazelcastInstance = Hazelcast.getHazelcastInstanceByName(instanceName);
            
            if (hazelcastInstance == null) {
                throw new CacheException("Error retrieving " + name + " from cluster " + instanceName + " as cluster instance was not found");
            }
            
            return hazelcastInstance.getMap(name);
            
        } catch(CacheException e) {
            throw e;
        } catch(Exception e) {
            throw new CacheException("Error retrieving " + name + " from cluster " + instanceName, e);
        }
    }
    
    /**
     * Same lookup and error handling as getMap, returning a distributed set.
     */
    public static <K> ISet<K> getSet(String instanceName, String name) {
        
        try {
            
            HazelcastInstance hazelcastInstance = Hazelcast.getHazelcastInstanceByName(instanceName);
            
            if (hazelcastInstance == null) {
                throw new CacheException("Error retrieving " + name + " from cluster " + instanceName + " as cluster instance was not found");
            }
       
            return hazelcastInstance.getSet(name);
            
        } catch(CacheException e) {
            throw e;
        } catch(Exception e) {
            throw new CacheException("Error retrieving " + name + " from cluster " + instanceName, e);
        }
    }
    
    /**
     * Same lookup and error handling as getMap, returning a replicated map.
     */
    public static <K, V> ReplicatedMap<K, V> getReplicatedMap(String instanceName, String name) {
        
        try {
            
            HazelcastInstance hazelcastInstance = Hazelcast.getHazelcastInstanceByName(instanceName);
            
            if (hazelcastInstance == null) {
                throw new CacheException("Error retrieving " + name + " from cluster " + instanceName + " as cluster instance was not found");
            }
       
            return hazelcastInstance.getReplicatedMap(name);
            
        } catch(CacheException e) {
            throw e;
        } catch(Exception e) {
            throw new CacheException("Error retrieving " + name + " from cluster " + instanceName, e);
        }
    }
    
    /**
     * Same lookup and error handling as getMap, returning a cluster-wide atomic counter.
     */
    public static IAtomicLong getAtomicLong(String instanceName, String name) {
        
        try {
            
            HazelcastInstance hazelcastInstance = Hazelcast.getHazelcastInstanceByName(instanceName);
            
            if (hazelcastInstance == null) {
                throw new CacheException("Error retrieving atomicLong" + name + " from cluster " + instanceName + " as cluster instance was not found");
            }
       
            return hazelcastInstance.getAtomicLong(name);
            
        } catch(CacheException e) {
            throw e;
        } catch(Exception e) {
            throw new CacheException("Error retrieving atomicLong" + name + " from cluster " + instanceName, e);
        }
    }
}
