package com.rb.util.formats;

import com.rb.util.core.Log;

import java.io.IOException;
import java.util.Map;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * A wrapper object for HTTPClient.
 * 
 */
public class HTTPClientWrapper {

	private CloseableHttpClient httpClient;

	// Prevent instantiation. Use static methods instead
	private HTTPClientWrapper(CloseableHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	/**
	 * Creates an HTTP client using createDefault.
	 * 
	 * @return HTTPClientWrapper - an HTTP client. 
	 */
	public static HTTPClientWrapper createDefault() {
		return new HTTPClientWrapper(HttpClients.createDefault());
	}

	/**
	 * Creates an HTTP client as per retry parameters.
	 * @param retryParams - The http retry status codes and parameters 
	 * @return HTTPClientWrapper - an HTTP client. 
	 */
	public static HTTPClientWrapper createDefault(Map<String,String> retryParams){
		 
		// A null or empty map falls back to the plain default client. HTTPRequestRetryStrategy
		// calls get on the map, so it must never receive null.
		if(retryParams==null || retryParams.isEmpty()) {
			   return createDefault(); 
		}
			    
		// The same parameters build two strategy instances. The retry handler decides after an
		// IOException, and the service-unavailable strategy decides after a response whose status
		// is listed.
		return new HTTPClientWrapper(HttpClients.custom().setRetryHandler(new  HTTPRequestRetryStrategy(retryParams)).setServiceUnavailableRetryStrategy(new HTTPRequestRetryStrategy(retryParams)).build());					  
	 }

	/**
	 * Executes an httpReq request and returns a httpResponse.
	 * 
	 * @param httpReq - to hold an HTTP req to be executed
	 * 
	 * @return HTTPResponseWrapper - a response wrapper holding a real HTTP response
	 */
	public HTTPResponseWrapper execute( HTTPRequestWrapper httpReq ) throws IOException {
		try {
			return HTTPResponseWrapper.wrap(httpClient.execute(httpReq.unwrap() ));
		}catch(IOException e) {
			// The same exception is rethrown after logging, so callers still see the failure.
			Log.log(null, "\nMessage - " + e.getMessage(), e.getCause());
			throw e;
		}
	}

	/**
	 * Closes the stream associated with this http client.
	 */
	public void close() {
		if( httpClient != null ) {
			try {
				httpClient.close();
			} catch ( IOException e ) {
				Log.log(null, "Unable to close the http client.", e );
			}
		}
	}
}
