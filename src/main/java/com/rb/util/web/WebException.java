package com.rb.util.web;

import com.rb.util.core.ApplicationException;

/**
 * The WebException class and its subclasses are a form of Throwable that indicates conditions that applications would want to catch. WebExceptions are used for cases where
 * HTTP error codes (e.g. 4xx or 5xx) are returned from the web server being called.
 */
public class WebException extends ApplicationException {
	/**
	 * Null with the message-only constructor; getResponse then returns the message.
	 */
	private String m_response;
	/**
	 * Stays 0 when the message-only constructor is used, meaning the error is not an HTTP one.
	 */
	private int m_status;
	private static final long serialVersionUID = 2183698258551654319L;
	
	/**
	 * Creates new web exception with specified message
	 * 
	 * @param message exception message
	 */
	public WebException(String message) { super(message); }
	
	/**
	 * Creates new web exception with specified message, server response and HTTP error code
	 * 
	 * @param message exception message
	 * @param response server response
	 * @param status HTTP error code
	 */
	public WebException(String message, String response, int status) { 
		this(message); 
		m_response = response;
		m_status = status;
	}
	
	/**
	 * Gets HTTP server (response) message - if any
	 * 
	 * @return HTTP server message (the exception message if the server response is null)
	 */
	public String getResponse() { return m_response == null ? getMessage() : m_response; }
	
	/**
	 * Gets the HTTP error code (e.g. HttpURLConnection.HTTP_UNAVAILABLE) or 0 for errors that are not of the HTTP protocol
	 * 
	 * @return HTTP error code
	 */
	public int getStatus() { return m_status; }
}
