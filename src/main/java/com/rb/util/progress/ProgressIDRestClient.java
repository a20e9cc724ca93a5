/*
 * Implements the external user-manager contract by calling a remote identity server over HTTP,
 * with the server host read from shared properties. Lookups, existence checks and updates first
 * call createSuperUserSession, which posts the configured service account's uid and pw to the
 * session endpoint on a new client and then hands that same client back for the real request.
 * Group and credential checks instead send the service account as a Basic Authorization header on
 * a fresh client. Every request takes its connect and read timeouts from shared properties, and
 * each method closes its response and client in a finally block. assertUserData combines the
 * existence checks to fill an error map before a user is created or updated.
 */
package com.rb.util.progress;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.Log;
import com.rb.util.core.UserData;
import com.rb.util.formats.HTTPClientWrapper;
import com.rb.util.formats.HTTPEntityWrapper;
import com.rb.util.formats.HTTPRequestWrapper;
import com.rb.util.formats.HTTPResponseWrapper;
import com.rb.util.interfaces.IExtUserManager;
import com.rb.util.progress.cs.CSUtil;
import com.rb.util.system.SharedProps;
import com.rb.util.web.HtmlUtil;
import com.rb.util.web.HttpUtil;
import com.rb.util.web.WebException;
import com.rb.util.xml.XmlUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Utility for validating user credentials using Progress ID REST Web API
 * 
 */
public class ProgressIDRestClient implements IExtUserManager {

	/**
	 * Suffixes are appended directly to the configured host with no separator, so the host value
	 * must end with a slash; for example, a host ending in "/" plus PROGRESSID_API_URL_SUFFIX
	 * gives ".../profile/rest/user".
	 */
	private static final String PROGRESSID_SESSION_URL_SUFFIX = "profile/rest/session";
	private static final String PROGRESSID_API_URL_SUFFIX = "profile/rest/user";
	private static final String PROGRESSID_AUTH_URL_SUFFIX = "profile/service/validateCredential";
	private static final String PROGRESSID_GROUP_URL_SUFFIX ="profile/service/userProfile";

	/**
	 * UID and P455W0RD are the form field names that the session and credential endpoints read.
	 * IS_CREDENTIAL_VALID is the XML element that validateUserCredentials inspects. PID_ACTION
	 * selects the operation on the group endpoint.
	 */
	private static final String UID = "uid";
	private static final String P455W0RD = "pw";
	private static final String IS_CREDENTIAL_VALID = "IsCredentialValid";
	private static final String PID_ACTION = "action";

	/**
	 * The host is read from SharedProps on every call and is not cached here, so each request uses
	 * the current property value.
	 */
	private static String getSessionURL(){
		return SharedProps.getProgressIDServerHost()+PROGRESSID_SESSION_URL_SUFFIX;
	}
	private static String getApiURL(){
		return SharedProps.getProgressIDServerHost()+PROGRESSID_API_URL_SUFFIX;
	}

	private static String getAuthURL(){
		return SharedProps.getProgressIDServerHost()+PROGRESSID_AUTH_URL_SUFFIX;
	}

	private static String getGroupURL(){
		return SharedProps.getProgressIDServerHost()+PROGRESSID_GROUP_URL_SUFFIX;
	}



	/** return user session after validating the  credentials */
	private static HTTPClientWrapper createSuperUserSession() {
		// The service account's id and password are sent as url-encoded form parameters in a POST
		// body.
		HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = HTTPRequestWrapper.HTTPRequestBuilder.create("POST", getSessionURL());
		reqBuilder.setConnectTimeout(SharedProps.getHTTPConnectTimeOut());
		reqBuilder.setSocketTimeout(SharedProps.getHTTPReadTimeOut());
		reqBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		reqBuilder.addParameter(UID, SharedProps.getProgressIDAuthUserId());
		reqBuilder.addParameter(P455W0RD, SharedProps.getProgressIDAuthPassword());
		HTTPClientWrapper httpClient = HTTPClientWrapper.createDefault();

		HTTPResponseWrapper httpResponse = null;
		try {
			httpResponse = httpClient.execute(reqBuilder.build());
			// Only 204 counts as a successful login. Any other status is only logged and the
			// client is still returned, so the caller's own request decides the outcome.
			if (httpResponse.getStatusCode() != 204)
				Log.log("Progress ID Authentication Failed");
		} catch (Exception e) {
			// When an exception occurs, the same client is still returned and the caller goes on
			// to issue its request with it.
			Log.log(e);
			return httpClient;
		} finally {
			// Only the response is closed here; the client stays open because the caller uses it
			// and closes it in its own finally block.
			if (httpResponse != null)
				httpResponse.close();
		}
		return httpClient;
	}

