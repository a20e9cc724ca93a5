/*
 * Decides HTTP client retries from a map holding "statusCodes", "numRetries" and "retryInterval".
 * One instance serves both as the retry rule for response statuses and as the handler for I/O
 * exceptions. A response is retried when its status is in the expanded code list and the attempt
 * count is within numRetries, while an I/O failure is retried on the count alone. Declining a
 * retry logs a one-line JSON record under "http_errors".
 */
package com.rb.util.formats;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.protocol.HttpContext;

public class HTTPRequestRetryStrategy implements ServiceUnavailableRetryStrategy,HttpRequestRetryHandler {
	/**
	 * Codes are stored as strings and matched against Integer.toString of the response status.
	 */
	private List <String> m_statusCodes;
	private  int m_numRetries;
	private  long m_retryInterval;


	public HTTPRequestRetryStrategy(Map<String,String> retryParams ) {
		String statusCodes=CommonUtil.toString(retryParams.get("statusCodes")); 
		m_statusCodes=getStatusCode(statusCodes);
		m_numRetries=CommonUtil.toInt(retryParams.get("numRetries"));
		m_retryInterval=CommonUtil.toLong(retryParams.get("retryInterval"));
	}

	/**
	 * The HTTP client library waits this many milliseconds between status-based retries.
	 */
	public long getRetryInterval() {
		return m_retryInterval;
	}

	@Override
	public boolean retryRequest(HttpResponse response, int executionCount, HttpContext context) {
		int status=response.getStatusLine().getStatusCode();
		
		// executionCount starts at 1; with numRetries 3, attempts 1 to 3 return true, so there are
		// at most 4 executions. The log reports "Success" when the status was not listed and
		// "Failure" when retries ran out, with retries set to executionCount - 1.
		if(m_statusCodes.contains(Integer.toString(status) ) && executionCount <= m_numRetries ) {
			 return true;
		} else {
			Log.log(null, "http_errors","{ \"status\": \""+ ((executionCount<=m_numRetries) ? "Success" : "Failure") +"\", \"retries\": " + (executionCount-1) + "}", Log.LOG_IMPORTANT);
		    return false;
		}
	} 
	
	// Expands a comma separated list of codes and ranges (e.g. "500-504") into single codes
	private List<String> getStatusCode( String statusCodes){
		List<String> listOfStatusCode =new ArrayList<String>();
		String []statusArray;
		statusArray=statusCodes.split(",");
		for(String token: statusArray) {
			// Tokens are trimmed, so spaces around codes and around range bounds are ignored.
			token=token.trim();
			if(token.contains("-")) {
				String status[]=token.split("\\s*-\\s*");
				// Both bounds are inclusive, so "500-504" adds 500 through 504, five codes, and a
				// reversed range such as "504-500" adds none.
				for(int i=Integer.parseInt(status[0]);i<=Integer.parseInt(status[1]);i++) {					
					listOfStatusCode.add(Integer.toString(i));
				}
			}
			else
				listOfStatusCode.add(token);
		}
		return listOfStatusCode;
	}

	@Override
	public boolean retryRequest(IOException ex, int executionCount, HttpContext context) {		
		if (executionCount <= m_numRetries) {
	        return true;
	    } else {
	    	// This branch is reached only when executionCount exceeds numRetries, so the logged
	    	// status is always "Failure".
	    	Log.log(null, "http_errors","{ \"status\": \""+ ((executionCount<=m_numRetries) ? "Success" : "Failure") +"\", \"retries\": " + (executionCount-1) + "}", Log.LOG_IMPORTANT);
	        return false;  
	    }
	}

}
