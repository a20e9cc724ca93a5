/*
 * Keeps authentication profiles keyed by id in one cluster-wide Hazelcast map, reached through a
 * lazily created singleton; add, remove, get and clear act on single keys or on the whole map, and
 * getByAuthType filters the values with a query on the authType attribute.
 */
package com.rb.util.engine.services.cache.profile.authentication;

import com.hazelcast.core.IMap;
import com.hazelcast.query.Predicate;
import com.hazelcast.query.Predicates;
import com.rb.util.core.CommonUtil;
import com.rb.util.engine.services.cache.util.HazelcastCacheUtil;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

public final class HazelcastGlobalAuthProfileCacheImpl implements IAuthProfileCache {
  private static final String GLOBAL_AUTHENTICATION_PROFILE_CACHE = "rb-global-authentication-profile-cache";
  private final IMap<String, AuthenticationProfile> m_idVsAuthenticationProfileMap;

  /**
   * The holder class is loaded only on the first call to get, so the map is looked up once and
   * class initialization makes creating the instance thread-safe.
   */
  private static final class SingletonHolder {
    private static final IAuthProfileCache instance = new HazelcastGlobalAuthProfileCacheImpl();
  }

  private HazelcastGlobalAuthProfileCacheImpl() {
    m_idVsAuthenticationProfileMap = HazelcastCacheUtil.getMap("rb_global",
        GLOBAL_AUTHENTICATION_PROFILE_CACHE);
  }

  public static final IAuthProfileCache get() {
    return SingletonHolder.instance;
  }

  @Override
  public void add(String id, AuthenticationProfile authProfile) {
    if (CommonUtil.isNull(id) || authProfile == null)
      return;

    // set stores the profile without fetching the previous value, unlike put.
    m_idVsAuthenticationProfileMap.set(id, authProfile);
  }

  @Override
  public void addAll(Map<String, AuthenticationProfile> idVsAuthProfileMap) {
    throw new UnsupportedOperationException("addAll operation not supported");
  }

  @Override
  public void update(String id, String name, Properties props, Date updatedAt) {
    throw new UnsupportedOperationException("update operation not supported");
  }

  @Override
  public void remove(String id) {
    if (CommonUtil.isNull(id))
      return;

    // delete likewise removes the entry without returning the old value.
    m_idVsAuthenticationProfileMap.delete(id);
  }

  @Override
  public AuthenticationProfile get(String id) {
    return m_idVsAuthenticationProfileMap.get(id);
  }

  @Override
  public Collection<AuthenticationProfile> getByAuthType(int authType) {
    // A negative type yields null rather than an empty collection.
    if (authType < 0)
      return null;

    // The query runs where the data is held and matches profiles whose getAuthType equals the
    // given value.
    Predicate authTypePredicate = Predicates.equal("authType", authType);
    return m_idVsAuthenticationProfileMap.values(authTypePredicate);
  }

  @Override
  public Collection<AuthenticationProfile> getAll() {
    return m_idVsAuthenticationProfileMap.values();
  }

  @Override
  public void clear() {
    m_idVsAuthenticationProfileMap.clear();
  }
}