	@Override
	public  boolean hasSupportAccess(UserData usrData){

		// Asks the profile service for the user's groups (action getgrp), authenticating with the
		// service account through Basic auth instead of a session.
		HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = HTTPRequestWrapper.HTTPRequestBuilder.create("POST", getGroupURL());
		reqBuilder.setConnectTimeout(SharedProps.getHTTPConnectTimeOut());
		reqBuilder.setSocketTimeout(SharedProps.getHTTPReadTimeOut());
		reqBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		reqBuilder.addHeader("Authorization", HttpUtil.getBasicAuthentication(SharedProps.getProgressIDAuthUserId(), SharedProps.getProgressIDAuthPassword()));
		reqBuilder.addParameter(UID, usrData.getLoginName());
		reqBuilder.addParameter(PID_ACTION,"getgrp");

		HTTPClientWrapper client = null;
		HTTPResponseWrapper httpResponse = null;
		try {
			client = HTTPClientWrapper.createDefault();
			httpResponse = client.execute(reqBuilder.build());
			String response = httpResponse.getContentAsString();

			Element e  = XmlUtil.parse(response);
			// Expects a root element holding LdapUser, then GroupMemberships, then Group children;
			// the text of each Group is read as a comma-separated distinguished name.
			Element[] group =  XmlUtil.getChildrenAsArray(XmlUtil.getChildElement(XmlUtil.getChildElement(e,"LdapUser"),"GroupMemberships"), "Group");
			List<String> groupList = new ArrayList<String>();

			for(Element el : group){
				String eachgroup = XmlUtil.getStrElementValue(el);
				// Each name is split on commas and then on '='. Only values of cn attributes are
				// kept, so "cn=CS_PARTNER,ou=groups" contributes just CS_PARTNER.
				String[] groupstoken = eachgroup.split(",");
				for(int i=0; i < groupstoken.length; i++){
					String eachToken = groupstoken[i];
					String [] eachGroup = eachToken.split("=");
					if("cn".equalsIgnoreCase(eachGroup[0])){
						groupList.add(eachGroup[1]);
					}
				}
			}
      
			// The match is case-insensitive, and membership in either listed group is enough to
			// return true.
			for(int i=0; i<groupList.size();i++){
				String groupName = groupList.get(i);
				if("CS_CUSTOMER".equalsIgnoreCase(groupName) || "CS_PARTNER".equalsIgnoreCase(groupName))
					return true;
			} 
			return false;
		} catch (Exception ex) {
			// Any exception, whether from the network, the XML parse or a malformed token, is
			// logged and the method falls through to false.
			Log.log(ex);
		} finally {
			if (httpResponse != null)
				httpResponse.close();
			if(client != null)
				client.close();
		}
		return false;
	}
	@Override
	public UserData getUserByEmail(String email) throws WebException, IOException {
		// The session client is opened before the try block, so the finally block closes it on
		// every path.
		HTTPClientWrapper httpClient = createSuperUserSession();
		HTTPResponseWrapper httpResponse = null;
		try {
			// Only the email value is URL-encoded; the filter's parentheses and the mail key are
			// sent as written.
			String url = getApiURL() + "?_filter=(mail=" + HtmlUtil.urlEncode(email) + ")";
			HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = HTTPRequestWrapper.HTTPRequestBuilder.create("GET", url);
			reqBuilder.setConnectTimeout(SharedProps.getHTTPConnectTimeOut());
			reqBuilder.setSocketTimeout(SharedProps.getHTTPReadTimeOut());
			httpResponse = httpClient.execute(reqBuilder.build());
			int status = httpResponse.getStatusCode();
			// A 404 means no match and the method returns null. Any status other than 200 or 404
			// is treated as a connection failure and throws.
			if (status != 200 && status != 404)
				throw new WebException("No Progress connection. Get method status: " + status);
			String loginName = null; 
			UserData user = null;
			if(status == 200) {
				String responseStr = httpResponse.getContentAsString();
				// The uid is taken by a plain text search for the first <uid>...</uid> pair rather
				// than by XML parsing. The ii1 > 0 check needs the tag to appear after offset 0,
				// as it does when the body starts with a declaration or root element.
				int ii1 = responseStr.indexOf("<uid>");
				int ii2 = responseStr.indexOf("</uid>");
				if(ii1> 0 && ii2 > ii1) {
					loginName = responseStr.substring(ii1 + "<uid>".length(), ii2);
				}	
				// On a 200 response a UserData is returned even when no uid was found; its login
				// name is then null.
				user = new UserData(loginName,email,null);
			}
			return user;
		} catch (WebException e) {
			Log.log(e);
			throw e;
		}catch (IOException e) {
			Log.log(e);
			throw e;
		} finally {
			if (httpResponse != null)
				httpResponse.close();
			if (httpClient != null)
				httpClient.close();
		}
	}

