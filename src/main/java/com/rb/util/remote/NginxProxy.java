/*
 * Static helpers that query a web proxy over HTTP. Each normalizes the base URL with
 * updateProxyURL, appends a fixed path, builds parameters with RemoteUtil.getParams, and sends one
 * GET through a RetryTask run with the argument 1. checkAlive and getNginxServerLogFile pass
 * failures on to the caller. getEnvironmentDetails, getDirectoryFilesList and getReleaseNumber
 * catch every exception and return null, so a null from them means either bad input or a failed
 * request.
 */
package com.rb.util.remote;

import static com.rb.util.core.CommonUtil.isNull;

import com.rb.util.concurrent.ConcurrencyUtil;
import com.rb.util.core.RetryTask;
import com.rb.util.formats.HTTPClient;
import com.rb.util.formats.HTTPResponseWrapper;
import com.rb.util.system.SharedProps;

import java.util.Map;

public class NginxProxy
{
	public static String checkAlive( String url ) throws Exception
	{
		// Unlike the lookup methods below, a missing URL here raises an exception instead of
		// returning null.
		if( isNull( url ) )
			throw new Exception( "Invalid NGINX URL " + url );
				
		url = updateProxyURL( url );
		final StringBuilder buff = new StringBuilder( url );
		buff.append( "health/ping" );
		final Map< String, String > params = RemoteUtil.getParams( null, -1 );
		
		RetryTask< String > task = new RetryTask< String >()
		{
			@Override
			public String doTask() throws Exception
			{
				String response = HTTPClient.sendNginxRequest( "GET", buff.toString(), null, params, null );
				stopRetry();
				return response;
			}
		};
		
		String response = task.run( 1 );
		// The reply goes through checkNGINXServerError, and that call's return value is the
		// result.
		return RemoteUtil.checkNGINXServerError( response );
	}
	
	
	public static String getEnvironmentDetails( String url )
	{
		try 
		{
			if( isNull( url ) )
				return null;
					
			url = updateProxyURL( url );
			final StringBuilder buff = new StringBuilder( url );
			buff.append( "config/environment" );
			
			final Map< String, String > params = RemoteUtil.getParams( null, -1 );
			// getCloudInstance is sent as the string true only when SharedProps reports cloud type
			// 1.
			params.put( "getCloudInstance" , Boolean.toString( SharedProps.getCloudType() == 1 ) );
			
			RetryTask< String > task = new RetryTask< String >()
			{
				@Override
				public String doTask() throws Exception
				{
					String response = HTTPClient.sendNginxRequest( "GET", buff.toString(), null, params, null );
					stopRetry();
					return response;
				}
			};
			
			return task.run( 1 );
		}
		catch(Exception e)
		{
			//ignore
		}
		
		return null;
	}
	
	
	public static String getDirectoryFilesList( String url, String dirName )
	{
		try 
		{
			if( isNull( url ) || isNull( dirName ) )
				return null;
					
			url = updateProxyURL( url );
			final StringBuilder buff = new StringBuilder( url );
			buff.append( "config/files" );
			
			final Map< String, String > params = RemoteUtil.getParams( "getAllFiles", -1 );
			params.put( "dirName", dirName );
			
			RetryTask< String > task = new RetryTask< String >()
			{
				@Override
				public String doTask() throws Exception
				{
					String response = HTTPClient.sendNginxRequest( "GET", buff.toString(), null, params, null );
					stopRetry();
					return response;
				}
			};
			
			return task.run( 1 );
		}
		catch(Exception e)
		{
			//ignore
		}
		
		return null;
	}
	
	
	public static HTTPResponseWrapper getNginxServerLogFile( String url, String fileName ) throws Exception
	{
		// fileName is checked before url, so when both are missing the message names the file.
		if( isNull( fileName ) )
			throw new IllegalArgumentException( "No file name provided" );
		
		if( isNull( url ) )
			throw new IllegalArgumentException( "Invalid Webproxy url provided" );
		
		final Map< String, String > params = RemoteUtil.getParams( "getFile", -1 );
		params.put( "fileName", fileName );

		url = updateProxyURL( url );
		final StringBuilder buff = new StringBuilder( url );
		buff.append( "config/files" );
		
		RetryTask< HTTPResponseWrapper > task = new RetryTask< HTTPResponseWrapper >()
		{
			@Override
			public HTTPResponseWrapper doTask() throws Exception
			{
				// Returns a response wrapper instead of text, using the token variant of the NGINX
				// send.
				HTTPResponseWrapper response = HTTPClient.sendNginxRequestWithTokenResponseWrapper( "GET", buff.toString(), params );
				stopRetry();
				return response;
			}
		};
		
		return task.run( 1 );
	}
	
	
	public static String getReleaseNumber( String url )
	{
		try 
		{
			if( isNull( url ) )
				return null;
					
			url = updateProxyURL( url );
			final StringBuilder buff = new StringBuilder( url );
			buff.append( "config/systemcheck" );
			
			final Map< String, String > params = RemoteUtil.getParams( null, -1 );
			
			RetryTask< String > task = new RetryTask< String >()
			{
				@Override
				public String doTask() throws Exception
				{
					// Checked at the start of each attempt, so an interrupted thread stops before
					// sending. abortWhenInterrupted below is overridden to return true for this
					// task only.
					ConcurrencyUtil.checkIfInterrupted();
					String response = HTTPClient.sendNginxRequest( "GET", buff.toString(), null, params, null );
					stopRetry();
					return response;
				}
				
				@Override
				protected boolean abortWhenInterrupted()
				{
					return true;
				};
			};
			
			return task.run( 1 );
		}
		catch(Exception e)
		{
			//ignore
		}
		
		return null;
	}

	
	public static String updateProxyURL( String url )
	{
		// Appends a slash only when one is missing: a URL already ending in / is unchanged, and a
		// null or empty value is returned as given.
		if( !isNull( url ) && !url.endsWith( "/" ) )
			url += "/";
		
		return url;
	}
}
