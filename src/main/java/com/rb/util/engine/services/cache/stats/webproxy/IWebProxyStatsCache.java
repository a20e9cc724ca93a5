/*
 * Contract for a name-keyed set of web proxy statistics: add, replace, list all, remove by name.
 */
package com.rb.util.engine.services.cache.stats.webproxy;

import java.util.Collection;

public interface IWebProxyStatsCache {
    public void addStats(WebProxyStats webProxyStats);
    public void updateStats(WebProxyStats webProxyStats);
    public Collection<WebProxyStats> getAll();
    public void removeStats(String webProxyName);
}
