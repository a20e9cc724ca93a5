/*
 * Operations a cluster handle offers: start it from a ClusterConfig, stop it, report its state and
 * member addresses, and add, remove and query string attributes on members.
 */
package com.rb.util.engine.services.cluster;

import java.util.Map;

public interface ICluster {
          
    public void start(ClusterConfig config);
    public void stop();
    public boolean isActive();
    public boolean isRunning();
    public String[] getMemberAddresses();
    public boolean addMemberAttribute(String attributeName, String attributeValue);
    public boolean removeMemberAttribute(String value);
    public boolean checkAttribute(String attributeName, String attributeValue);
    public String getName();
    public ClusterType getType();
    public Map<String, Object> getAttributes(String attributeName, String attributeValue);            
}
