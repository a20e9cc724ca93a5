/*
 * Contract for a shared collection of web proxy records, looked up, listed, counted and removed by
 * name.
 */
package com.rb.util.engine.services.cache.config.webproxy;

import java.util.Collection;

public interface IWebProxyInfoCache {
  public void put(WebProxyInfo webProxyInfo);
  public void remove(String webProxyName);
  public Collection<WebProxyInfo> getAll();
  public WebProxyInfo get(String webProxyName);
  public int count();
  public boolean contains(String webProxyName);
}
