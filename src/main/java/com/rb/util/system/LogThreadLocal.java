/*
 * Per-thread holders for the client IP and an internal request id used in logging. The request id
 * is inheritable, so threads started while it is set begin with its value, while the client IP
 * stays with the thread that set it.
 */
package com.rb.util.system;

/**
 * This class used to handle all log related stuff using ThreadLocal field
 */
public class LogThreadLocal {

	private static final ThreadLocal<String> clientIPThreadLocal = new ThreadLocal<String>();
	private static final ThreadLocal<String> internalRequestIDThreadLocal = new InheritableThreadLocal<String>();

	public static void setClientIP(String clientIP) {
		clientIPThreadLocal.set(clientIP);
	}

	public static String getClientIP() {
		return clientIPThreadLocal.get();
	}
	
	public static void resetClientIP() {
		clientIPThreadLocal.remove();
	}

	public static void setInternalRequestId(String requestId) {
		internalRequestIDThreadLocal.set(requestId);
	}

	public static String getInternalRequestID() {
		return internalRequestIDThreadLocal.get();
	}
	
	public static void resetInternalRequestID() {
		internalRequestIDThreadLocal.remove();
	}
	
}