	@Override
	public UserData getUserByLogin(String loginName) throws WebException, IOException {
		// Mirrors getUserByEmail, but filters on uid and extracts the email instead.
		HTTPClientWrapper httpClient = createSuperUserSession();
		HTTPResponseWrapper httpResponse = null;
		try {
			String url = getApiURL() + "?_filter=(uid=" + HtmlUtil.urlEncode(loginName) + ")";
			HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = HTTPRequestWrapper.HTTPRequestBuilder.create("GET", url);
			reqBuilder.setConnectTimeout(SharedProps.getHTTPConnectTimeOut());
			reqBuilder.setSocketTimeout(SharedProps.getHTTPReadTimeOut());
			httpResponse = httpClient.execute(reqBuilder.build());
			int status = httpResponse.getStatusCode();
			if (status != 200 && status != 404)
				throw new WebException("No Progress connection. Get method status: " + status);
			String email = null; 
			UserData user = null;
			if(status == 200) {
				String responseStr = httpResponse.getContentAsString();
				// Same text search as getUserByEmail, on the <email> tag; the email stays null
				// when the tag is absent or sits at offset 0.
				int ii1 = responseStr.indexOf("<email>");
				int ii2 = responseStr.indexOf("</email>");
				if(ii1> 0 && ii2 > ii1) {
					email = responseStr.substring(ii1 + "<email>".length(), ii2);
				}
				user = new UserData(loginName,email,null);
			}
			return user;

		} catch (WebException e) {
			Log.log(e);
			throw e;
		}catch (IOException e) {
			Log.log(e);
			throw e;
		} finally {
			if (httpResponse != null)
				httpResponse.close();
			if (httpClient != null)
				httpClient.close();
		}
	}

	@Override
	public boolean userExists(String progressId) {
		// Only a 200 status means the user exists. A 404, any other status or an exception all
		// give false, so an unreachable server reads as "not found".
		HTTPClientWrapper httpClient = createSuperUserSession();
		HTTPResponseWrapper httpResponse = null;
		try {
			String url = getApiURL() + "?_filter=(uid=" + HtmlUtil.urlEncode(progressId) + ")";
			HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = HTTPRequestWrapper.HTTPRequestBuilder.create("GET", url);
			reqBuilder.setConnectTimeout(SharedProps.getHTTPConnectTimeOut());
			reqBuilder.setSocketTimeout(SharedProps.getHTTPReadTimeOut());
			httpResponse = httpClient.execute(reqBuilder.build());
			int status = httpResponse.getStatusCode();
			if (status != 200)
				return false;
			return true;
		} catch (Exception e) {
			Log.log(e);
			return false;
		} finally {
			if (httpResponse != null)
				httpResponse.close();
			if (httpClient != null)
				httpClient.close();
		}
	}

	/** return  true if an email account exists  */
	private boolean emailExists(String email) {
		// Same check as userExists, but filtering on the mail attribute.
		HTTPClientWrapper httpClient = createSuperUserSession();
		HTTPResponseWrapper httpResponse = null;
		try {
			String url = getApiURL() + "?_filter=(mail=" + HtmlUtil.urlEncode(email) + ")";
			HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = HTTPRequestWrapper.HTTPRequestBuilder.create("GET", url);
			reqBuilder.setConnectTimeout(SharedProps.getHTTPConnectTimeOut());
			reqBuilder.setSocketTimeout(SharedProps.getHTTPReadTimeOut());
			httpResponse = httpClient.execute(reqBuilder.build());
			int status = httpResponse.getStatusCode();
			if (status != 200)
				return false;
			return true;
		} catch (Exception e) {
			Log.log(e);
			return false;
		} finally {
			if (httpResponse != null)
				httpResponse.close();
			if (httpClient != null)
				httpClient.close();
		}
	}

