package com.rb.util.web;

import com.rb.util.auth.LoginException;
import com.rb.util.core.CommonUtil;
import com.rb.util.core.CurrencyUtil;
import com.rb.util.core.DateUtil;
import com.rb.util.core.Log;
import com.rb.util.i18n.PageLocalizationContext;
import com.rb.util.interfaces.IConfigEntity;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.interfaces.IUser;
import com.rb.util.remote.StorageProxy;
import com.rb.util.system.CompProps;
import com.rb.util.system.CompressionEngine;
import com.rb.util.system.SecurException;
import com.rb.util.system.SharedProps;
import com.rb.util.xml.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.NullNode;

/**
 * Utilities for accessing data submitted in HTTP requests
 */
public final class HttpUtil {
	public static boolean isError (int status) { return status < 200 || status > 307; }

	/**
	 * Extracts the value submitted for specified HTTP parameter.
	 * If no such parameter has been submitted, default value is returned.
	 * Also checks that extracted value isn't too big. If it is too large, an exception is thrown.
	 */
	public static String getParameter (HttpServletRequest request, String name, String defValue) {
		String text = getHTTPParameter (request, name);
		if (text == null)
			return defValue;
		else
			if (text.length () > SharedProps.getMaxHTTPParamLength () && !name.startsWith ("xml"))  // XML parameters are usually very large, must not run the check for them
    			throw new IllegalArgumentException ("Value of HTTP parameter "+name+" is too large: "+text.length ()+" chars");
		    else
				return text;
	}

	public static String getParameterWithNoParamLimit (HttpServletRequest request, String name, String defValue) {
		String text = getHTTPParameter (request, name);
		if (text == null) {
			return defValue;
		}else
			return text;
	}

	/**
	 * Calculates if the RTL flag from the current user's language
	 * @param request
	 * @return
	 */
	public static boolean getRtlFlagFromLanguage(HttpServletRequest request){
		String language = HttpUtil.getParameter(request, "language", "");
		return language.equals("ar") || language.equals("he");
	}

	/**
	 * Extracts the value submitted for specified JSON parameter.
	 * If no such parameter has been submitted, default value is returned.
	 * Also checks that extracted value isn't too big. If it is too large, an exception is thrown.
	 */
	public static String getParameter (JsonNode jsonNode, String name, String defValue) {
		JsonNode valueNode = jsonNode.get(name);
		String text = valueNode != null ? valueNode.asText() : null;
		if (text == null)
			return defValue;
		else
			if (text.length () > SharedProps.getMaxHTTPParamLength () && !name.startsWith ("xml"))  // XML parameters are usually very large, must not run the check for them
				throw new IllegalArgumentException ("Value of HTTP parameter "+name+" is too large: "+text.length ()+" chars");
		    else
				return text;
	}

	public static int getIntParameter (HttpServletRequest request, String name, int defValue) {
		String text = getHTTPParameter (request, name);
		if (text == null || text.length () == 0)
			 return defValue;
		else
			try { return Integer.parseInt (text); }
			catch (Exception ex) { return defValue; }
	}

	/**
	 * Returns an Integer converted from specified HTTP parameter, or null if no meaningful value submitted for given parameter
	 */
	public static Integer getIntegerObj (HttpServletRequest request, String name) {
		return getIntegerObj (request, name, "");
	}

	/**
	 * Returns an Integer converted from specified HTTP parameter, or null if no meaningful value submitted for given parameter
	 * @param name Parameter from which to extract the integer
	 * @param ignoreSeparators Optional separators that should be ignored when interpreting the value
	 * @return The integer, or null if the value cannot be converted
	 */
	public static Integer getIntegerObj (HttpServletRequest request, String name, String ignoreSeparators) {
		String text = getHTTPParameter (request, name);
		if (text == null || text.length () == 0)
			 return null;
		else
			try {
				return new Integer (CurrencyUtil.replaceThousandsChars (text, ignoreSeparators));
			}
			catch (Exception ex) { return null; }
	}

	/**
	 * Returns an Integer converted from specified JSON property, or null if no meaningful value submitted for given property
	 */
	public static Integer getIntegerObj (JsonNode jsonNode, String name) {
		if(jsonNode == null || name == null){
			return null;
		}
		JsonNode valueNode = jsonNode.get(name);
		String text = valueNode != null ? valueNode.asText() : null;
		if (text == null || text.length () == 0)
			return null;
		else
			try {
				return new Integer (text);
			}
			catch (Exception ex) { return null; }
	}

	public static boolean getBooleanPropertyValue(JsonNode jsonNode, String name) {
		if(jsonNode == null || name == null){
			return false;
		}
		JsonNode valueNode = jsonNode.get(name);
		return valueNode != null ? valueNode.asBoolean(false) : false;
	}

	public static String getPropertyValueStr(JsonNode jsonNode, String name, String defaultValue) {
		if(jsonNode == null || name == null){
			return defaultValue;
		}
		JsonNode propValue = jsonNode.get(name);
		return propValue != null && !(propValue instanceof NullNode) ? propValue.asText() : defaultValue;
	}

	public static long getLongParameter (HttpServletRequest request, String name) {
		return getLongParameter (request, name, -1);
	}

	public static long getLongParameter (HttpServletRequest request, String name, long defValue) {
		String text = getHTTPParameter (request, name);

		if (text == null || text.length () == 0)
			 return defValue;
		else
			try { return Long.parseLong (text); }
			catch (Exception ex) { return defValue; }
	}

