package com.rb.util.engine.services.cache.config.systemkeys;

import java.io.Serializable;
import java.util.Map;

/*
 * Serializable wrapper that holds the whole system keys map,
 * so it can be stored as a single value in the replicated cache
 */
public final class SystemKeysInfo implements Serializable {
  private static final long serialVersionUID = -6030604878676279826L;

  private Map<Integer, Map<String, byte[]>> m_secretKeyMap;

  public SystemKeysInfo(Map<Integer, Map<String, byte[]>> secretKeyMap) {
    m_secretKeyMap = secretKeyMap;
  }

  /**
   * Returns the live map, not a copy.
   */
  public Map<Integer, Map<String, byte[]>> getMap() {
    return m_secretKeyMap;
  }

  /**
   * Changes the wrapped map in place; the owner must store the wrapper again for the change to
   * reach the cache.
   */
  public void putInMap(int encryptionMode, Map<String, byte[]> keyMap) {
    m_secretKeyMap.put(encryptionMode, keyMap);
  }

  public Map<String, byte[]> getFromMap(int encryptionMode) {
    return m_secretKeyMap.get(encryptionMode);
  }
}
