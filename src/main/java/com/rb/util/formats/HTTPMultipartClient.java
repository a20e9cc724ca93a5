/*
 * Sends HTTP requests through the wrapper classes and returns the response body as a string, or as
 * a stream. Multipart POSTs turn each parameter into one form part and go out through
 * sendPostRequest, while JSON-style requests are assembled by makeJSONRequest and run by the
 * sendJSONRequest variants. Every call creates its own client and closes the response and then the
 * client in a finally block, except the stream variant, which passes both to the returned stream.
 * A status that HttpUtil.isError flags becomes a WebException carrying the status text, the body
 * and the code.
 */
package com.rb.util.formats;

import com.rb.util.core.CommonUtil;
import com.rb.util.remote.MasterProxy;
import com.rb.util.system.SharedProps;
import com.rb.util.web.HttpUtil;
import com.rb.util.web.WebException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Utility for doing HTTP multi-part JSON client access. 
 * 
 */
public final class HTTPMultipartClient {

	public static String sendRequestWithToken(String url, Map<String, Object> params) throws Exception  {
		// Adds the token header, sends no caller headers and passes no retry parameters, so the
		// default client is used.
		return sendRequest(url, params, null, true, true, null);
	}

	public static String sendRequest(String url, Map<String, Object> params, Map<String, String> headers, boolean isChunked, Map<String,String> retryParams ) throws Exception  {
		return sendRequest(url, params, headers, isChunked, false, retryParams);		
	}
	
	private static String sendRequest(String url,
			Map<String, Object> params, Map<String,String> headers,
			boolean isChunked, boolean useToken, Map<String,String> retryParams) throws Exception  
			{
		// In local mode nothing is built or sent, and the caller gets an empty string.
		if( MasterProxy.isLocalMode() )
			return "";
		
		HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = 
				HTTPRequestWrapper.HTTPRequestBuilder.create( "POST", url );
		reqBuilder.setExpectContinueEnabled( true );

		if( useToken ) {
			// The token header is added before the caller's headers; a caller header with the same
			// name is added alongside it, because addHeader does not replace.
			reqBuilder.addHeader( "t", HttpUtil.getToken() );

	   	    }
		if( headers != null && headers.size() > 0 ) {
			Iterator<Map.Entry<String,String>> headerIter = headers.entrySet().iterator();
			while( headerIter.hasNext() ) {
				Map.Entry<String,String> entry = headerIter.next();     
				String name = entry.getKey();
				String value = entry.getValue();
				// Entries with a null name or value are skipped rather than sent.
				if (name != null && value!= null) {
					reqBuilder.addHeader(name,value);
				}
			}
		}
		
		// A null map becomes empty, so the POST still goes out with an empty multipart body.
		if( params == null ) {
			params = new HashMap<String, Object>();
		}
		
		HTTPEntityWrapper.HTTPMultiPartEntityBuilder multiPartBuilder = 
				HTTPEntityWrapper.HTTPMultiPartEntityBuilder.create();
		
		Iterator<Map.Entry<String,Object>> iter = params.entrySet().iterator();
		while( iter.hasNext() ) {
			Map.Entry<String,Object> entry = iter.next();     
			String name = entry.getKey();
			Object value = entry.getValue();
			// The value's type picks the part: null gives an empty text part, a String gives a
			// text/plain UTF-8 part, and a byte[] gives a default-binary part that uses the
			// parameter name as its file name. Any other type throws IOException before anything
			// is sent.
			if( value == null ) 
				multiPartBuilder.addTextBody( name, "" );
			else if( value instanceof String )
				multiPartBuilder.addTextBody( name, (String) value, "text/plain" );
			else if( value instanceof byte[] ) 
				multiPartBuilder.addBinaryBody( name, null, (byte[]) value, name );
			else
				throw new IOException( "Unexpected value for parameter " + name );
		}
		
		reqBuilder.setEntity( multiPartBuilder.build() );
		
		return sendPostRequest( reqBuilder, retryParams);		
	}
	
