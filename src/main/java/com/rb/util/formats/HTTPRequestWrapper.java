package com.rb.util.formats;

import com.rb.util.core.CommonUtil;

import org.apache.http.Header;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;

/**
 * Wrapper for HTTP request.
 * 
 */
public class HTTPRequestWrapper {

	private HttpUriRequest httpRequest;
	
	// Prevent instantiation. Use builder methods instead.
	private HTTPRequestWrapper( HttpUriRequest httpReq ) {
		httpRequest = httpReq;
	}
	
	/**
	 * A builder class for HTTPRequest.
	 * 
	 */
	public static class HTTPRequestBuilder {
		/**
		 * The request builder holds method, URI, headers, parameters and entity. The config
		 * builder holds timeouts and expect-continue. The two are joined only in build.
		 */
		private RequestBuilder reqBuilder;
		private RequestConfig.Builder reqConfigBuilder;
		
		/* Prevent instantiation */
		private HTTPRequestBuilder(String method, String url) {
			reqBuilder = RequestBuilder.create(method);
			reqBuilder.setUri( url );
			reqConfigBuilder = RequestConfig.custom();
		}
		
		/**
		 * Sets the time till result is fetched from the connection manager.
		 * 
		 * @param connectionRequestTimeout
		 * @return HTTPRequestBuilder
		 */
		public HTTPRequestBuilder setConnectionRequestTimeout( int connectionRequestTimeout ) {
			reqConfigBuilder.setConnectionRequestTimeout( connectionRequestTimeout );
			return this;
		}
	
		/**
		 * Sets expect continue
		 * 
		 * @param expectContinue - whether expect is enabled or not.
		 * @return HTTPRequestBuilder
		 */
		public HTTPRequestBuilder setExpectContinueEnabled(boolean expectContinue) {
			reqConfigBuilder.setExpectContinueEnabled( expectContinue );
			return this;
		}
		
		/**
		 * Sets the connection time out for the request.
		 * 
		 * @param connectTimeout
		 * @return HTTPRequestBuilder
		 */
		public HTTPRequestBuilder setConnectTimeout( int connectTimeout ) {
			reqConfigBuilder.setConnectTimeout( connectTimeout );
			return this;
		}
		
		/**
		 * Sets the socket time out for the request.
		 * 
		 * @param socketTimeout
		 * @return HTTPRequestBuilder
		 */
		public HTTPRequestBuilder setSocketTimeout( int socketTimeout ) {
			reqConfigBuilder.setSocketTimeout( socketTimeout );
			return this;
		}
		
		/**
		 * Adds a new header.
		 * 
		 * @param name
		 * @param value
		 * @return HTTPRequestBuilder
		 */
		public HTTPRequestBuilder addHeader( String name, String value ) {
			// Appends even when the name already exists, so a header can be sent more than once.
			// Use putHeader to replace.
			reqBuilder.addHeader(name, value);
			return this;
		}
		
		/**
		 * Adds or replaces the value of an existing header.
		 * 
		 * @param name header name to be added
		 * @param value header value to be added to header
		 * @return HTTPRequestBuilder
		 */
		public HTTPRequestBuilder putHeader( String name, String value ) {

			Header[] headers = reqBuilder.getHeaders(name);

			// If a header with the same name exists, replace the
			// value with the new value
			if(headers != null && headers.length > 0 ) {
				// Removes every value under this name, not just the first.
				reqBuilder.removeHeaders(name);
			}

			reqBuilder.addHeader(name, value);
			return this;
		}
		
		/**
		 * Adds a request parameter
		 * 
		 * @param name parameter name
		 * @param value value
		 * @return HTTPRequestBuilder
		 */
		public HTTPRequestBuilder addParameter( String name, String value ) {
			reqBuilder.addParameter( name, value );
			return this;
		}
		
		/**
		 * Sets the entity for the building request.
		 * 
		 * @param httpEntity
		 * @return HTTPRequestBuilder
		 */
		public HTTPRequestBuilder setEntity( HTTPEntityWrapper httpEntity ) {
			// httpEntity must not be null, since unwrap is called on it.
			reqBuilder.setEntity( httpEntity.unwrap() );
			return this;
		}
		
		public HTTPRequestWrapper build() {
			// Config setters take effect only at build. Each build applies the current settings to
			// a new request from the same RequestBuilder.
			RequestConfig reqConfig = reqConfigBuilder.build();
			return new HTTPRequestWrapper( 
					reqBuilder.setConfig( reqConfig )
					.build() );
		}
		
		/**
		 * Creates a HTTPRequestBuilder from method and url.
		 * 
		 * @return HTTPRequestBuilder
		 */
		public static HTTPRequestBuilder create( String method, String url ) {
			// The method is checked before the URL, so an illegal method is reported even when the
			// URL is also null.
			if( !CommonUtil.inArgs( method, new String[]{"POST", "GET", "PUT", "DELETE", "HEAD"} ) ) {
				throw new IllegalArgumentException( "Illegal request method " + method );
			}
			else if( url == null ) {
				throw new IllegalArgumentException( "Illegal request url - NULL" );
			}
			
			return new HTTPRequestBuilder( method, url );
		}
	};
	
	/**
	 * Returns the real HTTPRequest behind this request wrapper.
	 * 
	 * @return HttpUriRequest - The real HTTP request.
	 */
	public HttpUriRequest unwrap() {
		return httpRequest;
	}
}
