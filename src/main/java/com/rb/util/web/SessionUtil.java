/*
 * Static helpers over the servlet HttpSession that create or invalidate a session and read or
 * write its attributes. Every method except getNewSession uses getSession(false), so none of them
 * creates a session. getSessionId resolves an ID from several sources in a fixed order.
 */
package com.rb.util.web;

import com.rb.util.core.CommonUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Utility class for dealing with HttpSession objects in a limited set of ways. Also used to get various object from the session. All methods are static.
 */

public final class SessionUtil {
	public static final int MAX_INACTIVE_TIME = 43200; /* in seconds: 12 hours */

	public static HttpSession getNewSession(HttpServletRequest request) {
		return request.getSession(true);
	}
	
	public static void invalidateSession(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		if (session != null) session.invalidate();
	}
	
	/**
	 * Portal requests try the sessionId parameter, then the portalSession cookie, then the
	 * RBGuestPortalSession cookie, then the container session's own ID. Other requests try the
	 * httpSessionId session attribute, then the parameter, then the sessionId cookie.
	 */
	public static String getSessionId(HttpServletRequest request) {
		if (request == null) return null;
		boolean isPortal = CommonUtil.toBool(request.getAttribute("isPortalRequest"));
		String sessionId;
		if (isPortal) {
			sessionId = HttpUtil.getParameter(request, "sessionId", null);
			if (sessionId == null) {
				sessionId = HttpUtil.getCookie(request, "portalSession", null);
				if (sessionId == null) {
					sessionId = HttpUtil.getCookie(request, "RBGuestPortalSession", null);
					if (sessionId == null) {
						HttpSession session =  request.getSession(false);
						sessionId = session != null ? session.getId() : null;
					}
				}
			}
		} else {
			sessionId = (String)getObject(request, "httpSessionId");
			if (sessionId == null) {
				sessionId = HttpUtil.getParameter(request, "sessionId", null);
				if (sessionId == null)
					sessionId = HttpUtil.getCookie(request, "sessionId", null);
			}
		}
		return sessionId;
	}

	public static Object getObject(HttpServletRequest request, String name) {
		HttpSession session = request.getSession(false);
		return session == null ? null : session.getAttribute(name);
	}
	
	public static void setObject(HttpServletRequest request, String name, Object value) {
		// A null name or value is ignored, and the IllegalStateException that setAttribute throws
		// on an invalidated session is swallowed.
		if (name == null || value == null) return;
		try {
			HttpSession session = request.getSession(false);
			if (session != null) session.setAttribute(name, value);
		} catch(IllegalStateException ignore) {}
	}

	public static void removeObject(HttpServletRequest request, String name) {
		if (name == null) return;
		HttpSession session = request.getSession(false);
		if (session != null) session.removeAttribute(name);
	}
}
