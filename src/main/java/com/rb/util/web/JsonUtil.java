/*
 * Reads typed values out of Jackson JSON objects by field name, with overloads for both the
 * org.codehaus and the com.fasterxml JsonNode types. Each getter falls back to the caller's
 * default when the field is absent. The boolean and long readers go through the fasterxml text
 * getter and then convert the string, while the int readers rely on Jackson's own coercion.
 */
package com.rb.util.web;

import com.rb.util.core.CommonUtil;

import java.util.Properties;

import org.codehaus.jackson.JsonNode;

/**
* Utilities for json documents
*/

public class JsonUtil {

	/**
	 * asInt turns numeric text such as "42" into 42, truncates a floating value such as 3.7 to 3,
	 * and returns defaultValue for text it cannot parse.
	 */
	public static int getIntParameter(JsonNode json, String name, int defaultValue) {
		if (CommonUtil.isNull(json) || CommonUtil.isNull(name)) return defaultValue;
		JsonNode sValue = json.get(name);
		if (sValue == null) return defaultValue;
		return sValue.asInt(defaultValue);
	}
	
	public static String getParameter(JsonNode json, String name, String defaultValue) {
		if (CommonUtil.isNull(json) || CommonUtil.isNull(name)) return defaultValue;
		JsonNode sValue = json.get(name);
		if (sValue == null) return defaultValue;
		return sValue.asText();
	}

	/**
	 * Returns the child node itself, so a field holding JSON null comes back as a null node rather
	 * than defaultValue.
	 */
	public static JsonNode getJsonNodeParameter(JsonNode json, String name, JsonNode defaultValue) {
		if (CommonUtil.isNull(json) || CommonUtil.isNull(name)) return defaultValue;
		JsonNode sValue = json.get(name);
		if (sValue == null) return defaultValue;
		return sValue;
	}

    public static com.fasterxml.jackson.databind.JsonNode getJsonNodeParameter2(com.fasterxml.jackson.databind.JsonNode json, String name, com.fasterxml.jackson.databind.JsonNode defaultValue) {
        if (CommonUtil.isNull(json) || CommonUtil.isNull(name)) return defaultValue;
        com.fasterxml.jackson.databind.JsonNode sValue = json.get(name);
        if (sValue == null) return defaultValue;
        return sValue;
    }

	public static boolean isBoxChecked(com.fasterxml.jackson.databind.JsonNode json, String name) {
		// True when the field's text is on, Y, Yes or true, ignoring case. A missing field yields
		// false.
		return getBoolParameterFromJson(json, name, false) || (json != null && "on".equalsIgnoreCase(json.get(name) != null ? json.get(name).asText("off") : "off"));
	}
	
	public static boolean getBoolParameterFromJson(com.fasterxml.jackson.databind.JsonNode json, String name, boolean defValue) {
		// The default travels as text, so a missing field gives "true" or "false" and converts
		// back to defValue. Any other text, such as "1" or "no", gives false.
		String value = getParameter(json, name, String.valueOf(defValue));
		if (value == null || value.length() == 0) return defValue;
		return (value.equalsIgnoreCase("on") || value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("Yes") || value.equalsIgnoreCase("true"));
	}
	
	public static String getParameter(com.fasterxml.jackson.databind.JsonNode json, String name, String defaultValue) {
		if (CommonUtil.isNull(json) || CommonUtil.isNull(name)) return defaultValue;
		com.fasterxml.jackson.databind.JsonNode sValue = json.get(name);
		if (sValue == null) return defaultValue;
		return sValue.asText();
	}
	
	public static long getLongParameter(com.fasterxml.jackson.databind.JsonNode request, String name, long defValue) {
	      // A missing field yields String.valueOf(defValue), which parses straight back to
	      // defValue. Text that Long.parseLong rejects, such as "12x" or "3.5", also yields
	      // defValue.
	      String value = getParameter(request, name, String.valueOf(defValue));
		    if(value == null || value.length() == 0) return defValue;
		    try {
		    	return Long.parseLong(value);
	    	} catch(Exception ex) {
	    		return defValue;
	    	}
    }
	
	public static int getIntParameter(com.fasterxml.jackson.databind.JsonNode json, String name, int defaultValue) {
		if (CommonUtil.isNull(json) || CommonUtil.isNull(name)) return defaultValue;
		com.fasterxml.jackson.databind.JsonNode sValue = json.get(name);
		if (sValue == null) return defaultValue;
		return sValue.asInt(defaultValue);
	}
	
    public static boolean getBoolParameter(com.fasterxml.jackson.databind.JsonNode request, String name) { 
	      return getBoolParameterFromJson(request, name, false);
    }
	
	public static boolean getBoolParameter(com.fasterxml.jackson.databind.JsonNode request, String name, boolean defValue) {
	    return getBoolParameterFromJson(request, name, defValue);
	}

  public static long getLongParameter(com.fasterxml.jackson.databind.JsonNode request, String name) { 
      return getLongParameter(request, name, -1); 
  }
  
  public static long[] getLongArr(com.fasterxml.jackson.databind.JsonNode request, String name) {
	  String value = getParameter(request, name, "");
	  return CommonUtil.getLongArr(value);
  }
  
  /**
   * Stores each named field in props as decimal text under the same key, so {"id":7} with name
   * "id" sets id=7. A missing or non-numeric field is stored as -1.
   */
  public static void setLongProperties(Properties props, com.fasterxml.jackson.databind.JsonNode request, String... names) {
	  if (props == null) return;
	  for (String name:names) {
		  long id = getLongParameter(request, name);
		  props.setProperty(name, Long.toString(id));
	  }
  }
}
