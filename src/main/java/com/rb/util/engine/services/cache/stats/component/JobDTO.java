/*
 * Carries the details of one job between components: its id, type, customer, timestamps, status,
 * scheduling time, and the node, host and component type it belongs to. Jackson builds it from
 * JSON through the annotated constructor. The class has getters but no setters, so fields keep
 * their constructor values. It is Serializable so it can be sent or cached as a whole.
 */
package com.rb.util.engine.services.cache.stats.component;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public final class JobDTO implements Serializable {
    /**
     * A fixed serialVersionUID must match on the writing and reading sides, or Java serialization
     * rejects the stream.
     */
    private static final long serialVersionUID = 6497203272990612314L;
    private String m_hostName;
    private String m_compType;
    private String m_node;
    private String m_id;
    private boolean m_cancelable;
    private String m_type;
    private long m_custId;
    private long m_createdAt;
    private long m_startedAt;
    private String m_displayName;
    private String m_dbName;
    private String m_status;
    private long m_scheduledFor;
    private String m_typeString;
    private String m_hostId;

    /**
     * Each JSON property name matches a getter name, including typeAsString for getTypeAsString
     * and cancelable for isCancelable, so JSON that Jackson writes from this class can be read
     * back through this constructor. The value given as typeAsString is stored in m_typeString,
     * separate from type.
     */
    @JsonCreator
    public JobDTO(@JsonProperty("id") String id, @JsonProperty("cancelable") boolean cancelable, @JsonProperty("type") String type, @JsonProperty("custId") long custId, @JsonProperty("createdAt") long createdAt, @JsonProperty("startedAt") long startedAt, @JsonProperty("displayName") String displayName, @JsonProperty("dbName") String dbName, @JsonProperty("status") String status, @JsonProperty("scheduledFor") long scheduledFor, @JsonProperty("node") String node, @JsonProperty("compType") String compType, @JsonProperty("hostName") String hostName, @JsonProperty("typeAsString") String typeString, @JsonProperty("hostId") String hostId) {
        m_id = id;
        m_cancelable = cancelable;
        m_type = type;
        m_custId = custId;
        m_createdAt = createdAt;
        m_startedAt = startedAt;
        m_displayName = displayName;
        m_dbName = dbName;
        m_status = status;
        m_scheduledFor = scheduledFor;
        m_node = node;
        m_compType = compType;
        m_hostName = hostName;
        m_typeString = typeString;
        m_hostId = hostId;
    }

    public String getId() {
        return m_id;
    }

    public boolean isCancelable() {
        return m_cancelable;
    }

    public String getType() {
        return m_type;
    }

    public long getCustId() {
        return m_custId;
    }

    public long getCreatedAt() {
        return m_createdAt;
    }

    public long getStartedAt() {
        return m_startedAt;
    }

    public String getDisplayName() {
        return m_displayName;
    }

    @Override
    public String toString() {
        // Prints only the id, cancelable flag, type, customer id, both timestamps and display
        // name; the status, database, node, host, component type and scheduled time are left out.
        return "Job{" +
                "m_id='" + m_id + '\'' +
                ", m_cancelable=" + m_cancelable +
                ", m_type=" + m_type +
                ", m_custId=" + m_custId +
                ", m_createdAt=" + m_createdAt +
                ", m_startedAt=" + m_startedAt +
                ", m_displayName='" + m_displayName + '\'' +
                '}';
    }

    public String getDbName() {
        return m_dbName;
    }

    public String getStatus() {
        return m_status;
    }

    public long getScheduledFor() {
        return m_scheduledFor;
    }

    public String getNode() {
        return m_node;
    }

    public String getHostName()
    {
        return m_hostName;
    }

    public String getCompType()
    {
        return m_compType;
    }

    public String getTypeAsString()
    {
        return m_typeString;
    }

    public String getHostId() { return m_hostId; }
}
