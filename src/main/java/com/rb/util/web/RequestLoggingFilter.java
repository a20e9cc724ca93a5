/*
 * For each request, stores the client IP and an internal request ID in thread-local logging state,
 * passes the request down the chain, and then clears both. The ID is taken from the RB-Req-Id
 * header when present, so an ID sent by an upstream caller is kept; otherwise a fresh UUID is
 * generated.
 */
package com.rb.util.web;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.UUIDUtil;
import com.rb.util.system.LogThreadLocal;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * This filter will add the request's client IP address to the logging system.
 * 
 */
public class RequestLoggingFilter implements Filter {
	
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
      try{
    	// The cast assumes HTTP requests; any other request type throws ClassCastException.
    	HttpServletRequest hRequest = (HttpServletRequest) request;
        String clientIP = CommonUtil.getOriginatingIP(hRequest);
        LogThreadLocal.setClientIP(clientIP);
        String internalRequestID = hRequest.getHeader("RB-Req-Id");
        if(CommonUtil.isNull(internalRequestID)) {
        	LogThreadLocal.setInternalRequestId(UUIDUtil.getUUID());
        } else {
        	LogThreadLocal.setInternalRequestId(internalRequestID);
        }
        chain.doFilter(request, response);
      } finally {
    	  // Runs even when the chain throws, so a reused container thread does not carry this
    	  // request's IP and ID into the next request.
    	  LogThreadLocal.resetClientIP();
    	  LogThreadLocal.resetInternalRequestID();
      }
  	}

		public void init(FilterConfig filterConfig) throws ServletException {}

		public void destroy() {}
}
