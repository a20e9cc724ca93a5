/*
 * Two kinds of cluster: the global one and tenant clusters.
 */
package com.rb.util.engine.services.cluster;

public enum ClusterType {
    GLOBAL,
    TENANT
}
