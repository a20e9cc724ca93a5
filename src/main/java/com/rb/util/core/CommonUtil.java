package com.rb.util.core;

import com.rb.util.interfaces.IEntity;
import com.rb.util.interfaces.ILocalizable;
import com.rb.util.web.LocalizedString;

import java.io.File;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * General purpose utility methods .
 */
public final class CommonUtil {

	public static final double MAX_VALUE = 1E11;

    
	/**
	 * Retrieve class name for the given object. The returned name
	 * is given without package name prefix.  If the object is null,
	 * "NULL" string is returned.
	 */
	public static String getShortClassName(Object obj) {
        if (obj == null) {
            return "NULL";
        }
		String name = obj.getClass().getName();
		return getShortClassName (name);
	}

	/**
	 * Returns the given fully qualified class name without its package prefix.
	 */
	public static String getShortClassName(String className) {
		int index = className.lastIndexOf('.');
		return className.substring(index + 1);
	}

    /**
     * Extracts part of the given string limited with the given start/end
     * string tags.  If any of the arguments is null the original string is returned.
     *
     * @param src string to extract from; can be null
     * @param startTag start tag; can be null
     * @param endTag end tag; can be null
     * @return extracted string or null if the given string does not contain the tags
     */
    public static String extract(String src, String startTag, String endTag) {
        if (src == null || startTag == null || endTag == null) {
            return src;
        }
        int index1 = src.indexOf(startTag);
        if (index1 < 0) {
            return null;
        }
        index1 += startTag.length();
        int index2 = src.indexOf(endTag, index1);
        if (index2 < 0) {
            return null;
        }
        return src.substring(index1, index2);
    }


    public static String extractIgnoreCase(String src, String startTag, String endTag) {
        if (src == null || startTag == null || endTag == null) {
            return src;
        }
        int index1 = indexOf(src, startTag, 0, true);
        if (index1 < 0){
            return null;
        }
        index1 += startTag.length();
        int index2 = indexOf(src, endTag, index1, true);
        if (index2 < 0) {
            return null;
        }
        return src.substring(index1, index2);
    }



	/**
	 * Replaces all occurrences of the given token (substring) with another string. 
     * If any of the arguments is null the original string is returned.
	 * @param src string to replace token in
	 * @param token token to replace
	 * @param replace replacement string; can be null in which case replaced with empty string
	 */
	public static String replaceToken (String src, String token, String replace){ 
        if (src == null || token == null) {
            return src;
        }
		if (replace == null) {
			replace = "";
		}
		int index = src.indexOf (token);
		if (index < 0) {
			return src;
		}
		StringBuilder buff = new StringBuilder(src);
		while (true) {
			index = indexOf (buff, token, index, false); //find next occurrence of the token
			if (index < 0) {
				break;						
			}
            buff = buff.replace(index, index + token.length(), replace);
			index += replace.length(); //ignore replaced string	
		}		
		return buff.toString();		
	}
	

    /**
	 * Replaces all occurrences of the given token (substring) with another string.
     * If any of the arguments is null the original string is returned.
	 * @param buff <code>StringBuilder</code> to replace token in
	 * @param token token to replace
	 * @param replace replacement string; can be null in which case replaced with empty string
     * @param caseInsensitive if true then comparison of the token with the string
     *      is case insensitive
     * @return buff
    */
	public static StringBuilder replaceToken(StringBuilder buff, String token, String replace, 
            boolean caseInsensitive){ 
        if (buff == null || token == null) {
            return buff;
        }
        if (replace == null) {
            replace = "";
        }
        int index = indexOf(buff, token, 0, caseInsensitive);
        if (index < 0) {
            return buff;
        }
        while (true) {
            index = indexOf(buff, token, index, caseInsensitive); //find next occurrence of the token
            if (index < 0) {
                break;						
            }
            buff = buff.replace(index, index + token.length(), replace);
            index += replace.length(); //ignore replaced string	
        }
        return buff;		
    }		        
    

    /**
     * Finds out if the given string contains the given sub-string.
	 * @param buff
	 * @param target
     * @param caseInsensitive if true then comparison of string and target is
     *      case insensitive
	 * @return index of the beginning of the first occurrence of the target
	 * string in the buff starting at the given position or -1 of the buff
	 * does not contain the target string
	 */
	public static int indexOf(StringBuilder buff, String target, int pos, 
            boolean caseInsensitive) {
		if (buff == null || target == null) {
			return -1;
		}
		if (target.length() == 0) {
			return -1;
		}
        if (caseInsensitive) {
            target = target.toLowerCase();
        }
		for (int k = pos; k <= buff.length() - target.length(); k++) { //loop through buff
			boolean found = true;
			for (int i = 0; i < target.length(); i++) { //compare two strings
                char ch1 = buff.charAt(k + i);
                if (caseInsensitive) {
                    ch1 = Character.toLowerCase(ch1);
                }
				char ch2 = target.charAt(i);
				if (ch1 != ch2) {
					found = false;
					break;
				}
			}
			if (found) { //both strings are the same
				return k; //found match
			}
		}		
		return -1; //the buff does not contain the target string
	}


    

