package com.rb.util.core;

import com.rb.util.system.CompressionEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * Property container utility functions.
 *
 * Features: typed properties, encoded properties, encrypted properties and collection properties.
 */
public final class PropsUtil {

	/**
	 * Clones an old set of properties.
	 *
	 * @param oldProps
	 *            old properties to be cloned
	 * @return clone of properties.   
	 */    
	public static Properties clone(Properties oldProps) {
		// A null source yields an empty container, not null; putAll copies only direct entries,
		// not the defaults of oldProps.
		Properties newProps = new Properties();
		if(oldProps == null) {
			return newProps;
		}
		newProps.putAll(oldProps);
		return newProps;
	}

	/**
	 * Clone the final properties from the original properties.
	 *
	 * @param source  source properties
	 * @param destination  final properties
	 * @param keysArr  are the keys used to clone individual properties
	 */
	public static void cloneProperties(Properties source, Properties destination, String... keysArr) {
		// Keys missing from source are skipped, so an existing destination value stays; a null
		// destination is ignored by setProperty.
		if(source == null || keysArr == null) {
			return;
		}
		for(String key : keysArr) {
			if(source.containsKey(key)) {
				setProperty(destination, key, getProperty(source, key));
			}
		}
	}

	/**
	 * Clone the final properties from the original properties.
	 *
	 * @param source  source properties
	 * @param destination  final properties
	 * @param keysArr  are the keys used to clone individual properties
	 */
	public static void cloneIntProperties(Properties source, Properties destination, String... keysArr) {
		if(source == null || keysArr == null) {
			return;
		}
		for(String key : keysArr) {
			if(source.containsKey(key)) {
				// Values pass through int parsing, so a non-numeric source value is written as 0.
				setIntProperty(destination, key, getIntProperty(source, key));
			}
		}
	}

	/**
	 * Clone the final properties from the original properties.
	 *
	 * @param source  source properties
	 * @param destination  final properties
	 * @param keysArr  are the keys used to clone individual properties
	 */
	public static void cloneBoolProperties(Properties source, Properties destination, String... keysArr) {
		if(source == null || keysArr == null) {
			return;
		}
		for(String key : keysArr) {
			if(source.containsKey(key)) {
				// Values pass through boolean parsing, so "yes" is written as "true" and an
				// unrecognized word as "false".
				setBoolProperty(destination, key, getBoolProperty(source, key));
			}
		}
	}

	/**
	 * Clone the final properties from the original properties.
	 *
	 * @param source  source properties
	 * @param destination  final properties
	 * @param keysArr  are the keys used to clone individual properties
	 */
	public static void cloneEncodedProperties(Properties source, Properties destination, String... keysArr) {
		if(source == null || keysArr == null) {
			return;
		}
		for(String key : keysArr) {
			if(source.containsKey(key)) {
				// Decodes then re-encodes; a null or empty decoded value removes the key from
				// destination instead of copying it.
				setEncodedProperty(destination, key, getEncodedProperty(source, key));
			}
		}
	}

	/**
	 * Clone the final properties from the original properties.
	 *
	 * @param source  source properties
	 * @param destination  final properties
	 * @param keysArr  are the keys used to clone individual properties
	 */
	public static void cloneEncyptedProperties(Properties source, Properties destination, String... keysArr) {
		if(source == null || keysArr == null) {
			return;
		}
		for(String key : keysArr) {
			if(source.containsKey(key)) {
				// Decompresses then recompresses; on a failure either step logs it and passes the
				// raw text on.
				setEncryptedProperty(destination, key, getEncryptedProperty(source, key));
			}
		}
	}

	/**
	 * Checks if properties has key.
	 *
	 * @param props properties to be checked
	 * @param key key to be checked for existence
	 * @return true if property exist
	 */
	public static boolean hasProperty(Properties props, String key) {
		// containsKey sees only direct entries, so a key present only in the defaults counts as
		// missing here.
		if(props == null || !props.containsKey(key)) {
			return false;
		}
		return true;
	}

	/**
	 * Gets a property from a set of properties.
	 *
	 * @param props collection of properties
	 * @param key property key
	 * @return value of property.   
	 */
	public static String getProperty(Properties props, String key) {
		if(props == null || key == null) {
			return null;
		}
		return props.getProperty(key);
	}