	/**
	 * Creates an HTTP request and sends the JSON body.
	 */
	public static String sendJSONRequest( String url, String body, String method, String contentType,
			String username, String password, Map<String,String> headersMap ) throws Exception  {

		HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = 
				makeJSONRequest( url, body, method, contentType, username, password, headersMap );

		// 5000 ms caps the wait for a pooled connection, and the socket read timeout comes from
		// the shared properties.
		reqBuilder.setConnectionRequestTimeout( 5000 );
		int httpReadTimeOut = SharedProps.getHTTPReadTimeOut();
		reqBuilder.setSocketTimeout( httpReadTimeOut );	
		
		HTTPClientWrapper client = null;
		HTTPResponseWrapper response = null;
		
		try {
			client = HTTPClientWrapper.createDefault();
			response = client.execute( reqBuilder.build() );
			
			int status = response.getStatusCode();
			// The body is read before the status check so that an error can carry the server's
			// message; reading it also consumes the entity.
			String contentAsString = response.getContentAsString();
			if ( HttpUtil.isError( status ) ) 
			{
				String statusText = response.getStatusText();
				
				throw new WebException( "HTTP call failed: " + statusText, 
						contentAsString, status );
			}
			
			return contentAsString; 
		}
		finally {
			if( response != null ) {
				response.close();
			}
			
			if( client != null ) {
				client.close();
			}
		}
	}
	
	/**
	 * Same flow as the method above, except that the client is built from retryParams; a null or
	 * empty map falls back to the default client.
	 */
	public static String sendJSONRequest( String url, String body, String method, String contentType,
			String username, String password, Map<String,String> headersMap, Map<String,String> retryParams ) throws Exception  {

		HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = 
				makeJSONRequest( url, body, method, contentType, username, password, headersMap );

		reqBuilder.setConnectionRequestTimeout( 5000 );
		int httpReadTimeOut = SharedProps.getHTTPReadTimeOut();
		reqBuilder.setSocketTimeout( httpReadTimeOut );	
		
		HTTPClientWrapper client = null;
		HTTPResponseWrapper response = null;
		
		try {
			client = HTTPClientWrapper.createDefault(retryParams);
			response = client.execute( reqBuilder.build() );
			
			int status = response.getStatusCode();
			String contentAsString = response.getContentAsString();
			if ( HttpUtil.isError( status ) ) 
			{
				String statusText = response.getStatusText();
				
				throw new WebException( "HTTP call failed: " + statusText, 
						contentAsString, status );
			}
			
			return contentAsString; 
		}
		finally {
			if( response != null ) {
				response.close();
			}
			
			if( client != null ) {
				client.close();
			}
		}
	}
	
