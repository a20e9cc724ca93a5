/*
 * Contract for a cluster-wide table of keys by encryption mode, read or written whole or one mode
 * at a time.
 */
package com.rb.util.engine.services.cache.config.systemkeys;

import java.util.Map;

public interface ISystemKeysCache {
  public boolean keyExists();

  public Map<Integer, Map<String, byte[]>> getKeys();

  public void putKeys(Map<Integer, Map<String, byte[]>> secretKeyMap);

  public Map<String, byte[]> getSecretKeyFromMap(int encryptionMode);

  public void putSecretKeyInMap(int encryptionMode, Map<String, byte[]> keyMap);
}
