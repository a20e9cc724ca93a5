/*
 * Encrypts and decrypts string values with AES in CBC mode under a key stored in S3. getInstance
 * creates one instance on its first call. The constructor looks for encryption.properties in the
 * config directory and, only if that file exists, marks values as encrypted and calls init with
 * its properties. init sets up the shared cipher, the fixed algorithm parameters and the key, so
 * encrypt and decrypt need init to have run first.
 */
package com.rb.util.system;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.rb.util.core.CommonUtil;
import com.rb.util.core.FileUtil;
import com.rb.util.core.PropsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.AlgorithmParameters;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESDecryptionUtil {
    public final static String ENCRYPTION_FILE_BUCKET_NAME = "EncryptionFileBucketName";
    public final static String ENCRYPTION_FILE_OBJECT_NAME = "EncryptionFileObjectName";
    public final static String ENCRYPTION_FILE_ACCESS_KEY = "EncryptionFileAccessKey";
    public final static String ENCRYPTION_FILE_SECRET_KEY = "EncryptionFileSecretKey";

    public static AESDecryptionUtil instance;
    private boolean isPropsEncrypted = false;

    /**
     * Encoded parameter bytes fed to AlgorithmParameters.init; every encrypt and decrypt call
     * reuses the resulting parameters.
     */
    private final static byte[] params = {0x4,0x10,0x37,0x56,0x46,0x5D,0x41,0x69,0x2E,-68,-9,0x05,0x11,0x78,-57,-34,-15,-85};
    private final static String KEY_ALGORITHM = "AES";
    private final static String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private Cipher cipher;
    private AlgorithmParameters algorithmParams;
    private SecretKey secretKey;

    /**
     * If the constructor throws, instance stays null and the next call tries again.
     */
    public static AESDecryptionUtil getInstance() throws Exception {
        if (instance == null) {
            instance = new AESDecryptionUtil();
        }
        return instance;
    }

    private AESDecryptionUtil() throws Exception {
        File f = new File(FileUtil.getConfigDir(), "encryption.properties");
        if (f.exists()) {
            isPropsEncrypted = true;
            Properties props = PropsUtil.getPropertiesFromFile(f);
            this.init(props);
        } else {
            isPropsEncrypted = false;
        }
    }

    public boolean isPropsEncrypted() {
        return isPropsEncrypted;
    }

    public void init(Properties props) throws Exception {
        String bucketName = props.getProperty(ENCRYPTION_FILE_BUCKET_NAME);
        String objectName = props.getProperty(ENCRYPTION_FILE_OBJECT_NAME);
        String accessKey = props.getProperty(ENCRYPTION_FILE_ACCESS_KEY);
        String secretKey = props.getProperty(ENCRYPTION_FILE_SECRET_KEY);
        AmazonS3Client s3Client = null;
        // Explicit credentials are used only when both keys are present; otherwise the no-argument
        // client falls back to the SDK's default credential lookup.
        if (accessKey != null && secretKey != null) {
            s3Client = new AmazonS3Client(new BasicAWSCredentials(accessKey, secretKey));
        } else {
            s3Client = new AmazonS3Client();
        }
        cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        algorithmParams = AlgorithmParameters.getInstance(KEY_ALGORITHM);
        algorithmParams.init(params);
        this.secretKey = this.getKey(s3Client, bucketName, objectName);
    }

    /**
     * Fetches the key in two steps: the named object's contents give the name of a second object
     * in the same bucket, and that second object's text is decoded into the key bytes.
     */
    private SecretKey getKey(AmazonS3Client s3Client, String bucketName, String objectName) throws Exception {
        String keyLocation = getFileContents(s3Client, bucketName, objectName);
        String key = getFileContents(s3Client, bucketName, keyLocation);
        return new SecretKeySpec(CommonUtil.decodeToBytesUTF8(key), KEY_ALGORITHM);
    }

    /**
     * Joins the lines with no separator, so an object holding "ab" and "cd" on two lines gives
     * "abcd"; the reader is closed in the finally block even if reading fails.
     */
    private String getFileContents(AmazonS3Client s3Client, String bucketName, String objectName) throws IOException {
        StringBuilder sBuffer = new StringBuilder();
        S3Object s3object = s3Client.getObject(new GetObjectRequest(bucketName, objectName));
        InputStream input = s3object.getObjectContent();
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        try {
            while (true) {
                String line = reader.readLine();
                if (line == null) break;
                sBuffer.append(line);
            }
        } finally {
            reader.close();
        }
        return sBuffer.toString();
    }

    /**
     * Synchronized because the one shared cipher is reinitialised and used on every call, and a
     * Cipher cannot be shared by concurrent callers.
     */
    public synchronized String decrypt(String encryptedValue) throws Exception {
        byte[]encryptedValueBytes  = CommonUtil.decodeToBytesUTF8(encryptedValue);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, algorithmParams);
        byte[] decryptBytes = cipher.doFinal(encryptedValueBytes);
        return new String(decryptBytes, "UTF-8");
    }

    /**
     * Mirrors decrypt with the same key and parameters, returning the cipher text as a string from
     * encodeBase64StringUTF8.
     */
    public synchronized String encrypt(String value) throws Exception {
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, algorithmParams);
        byte[] encryptedValueBytes = cipher.doFinal(value.getBytes("UTF-8"));
        return CommonUtil.encodeBase64StringUTF8(encryptedValueBytes);
    }
}
