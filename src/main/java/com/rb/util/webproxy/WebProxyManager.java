package com.rb.util.webproxy;

import java.util.Collection;

import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.webproxy.WebProxyInfo;

/**
 * The web proxies known to the cluster, kept in the web-proxy info cache.
 */
public final class WebProxyManager {

    public static Collection<WebProxyInfo> getInfos() {
        return GlobalCacheService.getWebProxyInfoCache().getAll();
    }

    public static int count() {
        return GlobalCacheService.getWebProxyInfoCache().count();
    }
}
