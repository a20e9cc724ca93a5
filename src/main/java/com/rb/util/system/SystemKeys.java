/*
 * Keeps the instance's AES secret key in the shared system-keys cache and in a local file,
 * security/private.key under the config directory. The key data is a map from encryption-type
 * index to an inner map of identifier to key bytes. initialize picks the source in order: keys
 * already in the cache are written to the file; otherwise an existing file is loaded into the
 * cache and a missing key is generated; otherwise a fresh AES-128 key is created, unless a stored
 * "private.key" record shows a key existed before. getEncryptionType and getSecretKey read the
 * cache afterwards, and migrateSharedPropToKeyFile adds the type entry to files that lack it.
 */
package com.rb.util.system;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.DateUtil;
import com.rb.util.core.FileUtil;
import com.rb.util.core.JacksonPojoMapper;
import com.rb.util.core.PropsUtil;
import com.rb.util.engine.services.cache.GlobalCacheService;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.codehaus.jackson.type.TypeReference;

public final class SystemKeys {
    /**
     * Used as a map key, not a cipher: the entry under -1 is a key-only map whose key string names
     * the chosen type, e.g. {"1": []} means AES-256.
     */
    static final int ENCRYPTION_TYPE = -1;
    static final int ENCRYPTION_TYPE_AES128 = 0;
    static final int ENCRYPTION_TYPE_AES256 = 1;
    /**
     * Inner-map identifier under which each type's key bytes are stored; initialize and
     * getSecretKey look up only this entry.
     */
    static final String DEFAULT_SECRET_KEY_IDENTIFIER = "0001";

    /**
     * Creates the required encryption keys file
     * @throws Exception
     */
    public static void initialize() throws Exception {
        File keyFile = getKeyFile();

        // The cache is checked before the file, so a node that finds keys already cached
        // overwrites its own file with the cached copy.
        boolean loadedInCache = GlobalCacheService.getSystemKeysCache().keyExists();

        if (loadedInCache) {
            // if running multiple instances, this is the step that will sync up all the nodes with the same information from cache
            storeLocally();
        } else if (keyFile.exists()) {
            Map<Integer, Map<String, byte[]>> secretKeyMap = readFileIntoMap(keyFile);

            // readFileIntoMap returns null when the decoded content is empty, e.g. a file holding
            // only "--" lines.
            if (secretKeyMap == null) {
                throw new SecurityException("System key not found at location " + keyFile.getPath());
            }

            // The cache must be filled first, because the lookups below and generateSecretKey read
            // from it rather than from secretKeyMap.
            GlobalCacheService.getSystemKeysCache().putKeys(secretKeyMap);

            int encTypeIndex = ENCRYPTION_TYPE_AES128;

            // get encryption type
            Map<String, byte[]> indexMap = GlobalCacheService.getSystemKeysCache().getSecretKeyFromMap(ENCRYPTION_TYPE);

            // Without a type entry the index stays 0 (AES-128); with {"1": []} it becomes 1.
            if (indexMap != null && indexMap.size() > 0) {
                encTypeIndex = Integer.parseInt(indexMap.keySet().iterator().next());
            }

            // get secret key using encryption type
            Map<String, byte[]> keyMap = GlobalCacheService.getSystemKeysCache().getSecretKeyFromMap(encTypeIndex);

            // Create New key since it is not present
            if (keyMap == null || keyMap.isEmpty() || keyMap.get(DEFAULT_SECRET_KEY_IDENTIFIER) == null) {// create Secret key
                // The type entry already exists or is recorded now with encTypeIndex; the inner
                // map for that type is replaced by one holding only a new key, and the file is
                // then rewritten from the cache.
                generateSecretKey(encTypeIndex);
                createSecretKeyFile(keyFile);

                SystemFileHandler.saveFile("private.key", "System Key File has been updated at " + DateUtil.today(), -1L);
            }

            // Makes sure the record exists even when the file loaded with its key intact, since
            // the branch below depends on it.
            boolean dbEntryExists = !CommonUtil.isNull(SystemFileHandler.getFile("private.key"));
            if (!dbEntryExists) {
                SystemFileHandler.saveFile("private.key", "System Key File has been inserted at " + DateUtil.today(), -1L);
            }
        } else {
            // With neither cache nor file, this record tells a first setup apart from a lost key
            // file.
            boolean dbEntryExists = !CommonUtil.isNull(SystemFileHandler.getFile("private.key"));
            if (dbEntryExists) {
                // cannot create new key since it will cause data loss of the existing encrypted customer data
                throw new SecurityException("System key File not found at location " + keyFile.getPath());
            } else {
                // first time instance key setup, not converting any existing keys
                keyFile.createNewFile();
                // Sets up an empty file, a cached AES-128 key and type entry, the rewritten file
                // and the record, in that order.
                generateSecretKey(ENCRYPTION_TYPE_AES128);
                createSecretKeyFile(keyFile);

                SystemFileHandler.saveFile("private.key", "System Key File has been generated at " + DateUtil.today(), -1L);
            }
        }
    }

