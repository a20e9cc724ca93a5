/*
 * Finds which component serves a customer, first from the local production runtime cache and
 * otherwise by asking the router component. It also checks that the login component answers. The
 * router URL is looked up from the component selector cache on every request rather than stored.
 * Router calls run inside RetryTask and pass through RemoteUtil.checkError, so an error reply
 * reaches the caller as RemoteException.
 */
package com.rb.util.remote;

import com.rb.util.core.RetryTask;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.prodruntime.ProdRuntimeInfo;
import com.rb.util.formats.HTTPClient;
import com.rb.util.system.CompProps;

import java.util.HashMap;
import java.util.Map;

public final class RouterProxy {

    /**
     * Resolved on each call, so every retry attempt uses whatever URL is currently cached for
     * ROUTER.
     */
    private static String getRouterURL() {return GlobalCacheService.getComponentSelectorCache().getComponentURL("ROUTER");}

    public static String findServerByCustomer(final long custId) throws Exception {
        // Cache-only lookup: returns null when the customer has no runtime entry and never
        // contacts the router.
        ProdRuntimeInfo prodRuntimeInfo = GlobalCacheService.getProdRuntimeInfoCache().getByCustId(custId);
        return prodRuntimeInfo != null ? prodRuntimeInfo.getCompName() : null;
    }  //findServerByCustomer

    //returns the cached component name of the customer, otherwise asks the router
    public static String findOrLoadCustomer(final long custId) throws Exception {
        ProdRuntimeInfo prodRuntimeInfo = GlobalCacheService.getProdRuntimeInfoCache().getByCustId(custId);
        if (prodRuntimeInfo != null) return prodRuntimeInfo.getCompName();

        // On a cache miss the router is asked with findOrLoad; its reply body is returned as the
        // component name and is not put into the cache here.
        final Map<String, String> params = RemoteUtil.getParams("findOrLoad", custId);
        RetryTask<String> task = new RetryTask<String>() {
            public String doTask() throws Exception {
                String result = HTTPClient.sendRequestWithToken("GET", getRouterURL(), params);
                stopRetry();
                return result;
            }
        };
        String str = task.run();
        return RemoteUtil.checkError(str);
    }  //findOrLoadCustomer

    public static String selectServerForNewCustomer(final long custId) throws Exception {
        // Always asks the router and never consults the runtime cache.
        Map<String, String> params = RemoteUtil.getParams("selectServerForNewCustomer", custId);
        RetryTask<String> task = new RetryTask<String>() {
            public String doTask() throws Exception {
                String result = HTTPClient.sendRequestWithToken("GET", getRouterURL(), params);
                stopRetry();
                return result;
            }
        };
        String str = task.run();
        return RemoteUtil.checkError(str);
    }  //selectServerForNewCustomer

    public static String isLoginComponentAlive() throws Exception {
        // Sends an X-RB-loginCheck: true header with no parameters, once, without RetryTask or
        // checkError, so the raw reply or the exception reaches the caller.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-RB-loginCheck", "true");
        return HTTPClient.sendRequestWithToken("GET", CompProps.getLoginURL(), headers, null);
    }  //isLoginComponentAlive

}  //RouterProxy
