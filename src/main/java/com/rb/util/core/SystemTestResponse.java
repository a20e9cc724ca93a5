/*
 * Holds the five string fields of one system test result as a mutable bean whose getter and setter
 * pairs map to JSON properties of the same names.
 */
package com.rb.util.core;

/**
 * Result of a system test, such as FileUtil.createTestDir, sent back as JSON.
 */
public class SystemTestResponse
{
	/**
	 * Every field is a String, including responseTime, and starts as null; this class sets none of
	 * them.
	 */
	private String responseCode;
	private String responseText;
	private String responseStatus;
	private String context;
	private String responseTime;

	public String getResponseCode()
	{
		return responseCode;
	}

	public void setResponseCode(String responseCode)
	{
		this.responseCode = responseCode;
	}

	public String getResponseText()
	{
		return responseText;
	}

	public void setResponseText(String responseText)
	{
		this.responseText = responseText;
	}

	public String getResponseStatus()
	{
		return responseStatus;
	}

	public void setResponseStatus(String responseStatus)
	{
		this.responseStatus = responseStatus;
	}

	public String getContext()
	{
		return context;
	}

	public void setContext(String context)
	{
		this.context = context;
	}

	public String getResponseTime()
	{
		return responseTime;
	}

	public void setResponseTime(String responseTime)
	{
		this.responseTime = responseTime;
	}

}
