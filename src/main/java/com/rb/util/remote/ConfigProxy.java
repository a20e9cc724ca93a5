/*
 * Sends single GET requests to the config servlet of a named node and returns its reply. Each
 * public method resolves the node's servlet URL through getConfigComponentURL, builds a parameter
 * map with RemoteUtil.getParams for one action name and -1L, adds any extra parameters, then runs
 * one HTTPClient.sendRequestWithToken call inside a RetryTask started with run(1). Most replies
 * pass through RemoteUtil.checkError before being returned, but getAppServerLogFile returns the
 * raw response wrapper instead. Methods that catch Exception return null on any failure, while the
 * rest pass exceptions to the caller.
 */
package com.rb.util.remote;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.ConfigError;
import com.rb.util.core.JacksonPojoMapper;
import com.rb.util.core.RetryTask;
import com.rb.util.core.SystemTestResponse;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.component.CompInfo;
import com.rb.util.formats.HTTPClient;
import com.rb.util.formats.HTTPResponseWrapper;
import com.rb.util.web.HttpUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Has only static methods and no fields; every call builds its own URL, parameter map and task.
 */
public final class ConfigProxy {
	
	/**
	 * Asks the node for its version with action getNodeVersion; any Exception is swallowed and
	 * null returned, so callers must treat null as unknown.
	 */
	public static String getReleaseNumber(String nodeName) {
		try {
			final String compURL = getConfigComponentURL(nodeName);
			final Map<String, String> params = RemoteUtil.getParams("getNodeVersion", -1L);
			RetryTask<String> task = new RetryTask<String>() {
				@Override
				public String doTask() throws Exception {
					String response = HTTPClient.sendRequestWithToken("GET", compURL, params);
					stopRetry(); // no retries
					return response;
				}
			};
			// run(1), together with stopRetry inside doTask, limits this to a single request;
			// every method below repeats the same pairing.
			String response = task.run(1);
			// The raw reply goes through RemoteUtil.checkError, and its result is what the caller
			// receives.
			return RemoteUtil.checkError(response);
		} catch (Exception ex) {
			// ignore
		}
		return null;
	}
	/**
	 * Same shape as getReleaseNumber with action getNodeInfo; failures also yield null rather than
	 * an exception.
	 */
	public static String getServerInfo(String nodeName) {
		try {
			final String compURL = getConfigComponentURL(nodeName);
			final Map<String, String> params = RemoteUtil.getParams("getNodeInfo", -1L);
			RetryTask<String> task = new RetryTask<String>() {
				@Override
				public String doTask() throws Exception {
					String response = HTTPClient.sendRequestWithToken("GET", compURL, params);
					stopRetry(); // no retries
					return response;
				}
			};
			String response = task.run(1);
			return RemoteUtil.checkError(response);
		} catch (Exception ex) {
			// ignore
		}
		return null;
	}
	
	
	/**
	 * Unlike the null-returning getters, this one lets exceptions from lookup, request or
	 * checkError reach the caller; a null node name returns an empty string before any cache
	 * lookup.
	 */
	public static String getThreadsDump(String nodeName) throws Exception {
		if (nodeName == null) {
			return "";
		}
		
		final String compURL = getConfigComponentURL(nodeName);
		if (CommonUtil.isNull(compURL)) {
			return "";
		}
		final Map<String, String> params = RemoteUtil.getParams("dumpThreads", -1L);
		RetryTask<String> task = new RetryTask<String>() {
			@Override
			public String doTask() throws Exception {
				String response = HTTPClient.sendRequestWithToken("GET", compURL, params);
				stopRetry(); // no retries
				return response;
			}
		};
		String response = task.run(1);
		return RemoteUtil.checkError(response);
	}


	/*
	 * Get information about connections on a node. 
	 * @param nodeName - name of the node
	 * @param runCleanup - if set to true, asks the node to run a cleanup of connections
	 */
	public static String getConnectionsXML(String nodeName, boolean runCleanup) throws Exception {
		final String compURL = getConfigComponentURL(nodeName);
		final Map<String, String> params = RemoteUtil.getParams("connectionInfo", -1L);
		// The flag is added to the same map before the task is built, so the one request carries
		// act=cleanup only when runCleanup is true.
		if (runCleanup) {
			params.put("act", "cleanup");
		}
		
		RetryTask<String> task = new RetryTask<String>() {
			@Override
			public String doTask() throws Exception {
				String response = HTTPClient.sendRequestWithToken("GET", compURL, params);
				stopRetry(); // no retries
				return response;
			}
		};
		String response = task.run(1);
		return RemoteUtil.checkError(response);
	}

