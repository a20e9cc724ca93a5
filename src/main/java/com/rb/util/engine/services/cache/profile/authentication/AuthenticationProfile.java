/*
 * Serializable record of an authentication profile: customer id, profile id and auth type are
 * fixed at construction, while name, properties and update time can be replaced together through
 * update.
 */
package com.rb.util.engine.services.cache.profile.authentication;

import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

public final class AuthenticationProfile implements Serializable {
  private static final long serialVersionUID = -4561968172479366914L;

  private final long m_custId;
  private final String m_id;
  private final int m_authType;

  private String m_name;
  private Date m_updatedAt;
  private Properties m_props;

  public AuthenticationProfile(long custId, String id, String name, int authType, Date updatedAt, Properties props) {
    m_custId = custId;
    m_id = id;

    m_name = name;
    m_authType = authType;
    m_updatedAt = updatedAt;
    m_props = props;
  }

  public long getCustId() {
    return m_custId;
  }

  public String getId() {
    return m_id;
  }

  public String getName() {
    return m_name;
  }

  /**
   * The global cache queries the attribute "authType" through this getter, since no field has that
   * name, so renaming it breaks lookups by type.
   */
  public int getAuthType() {
    return m_authType;
  }

  public Date getUpdatedAt() {
    return m_updatedAt;
  }

  /**
   * Returns the stored Properties object itself, not a copy, so edits by the caller change this
   * profile.
   */
  public Properties getProperties() {
    return m_props;
  }

  public void update(String name, Properties props, Date updatedAt) {
    m_name = name;
    m_props = props;
    m_updatedAt = updatedAt;
  }

  @Override
  public String toString() {
    // Prints every field, including the full properties object.
    return "AuthenticationProfile{" + 
        "m_custId=" + m_custId +
        ", m_id='" + m_id + '\'' +
        ", m_name='" + m_name + '\'' +
        ", m_authType=" + m_authType +
        ", m_updatedAt=" + m_updatedAt +
        ", m_props=" + m_props +
        '}';
  }
}