	/**
	 * Gets a property from a set of properties.
	 *
	 * @param props properties
	 * @param key key for property
	 * @param defValue default value for the key
	 * @return value of property
	 */    
	public static String getProperty(Properties props, String key, String defValue) {
		String value = getProperty(props, key);
		// An empty string counts as missing, so a key stored as "" yields defValue.
		return (value == null || value.length() == 0) ? defValue : value;
	}

	/**
	 * Sets the String value to the appropriate property key.
	 * @param props Properties
	 * @param key Properties key to which the value is set
	 * @param value String value
	 * 
	 */
	public static void setProperty(Properties props, String key, String value) {
		if(props == null || key == null) {
			return;
		}
		// A null value removes the key, since Properties cannot hold null values.
		if(value == null) {
			props.remove(key);
		}
		else {
			props.setProperty(key, value);
		}
	}

	//-------------------------------------------------
	// Boolean type property storage
	//-------------------------------------------------

	/**
	 * Gets a boolean value from a set of properties.
	 * The default value of a non-retrieved boolean property is false.
	 *
	 * @param props collection of properties
	 * @param key property key
	 * @return value of property.   
	 */
	public static boolean getBoolProperty(Properties props, String key) {
		return getBoolProperty(props, key, false);
	}

	/**
	 * Gets a boolean value from a set of properties.
	 *
	 * @param props properties
	 * @param key key for property
	 * @param defValue default value for the key
	 * @return value of property
	 */
	public static boolean getBoolProperty(Properties props, String key, boolean defValue) {
		String str = getProperty(props, key);
		if(str == null) {
			return defValue;
		}
		// Matching ignores case, so "YES" and "On" are true; an unrecognized word such as "1"
		// gives defValue.
		str = str.toLowerCase();
		if(str.equals("true") || str.equals("yes") || str.equals("y") || str.equals("on")) {
			return true;
		}
		if(str.equals("false") || str.equals("no") || str.equals("n") || str.equals("off")) {
			return false;
		}
		return defValue;
	}

	/**
	 * Sets a boolean value for a property key.
	 *
	 * @param props Properties
	 * @param key Properties key to which the value is set
	 * @param value boolean value
	 * 
	 */    
	public static void setBoolProperty(Properties props, String key, boolean value) {
		if(props == null || key == null) {
			return;
		}
		props.setProperty(key, (value ? "true" : "false"));
	}

	//-------------------------------------------------
	// Integer type property storage
	//-------------------------------------------------

	/**
	 * Gets a integer value from a set of properties.
	 * The default value of a non-retrieved int property is 0.
	 *
	 * @param props collection of properties
	 * @param key property key
	 * @return value of property.   
	 */    
	public static int getIntProperty(Properties props, String key) {
		return getIntProperty(props, key, 0);
	}

	/**
	 * Gets a int value from a set of properties.
	 *
	 * @param props properties
	 * @param key key for property
	 * @param defValue default value for the key
	 * @return value of property
	 */    
	public static int getIntProperty(Properties props, String key, int defValue) {
		String str = getProperty(props, key);
		if(str == null) {
			return defValue;
		}
		try {
			// Surrounding spaces, a decimal such as "5.0" or a value beyond the int range fail
			// parsing and give defValue.
			return Integer.parseInt(str);
		}
		catch(NumberFormatException nfe) {
			return defValue;
		}
	}

	/**
	 * Gets a int value from a set of properties.
	 *
	 * @param props properties
	 * @param key key for property
	 * @param defValue default value for the key
	 * @param minValue minimum value
	 * @return value of property
	 */
	public static int getIntProperty(Properties props, String key, int defValue, int minValue) {
		int value = getIntProperty(props, key, defValue);
		// Only a lower bound: a stored 2 with minValue 5 returns 5, and defValue is raised the
		// same way.
		return Math.max(value, minValue);
	}

	/**
	 * Sets an integer value for a property key.
	 *
	 * @param props Properties
	 * @param key Properties key to which the value is set
	 * @param value integer value
	 * 
	 */    
	public static void setIntProperty(Properties props, String key, int value) {
		if(props == null || key == null) {
			return ;
		}
		props.setProperty(key, Integer.toString(value));
	}

