/*
 * Shares one pooled connection manager, sized from SharedProps, among every HttpClient that
 * createHttpClient builds, so all proxy clients draw on the same connection limits. Each client
 * gets the SharedProps socket read timeout and the caller's request config with its connect
 * timeout overridden. cleanup and getStats report on and trim that shared pool.
 */
package com.rb.util.comm;

import com.rb.util.core.Log;
import com.rb.util.system.SharedProps;

import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.SocketConfig;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public final class ProxyComms {
	private static PoolingHttpClientConnectionManager httpClientConnectionManager = null;
	
	static {
		//Initialize the HTTP client
		initialize();
	}
	
	private static void initialize() {
		if(httpClientConnectionManager == null) {
			httpClientConnectionManager = new PoolingHttpClientConnectionManager();
			httpClientConnectionManager.setMaxTotal(SharedProps.getProxyCommsMaxConnections());
			httpClientConnectionManager.setDefaultMaxPerRoute(SharedProps.getProxyCommsMaxPerRoute());
		}
	}
	
	public static HttpClient createHttpClient(RequestConfig requestConfig) {
        //No issues as long as use Connection time out and Socket timeout specified at the request level
        SocketConfig config = SocketConfig.custom() .setSoTimeout(SharedProps.getProxyCommsHTTPTimeout()).build();
        // copy keeps the caller's other request settings and builds a new config, so the passed
        // object is untouched and only the connect timeout is replaced by the SharedProps value.
        requestConfig = RequestConfig.copy(requestConfig).setConnectTimeout(SharedProps.getHTTPConnectTimeOut()).build(); //Use what is specified in shared props only
        // Every call returns a new client, but all of them lease connections from the same static
        // manager.
        return HttpClients.custom().setConnectionManager(httpClientConnectionManager).setDefaultSocketConfig(config).setDefaultRequestConfig(requestConfig).build();		
	}
	
    public static void cleanup(long idleTime, TimeUnit timeUnit) {
    	// Cleanup is skipped when the manager was never built; expired connections go first, then
    	// those idle past idleTime.
    	if(httpClientConnectionManager != null) {
        	Log.log(null, "connections", "ProxyComms(Before cleanup): " + getStats(), Log.LOG_IMPORTANT);
        	
	        httpClientConnectionManager.closeExpiredConnections();
	        httpClientConnectionManager.closeIdleConnections(idleTime, timeUnit);
	        
	    	Log.log(null, "connections", "ProxyComms(After cleanup): " + getStats(), Log.LOG_IMPORTANT);
    	}
    }

    /**
     * Gives the leased, available and pending totals of the shared pool, or "NA" when there is
     * none.
     */
    public static String getStats() {
    	if(httpClientConnectionManager != null) {
        	return httpClientConnectionManager.getTotalStats().toString();
    	} else {
    		return "NA";
    	}
    }

}