    /**
     * Finds out if the given string contains the given sub-string.
     * @param str
     * @param target
     * @param pos  starting position of comparison
     * @param caseInsensitive if true then comparison of string and target is
     *      case-insensitive
     * @return index of the beginning of the first occurrence of the target
     * string in the buff starting at the given position or -1 of the buff
     * does not contain the target string
     */
    public static int indexOf(String str, String target, int pos,
            boolean caseInsensitive) {
        if (str == null || target == null) {
            return -1;
        }
        if (target.length() == 0) {
            return -1;
        }
        if (caseInsensitive) {
            target = target.toLowerCase();
        }
        for (int k = pos; k <= str.length() - target.length(); k++) { //loop through str
            boolean found = true;
            for (int i = 0; i < target.length(); i++) { //compare two strings
                char ch1 = str.charAt(k + i);
                if (caseInsensitive) {
                    ch1 = Character.toLowerCase(ch1);
                }
                char ch2 = target.charAt(i);
                if (ch1 != ch2) {
                    found = false;
                    break;
                }
            }
            if (found) { //both strings are the same
                return k; //found match
            }
        }
        return -1; //the str does not contain the target string
    }

	
	/**
	 * Matches the lower-cased text against the given pattern. If the pattern
	 * does not start with '^', a plain substring search is performed. If the
	 * pattern has '^' character at the beginning it is treated as a java regular
	 * expression and the match is performed using java matches() method; tabs,
	 * '\n' and '\r' characters in the text are converted to spaces first to
	 * match correctly towards the given pattern.
	 */
	public static boolean match (String text, String pattern) {
		if (text == null || text.length() == 0) {
			return false;
		}
         text = text.toLowerCase();
		if (!pattern.startsWith("^")) { //ordinary text
			return text.indexOf(pattern) >= 0;
		}
		else { //if the pattern starts with '^' it is a java regular expression
			int len = text.length();
			StringBuilder buff = new StringBuilder(len);
			for (int k = 0; k < len; k++) {
				char ch = text.charAt(k);
				switch (ch) {
				case '\n':
				case '\r':
				case '\t':
					buff.append(' '); //replace various kinds of white spaces with spaces
					break;
				default:
					buff.append(ch);
					break;
				}
			}
			return buff.toString().matches(pattern);
		}
	}	
	
	
	/**
	 * Converts given searchPattern to a java regex, which is passed to
	 * Pattern.compile() function.  In the given filter '*' means any character
	 * series and '?' any character.
	 * @param searchPattern search pattern with '*' and '?'  wildcards; may be null
	 * @return converted search pattern; the lower-cased pattern itself if it contains
	 * no wildcards; empty string if the given pattern is null
	 */
	public static String searchToRegex (String searchPattern) {
		if (searchPattern == null) {
			return "";
		}
        searchPattern = searchPattern.toLowerCase();
		if (searchPattern.indexOf('*') < 0 && searchPattern.indexOf('?') < 0) {
			return searchPattern;
		}
		if (!searchPattern.startsWith("*")) { 
			searchPattern = "*" + searchPattern; //make sure the search filter starts with '*'
		}
		if (!searchPattern.endsWith("*")) {
			searchPattern += "*"; //make sure the search filter ends with '*'			
		}
		int len = searchPattern.length();
		StringBuilder buff = new StringBuilder(len);
		buff.append('^');
		for (int k = 0; k < len; k++) {
			char ch = searchPattern.charAt(k);
			switch (ch) {
			case '^':
			case '.':
			case '[':
			case ']':
			case '$':
			case '(':
			case '{':
			case '}':
			case ')':
			case '|':
			case '+':
			case '\\':
				buff.append('\\');
				buff.append(ch);
				break;
			case '*':
				buff.append(".*");
				break;
			case '?':
				buff.append('.');
				break;
			default:
				buff.append(ch);
				break;
			}
		}
		buff.append('$');
		return buff.toString();		
	}
	
	
	/**
	 * Counts every occurrence of a certain token in the source string.
	 * @param src source string to count
	 * @param token token to search for
	 * @return number of occurrences
	 */
	public static int countToken (String src, String token) {
		// An empty token would be found at the same index forever.
		if (token.isEmpty()) {
			return 0;
		}
		int counter = 0;
		int index = 0;
		while (true) {
            index = src.indexOf(token, index); //find next occurrence of the pattern
			if (index < 0) {
				break;
			}
			index += token.length();
			counter++;
		}
		return counter;
	}      
	
	
	/**
	 * Counts quantity of times when particular character occurs in the given 
	 * string.
	 * @param String str  string to analyze; can be null to return 0
	 * @param char token
	 */
	public static int countToken (String str, char token) {
		if (str == null) {
			return 0;
		}		
		int counter = 0;
		for (int k = 0; k < str.length(); k++) {
			if (str.charAt(k) == token) {
				counter++;
			}
		}
		return counter;
	}


