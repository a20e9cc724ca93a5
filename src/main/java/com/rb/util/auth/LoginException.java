/*
 * Login failure carrying an optional customer, message key and request, used to build a localized
 * message and a redirect back to a login page. getMessage resolves the key through the customer's
 * language or the default one. getRedirectURL combines a return URL, that message and the
 * request's original URL into one query string.
 */
package com.rb.util.auth;

import com.rb.util.core.ApplicationException;
import com.rb.util.core.IUserMistake;
import com.rb.util.core.Language;
import com.rb.util.core.Log;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.system.CompProps;
import com.rb.util.system.SharedProps;
import com.rb.util.web.HtmlUtil;
import com.rb.util.web.HttpUtil;

import javax.servlet.http.HttpServletRequest;

public class LoginException extends ApplicationException implements IUserMistake {
	
	private ICustomer m_cust;
	private String m_code;
	private HttpServletRequest m_request;
	private static final long serialVersionUID = -7183698258551654319L;

	/**
	 * Built this way, m_code stays null, so getMessage returns the text as given.
	 */
	public LoginException(String message) {
		super(message);
	}
	
	/**
	 * code is both the super message and the key that getMessage looks up.
	 */
	public LoginException(ICustomer cust, String code) {
		super(code);
		m_cust = cust;
		m_code = code;
		m_request = null;
	}
	
	public LoginException(ICustomer cust, String code, HttpServletRequest request) {
		this(cust, code);
		m_request = request;
	}

	public HttpServletRequest getRequest(){
		return m_request;
	}
	
	/**
	 * Get customer for which login generated this exception
	 */
	public ICustomer getCustomer(){
		return m_cust;
	}
	
	/**
	 * Get the error message accounting for multi-lingual context
	 */
	@Override
	public String getMessage(){
		if(m_code != null) {
			Language lang = m_cust == null ? Language.getDefault() : m_cust.getLanguage();
			return lang.s(m_code);
		}
		return super.getMessage();
	}
	
	/**
	 * Gets the URL to redirect to login page including appropriate error message and original URL
	 * @return the redirect URL
	 */
	public String getRedirectURL(String rtUrl) throws Exception {
		StringBuilder buff = new StringBuilder();
		if(rtUrl == null && m_request != null){
			// Without an explicit return URL, the CustomLogin cookie supplies one; if that is also
			// absent or empty, the customer's login URL is used.
			rtUrl = HttpUtil.getCookie(m_request, "CustomLogin", null);
		}
		if(rtUrl != null && rtUrl.length() > 0){
			buff.append(rtUrl);
		}
		else{
			buff.append(CompProps.getLoginURL(m_cust));
		}
		
		String errMsg = HtmlUtil.urlEncode(getMessage());
		
		//on public cloud these error codes are not passed in the URL
		if (SharedProps.isPublicCloud() && m_code != null && (m_code.equals("newui.eu.Error1") || 
												m_code.equals("newui.eu.Error14") ||
												m_code.equals("newui.eu.Error5") ||
												m_code.equals("newui.eu.Error6"))) {
			// Dropping the message here leaves only o= in the query, or no query at all.
			errMsg = null;
		}
		
		String origURL = HttpUtil.getOriginalURL(m_request);
		// With both values the result is base?errMsg=M&o=U; with only the original URL it is
		// base?o=U; with neither it is the base alone.
		if(errMsg != null || origURL != null){
			buff.append('?');
		}
		if(errMsg != null){
			buff.append("errMsg=").append(errMsg);
		}
		if(origURL != null){
			if(errMsg != null){
				buff.append('&');
			}
			buff.append("o=").append(HtmlUtil.urlEncode(origURL));
		}
		
		String redirectURL = buff.toString();
		
		Log.log(null, "login", "Redirection URL from request while processing login error is " + redirectURL, Log.LOG_DETAILS);
		
		return redirectURL;
	
	}
}