	/**
	 * Returns a Long converted from specified HTTP parameter, or null if no meaningful value submitted for given parameter
	 */
	public static Long getLongObj (HttpServletRequest request, String name) {
		String text = getHTTPParameter (request, name);

		if (text == null || text.length () == 0)
			 return null;
		else
			try { return new Long (text); }
			catch (Exception ex) { return null; }
	}

	/**
	 * Gets a double from HTTP parameter, parsed with CurrencyUtil.parseDecimal ()
	 */
	public static double getDoubleParameter (HttpServletRequest request, String name, double defValue, int decimalPlaces) {
		String text = getHTTPParameter (request, name);

		if (text == null || text.length () == 0)
			 return defValue;
		else
			try { return CurrencyUtil.parseDecimal (text, decimalPlaces); }
			catch (Exception ex) { return defValue; }
	}

	/**
	 * Extracts double from specified HTTP parameter, assuming original string contains a formatted currency value
	 * @param name Name of HTTP parameter from which to extract data
	 * @param formatIndex Format used to parse the original string representation
	 */
	public static Double getCurrencyObj (HttpServletRequest request, String name, int formatIndex) {
		String text = getHTTPParameter (request, name);

		if (text == null || text.length () == 0)
			 return null;
		else
			try { return new Double (CurrencyUtil.parseWithFormat (text, formatIndex)); }
			catch (Exception ex) { return null; }
	}

    /**
	 * Extracts double from the "value" property of specified JSON parameter
	 * @param name Name of JSON parameter from which to extract data
	 * @param formatIndex Not used for JSON input
	 */
	public static Double getCurrencyObj (JsonNode jsonNode, String name, int formatIndex) {
		JsonNode fieldNode = jsonNode.get(name);
		JsonNode valueNode = fieldNode != null ? fieldNode.get("value") : null;
		String value = null;
	    if ( valueNode != null && !valueNode.isNull() ){ 
		    value = valueNode.asText();
		}
		if (value == null || value.length () == 0)
			 return null;
		else
			try { return Double.valueOf (value); }
			catch (Exception ex) { return null; }
	}
	/**
	 * Gets a double from HTTP parameter, parsed with CurrencyUtil.parseDecimal ()
	 * @param decimalPlaces Number of expected decimals for this value
	 * @param decSep The decimal separator char
	 */
	public static Double getDoubleObj (HttpServletRequest request, String name, int decimalPlaces, char decSep) {
		String text = getHTTPParameter (request, name);

		if (text == null || text.length () == 0)
			 return null;
		else {
			text = CurrencyUtil.replaceSeparatorChars (text, decSep);
			try {
				return new Double (CurrencyUtil.parseDecimal (text, decimalPlaces));
			}
			catch (Exception ex) { return null; }
		}
	}

	/**
	 * Gets a double from JSON parameter, parsed with CurrencyUtil.parseDecimal ()
	 * @param decimalPlaces Number of expected decimals for this value
	 */
	public static Double getDoubleObj (JsonNode jsonNode, String name, int decimalPlaces) {
		JsonNode fieldNode = jsonNode.get(name);
		String text = fieldNode != null && !fieldNode.isNull() ? fieldNode.asText() : null;

		if (text == null || text.length () == 0)
			 return null;
		else {
			try {
				return new Double (CurrencyUtil.parseDecimal (text, decimalPlaces));
			}
			catch (Exception ex) { return null; }
		}
	}

	/**
	 * Gets a date from HTTP parameter, accepting either short date or ISO format
	 */
	public static Date getDateParameter (HttpServletRequest request, String name, Date defValue, IConfigEntity config) {
		String text = getHTTPParameter (request, name);
		if (text == null || text.length () == 0)
			 return defValue;
		else
			try { return DateUtil.parseShortOrIso (text, config); }
			catch (Exception ex) { return defValue; }
	}

	public static Date getDateTimeParameter (HttpServletRequest request, String name, IConfigEntity config) {
		String text = getHTTPParameter (request, name);

		if (text == null || text.length () == 0)
			 return null;
		else
			try { return DateUtil.parseLong (text, config, true); }
			catch (Exception ex) { return null; }
	}

	public static boolean getBoolParameter (HttpServletRequest request, String name) {
		return getBoolParameter (request, name, false);
	}

	/**
	 * Stores a file uploaded into a request attribute (as FileUpload) into the storage sub-system.
	 * @param cust The customer to which files should be stored
	 * @param request Request object holding the uploaded file
	 * @param name Name of the request attribute where uploaded file is stored
	 * @param dirName Subdirectory of the storage to which this file should be stored
	 * @return The stored file name, or null if no file was uploaded
	 */
	public static String getUploadedFileName (ICustomer cust, HttpServletRequest request, String name, String dirName) throws Exception {
		if (request == null || name == null)
			return null;
		else {
			Object attribute = request.getAttribute (name);

			if (attribute instanceof FileUpload) {
				FileUpload fu = (FileUpload) attribute;
				File tmpFile = fu.getFile ();
				if (tmpFile == null)
					return null;
				else
					return StorageProxy.create (cust, dirName, fu.getOriginalName (), fu.getData ()); // This will store the uploaded file into the storage sub-system
			}
			else
				return null;
		}
	}

