/*
 * Shared integer and string codes for login types, login modes, authentication status, password
 * status and authentication methods, read by name across the program.
 */
package com.rb.util.system;

public interface ISecurityConstants {

	// login types
	int LOGIN_UI = 0;
	int LOGIN_WS = 1;
	int LOGIN_GUEST = 2;
	int LOGIN_SUPER = 3;
	int LOGIN_REST = 4;
	int LOGIN_STORED = 5;
	int LOGIN_MOBILE = 6;
	int LOGIN_MOBILE_REST = 7;
	int LOGIN_SUPER_API = 8;
	
	
	// login modes
	int LOGIN_MODE_USER = 0;
	int LOGIN_MODE_SUPER = 1;
	int LOGIN_MODE_IMPERSONATION = 2;
	int LOGIN_MODE_PORTAL_USER = 3;
	int LOGIN_MODE_UNKNOWN = 4;
	int LOGIN_MODE_PORTAL_GUEST = 5; // user with guest flow
	

	// authentication status values
	int STATUS_ACTIVE = 0;
	int STATUS_LOGIN_EXPIRED = 1;
	int STATUS_INACTIVE_INT = 2;
	int STATUS_OTHER_ERROR = 3;

	// password status values
	String STATUS_NORMAL = " ";
	String STATUS_EXPIRED = "E";
	String STATUS_RESET = "R";
	String STATUS_POLICY = "P";
	String STATUS_NEED_QUESTIONS = "N";
	String STATUS_CHECK_QUESTIONS = "C";

	// Authentication types
	int AUTH_NONE = -1;
	int AUTH_PASSWORD = 0;
	int AUTH_LDAP = 1;
	int AUTH_SOAP = 2;
	int AUTH_REST = 3;
	int AUTH_CUSTOM = 4;
	int AUTH_OE = 6;
	int AUTH_LDAP_ADVANCED = 7;
	int AUTH_KERBEROS = 8;
	int AUTH_SAML = 9;
	int AUTH_API_TOKEN = 10;

	/**
	 * Display labels matched by name to the AUTH_ integer codes above, plus labels for the default
	 * and the none cases.
	 */
	String AUTH_PASSWORD_STR = "Password";
	String AUTH_LDAP_STR = "LDAP";
	String AUTH_SOAP_STR = "HTTP POST";
	String AUTH_REST_STR = "AUTH REST";
	String AUTH_CUSTOM_STR = "Custom";
	String AUTH_OE_STR = "OE";
	String AUTH_LDAP_ADVANCED_STR = "LDAPTREE";
	String AUTH_KERBEROS_STR = "Kerberos";
	String AUTH_SAML_STR = "SAML";
	String AUTH_API_TOKEN_STR = "API Token";

	String AUTH_DEFAULT_STR = "Default";
	String AUTH_NONE_STR = "None";

	int MAX_SEC_QUESTIONS = 12;

	/**
	 * These two modes are a separate code set from the LOGIN_ types, so a value of 0 or 1 has to
	 * be read in its own context.
	 */
	int AUTH_MODE_UI = 0;
	int AUTH_MODE_API = 1;

}
