/*
 * Authenticates users with Kerberos by accepting a client's HTTP Negotiate token and returning the
 * user name without its realm. A static block runs once when the class loads and sets the JVM
 * Kerberos and JAAS system properties from SharedProps and the local jaas.conf file. Errors there
 * are only logged, so the class still loads. authenticateToken strips the prefix and decodes the
 * token, logs the service account in through JAAS with LoginCallbackHandler supplying the
 * password, and accepts the GSS context as that subject. The password-related methods return null,
 * false or nothing, except getPasswordMessage, which points users to an external system.
 */
package com.rb.util.progress.auth.kerberos;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.FileUtil;
import com.rb.util.core.Language;
import com.rb.util.core.Log;
import com.rb.util.core.UserData;
import com.rb.util.interfaces.IAuthenticator2;
import com.rb.util.system.SharedProps;

import java.io.File;
import java.io.IOException;
import java.security.PrivilegedAction;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;

public class KerberosAuth implements IAuthenticator2
{

	/**
	 * Eagerly created singleton handed out by instance(); the constructor is private.
	 */
	private static IAuthenticator2 instance = new KerberosAuth();
	
	private static String SP_PASSWORD = null;

	private static String LOGIN_MODULE_NAME = null;

	private static String jaasConfigurationFileName = null;

	/**
	 * Runs once at class load. Setting useSubjectCredsOnly to true makes GSS use only the
	 * credentials held by the Subject that acceptSecurityContext runs as.
	 */
	static
	{
		try
		{
			jaasConfigurationFileName = "jaas.conf";
			SP_PASSWORD = SharedProps.getActiveDirectoryAccountPassword();
			LOGIN_MODULE_NAME = "RBKERBEROS";
			System.setProperty("sun.security.krb5.debug", SharedProps.getWindowsAuthDebug());
			System.setProperty("java.security.krb5.realm", SharedProps.getWindowsDomainName());
			System.setProperty("java.security.krb5.kdc", SharedProps.getWindowsDomainController());
			System.setProperty("sun.security.krb5.principal", SharedProps.getActiveDirectoryAccountUsername());

			File jaasConfigFile = FileUtil.getLocalConfigurationFile(jaasConfigurationFileName);
			// A missing file skips the rest of the block, so useSubjectCredsOnly is never set; the
			// exception is only logged.
			if (jaasConfigFile == null)
			{
				throw new Exception(jaasConfigurationFileName + " is missing");
			} else
			{
				System.setProperty("java.security.auth.login.config", jaasConfigFile.getAbsolutePath());
			}
			System.setProperty("javax.security.auth.useSubjectCredsOnly", "true");
		} catch (Exception e)
		{
			Log.log(e);
		}
	}

	private KerberosAuth()
	{

	}

	public static IAuthenticator2 instance()
	{
		return instance;
	}

	/**
	 * authMode 1 throws. Any other mode logs the login name and returns true without further
	 * checks.
	 */
	public boolean authenticate(UserData userData, int authMode, Map<String, Object> additionalData) throws Exception
	{
		Log.log(userData.getCustomer(), "login", "Username : " + userData.getLoginName(), Log.LOG_IMPORTANT);
		if (authMode == 1)
		{
			throw new Exception("Unsupported");
		}
		else
		{
			return true;
		}
	}

	public String authenticateToken(String argKerberosTokenAsBase64) throws Exception
	{
		Log.log(null, "login", "Kerberos token received", Log.LOG_IMPORTANT);
		// Drops "Negotiate" plus the one separator character after it, so "Negotiate abc" leaves
		// "abc". A string shorter than that throws StringIndexOutOfBoundsException.
		final String kerbTokenStr = argKerberosTokenAsBase64.substring("Negotiate".length() + 1);
		return authenticateExtractedToken(kerbTokenStr);
	}