	/**
	 * Extracts boolean value from named HTTP parameter if specified in the request
	 * @param request HTTP request from which given value is to be extracted
	 * @param name HTTP parameter name from which to extract the value
	 * @param defValue Default value to be returned if no parameter submitted for given parameter name
	 */
	public static boolean getBoolParameter (HttpServletRequest request, String name, boolean defValue) {
		String text = getHTTPParameter (request, name);
		if (text == null || text.length () == 0 )
			 return defValue;
		else
			return text.equalsIgnoreCase ("on") || text.equalsIgnoreCase ("Y") || text.equalsIgnoreCase ("Yes") || text.equalsIgnoreCase ("true");
	}

	/**
	 * Extracts multiple values submitted for specified HTTP parameter.
	 * If no such parameter has been submitted, request attribute of the same name is used; otherwise null is returned.
	 */
	public static String[] getParameters (HttpServletRequest request, String name) {
		if (request == null || name == null)
			return null;
		else {
			String[] values = request.getParameterValues (name);
			if (values == null) {
				Object attribute = request.getAttribute (name);
				 if (attribute instanceof String[])
				 	values = (String[]) attribute;
				 else if (attribute instanceof String)
				 	values = new String [] {(String) attribute};
			}

			return values;
		}
	}

	/**
	 * Extract name => value pairs from HTTP parameters. Places all parameters except for those in 'skipParams'
	 * list into map and returns it. Returns null only if there is no request
	 */
	public static Map<String, String> getCustomParameters (HttpServletRequest request, String... skipParams) {
		if (request == null) {
			return null;
		}
		Map<String, String> customParameters = new HashMap<>();
		Enumeration<String> enumeration = request.getParameterNames();
		while (enumeration.hasMoreElements()) {
			String paramKey = enumeration.nextElement();
			if (CommonUtil.inArgs(paramKey, skipParams)) {
				continue;
			}
			String paramValue = request.getParameter(paramKey);
			if (paramValue != null) {
				customParameters.put(paramKey, paramValue);
			}
		}
		return customParameters;
	}

	public static int[] getIntParameters (HttpServletRequest request, String name) {
		String[] values = getParameters (request, name);
		if (values == null)
			return null;
		else {

			int[] ints = new int [values.length];
			for (int k = 0;  k < values.length;  ++k)
				try { ints[k] = Integer.parseInt (values[k]); }
				catch (Exception ex) { ints[k] = -1; }

			return ints;
		}
	}

	public static long[] getLongParameters (HttpServletRequest request, String name) {
		String[] values = getParameters (request, name);
		if (values == null)
			return null;
		else {
			long[] result = new long [values.length];

			int counter = 0;
			for (String text : values)
				try {
					long x = Long.parseLong (text);
					if (x > 0)
						result [counter ++] = x;
				}
				catch (Exception ex) {}

			if (counter == 0)
				return null;
			else {
				long[] trimmed = new long [counter];
				System.arraycopy (result, 0, trimmed, 0, counter); // Trim result array from empty slots
				return trimmed;
			}
		}
	}

	public static long[] getLongArr (HttpServletRequest request, String name) {
		return CommonUtil.getLongArr (getParameter (request, name, ""));
	}

	public static int[] getIntArr (HttpServletRequest request, String name) {
		return CommonUtil.getIntArr (getParameter (request, name, ""));
	}

	public static String[] getStringArr (HttpServletRequest request, String name) {
		return CommonUtil.tokenize (HtmlUtil.forHtmlDecode (getParameter (request, name, "")), ',');
	}
	
	public static String[] getStringArrWithNoParamLimit (HttpServletRequest request, String name) {
		return CommonUtil.tokenize (HtmlUtil.forHtmlDecode (getParameterWithNoParamLimit (request, name, "")), ',');
	}

	/**
	 * Builds a map of parameters from a query string (params like param1=val1&param2=val2).
	 * Parameters without a value are skipped.
	 *
	 * @param queryString
	 * @return
	 */
	public static Map<String, String> getMapFromQuerystring(String queryString) {

		Map<String, String> map = new HashMap<>();
		String [] params = queryString.split("&");

		for(String param: params) {
			String[] p = param.split("=");
			String name = p[0];
			if (p.length > 1)
			{
				String value = p[1];

				map.put(name, value);
			}
		}

		return map;
	}

	/**
	 * Determines if a checkbox parameter was submitted as checked.
	 * That is, if its value is "on"
	 */
	public static boolean isBoxChecked (HttpServletRequest request, String checkboxName) {
		return "on".equalsIgnoreCase (getParameter (request, checkboxName, "off"));
	}

	/**
	 * Sets a cookie in response object with given parameters. Does not throw exceptions
	 * Unless debug info is shown, the secure flag is set on secure servers, so the browser
	 * never sends this cookie over a non-encrypted connection.
	 */
	public static void setCookie (HttpServletResponse response, String name, String value, int expiration, boolean isHttpOnly, String cookiePath) {
		try {
			Cookie c = new Cookie (name, HtmlUtil.forHtmlDecode (value));
			if (!SharedProps.showDebugInfo ()) {
				if (SharedProps.isSecureServer ())
					c.setSecure (true);
				c.setHttpOnly (isHttpOnly);
			}
			c.setMaxAge (expiration);
			c.setPath (cookiePath != null ? cookiePath : "/");
			response.addCookie (c);
		}
		catch (Exception ex) {}
	}

	/**
	 * Removes given cookie from repertoire of the cookies for this request. Does not throw exception
	 */
	public static void deleteCookie (HttpServletResponse response, String name, String cookiePath) {
		try {
			Cookie c = new Cookie (name, "");
			c.setMaxAge (0); // This causes cookie to expire right away
			c.setPath (cookiePath != null ? cookiePath : "/");
			response.addCookie (c);
		}
		catch (Exception ex) {}
	}

