/*
 * Shared names for the global Hazelcast instance and for the member attributes and distributed
 * locks used to coordinate work across the cluster.
 */
package com.rb.util.engine.services.cluster;

public class ClusterConstants {
    
    //Names
    public static final String GLOBAL_INSTANCE_NAME = "rb_global";
    
    // Member attributes and locks    
    public static final String MEMBER_ATTR_NODE_NAME = "rb-node-name-attribute";
    public static final String CLUSTER_INIT_PHASE_LOCK_NAME = "rb-cluster-init-phase-lock";
    /**
     * Values ending in a hyphen become a per-item name once an identifier is appended.
     */
    public static final String MEMBER_ATTR_ACTIVE_SEARCH_NAME_PREFIX = "rb-active-search-";
    public static final String ACTIVE_SEARCH_ELECTION_LOCK_PREFIX = "rb-active-search-election-";
    public static final String MEMBER_ATTR_ACTIVE_STORAGE_NAME_PREFIX = "rb-active-storage-";
    public static final String ACTIVE_STORAGE_ELECTION_LOCK_PREFIX = "rb-active-storage-election-";
    public static final String RB_RELOCATE_MASTER_STORAGE_LOCK = "rb-relocate-master-storage-lock";
    public static final String CUSTOMER_UPDATE_PROCEDURE_LOCK_PREFIX = "rb-customer-update-procedure-";
    public static final String CUSTOMER_LOAD_PROCEDURE_LOCK_PREFIX = "rb-customer-load-procedure-";
    /**
     * Unlike the hyphen-ended prefixes above, this value ends in "-lock".
     */
    public static final String SYSTEM_UPDATE_PROCEDURE_LOCK_PREFIX = "rb-system-update-procedure-lock";
    
    
}