	/** return true if loginName and email belongs to the same user account */
	public static boolean isAvailableUnderSameAccount(String progressId, String email) {
		HTTPClientWrapper httpClient = createSuperUserSession();
		HTTPResponseWrapper httpResponse = null;
		try {
			// Builds an AND filter of the form (&(uid=...)(mail=...)). The '&' is pre-encoded as
			// %26 so it is not read as a query-parameter separator.
			String url = getApiURL() + "?_filter=(%26(uid=" + HtmlUtil.urlEncode(progressId) + ")(mail=" + HtmlUtil.urlEncode(email) +"))";
			HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = HTTPRequestWrapper.HTTPRequestBuilder.create("GET", url);
			reqBuilder.setConnectTimeout(SharedProps.getHTTPConnectTimeOut());
			reqBuilder.setSocketTimeout(SharedProps.getHTTPReadTimeOut());
			httpResponse = httpClient.execute(reqBuilder.build());
			int status = httpResponse.getStatusCode();
			// A 200 status means one account matches both values. Any other status is logged and
			// the method reaches the final return false.
			if (status == 200)
				return true;
			else 
				Log.log("Response while checking for the same account validation with  Progress Id " + progressId + " and email " + email + " and Status Code = " + status);
		} catch (Exception e) {
			// Only the ids are logged here; the exception itself is not.
			Log.log("Exception while checking for the same account validation with Progress Id " + progressId + " and email " + email);
			return false;
		} finally {
			if (httpResponse != null)
				httpResponse.close();
			if (httpClient != null)
				httpClient.close();
		}
		return false;
	}

	@Override
	public void createUser(UserData data) throws Exception {
		HTTPClientWrapper httpClient = null;
		HTTPResponseWrapper httpResponse = null;
  	try {
		// The session is opened inside the try block, so the finally block closes it even if
		// request building fails.
		httpClient = createSuperUserSession();
		// The login name goes into the URL path; every other attribute is sent as a form
		// parameter.
		String url = getApiURL() + "/" + HtmlUtil.urlEncode(data.getLoginName());
		HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = HTTPRequestWrapper.HTTPRequestBuilder.create("POST", url);
		reqBuilder.setConnectTimeout(SharedProps.getHTTPConnectTimeOut());
		reqBuilder.setSocketTimeout(SharedProps.getHTTPReadTimeOut());
		reqBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

		reqBuilder.addParameter("mail", data.getEmail());
		// Empty first and last names are sent as "--", and a missing company or country falls back
		// to a fixed value; the country is sent under the st key.
		reqBuilder.addParameter("givenName", CommonUtil.isNull(data.getFirstName()) ? "--":data.getFirstName());
		reqBuilder.addParameter("sn", CommonUtil.isNull(data.getLastName()) ? "--":data.getLastName());
		reqBuilder.addParameter("userPassword", data.getPassword());
		if(!CommonUtil.isNull(data.getCompanyName())){
			reqBuilder.addParameter("o", data.getCompanyName());
		}else{
			reqBuilder.addParameter("o", "Rollbase");
		}
		if(!CommonUtil.isNull(data.getCountry())){
		reqBuilder.addParameter("st", data.getCountry());
		}else{
			reqBuilder.addParameter("st", "US");
		}
    // City (as l), street, telephoneNumber and title are added only when they are non-empty.
    if (!CommonUtil.isNull(data.getCity())) {
     	reqBuilder.addParameter("l", data.getCity());
    }
		if (!CommonUtil.isNull(data.getStreet())) {
   			reqBuilder.addParameter("street", data.getStreet());
  	}
   if (!CommonUtil.isNull(data.getTelePhone())) {
      reqBuilder.addParameter("telephoneNumber", data.getTelePhone());
   }
		if (!CommonUtil.isNull(data.getJobTitle())) {
				reqBuilder.addParameter("title", data.getJobTitle());
  }

		// atcReg and atcAct are always sent as empty values, and uiCtx always carries the same
		// fixed value.
		reqBuilder.addParameter("atcReg", "");
		reqBuilder.addParameter("atcAct", "");
		reqBuilder.addParameter("uiCtx", "pacific");

  	httpResponse = httpClient.execute(reqBuilder.build());
  	// Only 201 Created is accepted; otherwise the response body becomes the message of a
  	// RuntimeException.
  	if(httpResponse.getStatusCode() != 201) {
  		throw new RuntimeException(httpResponse.getContentAsString());
  	}
		} finally {
			if (httpResponse != null)
				httpResponse.close();
			if(httpClient != null)
				httpClient.close();
		}
 		if(httpResponse.getStatusCode() != 201) {
  		throw new RuntimeException(httpResponse.getContentAsString());
 		}
	}