	/**
	 * Returns some cookie associated with current request as submitted by client.
	 * If no such cookie exists, default value is returned
	 */
	public static String getCookie (HttpServletRequest request, String name, String defValue) {
		Cookie cookies[] = request != null ? request.getCookies () : null;
		if (cookies == null)
			return defValue;
		else
			for (Cookie c : cookies)
				if (c.getName ().equals (name))
					return c.getValue ();

		// If none of the cookies have the name we're trying to locate
		return defValue;
	}

	/**
	 * Shortcut for response.sendRedirect () which fails if the response is already committed.
	 * 
	 * If cust is passed, then a leading "../" is replaced with external url for this account.
	 */
	public static void redirect (HttpServletResponse response, ICustomer cust, String url) throws Exception {
		if (url == null || url.length () == 0)
			throw new WebException ("No URL to redirect response");
		else
			if (response.isCommitted ())
				throw new WebException ("Trying to redirect committed response to "+url);
			else {
				if (cust != null && url.startsWith ("../")) url = CompProps.getExternalURL(cust) + url.substring(3);
				response.sendRedirect (HtmlUtil.forHtmlDecode (url));
			}
	}

	/**
	 * Short name for current page usually extracted from request URL
	 */
	public static String getPageName (HttpServletRequest request) {
		String uri = request.getRequestURI ();
		if (uri == null)
			return "";
		else {
			int index = uri.lastIndexOf ("/");
			if (index >= 0)
				uri = uri.substring (index + 1);
			return uri;
		}
	}

	public static String getPageNameWithPath (HttpServletRequest request) {
		String uri = request.getRequestURI ();
		if (uri == null)
			return "";
		else {
			// if application path is set, remove it from uri
			String ctx = request.getContextPath();
			if (ctx != null) 
				uri = uri.replace(ctx, "");
			return uri;
		}
	}

	/**
	 * 
	 * @param request
	 * @return <package>/<page>
	 */
	public static String getOriginalURL (HttpServletRequest request) {
		if (request == null) return null;
    	String method = request.getMethod();
    	// not GET request exit
    	if(!"GET".equalsIgnoreCase(method)) return null;
		String uri = request.getRequestURI ();
		int index = uri.lastIndexOf ("/");
		StringBuilder buff = new StringBuilder();
		buff.append(uri.substring(index)); // append page name
		uri = uri.substring(0, index);
		index = uri.lastIndexOf ("/");
		if (index >= 0)
			buff.insert(0, uri.substring(index + 1)); // insert package
		String query = request.getQueryString();
		if(query != null && query.length() > 0) buff.append('?').append(query);
		return buff.toString();
	}

	/**
	 * Build full url with query parameters
	 * @param request
	 * @return
	 */
	public static String getUrlWithParams (HttpServletRequest request) {
		if (request == null) return null;
    	String method = request.getMethod();
    	// not GET request exit
    	if(!"GET".equalsIgnoreCase(method)) return null;
		String uri = request.getRequestURI ();
		String query = request.getQueryString();

		if(query != null && query.length() > 0) {
			// make double encoding e.g. &#39; otherwise its decoded
			query = query.replaceAll("&","%26");
			uri += "?" + query;
		}
		return uri;
	}

	/**
	 * Checks if URL contains given parameter
	 * @return true if parameter exists
	 */
	public static boolean hasParamInURL(HttpServletRequest request,String param){
		boolean hasParam = false;
		if(request != null) {
			if(param != null) {
				String url = request.getQueryString();
				if (url != null){
					List<NameValuePair> params = URLEncodedUtils.parse(url, StandardCharsets.UTF_8);
					for (NameValuePair nameValue : params) {
						if(CommonUtil.equals(param, nameValue.getName())) {
							hasParam = true;
							break;
						}
					}
				}
			}
		}
		return hasParam;
	}
	
	/**
	 * Reads what is currently being acquired from input stream of HTTP request
	 * @param request Request from which data is to be extracted
	 */
	public static String read (HttpServletRequest request) throws Exception {
		StringWriter sw = new StringWriter();
		InputStreamReader reader = new InputStreamReader (request.getInputStream (), "UTF-8");
		for ( ; ; ) {
			int ch = reader.read ();
			if (ch < 0)
				break;
			else
				sw.write (ch);
		}

		reader.close ();
		sw.close ();
		return sw.toString();
	}

	/**
	 * Reads what is currently being acquired from input stream of HTTP request
	 * @param request Request from which data is to be extracted
	 */
	public static byte[] readBin (HttpServletRequest request) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream (100 * 1024);
		byte[] buffer = new byte[10000];
		InputStream in = request.getInputStream ();
		for ( ; ; ) {
			int len = in.read (buffer);
			if (len < 0)
				break;
			else 
				bout.write (buffer, 0, len);
		}
		