    /**
     * Creates only the last directory level, security, when it is absent; the key file itself is
     * not created here.
     */
    private static File getKeyFile() {
        final File configDir = FileUtil.getConfigDir();
        File secureDir = new File(configDir,"security");

        if (!secureDir.exists()) {
           secureDir.mkdir();
        }

        return new File(secureDir,"private.key");
    }

    /**
     * Writes whatever the cache holds; createSecretKeyFile throws SecurityException if the cache
     * has no keys.
     */
    public static void storeLocally() throws Exception {
        File keyFile = getKeyFile();

        if (!keyFile.exists()) {
            keyFile.createNewFile();
        }

        createSecretKeyFile(keyFile);
    }

    /**
     * A type entry that already exists is left as it is, so this call can add a key under a type
     * other than the recorded one.
     */
    private static void generateSecretKey(int encryptionType) throws Exception {
        if (GlobalCacheService.getSystemKeysCache().getSecretKeyFromMap(ENCRYPTION_TYPE) == null) {
            Map<String, byte[]> indexMap = new HashMap<>();
            String encTypeStr = String.valueOf(encryptionType);
            indexMap.put(encTypeStr, new byte[0]);

            // using a key-only map to record the encryption type
            GlobalCacheService.getSystemKeysCache().putSecretKeyInMap(ENCRYPTION_TYPE, indexMap);
        }

        byte[] key = generateKey(encryptionType);

        Map<String, byte[]> keyMap = new HashMap<>();
        keyMap.put(DEFAULT_SECRET_KEY_IDENTIFIER, key);

        GlobalCacheService.getSystemKeysCache().putSecretKeyInMap(encryptionType, keyMap);
    }

    private static void createSecretKeyFile(File keyFile) throws Exception {
        Map<Integer, Map<String, byte[]>> secretKeyMap = GlobalCacheService.getSystemKeysCache().getKeys();

        if (secretKeyMap == null) {
            throw new SecurityException("System key not found in cache");
        }

        createSecretKeyFile(keyFile, secretKeyMap);
    }

    /**
     * Output is three "--" notice lines followed by the Base64 of the JSON; readFileIntoMap
     * reverses this by dropping the "--" lines and decoding the rest.
     */
    static void createSecretKeyFile(File keyFile, Map<Integer, Map<String, byte[]>> secretKeyMap) throws Exception {
        String json = JacksonPojoMapper.toJson(secretKeyMap, false);
        String b64Json = CommonUtil.encodeBase64String(json, "UTF-8");

        String fileContent = "--IMPORTANT: This file contains your Rollbase private encryption key. Please keep the\n--key confidential and do not share it with ANYONE. Please take a backup of this file\n--and store it in a secure location\n" + b64Json;

        FileUtils.writeStringToFile(keyFile, fileContent, "UTF-8");
    }

    /**
     * Gives 0 when no type entry is cached; a non-numeric entry makes Integer.parseInt throw
     * NumberFormatException.
     */
    static int getEncryptionType() {
        int encTypeIndex = ENCRYPTION_TYPE_AES128;

        // get encryption type
        Map<String, byte[]> indexMap = GlobalCacheService.getSystemKeysCache().getSecretKeyFromMap(ENCRYPTION_TYPE);

        if (indexMap != null && indexMap.size() > 0) {
            encTypeIndex = Integer.parseInt(indexMap.keySet().iterator().next());
        }

        return encTypeIndex;
    }