	/*
	 * Get statistics about connections on a node. 
	 * @param nodeName - name of the node
	 */
	public static String getConnectionStats(String nodeName) throws Exception {
		final String compURL = getConfigComponentURL(nodeName);
		final Map<String, String> params = RemoteUtil.getParams("connectionStats", -1L);
		
		RetryTask<String> task = new RetryTask<String>() {
			@Override
			public String doTask() throws Exception {
				String response = HTTPClient.sendRequestWithToken("GET", compURL, params);
				stopRetry(); // no retries
				return response;
			}
		};
		String response = task.run(1);
		return RemoteUtil.checkError(response);
	}

	/**
	 * After checkError, JacksonPojoMapper maps the reply from JSON into a SystemTestResponse;
	 * nothing here catches a mapping failure.
	 */
	public static SystemTestResponse doFileCreateTest(String nodeName) throws Exception {
		final String compURL = getConfigComponentURL(nodeName);
		final Map<String, String> params = RemoteUtil.getParams("fileCreateTest", -1L);
		RetryTask<String> task = new RetryTask<String>() {
			@Override
			public String doTask() throws Exception {
				String response = HTTPClient.sendRequestWithToken("GET", compURL, params);
				stopRetry(); // no retries
				return response;
			}
		};
		String response = task.run(1);
		response = RemoteUtil.checkError(response);
		return JacksonPojoMapper.fromJson(response, SystemTestResponse.class);
	}
	/**
	 * The language code is sent as parameter language without any check, so a null langCode goes
	 * into the map as is.
	 */
	public static String getAppServerLogs(String nodeName, String langCode) throws Exception {
		final String compURL = getConfigComponentURL(nodeName);
		final Map<String, String> params = RemoteUtil.getParams("getAppServerLogs", -1L);
		params.put("language", langCode);
		RetryTask<String> task = new RetryTask<String>() {
			@Override
			public String doTask() throws Exception {
				String response = HTTPClient.sendRequestWithToken("GET", compURL, params);
				stopRetry(); // no retries
				return response;
			}
		};
		String response = task.run(1);
		return RemoteUtil.checkError(response);
	}
	
	/**
	 * Same request shape as getAppServerLogs, using action getLibDirFiles.
	 */
	public static String getAppServerLibFiles(String nodeName, String langCode) throws Exception {
		final String compURL = getConfigComponentURL(nodeName);
		final Map<String, String> params = RemoteUtil.getParams("getLibDirFiles", -1L);
		params.put("language", langCode);
		RetryTask<String> task = new RetryTask<String>() {
			@Override
			public String doTask() throws Exception {
				String response = HTTPClient.sendRequestWithToken("GET", compURL, params);
				stopRetry(); // no retries
				return response;
			}
		};
		String response = task.run(1);
		return RemoteUtil.checkError(response);
	}
	
	/**
	 * Same request shape as getAppServerLogs, using action getConfigDirFiles.
	 */
	public static String getAppServerConfigFiles(String nodeName, String langCode) throws Exception {
		final String compURL = getConfigComponentURL(nodeName);
		final Map<String, String> params = RemoteUtil.getParams("getConfigDirFiles", -1L);
		params.put("language", langCode);
		RetryTask<String> task = new RetryTask<String>() {
			@Override
			public String doTask() throws Exception {
				String response = HTTPClient.sendRequestWithToken("GET", compURL, params);
				stopRetry(); // no retries
				return response;
			}
		};
		String response = task.run(1);
		return RemoteUtil.checkError(response);
	}
	
	
	
	public static HTTPResponseWrapper getAppServerLogFile(String nodeName, String fileName) throws Exception {
		// Checked first, so a missing name fails with IllegalArgumentException before any cache
		// lookup or network call.
		if (fileName == null) {
			throw new IllegalArgumentException("No file name provided");
		}
		
		final String compURL = getConfigComponentURL(nodeName);

		final Map<String, String> params = RemoteUtil.getParams("getAppServerLogFile", -1L);
		params.put("fileName", fileName);
		
		RetryTask<HTTPResponseWrapper> task = new RetryTask<HTTPResponseWrapper>() {
			@Override
			public HTTPResponseWrapper doTask() throws Exception {
				// Returns the whole response wrapper rather than a string, and no checkError is
				// applied, so status and body handling are left to the caller.
				HTTPResponseWrapper response = HTTPClient.sendRequestWithTokenResponseWrapper("GET", compURL, params);
				stopRetry(); // no retries
				return response;
			}
		};
		
		return task.run(1);
	}
	
	/**
	 * Reads the node's current settings for this action and returns the checked reply string.
	 */
	public static String getPd4mlConfigAsJson(String nodeName) throws Exception {
		final String compURL = getConfigComponentURL(nodeName);
		final Map<String, String> params = RemoteUtil.getParams("getPd4mlConfig", -1L);
		RetryTask<String> task = new RetryTask<String>() {
			@Override
			public String doTask() throws Exception {
				String response = HTTPClient.sendRequestWithToken("GET", compURL, params);
				stopRetry(); // no retries
				return response;
			}
		};
		String response = task.run(1);
		return RemoteUtil.checkError(response);
	}
	
