/*
 * Contract for an authentication profile cache keyed by profile id; the Hazelcast implementation
 * throws UnsupportedOperationException for addAll and update, so only single-entry add, remove,
 * lookups and clear work there.
 */
package com.rb.util.engine.services.cache.profile.authentication;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

public interface IAuthProfileCache {
  public void add(String id, AuthenticationProfile authProfile);

  public void addAll(Map<String, AuthenticationProfile> idVsAuthProfileMap);

  public void update(String id, String name, Properties props, Date updatedAt);

  public void remove(String id);

  public AuthenticationProfile get(String id);

  public Collection<AuthenticationProfile> getByAuthType(int authType);
  public Collection<AuthenticationProfile> getAll();

  public void clear();
}