	private String authenticateExtractedToken(final String kerbTokenStr) throws Exception
	{
		// Decoding happens outside the try block, so its failures propagate without being wrapped.
		final byte[] kerberosToken = CommonUtil.decodeToBytes(kerbTokenStr);
		String clientName = null;
		try
		{
			// Each call logs the service account in again through the JAAS entry named by
			// LOGIN_MODULE_NAME.
			LoginContext loginCtx = new LoginContext(LOGIN_MODULE_NAME, new LoginCallbackHandler(SP_PASSWORD));
			loginCtx.login();
			Subject subject = loginCtx.getSubject();
			if (subject == null)
				throw new Exception("Unable to obtain kerberos service context");
			clientName = acceptSecurityContext(subject, kerberosToken);
			clientName = getUserName(clientName);
		} catch (Throwable ex)
		{
			// Every failure, including the RuntimeException that wraps a GSSException, is logged
			// and rethrown as a plain Exception that keeps only the message.
			Log.log(ex);
			throw new Exception(ex.getMessage());
		}
		Log.log(null, "login", "Client Name : " + clientName, Log.LOG_IMPORTANT);
		return clientName;
	}

	private static String getUserName(String principal) throws Exception
	{
		if (principal.lastIndexOf("@") == -1)
		{
			throw new Exception("Invalid Principal for the Kerberos Authentication." + "Please make sure the client and server are not on a single machine for Kerberos Authenication");
		} else
		{
			return principal.substring(0, principal.lastIndexOf("@"));
		}

	}

	@SuppressWarnings("deprecation")
	private String acceptSecurityContext(Subject argSubject, final byte[] serviceTicket) throws GSSException
	{

		// Runs the token acceptance as the logged-in subject. The null credential lets GSS take
		// the service credentials from that subject.
		return (String) Subject.doAs(argSubject, new PrivilegedAction<Object>()
		{
			public Object run()
			{
				try
				{
					GSSManager manager = GSSManager.getInstance();
					GSSContext context = manager.createContext((GSSCredential) null);
					context.acceptSecContext(serviceTicket, 0, serviceTicket.length);
					Log.log("Security Context Established : " + context.isEstablished());
					Log.log("Client Name " + context.getSrcName());
					Log.log("Server Name " + context.getTargName());
					if (context.getSrcName() == null)
					{
						return "NULL CLIENT NAME";
					} else
					{
						return context.getSrcName().toString();
					}
				} catch (GSSException exp)
				{
					// Wrapped because PrivilegedAction.run cannot throw checked exceptions.
					throw new RuntimeException(exp);
				}
			}
		});
	}

	@Override
	public String getPasswordRequirements(UserData userData)
			throws Exception {
		return null;
	}
	@Override
	public boolean canManagePassword(UserData userData) throws Exception {
		return false;
	}
	@Override
	public boolean validateCredentials(UserData userData) throws Exception {
		return false;
	}
	@Override
	public void updatePassword(UserData userData) throws Exception {
		
	}
	@Override
	public boolean forceTempPasswordChange(UserData userData)
			throws Exception {
		return false;
	}
	@Override
	public String getPasswordMessage(UserData userData) throws Exception {
		// Without a Language, the message is an empty string.
		Language lang = userData.getLanguage();		
		if(lang != null)
			return lang.s("Passwords_are_managed_by_external_system");
		else
			return "";
	}

	public String toString()
	{
		return "Kerberos Auth";
	}

	/**
	 * Answers JAAS callbacks during the service login. A PasswordCallback receives the configured
	 * password, and a NameCallback is answered only when username is non-null. Any other callback,
	 * or a NameCallback while username is null, throws UnsupportedCallbackException.
	 */
	private static class LoginCallbackHandler implements CallbackHandler
	{
		
		private String password;
	    private String username;
		public LoginCallbackHandler(String password)
		{
			this.password = password;
		}
		
		public void handle (Callback[] callbacks)
	            throws IOException, UnsupportedCallbackException
	    {
	        for (int i = 0; i < callbacks.length; i++) 
	        {
	            if (callbacks[i] instanceof NameCallback && username != null) 
	            {
	                NameCallback nc = (NameCallback)callbacks[i];
	                nc.setName(username);
	            } 
	            else if (callbacks[i] instanceof PasswordCallback) 
	            {
	                PasswordCallback pc = (PasswordCallback)callbacks[i];
	                pc.setPassword(password.toCharArray());
	            } 
	            else 
	            {
	                throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
	            }
	        }
	    }
	}
	@Override
	public boolean supportsAPI() throws Exception {
		return false;
	}

	@Override
	public boolean supportsSecurityQuestions() {
		return false;
	}
}
