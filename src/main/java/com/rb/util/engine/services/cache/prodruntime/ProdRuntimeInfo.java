/*
 * Holds, for one component name, the set of node names it runs on and the set of customer ids
 * assigned to it; instances are values in a Hazelcast map and are changed there through the entry
 * processor, which adds and removes nodes and customers.
 */
package com.rb.util.engine.services.cache.prodruntime;

import com.rb.util.core.CommonUtil;
import com.rb.util.system.CompProps;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public final class ProdRuntimeInfo implements Serializable {
  private final String m_compName;
  private final Set<String> m_nodeNames;
  private Set<Long> m_custIds = new HashSet<>();

  public ProdRuntimeInfo(String compName) {
    m_compName = compName;
    m_nodeNames = new HashSet<>();
  }

  public void addNode(String nodeName) {
    m_nodeNames.add(nodeName);
  }

  public void removeNode(String nodeName) {
    m_nodeNames.remove(nodeName);
  }

  public int countNodes() {
    return m_nodeNames.size();
  }

  public String getCompName() {
    return m_compName;
  }

  public String getExternalURL() {
    return CompProps.getExternalURL(getCompName());
  }



  public int getCustomerCount() {
    return m_custIds.size();
  }

  /**
   * Returns the live set, so changes made by the caller alter this object.
   */
  public Set<Long> getCustomerIds() {
    return m_custIds;
  }

  public boolean hasCustomer(Long custId) {
    return m_custIds.contains(custId);
  }

  public boolean addCustomer(long custId) {
    return m_custIds.add(custId);
  }

  public boolean removeCustomer(long custId) {
    return m_custIds.remove(custId);
  }

  /**
   * Equality and hash use only the component name, so two infos with different nodes or customers
   * still compare equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ProdRuntimeInfo))
      return false;

    ProdRuntimeInfo s = (ProdRuntimeInfo) obj;
    return CommonUtil.equals(getCompName(), s.getCompName());
  }

  @Override
  public int hashCode() {
    return (getCompName() != null) ? getCompName().hashCode() : 0;
  }

  @Override
  public String toString() {
    return m_compName;
  }
}