	/**
	 * Sets an Integer value for a property key; a null value removes the property.
	 *
	 * @param props container to be contain property
	 * @param key key to use for property
	 * @param value Integer object to set
	 *
	 */    
	public static void setIntegerProperty(Properties props, String key, Integer value) {
		if(props == null || key == null) {
			return;
		}
		if(value == null) {
			props.remove(key);
		}
		else {
			props.setProperty(key, Integer.toString(value));
		}
	}

	/**
	 * Gets an Integer value; null if missing or not a number.
	 *
	 * @param props properties in which the property resides
	 * @param key key to retrieve property
	 * @return Integer object of property
	 *
	 */    
	public static Integer getIntegerProperty(Properties props, String key) {
		String str = getProperty(props, key);
		if(str == null) {
			return null;
		}
		try {
			return new Integer(Integer.parseInt(str));
		}
		catch(NumberFormatException nfe) {
			return null;
		}
	}

	//-------------------------------------------------
	// Double type property storage
	//-------------------------------------------------

	/**
	 * Sets a Double value for a property key; a null value removes the property.
	 *
	 * @param props properties
	 * @param key key of property
	 * @param value Double value to be set to property
	 * 
	 */
	public static void setDoubleProperty(Properties props, String key, Double value) {
		if(props == null || key == null) {
			return;
		}
		if(value == null) {
			props.remove(key);
		}
		else {
			// Double.toString output such as "1.0E10" is read back by Double.parseDouble.
			props.setProperty(key, Double.toString(value));
		}
	}

	/**
	 * Gets a Double value; null if missing or not a number.
	 *
	 * @param props
	 * @param key
	 * @return a Double value
	 * 	 */
	public static Double getDoubleProperty(Properties props, String key) {
		String str = getProperty(props, key);
		if(str == null) {
			return null;
		}
		try {
			// Double.parseDouble also accepts "NaN" and "Infinity", so these return Double values,
			// not null.
			return new Double(Double.parseDouble(str));
		}
		catch(NumberFormatException nfe) {
			return null;
		}
	}

	//-------------------------------------------------
	// Long type property storage
	//-------------------------------------------------

	/**
	 * Gets a long value from a set of properties.
	 * The default value of a non-retrieved long property is -1.
	 *
	 * @param props collection of properties
	 * @param key property key
	 * @return value of property.   
	 */    
	public static long getLongProperty(Properties props, String key) {
		// -1 marks a missing or unparsable long here, unlike 0 for int properties.
		return getLongProperty(props, key, (long)-1);
	}

	/**
	 * Gets a long value from a set of properties.
	 *
	 * @param props properties
	 * @param key key for property
	 * @param defValue default value for the key
	 * @return value of property
	 */    
	public static long getLongProperty(Properties props, String key, long defValue) {
		String str = getProperty(props, key);
		if(str == null) {
			return defValue;
		}
		try {
			return Long.parseLong(str);
		}
		catch(NumberFormatException nfe) {
			return defValue;
		}
	}

	/**
	 * Sets a long property value for a key.
	 *
	 * @param props properties
	 * @param key key for property
	 * @param value a long value to be set to property
	 */
	public static void setLongProperty(Properties props, String key, long value) {
		if(props == null || key == null) {
			return;
		}
		props.setProperty(key, Long.toString(value));
	}


	//-------------------------------------------------------------------------------
	// Collection type property storage
	//-------------------------------------------------------------------------------

	/**
	 * Gets an array of long values from a property using a token delimiter.
	 *
	 * @param props properties
	 * @param key key for property
	 * @return array of long values
	 * 	 */
	public static long[] getLongArrProperty(Properties props, String key) {
		// Uses the same ',' delimiter as setLongArrProperty, so the two must change together.
		return CommonUtil.tokenizeLong(getProperty(props, key, ""), ',');
	}

	/**
	 * Sets an array of long values to a property.
	 *
	 * @param props properties
	 * @param key key for long value array property
	 * @param value array of long values to set
	 */
	public static void setLongArrProperty(Properties props, String key, long[] value) {
		setProperty(props, key, CommonUtil.converge(value, ','));
	}

	/**
	 * Gets an array of String values from a property using a token delimiter.
	 *
	 * @param props properties
	 * @param key key for property
	 * @return array of String values
	 */
	public static String[] getStringArrProperty(Properties props, String key) {
		// Uses the same ',' delimiter as setStringArrProperty, so the two must change together.
		return CommonUtil.tokenize(getProperty(props, key, ""), ',');
	}

