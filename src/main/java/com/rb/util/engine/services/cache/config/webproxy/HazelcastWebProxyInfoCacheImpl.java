/*
 * Keeps WebProxyInfo records in a Hazelcast distributed map keyed by each record's getName value,
 * behind a lazily created singleton. Writes and deletes use set and delete, which do not return
 * the previous value. A null record, or a name that CommonUtil.isNull rejects, makes a method
 * return early, or return null or false, without touching the map.
 */
package com.rb.util.engine.services.cache.config.webproxy;

import com.hazelcast.core.IMap;
import com.rb.util.core.CommonUtil;
import com.rb.util.engine.services.cache.util.HazelcastCacheUtil;

import java.util.Collection;

public final class HazelcastWebProxyInfoCacheImpl implements IWebProxyInfoCache {
  private static final String WEB_PROXY_INFO_CACHE = "rb-web-proxy-info-cache";
  private final IMap<String, WebProxyInfo> m_webProxyKeyVsWebProxyInfoMap;

  private static final class SingletonHolder {
    private static final IWebProxyInfoCache instance = new HazelcastWebProxyInfoCacheImpl();
  }

  private HazelcastWebProxyInfoCacheImpl() {
    m_webProxyKeyVsWebProxyInfoMap = HazelcastCacheUtil.getMap("rb_global", WEB_PROXY_INFO_CACHE);
  }

  public static final IWebProxyInfoCache get() {
    return SingletonHolder.instance;
  }

  @Override
  public void put(WebProxyInfo webProxyInfo) {
    if (webProxyInfo == null) {
      return;
    }
    // A record whose name equals one already stored replaces it.
    m_webProxyKeyVsWebProxyInfoMap.set(webProxyInfo.getName(), webProxyInfo);
  }

  @Override
  public void remove(String webProxyName) {
    if (CommonUtil.isNull(webProxyName)) {
      return;
    }
    // Deleting a name that is not stored does nothing.
    m_webProxyKeyVsWebProxyInfoMap.delete(webProxyName);
  }

  @Override
  public Collection<WebProxyInfo> getAll() {
    return m_webProxyKeyVsWebProxyInfoMap.values();
  }

  @Override
  public WebProxyInfo get(String webProxyName) {
    if (CommonUtil.isNull(webProxyName)) {
      return null;
    }
    return m_webProxyKeyVsWebProxyInfoMap.get(webProxyName);
  }

  @Override
  public int count() {
    // Counts entries across the whole cluster map, not only this member's share.
    return m_webProxyKeyVsWebProxyInfoMap.size();
  }

  @Override
  public boolean contains(String webProxyName) {
    if (CommonUtil.isNull(webProxyName)) {
      return false;
    }
    return m_webProxyKeyVsWebProxyInfoMap.containsKey(webProxyName);
  }
}
