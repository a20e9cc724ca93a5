/*
 * Carries the runtime figures of one component on one node: customer, session, job and email
 * counts, a failure counter, the startup time and a status code. It is Serializable so it can be
 * stored in the shared component stats cache. The host name is fixed at construction from the
 * component URL that CompProps returns for this name and node, while the URLs, display name and
 * CompInfo are looked up again on every call. Customer and session counts and the uptime text are
 * shown only while the status equals ComponentStatus.STATUS_RUNNING. Instances order and print as
 * type, then an underscore, then name.
 */
package com.rb.util.engine.services.cache.stats.component;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.DateUtil;
import com.rb.util.engine.services.cache.config.component.CompInfo;
import com.rb.util.remote.ComponentStatus;
import com.rb.util.system.CompProps;
import com.rb.util.web.HttpUtil;

import java.io.Serializable;

public final class ComponentStats implements Comparable<ComponentStats>, Serializable {
    private static final long serialVersionUID = 2589763490387465766L;
    private final String m_hostName;
    private final String m_nodeName;

    private final String m_compType;
    private final String m_compName;

    private long m_startupTime;
    /**
     * Starts at 0 until setRuntimeStatus is called, and every status check here compares it with
     * ComponentStatus.STATUS_RUNNING.
     */
    private int m_runtimeStatus = 0;
    private int m_failureCounter = 0;
    private int m_numCustomers;

    private int m_numSessions;

    private int m_jobsCount;

    private int m_emailsCount;

    public ComponentStats(String compName , String nodeName, String compType) {
        m_compName = compName;
        m_nodeName = nodeName;
        m_compType = compType;
        // Runs after m_compName and m_nodeName are assigned, because getCompURL reads both; the
        // host name is computed once and is not refreshed if the configured URL changes later.
        m_hostName = HttpUtil.getHostName(getCompURL());
    }

    public String getCompName() {
        return m_compName;
    }

    public String getNodeName() {
        return m_nodeName;
    }

    public String getCompType() {
        return m_compType;
    }

    public boolean isProductionServer() {
        return CommonUtil.equals( m_compType, "PROD" );
    }

    public boolean isMasterServer() {
        return CommonUtil.equals( m_compType, "MASTER" );
    }

    public boolean isSecondaryServer() {
        return CommonUtil.inArgs(m_compType, "STORAGE", "ROUTER", "WEBAPI", "REST" );
    }

    public String getDisplayName() {
        return CompProps.getDisplayName(m_compName);
    }

    public String getCompURL() {
        return CompProps.getComponentURL( m_compName, m_nodeName );
    }

    public CompInfo getCompInfo() {
        return CompProps.getCompInfo( m_compName, m_nodeName );
    }

    public String getExternalURL() {
        return CompProps.getExternalURL(m_compName);
    }

    public String getInternalURL() {
        return CompProps.getInternalURL( m_compName, m_nodeName );
    }

    public String getHostName() {
        return m_hostName;
    }

    public int getRuntimeStatus() {
        return m_runtimeStatus;
    }

    /**
     * Returns the number of customers on the component.
     *
     * @return 0 if the component is not running
     */
    public int getNumCustomers() {
        // The stored count is kept while the component is not running and shows up again as soon
        // as the status is set back to running.
        return m_runtimeStatus == ComponentStatus.STATUS_RUNNING ? m_numCustomers : 0;
    }

    public void setNumCustomers(int value) {
        m_numCustomers = value;
    }

    /**
     * Returns the number of sessions on the component.
     *
     * @return 0 if the component is not running
     */
    public int getNumSessions() {
        return m_runtimeStatus == ComponentStatus.STATUS_RUNNING ? m_numSessions : 0;
    }
    
    public void setNumSessions(int value) {
        m_numSessions = value;
    }


    public int getJobsCount() {
        return m_jobsCount;
    }

    public int getEmailsCount()
    {
        return m_emailsCount;
    }

    public int getFailureCounter() {
        return m_failureCounter;
    }

    public void setFailureCounter(int value) {
        m_failureCounter = value;
    }

    /**
     * Counts up without limit; only setFailureCounter lowers or clears it.
     */
    public void incrFailureCounter() {
        m_failureCounter++;
    }

    public void setStartupTime(long startupTime) {
        m_startupTime = startupTime;
    }

    public void setEmailsCount(int emails) {
        m_emailsCount = emails;
    }

    public void setJobsCount(int jobsCount) {
        m_jobsCount = jobsCount;
    }

    public void setRuntimeStatus(int runtimeStatus) {
        m_runtimeStatus = runtimeStatus;
    }

    /**
     * Returns how long the component has been running (if it is running).
     *
     * @return blank string if the component is not running
     */
    public String getTimeRunning() {
        // An empty string is returned here, and also for a running component whose uptime is under
        // one minute, since every part below is then zero.
        if ( m_runtimeStatus != ComponentStatus.STATUS_RUNNING ) {
            return "";
        }

        long duration = System.currentTimeMillis() - m_startupTime;
        // Each step takes the whole units and keeps the remainder for the next, so an elapsed time
        // of two hour units plus five minute units gives days 0, hrs 2, mins 5 and the text 2h5m;
        // seconds are dropped.
        int days = (int) ( duration / DateUtil.MILLS_IN_DAY );
        duration %= DateUtil.MILLS_IN_DAY;
        int hrs = (int) ( duration / DateUtil.MILLS_IN_HOUR );
        duration %= DateUtil.MILLS_IN_HOUR;
        int mins = (int) ( duration / DateUtil.MILLS_IN_MINUTE );

        StringBuilder buff = new StringBuilder();
        // A part is written only when it is above zero, so a part of exactly zero is skipped
        // instead of printed as 0.
        if ( days > 0 )
            buff.append( days ).append( "d" );
        if ( hrs > 0 )
            buff.append( hrs ).append( "h" );
        if ( mins > 0 )
            buff.append( mins ).append( "m" );

        return buff.toString();
    }

    @Override
    public int compareTo(ComponentStats stats)
    {
        // Comparing the toString text sorts components by type first and then by name; the node is
        // not part of it, so the same component on two nodes compares as equal.
        return toString().compareTo(stats.toString());
    }

    @Override
    public String toString() {
        return m_compType + "_" + m_compName;
    }
}
