/*
 * Copies a servlet request's cookies, headers and parameters into three maps at construction, so
 * they can be read or serialized apart from the request. Entries are left out when
 * CommonUtil.isNull flags the name or value, or when the name is listed in skipKeys. A null
 * request, like the no-argument constructor, gives three empty maps.
 */
package com.rb.util.core;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * This is a single repository for cookies, http headers and request parameters sent for any request.
 */
public class RequestData implements Serializable {
	private static final long serialVersionUID = 2144373619307578135L;

	private final Map<String, String> m_cookies;
	private final Map<String, String> m_headers;
	private final Map<String, String[]> m_requestParams;

	/**
	 * Names checked for cookies, headers and parameters alike, which keeps session ids and the
	 * cookie header out of the maps.
	 */
	private final String[] skipKeys = {"sessionId", "JSESSIONID", "cookie"};

	public RequestData(HttpServletRequest request) {
		m_cookies = new HashMap<String, String>();
		m_headers = new HashMap<String, String>();
		m_requestParams = new HashMap<String, String[]>();

		//-------------------------------
		// A) First we Process Cookies
		//-------------------------------		
		Cookie[] cookies = request != null ? request.getCookies() : null;

		if(cookies != null) {
			for(Cookie each : cookies) {
				if(each != null) {
					String cookieName	= each.getName();
					String cookieValue	= each.getValue();

					if(CommonUtil.isNull(cookieName) || CommonUtil.isNull(cookieValue)
							|| CommonUtil.inArgs(cookieName, skipKeys)) {
						continue;
					}

					// A later cookie with the same name replaces the earlier one, so the last one
					// wins.
					m_cookies.put(cookieName, cookieValue);
				}
			}
		}

		//-------------------------------
		// B) Second we consolidate the Headers
		//-------------------------------
		Enumeration<String> headerNames	= request != null ? request.getHeaderNames() : null;

		if(headerNames != null) {
			while(headerNames.hasMoreElements()) {
				String headerName = headerNames.nextElement();
				// getHeader gives only the first value of a repeated header, so any later values
				// are not kept.
				String value      = request.getHeader(headerName);

				if(CommonUtil.isNull(headerName) || CommonUtil.isNull(value)
						|| CommonUtil.inArgs(headerName, skipKeys)) {
					continue;
				}

				m_headers.put(headerName, value);
			}
		}

		//-------------------------------
		// C) Last we consolidate the request parameters
		//-------------------------------
		Enumeration<String> requestParamNames	= request != null ? request.getParameterNames() : null;

		if(requestParamNames != null) {
			while(requestParamNames.hasMoreElements()) {
				String requestParamName = requestParamNames.nextElement();
				// Each parameter keeps all its values as an array, e.g. ?id=1&id=2 stores
				// {"1","2"} under id.
				String[] value          = request.getParameterValues(requestParamName);

				if(CommonUtil.isNull(requestParamName) || CommonUtil.isNull(value)
						|| CommonUtil.inArgs(requestParamName, skipKeys)) {
					continue;
				}

				m_requestParams.put(requestParamName, value);
			}
		}
	}

	public RequestData() {
		m_cookies = new HashMap<String, String>();
		m_headers = new HashMap<String, String>();
		m_requestParams = new HashMap<String, String[]>();
	}

	//-------------------------------
	// Getter helper functions
	//-------------------------------

	public Set<String> fetchCookieNames() {
		// These key sets are backed by the maps, so removing a name from one also removes its
		// entry.
		return m_cookies.keySet();
	}

	public Set<String> fetchHeaderNames() {
		return m_headers.keySet();
	}

	public Set<String> fetchRequestParameterNames() {
		return m_requestParams.keySet();
	}

	public String fetchCookie(String name) {
		return m_cookies.get(name);
	}

	public String fetchHeader(String name) {
		return m_headers.get(name);
	}

	public String[] fetchRequestParam(String name) {
		return m_requestParams.get(name);
	}

	/**
	 * These getters return the stored maps themselves, so changes made by the caller alter this
	 * object's data.
	 */
	public Map<String, String> getCookies() {
		return m_cookies;
	}

	public Map<String, String> getHeaders() {
		return m_headers;
	}

	public Map<String, String[]> getRequestParams() {
		return m_requestParams;
	}

}
