/*
 * Mutable, serializable bean that carries license details into the cluster cache held by
 * HazelcastLicenseInfoCacheImpl. Its fields are filled one at a time through setters. No field is
 * checked or derived from another. The expiration text and the expiration date are set separately,
 * and the about-to-expire flag is set directly rather than computed from the date.
 */
package com.rb.util.engine.services.cache.config.license;

import java.io.Serializable;
import java.util.Date;

public final class LicenseInfo implements Serializable {

    private static final long serialVersionUID = 385019186150538006L;

    /**
     * Defaults before any setter runs: edition 0, empty expiration text and maxUsers -1. The
     * remaining fields start as null, 0 or false.
     */
    private int    m_edition = 0;
    private String m_expirationStr = "";
    private Date   m_expirationDate;
    private int    m_maxUsers     = -1;
    private int    m_maxServers;
    private String m_customerID;
    private String m_systemName;
    private String m_hostName;
    private String m_adminEmail;
    private String m_errReason;
    private boolean m_aboutToExpire;

    public LicenseInfo() {
    }

    public void setEdition(int edition) {
        this.m_edition = edition;
    }

    public void setExpirationStr(String expirationStr) {
        this.m_expirationStr = expirationStr;
    }

    public void setExpirationDate(Date expirationDate) {
        this.m_expirationDate = expirationDate;
    }

    public void setMaxUsers(int maxUsers) {
        this.m_maxUsers = maxUsers;
    }

    public void setMaxServers(int maxServers) {
        this.m_maxServers = maxServers;
    }

    public void setCustomerID(String customerID) {
        this.m_customerID = customerID;
    }

    public void setSystemName(String systemName) {
        this.m_systemName = systemName;
    }

    public void setHostName(String hostName) {
        this.m_hostName = hostName;
    }

    public void setAdminEmail(String adminEmail) {
        this.m_adminEmail = adminEmail;
    }

    public void setErrReason(String errReason) {
        this.m_errReason = errReason;
    }

    public void setAboutToExpire(boolean aboutToExpire) {
        this.m_aboutToExpire = aboutToExpire;
    }

    public int getEdition() {
        return m_edition;
    }

    public String getExpirationStr() {
        return m_expirationStr;
    }

    public Date getExpirationDate() {
        return m_expirationDate;
    }

    public int getMaxUsers() {
        return m_maxUsers;
    }

    public int getMaxServers() {
        return m_maxServers;
    }

    public String getCustomerID() {
        return m_customerID;
    }

    public String getSystemName() {
        return m_systemName;
    }

    public String getHostName() {
        return m_hostName;
    }

    public String getAdminEmail() {
        return m_adminEmail;
    }

    public String getErrReason() {
        return m_errReason;
    }

    public boolean isAboutToExpire() {
        return m_aboutToExpire;
    }
}