	@Override
	public void updateUser(UserData data, UserData oldData) throws Exception {
		// Builds a sparse UserData that holds only the fields that differ from oldData, so the PUT
		// sends just those fields.
		UserData usrData = new UserData();
		boolean update = false;
		if (!CommonUtil.equals(oldData.getEmail(), data.getEmail())) {
			// A changed email is lowercased before it is sent.
			usrData.setEmail(data.getEmail().toLowerCase());
			update = true;
		}
		if (!CommonUtil.equals(oldData.getFirstName(), data.getFirstName())) {
			usrData.setFirstName(data.getFirstName());
			update = true;
		}
		if (!CommonUtil.equals(oldData.getLastName(), data.getLastName())) {
			usrData.setLastName(data.getLastName());
			update = true;
		}
		// No request is made when nothing changed. The login name is copied so that the private
		// updateUser can address the account in the URL.
		if (update) {
			usrData.setLoginName(data.getLoginName());
			try{
				updateUser(usrData);
				}catch(ProgressIDException pe){
					// The error key carried by the thrown exception is translated into the user's
					// language and rethrown as a plain Exception message.
					throw new Exception (data.getLanguage().s(pe.getErrorKey()));
				}
			}
	}

	private void updateUser(UserData data) throws Exception {
		HTTPClientWrapper httpClient = null;
		HTTPResponseWrapper httpResponse = null;
		try {
			httpClient = createSuperUserSession();
			// Sends a PUT whose url-encoded body is built by hand from the fields that are
			// non-empty.
			String url = getApiURL() + "/" + HtmlUtil.urlEncode(data.getLoginName());
			HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = HTTPRequestWrapper.HTTPRequestBuilder.create("PUT", url);
			StringBuilder parameters = new StringBuilder();
			// Add only updated values to the request body
			if (!CommonUtil.isNull(data.getEmail())) {
				parameters.append("mail=");
				parameters.append(HtmlUtil.urlEncode(data.getEmail()));
				parameters.append("&");
			}
			if (!CommonUtil.isNull(data.getFirstName())) {
				parameters.append("givenName=");
				parameters.append(HtmlUtil.urlEncode(data.getFirstName()));
				parameters.append("&");
			}
			if (!CommonUtil.isNull(data.getLastName())) {
				parameters.append("sn=");
				parameters.append(HtmlUtil.urlEncode(data.getLastName()));
				parameters.append("&");
			}
			// Drops the trailing '&'; for example, when only the email and last name are set, the
			// body is "mail=...&sn=...". When nothing is set, the body is empty.
			if (parameters.length() > 0)
				parameters.deleteCharAt(parameters.length() - 1);
			reqBuilder.setConnectTimeout(SharedProps.getHTTPConnectTimeOut());
			reqBuilder.setSocketTimeout(SharedProps.getHTTPReadTimeOut());
			reqBuilder.setEntity(HTTPEntityWrapper.HTTPEntityBuilder.create().setText(parameters.toString())
					.setContentType("application/x-www-form-urlencoded; charset=UTF-8").build());
			httpResponse = httpClient.execute(reqBuilder.build());
			// Only 204 is accepted; otherwise the response body becomes the exception that the
			// public updateUser translates.
			if (httpResponse.getStatusCode() != 204) {
				String response = httpResponse.getContentAsString();
				throw new ProgressIDException(response);
			}
		} finally {
			if (httpResponse != null)
				httpResponse.close();
			if (httpClient != null)
				httpClient.close();
		}
	}

