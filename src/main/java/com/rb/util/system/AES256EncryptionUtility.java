package com.rb.util.system;

import com.rb.util.core.CommonUtil;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.ArrayUtils;

/**
 * Values are stored as KEY_PREFIX followed by Base64 of the IV plus the AES-CBC ciphertext, using
 * secret key 1.
 */
public final class AES256EncryptionUtility
{
  private static final int m_symmetricIvLengthB = 16;
  private static final SecureRandom m_random = new SecureRandom();	 
  
  /**
   * Prefix marking values encrypted by this utility
   */
  final static String KEY_PREFIX = "Y0001A20000"; 
  
  /**
   * Encrypts the text and returns it as a prefixed Base64 string
   * 
   * @param value text to encrypt
   * @return
   * @throws Exception
   */
  static String encryptString(String value) throws Exception
  {
    byte[] bytes = value.getBytes("UTF-8");
    byte[] enc = compressBytes(bytes);
    return KEY_PREFIX + CommonUtil.encodeBase64String(enc);
  }
  
  /**
   * Strips the prefix, decodes the Base64 string and decrypts it
   * 
   * @param value string to decrypt
   * @return
   * @throws Exception
   */
  static String decryptString(String value) throws Exception
  {
    // Anything CommonUtil.isNull accepts decrypts to an empty string.
    if (CommonUtil.isNull(value)) 
      return "";
      
    // The input must start with KEY_PREFIX. That many characters are dropped without checking
    // them.
    byte[] enc = CommonUtil.decodeToBytes(value.substring(KEY_PREFIX.length()));
    byte[] bytes = decompressBytes(enc);
    return new String(bytes, "UTF-8");
  }
  
  /**
   * It encrypts the data using AES, the first 16 byte is random IV which is not encrypted
   * 
   * @param value data to encrypt
   * @return
   * @throws Exception
   */
  static byte[] compressBytes(byte[] value) throws Exception
  {
    // get secret key
    byte[] key = SystemKeys.getSecretKey(1);
    
    // randomize the iv
    byte[] vector = new byte[m_symmetricIvLengthB];
    // A fresh random IV on each call makes equal plaintexts encrypt differently. The IV is stored
    // unencrypted as the first 16 bytes.
    m_random.nextBytes(vector);
    
    SecretKeySpec sKeySpec = new SecretKeySpec(key, "AES");
    IvParameterSpec ivSpec = new IvParameterSpec(vector);
    
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
    cipher.init(Cipher.ENCRYPT_MODE, sKeySpec, ivSpec);
    byte[] encrypted = cipher.doFinal(value);
    
    return ArrayUtils.addAll(vector, encrypted);
  }
  
  /**
   * Reverses compressBytes: the first 16 bytes are the IV and the rest is ciphertext. Input
   * shorter than 16 bytes fails in arraycopy.
   */
  static byte[] decompressBytes(byte[] value) throws Exception
  {
    byte[] key = SystemKeys.getSecretKey(1);
    
    // get the iv from the result
    byte[] vector = new byte[m_symmetricIvLengthB];
    System.arraycopy(value, 0, vector, 0, vector.length);
    
    SecretKeySpec sKeySpec = new SecretKeySpec(key, "AES");
    IvParameterSpec ivSpec = new IvParameterSpec(vector);
    
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
    cipher.init(Cipher.DECRYPT_MODE, sKeySpec, ivSpec);
    return cipher.doFinal(value, vector.length, value.length - vector.length);
  }

}
