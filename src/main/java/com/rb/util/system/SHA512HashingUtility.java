/*
 * Produces and re-checks salted password hashes as strings that carry their own version letter and
 * salt. A new hash uses a fresh random 16-byte salt and version 2. A check against a stored hash
 * reads the leading letter and the trailing salt hex, then runs the same private pipeline. That
 * pipeline digests the password plus the hex salt with SHA-512, stretches the hex digest with
 * PBKDF2-HMAC-SHA512, and writes the version letter, the derived key in hex and the salt hex.
 */
package com.rb.util.system;

import com.rb.util.core.CommonUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Locale;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.xml.bind.DatatypeConverter;

public final class SHA512HashingUtility 
{	
	/**
	 * One static generator supplies the bytes of every salt.
	 */
	private static final SecureRandom m_random=new SecureRandom();
	
    private static final int m_hashSaltLengthB        = 16;
    private static final int m_hashPBKDF2IterationsV1 = 100000;
    private static final int m_hashPBKDF2IterationsV2 = 11000;      
    private static final int m_hashLengthB            = 64;
    
	/**
	 * New hashes always use version 2, so they start with 'V' and use 11000 PBKDF2 rounds.
	 */
	public static String hash(String password,boolean caseSensitive) throws NoSuchAlgorithmException, InvalidKeySpecException
	{
			return SHA512HashingUtility.hash(generateSalt(m_hashSaltLengthB),password,caseSensitive,2);
	}
	
    /**
     * method to do hash credential process
     */
	public static String hash(String storedHash,String password,boolean caseSensitive) throws NoSuchAlgorithmException, InvalidKeySpecException
	{			
			// The leading letter selects the version: 'W' gives 1, 'V' gives 2, and any other
			// letter leaves 0. The result has the same form as storedHash, so the same password
			// and case mode give an equal string.
			char version = storedHash.charAt(0);
			int hashVersion = 0;
			if(version == 'W')
				 hashVersion = 1;
			else if(version == 'V')
				 hashVersion = 2;
			return SHA512HashingUtility.hash(extractSalt(storedHash),password,caseSensitive,hashVersion);		
	}
	
	/**
	 * Despite its name, iterations carries the version number 1 or 2. It selects both the PBKDF2
	 * round count in pbkdf2 and the prefix letter below.
	 */
	private static String hash(byte[] salt,String password,boolean caseSensitive,int iterations) throws NoSuchAlgorithmException, InvalidKeySpecException
	{
			if(CommonUtil.isNull(salt)) 
				throw new SecurityException("Salt cannot be empty for hashing implementation");
			String pwd= caseSensitive? password : (null==password ? null : password.toLowerCase());
			// printHexBinary writes two characters per byte, so a 16-byte salt becomes 32
			// lowercase characters, which is the length extractSalt cuts from the end.
			String saltHexed = DatatypeConverter.printHexBinary(salt).toLowerCase(Locale.ROOT);
			String win = pwd+saltHexed;
			MessageDigest md =  MessageDigest.getInstance("SHA-512");
			md.update(win.getBytes());
			byte[] wout = md.digest();
			StringBuilder buff1 = new StringBuilder();
	        for (int i = 0; i < wout.length; i++) buff1.append(Integer.toHexString(0xFF & wout[i]));
	        String hashedCreds = buff1.toString();
	      	
	        // The hex SHA-512 digest becomes the PBKDF2 password input, while the raw salt bytes
	        // are reused as the PBKDF2 salt.
	        byte[] stretchedCreds = pbkdf2(salt,hashedCreds.toCharArray(),iterations);  
	        
	        StringBuilder buff2 = null;
	        if(iterations == 1)
	        	 buff2 = new StringBuilder("W");
	        else if(iterations == 2)
	        	 buff2 = new StringBuilder("V");
			   
	        for (int i = 0; i < stretchedCreds.length; i++) buff2.append(Integer.toHexString(0xFF & stretchedCreds[i]));
			// The salt goes last so it can be read back from the end of the stored string.
			buff2.append(saltHexed);
		
			return buff2.toString();
	}
	
	private static byte[] pbkdf2(byte[] salt,char[] password,int iterations) throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        PBEKeySpec spec = null; 
        
        // Both versions ask for 64 × 8 = 512 bits; version 1 runs 100000 rounds and version 2 runs
        // 11000.
        if(iterations == 1)
        	spec = new PBEKeySpec(password, salt, m_hashPBKDF2IterationsV1, m_hashLengthB * 8);
        else if(iterations == 2)
        	spec = new PBEKeySpec(password, salt, m_hashPBKDF2IterationsV2, m_hashLengthB * 8);
        
        	SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512");
        	SecretKey ski = skf.generateSecret(spec);	       
	        return ski.getEncoded(); 
    }
	
    public static byte[] generateSalt(int bytes)
    {
        byte[] salt = new byte[bytes];
        m_random.nextBytes(salt);
        return salt;
    }
    
    private static byte[] extractSalt(String DBHash)
    {
    	// Only strings starting with 'W' or 'V' yield a salt; any other string returns null, which
    	// hash then tests with CommonUtil.isNull.
    	if(!(DBHash.startsWith("W") || DBHash.startsWith("V"))) return null; 
        // Takes the last 16 × 2 = 32 characters, the salt hex appended by hash.
        String salt = DBHash.substring(DBHash.length() - (m_hashSaltLengthB*2)); 
        return DatatypeConverter.parseHexBinary(salt);        
    }
}