	/**
	 * Static, so a password can be changed without an instance; the request addresses the account
	 * by login name in the path.
	 */
	public static  void updatePassword(UserData data) throws Exception {
		HTTPClientWrapper httpClient = null;
		HTTPResponseWrapper httpResponse = null;
		try {
			httpClient = createSuperUserSession();
			String url = getApiURL() + "/" + HtmlUtil.urlEncode(data.getLoginName());
			HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = HTTPRequestWrapper.HTTPRequestBuilder.create("PUT", url);
			StringBuilder parameters = new StringBuilder();
			// Add only updated values to the request body
			if (!CommonUtil.isNull(data.getPassword())) {
				parameters.append("userPassword=");
				parameters.append(HtmlUtil.urlEncode(data.getPassword()));
			}
			reqBuilder.setConnectTimeout(SharedProps.getHTTPConnectTimeOut());
			reqBuilder.setSocketTimeout(SharedProps.getHTTPReadTimeOut());
			reqBuilder.setEntity(HTTPEntityWrapper.HTTPEntityBuilder.create().setText(parameters.toString())
					.setContentType("application/x-www-form-urlencoded; charset=UTF-8").build());
			httpResponse = httpClient.execute(reqBuilder.build());
			if (httpResponse.getStatusCode() != 204) {
				String response = httpResponse.getContentAsString();
				// A failure body that contains that group phrase is replaced by a localized policy
				// message before the WebException is thrown.
				if(response != null && response.contains("PSC Employees")){
					response =  data.getLanguage().s("Prgs_Employee_Password_Change_Policy");
				}
				throw new WebException(response);
			}
		} finally {
			if (httpResponse != null)
				httpResponse.close();
			if (httpClient != null)
				httpClient.close();
		}
	}

