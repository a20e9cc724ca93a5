/*
 * Keeps two process-wide Apache HTTP clients, built once when the class loads: a pooled client
 * whose limits and timeouts come from SharedProps for general internal requests, and a
 * one-connection client for log requests. Both public execute methods go through one private
 * helper that unwraps the request, runs it on the chosen client and wraps the response. Failures
 * are logged and rethrown. close shuts both clients, while cleanup and getStats act only on the
 * common pool's manager.
 */
package com.rb.util.comm;

import com.rb.util.core.Log;
import com.rb.util.formats.HTTPRequestWrapper;
import com.rb.util.formats.HTTPResponseWrapper;
import com.rb.util.system.SharedProps;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.SocketConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public final class InternalComms {	
		//Handle all the threads doing multiple internal comm within the process
		private static PoolingHttpClientConnectionManager m_commonManager = null;
		private static CloseableHttpClient m_commonClient = null;
		private static CloseableHttpClient m_logClient = null;
				
		static {
			//Initialize the HTTP client
			initializeClient();
		}
			
		/**
		 * Each null check builds only a client that is missing; the static block calls this once
		 * when the class loads.
		 */
		private static void initializeClient() {
			
			if(m_commonClient == null) {
				m_commonManager = new PoolingHttpClientConnectionManager();
				m_commonManager.setMaxTotal(SharedProps.getInternalCommsMaxConnections());
				m_commonManager.setDefaultMaxPerRoute(SharedProps.getInternalCommsMaxPerRoute());
                // The SoTimeout from SharedProps is the read timeout on every pooled socket; the
                // connect timeout is set separately through the default request config.
                SocketConfig config = SocketConfig.custom() .setSoTimeout(SharedProps.getInternalCommsHTTPTimeout()).build();
				RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(SharedProps.getHTTPConnectTimeOut()).build();
				m_commonClient = HttpClients.custom().setConnectionManager(m_commonManager).setDefaultSocketConfig(config).setDefaultRequestConfig(requestConfig).build();
			}
			
			if(m_logClient == null) {
				PoolingHttpClientConnectionManager mgr = new PoolingHttpClientConnectionManager();
				// With a total and per-route limit of 1, at most one log request holds a
				// connection at a time, and other log callers wait for it.
				mgr.setMaxTotal(1);
				mgr.setDefaultMaxPerRoute(1);
				m_logClient = HttpClients.custom().setConnectionManager(mgr).build();
			}
		}
		
		/**
		 * Execute request with the given client, logging and rethrowing any failure.
		 * @param httpRequestWrapper
		 * @param client
		 * @return
		 * @throws IOException 
		 */
		private static HTTPResponseWrapper executeRequest(HTTPRequestWrapper httpRequestWrapper,CloseableHttpClient client) throws IOException {
			try {
				return HTTPResponseWrapper.wrap(client.execute(httpRequestWrapper.unwrap()));
			} catch (IOException e) {
				// Only the message and the cause are logged, then the original exception is
				// rethrown so callers still see the failure.
				Log.log(null, "\nMessage - " + e.getMessage(), e.getCause());
				throw e;
			}
		}
		
		public static HTTPResponseWrapper executeRequest(HTTPRequestWrapper httpRequestWrapper) throws IOException {
			return executeRequest(httpRequestWrapper, m_commonClient);
		}
		
		public static HTTPResponseWrapper executeLogRequest(HTTPRequestWrapper httpRequestWrapper) throws IOException {
			return executeRequest(httpRequestWrapper, m_logClient);
		}
		
		//Closes all access to the internal comms from within the process
		public static synchronized void close() {
			// A failure while closing one client is printed and swallowed, so the second client is
			// still closed.
			if(m_commonClient != null) {
				try {
					m_commonClient.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				m_commonClient = null;
			}
			if(m_logClient != null) {
				try {
					m_logClient.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	    /**
	     * Expired connections are closed first, then any connection idle longer than idleTime; the
	     * stats before and after show how many were released.
	     */
	    public static void cleanup(long idleTime, TimeUnit timeUnit) {
	    	Log.log(null, "connections", "InternalComms(Before cleanup): " + getStats(), Log.LOG_IMPORTANT);

	        m_commonManager.closeExpiredConnections();
	        m_commonManager.closeIdleConnections(idleTime, timeUnit);
	        
	    	Log.log(null, "connections", "InternalComms(After cleanup): " + getStats(), Log.LOG_IMPORTANT);
	    }

	    public static String getStats() {
	    	// Returns "NA" if the common pool was never built.
	    	if(m_commonManager == null) {
	    		return "NA";
	    	}
	    	return m_commonManager.getTotalStats().toString();
	    }

}
