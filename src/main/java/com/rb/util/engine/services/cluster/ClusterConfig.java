/*
 * Immutable wrapper around a cluster configuration file name; it counts as valid only when
 * CommonUtil.isNull does not reject that name.
 */
package com.rb.util.engine.services.cluster;

import com.rb.util.core.CommonUtil;

public final class ClusterConfig {
    
    private final String m_configFileName;
       
    public ClusterConfig(String configFileName) {
        m_configFileName = configFileName;
    }    
 
    public String getConfigFileName() {
        return m_configFileName;
    }
    
    public boolean isValid() {
                
        return !CommonUtil.isNull(m_configFileName);        
    }
      
    @Override
    public String toString() {
        return "config name: " + m_configFileName;
    }
}
