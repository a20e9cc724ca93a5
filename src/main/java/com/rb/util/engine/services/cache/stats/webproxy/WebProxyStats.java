/*
 * Serializable per-proxy record pairing a fixed name and URL with a mutable runtime status and
 * failure count, both zero at construction. The name is its key in the web proxy stats cache, so
 * two records with the same name share one map entry.
 */
package com.rb.util.engine.services.cache.stats.webproxy;

import java.io.Serializable;

public final class WebProxyStats implements Serializable {
   
    private static final long serialVersionUID = -766740846737623102L;

    private int m_runtimeStatus;    
    private int m_failureCounter;
    /**
     * Serves as the map key, which is why it is final.
     */
    private final String m_name; 
    private final String m_URL; 
    
    public WebProxyStats(String name, String URL) {
        m_runtimeStatus = 0;
        m_failureCounter = 0;
        m_name = name;
        m_URL = URL;
    }
    
    public String getName() {
        return m_name;
    }
    
    public String getURL() {
        return m_URL;
    }
    
    public void setRuntimeStatus(int runtimeStatus) {
        m_runtimeStatus = runtimeStatus;
    }
    
    public void setFailureCounter(int value) {
        m_failureCounter = value;
    }
    
    public void incrFailureCounter() {
        m_failureCounter++;
    }
    
    public int getFailureCounter() {
        return m_failureCounter;
    }
    
    
    public int getRuntimeStatus() {
        return m_runtimeStatus;
    }

    /**
     * Lists only the identifying fields, leaving out status and counter.
     */
    @Override
    public String toString() {
        return "Name: " + m_name + ", URL: " + m_URL;
    }
}