	/**
	 * Sets an array of String values to a property.
	 *
	 * @param props properties
	 * @param key key for String array property
	 * @param value array of String values to be set
	 */    
	public static void setStringArrProperty(Properties props, String key, String[] value) {
		setProperty(props, key, CommonUtil.converge(value, ','));
	}

	//-------------------------------------------------
	// Date type property storage
	//-------------------------------------------------

	/**
	 * Stores a dated property.
	 *
	 * @param props properties
	 * @param key key of property
	 * @param value Date object to be set
	 */    
	public static void setDateProperty(Properties props, String key, Date value) {
		if(props == null || key == null) {
			return;
		}
		// Written with shortDate so getDateProperty can read it back with parseShort; the two
		// formats must stay in step.
		props.setProperty(key, DateUtil.shortDate(value));
	}

	/**
	 * Recalls a dated property; null if missing or not parseable.
	 *
	 * @param props properties
	 * @param key key of property
	 * @return an appropriate Date object
	 * 
	 */
	public static Date getDateProperty(Properties props, String key) {
		String str = getProperty(props, key);
		if(str == null) {
			return null;
		}
		try {
			// Any exception from parsing yields null, not only a format mismatch.
			return DateUtil.parseShort(str);
		}
		catch(Exception ex) {
			return null;
		}
	}

	//-------------------------------------------------
	// Encoded type property storage
	//-------------------------------------------------

	/**
	 * Gets a Base64 encoded property, decoded as UTF-8.
	 *
	 * @param props Properties
	 * @param key String
	 * @return String
	 * 
	 */
	public static String getEncodedProperty(Properties props, String key) {
		String value = getProperty(props, key);
		// The stored text is Base64 of the UTF-8 bytes; "hi" is stored as "aGk=".
		return CommonUtil.decodeBase64String(value, "UTF-8");
	}

	/**
	 * Stores a property Base64 encoded from UTF-8; an empty value removes it.
	 *
	 * @param props Properties
	 * @param key String
	 * @param value String
	 * 
	 */
	public static void setEncodedProperty(Properties props, String key, String value) {
		// If encoding throws, the property keeps its previous value.
		try {
			if(value == null || value.length() == 0) {
				setProperty(props, key, null);
			}
			else {
				setProperty(props, key, CommonUtil.encodeBase64String(value, "UTF-8"));
			}
		}
		catch(Exception e) {
		}
	}


	/**
	 * Decodes the Base64 value stored under key + "B64" into key and removes the encoded entry.
	 *
	 * @param props properties
	 * @param key key of the decoded property
	 * 
	 */
	public static void decodeProperty(Properties props, String key) {
		// For key "name" this reads "nameB64"; afterwards only the plain key remains.
		String encodedValue = getProperty(props, key + "B64");
		if(encodedValue != null) {
			setProperty(props, key, CommonUtil.decodeBase64String(encodedValue, "UTF-8"));
			setProperty(props, key + "B64", null);
		}
	}

	/**
	 * Stores value Base64 encoded under key + "B64" and removes the plain entry.
	 *
	 * @param props properties
	 * @param key key of the plain property
	 * @param value value to encode
	 * 
	 */
	public static void encodeProperty(Properties props, String key, String value) {
		// A null value leaves both keys untouched.
		if(value != null) {
			String encodedValue = CommonUtil.encodeBase64String(value, "UTF-8");
			setProperty(props, key + "B64", encodedValue);
			setProperty(props, key, null);
		}
	}

	//-------------------------------------------------
	// Encrypted type property storage
	//-------------------------------------------------

	/**
	 * Sets a compressed property for a property specification.
	 *
	 * @param props properties
	 * @param key key to property
	 * @param value string value supplied
	 * 
	 */
	public static void setEncryptedProperty(Properties props, String key, String value) {
		String compressed;
		try {
			// The value is compressed with CompressionEngine; if that throws, the plain value is
			// stored so the key is still written.
			compressed = CompressionEngine.compressString(value);
		}
		catch(Exception e) {
			Log.log(e);
			compressed = value;
		}
		setProperty(props, key, compressed);
	}

