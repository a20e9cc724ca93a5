package com.rb.util.engine.services.cache.prodruntime;

import java.util.Collection;

// Hazelcast Map setting and getting members information.
// Info include component name as key and Value is the Class ProdRuntimeInfo.

public interface IProdRuntimeInfoCache {

  // Remove a node from the component's runtime info.
  public void remove(String compName, String nodeName);

  // Add a node to the component's runtime info, creating it if needed.
  public void add(String compName, String nodeName);

  // Get values of all the entry sets.
  public Collection<ProdRuntimeInfo> getAll();

  /**
   * Null for a null name or a component with no entry.
   */
  public ProdRuntimeInfo getByName(String compName);

  /**
   * First component whose customer set holds custId, or null when none does.
   */
  public ProdRuntimeInfo getByCustId(long custId);

  // Use entry processor to add customer id.
  public void addCustomer(String compName, Long custId);

  // Use entry processor to remove customer id.
  public void removeCustomer(String compName, Long custId);


}
