/*
 * Serializable holder of a runtime status code and a failure count, both zero on construction, so
 * it can be stored as a cluster map value.
 */
package com.rb.util.engine.services.cache.stats.login;

import java.io.Serializable;

public final class LoginStats implements Serializable {
   
    /**
     * Changing this value stops earlier serialized records from being read back.
     */
    private static final long serialVersionUID = 1686776855700580921L;

    private int m_runtimeStatus;    
    private int m_failureCounter;
    
    public LoginStats() {
        m_runtimeStatus = 0;
        m_failureCounter = 0;
    }
    
    public void setRuntimeStatus(int runtimeStatus) {
        m_runtimeStatus = runtimeStatus;
    }
    
    public void setFailureCounter(int value) {
        m_failureCounter = value;
    }
    
    public void incrFailureCounter() {
        // Plain increment with no locking.
        m_failureCounter++;
    }
    
    public int getFailureCounter() {
        return m_failureCounter;
    }
    
    
    public int getRuntimeStatus() {
        return m_runtimeStatus;
    }
}
