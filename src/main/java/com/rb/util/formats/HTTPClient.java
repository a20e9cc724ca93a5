/*
 * Static helpers that send one HTTP request and hand back either the body text or the response
 * wrapper. Every method first checks MasterProxy.isLocalMode() and, if it is set, returns an empty
 * string or null without touching the network. Most methods accept only POST, GET, PUT or DELETE,
 * build the request with HTTPRequestWrapper.HTTPRequestBuilder, and then send it through
 * InternalComms. sendGetRequest and sendRequest instead open their own HTTPClientWrapper and close
 * it afterwards. populateParameters is shared by all but sendGetRequest: it copies the form
 * parameters and adds the thread's request-id header.
 */
package com.rb.util.formats;

import com.rb.util.comm.InternalComms;
import com.rb.util.core.CommonUtil;
import com.rb.util.remote.MasterProxy;
import com.rb.util.system.LogThreadLocal;
import com.rb.util.system.SharedProps;
import com.rb.util.web.HttpUtil;
import com.rb.util.web.WebException;

import java.util.Iterator;
import java.util.Map;

public final class HTTPClient {
	/**
	 * Caller headers replace the default entirely: the form Content-Type is added only when
	 * headers is null. This method never calls populateParameters, so the request gets no
	 * RB-Req-Id header and no "t" token. retryParams goes to a client created for this one call.
	 */
	public static String sendGetRequest(String url, Map<String,String> headers, String charset, Map<String, String> retryParams) throws Exception {
		// In local mode callers get an empty body even though nothing was sent, so an empty result
		// does not by itself mean the server replied with nothing.
		if (MasterProxy.isLocalMode()) {
			return "";
		}
		HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = HTTPRequestWrapper.HTTPRequestBuilder.create("GET", url);
		if (headers!=null) {
			for (Iterator<String> iterator = headers.keySet().iterator(); iterator.hasNext();) {
				String headerKey = iterator.next();
				String headerValue = headers.get(headerKey);
				reqBuilder.addHeader(headerKey, headerValue);
			}
		}else {
			reqBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		}
			
		// Both timeouts come from SharedProps on every call, so a change there takes effect on the
		// next request.
		int httpReadTimeOut = SharedProps.getHTTPReadTimeOut();
		
		reqBuilder.setConnectTimeout(SharedProps.getHTTPConnectTimeOut());
		reqBuilder.setSocketTimeout(httpReadTimeOut);
		
		HTTPClientWrapper client = null;
		HTTPResponseWrapper response = null;
		try {
			client = HTTPClientWrapper.createDefault(retryParams);
			response = client.execute(reqBuilder.build());
			final int statusCode = response.getStatusCode();
			final boolean isError = HttpUtil.isError(statusCode);
			// The body is read before the status is checked, so a WebException for an error status
			// carries the server's error text along with the code and status text.
			final String contentAsString = response.getContentAsString(charset);
			if (isError) {
				final String statusText = response.getStatusText();
				throw new WebException(statusText, contentAsString, statusCode);
			} else {
				return contentAsString;
			}
		} finally {
			// The response is closed before the client. Each is null-checked because
			// createDefault, execute or reading the body may throw before or after either is
			// assigned.
			if (response != null) {
				response.close();
			}
			if (client != null) {
				client.close();
			}
		}	
	}
	
	/**
	 * The response wrapper is returned unclosed, so the caller owns it and must close it. In local
	 * mode the result is null, so callers must check for that first.
	 */
	public static HTTPResponseWrapper sendRequestWithTokenResponseWrapper(final String method, final String url, final Map<String,String> params) throws Exception {
		if (MasterProxy.isLocalMode()) {
			return null;
		}
		// Any value outside these four verbs throws before a request is built or a token is
		// fetched.
		if(!CommonUtil.inArgs(method, new String[]{"POST", "GET", "PUT", "DELETE"})) {
			throw new IllegalArgumentException("Illegal request method " + method);
		}
		// The "t" header holds HttpUtil.getToken(), which is fetched afresh for each request.
		final HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = HTTPRequestWrapper.HTTPRequestBuilder.create(method, url).addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8").addHeader("t", HttpUtil.getToken());
		populateParameters(params, reqBuilder);
		return InternalComms.executeRequest(reqBuilder.build());
	}
	
