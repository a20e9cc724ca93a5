/*
 * Holds one immutable error log entry as read by ErrorRecordHandler, together with the customer it
 * was looked up for.
 */
package com.rb.util.system;

import com.rb.util.interfaces.ICustomer;

import java.util.Date;

public class ErrorRecord {

    private final ICustomer m_cust;

    private final long m_id;

    private final String m_serverName;

    private final String m_errorType;

    private final String m_errorMessage;

    private final String m_errorTrace;

    private final long m_createdBy;

    private final Date m_createdAt;

    /**
     * Package-private so records come from ErrorRecordHandler result rows; createdBy is -1 when
     * the error was logged without a user.
     */
    ErrorRecord(ICustomer cust, long id, String serverName, String errorType, String errorMessage, String errorTrace,
	    long createdBy, Date createdAt) {
	m_cust = cust;
	m_id = id;
	m_serverName = serverName;
	m_errorType = errorType;
	m_errorMessage = errorMessage;
	m_errorTrace = errorTrace;
	m_createdBy = createdBy;
	m_createdAt = createdAt;
    }

    public ICustomer getCustomer() {
	return m_cust;
    }

    public long getId() {
	return m_id;
    }

    public String getServerName() {
	return m_serverName;
    }

    public String getErrorType() {
	return m_errorType;
    }

    public String getErrorMessage() {
	return m_errorMessage;
    }

    /**
     * Shows just the message, so printing a record omits type, trace and server name.
     */
    @Override
    public String toString() {
	return m_errorMessage;
    }

    public String getErrorTrace() {
	return m_errorTrace;
    }

    public long getCreatedById() {
	return m_createdBy;
    }

    public Date getCreatedAt() {
	return m_createdAt;
    }

}