    /**
     * For a given map, iterates through the values
     * and checks if all of those are nulls (false Boolean values are ignored).
     * if they are all nulls, the result of isEmpty() is true
     */
    public static boolean isEmpty(Map<String, Object> fieldData){
        if(fieldData == null || fieldData.size() ==0){
            return true;
        }
        Collection<Object> values = fieldData.values();
        for(Object obj : values) {
            if(obj instanceof Boolean) {
                Boolean b = (Boolean) obj;
                if(b == false)
                    continue; //do not consider this value
            }
            if(!isNull(obj)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns value for the "SearchCommand" metadata key.
     * @param objDefID object def id; pass -1 to search all kinds of entities
     */
    public static String getSearchCommandKey (long objDefID) {
        return (objDefID + ".-1");        
    }
     
    
	public final static long[] EMPTY_LONG_ARR = new long [0];	




    /**
     * Compares the two given objects for equality.  It is assumed that "equals"
     * method is correctly defined for the class of the passed instances.
     * The method is mostly intended for object fields.
     * Arrays are comparable (for arrays of int and long and String; other
     * arrays are compared with equals method, which compares instances).
     * If both objects are null the method returns true.  A null object is
     * considered equal to an empty string; otherwise if exactly one of the
     * objects is null the method returns false.
     * The method is symmetric.  If both arguments are strings,
     * they are compared case-sensitively.  Dates differing by less than a minute are equal.
     */
    public static boolean equals (Object o1, Object o2) {
        if (o1 == null && o2 == null) {
            return true;
        }
        if (o1 == null && o2.equals("")) {
            return true;
        }
        if (o2 == null && o1.equals("")) {
            return true;
        }

        if (o1 instanceof long[] && o2 instanceof long[]) {
            long[] arr1 = (long[])o1;
            long[] arr2 = (long[])o2;
            if (arr1.length != arr2.length) {
                return false;
            }
            for (int k = 0; k < arr1.length; k++) {
                if (arr1[k] != arr2[k]) {
                    return false;
                }
            }
            return true;
        }
        else if (o1 instanceof long[] && o2 instanceof Long) {
            long[] arr1 = (long[])o1;
            Long val2 = (Long)o2;
            return arr1.length == 1 && arr1[0] == val2.longValue();
        }

        else if (o1 instanceof Long && o2 instanceof long[]) {
            Long val1 = (Long)o1;
            long[] arr2 = (long[])o2;
            return arr2.length == 1 && arr2[0] == val1.longValue();
        }

        else if (o1 instanceof int[] && o2 instanceof int[]) {
            int[] arr1 = (int[])o1;
            int[] arr2 = (int[])o2;
            if (arr1.length != arr2.length) {
                return false;
            }
            for (int k = 0; k < arr1.length; k++) {
                if (arr1[k] != arr2[k]) {
                    return false;
                }
            }
            return true;
        }

        else if (o1 instanceof String[] && o2 instanceof String[]) {
            String[] arr1 = (String[])o1;
            String[] arr2 = (String[])o2;
            if (arr1.length != arr2.length) {
                return false;
            }
            for (int k = 0; k < arr1.length; k++) {
                if (!equals(arr1[k], arr2[k])) {
                    return false;
                }
            }
            return true;
        }

        else if (o1 instanceof Date && o2 instanceof Date) {
            Date d1 = (Date)o1;
            Date d2 = (Date)o2;
            return Math.abs(d1.getTime() - d2.getTime()) < DateUtil.MILLS_IN_MINUTE;
        }
        else if (isString(o1) && isString(o2)) {
            return o1.toString().equals(o2.toString());
        }
        else if (o1 instanceof Map && o2 instanceof Map) {
            return (((Map) o1).entrySet()).equals(((Map) o2).entrySet());
        }
        else if (o1 != null && o2 != null) {
            return o1.equals(o2);
        }
        else {
            return false;
        }
    }




    /**
     * Compares two strings.  If first argument is null while second is not,
     * then -1 is returned.
     * If first argument is not null while second is, then 1 is returned.
     * If both arguments are null then 0 is returned.
     * If none of the arguments is null, the strings are compared by means
     * of String.compareToIgnoreCase.
     */
    public static int compareTo(String str1, String str2) {
        if (str1 == null && str2 != null) {
            return -1;
        }
        if (str1 != null && str2 == null) {
            return 1;
        }
        return str1 != null ? str1.compareToIgnoreCase(str2) : 0;
    }


	/**
	 * Tokenizes the given string using the given token.
	 * @param str string to tokenize
	 * @param token tokenizing character
	 * @return string array which contains str split into tokens.  If the given
	 * string is null the method returns empty array
	 */
	public static String[] tokenize(String str, char token) {
		if (str == null) {
			return new String[0];
		}
		List<String> l = new ArrayList<>();
		while (true) {
			int index = str.indexOf(token);
			if (index < 0) {
				break;
			}
			String str2 = str.substring(0, index).trim();
			if (str2.length() > 0) {
				l.add(str2);
			}
			str = str.substring(index + 1);
		}
		str = str.trim();
		if (str.length() > 0) {
			l.add(str);
		}
		String[] arr = new String[l.size()];
		l.toArray(arr);
		return arr;
	}

    /**
     * Tokenizes the given string using each character of the given delimiter
     * string as a separator.
     * @param str
     * @param delimiter
     * @return  Returns empty array if str is empty
     */
    public static String[] tokenize(String str, String delimiter) {
        List<String> result = new ArrayList<>();
        StringTokenizer st = new StringTokenizer(str, delimiter);
        while (st.hasMoreTokens()) {
            result.add(st.nextToken());
        }

        return result.toArray(new String[result.size()]);
    }

		
	/**
	 * Tokenizes the given string using the given token by splitting the string 
	 * by the given token and removing all duplicates.
	 * @param str string to tokenize; if the given string is null the method returns empty
	 * array
	 * @param token tokenizing character
     * @param sortABC if True, the result is sorted ABC, helpful for tests that compare arrays
	 * @return string array which contains str split into tokens and without
	 * duplicates; not null 
	 */
	public static String[] tokenizeUnique (String str, char token, boolean sortABC) {
		if (str == null) {
			return new String[0];
		}
		List<String> l = new ArrayList<>();
		while (true) {
			int index = str.indexOf(token);
			if (index < 0) {
				break;
			}
			String str2 = str.substring(0, index).trim();
			if (str2.length() > 0 && !l.contains(str2)) {
				l.add(str2);
			}
			str = str.substring(index + 1);
		}
		str = str.trim();
		if (str.length() > 0 && !l.contains(str)) {
			l.add(str);
		}
        if(sortABC){
            Collections.sort(l, String.CASE_INSENSITIVE_ORDER);
        }
		String[] arr = new String[l.size()];
		l.toArray(arr);
		return arr;
	}	
	


	/**
	 * Parses an array of strings to array of integers.
	 * If the given string is null - returns empty array;
     * If a value cannot be parsed correctly, it is assigned to -1 (this will prevent
     * from information loss)
	 */
	public static int[] tokenizeInt (String str, char token) {
		if (str == null) {
			return new int [0];
		}
		String[] arr = tokenize(str, token);
		int[] arri = new int[arr.length];
		for (int k = 0; k < arr.length; k++) {
			try {
				arri[k] = Integer.parseInt(arr[k]);
			}
			catch (Exception ex) {
				arri[k] = -1;
			}
		}
		return arri;
	}
	

	
	/**
	 * Parses an array of strings to array of longs.
	 * If the given string is null - returns empty array;
     * If a value cannot be parsed correctly, it is assigned to -1 (this will prevent
     * from information loss)
	 */
	public static long[] tokenizeLong (String str, char token) {	
		if (str == null) {
			return new long[0];
		}
		String[] arr = tokenize(str, token);
		long[] arrl = new long[arr.length];
		for (int k = 0; k < arr.length; k++) {
			try {
				arrl[k] = Long.parseLong(arr[k]);
			}
			catch (Exception ex) {
				arrl[k] = -1;
			}
		}
		return arrl;
	}





	/**
	 * Joins all elements of the array of strings together separating them 
	 * with the given token.
	 * @param arr array of strings to join; may be null in which case
	 * null is returned
	 * @param token separating character
	 * @return string produced from joining all elements of arr together; 
	 * null if the given array is null or empty
	 */
	public static String converge (String[] arr, char token) {
		if (arr == null || arr.length == 0) {
			return null;
		}
		StringBuilder buff = new StringBuilder();
		for (int k = 0; k < arr.length; k++) {
			if (k > 0) {
				buff.append (token);
			}
			buff.append(arr[k]);
		}
		return buff.toString();
	}	
	

	/**
	 * Joins all elements of the array of longs together separating them 
	 * with the given token.
	 * @param arr  array of longs to join; may be null in which case
	 * null is returned
	 * @param token separating character
	 * @return string produced from joining all elements of arr together; 
	 * null if the given array is null or empty
	 */
	public static String converge (long[] arr, char token) {
		if (arr == null || arr.length == 0) {
			return null;
		}
		StringBuilder buff = new StringBuilder();
		for (int k = 0; k < arr.length; k++) {
			if (k > 0) {
				buff.append (token);
			}
			buff.append(arr[k]);
		}
		return buff.toString();
	}	




	/**
	 * Returns true if the given array of strings contains the given string.
	 * If the given array is null or empty, returns false
	 */		
	public static boolean inArray (String str, String[] arr) {
		if (arr == null || arr.length == 0 || str == null) {
			return false;
		}
		for (String arrStr : arr) {
			if (str.equals(arrStr)) {
				return true;
			}
		}
		return false;
	}

    /**
     * Returns true if the given array of strings contains the given string ignoring case.
     * If the given array is null or empty, returns false
     */
    public static boolean inArrayIgnoreCase (String str, String[] arr) {
        if (arr == null || arr.length == 0 || str == null) {
            return false;
        }
        for (String arrStr : arr) {
            if (str.equalsIgnoreCase(arrStr)) {
                return true;
            }
        }
        return false;
    }


	
	/**
     * Returns true if the given string contains any of the characters from
	 * arr array of characters.
     * @param str  string to check; may be null in which case false is returned
     * @param arr array to check; may be null in which case false is returned
	 * @return true if str is in arr
	 */
	public static boolean inArray (String str, char[] arr) {
		if (arr == null || str == null) {
			return false;
		}
        for (char ch : arr) {
            if (str.indexOf(ch) >= 0) {
				return true;			
			}
		}
		return false;
	}	
	

	/**
	 * Returns true if value is among elements of arr.
	 * @param value value to find
	 * @param arr array to search value in; passing null does not cause 
	 * exception and returns false
	 */
	public static boolean inArray (int value, int[] arr) {		
		if (arr == null || value == -1) {
			return false;
		}
        for (int x : arr) {
            if(x == value) {
				return true;			
			}			
		}
		return false;
	}
	

	
	/**
	 * Returns true if value is among elements of arr.
	 * @param value value to find
	 * @param arr array to search value in; passing null does not cause 
	 * exception and returns false
	 */	
	public static boolean inArray (long value, long[] arr) {
		if (arr == null || value == -1) {
			return false;
		}
        for (long x : arr) {
            if(x == value) {
				return true;			
			}			
		}
		return false;
	}



	/**
	 * Returns true if the given array contains the given search token.
	 */
	public static boolean inArgs (String str, String ...arr) {
		if (arr == null || arr.length == 0 || str == null) {
			return false;
		}
        for (String arrStr : arr) {
            if (str.equals(arrStr)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Returns true if the given string contains any of the given strings.
	 */
	public static boolean inArgsContains (String str, String ...arr) {
		if (arr == null || arr.length == 0 || str == null) {
			return false;
		}
		for (String arrStr : arr) {
			if (str.contains(arrStr)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if the given array contains a String that matches the
	 * beginning of the search value provided.
	 */
	public static boolean inArgsStartsWith (String str, String ...arr) {
		if (arr == null || arr.length == 0 || str == null) {
			return false;
		}
		for (String arrStr : arr) {
			if (str.startsWith(arrStr)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if the given array contains a String that matches the
	 * end of the search value provided.
	 */
	public static boolean inArgsEndsWith (String str, String ...arr) {
		if (arr == null || arr.length == 0 || str == null) {
			return false;
		}
		for (String arrStr : arr) {
			if (str.endsWith(arrStr)) {
				return true;
			}
		}
		return false;
	}

	
	
	/**
	 * Returns true if the given array contains the given search token.
	 */
	public static boolean inArgs (long value, long ...arr) {
		if (arr == null) {
			return false;
		}
		if (arr.length == 0) {
			return false;
		}
        for (long x : arr) {
            if(x == value) {
				return true;
			}
		}
		return false;
	}
	

	/**
	 * Returns true if the given array contains the given search token.
	 */
	public static boolean inArgs (int value, int ...arr) {
		if (arr == null) {
			return false;
		}
		if (arr.length == 0) {
			return false;
		}
        for (int x : arr) {
            if(x == value) {
				return true;
			}
		}
		return false;
	}


	
	/**
	 * Adds value to array arr if there is not yet any.  If the value is -1 or already
     * in there the array is not modified and no new array is created.
	 * @param value value to add
	 * @param arr array or null
     * @param create true if a new array with the value must be created when arr is null;
     *      false if null must be returned in that case
	 * @return new instance of an array (or the original one) which contains 
	 * value; null if the original array is null and value is -1
	 */
	public static long[] add (long value, long[] arr, boolean create) {
		if (arr == null && !create || value == -1 || inArray(value, arr)) {
			return arr;
		}
		long[] arr2;
		if (arr == null) {
			arr2 = new long[1];
			arr2[0] = value;
		}
		else {
			int len = arr.length;
			arr2 = new long[len + 1];
			System.arraycopy(arr, 0, arr2, 0, len);
			arr2[len] = value;			
		}
		return arr2;		
	}
	

    /**
     * Adds given value to the array. If the value is already there or is -1, 
     * then the same array is returned.
     * @param value value to add
     * @param arr array or null
     * @return new instance of an array (or the original one) which contains
     * value; null if the original array is null
     */
    public static long[] add (long value, long[] arr) {
        return add(value, arr, false);
    }
	

	/**
	 * Removes the given value from the given array if it is contained in it. 
     * If the given array is null or if the value is -1 (or the value is absent
     * in the array), the given array is returned.
	 * @param value 
	 * @param arr array of longs; may be null in which case null is returned
	 * @return array with the given value removed
	 */
	public static long[] remove (long value, long[] arr) {
		if (arr == null || value == -1 || !inArray(value, arr)) {
			return arr;
		}
		int len = arr.length;
		if (len == 1) {
			return EMPTY_LONG_ARR;
		}
		long[] arr2 = new long [len - 1];
		int counter = 0;
        for (long x : arr) {
            if (x != value) {
                arr2[counter++] = x;
            }
        }
		// A value held more than once leaves fewer entries than len - 1.
		return Arrays.copyOf(arr2, counter);
	}
	
	

	
	/**
	 * Merges two arrays of longs together so each element that is contained
	 * in any of the arrays appears once.
     * The elements of arr1 appear first and then those of arr2. 
	 * @param arr1 first array to merge; may be null or empty in which case
	 * arr2 is returned
	 * @param arr2 second array to merge; may be null in which case the first 
	 * array is returned */
	public static long[] merge (long[] arr1, long[] arr2) {
		if (arr1 == null || arr1.length == 0) {
			return arr2;
		}
		if (arr2 == null || arr2.length == 0) {
			return arr1;
		}
        for (long x : arr2) {
            arr1 = add(x, arr1, true);
        }
		return arr1;
	}

	
	/**
	 * Divides one integer on another by rounding the result when non-zero
	 * value in the divisor (abs) is given.
	 * @param n1 numerator
	 * @param n2 denominator
	 * @return 0 if n2 is 0 
	 */	
	public static int div (int n1, int n2) {
		return (n2 == 0) ? 0 : (int)Math.rint((double)n1 / n2);
	}

    /**
     * Divides one double on another
     * @param d1 numerator
     * @param d2 denominator
     * @return 0 if d2 is 0
     */
    public static double div (double d1, double d2) {
        return (d2 == 0) ? 0.0 : d1 / d2;
    }

    /**
     * Divides one integer on another and rounds the result up
     * @param n1 numerator
     * @param n2 denominator
     * @return 0 if n2 is 0
     */
    public static int ceilDiv (int n1, int n2) {
        return (n2 == 0) ? 0 : (int)Math.ceil(div((double)n1, (double)n2));
    }

    /**
     * Divides one integer on another and rounds the result up
     * @param l1 numerator
     * @param l2 denominator
     * @return 0 if n2 is 0
     */
    public static int ceilDiv (long l1, long l2) {
        return (l2 == 0) ? 0 : (int)Math.ceil(div((double)l1, (double)l2));
    }

    /**
     * Divides one integer on another and rounds the result up
     * @param d1 numerator
     * @param d2 denominator
     * @return 0 if n2 is 0
     */
    public static int ceilDiv (double d1, double d2) {
            return (int)Math.ceil(div(d1, d2));
        }

    /**
     * Checks if there is at least one value that is in both of the observed arrays
     */
    public static boolean haveCommonValue(long[] arr1, long[] arr2) {
        if (arr1 == null || arr1.length == 0 || arr2 == null || arr2.length == 0) {
            return false;
        }
        for (long x1 : arr1) {
            for (long x2 : arr2) {
                if (x1 == x2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if there is at least one value that is in both of the observed arrays
     */
    public static boolean haveCommonValue(int[] arr1, int[] arr2) {
        if (arr1 == null || arr1.length == 0 || arr2 == null || arr2.length == 0) {
            return false;
        }
        for (int x1 : arr1) {
            for (int x2 : arr2) {
                if (x1 == x2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if there is at least one value that is in both of the observed arrays
     */
    public static boolean haveCommonValue(String[] arr1, String[] arr2) {
        if (arr1 == null || arr1.length == 0 || arr2 == null || arr2.length == 0) {
            return false;
        }
        for (String x1 : arr1) {
            for (String x2 : arr2) {
                if (x1 != null && x2 != null && x1.equals(x2)) {
                    return true;
                }
            }
        }
        return false;
    }


	/**
	 * Parses an array of longs from the given string.
	 * @param str string which contains longs separated 
	 * with spaces, comas, semicolons or '|' or null
	 * @return array with longs parsed from str (may be an empty array if
	 * str does not contain any longs); assigned
	 * to -1 in case of parsing errors.  Not null.
	 */
	public static long[] getLongArr (String str) {
		if (str == null || str.length() == 0) {
			return new long[0];
		}
		StringTokenizer st = new StringTokenizer (str, ",;| ");
		long[] ids = new long[st.countTokens()];
		for (int k = 0; k < ids.length; k++) {
			try {
				ids[k] = Long.parseLong(st.nextToken());
			}
			catch (Exception ex) {
				ids[k] = -1;
			}
		}
		return ids;
	}
	

	/**
	 * Parses an array of integers from the given string.
	 * @param str string which contains integers separated 
	 * with spaces, comas or semicolons or null.
	 * @return array with integers parsed from str (may be an empty array if
	 * str does not contain any integers); 
	 * assigned to -1 in case of parsing errors.
	 */
	public static int[] getIntArr (String str) {
		if (str == null || str.length() == 0) {
			return new int[0];
		}
		StringTokenizer st = new StringTokenizer (str, ",; ");
		int[] ids = new int[st.countTokens()];
		for (int k = 0; k < ids.length; k++) {
			try {
				ids[k] = Integer.parseInt(st.nextToken());
				
			}
			catch (Exception ex) {
				ids[k] = -1;
			}
		}
		return ids;
	}


    /**
     * Parses a long from an object. If the object is not a number of is a string that cannot
     * be converted to a number, -1 is returned.
     */
    public static long toLong(Object obj) {
        try {
            if (obj instanceof Long) {
                return (Long)obj;
            }
            if (obj instanceof long[]) {
                long[] arr = (long[])obj;
                return arr.length > 0 ? arr[0] : -1;
            }
            if (obj instanceof IEntity) {
                return ((IEntity)obj).getId();
            }
            if (obj == null) {
                return -1;
            }
            String str = toString(obj);
            BigDecimal bg = new BigDecimal(str);
            return bg.longValueExact();
        }
        catch (Exception e) {
            return -1;
        }
    }

    /**
     * Parses an int from an object. If the object is not a number or is a string that cannot
     * be converted to a number, -1 is returned.
     */
    public static int toInt(Object obj) {
        try {
            if (obj instanceof Integer) {
                //noinspection ConstantConditions
                return (Integer)obj;
            }
	        if (obj instanceof Double) {
		        return ((Double)obj).intValue();
	        }
            if (obj == null) {
                return -1;
            }
            String str = toString(obj);
            BigDecimal bd = new BigDecimal(str);
            return bd.intValueExact();
        }
        catch (Exception e) {
            return -1;
        }
    }

    /**
     * Parses a double value from the given object.  If the object is not
     * a number or the string (or null) cannot be converted to a number
     * (e.g. because of syntax errors) 0.0 is returned.
     */
    public static double toDouble(Object obj) {
        try {
            if (obj instanceof Number) {
                Number n = (Number)obj;
                return n.doubleValue();
            }
            if (obj == null) {
                return 0.0;
            }
            return Double.parseDouble(obj.toString());
        }
        catch (Exception e) {
            return 0.0;
        }
    }


    /**
     * Converts a list of longs to an array of longs.
     * @param l list of longs and not null
     * @return array of longs; not null
     */
    public static long[] toLongArr(List<Long> l) {
        long[] arr = new long[l.size()];
        for (int k = 0; k < l.size(); k++) {
            arr[k] = l.get(k);
        }
        return arr;
    }

    /**
     * Converts a list of strings to an array of strings.
     * @param l list of strings and not null
     * @return array of strings; not null
     */
    public static String[] toStringArr(List<String> l) {
        String[] arr = new String[l.size()];
        for (int k = 0; k < l.size(); k++) {
            arr[k] = l.get(k);
        }
        return arr;
    }

    /**
     * Casts an object to boolean. For example, if we store 'this_is_switch=1' some where,
     * when reloading the switch, we do not want to get value as a string
     * @param obj object
     * @return true, if obj is an instance of Boolean and true or if obj is a string, containing either 'yes', 'y', 'true', 't', '1';
     * false otherwise.
     */
    public static boolean toBool(Object obj) {
        if(obj instanceof Boolean) {
            return (Boolean) obj;
        }
        if(obj instanceof String ) {
            String str = (String) obj;
            //noinspection SimplifiableIfStatement
            if("yes".equalsIgnoreCase(str) || "y".equalsIgnoreCase(str) || "true".equalsIgnoreCase(str)
                    || "T".equalsIgnoreCase(str) || "1".equals(str)) {
                return true;
                }
        }
        return false;

    }
	
	
    /**
     * Return a string represented by the given object.  If obj is not null,
     * obj.toString() is returned (numbers without a trailing ".0").
     * If obj is null, null is returned.
     */	
	public static String toString(Object obj) {
		if (obj instanceof Number) {
			//trim trailing ".0" in the number string since java appends it even if the original string had no such substring
			String str = obj.toString();
			if (obj instanceof Double) {
                try {
                    BigDecimal bd = new BigDecimal(str);
                    str = bd.toPlainString();
                }
                catch (Exception ignore) {
                }
            }
			if (str.endsWith(".0")) {
				str = str.substring(0, str.length() -2);
			}
			return str;
		}
		return obj == null ? null : obj.toString();
	}


    /**
     * Returns String that represents a double value as a string using Double.toString.
     * @param x double value
     * @return string, representing the double without trailing .0
     */
    public static String toString(double x) {
        String str = Double.toString(x);
        if (str.endsWith(".0")) {
            str = str.substring(0, str.length() -2);
        }
        return str;
    }

    /**
     * Formats the given object in the localized form for the given language.  If
     * the given object does not support ILocalizable interface, the method
     * returns merely default toString() value
     * @param obj object to format
     * @param lang language
     * @return string representing the given object
     */
    public static String toString (Object obj, Language lang) {
        try {
            if (obj instanceof ILocalizable) {
                return ((ILocalizable)obj).toString(lang);
            }
        }
        catch (Exception ignore){
        }
        return (obj == null ? "" : obj.toString());
    }


    /**
     * Capitalizes all the given tokens of the given string. For example,
     * abc ABCd abcD are converted to Abc Abcd Abcd.
     * @param str string to capitalize words in
     * @return new instance of string with words capitalized; empty string if
     * the given string is empty or null
     */
    public static String toCapitalString(String str) {
        if (str == null) {
            return "";
        }
        str = str.trim();
        if (str.length() < 1) {
            return "";
        }
        StringBuilder buff = new StringBuilder();
        StringTokenizer st = new StringTokenizer(str, " ", true);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.length() <= 1) {
                buff.append(token);
            }
            else {
                String s1 = token.substring (0, 1).toUpperCase();
                String s2 = token.substring(1).toLowerCase();
                buff.append(s1).append(s2);
            }
        }
        return buff.toString();
    }


	
	/**
	 * Returns string representation of the given list or empty string
	 * if the list is null.  
     * Each list item is separated with a comma. Null values within the list
     * are silently skipped.
	 * @param l list to convert to string (may be null in which case empty string
	 * is returned)
	 * @return string representation of the given list
	 */
	public static String toString (List<?> l) {
		if (l == null) {
			return "";
		}
		StringBuilder buff = new StringBuilder();
		for (int k = 0; k < l.size(); k++) {
            Object obj = l.get(k);
            if (obj == null) {
                continue;
            }
			if (buff.length() > 0) {
				buff.append(',');
			}
			buff.append(obj);
		}
		return buff.toString();
	}



	
	/**
	 * Returns string representation of the given map. 
	 * Each map entry is in the form key=value.  Entries are separated 
     * with a comma.    
	 * @param map map to convert to string; may be null/empty in which case empty string is returned
	 * @return string representation of the given map; empty string if the map 
	 * is null/empty.
	 */
	public static String toString (Map<String, Object> map) {
		if (map == null || map.isEmpty()) {
			return "";
		}
		StringBuilder buff = new StringBuilder("{ ");
		Set<Map.Entry<String, Object>> set = map.entrySet();
		for (Map.Entry<String, Object> entry : set) {
			String key = entry.getKey();
			Object value = entry.getValue();
			buff.append(key).append('=');
			if (value instanceof long[]) {
				buff.append('[').append(toString ((long[])value)).append(']');
			}
			else {
				buff.append(toString(value));
			}
			buff.append(", ");
		}
		buff.append(" }");
		return buff.toString();
	}
	


	
	/**
	 * Returns string representation of the given array.  Each array item is 
	 * separated with a comma.
	 * @param arr array to convert to string; may be null in which case empty 
	 * string is returned
	 * @return string representation of the given array
	 */
	public static String toString (long[] arr) {
		if (arr == null) {
			return "";
		}
		StringBuilder buff = new StringBuilder();
		for (int k = 0; k < arr.length; k++) {
			if (k > 0) {
				buff.append(',');
			}
			buff.append(arr[k]);
		}
		return buff.toString();
	}
	

	/**
	 * Returns string representation of the given array.  Each array item is 
	 * separated with a comma.
	 * @param arr array to convert to string; may be null in which case empty 
	 * string is returned
	 * @return string representation of the given array
	 */
	public static String toString (int[] arr) {
		if (arr == null) {
			return "";
		}
		StringBuilder buff = new StringBuilder();
		for (int k = 0; k < arr.length; k++) {
			if (k > 0) {
				buff.append(',');
			}
			buff.append(arr[k]);
		}
		return buff.toString();
	}


	/**
	 * Returns string representation of the given array.  Each array item is 
	 * separated with a comma.
	 * @param arr array to convert to string; may be null in which case empty 
	 * string is returned
	 * @return string representation of the given array
	 */
	public static String toString (String[] arr) {
		if (arr == null) {
			return "";
		}
		StringBuilder buff = new StringBuilder();
		for (int k = 0; k < arr.length; k++) {
			if (k > 0) {
				buff.append(',');
			}
			buff.append(arr[k]);		
		}
		return buff.toString();
	}


    /**
     * Returns string representation of the given array.  Each array element is
     * separated with a comma.  Elements of the array are formed using actual
     * element object toString()
     * @param arr array to convert to string; may be null in which case empty
     * string is returned
     * @return string representation of the given array
     */
    public static String toString (Object[] arr) {
        if (arr == null) {
            return "";
        }
        StringBuilder buff = new StringBuilder();
        for (int k = 0; k < arr.length; k++) {
            if (k > 0) {
                buff.append(',');
            }
            buff.append(arr[k]);
        }
        return buff.toString();
    }
    public static boolean isEmpty(Object obj) {
        boolean isempty = true;
        if(obj == null){
            return true;
        } else if(obj.getClass().isArray()){
            for(int i = 0; i < Array.getLength(obj); i++){
                Object value = Array.get(obj, i);
                if(value != null){
                    isempty = false;
                    break;
                }
            }
        } else {
            isempty = false;
        }
         return isempty;
    }

    public static boolean isNull(Object obj) {

        if( obj == null){
            return true;
        }
        if(obj instanceof String) {
            return ((String)obj).isEmpty();
        } else if (obj instanceof Long) {
            return (Long)obj <= 0;
        } else if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        return false;
    }
    
    public static boolean isString(Object obj) {
        return obj instanceof String || obj instanceof LocalizedString;
    }
    
    
    private static final String EMAIL_PATTERN =
			"^[_A-Za-z0-9\\+\\-\\']+(\\.[_A-Za-z0-9\\+\\-\\']+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
    private static final Pattern EMAIL_PATTERN_INSTANCE = Pattern.compile(EMAIL_PATTERN);

    /**
     * Checks if the given string is an email address.
     * @param str string to check
     * @return false if the given string is empty or null or is not an email
     * address
     */
    public static boolean isEmailAddress(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        Matcher m = EMAIL_PATTERN_INSTANCE.matcher(str);
        return m.matches();
	}

    /**
     * Checks if the given string matches the given input mask.
     * @param str string to check
     * @param mask  input mask. The input mask is any text pattern with characters
     * '#' and '*'. In this pattern # char matches to a digit, * char matches to any character
     * @return true if mask is null/empty or if str matches mask
     * pattern; false if str is null/empty while mask is not
     */
    public static boolean matchInputMask(String str, String mask) {
        if (mask == null || mask.length() == 0) {
            return true;
        }
        if (str == null || str.length() == 0 || str.length() != mask.length()) {
            return false;
        }
        for (int k = 0; k < str.length(); k++) {
            char ch1 = str.charAt(k);
            char ch2 = mask.charAt(k);
            switch (ch2) {
            case '#':
                if (!Character.isDigit(ch1)) {
                    return false;
                }
                break;
            case '*':
                break;
            default:
                if (ch1 != ch2) {
                    return false;
                }
                break;
            }
        }
        return true;
    }

    /**
     * Removes a short parenthesized suffix (at most one character inside the
     * parentheses) from the given name and trims the result.
     */
    public static String removeNumber (String entityName) {
        int index1 = entityName.indexOf('(');
        if (index1 > 0) {
            int index2 = entityName.indexOf(')', index1);
            if (index2 > 0 && index2 - index1 < 3) {
                entityName = entityName.substring(0, index1) + entityName.substring(index2 + 1);
            }
        }
        return entityName.trim();
    }

    /**
     * Extracts digits from the given string.
     * @param str string to extract digits from; may be null
     * @return new instance of string with digits extracted from str
     */
    public static String getDigits(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        StringBuilder buff = new StringBuilder();
        for (int k = 0; k < str.length(); k++) {
            char ch = str.charAt(k);
            if ("0123456789".indexOf(ch) >= 0) {
                buff.append(ch);
            }
        }
        return buff.toString();
    }

    private static DecimalFormat INT_FORMAT;
    /**
     * Formats string representation of x with splitting the digits into groups
     * @param x  integer to format
     * @return sting representation of x
     */
    public static synchronized String format(int x) {
        if (INT_FORMAT == null) {
            INT_FORMAT = new DecimalFormat();
            INT_FORMAT.setGroupingSize(3);
            INT_FORMAT.setMaximumFractionDigits(0);
        }
        return INT_FORMAT.format(x);
    }

    /**
     * Formats the given value according to the given mask.
     * @param value  value to format
     * @param mask mask with # characters
     * @return formatted string
     */
    public static String formatUsingMask(String value, String mask) {
        if (mask == null || mask.length() == 0) {
            return value;
        }
        if (value == null || value.length() == 0) {
            return "";
        }
        String buff = "";
        int index = 0;
        String digits = getDigits(value);
        if (digits.length() == 0) {
            return value; //no digits so ignore the  mask
        }
        for (int k = 0; k < mask.length(); k++) {
            char ch = mask.charAt(k);
            if (ch != '#') {
                buff += ch;
            }
            else if (index < digits.length()) {
                buff += digits.charAt(index);
                index++;
            }
        }
        if (index < digits.length()) {
            buff += digits.substring(index);
        }
        return buff;
    }




    public static void printString (String str) {
        if (str == null) {
            System.out.println("NULL");
            return;
        }
        for (int k = 0; k < str.length(); k++) {
            char ch = str.charAt(k);
            int chi = ch;
            System.out.println("char[" + k + "]=" + ch + " (" + chi + ")");
        }
    }

    /**
     * Convert the given string in the given charset to base 64 string encoding
     * (which consists of ASCII symbols only). The given string is converted to bytes using
     * the given charset, then these bytes are base64-encoded and converted to string using iso8859_1.
     * @param str string to encode; if it is null or empty then null is returned
     * @param charset desired charset; if it is null or empty then null is returned
     * @return result base64-encoded string consisting of ASCII chars only; NULL if the given string
     * or charset are null of empty or if any of the conversions fails
     */
    public static String encodeBase64String(String str, String charset) {
        if (isNull(str) || isNull(charset)) {
            return null;
        }
        try {
            byte[] charsetBytes = str.getBytes(charset);
            byte[] b64EncodedBytes = Base64.encodeBase64(charsetBytes);
            return StringUtils.newStringIso8859_1(b64EncodedBytes);
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Convert the given bytes in the base64 string encoding, which consists of ASCII symbols only.
     * @param bytes bytes to encode; if it is null or empty, then null is returned
     * @return result base64-encoded string consisting of ASCII chars only or null of the given
     * bytes are null or empty or any error occurs during encoding
     */
    public static String encodeBase64String(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try {
            byte[] b64EncodedBytes = Base64.encodeBase64(bytes);
            return StringUtils.newStringIso8859_1(b64EncodedBytes);
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Encoding of the given bytes in the base64 string encoding, which consists of
     * ASCII symbols only.
     * This method called with non-null value of its parameter, will return non-null value.
     * @param bytes bytes to convert to string; if it is null then null is returned
     * @return base64-encoded string; NULL if the given bytes are null or an exception occurs
     */
    public static String encodeBase64StringUTF8(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return Base64.encodeBase64String(bytes);
        }
        catch (Exception ex) {
            return null;
        }
    }



    /**
     * Decode the given string from base 64 string encoding (which consists of ASCII symbols only)
     * to the given charset.
     * The given expected to be encoded with {@link #encodeBase64String(String, String)} for the given charset.
     * @param str base64-encoded ASCII string to read variable chars string from;  if it is null or empty then null is returned
     * @param charset desired charset ("UTF-8" or "8859_1"); if it is null or empty
     * then null is returned
     * @return result string in the given charset or NULL if the given string
     * or charset are null of empty, the charset is not supported or if any of the conversions fails
     */
    public static String decodeBase64String(String str, String charset) {
        if (isNull(str) || isNull(charset)) {
            return null;
        }
        try {
            byte[] iso8859_1Bytes = StringUtils.getBytesIso8859_1(str);
            byte[] decodedBytes = Base64.decodeBase64(iso8859_1Bytes);
            switch (charset) {
                case "UTF-8":
                    return StringUtils.newStringUtf8(decodedBytes);
                case "8859_1":
                    return StringUtils.newStringIso8859_1(decodedBytes);
            }
        }
        catch (Exception ex) {
            return null;
        }
        return null;
    }

    /**
     * Converts the given UTF-8 bytes to a string.
     * @param data bytes to convert to string; if it is null then null is returned
     * @return string in UTF-8 NULL if the given bytes are null
     */
    public static String decodeBase64BytesUTF8(byte[] data) {
        if (data == null) {
            return null;
        }
        return StringUtils.newStringUtf8(data);
    }

    /**
     * Converts the given string to bytes using iso8859_1 charset and then
     * decodes the resulting bytes from base 64 encoding to bytes and the returns them as
     * a byte array. This method assumes the string was encoded using
     * {@link #encodeBase64String(byte[])}.
     * @param str string with base 64 encoding to convert to byte array; if it is null
     *      then null is returned
     * @return byte array corresponding to the given encoded string; NULL if the
     *      given string is null or if conversion fails
     */
    public static byte[] decodeToBytes(String str) {
        if (str == null) {
            return null;
        }
        try {
            byte[] iso8859_1Bytes = StringUtils.getBytesIso8859_1(str);
            return Base64.decodeBase64(iso8859_1Bytes);
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * The counterpart to {@link #encodeBase64StringUTF8(byte[])}. 
     * @param str string to decode; if it is null then null is returned
     * @return byte array encoded into given base64-encoded string;
     * NULL if the given string is null or an exception occurs during decoding
     */
    public static byte[] decodeToBytesUTF8(String str) {
        if (str == null) {
            return null;
        }
        try {
            return Base64.decodeBase64(str);
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Retrieves latest entries from the execution stack.
     * @param depth maximum depth of the stack
     * @return string with multiple lines for each entry of the stack
     */
    public static String getStackTrace(int depth) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StringBuilder buff = new StringBuilder();
        int m = Math.min(depth, stack.length - 2);
        for (int k = 2; k < m; k++) {
            StackTraceElement element = stack[k];
            buff.append(element.toString()).append('\n');
        }
        return buff.toString();
    }


    /**
     * Returns the host name of the current server or null of not determined.
     */
    public static String getServerName() {
        String hostname = null;
        try {
            InetAddress addr = InetAddress.getLocalHost();
            hostname = addr.getHostName();
        }
        catch (UnknownHostException ex) {
            Log.log(ex);
        }
        return hostname;
    }

    /**
     * Returns the IP address of the current server or NULL if not
     * determined.
     */
    public static String getServerIp() {
        String ip = null;
        try {
            InetAddress addr = InetAddress.getLocalHost();
            ip = addr.getHostAddress();
        }
        catch (UnknownHostException ex) {
            Log.log(ex);
        }
        return ip;
    }

    public static String[][] splitArrayWithFixedSizes(String[] array, int chunkSize){
        int numOfChunks = (int)Math.ceil((double)array.length/chunkSize);
        String[][] output = new String[numOfChunks][];

        for(int i = 0; i < numOfChunks; ++i) {
            int start = i * chunkSize;
            int length = Math.min(array.length - start, chunkSize);

            String[] temp = new String[length];
            System.arraycopy(array, start, temp, 0, length);
            output[i] = temp;
        }
        return output;
    }

    public static long[][] splitArrayWithFixedSizes(long[] array, int chunkSize){
        int numOfChunks = (int)Math.ceil((double)array.length/chunkSize);
        long[][] output = new long[numOfChunks][];

        for(int i = 0; i < numOfChunks; ++i) {
            int start = i * chunkSize;
            int length = Math.min(array.length - start, chunkSize);

            long[] temp = new long[length];
            System.arraycopy(array, start, temp, 0, length);
            output[i] = temp;
        }
        return output;
    }

    public static <T> List<List<T>> splitWithFixedSizes(List<T> input, int chunkSize){

        int numOfChunks = (int)Math.ceil((double)input.size()/chunkSize);
        List<List<T>> output = new ArrayList<>(numOfChunks);

        for(int i = 0; i < numOfChunks; ++i) {
            int start = i * chunkSize;
            int end = Math.min(input.size(), start + chunkSize);

            List<T> temp = input.subList(start, end);
            output.add(temp);
        }
        return output;
    }

    public static boolean hasToken(String name, String...tokens) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        for (String token : tokens) {
            if (token == null || token.isEmpty()) {
                continue;
            }
            if (name.contains(token)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the length of the longest common substring of the two given strings.
     */
    public static int longestSubstr(String first, String second) {
		if (first == null || second == null || first.length() == 0 || second.length() == 0) {
			return 0;
		} else {
			int maxLen = 0;
			int fl = first.length();
			int sl = second.length();
			int[][] table = new int[fl + 1][sl + 1];

			for (int s = 0; s <= sl; s++) {
				table[0][s] = 0;
			}
			for (int f = 0; f <= fl; f++) {
				table[f][0] = 0;
			}
			for (int i = 1; i <= fl; i++) {
				for (int j = 1; j <= sl; j++) {
					if (first.charAt(i - 1) == second.charAt(j - 1)) {
						if (i == 1 || j == 1) {
							table[i][j] = 1;
						} else {
							table[i][j] = table[i - 1][j - 1] + 1;
						}
						if (table[i][j] > maxLen) {
							maxLen = table[i][j];
						}
					}
				}
			}
			return maxLen;
		}
	}

    public static String repeat(String str, String separ, int qty) {
        StringBuilder buff = new StringBuilder();
        for (int ii = 0; ii < qty; ii++) {
            if (ii > 0) {
                buff.append(separ);
            }
            buff.append(str);
        }
        return buff.toString();
    }


    /**
     * Joins two parts of a URI with "/".
     * @param str1 first part of URI
     * @param str2 second part of URI; if it is NULL, str1 is returned
     * @return new instance of String with str1 followed by "/" followed by str2
     */
    public static String concatURI(String str1, String str2) {
        if (str2 == null) {
            return str1;
        }
        if (str1.endsWith("/")) {
            str1 = str1.substring(0, str1.length() - 1);
        }
        if (str2.startsWith("/")) {
            return str1 + str2;
        }
        return str1 + "/" + str2;
    }

    /**
     * Compare keys from the second map to the first map and returns those ones
     * that have different values or are new with a non-null value.
     * @param oldMap map 1
     * @param newMap map 2
     * @return map with been changed and new values
     */
    public static Map<String, Object> getChangedMap(Map<String, Object> oldMap, Map<String, Object> newMap) {
        Map<String, Object> fieldRes = new HashMap<>();
        for (String newKey : newMap.keySet()) {
            if (oldMap.containsKey(newKey)) {
                if (!CommonUtil.equals(oldMap.get(newKey), newMap.get(newKey))) {
                    fieldRes.put(newKey, newMap.get(newKey));
                }
            }
            else {
                if (newMap.get(newKey) != null) {
                    fieldRes.put(newKey, newMap.get(newKey));
                }
            }
        }
        return fieldRes;
    }


    /**
     * Returns the install mode for the given value
     * @param data string or bool toString
     * @return 0 for false, 1 for true; -1 if data is null
     */
    public static int getInstallMode(String data) {
        return data == null ? -1 :
                CommonUtil.toBool(data) ? 1 : 0;
    }

    public static int getInstallMode(boolean data) {
        return data ? 1 : 0;
    }

    public static String getOriginatingIP(HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (isNull(ip)){
            return request.getRemoteAddr();
        }
        else {
            return ip.split(",")[0].trim();
        }
    }

    public static String toPrettyString(Object object) {
        return toPrettyString(object, ToStringStyle.MULTI_LINE_STYLE);
    }

    public static String toPrettyString(Object object, ToStringStyle style) {
        try {
            return ReflectionToStringBuilder.toString(object, style);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static String getJarFilePath(Class<?> clazz) throws URISyntaxException {
        try {
            return getJarFilePathHelper(clazz.getProtectionDomain().getCodeSource().getLocation());
        }
        catch (Exception ex) {
            try {
                return getJarFilePathHelper(clazz.getResource(clazz.getSimpleName() + ".class"));
            }
            catch (URISyntaxException e){
                throw e;
            }
        }
    }

    private static String getJarFilePathHelper(URL url) throws URISyntaxException {
        File file = new File(url.toURI());
        String jarFileFullPath = file.getAbsolutePath();
        if (jarFileFullPath.contains("!/")) {
            jarFileFullPath = jarFileFullPath.substring(0, jarFileFullPath.indexOf("!/"));
        }
        return jarFileFullPath;

    }

    public static String concat(String separator, String ...input){
        if ((input == null) || (input.length == 0)) {
            return null;
        }

        if (input.length == 1) {
            return input[0];
        }
        StringBuilder builder = new StringBuilder();

        for (String each : input) {
            if (!isNull(each)) {
                builder.append(each);

                if (!isNull(separator)) {
                    builder.append(separator);
                }
            }
        }

        if ((builder.length() > 0) && (!isNull(separator))) {
            builder.setLength(builder.length() - separator.length());
        }
        return builder.toString();
    }
}
