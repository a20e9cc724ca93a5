package com.rb.util.engine.services.cache.prodruntime;

import com.hazelcast.core.IMap;
import com.rb.util.core.CommonUtil;
import com.rb.util.engine.services.cache.util.HazelcastCacheUtil;

import java.util.Collection;

// Hazelcast Map setting and getting members information.
// Info include component name as key and Value is the Class ProdRuntimeInfo.

public final class HazelcastProdRuntimeInfoCacheImpl implements IProdRuntimeInfoCache {
  private static final String PROD_RUNTIME_INFO_CACHE = "rb-prod-runtime-info-cache";
  private final IMap<String, ProdRuntimeInfo> m_compNameVsProdRuntimeInfoMap;

  private static final class SingletonHolder {
    private static final IProdRuntimeInfoCache instance = new HazelcastProdRuntimeInfoCacheImpl();
  }


  private HazelcastProdRuntimeInfoCacheImpl() {
    m_compNameVsProdRuntimeInfoMap = HazelcastCacheUtil.getMap("rb_global", PROD_RUNTIME_INFO_CACHE);
  }

  public static final IProdRuntimeInfoCache get() {
    return SingletonHolder.instance;
  }



  /**
   * Remove a node from the component's runtime info.
   */
  @Override
  public void remove(String compName, String nodeName) {
    if (CommonUtil.isNull(compName) || CommonUtil.isNull(nodeName))
      return;

    // The processor runs against the entry for compName, so the read, change and write back happen
    // as one step for that key.
    m_compNameVsProdRuntimeInfoMap.executeOnKey(compName, new ProdRuntimeInfoUpdateEntryProcessor(ProdRuntimeInfoUpdateEntryProcessor.REMOVE_RUNTIME_INFO, nodeName));
  }

  /**
   * Add a node to the component's runtime info, creating it if needed.
   */
  @Override
  public void add(String compName, String nodeName) {
    if (CommonUtil.isNull(compName) || CommonUtil.isNull(nodeName))
      return;

    // Of the commands, only this one creates the entry when compName has none yet.
    m_compNameVsProdRuntimeInfoMap.executeOnKey(compName, new ProdRuntimeInfoUpdateEntryProcessor(ProdRuntimeInfoUpdateEntryProcessor.ADD_RUNTIME_INFO, nodeName));
  }

  /**
   * Get values of all the entry sets.
   */
  @Override
  public Collection<ProdRuntimeInfo> getAll() {
    return m_compNameVsProdRuntimeInfoMap.values();
  }

  @Override
  public ProdRuntimeInfo getByName(String compName) {
    if (CommonUtil.isNull(compName))
      return null;

    return m_compNameVsProdRuntimeInfoMap.get(compName);
  }

  @Override
  public ProdRuntimeInfo getByCustId(long custId) {
    // Scans every component's info and returns the first that holds custId, or null; cost grows
    // with the number of components.
    Collection<ProdRuntimeInfo> all = getAll();
    for (ProdRuntimeInfo serverProxy : all)
      if (serverProxy.hasCustomer(custId))
        return serverProxy;

    return null;
  }

  /**
   * Use entry processor to add customer id.
   */
  @Override
  public void addCustomer(String compName, Long custId) {
    // The processor skips components with no entry, so a customer is recorded only after add() has
    // created that component.
    if (CommonUtil.isNull(custId))
      return;

    m_compNameVsProdRuntimeInfoMap.executeOnKey(compName, new ProdRuntimeInfoUpdateEntryProcessor(ProdRuntimeInfoUpdateEntryProcessor.ADD_CUSTOMER, custId));
  }

  /**
   * Use entry processor to remove customer id.
   */
  @Override
  public void removeCustomer(String compName, Long custId) {
    if (CommonUtil.isNull(custId))
      return;

    // Leaves the entry in place even when its customer set becomes empty; only removing the last
    // node drops it.
    m_compNameVsProdRuntimeInfoMap.executeOnKey(compName, new ProdRuntimeInfoUpdateEntryProcessor(ProdRuntimeInfoUpdateEntryProcessor.REMOVE_CUSTOMER, custId));
  }

}
