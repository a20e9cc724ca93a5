/*
 * Sends an addNginx or deleteNginx command for one NGINX URL to a master server. It checks three
 * arguments, reads conf/private.key under the directory above the jar's folder, and builds a token
 * from the master's host name and one key from that file. It then sends a POST (add) or DELETE
 * (delete) with cmd and url parameters to the master's /servlet/MasterAPI. The reply goes through
 * CLIUtil.checkError, and any failure is printed as Execution FAILED with a stack trace while main
 * returns normally.
 */
package com.rb.util.system.cli;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Used from command line for adding/deleting NGINX servers in the config.
 *
 */
public final class NginxConfigTool {
	public static void main(String[] args) {
		try {
			// Arguments, in order: master URL, command, NGINX URL. Each must be non-empty.
			if (args.length != 3)
				throw new Exception("Invalid number of arguments " + args.length + ", expected 3. \nExample: http://localhost:8080/master addNginx http://localhost:9080");
			String masterURL = args[0];
			String configCommand = args[1];
			String nginxURL = args[2];

			System.out.println("Master URL " + masterURL);
			System.out.println("Config command " + configCommand);
			System.out.println("NGINX URL " + nginxURL);
            CLIUtil.validateParameter(masterURL, "Invalid master URL " + masterURL + ". Expected format \"http://localhost:8080/master\".");
            CLIUtil.validateParameter(configCommand, "Invalid config command " + configCommand + ". Expected [addNginx, deleteNginx].");
            CLIUtil.validateParameter(nginxURL, "Invalid NGINX URL " + nginxURL + ". Expected format \"http://localhost:9080\".");
			// Goes one level above the directory holding the jar; a jar in /apps/nginx/lib gives
			// /apps/nginx/lib/../ as the home.
			String nginxHome = CLIUtil.getJarFileParentLocation(NginxConfigTool.class) + "/../";
			System.out.println("NGINX home : " + nginxHome);
			//read the secret key
			File confDir = new File(nginxHome, "conf");
			File keyFile = new File(confDir, "private.key");
			if (!keyFile.exists())
				throw new Exception("Secret key does not exist in the location " + keyFile.getPath());
            Map<Integer, Map<String, byte[]>> secretKeyMap = CLIUtil.readFileIntoMap(keyFile);
			if (secretKeyMap == null || secretKeyMap.isEmpty())
				throw new Exception("Secret key information not available at location " + keyFile.getPath());
			// Only the entry keyed "0001" inside the map under key 0 is used, and a missing inner
			// map or a missing entry both end in the same error.
			Map<String, byte[]> keyMap = secretKeyMap.get(0);
			byte[] secretKey = keyMap != null ? keyMap.get("0001") : null;
			if (secretKey == null)
				throw new Exception("Secret key information not available at location " + keyFile.getPath());
			String masterHostName = CLIUtil.getHostName(masterURL);
			//send the request
			Map<String, String> params = new HashMap<>();
			params.put("cmd", configCommand);
			params.put("url", nginxURL);
			// The token is built before the command is checked, so an unknown command still reads
			// the key file and makes a token before the default branch rejects it.
			String token = CLIUtil.generateToken(masterHostName, secretKey);
			String response;
			switch (configCommand) {
				case "addNginx":
                    response = CLIUtil.sendRequest("POST", masterURL + "/servlet/MasterAPI", params, token);
					break;
				case "deleteNginx":
                    response = CLIUtil.sendRequest("DELETE", masterURL + "/servlet/MasterAPI", params, token);
					break;
				default:
					throw new Exception("Invalid config command " + configCommand);
			}
			//error handling
			response = CLIUtil.checkError(response);
			System.out.println("NGINX config command \"" + configCommand + "\" executed successfully with response " + response);
		} catch (Exception e) {
			System.out.println("Execution FAILED.");
			e.printStackTrace();
		}
	}
}
