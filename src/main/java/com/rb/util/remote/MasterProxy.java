/*
 * Static client for the master component. Each public call builds a parameter map with
 * RemoteUtil.getParams from an action name and a customer id, and adds its own fields. It then
 * sends the map over HTTP through an anonymous RetryTask, whose doTask resolves the master URL,
 * sends the request and calls stopRetry once a response comes back. Most calls pass the reply
 * through RemoteUtil.checkError and then drop it, return it, or convert it to a boolean, int, long
 * or map. relocateLocalStorage is the one routine that asks every known master, under a
 * distributed lock, for content to fill an empty storage directory.
 */
package com.rb.util.remote;

import static com.rb.util.core.CommonUtil.isNull;
import static com.rb.util.core.CommonUtil.toBool;
import static com.rb.util.core.CommonUtil.toInt;
import static com.rb.util.core.CommonUtil.toLong;
import static com.rb.util.core.FileUtil.getFile;
import static com.rb.util.core.FileUtil.getHomeDirectory;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.FileUtil;
import com.rb.util.core.JacksonPojoMapper;
import com.rb.util.core.RequestData;
import com.rb.util.core.RetryTask;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.component.CompInfo;
import com.rb.util.formats.HTTPClient;
import com.rb.util.system.RBNode;
import com.rb.util.system.config.ConfigurationException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public final class MasterProxy
{
	/**
	 * Process-wide flag shared by all callers. Only setLocalMode writes it and only isLocalMode
	 * reads it; none of the request methods in this class consult it.
	 */
	private static boolean m_isLocalMode = false;
	
	
	public static void setLocalMode( boolean flag )
	{
		m_isLocalMode = flag;
	}
	
	
	public static boolean isLocalMode()
	{
		return m_isLocalMode;
	}
	
	
	public static void notifyReindexComplete( long custId ) throws Exception
	{
		// The action name selects the operation on the master and custId goes along through
		// getParams. The map accepts later put calls, which the methods below rely on to add their
		// own fields before the task captures it.
		final Map< String, String > params = RemoteUtil.getParams( "reindexComplete", custId );
		
		RetryTask< String > task = new RetryTask< String >()
		{
			@Override
			public String doTask() throws Exception
			{
				// getMasterServerURL is called inside doTask, so each attempt asks the selector
				// cache again for a URL. stopRetry runs only after the send returns without
				// throwing, so an exception from the send leaves what happens next to RetryTask.
				String response = HTTPClient.sendRequestWithToken( "GET", getMasterServerURL(), params );
				stopRetry();
				return response;
			}
		};
		
		String response = task.run();
		// Only the check matters here: the value checkError returns is dropped, so the caller gets
		// no result back.
		RemoteUtil.checkError( response );
	}
	
	
	public static void notifyIndexFailed( long custId, String errMessage ) throws Exception
	{
		final Map< String, String > params = RemoteUtil.getParams( "indexFailed", custId );
		// The error text travels as an ordinary request parameter next to the action and customer
		// id.
		params.put( "errMsg", errMessage );

		RetryTask< String > task = new RetryTask< String >()
		{
			@Override
			public String doTask() throws Exception
			{
				String response = HTTPClient.sendRequestWithToken( "GET", getMasterServerURL(), params );
				stopRetry();
				return response;
			}
		};
		
		String response = task.run();
		RemoteUtil.checkError( response );
	}
	
	
	public static void verifyLoginToken( String token ) throws Exception
	{
		// -1 is passed because no customer applies, and the token to verify goes under the
		// parameter name source.
		final Map< String, String > params = RemoteUtil.getParams( "tokenVerify", -1 );
		params.put( "source", token );

		RetryTask< String > task = new RetryTask< String >()
		{
			@Override
			public String doTask() throws Exception
			{
				String response = HTTPClient.sendRequestWithToken( "GET", getMasterServerURL(), params );
				stopRetry();
				return response;
			}
		};
		
		String response = task.run();
		RemoteUtil.checkError( response );
	}
	
	
	public static void updateUser( long custId, String loginName, String userAttributeJson ) throws Exception
	{
		final Map< String, String > params = RemoteUtil.getParams( "updateUserAttribute", custId );
		params.put( "loginName", loginName );
		// userAttributeJson is forwarded as JSON text that is already serialized; this method
		// neither parses nor checks it.
		params.put( "userAttributes", userAttributeJson );
		
		RetryTask< String > task = new RetryTask< String >()
		{
			@Override
			public String doTask() throws Exception
			{
				String response = HTTPClient.sendRequestWithToken( "GET", getMasterServerURL(), params );
				stopRetry();
				return response;
			}
		};
		
		RemoteUtil.checkError( task.run() );
	}

	
	public static String refreshCustomerBillingInfo( long custId ) throws Exception
	{
		final Map< String, String > params = RemoteUtil.getParams( "refreshBillingData", custId );
		
		RetryTask< String > task = new RetryTask< String >()
		{
			@Override
			public String doTask() throws Exception
			{
				// Uses POST, unlike most calls here, and returns whatever checkError yields from
				// the reply.
				String response = HTTPClient.sendRequestWithToken( "POST", getMasterServerURL(), params );
				stopRetry();
				return response;
			}
		};
		
		String response = task.run();
		return RemoteUtil.checkError( response );
	}
	
	
	public static Map< String, String > getAuthenticationInfo( long custId, long userId ) throws Exception
	{
		final Map< String, String > params = RemoteUtil.getParams( "getAuthenticationInfo", custId );
		// The user id is sent as decimal text, for example 42 becomes the string 42.
		params.put( "userId", Long.toString( userId ) );
		
		RetryTask< String > task = new RetryTask< String >()
		{
			@Override
			public String doTask() throws Exception
			{
				String response = HTTPClient.sendRequestWithToken( "GET", getMasterServerURL(), params );
				stopRetry();
				return response;
			}
		};
		
		String response = task.run();
		RemoteUtil.checkError( response );
		TypeReference< HashMap< String, String > > typeRef = new TypeReference< HashMap< String, String > >(){};
		// The raw reply, not checkError's return value, is parsed as a JSON object of string
		// pairs; for example {"k":"v"} gives a one-entry map.
		Map< String, String > authInfo = JacksonPojoMapper.fromJsonWithTypeReference( response, typeRef );
		
		// A null or empty map, for example from a reply of {}, is treated as failure. The
		// exception message includes every request parameter, the action and customer id among
		// them.
		if ( authInfo != null && false == authInfo.isEmpty() )
			return authInfo;
		else
			throw new Exception( "Error retrieving authentication info, details " + params.toString() );
	}
	
	
	public static boolean authenticateAPISupportLogin( long custId, String loginName, String password, String ipAddress, int authMode, boolean isAdminFallback, RequestData requestData, long userId ) throws Exception
	{
		final Map< String, String > params = RemoteUtil.getParams( "authenticateApiSupportLogin", custId );
		params.put( "loginName", loginName );
		params.put( "password", password );
		params.put( "ipAddress", ipAddress );
		params.put( "authMode", Integer.toString( authMode ) );
		params.put( "adminFallback", Boolean.toString( isAdminFallback ) );
		// requestData is serialized to JSON so the caller's request context reaches the master as
		// a single string parameter.
		params.put( "requestData", JacksonPojoMapper.toJson( requestData ) );
		params.put( "userId", Long.toString( userId ) );
		
		// Sent as POST so that the password travels in the body, not in the URL.
		RetryTask< String > task = new RetryTask< String >()
		{
			@Override
			public String doTask() throws Exception
			{
				String response = HTTPClient.sendRequestWithToken( "POST", getMasterServerURL(), params );
				stopRetry();
				return response;
			}
		};
		
		// The checked reply is read through toBool, so the master's answer alone decides the login
		// result.
		String authenticate = RemoteUtil.checkError( task.run() );
		return toBool( authenticate );
	}

	
	public static String getAuthToken( String loginName, long custId, String password, String authFlow, String userAttributes, long userId ) throws Exception
	{
		final Map< String, String > params = RemoteUtil.getParams( "addLoginContext", custId );
		params.put( "loginName", loginName );
		params.put( "authFlow", authFlow );
		params.put( "userId", Long.toString( userId ) );
		
		// Optional: when isNull reports userAttributes absent, the parameter is left out instead
		// of being sent empty.
		if( !isNull( userAttributes ) )
			params.put( "userAttributes", userAttributes );
		
		// The password goes into a separate header map rather than the parameter map, and this
		// overload of sendRequestWithToken takes both maps.
		Map< String, String > headers = new HashMap< String, String >();
		headers.put( "password", password );
		
		RetryTask< String > task = new RetryTask< String >() 
		{
			@Override
			public String doTask() throws Exception
			{
				String response = HTTPClient.sendRequestWithToken( "GET", getMasterServerURL(), headers, params );
				stopRetry();
				return response;
			}
		};

		// The checked reply text is returned as the token.
		return RemoteUtil.checkError( task.run() );
	}
	
	
	public static String getPortalAuthToken( String loginName, long custId, String password, String authFlow, String userDefOrgId, String userAttributes, long userId ) throws Exception
	{
		// Same addLoginContext action as getAuthToken; the only addition is the optional
		// pUserDefOrgId parameter.
		final Map< String, String > params = RemoteUtil.getParams( "addLoginContext", custId );
		params.put( "loginName", loginName );
		params.put( "authFlow", authFlow );
		params.put( "userId", Long.toString( userId ) );
		
		if( !isNull( userDefOrgId ) )
			params.put( "pUserDefOrgId", userDefOrgId );
		
		if( !isNull( userAttributes ) )
			params.put( "userAttributes", userAttributes );
		
		Map< String, String > headers = new HashMap< String, String >();
		headers.put( "password", password );
		
		RetryTask< String > task = new RetryTask< String >()
		{		
			@Override
			public String doTask() throws Exception 
			{
				String response = HTTPClient.sendRequestWithToken( "GET", getMasterServerURL(), headers, params );
				stopRetry();
				return response;
			};
		};
		
		return RemoteUtil.checkError( task.run() );
	}

	
	public static String getUserData( long custId, String loginName ) throws Exception
	{
		final Map< String, String > params = RemoteUtil.getParams( "getUserData", custId );
		params.put( "loginName", loginName );
		
		RetryTask< String > task = new RetryTask< String >()
		{		
			@Override
			public String doTask() throws Exception 
			{
				String response = HTTPClient.sendRequestWithToken( "GET", getMasterServerURL(), params );
				stopRetry();
				return response;
			};
		};
		
		return RemoteUtil.checkError( task.run() );
	}


	public static int getApiHits( long custId ) throws Exception
	{
		final Map< String, String > params = RemoteUtil.getParams( "getApiHits", custId );
		
		RetryTask< String > task = new RetryTask< String >()
		{		
			@Override
			public String doTask() throws Exception 
			{
				String response = HTTPClient.sendRequestWithToken( "GET", getMasterServerURL(), params );
				stopRetry();
				return response;
			};
		};
		
		String response = task.run();
		String temp = RemoteUtil.checkError( response );
		// The checked text is converted to an int with toInt.
		return toInt( temp );
	}

	
	public static long getApiTimestamp( long custId ) throws Exception
	{
		final Map< String, String > params = RemoteUtil.getParams( "getApiTime", custId );
		
		RetryTask< String > task = new RetryTask< String >()
		{		
			@Override
			public String doTask() throws Exception 
			{
				String response = HTTPClient.sendRequestWithToken( "GET", getMasterServerURL(), params );
				stopRetry();
				return response;
			};
		};
		
		String str = RemoteUtil.checkError( task.run() );
		// The checked text is converted to a long with toLong.
		return toLong( str );
	}


	/**
	 * A move is needed when the directory is missing, when File.list returns null (not a
	 * directory, or an I/O error), or when it has no entries. A single entry of any kind counts as
	 * already filled.
	 */
	private static boolean isStorageMoveRequired( File targetDir )
	{
		if( !targetDir.exists() )
			return true;
		
		String[] storageFiles = targetDir.list();
		
		return storageFiles == null || storageFiles.length == 0;
	}
	
	
	public static void relocateLocalStorage() throws Exception
	{
		String storageDirName = RBNode.getStorageDir();
		// A configured storage directory takes priority; without one, a storage folder under the
		// home directory is used.
		File targetDir = storageDirName == null ? getFile( new File( getHomeDirectory() ), "storage" ) : new File( storageDirName );
		
		// Only the getFile branch can yield null here, because new File never returns null.
		if( targetDir == null )
			throw new ConfigurationException( "Unable to determine storage directory. Cannot proceed." );
			
		// This first check runs without the lock, so when storage is already present the
		// distributed lock is never touched.
		if( isStorageMoveRequired( targetDir ) )
		{ 
			System.out.println( "Master storage move required. Acquiring lock..." );
			
			// The lock name is shared across components, so only one of them at a time runs the
			// move below. unlock sits in the finally, so an exception from any master request
			// still releases the lock.
			GlobalCacheService.getDistributedLockCache().lock( "rb-relocate-master-storage-lock" );
			
			try
			{
				//check again, another component might have already moved it
				if( isStorageMoveRequired( targetDir ) )
				{
					System.out.println( "Moving master storage..." );
					
					boolean moveSuccessful = false;
					boolean dataReceived = false;
					
					// Masters are tried in the order the cache returns them, and the loop stops at
					// the first one that delivers decodable content. An exception from a request
					// or from checkError leaves both the loop and the method, so the remaining
					// masters are skipped.
					for( final CompInfo master : GlobalCacheService.getComponentInfoCache().getAllByType( "MASTER" ) )
					{
						// Each master gets a fresh parameter map and is called at its own
						// component URL, not at the one the selector picks.
						Map< String, String > params = RemoteUtil.getParams( "getLocalStorageContent", -1 );

						RetryTask< String > task = new RetryTask< String >()
						{		
							@Override
							public String doTask() throws Exception 
							{
								String response = HTTPClient.sendRequestWithToken( "GET", master.getComponentURL(), params );
								stopRetry();
								return response;
							};
						};
						
						String response = task.run();
						String data = RemoteUtil.checkError( response );
						
						// An empty reply means this master had nothing to give. dataReceived stays
						// false unless at least one master returns text.
						if( isNull( data ) )
							continue;
						
						dataReceived = true;
						// decodeToBytes turns the text reply into bytes. If it yields null, the
						// loop moves on to the next master, but dataReceived is already true,
						// which later picks the unsuccessful-move message.
						byte[] content = CommonUtil.decodeToBytes( data );
						
						if( content == null )
							continue;
						
						// The bytes go to a temporary file because extractFromZip reads from a
						// file. The try-with-resources closes the stream before extraction opens
						// the file.
						File tempFile = FileUtil.getTempFile( "localStorage.zip" );

						try( FileOutputStream fos = new FileOutputStream( tempFile ) )
						{
						
							fos.write( content );
							fos.flush();
						}
						
						FileUtil.extractFromZip( tempFile, targetDir );

						moveSuccessful = true;
						break;
					}
					
					// Three outcomes: a master's archive was extracted; some master answered but
					// no content was extracted; or every master answered empty, or there were
					// none.
					if( moveSuccessful )
						System.out.println( "Master storage contents moved." );
					else if( dataReceived )
						System.out.println( "Master storage move unsuccessful" );
					else
						System.out.println( "No data received from any of the known masters. Move unsuccessful." );
				}
				else
					System.out.println( "Master storage already moved by other component." );
			}
			finally
			{
				GlobalCacheService.getDistributedLockCache().unlock( "rb-relocate-master-storage-lock" );
			}
		}
	}
	
	
	public static void setDefaultTenantFlag( long custId, long userId, boolean isDefaultTenant ) throws Exception
	{
		final Map< String, String > params = RemoteUtil.getParams( "setDefaultTenant", custId );
		params.put( "userId", Long.toString( userId ) );
		params.put( "isDefaultTenant", Boolean.toString( isDefaultTenant ) );
		
		RetryTask< String > task = new RetryTask< String >()
		{
			@Override
			public String doTask() throws Exception
			{
				String response = HTTPClient.sendRequestWithToken( "GET", getMasterServerURL(), params );
				stopRetry();
				return response;
			}
		};
		
		RemoteUtil.checkError( task.run() );
	}
	
	
	/**
	 * The query, the row numbers and args all travel as string parameters. The checked reply is
	 * returned unparsed, in whatever format the master sends.
	 */
	public static String selectCustomerQuery( long custId, String query, int rowFrom, int maxRows, String args, boolean useISODates ) throws Exception
	{
		final Map< String, String > params = RemoteUtil.getParams( "selectCustomerQuery", custId );
		params.put( "query", query );
		params.put( "rowFrom", Integer.toString( rowFrom ) );
		params.put( "maxRows", Integer.toString( maxRows ) );
		params.put( "args", args );
		params.put( "useISODates", Boolean.toString( useISODates ) );
		
		RetryTask< String > task = new RetryTask< String >()
		{
			@Override
			public String doTask() throws Exception
			{
				String response = HTTPClient.sendRequestWithToken( "GET", getMasterServerURL(), params );
				stopRetry();
				return response;
			}
		};
		
		return RemoteUtil.checkError( task.run() );
	}
	
	
	public static String selectCustomerValue( long custId, String query, String args, boolean useISODates ) throws Exception
	{
		final Map< String, String > params = RemoteUtil.getParams( "selectCustomerValue", custId );
		params.put( "query", query );
		params.put( "args", args );
		params.put( "useISODates", Boolean.toString( useISODates ) );
		
		RetryTask< String > task = new RetryTask< String >()
		{
			@Override
			public String doTask() throws Exception
			{
				String response = HTTPClient.sendRequestWithToken( "GET", getMasterServerURL(), params );
				stopRetry();
				return response;
			}
		};
		
		return RemoteUtil.checkError( task.run() );
	}
	
	
	public static void syncSubscriber( long custId, long userId, Map< String, Object > userDataToSync ) throws Exception
	{
		// Returns without a request for custId 0 or 1, a non-positive userId, or null or empty
		// data. For example, custId 1 with valid data sends nothing here, whereas deleteSubscriber
		// does send for custId 1.
		if( custId <= 1 || userId <= 0 || userDataToSync == null || userDataToSync.isEmpty() )
			return;
		
		final Map< String, String > params = RemoteUtil.getParams( "syncSubscriber", custId );				
		params.put( "userId", Long.toString( userId ) );
		
		// The whole map of values becomes one JSON string parameter.
		String userDataToSyncJSON = JacksonPojoMapper.toJson( userDataToSync );
		params.put( "userData", userDataToSyncJSON );
		
		RetryTask< String > task = new RetryTask< String >()
		{
			@Override
			public String doTask() throws Exception
			{
				String response = HTTPClient.sendRequestWithToken( "GET", getMasterServerURL(), params );
				stopRetry();
				return response;
			}
		};
		
		RemoteUtil.checkError( task.run() );
	}
	
	
	public static void deleteSubscriber( long custId, long userId ) throws Exception
	{
		if( custId <= 0 || userId <= 0 )
			return;
		
		final Map< String, String > params = RemoteUtil.getParams( "deleteSubscriber", custId );				
		params.put( "userId", Long.toString( userId ) );
		
		RetryTask< String > task = new RetryTask< String >()
		{
			@Override
			public String doTask() throws Exception
			{
				String response = HTTPClient.sendRequestWithToken( "GET", getMasterServerURL(), params );
				stopRetry();
				return response;
			}
		};
		
		RemoteUtil.checkError( task.run() );
	}

	
	public static void setSubscriberLastLogin( long custId, long userId, Date time ) throws Exception
	{
		if( custId <= 1 || userId <= 0 || time == null )
			return;
		
		final Map< String, String > params = RemoteUtil.getParams( "setSubscriberLastLogin", custId );				
		params.put( "userId", Long.toString( userId ) );
		// The last login is sent as epoch milliseconds from Date.getTime; for example, one second
		// after the epoch is sent as 1000.
		params.put( "lastLogin", Long.toString( time.getTime() ) );
		
		RetryTask< String > task = new RetryTask< String >()
		{
			@Override
			public String doTask() throws Exception
			{
				String response = HTTPClient.sendRequestWithToken( "GET", getMasterServerURL(), params );
				stopRetry();
				return response;
			}
		};
		
		RemoteUtil.checkError( task.run() );
	}
	
	
	public static boolean isActivationLinkValid( String passwordActivationGuid ) throws Exception
	{
		// A missing guid answers false without contacting the master.
		if( isNull( passwordActivationGuid ) ) 
			return false;
		
		final Map< String, String > params = RemoteUtil.getParams( "verifyActivationLink", -1 );
		params.put( "passwordActivationGuid", passwordActivationGuid );
		
		RetryTask< String > task = new RetryTask< String >()
		{
			@Override
			public String doTask() throws Exception
			{
				String response = HTTPClient.sendRequestWithToken( "GET", getMasterServerURL(), params );
				stopRetry();
				return response;
			}
		};
		
		String isValidLink = RemoteUtil.checkError( task.run() );
		return toBool( isValidLink );
	}
	
	
	public static long getUserIdForActivation( String passwordActivationGuid ) throws Exception
	{
		// With no guid the result is -1 and no request is made; otherwise the checked reply is
		// parsed with toLong.
		if( isNull( passwordActivationGuid ) ) 
			return -1;
		
		final Map< String, String > params = RemoteUtil.getParams( "getUserIdForActivation", -1 );
		params.put( "passwordActivationGuid", passwordActivationGuid );
		
		RetryTask< String > task = new RetryTask< String >()
		{
			@Override
			public String doTask() throws Exception
			{
				String response = HTTPClient.sendRequestWithToken( "GET", getMasterServerURL(), params );
				stopRetry();
				return response;
			}
		};
		
		String userId = RemoteUtil.checkError( task.run() );
		return toLong( userId );
	}
	
	
	public static void removePasswordActivationContext( String passwordActivationGuid ) throws Exception
	{
		if( isNull( passwordActivationGuid ) )
			return ;
			
		final Map< String, String > params = RemoteUtil.getParams( "removeUserPasswordActivation", -1 );
		params.put( "passwordActivationGuid", passwordActivationGuid );
		
		RetryTask< String > task = new RetryTask< String >()
		{
			@Override
			public String doTask() throws Exception
			{
				String response = HTTPClient.sendRequestWithToken( "GET", getMasterServerURL(), params );
				stopRetry();
				return response;
			}
		};
		
		RemoteUtil.checkError( task.run() );
	}
	
	
	public static void addPasswordActivationContext( String passwordActivationGuid, long custId, long userId, int activationLinkExpiryTime ) throws Exception
	{
		// Returns without a request if the guid is missing or either id is not positive.
		if( isNull( passwordActivationGuid ) || custId <= 0 || userId <= 0 )
			return ;
		
		// getParams gets -1 here; the customer id is sent explicitly as custId instead, together
		// with the expiry value.
		final Map< String, String > params = RemoteUtil.getParams( "saveUserPasswordActivation", -1 );
		params.put( "passwordActivationGuid", passwordActivationGuid );
		params.put( "userId", Long.toString( userId ) );
		params.put( "custId", Long.toString( custId ) );
		params.put( "passwordActivationContextExpiry", Integer.toString( activationLinkExpiryTime ) );
		
		RetryTask< String > task = new RetryTask< String >()
		{
			@Override
			public String doTask() throws Exception
			{
				String response = HTTPClient.sendRequestWithToken( "GET", getMasterServerURL(), params );
				stopRetry();
				return response;
			}
		};
		
		RemoteUtil.checkError( task.run() );
	}
	
	
	public static String resetPassword( long custId, String loginName, String email ) throws Exception
	{
		final Map< String, String > params = RemoteUtil.getParams( "resetPassword", custId );
		params.put( "loginName", loginName );
		params.put( "email", email );
		
		// Unlike the other calls, this one sends once without RetryTask and returns the raw reply
		// without checkError, so the caller must interpret it.
		return HTTPClient.sendRequestWithToken( "GET", getMasterServerURL(), params );
	}
	
	
    public static String getSamlCustomerInfo( long custId, String authProfileId ) throws Exception
    {
    	final Map< String, String > params = RemoteUtil.getParams( "getSamlCustomerInfo", custId );
    	params.put( "authProfileId", authProfileId );
    	
    	RetryTask< String > task = new RetryTask< String >()
    	{
			@Override
			public String doTask() throws Exception
			{
				String response = HTTPClient.sendRequestWithToken( "GET", getMasterServerURL(), params );
				stopRetry();
				return response;
			}
		};
		
		String response = task.run();
		return RemoteUtil.checkError( response );
    }


	public static String getMasterServerURL()
	{
		// The URL is looked up in the component selector cache on every call, including each retry
		// attempt, so it is not fixed for the lifetime of the class.
		return GlobalCacheService.getComponentSelectorCache().getComponentURL( "MASTER" );
	}
}
