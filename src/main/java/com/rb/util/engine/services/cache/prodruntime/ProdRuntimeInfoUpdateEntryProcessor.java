/*
 * Applies one change to a component's runtime info inside its map entry: the command code picks
 * whether to add or remove a node or a customer, and the single argument supplies the node name or
 * the customer id.
 */
package com.rb.util.engine.services.cache.prodruntime;

import com.hazelcast.map.AbstractEntryProcessor;
import com.rb.util.core.CommonUtil;

import java.util.Map;

public final class ProdRuntimeInfoUpdateEntryProcessor extends AbstractEntryProcessor<String, ProdRuntimeInfo> {
  private static final long serialVersionUID = 3652224424785915644L;

  private int m_command;
  private Object[] m_value;

  static final int ADD_RUNTIME_INFO = 0;
  static final int ADD_CUSTOMER = 1;
  static final int REMOVE_CUSTOMER = 2;
  static final int REMOVE_RUNTIME_INFO = 3;

  /**
   * Callers pass exactly one value; any other count makes process leave the entry as it was.
   */
  ProdRuntimeInfoUpdateEntryProcessor(int command, Object... value) {
    m_command = command;
    m_value = value;
  }

  @Override
  public Object process(Map.Entry<String, ProdRuntimeInfo> entry) {
    ProdRuntimeInfo prodRuntimeInfo = entry.getValue();

    switch (m_command) {
      case ADD_RUNTIME_INFO:
        if (m_value == null || m_value.length != 1)
          break;
        // Only adding a node may create a missing entry; the other commands skip an absent entry.
        if (prodRuntimeInfo == null)
          prodRuntimeInfo = new ProdRuntimeInfo(entry.getKey());

        prodRuntimeInfo.addNode((String) m_value[0]);

        break;

      case ADD_CUSTOMER:
        if (prodRuntimeInfo == null || m_value == null || m_value.length != 1)
          break;

        prodRuntimeInfo.addCustomer(CommonUtil.toLong(m_value[0]));

        break;

      case REMOVE_CUSTOMER:
        if (prodRuntimeInfo == null || m_value == null || m_value.length != 1)
          break;

        prodRuntimeInfo.removeCustomer(CommonUtil.toLong(m_value[0]));

        break;

      case REMOVE_RUNTIME_INFO:
        if (prodRuntimeInfo == null || m_value == null || m_value.length != 1)
          break;

        prodRuntimeInfo.removeNode((String) m_value[0]);
        // no nodes left: setting null drops the entry
        if (prodRuntimeInfo.countNodes() == 0)
          prodRuntimeInfo = null;

        break;
    }

    // Stores the changed object back as the entry value; an unknown command or a skipped case
    // writes back the unchanged value. Example: with nodes {a, b}, removing a stores {b}; removing
    // b afterwards leaves no nodes.
    entry.setValue(prodRuntimeInfo);

    return null;
  }

}
