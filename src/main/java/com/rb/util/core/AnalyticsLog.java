/*
 * Writes one analytics line for each feature use to its own log file, but only when SharedProps
 * enables it. The static block sets up the logger once, at class load, writing through an
 * asynchronous appender to a rolling file. The main log method builds the line as {KEY=value}
 * pairs from the request ID, the client IP, the user, the customer and any caller data. The short
 * overloads and logAppCreationFromExternalData only pack their arguments into a map and pass it to
 * that method.
 */
package com.rb.util.core;

import com.rb.util.interfaces.ICustomer;
import com.rb.util.interfaces.IUser;
import com.rb.util.system.LogThreadLocal;
import com.rb.util.system.SharedProps;
import com.rb.util.web.HtmlUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.AsyncAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class AnalyticsLog
{
	/**
	 * Shared pattern for the _DT field. log formats with a clone because SimpleDateFormat keeps
	 * mutable state and is not safe to share across threads.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	static final Logger logger = Logger.getLogger(AnalyticsLog.class);
	static {
		try {
			// Appenders are added only here, at class load; log checks the flag again on every
			// call.
			if (SharedProps.isAnalyticsLogEnabled()) {
				logger.setLevel(Level.DEBUG);
				PatternLayout layout = new PatternLayout("%m%n");
				RollingFileAppender fileAppender = new RollingFileAppender(layout,SharedProps.getAnalyticsLogLocation());
				fileAppender.setMaxBackupIndex(10);
				AsyncAppender asyncAppender = new AsyncAppender();
				asyncAppender.addAppender(fileAppender);
				// Up to 5000 events wait in memory. With blocking off, a full buffer discards new
				// events rather than stalling the calling thread.
				asyncAppender.setBufferSize(5000);
				asyncAppender.setBlocking(false);
				logger.addAppender(asyncAppender);
				// With additivity off, analytics lines do not reach the appenders of parent
				// loggers.
				logger.setAdditivity(false);
			}
		} catch (IOException e) {
			// If this fails, the class still loads, but the logger has no file appender.
			System.out.println("Failed to add appender !!");
		}
	}
	

	/*
	 * Format :
	 * {_SID=<unique id>}, {_CLIENTIP=10.0.0.100}, {_U = <loginName>},
	 * {_CID=<customer_id>}, {_CTY=Paid}, {_CNAME=<customer_name>},
	 * {_FE=CreateApps}, {_DT=<date>}, {AppID=<application id>}
	 */
	public static void log(IUser user, ICustomer cust, String featureName, Map<String, Object> logDataMap)
	{
		if (!SharedProps.isAnalyticsLogEnabled()) {
			return;
		}
		StringBuilder buff = new StringBuilder();
		try {
			String internalRequestID = LogThreadLocal.getInternalRequestID();
			String clientIP = LogThreadLocal.getClientIP();
			// The fixed fields always come first, in this order. A null user gives _U=null, and a
			// null customer gives _CID=-1 with a null type and name. For example, a paid customer
			// with id 42 yields {_CID=42},{_CTY=Paid}.
			buff.append('{').append("_SID").append('=').append(internalRequestID).append('}').append(',').append('{').append("_CLIENTIP").append('=')
				.append(clientIP).append('}').append(',').append('{').append("_U").append('=').append((user != null) ? user.getLoginName() : null).append('}')
				.append(',').append('{').append("_CID").append('=').append((cust != null) ? cust.getId() : -1L).append('}').append(',').append('{')
				.append("_CTY").append('=').append(getCustomerType(cust)).append('}').append(',').append('{').append("_CNAME").append('=')
				.append(getCustomerName(cust)).append('}').append(',').append('{').append("_FE").append('=').append(featureName).append('}')
				.append(',').append('{').append("_DT").append('=').append(((DateFormat) dateFormat.clone()).format(DateUtil.today())).append('}');
			// Caller pairs follow the fixed fields. Null values are dropped, and with a HashMap
			// their order is not fixed.
			if (logDataMap != null) {
				for (String key : logDataMap.keySet()) {
					Object value = logDataMap.get(key);
					if (value != null) {
						buff.append(',').append('{').append(key).append('=').append(value.toString()).append('}');
					}
				}
			}
			String logText = buff.toString();
			logger.info(HtmlUtil.forHtmlDecode(logText));
		}
		catch (Throwable th) {
			// Any failure, even an Error, is recorded together with the partly built line and then
			// swallowed, so analytics never throws to the caller.
			Log.log(null, buff.toString(), th);
			th.printStackTrace();
		}
	}

	private static Object getCustomerName(ICustomer cust)
	{
		if (cust == null) {
			return null;
		} else if (cust.isRoot()) {
			return "RootCustomer";
		}
		return cust.getCompanyName();
	}

	/**
	 * Trial is tested before root, so a root customer that is in trial reports Trial.
	 */
	private static String getCustomerType(ICustomer cust)
	{
		if (cust == null) {
			return null;
		} else if (cust.isInTrialPeriod()) {
			return "Trial";
		} else if (cust.isRoot()) {
			return "Root";
		}
		return "Paid";
	}

	public static void logAppCreationFromExternalData(IUser user, ICustomer cust,String using,String state,String step,String referrer)
	{
		Map<String, Object> logDetails = new HashMap<String, Object>();
		logDetails.put("Using",using);
		logDetails.put("State", state);
		logDetails.put("Step", step);
		logDetails.put("Referrer", referrer);
		log(user,cust,"CreateAppViaImport",logDetails);
	}
	/**
	 * A null value leaves only the fixed fields, because log drops null values.
	 */
	public static void log(IUser user, ICustomer cust, String featureName,String key, String value)
	{
		Map<String, Object> logDataMap = new HashMap<String, Object>();
		logDataMap.put(key, value);
		log(user, cust, featureName, logDataMap);
	}
	/**
	 * If key1 equals key2, only one entry remains, holding value2.
	 */
	public static void log(IUser user, ICustomer cust, String featureName,String key1, String value1, String key2, String value2)
	{
		Map<String, Object> logDataMap = new HashMap<String, Object>();
		logDataMap.put(key1, value1);
		logDataMap.put(key2, value2);
		log(user, cust, featureName, logDataMap);
	}
	public static void log(IUser user, ICustomer cust, String featureName,String key1, String value1, String key2, String value2, String key3, String value3)
	{
		Map<String, Object> logDataMap = new HashMap<String, Object>();
		logDataMap.put(key1, value1);
		logDataMap.put(key2, value2);
		logDataMap.put(key3, value3);
		log(user, cust, featureName, logDataMap);
	}
}
