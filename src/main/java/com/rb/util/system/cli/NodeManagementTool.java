/*
 * Sends a node management command to a config server. After checking two arguments, it reads
 * private.key from rollbase/config/security under the directory above the jar's folder and builds
 * a token from the server's host name and one key from that file. It then POSTs cmd to the
 * server's /node path. Only suspend is accepted; the reply goes through CLIUtil.checkError, and
 * any failure prints Execution FAILED with a stack trace while main returns normally.
 */
package com.rb.util.system.cli;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Used from command line for sending node management commands to the config server.
 *
 */
public final class NodeManagementTool {
	public static void main(String[] args) {
		try {
			if (args.length != 2)
				throw new Exception("Invalid number of arguments " + args.length + ", expected 2. \nExample: http://localhost:8080/config suspend");
			String configServerUrl = args[0];
			String configCommand = args[1];

			System.out.println("Server URL " + configServerUrl);
			System.out.println("Config command " + configCommand);
			CLIUtil.validateParameter(configServerUrl, "Invalid config URL " + configServerUrl + ". Expected format \"http://localhost:8080/config\".");
			CLIUtil.validateParameter(configCommand, "Invalid config command " + configCommand + ".");
			// Get security/private.key file.
			Path path = new File(CLIUtil.getJarFileParentLocation(NodeManagementTool.class)).toPath();
			// The .. segment stays in the path, so a jar in /apps/x/lib gives
			// /apps/x/lib/../rollbase/config/security.
			path = path.resolve("..").resolve("rollbase").resolve("config").resolve("security");
			File keyFile = new File(path.toFile(), "private.key");
			if (!keyFile.exists())
				throw new Exception("Secret key does not exist in the location " + keyFile.getPath());
            Map<Integer, Map<String, byte[]>> secretKeyMap = CLIUtil.readFileIntoMap(keyFile);
			if (secretKeyMap == null || secretKeyMap.isEmpty())
				throw new Exception("Secret key information not available at location " + keyFile.getPath());
			// The key is the entry "0001" in the map under key 0, the same lookup NginxConfigTool
			// makes.
			Map<String, byte[]> keyMap = secretKeyMap.get(0);
			byte[] secretKey = keyMap != null ? keyMap.get("0001") : null;
			if (secretKey == null)
				throw new Exception("Secret key information not available at location " + keyFile.getPath());
			//send the request
			Map<String, String> params = new HashMap<>();
			params.put("cmd", configCommand);
			// Each token embeds the current time, so every run sends a different one. It is built
			// before the command is checked, so an unknown command still reads the key.
			String token = CLIUtil.generateToken(CLIUtil.getHostName(configServerUrl), secretKey);
			switch (configCommand) {
				case "suspend": {
					System.out.println("Sending node management command \"" + configCommand + "\" ...");
					String response = CLIUtil.sendRequest("POST", configServerUrl + "/node", params, token);
					//error handling
					response = CLIUtil.checkError(response);
					System.out.println("Node management command \"" + configCommand + "\" executed successfully with response " + response);
					break;
				}
				default:
					throw new Exception("Invalid config command " + configCommand);
			}
		} catch (Exception e) {
			System.out.println("Execution FAILED.");
			e.printStackTrace();
		}
	}
}
