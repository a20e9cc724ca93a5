package com.rb.util.interfaces;

import com.rb.util.core.UserData;

import java.util.Map;

/**
 * Second generation Authenticator interface
 *
 */
public interface IAuthenticator2 {

	/**
	 * Shared key names; use these constants rather than literals so callers and implementations
	 * spell the keys alike.
	 */
	public static final String USER_RECORD  = "USER";
	public static final String REQUEST_DATA = "RequestData";
	public static final String IP_ADDRESS   = "IPAddress";

    /**
     * Carries out authentication
     * @param requestType the type of request (such as normal, delegated ldap admin, recovery, API, etc.)
     * @param paramMap contains parameters deemed useful to carry out authentication
     * @return true if credentials are valid
     * @throws Exception if anything bad happens
     */
    public boolean authenticate( UserData user, int requestType, Map<String,Object> paramMap ) throws Exception;
    
    /**
     * Builds the password requirements in JSON format (different authenticators could have
     * different password requirements).
     */
    public String getPasswordRequirements( UserData user ) throws Exception;

    /**
     * Indicates whether or not passwords can be managed for users of this type (for instance, we might be dealing
     * with an external authenticator).
     */
    public boolean canManagePassword( UserData user ) throws Exception;
    
    /**
     * Checks if credentials are valid
     * @param user object composed with ServletUtil.createRequestUser(...)
     * @return true if credentials are valid; false otherwise
     * @throws Exception if anything bad happens
     */
    public boolean validateCredentials( UserData user ) throws Exception;

    /**
     * Updates password and possibly a token (or security answer).
     * The value of the token depends on what this Authenticator2 implementation needs. Null means nothing needed.
     *
     * @param user the user for which password has to be updated. It includes the new value to be set.
     */
    public void updatePassword( UserData user ) throws Exception;

    /**
     * Like every method here it may throw, so callers must handle failure and not just read the
     * boolean.
     */
    public boolean forceTempPasswordChange( UserData user ) throws Exception;

    /**
     * Returns the message that will be used to show the new password
     */
    public String getPasswordMessage( UserData user ) throws Exception;

    /**
     * Indicates whether or not this Authenticator supports API
     */
    public boolean supportsAPI() throws Exception;

    /**
     * Indicates whether or not this Authenticator supports security questions
     */
    public boolean supportsSecurityQuestions() throws Exception;

    /**
     * @return A string with authenticator basic description
     */
	public String toString();
	
}
