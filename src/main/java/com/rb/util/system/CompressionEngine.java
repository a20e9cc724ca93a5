package com.rb.util.system;

import com.rb.util.core.CommonUtil;

import java.security.MessageDigest;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provides methods of compression/decompression using different types of key and/or algorithm.
 */
public final class CompressionEngine
{
	/** AES key */
	private static final byte[] SKEY =
	{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private static final String KEY_PREFIX = "X0001A10000"; // prefix of values encrypted with the generated 128 bit key
	private static final Pattern m_newAES128PrefixPattern = Pattern.compile("X\\d\\d\\d\\dA1\\d\\d\\d\\d");

	// Encrypts with the configured encryption type (1: AES-256, 0: AES-128)
	public static Object[] encrypt(byte[] rawData) throws Exception
	{
		String encryptionMode = null;
		byte[] encData = null;
		if (SystemKeys.getEncryptionType() == 1)
		{
			encData = AES256EncryptionUtility.compressBytes(rawData);
			encryptionMode = "Y0001A20000";
		}
		else if (SystemKeys.getEncryptionType() == 0)
		{
			encData = compressBytes(rawData, false);
			encryptionMode = KEY_PREFIX;
		}
		return new Object[] { encData, encryptionMode };
	}

	// Encryption with the embedded key
	public static byte[] encryptAES128ForceEmbedded(byte[] rawData) throws Exception
	{
		return compressBytes(rawData, true);
	}

	public static byte[] decrypt(byte[] data, String encryptionMode) throws Exception
	{
		byte[] rawData = null;
		if (CommonUtil.isNull(encryptionMode))
		{
			// No mode: embedded key
			rawData = decompressBytes(data, false);
		}
		else if (encryptionMode.startsWith("X") && validateAES128Key(encryptionMode))
		{
			rawData = decompressBytes(data, true);
		}
		else if (encryptionMode.startsWith("Y"))
		{
			rawData = AES256EncryptionUtility.decompressBytes(data);
		}
		return rawData;
	}

	// ////////////// Old encryption algos -retrofitted/////////////////////////

	/**
	 * This method compresses the string provided in the argument and returns the compressed string.
	 *
	 * @param value
	 *            String to be compressed
	 * @return String
	 */
	private static String compress(String value)
	{
		if (value == null || value.length() == 0)
		{
			return "";
		}
		// This is done for special service use 'welcome'
		if (value.equals("welcome"))
		{
			return value;
		}
		int i;
		StringBuilder buff = new StringBuilder();
		for (int k = 0; k < value.length(); k++)
		{
			char ch = value.charAt(k);
			buff.append( compressChar(ch) );
			// Since all code numbers have three digits long, add random digits after each position
			i = (int) (Math.random() * 10 );
			buff.append( Integer.toString(i) );
		}
		buff.append("==");
		return buff.toString();
	}

	/**
	 * Checks whether a string is encrypted by looking at last two characters. If the string is not
	 * encrypted, the method will encrypt the string and return. The same string will be returned if
	 * it is encrypted.
	 *
	 * NOTE: Strings that end with '==' will be left as is. This means strings with '=='
	 * at the end will not be encrypted.
	 *
	 * @param value
	 *            String to be compressed
	 * @return String
	 */
	public static String compress2(String value)
	{
		if (value == null || value.length() == 0)
		{
			return "";
		}
		if (value.endsWith("=="))
		{
			return value;
		}
		return compress(value);
	}

	/**
	 * This method decompresses the string provided in the argument and returns the decompressed string.
	 *
	 * NOTE: At this time it is assumed that the string is compressed.
	 *
	 * @param value
	 *            String to be decompressed
	 * @return String
	 */
	private static String decompress(String value)
	{
		if (value == null || value.length() == 0)
		{
			return "";
		}
		// This is done for special service use 'welcome'
		if (Objects.equals( value, "welcome" ))
		{
			return value;
		}
		int len = ( value.length() - 2 ) / 4;
		StringBuilder buff = new StringBuilder();
		for (int k = 0; k < len; k++)
		{
			String chunk = value.substring(k * 4, k * 4 + 3);
			buff.append( decompressChar(chunk) );
		}
		return buff.toString();
	}

	/**
	 * Checks whether a string is encrypted by looking at last two chars. If the string is
	 * encrypted, the method will decrypt the string and return. The same string will be returned if
	 * it is not encrypted.
	 *
	 * NOTE: Strings that don't end with '==' will be left as is. This means strings without '=='
	 * at the end will not be decrypted.
	 *
	 * @param value
	 *            String
	 * @return String
	 *
	 */
	public static String decompress2(String value)
	{
		if (value == null || value.length() == 0)
		{
			return "";
		}
		if (value.endsWith("=="))
		{
			return decompress(value);
		}
		return value;
	}

	// ////////// Encryption algos -new-age/////////////////////////

	/**
	 * This method compresses the string provided in argument using the selected compression
	 *
	 */
	public static String compressString(String value) throws Exception
	{
		if (CommonUtil.isNull(value))
		{
			return "";
		}
		if (SystemKeys.getEncryptionType() == 1)
		{
			return AES256EncryptionUtility.encryptString(value);
		}
		return compressString128(value, false);
	}

	public static String compressString128(String value, boolean forceEmbeddedKey) throws Exception
	{
		if (CommonUtil.isNull(value))
		{
			return "";
		}
		byte[] bytes = value.getBytes("UTF-8");
		byte[] encrypted = compressBytes(bytes, forceEmbeddedKey);
		return (forceEmbeddedKey ? "X" : KEY_PREFIX) + CommonUtil.encodeBase64String(encrypted);
	}

	// AES encryption with the embedded or the generated key
	private static byte[] compressBytes(byte[] data, boolean forceEmbeddedKey) throws Exception
	{
		byte[] key = forceEmbeddedKey ? SKEY : SystemKeys.getSecretKey(0);
		Cipher cipher = Cipher.getInstance("AES");
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		return cipher.doFinal(data);
	}

	/**
	 * This method decompresses the string provided in the argument based on type of encryption and returns the string back.
	 *
	 */
	public static String decompressString(String value) throws Exception
	{
		if (value == null || value.length() == 0)
		{
			return "";
		}
		if (value.startsWith("X"))
		{
			return decompressNew(value);
		}
		else if (value.startsWith("Y"))
		{
			return AES256EncryptionUtility.decryptString(value);
		}
		else if (value.startsWith("Z") || value.startsWith("W") || value.startsWith("V"))
		{
			return value;
		}
		// Compressed using the old scheme, process now
		return decompress2(value);
	}

	private static String decompressNew(String source) throws Exception
	{
		boolean useGeneratedKey = validateAES128Key( source );
		byte[] decoded = CommonUtil.decodeToBytes( useGeneratedKey ? source.substring(KEY_PREFIX.length()) : source.substring(1) );
		byte[] plain = decompressBytes(decoded, useGeneratedKey);
		return new String(plain, "UTF-8");
	}

	// AES decryption with the generated or the embedded key
	private static byte[] decompressBytes(byte[] data, boolean useGeneratedKey) throws Exception
	{
		byte[] key = useGeneratedKey ? SystemKeys.getSecretKey(0) : SKEY;
		Cipher cipher = Cipher.getInstance("AES");
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		return cipher.doFinal(data);
	}

	private static boolean validateAES128Key(String input)
	{
		return m_newAES128PrefixPattern.matcher(input.substring(0, KEY_PREFIX.length())).matches();
	}

	// //////////////// Basic conversion/////////////////////////

	private static String compressChar( char ch )
	{
		int key = 539 - 2 * ch;
		String keyText = Integer.toString( key );
		// always pad to maintain length
		while ( keyText.length() < 3 )
		{
			keyText = "0" + keyText;
		}
		return keyText;
	}

	private static char decompressChar( String digits )
	{
		// Remove leading zeros
		while (digits.length() > 1 && digits.charAt(0) == '0')
		{
			digits = digits.substring(1);
		}
		try
		{
			int number = Integer.parseInt(digits);
			int key = (539 - number) / 2;
			return (char) key;
		}
		catch (Exception ex)
		{
			// Invalid character
			return ' ';
		}
	}

	public static String encryptForBackup(String value) throws Exception
	{
		if (value.startsWith("X") && !validateAES128Key(value))
		{
			return value; // nothing to do
		}
		String decryptedEnvironment = CompressionEngine.decompressString(value);
		String encryptedCommon = CompressionEngine.compressString128(decryptedEnvironment, true);
		return encryptedCommon;
	}

	public static String decryptForRestore(String value) throws Exception
	{
		if (value.startsWith("X") && !validateAES128Key(value))
		{
			String decryptedCommon = CompressionEngine.decompressString(value);
			String encryptedSpecific = CompressionEngine.compressString(decryptedCommon);
			return encryptedSpecific;
		}
		return value;
	}

	public static String getInstanceEncryptionPrefix()
	{
		if (SystemKeys.getEncryptionType() == 1)
		{
			return "Y0001A20000";
		}
		return KEY_PREFIX;
	}

	public static String hash( long salt, String text, boolean caseSensitive ) throws Exception
	{
		if ( !caseSensitive )
		{
			text = text.toLowerCase();
		}
		// generate a new string that we'll use as the key text
		String input = text + salt;

		// calculate the hash for the string above, we use MD5
		MessageDigest md;
		md = MessageDigest.getInstance( "MD5" );
		md.reset();
		md.update( input.getBytes() );
		byte[] messageDigest = md.digest();
		StringBuilder buff = new StringBuilder( "Z" );
		for ( int i = 0; i < messageDigest.length; i++ )
		{
			// extract each byte of the hashcode, convert it to hex
			// with base 16
			buff.append( Integer.toHexString( 0xFF & messageDigest[i] ) );
		}
		return buff.toString();
	}
}