	/**
	 * Sends JSON requests but doesn't read response into a string. Instead, it
	 * returns a InputStream so that the contents can be read by someone else
	 * (e.g. a parser).
	 */
	public static InputStream sendJSONRequestGetStream( String url, String body, String method, String contentType,
			String username, String password, Map<String,String> headersMap ) throws Exception  {

		HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = 
				makeJSONRequest( url, body, method, contentType, username, password, headersMap );

		reqBuilder.setConnectionRequestTimeout( 5000 );
		int httpReadTimeOut = SharedProps.getHTTPReadTimeOut();
		reqBuilder.setSocketTimeout( httpReadTimeOut );	

		HTTPClientWrapper client = null;
		HTTPResponseWrapper response = null;

		// Set only once the stream is returned, so the finally block leaves the response and the
		// client open for the stream's close to release.
		boolean handedOver = false;

		try {
			client = HTTPClientWrapper.createDefault();
			response = client.execute( reqBuilder.build() );

			int status = response.getStatusCode();

			// The body is read only for an error status. On success the entity stream is returned
			// unread, or null if there is no entity, and it stays tied to the open response.
			// Closing the returned stream also closes the response and the client.
			if ( HttpUtil.isError( status ) ) 
			{
				String statusText = response.getStatusText();
				String contentAsString = response.getContentAsString();

				throw new WebException( "HTTP call failed: " + statusText, 
						contentAsString, status );
			}

			InputStream contentAsInputStream = response.getContentAsInputStream();
			if( contentAsInputStream == null ) {
				return null;
			}

			// Final copies let the anonymous stream below reach the response and the client.
			final HTTPClientWrapper openClient = client;
			final HTTPResponseWrapper openResponse = response;
			handedOver = true;
			// Closing the returned stream closes the entity stream first, then the response and
			// then the client, and the last two close even if the first close throws.
			return new FilterInputStream( contentAsInputStream ) {
				@Override
				public void close() throws IOException {
					try {
						super.close();
					}
					finally {
						openResponse.close();
						openClient.close();
					}
				}
			};
		}
		finally {
			// Runs on exceptions, error statuses and the null-content return, so none of those
			// paths leave the connection open.
			if( !handedOver ) {
				if( response != null ) {
					response.close();
				}

				if( client != null ) {
					client.close();
				}
			}
		}
	}

	
	private static HTTPRequestWrapper.HTTPRequestBuilder makeJSONRequest( String url, String body, String method, String contentType,
			String username, String password, Map<String,String> headersMap ) throws Exception, UnsupportedEncodingException {

		// A null method means GET, and upper-casing accepts "post" as POST; HEAD is refused here
		// even though the request builder allows it.
		if( method == null ){
			method = "GET"; 
		}

		method = method.toUpperCase();

		if( !CommonUtil.inArgs( method, new String[]{ "POST", "GET", "PUT", "DELETE" } )  ) {
			throw new IllegalArgumentException( "Illegal request method " + method );
		}

		HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = 
				HTTPRequestWrapper.HTTPRequestBuilder.create( method, url );

		if( headersMap != null ) {
			Iterator<Map.Entry<String,String>> iter = headersMap.entrySet().iterator();
			while( iter.hasNext() ) {
				Map.Entry<String,String> entry = iter.next();     
				String name = entry.getKey();
				String value = entry.getValue();
				
				if (name != null && value != null) {
					reqBuilder.addHeader( name, value );
				}
			}
		}

		// A body is attached only for POST, PUT or DELETE and only when it is non-null, so a GET
		// body is dropped. Example: contentType "application/json" has no charset, so
		// setContentType sends it as "application/json; charset=UTF-8".
		if( CommonUtil.inArgs( method, new String[]{ "POST", "PUT", "DELETE" } )  ) {
			if( body != null ) {
				reqBuilder.setExpectContinueEnabled( true );
				
				if( contentType == null ) {
					contentType = "application/json; charset=UTF-8";
				}
				
        		reqBuilder.setEntity( HTTPEntityWrapper.HTTPEntityBuilder.create()
        				.setText( body )
        				.setContentType( contentType )
        				.build() );
				// The Accept header is sent only when a body is attached.
				reqBuilder.addHeader( "Accept","application/json" );
			}
		}

		if( username != null ) {
			// putHeader replaces any Authorization header that came from headersMap.
			reqBuilder.putHeader( "Authorization",
					HttpUtil.getBasicAuthentication( username, password ) );
		}
		return reqBuilder;
	}
	
	private static String sendPostRequest(HTTPRequestWrapper.HTTPRequestBuilder reqBuilder ,Map <String,String> retryParams) throws Exception {
		HTTPClientWrapper client = null;
		HTTPResponseWrapper httpResponse = null;

		try {
			client = HTTPClientWrapper.createDefault(retryParams);

			// Timeouts are set on the builder before build(), which is the call that reads them
			// into the request config. This path sets the connect timeout, whereas the JSON
			// methods set the pool wait timeout.
			reqBuilder.setConnectTimeout( 5000 );
			int httpReadTimeOut = SharedProps.getHTTPReadTimeOut();
			reqBuilder.setSocketTimeout( httpReadTimeOut );	

			httpResponse = client.execute( reqBuilder.build() );
			int status = httpResponse.getStatusCode();
			String responseString = httpResponse.getContentAsString();

			if ( HttpUtil.isError( status ) ) 
			{
				String statusText = httpResponse.getStatusText();

				// An empty or missing body is replaced by the reason phrase, so the exception
				// still carries some text.
				if( responseString == null || responseString.length() == 0 ) {
					responseString = statusText;
				}

				throw new WebException( "HTTP call failed: " + statusText, 
						responseString, status );
			}
			else
				return responseString; 
		}
		finally {
			if( httpResponse != null ) {
				httpResponse.close();
			}
			
			if( client != null ) {
				client.close();
			}
		}
	}
}
