/*
 * Command-line tool that creates or updates a private.key file in a given directory so that it
 * holds a key for the requested encryption type and records that type as the current one. It reads
 * an existing file through SystemKeys, adds the missing keys, rewrites the marker entry under
 * SystemKeys.ENCRYPTION_TYPE, and writes the file back only when something changed.
 */
package com.rb.util.system;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public final class SystemKeyGenerator {

	/**
	 * Takes a directory and then an optional integer encryption type, which defaults to
	 * ENCRYPTION_TYPE_AES128. Every failure is printed, and main then returns instead of throwing.
	 */
	public static void main(String[] args) {
		String path = null;
		int encryptionType = SystemKeys.ENCRYPTION_TYPE_AES128;

		if (args.length == 2) {
			path = args[0];
			try {
				encryptionType = Integer.parseInt(args[1]);
			} catch (NumberFormatException nex) {
				log("Unable to parse encryption type passed via main params " + nex.getMessage());
				log("Aborting Utility.");
				return;
			}
		} else if (args.length == 1) {
			path = args[0];
		} else {
			log("Unexpected Number of parameters. Please specify \n");
			log("-- 1: Directory path where existing private.key file is uploaded or new file needs to be generated.\n");
			log("-- 2: New Encryption Type (Optional Parameter)");
			return;
		}

		File keyDir = new File(path);
		if (!keyDir.isDirectory()) {
			log("Given file path is not a valid directory");
			log("Aborting Utility.");
			return;
		}

		File keyFile = new File(keyDir, "private.key");
		boolean writeToFile = false;
		Map<Integer, Map<String, byte[]>> secretKeyMap;
		boolean newFile = false;

		if (keyFile.exists()) {
			//Exists - update if required
			try {
				secretKeyMap = SystemKeys.readFileIntoMap(keyFile);
			} catch (IOException iex) {
				log("Exception while trying to read key file: " + iex.getMessage() );
				log("Aborting Utility");
				return;
			}
			// readFileIntoMap reports a file it cannot parse by returning null rather than by
			// throwing.
			if (secretKeyMap == null) {
				log("Existing key file could not be parsed: " + keyFile.getPath());
				log("Aborting Utility");
				return;
			}
		} else {
			//Does not exist - Create new and write on disk
			secretKeyMap = new HashMap<>();
			newFile = true;
		}

		try {
			// A key already present for the type is never replaced; a key is generated only when
			// the type has none.
			if (!secretKeyMap.containsKey(encryptionType)) {
				byte[] key = SystemKeys.generateKey(encryptionType);
				Map<String, byte[]> keyMap = new HashMap<>();
				keyMap.put(SystemKeys.DEFAULT_SECRET_KEY_IDENTIFIER, key);
				secretKeyMap.put(encryptionType, keyMap);
				writeToFile = true;

				//New keys generated. Also make sure a key for encryption type 0 exists
				if (encryptionType != SystemKeys.ENCRYPTION_TYPE_AES128 && !secretKeyMap.containsKey(SystemKeys.ENCRYPTION_TYPE_AES128)) {
					byte[] aes128Key = SystemKeys.generateKey(SystemKeys.ENCRYPTION_TYPE_AES128);
					Map<String, byte[]> aes128KeyMap = new HashMap<>();
					aes128KeyMap.put(SystemKeys.DEFAULT_SECRET_KEY_IDENTIFIER, aes128Key);
					secretKeyMap.put(SystemKeys.ENCRYPTION_TYPE_AES128, aes128KeyMap);
					writeToFile = true;
				}
			}
		} catch (NoSuchAlgorithmException nex) {
			log(nex.toString());
			log("Aborting utility.");
			return;
		}

		// entry -1 holds the current encryption type as its only key
		Map<String, byte[]> indexMap = secretKeyMap.get(SystemKeys.ENCRYPTION_TYPE);
		// -1 means no type is recorded, so a missing or empty marker entry forces a rewrite unless
		// -1 itself was requested.
		int currentIndex = -1;
		if (indexMap != null && !indexMap.isEmpty())
			currentIndex = Integer.parseInt(indexMap.keySet().iterator().next());

		// Example: a file that records type 0, run with type 1, gets its marker replaced by one
		// keyed "1".
		if (currentIndex != encryptionType) {
			indexMap = new HashMap<>();
			// Only the map key carries the type number; the value stored with it is an empty
			// array.
			indexMap.put(String.valueOf(encryptionType), new byte[0]);
			secretKeyMap.put(SystemKeys.ENCRYPTION_TYPE, indexMap);
			writeToFile = true;
		}
		
		if (writeToFile) {
			try {
				SystemKeys.createSecretKeyFile(keyFile, secretKeyMap);
				log((newFile ? "New" : "Existing") + " key file has been " + (newFile?"generated":"updated") + " at location: " + path);
			} catch (Exception ex) {
				// Write failures are only printed; nothing is thrown to the caller.
				log("Error writing to key file: " + ex);
			}
		} else{
			log("Utility completed successfully. No changes were required.");
		}
	};
	
	private static void log(String s) {
		System.out.println(s);
	}
}