	/**
	 * No status check is made here: an error response's body is returned like a success, unlike
	 * sendGetRequest or sendNginxRequest.
	 */
	public static String sendRequestWithToken(final String method, final String url, final Map<String,String> params) throws Exception {
		if (MasterProxy.isLocalMode()) {
			return "";
		}
		if(!CommonUtil.inArgs(method, new String[]{"POST", "GET", "PUT", "DELETE"})) {
			throw new IllegalArgumentException("Illegal request method " + method);
		}
		final HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = HTTPRequestWrapper.HTTPRequestBuilder.create(method, url).addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8").addHeader("t", HttpUtil.getToken());
		populateParameters(params, reqBuilder);
		HTTPResponseWrapper response = null;
		try {
			response = InternalComms.executeRequest(reqBuilder.build());
			return response.getContentAsString();	
		} finally {
			if (response != null) {
				response.close();
			}
		}
	}
	
	public static String sendRequestWithToken(final String method, final String url, final Map<String,String> headers, final Map<String,String> params) throws Exception {
		if (MasterProxy.isLocalMode()) {
			return "";
		}
		if(!CommonUtil.inArgs(method, new String[]{"POST", "GET", "PUT", "DELETE"})) {
			throw new IllegalArgumentException("Illegal request method " + method);
		}
		// Caller headers are added first, then Content-Type and the token. What happens when a
		// caller passes either of these names depends on how the builder treats repeated headers.
		final HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = HTTPRequestWrapper.HTTPRequestBuilder.create(method, url);
		if (headers!= null) {
			for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
	            String headerKey = headerEntry.getKey();
	            String headerValue = headerEntry.getValue();
	            reqBuilder.addHeader(headerKey, headerValue);
	        }
		}
		reqBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8").addHeader("t", HttpUtil.getToken());
		populateParameters(params, reqBuilder);
		HTTPResponseWrapper response = null;
		try {
			response = InternalComms.executeRequest(reqBuilder.build());
			return response.getContentAsString();	
		} finally {
			if (response != null) {
				response.close();
			}
		}
	}
	
	/**
	 * The token is scoped to the target host: getNginxToken receives the host name taken from the
	 * url.
	 */
	public static HTTPResponseWrapper sendNginxRequestWithTokenResponseWrapper(final String method, final String url, final Map<String,String> params) throws Exception {
		if (MasterProxy.isLocalMode()) {
			return null;
		}
		if(!CommonUtil.inArgs(method, new String[]{"POST", "GET", "PUT", "DELETE"})) {
			throw new IllegalArgumentException("Illegal request method " + method);
		}
		final HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = HTTPRequestWrapper.HTTPRequestBuilder.create(method, url).addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8").addHeader("t", HttpUtil.getNginxToken(HttpUtil.getHostName(url)));
		populateParameters(params, reqBuilder);
		return InternalComms.executeRequest(reqBuilder.build());
	}
	
	/**
	 * Adds the caller headers after the default Content-Type and token, and always sends a UTF-8
	 * body entity. It uses the nginx timeouts, not the general HTTP ones, and throws WebException
	 * on an error status.
	 */
	public static String sendNginxRequest(final String method, final String url, Map<String,String> headers, final Map<String,String> params, String body) throws Exception {
		if (MasterProxy.isLocalMode()) {
			return "";
		}
		if(!CommonUtil.inArgs(method, new String[]{"POST", "GET", "PUT", "DELETE"})) {
			throw new IllegalArgumentException("Illegal request method " + method);
		}
		final HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = HTTPRequestWrapper.HTTPRequestBuilder.create(method, url)
																					.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
																					.addHeader("t", HttpUtil.getNginxToken(HttpUtil.getHostName(url)));
		if (headers!=null) {
			for (Iterator<String> iterator = headers.keySet().iterator(); iterator.hasNext();) {
				String headerKey = iterator.next();
				String headerValue = headers.get(headerKey);
				reqBuilder.addHeader(headerKey, headerValue);
			}
		}
		populateParameters(params, reqBuilder);
		// A null body becomes an empty entity, so setEntity is always called with a byte array.
		if (body == null) {
			body = "";
		}
		byte [] byteArray = body.getBytes("UTF-8");
		reqBuilder.setEntity(HTTPEntityWrapper.HTTPEntityBuilder.create().setBinary(byteArray).build());
		reqBuilder.setConnectTimeout(SharedProps.getNginxConnectTimeout());
		reqBuilder.setSocketTimeout(SharedProps.getNginxReadTimeout());
		// Asks the server to close the connection once this response is done.
		reqBuilder.addHeader("Connection", "close");
		HTTPResponseWrapper response = null;
		try {
			response = InternalComms.executeRequest(reqBuilder.build());
			final int statusCode = response.getStatusCode();
			final boolean isError = HttpUtil.isError(statusCode);
			final String contentAsString = response.getContentAsString();
			if (isError) {
				final String statusText = response.getStatusText();
				throw new WebException(statusText, contentAsString, statusCode);
			} else {
				return contentAsString;
			}
		} finally {
			if (response != null) {
				response.close();
			}
		}
	}
	
	/**
	 * Sets no Content-Type and no token of its own; only the caller's headers and the request-id
	 * header are sent. Parameters are added before the headers, and the client comes from
	 * createDefault() without retry parameters.
	 */
	public static String sendRequest(final String method, final String url, Map<String,String> headers, final Map<String,String> params, String body) throws Exception  {
		if (MasterProxy.isLocalMode()) {
			return "";
		}
		if(!CommonUtil.inArgs(method, new String[]{"POST", "GET", "PUT", "DELETE"})) {
			throw new IllegalArgumentException("Illegal request method " + method);
		}
		final HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = HTTPRequestWrapper.HTTPRequestBuilder.create(method, url);	

		populateParameters(params, reqBuilder);
		if (headers!=null) {
			for (Iterator<String> iterator = headers.keySet().iterator(); iterator.hasNext();) {
				String headerKey = iterator.next();
				String headerValue = headers.get(headerKey);
				reqBuilder.addHeader(headerKey, headerValue);
			}
		}
		if (body == null) {
			body = "";
		}
		byte [] byteArray = body.getBytes("UTF-8");
		reqBuilder.setEntity(HTTPEntityWrapper.HTTPEntityBuilder.create().setBinary(byteArray).build());
		HTTPClientWrapper client = null;
		HTTPResponseWrapper response = null;
		try {
			client = HTTPClientWrapper.createDefault();
			response = client.execute(reqBuilder.build());
			final int statusCode = response.getStatusCode();
			final boolean isError = HttpUtil.isError(statusCode);
			final String contentAsString = response.getContentAsString();
			if (isError) {
				final String statusText = response.getStatusText();
				throw new WebException(statusText, contentAsString, statusCode);
			} else {
				return contentAsString;
			}
		} finally {
			if (response != null) {
				response.close();
			}
			if (client != null) {
				client.close();
			}
		}	
	}
	
	public static String sendLogRequest(final String method, final String url, final Map<String,String> params) throws Exception {
		if (MasterProxy.isLocalMode()) {
			return "";
		}
		if(!CommonUtil.inArgs(method, new String[]{"POST", "GET", "PUT", "DELETE"})) {
			throw new IllegalArgumentException("Illegal request method " + method);
		}
		final HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = HTTPRequestWrapper.HTTPRequestBuilder.create(method, url).addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8").addHeader("t", HttpUtil.getToken());
		populateParameters(params, reqBuilder);
		HTTPResponseWrapper response = null;
		try {
			// The only method here that goes through executeLogRequest rather than executeRequest.
			// Like the other token methods, it returns the body without checking the status.
			response = InternalComms.executeLogRequest(reqBuilder.build());
			return response.getContentAsString();	
		} finally {
			if (response != null) {
				response.close();
			}
		}
	}
	
	/**
	 * A null params map adds no parameters, but the request-id header is still considered, so
	 * every caller still gets it.
	 */
	private static void populateParameters(Map<String, String> params, HTTPRequestWrapper.HTTPRequestBuilder reqBuilder) {
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				reqBuilder.addParameter(key, value);
			}
		}
		
		// The header is added only when the thread-local id is non-null by CommonUtil.isNull, so
		// requests made outside a tracked thread carry no RB-Req-Id.
		if(!CommonUtil.isNull(LogThreadLocal.getInternalRequestID())) {
			reqBuilder.addHeader("RB-Req-Id", LogThreadLocal.getInternalRequestID());
		}
	}
	
}
