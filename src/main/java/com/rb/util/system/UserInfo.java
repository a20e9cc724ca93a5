/*
 * Holds a user's customer id, login name, role, user id and creation date. Only the user id and
 * the default-customer flag lack final, and only the flag has a setter.
 */
package com.rb.util.system;

import com.rb.util.core.ISystemIds;

import java.util.Date;

public class UserInfo {
   private final long m_custId;
   private final String m_loginName;
   private final long m_role;
   private long m_userId;
   private boolean m_defCust = false;
   private Date m_createdAt;

   public UserInfo(long custId, long userId, String loginName) {
      m_custId=custId;
      m_loginName=loginName;
      m_userId=userId;
      // This constructor has no role, so -1 is stored and isAdmin and isISV then return false
      // unless a constant in ISystemIds is -1; m_createdAt stays null.
      m_role=-1;
   }

   public UserInfo(long custId, String loginName, long role, long userId, Date createdAt) {
      m_custId=custId;
      m_loginName=loginName;
      m_role=role;
      m_userId=userId;
      m_createdAt = createdAt;
   }

   public long getCustomerId() {
      return m_custId;
   }

   public String getLoginName() {
      return m_loginName;
   }

   // customer admin role
   public boolean isAdmin() {
      return m_role==ISystemIds.ROLE_ADMIN_ID;
   }

   // ISV role
   public boolean isISV() {
      return m_role==ISystemIds.ROLE_ISV_PARTNER_ID;
   }

   public long getRoleId() {
      return m_role;
   }

   public long getUserId() {
      return m_userId;
   }

   public boolean isDefCust() {
      return m_defCust;
   }

   public void setDefCust(boolean m_defCust) {
      this.m_defCust = m_defCust;
   }

   @Override
   public String toString() {
      // Only the login name is shown here; toStringAll includes every field.
      return m_loginName;
   }

   public String toStringAll() {
      return "UserInfo{" + "m_custId=" + m_custId + ", m_loginName='" + m_loginName + '\'' + ", m_role=" + m_role + ", m_userId=" + m_userId + ", m_defCust=" + m_defCust + ", m_createdAt=" + m_createdAt + '}';
   }
}
