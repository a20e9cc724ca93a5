package com.rb.util.progress.cs;

import com.rb.util.interfaces.ICustomer;
import com.rb.util.interfaces.IUser;
import com.rb.util.system.SharedProps;
import com.rb.util.web.HtmlUtil;
import com.rb.util.web.HttpUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * Appends fixed relative paths to base URLs from SharedProps. The paths have no leading slash and
 * are joined by plain concatenation, so any separator must come from the configured base.
 */
public final class CSUtil {
	
	public static final String ACCOUNT_CREATION_URL = "cs-account/api/account";
	public static final String LIMITS_URL = "cs-account/api/account/{id}/limits";
	//The URL path to get an auth token from the CS account service
	public static final String TOKEN_URL = "cs-account/api/token";
	//The CS UI URL path for the plan subscription pages
	public static final String CSUI_URL = "cs-ui/service/subscribe?uiToken={token}";
	//The CS metering service url (used to send metering data)
	public static final String METERING_URL = "cs-metering/api/metering";
	//the account detail service url
	public static final String ACCOUNT_DETAILS = "cs-account/api/account/";
	public static final String ACCOUNT_DETAILS_USING_LOGIN = "cs-account/api/accounts?progressId=";
	//The url to redirect to if the account is inactive
	public static final String REDIRECT_INACTIVE_URL = "cs-ui/service/notification/inactive?productName=rollbase";
	
	/** gets account creation url 
	 * @return URL path as String
	 */
	public static String getAccountCreationURL() {
		return SharedProps.getCloudServiceAccountURL() + ACCOUNT_CREATION_URL;
	}

	/** returns URL path for getting account limits
	 * @param accountId account id.
	 * @return URL path as String
	 */
	public static String getAccountLimitURL(Long accountId) {
		// An id of 42 gives "cs-account/api/account/42/limits" after the base. A null id is
		// printed as "null" rather than failing.
		return SharedProps.getCloudServiceAccountURL() + LIMITS_URL.replace("{id}", String.valueOf(accountId));
	}
	
	public static String getAccountLimitSupportContactURL(Long accountId) {
		return getAccountLimitURL(accountId) + "/supportContact";
	}
	/** returns URL path for getting token
	 * @return URL path as String
	 */
	public static String getTokenURL() {
		return SharedProps.getCloudServiceAccountURL() + TOKEN_URL;
	}

	/** Gets the plan purchase UI URL
	 * @param token auth token
	 * @return URL as String
	 */
	public static String getCSPlanPurchaseUI(String token) {
		// The token is inserted without URL encoding. A null token makes String.replace throw
		// NullPointerException.
		return SharedProps.getCloudServiceAccountURL() + CSUI_URL.replace("{token}", token);
	}
		
	/** returns target URL (for metering service, used to send metering business events to)
	 */
	public static String pushMeteringURL() {
		// Uses the metering base, not the account base the other builders use.
		return SharedProps.getCloudServiceMeteringURL() + METERING_URL;
	}
	
	/**returns the URL for getting account details
	 */
	public static String getAccountDetailsURL(Long accountId){
		return SharedProps.getCloudServiceAccountURL() + ACCOUNT_DETAILS + accountId;
	}
	
	/**returns the URL for getting account details
	 */
	public static String getAccountDetailsURL(String loginName){
		// The value is URL-encoded and sent as the progressId query parameter.
		return SharedProps.getCloudServiceAccountURL() + ACCOUNT_DETAILS_USING_LOGIN + HtmlUtil.urlEncode(loginName);
	}
	
	/** Gets URL for account inactive redirect
	 * @return inactive URL as String.
	 */
	public static String getRedirectInactiveURL() {
		return SharedProps.getCloudServiceAccountURL() + REDIRECT_INACTIVE_URL;
	}
	 
	/** Gets the Pacific console page URL
	 * @return pacific console page URL
	 */
	public static String getPacificConsolePageUrl(){
		return SharedProps.getPacificConsoleURL();
	}
	
	/** Gets Invoice history URL
	 * @param request HttpServletRequest
	 * @return Invoice URL as String
	 */
	public static String getInvoiceHistoryUrl(HttpServletRequest request, String custExernalUrl) {
		StringBuilder invoiceHistUrl = new StringBuilder();
		invoiceHistUrl.append(SharedProps.getCloudServiceAccountURL());
		invoiceHistUrl.append(SharedProps.getCloudServiceInvoiceURL());
		
		// With no original URL the user returns to /m/main.jsp under the external URL. Either way,
		// the whole next URL becomes one encoded query value.
		final String originalURL = HttpUtil.getOriginalURL(request);
		String nextUrl;
		if(originalURL == null){
			nextUrl = custExernalUrl + "/m/main.jsp";
		}else{
			nextUrl = custExernalUrl + originalURL;
		}
		// Opens the query with '?', so the configured invoice path must not already carry one.
		invoiceHistUrl.append("?nextURL=").append(HtmlUtil.urlEncode(nextUrl));
		return invoiceHistUrl.toString();
	}

	/** Get billing info URL
	 * @param request HttpServletRequest
	 * @return billing info URL as String
	 */
	public static String getBillingInfoUrl(HttpServletRequest request, String custExernalUrl) {
		StringBuilder billingInfoUrl = new StringBuilder();
		billingInfoUrl.append(SharedProps.getCloudServiceAccountURL());
		billingInfoUrl.append(SharedProps.getCloudServiceBillingInfoURL());
		
		final String originalURL = HttpUtil.getOriginalURL(request);
		String nextUrl;
		if(originalURL == null){
			nextUrl = custExernalUrl + "/m/main.jsp";
		}else{
			nextUrl = custExernalUrl + originalURL;
		}
		// Joins with '&', so the configured billing info path must already contain a query string.
		billingInfoUrl.append("&redirectUrl=").append(HtmlUtil.urlEncode(nextUrl));
		return billingInfoUrl.toString();
	}
	
	/** Get CS Authorization Header
	 * @return CS Authorization header.
	 */
	public static String getCSAuthHeader() {
		return HttpUtil.getBasicAuthentication(SharedProps.getCSUserName(), SharedProps.getCSPassword());
	}
	
	/**
	 * cust is read only in public cloud, where it must be non-null. A null user passes as if
	 * admin. Boolean.valueOf is true only for "true" in any case, so null counts as not paying.
	 */
	public static boolean showBillingSection(ICustomer cust, IUser user) {
		return SharedProps.isPublicCloud() &&
				(user == null || user.isAdmin()) && !cust.isISV() &&
				(cust.isInTrialPeriod() || Boolean.valueOf(cust.getFieldString("paying_customer")));
	}
	
	/**
	 * Same gate as showBillingSection, but a trial period alone does not qualify.
	 */
	public static boolean showSupportContactSection(ICustomer cust, IUser user) {
		return SharedProps.isPublicCloud() &&
				(user == null || user.isAdmin()) && !cust.isISV() &&
				 (Boolean.valueOf(cust.getFieldString("paying_customer")));
	}

}
