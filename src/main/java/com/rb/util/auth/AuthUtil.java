package com.rb.util.auth;

import com.rb.util.interfaces.IAuthenticator2;
import com.rb.util.progress.auth.kerberos.KerberosAuth;
import com.rb.util.system.SharedProps;

public class AuthUtil {

	/**
	 * Return true if all Active Directory / Windows domain settings needed for Kerberos are configured
	 */
	public static boolean isKerberosActive() {
		String activeAccount = SharedProps.getActiveDirectoryAccountUsername();
		String debugFlag = SharedProps.getWindowsAuthDebug();
		String domainController = SharedProps.getWindowsDomainController();
		String domainName = SharedProps.getWindowsDomainName();
		String password = SharedProps.getActiveDirectoryAccountPassword();
		
		return (activeAccount != null && debugFlag != null && domainController != null && domainName != null && password != null);
	}
	
	
	/**
	 * Return true if Kerberos is the global default authentication type and customers may not override it
	 */
	public static boolean isKerberosGlobal() {
		if (SharedProps.allowAuthOverrideAtCustomer() == false && "Kerberos".equals(SharedProps.getDefaultAuthType())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Return true if SAML is the global default authentication type and customers may not override it
	 */
	public static boolean isSamlGlobal() {
		if (SharedProps.allowAuthOverrideAtCustomer() == false && "SAML".equals(SharedProps.getDefaultAuthType())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Authenticate using Kerberos
	 *
	 * @param argKerberosTokenAsBase64 the Base64 encoded Kerberos token
	 *
	 * @return the result of the Kerberos authentication, or null if no authenticator is available
	 */
	public static String authenticationKerberosToken(String argKerberosTokenAsBase64) throws Exception {
		IAuthenticator2 auth = KerberosAuth.instance();
		String result = null;
		if (auth != null) {
			result = ((KerberosAuth) auth).authenticateToken(argKerberosTokenAsBase64);
		}
		
		return result;
	}
	
}