		bout.close ();
		return bout.toByteArray ();
	}
	
	/**
	 * Writes given bytes to HTTP response
	 * @param response HTTP response to which the bytes are written
	 */
	public static void write (HttpServletResponse response, byte[] bytes, String contentType) throws Exception {
		response.setContentType (HtmlUtil.forHtml (contentType));

		response.setContentLength (bytes.length);
		response.getOutputStream ().write (bytes);
		response.getOutputStream ().flush ();
	}

	public static void write (HttpServletResponse response, String text, String contentType) throws Exception {
		if (text == null)
			text = "";

		write (response, text.getBytes ("UTF-8"), contentType);
	}

	/**
	 * We use this instead of getWriter () since getWriter () uses server's default encoding
	 */
	public static void print (HttpServletResponse response, String text) {
		try {
			PrintStream out = new PrintStream (response.getOutputStream (), false, "UTF-8");
			out.print (text);
			out.flush ();
			out.close ();
		}
		catch (Exception ex) {}
	}

	/**
	 * Appends given parameters from request to the output string buffer. Automatically adds '&'
	 * separator before each parameter. Only parameters with positive values are appended
	 * @param buff Output string builder where all parameters should be appended
	 * @param request Request from which parameters are to be extracted
	 * @param names Parameters list, each of which is proper to be added into output buffer
	 */
	public static void appendLongParameters (StringBuilder buff, HttpServletRequest request, String... names) {
		for (String name : names) {
			long id = getLongParameter (request, name);
			if (id > 0)
				buff.append ('&').append (name).append ('=').append (id);
		}
	}

	/**
	 * Extracts given parameters from HTTP request and appends them to specified properties collection as long integers
	 * @param props Properties to which these parameters should be appended
	 * @param request Request from which parameters are to be extracted
	 * @param names Parameters collection to be extracted and added as properties
	 */
	public static void setLongProperties (Properties props, HttpServletRequest request, String... names) {
		if (props == null)
			return;
		else
			for (String name : names) {
				long id = getLongParameter (request, name);
				props.setProperty (name, Long.toString (id));
			}
	}

	public static boolean isMobile (HttpServletRequest request) {
		String userAgent = request.getHeader ("user-agent");
		if (userAgent == null)
			return false;
		else {
			userAgent = userAgent.toLowerCase ();
			// TODO: later check if android is tablet or smartphone
			return userAgent.indexOf ("iphone") >= 0 || userAgent.indexOf ("android") >= 0;
		}
	}

	/**
	 * new UI mobile device
	 * @param request
	 * @return
	 */
	public static boolean isNewUIMobile (HttpServletRequest request) {
		return isNewUITablet(request) || isNewUISmartPhone(request);
	}

	/**
	 * new UI mobile tablet
	 * @param request
	 * @return
	 */
	public static boolean isNewUITablet (HttpServletRequest request) {
		String userAgent = request.getHeader ("user-agent");
		if (userAgent == null)
			return false;
		else {
			userAgent = userAgent.toLowerCase ();
			if (userAgent.indexOf ("ipad") >= 0)
				return true;
			else if (userAgent.indexOf ("android") >= 0)
				// filter android phones
				// Android HTC Desire Z,  'user-agent': 'Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; A7272 Build/FRG83) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1',
				// Android HTC Incredible S, 'user-agent': 'Mozilla/5.0 (Linux; U; Android 2.2.1; en-ca; GT-P1000M Build/FROYO) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1'
				return userAgent.indexOf ("mobile") == -1;
			else {
				// return false for others platforms
				return false;
			}
		}
	}

	/**
	 * new UI smartphone
	 * @param request
	 * @return
	 */
	public static boolean isNewUISmartPhone (HttpServletRequest request) {
		String userAgent = request.getHeader ("user-agent");
		if (userAgent == null)
			return false;
		else {
			userAgent = userAgent.toLowerCase ();
			if (userAgent.indexOf ("iphone") >= 0)
				return true;
			else if (userAgent.indexOf ("android") >= 0) {
				// Android HTC Desire Z,  'user-agent': 'Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; A7272 Build/FRG83) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1',
				// Android HTC Incredible S, 'user-agent': 'Mozilla/5.0 (Linux; U; Android 2.2.1; en-ca; GT-P1000M Build/FROYO) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1'
				return userAgent.indexOf ("mobile") >= 0;
			} else if (userAgent.indexOf ("windows phone") >= 0){
				return true;
			} else {
				return  false;
			}
		}
	}

	public static String getPath(String urlString) {
		if (CommonUtil.isNull(urlString))
			return null;
		try {
			URL url = new URL(urlString);
			return url.getPath();
		} catch (MalformedURLException e) {
			Log.log ("Error retrieving path from URL: ", e);
			return null;
		}
	}

	public static String getHost(String urlString) {
		if (CommonUtil.isNull(urlString))
			return null;
		try {
			URL url = new URL(urlString);
			return url.getHost();
		} catch (MalformedURLException e) {
			Log.log ("Error retrieving hostname from URL: ", e);
			return null;
		}
	}

	public static int getPort(String urlString) {
		if (CommonUtil.isNull(urlString))
			return -1;
		try {
			URL url = new URL(urlString);
			return url.getPort();
		} catch (MalformedURLException e) {
			Log.log ("Error retrieving port from URL: ", e);
			return -1;
		}
	}

	/**
     * Extract the host name from given URL
     * http://www.host.example --> www.host.example
     * http://www.host.example:9000 --> www.host.example
	 * https://www.host.example --> www.host.example
	 * http://www.host.example/abc/ --> www.host.example
	 * In either case, Strips the scheme, the port and anything after the first slash.
     * @param url
     * @return host name.
     */
	
	 public static String getHostName(String url) {
        if (url == null) {
            return null;
        }

        int index = url.indexOf ("://");
        if (index >= 0) {
            url = url.substring (index + 3);
        }
        index = url.indexOf (":");
        if (index > 0) {
            url = url.substring (0, index);
        }
        index = url.indexOf ("/");
        if (index > 0) {
            url = url.substring (0, index);
        }

        return url;

    }

	 /**
	     * Extract the host name and port from given URL
	     * http://www.host.example --> www.host.example
	     * http://www.host.example:9000 --> www.host.example:9000
		 * https://www.host.example --> www.host.example
		 * http://www.host.example/abc/ --> www.host.example
		 * In either case, Strips the scheme and anything after the first slash.
	     * @param url
	     * @return host name.
     */

	 public static String getHostNameWithPort(String url) {
		if (url == null) {
			return null;
		}

		int index = url.indexOf ("://");
		if (index >= 0) {
			url = url.substring (index + 3);
		}

		index = url.indexOf ("/");
		if (index > 0) {
			url = url.substring (0, index);
		}

		return url;

	}

	/**
	 * Extract scheme (e.g. https) and the host name and port from given URL
	 * https://www.host.example --> https://www.host.example
	 * http://www.host.example:9000/abc/ --> http://www.host.example:9000
	 * In either case, Strips anything after the first slash following the host.
	 * @param url
	 * @return host name.
	 */

	public static String getHostNameWithPortAndScheme(String url) {
		if (url == null) {
			return null;
		}

		int index = url.indexOf ("://");
		index = url.indexOf ("/", index+3);
		if (index > 0) {
			url = url.substring (0, index);
		}

		return url;
	}

	public static String getRollbaseServerFor(HttpServletRequest request) {
		// If no request, return null
		if (CommonUtil.isNull(request)) {
			return null;
		}
		String requestURI = request.getRequestURI();
		try {
			// Matches "starts with /, then one or more of any combination of alphabets of either case and 0-9, then /".
			// The part between the slashes is captured into group 1.
			Pattern serverPattern = Pattern.compile("^/([a-zA-Z0-9]+)/");
			Matcher matcher = serverPattern.matcher(requestURI);
			if(matcher.find()) {
				// group(0) => "/pr1526/" and group(1) => "pr1526"
				return matcher.group(1);
			}
		} catch (Exception e) {
			// Catch any exception thrown, return null
		}
		return null;
	}

	/**
	 * Generate validation token for internal communications, keyed by the admin e-mail.
	 */
	public static String getToken () {
		try {
			return getToken (SharedProps.getAdminEmail ());
		}
		catch (Exception ex) {
			Log.log (ex);
			return null;
		}
	}

	/**
	 * Generate validation token for Nginx components, keyed by the Nginx host name.
	 */
	public static String getNginxToken(String nginxHostName) {
		try {
			String text = nginxHostName;
			if (text == null) text = "";
			text += System.currentTimeMillis ();
			return CompressionEngine.compressString128 (text, false);
		} catch (Exception ex) {
			Log.log(ex);
			return null;
		}
	}

	/**
	 * Generate validation token for internal communications
	 * 
	 * @param adminEmail Key prefixed to the timestamp; null is treated as empty
	 */
	public static String getToken (String adminEmail) throws Exception {
		String text = adminEmail;

		if (text == null)
			text = "";

		text += System.currentTimeMillis ( );
		return CompressionEngine.compressString (text);
	}

	/**
	 * Check that the provided token is the same as the server token.
	 * If the tokens don't match or an error occurs then a WebException will be thrown.
	 * 
	 * @param request
	 * @throws WebException
	 */
	public static void validateToken(HttpServletRequest request) throws Exception {
		validateToken(request, SharedProps.getAdminEmail());
	}

	public static void validateToken (HttpServletRequest request, String tokenKey) throws Exception {
		String token = request.getHeader("t");
		if( token == null || token.length() == 0 ) {
			token = getHTTPParameter(request, "t");
		}
		if (token == null) {
			throw new WebException ("Cannot verify internal communications link");
		}
		String value = CompressionEngine.decompressString(token);
		if (tokenKey != null && tokenKey.length() > 0) {
			if (!value.startsWith(tokenKey)) {
				throw new WebException ("Invalid internal communications link");
			}
			value = value.substring(tokenKey.length());
		}
		// Validate timestamp
		long delta = System.currentTimeMillis () - CommonUtil.toLong (value);
		// Permitted time range is 20 minutes
		if (Math.abs (delta) > 20 * DateUtil.MILLS_IN_MINUTE) {
			String msg = "Link is no longer valid. Please make sure all cluster servers have synchronized system clocks.";
			throw new WebException (msg);
		}
	}
	
	/**
	 * Verify if the URL doesn't target local resources on the server
	 * 
	 */
	public static void validateURL (String url) throws Exception {
		URL u = new URL (url);
		String protocol = u.getProtocol ();
		if("file".equals(protocol))
			throw new WebException ("Invalid URL");
	}
	
	/**
	 * Common method for extracting parameter from HTTP request.
	 * It will try parameter first, and if not found, attribute
	 */
	public static String getHTTPParameter (HttpServletRequest request, String name) {
		if (request == null || name == null)
			return null;
		else {
			String text = request.getParameter (name);
			if (text == null || text.length () == 0) {
				Object attribute = request.getAttribute (name);
				 if (attribute instanceof String)
				 	text = (String) attribute;
			}
			if (text != null) {
				text = text.trim ();
				if (text.length() == 0)
					text = null;
			}
			return text;
		}
	}
	
	/**
	 * Determine if the URL is an absolute web address
	 * 
	 * @param url
	 * @return true is URL is absolute web address i.e. HTTP or HTTPS
	 */
	public static boolean isAbsoluteWebAddress(String url) {
		try {
			URL theURL = new URL(url);
			String protocol = theURL.getProtocol();
			boolean isWeb = "http".equals(protocol) || "https".equals(protocol);
			return isWeb && !CommonUtil.isNull(theURL.getHost());
		} catch (Exception eat) {
			return false;
		}
	}

	public static String getBasicAuthentication(String username, String password) {
		return "Basic " + CommonUtil.encodeBase64String(username + ":" + password, "UTF-8");
	}

	public static String appendParamToUrl(String url, String paramName, String paramValue) {
		if (CommonUtil.isNull(url)) {
			return url;
		}
		StringBuilder urlBuffer = new StringBuilder(url);
		appendParamToUrl(urlBuffer, paramName, paramValue);
		return urlBuffer.toString();
	}

	public static void appendParamToUrl (StringBuilder urlBuffer, String paramName, String paramValue) {
		if (CommonUtil.isNull(paramName) || CommonUtil.isNull(paramValue)) {
			return;
		}
		String encodedName = HtmlUtil.urlEncode(HtmlUtil.forHtmlDecode(paramName));
		String encodedValue = HtmlUtil.urlEncode(HtmlUtil.forHtmlDecode(paramValue));

		if (urlBuffer.indexOf("?") < 0) {
			urlBuffer.append('?').append(encodedName).append('=').append(encodedValue);
		} else {
			urlBuffer.append('&').append(encodedName).append('=').append(encodedValue);
		}
	}
  
	/**
	 * Extracts a long value from specified HTTP header
	 */
	public static long getLongHeader (HttpServletRequest request, String name) {
		String text = request.getHeader (name);

		if (text == null || text.length () == 0)
			 return -1;
		else
			try { return Long.parseLong (text); }
			catch (Exception ex) { return -1; }
	}
	
	/**
	 * Extracts header from request, or null if it is missing or empty
	 */
	public static String getHeader (HttpServletRequest request, String name) {
		String text = request.getHeader (name);
		if (text != null && text.length() != 0)
			return text;

		// If none of the headers have the name we're trying to locate
		return null;
	}

	/**
	 * Takes url as input and appends query params to it and returns the modified url as string.
	 * @param url
	 * @param queryParamName
	 * @param queryParamValue
	 * @return
	 */
	public static String appendQueryParameter(String url, String queryParamName, String queryParamValue) {
		String newURI = url;
		try {
			if (queryParamName != null && queryParamValue != null) {
				newURI = new URIBuilder(url)
						.addParameter(queryParamName,
								queryParamValue)
						.build().toString();
			}
		} catch (URISyntaxException e) {
			Log.log("Error appending query parameter to the URL" + e.getMessage());
		}
		return newURI;
	}

    /**
     * Sanitizes and formats file name sent with content disposition.
     *
     * @param fileName File name to format.
     * @return Properly formatted file name for content disposition. If {@code fileName} is null,
     *         then return an empty string.
     */
    public static String getContentDispositionFile(String fileName) {
        return (fileName != null)
                ? ";filename*=UTF-8''"
                        + HtmlUtil.forHtml(HtmlUtil.urlEncode(fileName).replaceAll("\\+", "%20"))
                : "";
    }

    /**
     * Checks if the http request is of type FORM_URLENCODED
     * @param request
     * @return true if it is of type FORM_URLENCODED else false
     */
    public static boolean isFormUrlEncoded(HttpServletRequest request){
        boolean formUrlEncoded = false;
        String cts = request.getContentType();
        if(cts != null){
            ContentType ct = ContentType.parse(cts);
            formUrlEncoded = ct.getMimeType().equals(ContentType.APPLICATION_FORM_URLENCODED.getMimeType());
        }
        return formUrlEncoded;
    }

    /**
     * Checks if the content type is of type FORM_URLENCODED
     * @param ct
     * @return true if it is of type FORM_URLENCODED else false
     */
    public static boolean isFormUrlEncoded(ContentType ct){
        boolean formUrlEncoded = false;
        if(ct != null){
            formUrlEncoded = ct.getMimeType().equals(ContentType.APPLICATION_FORM_URLENCODED.getMimeType());
        }
        return formUrlEncoded;
    }

    public static HttpHost extractHost(URI uri) {
        return URIUtils.extractHost(uri);
    }

	/**
	 * Send xml response
	 * @param response
	 * @param xmlString
	 * @throws Exception
	 */
	public static void sendXML(HttpServletResponse response, String xmlString) throws Exception{
		HttpUtil.write (response, xmlString, "text/xml; charset=UTF-8");
	}
	
	/**
	 * Send html response
	 * @param response
	 * @param htmlString
	 * @throws Exception
	 */
	public static void sendHTML(HttpServletResponse response, String htmlString) throws Exception{
		HttpUtil.write (response, htmlString, "text/html; charset=UTF-8");
	}
	
	/**
	 * Send JS response
	 * @param response
	 * @param jsString
	 * @throws Exception
	 */
	public static void sendJSScript(HttpServletResponse response, String jsString) throws Exception{
		HttpUtil.write (response, jsString, "application/javascript; charset=UTF-8");
	}
	
	/**
	 * Send json response
	 * @param response
	 * @param jsonString
	 * @throws Exception
	 */
	public static void sendJSON(HttpServletResponse response, String jsonString) throws Exception{
		HttpUtil.write (response, jsonString, "application/json; charset=UTF-8");
	}
	
	/**
	 * Send text response
	 * @param response
	 * @param textString
	 * @throws Exception
	 */
	public static void sendText(HttpServletResponse response, String textString) throws Exception{
		HttpUtil.write (response, textString, "text/plain; charset=UTF-8");
	}

	public static void sendSoapError(HttpServletResponse response, Throwable ex) {
		String soapErrorEnvelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
				"   <soapenv:Body>\n" +
				"      <soapenv:Fault>\n" +
				"         <faultcode>{$faultcode}</faultcode>\n" +
				"         <faultstring>{$faultstring}</faultstring>\n" +
				"         <detail>\n" +
				"            <ns1:hostname xmlns:ns1=\"http://xml.apache.org/axis/\"></ns1:hostname>\n" +
				"         </detail>\n" +
				"      </soapenv:Fault>\n" +
				"   </soapenv:Body>\n" +
				"</soapenv:Envelope>";
		try {
			String faultMessage;
			String faultCode;
			boolean loginError = ex instanceof SecurException;

			if (loginError) {
				faultMessage = "Invalid login credentials";
				faultCode = "soapenv:Server.generalException";
			} else {
				faultMessage = ex.getLocalizedMessage();
				faultCode = "soapenv:Server.userException";
			}

			soapErrorEnvelope = soapErrorEnvelope.replace("{$faultcode}", faultCode);
			// Escape the message so it cannot break the envelope markup
			soapErrorEnvelope = soapErrorEnvelope.replace("{$faultstring}", HtmlUtil.forHtml(faultMessage));

			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

			HttpUtil.sendXML(response, soapErrorEnvelope);
		} catch (Exception eat) {
		}
	}

	public static void sendError(HttpServletResponse response, Throwable ex, boolean useJSON) {
		try {
			boolean loginError = ex instanceof LoginException;
			String msg = ex.getMessage();

			if (loginError) {
				msg = "Session expired or invalid login credentials";
			} else {
				if (msg == null || msg.length() == 0)
	    			msg = ex.toString ();
			}

			String errStatus = loginError ? "login" : "fail";
			response.setStatus (loginError ? HttpServletResponse.SC_FORBIDDEN : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	
			if (useJSON)
				HttpUtil.sendJSON (response, errorJSONResponse (msg, errStatus));
			else
				HttpUtil.sendXML (response, errorXMLResponse (msg, errStatus));			
		}
		catch (Exception eat) 
		{
		}
	}

	private static String errorJSONResponse (String msg, String errStatus) {
		return "{ \"status\": \""+errStatus+"\", \"message\": \""+HtmlUtil.jsEncode (msg)+"\" }";
	}

	private static String errorXMLResponse (String msg, String errStatus) {
		StringBuilder buff = XmlUtil.getRootNodeSBld ("resp", false);
		XmlUtil.appendAttribute (buff, "status", errStatus);
		buff.append (">\n");
		XmlUtil.appendElement (buff, "err", msg);
		buff.append ("</resp>\n");
		return buff.toString ();
	}

	/**
	 * Checks if the request is expecting a JSON output
	 * @param request
	 * @return
	 */
	public static boolean useJSON (HttpServletRequest request) {
		return "json".equalsIgnoreCase (getParameter (request, "output", "xml"));
	}
	
	public static boolean validateRetryParameters(String retryForStatusCodes, String retries, String delay)
			throws Exception {
		if (CommonUtil.isNull(retryForStatusCodes)
				|| CommonUtil.isNull(retries)
				|| CommonUtil.isNull(delay)) {
			return false;
		}
		return (Pattern.matches("^([0-9][0-9-,]*)$", retryForStatusCodes)
				&& Pattern.matches("^([0-9][0-9]*)$", retries) && Pattern.matches("^([0-9][0-9]*)$", delay)
				&& (Integer.parseInt(retries) <= 3))
				&& (Integer.parseInt(retries) * Long.parseLong(delay) <= SharedProps.getMaxRetryTimeOutInMillis());
	}

	/**
	 * Calculate the cookie's path from the request's servlet context.
	 *
	 * @param request
	 * @return null if one of the context parameters is null
	 */
	public static String getCookiePath(ServletRequest request) {
		if (request == null) {
			return null;
		}
		ServletContext servletContext = request.getServletContext();
		if (servletContext == null) {
			return null;
		}
		String contextPath = servletContext.getContextPath();
		if (contextPath == null) {
			return null;
		}
		return contextPath + "/";
	}

	public static void deleteUserLocaleCookies(HttpServletRequest request, HttpServletResponse response, IUser user) {
		String userLocaleUniqueIdPrefix = PageLocalizationContext.getUserLocaleUniqueIdPrefix(user);
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie c : cookies) {
				if (c.getName().startsWith(userLocaleUniqueIdPrefix)) {
					HttpUtil.deleteCookie(response, c.getName(), HttpUtil.getCookiePath(request));
				}
			}
		}
	}
	
	public static void cleanupCookies(HttpServletRequest request, HttpServletResponse response) {
		String cookiePath = HttpUtil.getCookiePath(request);
		HttpUtil.deleteCookie(response, "rtl", cookiePath);
		HttpUtil.deleteCookie(response, "oldUI", cookiePath);
		HttpUtil.deleteCookie(response, "demoFieldsLayout", cookiePath);
		HttpUtil.deleteCookie(response, "theme", cookiePath);
		HttpUtil.deleteCookie(response, "previewMode", cookiePath);
		HttpUtil.deleteCookie(response, "previewDeviceType", cookiePath);
		HttpUtil.deleteCookie(response, "deletedRecordCount", cookiePath);
		HttpUtil.deleteCookie(response, "rb.newui.previewTheme", cookiePath);
	}	
}