	/**
	 * Asks the node to reload those settings and returns the checked reply string.
	 */
	public static String reloadPd4mlConfig(String nodeName) throws Exception {
		final String compURL = getConfigComponentURL(nodeName);
		final Map<String, String> params = RemoteUtil.getParams("reloadPd4mlConfig", -1L);
		RetryTask<String> task = new RetryTask<String>() {
			@Override
			public String doTask() throws Exception {
				String response = HTTPClient.sendRequestWithToken("GET", compURL, params);
				stopRetry(); // no retries
				return response;
			}
		};
		String response = task.run(1);
		return RemoteUtil.checkError(response);
	}
	
	/**
	 * Any Exception leads to null, so a failed delete and an unreachable node look the same to the
	 * caller.
	 */
	public static String deleteLocalConfigFiles(String nodeName, List<String> fileNames) {
		try {
			final String compURL = getConfigComponentURL(nodeName);
			final Map<String, String> params = RemoteUtil.getParams("deleteLocalConfigFiles", -1L);
			// CommonUtil.toString joins the whole list into one fileName parameter, so the node
			// receives a single string for all names.
			params.put("fileName", CommonUtil.toString(fileNames));
			RetryTask<String> task = new RetryTask<String>() {
				@Override
				public String doTask() throws Exception {
					String response = HTTPClient.sendRequestWithToken("GET", compURL, params);
					stopRetry(); // no retries
					return response;
				}
			};
			String response = task.run(1);
			return RemoteUtil.checkError(response);
		} catch (Exception ex) {
			// ignore
		}
		return null;
	}
	
	public static String getCacheStats(String nodeName, String cacheInstance, String cacheType, String cacheName, int cacheStatsLimit) throws Exception {
		final String compURL = getConfigComponentURL(nodeName);
		final Map<String, String> params = RemoteUtil.getParams("getCacheStatsTableData", -1L);
		params.put("cacheInstance", cacheInstance);
		params.put("cacheType", cacheType);
		params.put("cacheName", cacheName);
		// The limit travels as decimal text, e.g. 50 becomes "50", while the three cache strings
		// are put unchanged.
		params.put("cacheStatsLimit", Integer.toString(cacheStatsLimit));
		RetryTask<String> task = new RetryTask<String>() {
			@Override
			public String doTask() throws Exception {
				String response = HTTPClient.sendRequestWithToken("GET", compURL, params);
				stopRetry(); // no retries
				return response;
			}
		};
		String response = task.run(1);
		return RemoteUtil.checkError(response);
	}
	
	/**
	 * Reads the node's transaction debug flag; any Exception yields null.
	 */
	public static String getNodeTransactionDebugState(String nodeName) {
		try {
			final String compURL = getConfigComponentURL(nodeName);
			final Map<String, String> params = RemoteUtil.getParams("getNodeTransactionDebugState", -1L);
			RetryTask<String> task = new RetryTask<String>() {
				@Override
				public String doTask() throws Exception {
					String response = HTTPClient.sendRequestWithToken("GET", compURL, params);
					stopRetry(); // no retries
					return response;
				}
			};
			String response = task.run(1);
			return RemoteUtil.checkError(response);
		} catch (Exception ex) {
			// ignore
		}
		return null;
	}
	
	public static String setNodeTransactionDebugState(String nodeName, boolean state) {
		try {
			final String compURL = getConfigComponentURL(nodeName);
			final Map<String, String> params = RemoteUtil.getParams("setNodeTransactionDebugState", -1L);
			// String.valueOf turns the flag into "true" or "false".
			params.put("nodeTransactionDebug", String.valueOf(state));
			RetryTask<String> task = new RetryTask<String>() {
				@Override
				public String doTask() throws Exception {
					String response = HTTPClient.sendRequestWithToken("GET", compURL, params);
					stopRetry(); // no retries
					return response;
				}
			};
			String response = task.run(1);
			return RemoteUtil.checkError(response);
		} catch (Exception ex) {
			// ignore
		}
		return null;
	}
	
	/**
	 * Find config component in given node 
	 */
	private static String getConfigComponentURL(String nodeName) {
		// find component in that node
		String compURL = null;
		// Looks up every component registered for the node in the global cache; the loop keeps
		// only the first one the collection yields, so with several components the choice follows
		// the collection's iteration order.
		Collection<CompInfo> compInfos = GlobalCacheService.getComponentInfoCache().getAll(nodeName);
		for (CompInfo compInfo: compInfos) {
			// use the first component
			compURL = HttpUtil.getHostNameWithPortAndScheme(compInfo.getComponentURL()) + "/config/servlet/Component";
			break;
		}
		
		// An empty collection leaves compURL null and ends in ConfigError naming the node, so a
		// null URL is never returned from here.
		if (CommonUtil.isNull(compURL)) {
			throw new ConfigError("Cannot find config component URL for node " + nodeName);
		}
		return compURL;
	}

}