	/**
	 * Gets a compressed property for a property specification.
	 *
	 * @param props properties
	 * @param key key of property
	 * @return string of decompressed property
	 * 
	 */
	public static String getEncryptedProperty(Properties props, String key) {
		String encrypted = getProperty(props, key);
		String decrypted;
		try {
			// If decompression throws, the stored text is returned as is, so values written by the
			// fallback in setEncryptedProperty still read back.
			decrypted = CompressionEngine.decompressString(encrypted);
		}
		catch(Exception e) {
			Log.log(e);
			decrypted = encrypted;
		}
		return decrypted;
	}

	/**
	 * Load a Properties object from a file.
	 *
	 * @param f file to read.
	 * @return Properties object created.
	 */
	public static Properties getPropertiesFromFile(File f) throws Exception {
		Properties props = new Properties();
		// FileReader decodes with the platform default charset.
		FileReader in = new FileReader(f);
		try {
			props.load(in);
		}
		finally {
			in.close();
		}
		return props;
	}

	/**
	 * Load a Properties object from a string.
	 *
	 * @param propsText string to read.
	 * @return Properties object created.
	 */
	public static Properties getPropertiesFromText(String propsText) throws Exception {
		Properties props = new Properties();

		// Null or empty text gives an empty container rather than null.
		if(propsText == null || propsText.length() == 0) {
			return props;
		}
		//-- Some strings may not have a well-formed ending
		if(!propsText.endsWith("\n")) {
			propsText += '\n';
		}

		StringReader in = new StringReader(propsText);
		props.load(in);
		in.close();
		return props;
	}

	/**
	 * Save a Properties object to a string.
	 *
	 * @param props object to write.
	 * @return string created for the Properties object.
	 */
	public static String savePropertiesToText(Properties props) throws Exception {
		if(props == null) {
			return null;
		}
		StringWriter out = new StringWriter();
		// store always writes a timestamp comment line first, so the text differs between calls
		// even for the same content.
		props.store(out, null);
		out.close();
		return out.toString();
	}

	// sorts and writes a properties file
	public static void sortAndWrite(Properties props, File f) throws Exception {
		// Keys are cast to String, so a non-String key throws ClassCastException.
		List<String> l = new ArrayList<String>();
		for(Enumeration<?> en = props.keys(); en.hasMoreElements(); ) {
			l.add((String)en.nextElement());
		}
		// Case-insensitive order keeps "abc" and "Abd" in one group below.
		Collections.sort(l, String.CASE_INSENSITIVE_ORDER);

		FileOutputStream out = new FileOutputStream(f);
		Writer wr = new OutputStreamWriter(out, "UTF-8");

		try {
			char letter = ' ';

			for(String key : l) {
				if(key == null || key.length() == 0) {
					continue;
				}

				char ch = Character.toUpperCase(key.charAt(0));
				// A blank line goes before each group whose first letter changes; the first key
				// also gets one because letter starts as a space.
				if(letter != ch) {
					wr.write("\n");
					letter = ch;
				}

				String value = props.getProperty(key);
				// Backslashes are doubled, newlines become the two characters \n, and quotes get a backslash before them.
				value = CommonUtil.replaceToken(value, "\\", "\\\\");
				value = CommonUtil.replaceToken(value, "\n", "\\n");
				value = CommonUtil.replaceToken(value, "\"", "\\\"");

				StringBuilder buff = new StringBuilder();
				buff.append(key).append(" = ");

				int len = value.length();
				for(int k=0; k<len; ++k) {
					char ch2 = value.charAt(k);
					int chi = ch2;
					if(chi < 0) {
						chi += 256;
					}

					if(chi < 256) {
						buff.append(ch2);
					}
					else {
						// \\u escapes need exactly four hex digits
						String hex = Integer.toHexString(chi);
						buff.append("\\u").append("0000".substring(hex.length())).append(hex);
					}
				}
				buff.append('\n');
				wr.write(buff.toString());
			}
		}
		finally {
			wr.close();
			out.close();
		}
	}

	/**
	 * args[0] is the home directory; each language's resource file is rewritten sorted, and an
	 * exception stops the remaining languages.
	 */
	public static void mainTest(String[] args) {
		try {
			FileUtil.setHomeDirectory(args[0]);
			for(Language lang : Language.getAvailableLanguages()) {
				Properties props = lang.getResources();
				sortAndWrite(props, lang.getResourceFile());
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
