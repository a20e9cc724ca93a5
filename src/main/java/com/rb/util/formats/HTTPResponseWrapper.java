package com.rb.util.formats;

import com.rb.util.core.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * A wrapper object for an HTTP response from HTTPClient.
 * 
 */
public class HTTPResponseWrapper {

	/**
	 * Never null in practice: the constructor is private and wrap rejects null. The checks below
	 * only guard the status line.
	 */
	private CloseableHttpResponse httpResponse;

	// Prevent instantiation. Use static methods instead
	private HTTPResponseWrapper( CloseableHttpResponse httpResponse ) {
		this.httpResponse = httpResponse;
	}

	/**
	 * Wraps an httpResponse to an HTTPResponseWrapper.
	 * 
	 * @param httpResponse
	 * @return HTTPResponseWrapper
	 */
	public static HTTPResponseWrapper wrap( CloseableHttpResponse httpResponse ) {
		if( httpResponse == null ) {
			throw new IllegalArgumentException("Illegal response object- NULL");
		}
		
		return new HTTPResponseWrapper(httpResponse);
	}
	
	/**
	 * Gets the status code from the response.
	 * 
	 * @return int - response HTTP status code.
	 */
	public int getStatusCode() {
		if( httpResponse == null || 
			httpResponse.getStatusLine() == null ) {
			throw new IllegalStateException("Response not found.");
		}

		return httpResponse.getStatusLine().getStatusCode();
	}
	
	/**
	 * Status line is for HTTP protocol.
	 */
	public StatusLine getStatusLine() {
		if( httpResponse == null || 
				httpResponse.getStatusLine() == null ) {
				throw new IllegalStateException("Response not found.");
			}

		return httpResponse.getStatusLine();
	}

	/**
	 * Gets all the headers.
	 * 
	 * @return Header[] holding response header details.
	 */
	public Header[] getAllHeaders(){
		if( httpResponse == null ) {
			throw new IllegalStateException("Response not found");
		}

		return httpResponse.getAllHeaders();
	}

	/**
	 * Gets the protocol version.
	 * 
	 * @return String - protocol version.
	 */
	public String getProtocolVersion() {
		if( httpResponse == null || 
			httpResponse.getStatusLine() == null ) {
			throw new IllegalStateException("Response not found.");
		}

		// For example "HTTP/1.1".
		return httpResponse.getStatusLine().getProtocolVersion().toString();
	}

	/**
	 * Gets the status message of an HTTP response.
	 * 
	 * @return the status message of a request.
	 */
	public String getStatusText() {
		if( httpResponse == null || 
			httpResponse.getStatusLine() == null ) {
			throw new IllegalStateException("Response not found");
		}

		// For example "Not Found" for a 404.
		return httpResponse.getStatusLine().getReasonPhrase();
	}

	/**
	 * Gets a specific header from an HTTPResponse.
	 * 
	 * @param headerName
	 * @return String - header value.
	 */
	public String getHeaderValue( String headerName ) {
		if( httpResponse == null ) {
			throw new IllegalStateException("Response not found");
		}

		Header headerFound = httpResponse.getFirstHeader(headerName);
		return headerFound == null ? null : headerFound.getValue();
	}

	/**
	 * Length of the content.
	 * 
	 * @return long - length of the content in bytes.
	 */
	public long getContentLength() {

		if( httpResponse == null ) {
			throw new IllegalStateException("Response not found");
		}

		HttpEntity entity = httpResponse.getEntity();
		// With no entity this returns 0. An entity of unknown length reports a negative value.
		if( entity == null ) return 0;

		return entity.getContentLength();
	}

	/**
	 * Returns the stream behind httpResponse of an HTTP response.
	 * 
	 * @return InputStream - a stream of an HTTP response
	 */
	public InputStream getContentAsInputStream() throws IllegalStateException, IOException  {
		if( httpResponse == null ) {
			throw new IllegalStateException("Response not found");
		}

		HttpEntity entity = httpResponse.getEntity();
		// Null when there is no entity, e.g. after HEAD or 204. The stream belongs to the
		// response, and closing the response releases it.
		if( entity == null ) return null;

		return entity.getContent();
	}
	
	/**
	 * Gets the content as a string.
	 * 
	 * @return String - content.
	 */
	public String getContentAsString() throws IllegalStateException, IOException {
		return getContentAsString("UTF-8");
	}
	
	/**
	 * Consumes that stream behind httpResponse of an HTTP response to return an appropriate content type as a string.
	 * 
	 * @param defaultCharset
	 * @return String - content.
	 */
	public String getContentAsString(String defaultCharset) throws IllegalStateException, IOException {
		// The default applies only when the entity's content type names no charset.
		if( defaultCharset == null ) {
			defaultCharset = "UTF-8";
		}

		if( httpResponse == null ) {
			throw new IllegalStateException("Response not found");
		}

		HttpEntity entity = httpResponse.getEntity();
		if( entity == null ) return null;

		// A streamed body can be read only once, so call just one of the content getters per
		// response.
		String contentAsString = EntityUtils.toString(entity, defaultCharset);
		// Ensures the entity stream is fully read and closed, so its connection can be released.
		EntityUtils.consume(entity);
		return contentAsString;
	}

	/**
	 * Consumes that stream behind httpResponse, and pulls out the content as a byte array.
	 * 
	 * @return byte[] - a byte array of the content.
	 */
	public byte[] getContentAsByteArray() throws IllegalStateException, IOException {

		if( httpResponse == null ) {
			throw new IllegalStateException("Response not found");
		}

		HttpEntity entity = httpResponse.getEntity();
		if( entity == null ) return null;

		// As with the string form, this reads the body once and leaves nothing for a later getter.
		byte[] contentAsByteArray = EntityUtils.toByteArray(entity);
		EntityUtils.consume(entity);
		return contentAsByteArray;
	}
	
	/**
	 * Closes an HTTP response.
	 */
	public void close() {
		// Close failures are logged, not thrown, so this can sit in a finally block without
		// masking another exception.
		if( httpResponse != null ) {
			try {
				httpResponse.close();
			} catch( IOException e ) {
				Log.log(null, "Unable to close the http response.", e );
			}
		}
	}
}