	@Override
	public void deleteUser(UserData data) throws Exception {
		// Deleting users is not supported by this manager; callers always get
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	@Override
	public List<UserData> getUsers() throws Exception {
		// Listing users is not supported either.
		throw new UnsupportedOperationException();
	}

	@Override
	public void validateUserFields(UserData data, Map<String, String> errs) {
		// Each missing required field adds a localized "not specified" message under its own key,
		// replacing any earlier entry for that key.
		if (CommonUtil.isNull(data.getEmail()))
			errs.put("email", data.getLanguage().s("0_is_not_specified", data.getLanguage().s("Email_Address")));
		if (CommonUtil.isNull(data.getFirstName()))
			errs.put("firstName", data.getLanguage().s("0_is_not_specified", data.getLanguage().s("firstName_field")));
		if (CommonUtil.isNull(data.getLastName()))
			errs.put("lastName", data.getLanguage().s("0_is_not_specified", data.getLanguage().s("lastName_field")));
	}

	@Override
	public boolean assertUserData(UserData user, UserData u, Map<String, String> errs) {
		// Field validation runs first, so the remote checks below can skip fields that already
		// have an error.
		validateUserFields(user, errs);
		boolean allOK = true;
		String loginName = user.getLoginName();
		String email = user.getEmail();

		// A non-null u is the stored user, which means this call checks an update rather than a
		// new user.
		if (u != null) { /* we are in an update mode */
			// Changing the login name is always reported as an error.
			if (!CommonUtil.equals(u.getLoginName(), loginName)) /* trying to
			change the user login */
				errs.put("loginName",
						user.getLanguage().s("0_field_update_not_allowed", user.getLanguage().s("Login_Name")));
			String oldEmail = u.getEmail();
			// Emails are compared case-insensitively. A null new email where an old one exists
			// also counts as a change.
			if (oldEmail != null
					&& (email == null || !CommonUtil.equals(oldEmail.toLowerCase(), email.toLowerCase()))) {
				/* email is changed */

				/* check whether the new email is already in use */
				boolean existsEmailId = (errs.get("email") == null && emailExists(email))
						? true
						: false;
				// A conflict is reported only when the new email already exists on the server and
				// does not belong to this login.
				if (errs.get("email") == null && existsEmailId && !isAvailableUnderSameAccount(loginName, email)) {
					errs.put("email", user.getLanguage().s("LoginName_Email__are_registered_under_different_user"));
					Log.log(user.getCustomer(),
							"Login Name " + loginName + " and email  " + email + " are registered under different users",
							Log.LOG_IMPORTANT);
				}
			}
		} else {
			/* check whether the loginName Id already exists */
			boolean existsUser = (errs.get("loginName") == null && userExists(loginName)) ? true : false;
			// For a new user, login and email are looked up separately. A failed email lookup
			// leaves userwithEmail null, which is treated as the email being free.
			UserData userwithEmail = null;
			try {
				userwithEmail = getUserByEmail(email);
			} catch (Exception e) {
				Log.log(e);
			}

			/* check whether the  email already exists*/
			boolean existsEmailId = (errs.get("email") == null && userwithEmail != null) ? true : false;
			// Four outcomes follow. A taken login with a free email gives a login error. A taken
			// email with a free login gives an email error naming its owner. When both are taken,
			// the method either signals an existing account or reports both as belonging to
			// different users. When neither is taken, the check passes.
			if (errs.get("loginName") == null && existsUser && !existsEmailId) {
				errs.put("loginName", user.getLanguage().s("Login_name__0__is_already_in_use", loginName));
				Log.log(user.getCustomer(),
						"Login name " + loginName + " is already in use. Email used is " + email, Log.LOG_IMPORTANT);
			} else if (errs.get("email") == null && !existsUser && existsEmailId) {
				errs.put("email",
						user.getLanguage().s("Email__0__is_already_in_use", email,
								userwithEmail == null ? "" : userwithEmail.getLoginName()));
				Log.log(user.getCustomer(),
						"Email " + email + " is already in use. Login Name used is " + loginName , Log.LOG_IMPORTANT);
			} else if (errs.get("loginName") == null && errs.get("email") == null && existsUser && existsEmailId) {
				if(isAvailableUnderSameAccount(loginName,email)){
					// Both values belong to the same remote account, so no error is added and
					// false signals that the account already exists.
					allOK= false;
				} else{
				errs.put("loginName",
						user.getLanguage().s("LoginName_Email__are_registered_under_different_user"));
				errs.put("email",
						user.getLanguage().s("LoginName_Email__are_registered_under_different_user"));
				Log.log(user.getCustomer(),
						"Login Name " + loginName + " and email  " + email + " are registered under different users",
						Log.LOG_IMPORTANT);
				}
			}
		}
		// allOK becomes false only in the same-account case; every other problem is reported
		// through errs, so callers must check both.
		return allOK;
	}

	/**
	 * returns true if the credentials are valid, otherwise false
	 */
	public static boolean validateUserCredentials(String loginName, String password) throws Exception {

		// The user's uid and password go in the form body, while the service account authenticates
		// the call through Basic auth.
		HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = HTTPRequestWrapper.HTTPRequestBuilder.create("POST",
				getAuthURL());
		reqBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		reqBuilder.addHeader("Authorization", HttpUtil.getBasicAuthentication( SharedProps.getProgressIDAuthUserId(), SharedProps.getProgressIDAuthPassword()));
		reqBuilder.addParameter(UID, loginName);
		reqBuilder.addParameter(P455W0RD, password);
		reqBuilder.setConnectTimeout(SharedProps.getHTTPConnectTimeOut());
		reqBuilder.setSocketTimeout(SharedProps.getHTTPReadTimeOut());

		HTTPClientWrapper httpClient = null;
		HTTPResponseWrapper httpResponse = null;
		String response = "";
		try {
			httpClient =  HTTPClientWrapper.createDefault();
			httpResponse = httpClient.execute(reqBuilder.build());
			response = httpResponse.getContentAsString();
			// Reads the text of the first IsCredentialValid element, and only an exact "true"
			// passes. A missing element causes an exception, which is caught and gives false.
			Element element = XmlUtil.parse(response.toString());
			NodeList ele = element.getElementsByTagName(IS_CREDENTIAL_VALID);
			if ("true".equals(ele.item(0).getFirstChild().getNodeValue())){
				return true;
			} else {
				return false;
      }
		} catch (Exception e) {
			// The raw response body is logged to help diagnose parse or authentication failures.
			Log.log("Progress ID authentication failed. Recieved this response "+response);
			Log.log(e);
			return false;
		} finally {
			if (httpResponse != null)
				httpResponse.close();
			if (httpClient != null)
				httpClient.close();
		}

	}

	/**
	 * Certain user properties are not updatable through this manager
	 * @param userFieldName user entity field name. i.e "firstName"
	 * @return true specified field is updatable
	 */

	@Override
	public boolean isUpdateAllowed(String userFieldName) {
		// Any listed field name is blocked and every other name is allowed; for example,
		// "firstName" gives false and "city" gives true.
		return !CommonUtil.inArgs(userFieldName, "job_title", "loginName", "firstName", "lastName", "email", "phone");
	}

	@Override
	public String getUserProfilePicUrl(String loginName) {
		String url = null;
		// The base URL comes from the configured console page URL, reduced to its protocol, host
		// and port.
		String reqUrl = getPacificConsoleBaseUrl() + "/console/pc/photo?prgs_id=" + HtmlUtil.urlEncode(loginName);
		HTTPClientWrapper client = null;
		HTTPResponseWrapper response = null;
		try {
			// Uses fixed 3000 ms connection-request and socket timeouts instead of the shared
			// settings.
			HTTPRequestWrapper reqWrapper = HTTPRequestWrapper.HTTPRequestBuilder.create("GET", reqUrl)
					.setConnectionRequestTimeout(3000).setSocketTimeout(3000).build();
			client = HTTPClientWrapper.createDefault();
			response = client.execute(reqWrapper);
			if (response.getStatusCode() == 200) {
				// On a 200 response, the body text itself is taken as the picture URL.
				url = response.getContentAsString();
			}
			// A URL ending in either default-image suffix means the user has no picture of their
			// own, so null is returned.
			if (CommonUtil.inArgsEndsWith(url, "console/images/defaultHeadshot_lg.png", "451bd4fd-4674-44db-b34b-676007f061ae/avatar.png")) {
				url = null; // 'Default' image set
			}
		} catch (Exception e) {
			// On failure the method returns whatever url holds so far, which is null unless the
			// body was already read.
			return url;
		} finally {
			if (response != null) {
				response.close();
			}
			if (client != null) {
				client.close();
			}
		}
		return url;
	}

	@Override
	public void setUserProfilePic(String loginName, byte[] rawData, String fileName, String contentType)
			throws Exception {
		String reqUrl = getPacificConsoleBaseUrl() + "/cs-account/api/photo?prgs_id=" + HtmlUtil.urlEncode(loginName);
		// Non-null rawData uploads the image as the multipart field "photo" with POST; null
		// rawData sends a DELETE to the same URL instead.
		HTTPRequestWrapper.HTTPRequestBuilder reqBuilder = HTTPRequestWrapper.HTTPRequestBuilder.create(
				rawData != null ? "POST" : "DELETE", reqUrl);
		// This endpoint authenticates with the header from CSUtil rather than the service account.
		reqBuilder.addHeader("Authorization", CSUtil.getCSAuthHeader());
		reqBuilder.setConnectTimeout(SharedProps.getHTTPConnectTimeOut());
		reqBuilder.setSocketTimeout(SharedProps.getHTTPReadTimeOut());
		if (rawData != null) {
			HTTPEntityWrapper.HTTPMultiPartEntityBuilder entityBuilder = HTTPEntityWrapper.HTTPMultiPartEntityBuilder.create();
			entityBuilder.addBinaryBody("photo", contentType, rawData, fileName);
			reqBuilder.setEntity(entityBuilder.build());
		}
		HTTPClientWrapper httpClient = HTTPClientWrapper.createDefault();
		HTTPResponseWrapper httpResponse = null;
		try {
			httpResponse = httpClient.execute(reqBuilder.build());
			// Only 200 is accepted. The error message joins the code, status text and body with
			// slashes, for example "500/Server Error/<body>".
			if (httpResponse.getStatusCode() != 200) {
				String response = httpResponse.getStatusCode() + "/" + httpResponse.getStatusText() + "/" + httpResponse.getContentAsString();
				throw new WebException(response);
			}
		} finally {
			if (httpResponse != null)
				httpResponse.close();
			httpClient.close();
		}
	}

	private static String getPacificConsoleBaseUrl() {
		String pcPageUrl = CSUtil.getPacificConsolePageUrl();
		if (pcPageUrl == null) {
			return null;
		} else {
			try {
				URL url = new URL(pcPageUrl);
				return new URL(url.getProtocol(),  url.getHost(), url.getPort(), "").toString();
			} catch (MalformedURLException e) {
				return null;
			}
		}
	}

}