    /**
     * Only the "0001" entry is read; a missing type or key raises a plain Exception instead of
     * returning null.
     */
    static byte[] getSecretKey(int encryptionMode) throws Exception {
        Map<String, byte[]> keyMap = GlobalCacheService.getSystemKeysCache().getSecretKeyFromMap(encryptionMode);

        byte[] secretKey = keyMap != null ? keyMap.get(DEFAULT_SECRET_KEY_IDENTIFIER) : null;

        if (secretKey == null) {
            throw new Exception("Instance secret key not found. Aborting Encryption for type " + encryptionMode);
        }

        return secretKey;
    }

    /**
     * 0 gives a 128-bit key (16 bytes) and 1 a 256-bit key (32 bytes); every other value,
     * including -1, throws NoSuchAlgorithmException.
     */
    static byte[] generateKey(int encryptionType) throws NoSuchAlgorithmException {
        int keySize;

        switch (encryptionType) {
        case ENCRYPTION_TYPE_AES128: keySize = 128; break;
        case ENCRYPTION_TYPE_AES256: keySize = 256; break;
        default: throw new NoSuchAlgorithmException("Invalid encryption type " + encryptionType);
        }

        KeyGenerator kgen = KeyGenerator.getInstance("AES");

        kgen.init(keySize, new SecureRandom());

        SecretKey aes = kgen.generateKey();

        return aes.getEncoded();
    }

    static Map<Integer, Map<String, byte[]>> readFileIntoMap(File keyFile) throws IOException {
        StringBuilder fileContentEncoded = new StringBuilder();

        LineIterator it = FileUtils.lineIterator(keyFile, "UTF-8");

        try {
            while (it.hasNext()) {
                String line = it.nextLine();

                // Lines whose trimmed text starts with "--" are skipped; the rest are joined with
                // no separator, so Base64 spread over several lines still decodes.
                if (!line.trim().startsWith("--")) {
                    fileContentEncoded.append(line);
                }
            }
        } finally {
            // Closing in finally releases the file handle even if reading fails.
            it.close();
        }

        String fileContentJSON = CommonUtil.decodeBase64String(fileContentEncoded.toString(), "UTF-8");
        if (CommonUtil.isNull(fileContentJSON)) {
            return null;
        }

        TypeReference<Map<Integer, Map<String, byte[]>>> typeRef = new TypeReference<Map<Integer, Map<String, byte[]>>>() {};
        return JacksonPojoMapper.fromJsonWithTypeReference(fileContentJSON, typeRef);
    }

	/**
	 * Acts only when the key file exists, parses to a map and has no -1 entry. The type comes from
	 * the EncryptionType shared property, defaulting to "0"; the file is rewritten, but the cache
	 * is not changed.
	 */
	public static void migrateSharedPropToKeyFile() throws Exception {
        File configDir = FileUtil.getConfigDir();
        File secureDir = new File(configDir,"security");

        if (!secureDir.exists()) {
            return;
         }

        File keyFile = new File(secureDir,"private.key");

        if (!keyFile.exists()) {
            return;
         }

        Map<Integer, Map<String, byte[]>> secretKeyMap = readFileIntoMap(keyFile);

        if (secretKeyMap == null || secretKeyMap.containsKey(SystemKeys.ENCRYPTION_TYPE)) {
            return;                                              // pass-on not doing any checks for sub-key existence
        }

        // Read the encryption type from the shared properties

        String fileContents = SystemFileHandler.getFile("shared.properties");
        Properties sharedProps = PropsUtil.getPropertiesFromText(fileContents);

        String encTypeStr = sharedProps.getProperty("EncryptionType");

        if (CommonUtil.isNull(encTypeStr)) {
            encTypeStr = String.valueOf(SystemKeys.ENCRYPTION_TYPE_AES128);
        }

        Map<String, byte[]> indexMap = new HashMap<>();
        indexMap.put(encTypeStr, new byte[0]);

        // Only the type entry is added; the existing key entries are written back unchanged.
        secretKeyMap.put(SystemKeys.ENCRYPTION_TYPE, indexMap);

        createSecretKeyFile(keyFile, secretKeyMap);
    }

}
