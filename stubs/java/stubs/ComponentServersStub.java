/*
 * Stand-in for the web proxy's (nginx) config API: /health/ping and /config/topology (PUT adds
 * entries, POST sets the whole topology or with cmd=REMOVE_COMPONENTS removes entries, DELETE with
 * cmd=REMOVE_ALL clears it), answering {"statusCode", "statusMessage"} as the proxy does;
 * /config/environment (host name, and cloudInstance as sent), /config/systemcheck (Java version)
 * and /config/files (cmd getAllFiles: the names in folder dirName, one a line; getFile: the
 * content of fileName), both taken relative to the proxy's folder nginxDir().
 * Also the components' servlet/Component (and the config webapp's config/servlet/Component),
 * answering these commands or <ERROR>msg</ERROR>: getApiHits (the number of commands received for
 * the customer, custId required), getNodeInfo and runtimeInfo (this JVM's host, processors and
 * memory as JSON), the search server's addIndex, updateIndex, removeIndex (custId, objDefId, id),
 * sendBatch (ids: "cmd:id" items joined by "|", cmd one of those three) and search (the indexed ids
 * of objDefId, or of all when it is 0 or less, that contain the query, as "id#score" joined by ","),
 * findOrLoad and selectServerForNewCustomer (the router: the customer's PROD
 * component, a new customer getting the one of the cluster's PROD components with fewest customers),
 * fileCreateTest (creates and removes a test folder in the home folder, FileUtil.createTestDir).
 * The storage webapp's servlet/Storage keeps customers' files in memory: create (multipart, answers
 * the stored name, made unique in its folder), get (Base64), list (names, one a line), delete,
 * deleteAll, totalLength. servlet/Log keeps the lines it is sent (logName, logText).
 * The token is checked by the platform's own HttpUtil.validateToken, keyed by the host name the
 * request was sent to, so these paths need the node's cluster (instance key) in the same JVM.
 * PlatformServerStub hands every request to handle() first.
 */
package stubs;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.FileUtil;
import com.rb.util.core.JacksonPojoMapper;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.component.CompInfo;
import com.rb.util.web.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

import com.sun.net.httpserver.HttpExchange;

public final class ComponentServersStub {

	private final ObjectMapper mapper = new ObjectMapper();
	// web proxy topology: component name to its entry
	private final Map<String, JsonNode> topology = new LinkedHashMap<>();
	// the web proxy's own files
	private final File nginxDir = new File(System.getProperty("java.io.tmpdir"), "nginx-stand-in");
	// stored files: custId/dir to file name to content
	private final Map<String, Map<String, byte[]>> files = new HashMap<>();
	// log lines received, as "logName: logText"
	private final List<String> logLines = new ArrayList<>();
	// search index: custId to record id to objDefId
	private final Map<String, Map<String, String>> index = new HashMap<>();
	// router: custId to its PROD component
	private final Map<String, String> customerServers = new HashMap<>();
	// commands received for each customer
	private final Map<String, Integer> customerCommands = new HashMap<>();

	/** The web proxy's topology as it stands, component name to entry. */
	public synchronized Map<String, JsonNode> topology() {
		return new LinkedHashMap<>(topology);
	}

	/** The web proxy's folder, which /config/files serves. */
	public File nginxDir() {
		return nginxDir;
	}

	/** The log lines received by servlet/Log, as "logName: logText". */
	public synchronized List<String> logLines() {
		return new ArrayList<>(logLines);
	}

	/** Answers the request if the path is one of these servers'; false leaves it to the caller. */
	synchronized boolean handle(HttpExchange exchange, String path) throws IOException {
		boolean storage = path.endsWith("/servlet/Storage");
		if (path.endsWith("/servlet/Component") || storage || path.endsWith("/servlet/Log")) {
			Map<String, String> params = query(exchange);
			Map<String, byte[]> data = new HashMap<>();
			String answer;
			try {
				params.putAll(form(exchange, data));
				checkToken(exchange, params, null);
				if (storage)
					answer = storage(params, data);
				else if (path.endsWith("/servlet/Log"))
					answer = log(params);
				else
					answer = component(params);
			} catch (Exception e) {
				answer = "<ERROR>" + e.getMessage() + "</ERROR>";
			}
			reply(exchange, 200, "text/plain", answer);
			return true;
		}
		if (path.equals("/config/files")) {
			Map<String, String> params = query(exchange);
			try {
				checkToken(exchange, params, hostName(exchange));
				String cmd = params.get("cmd");
				if ("getFile".equals(cmd)) {
					byte[] content = Files.readAllBytes(nginxFile(params.get("fileName")).toPath());
					exchange.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
					exchange.getResponseBody().write(content);
					return true;
				}
				if (!"getAllFiles".equals(cmd))
					throw new Exception("Invalid command " + cmd);
				String[] names = nginxFile(params.get("dirName")).list();
				if (names == null)
					throw new Exception("No folder " + params.get("dirName"));
				Arrays.sort(names);
				reply(exchange, 200, "text/plain", String.join("\n", names));
			} catch (Exception e) {
				reply(exchange, 404, "application/json", "{\"statusCode\":1,\"statusMessage\":" + mapper.writeValueAsString(e.getMessage()) + "}");
			}
			return true;
		}
		if (path.equals("/health/ping") || path.equals("/config/topology") || path.equals("/config/environment")
			|| path.equals("/config/systemcheck")) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> params = query(exchange);
			ObjectNode answer = mapper.createObjectNode();
			try {
				checkToken(exchange, params, hostName(exchange));
				if (path.endsWith("/config/topology"))
					topology(exchange.getRequestMethod(), params.get("cmd"), body);
				if (path.endsWith("/config/environment")) {
					answer.put("hostName", InetAddress.getLocalHost().getHostName());
					answer.put("cloudInstance", Boolean.parseBoolean(params.get("getCloudInstance")));
				}
				if (path.endsWith("/config/systemcheck"))
					answer.put("javaVersion", System.getProperty("java.version"));
				answer.put("statusCode", 0);
				answer.put("statusMessage", "OK");
			} catch (Exception e) {
				answer.put("statusCode", 1);
				answer.put("statusMessage", e.getMessage());
			}
			reply(exchange, 200, "application/json", mapper.writeValueAsString(answer));
			return true;
		}
		return false;
	}

	private void topology(String method, String cmd, String body) throws Exception {
		if ("DELETE".equals(method) && "REMOVE_ALL".equals(cmd)) {
			topology.clear();
			return;
		}
		JsonNode entries = mapper.readTree(body).path("entries");
		if (!entries.isArray())
			throw new Exception("No entries in payload");
		if ("POST".equals(method) && "REMOVE_COMPONENTS".equals(cmd)) {
			for (JsonNode entry : entries)
				topology.remove(entry.path("componentName").asText());
			return;
		}
		if ("POST".equals(method) && cmd == null)
			topology.clear();
		else if (!"PUT".equals(method) || cmd != null)
			throw new Exception("Invalid request " + method + " " + cmd);
		for (JsonNode entry : entries)
			topology.put(entry.path("componentName").asText(), entry);
	}

	private String storage(Map<String, String> params, Map<String, byte[]> data) throws Exception {
		String cmd = String.valueOf(params.get("cmd"));
		String custId = params.get("custId");
		if (custId == null)
			throw new Exception("Missing custId");
		String dir = custId + "/" + params.get("dir");
		Map<String, byte[]> folder = files.computeIfAbsent(dir, d -> new TreeMap<>());
		String fileName = params.get("fileName");
		switch (cmd) {
			case "create":
				String name = params.get("suggestedName");
				byte[] bytes = data.get("data");
				if (name == null || bytes == null)
					throw new Exception("No file provided");
				String stored = name;
				int dot = name.lastIndexOf('.');
				for (int i = 1; folder.containsKey(stored); i++)
					stored = dot < 0 ? name + "_" + i : name.substring(0, dot) + "_" + i + name.substring(dot);
				folder.put(stored, bytes);
				return stored;
			case "get":
				if (!folder.containsKey(fileName))
					throw new Exception("File " + fileName + " not found");
				return CommonUtil.encodeBase64String(folder.get(fileName));
			case "list":
				return String.join("\n", folder.keySet());
			case "delete":
				folder.remove(fileName);
				return "";
			case "deleteAll":
				files.keySet().removeIf(d -> d.startsWith(custId + "/"));
				return "";
			case "totalLength":
				long total = 0;
				for (Map.Entry<String, Map<String, byte[]>> each : files.entrySet())
					if (each.getKey().startsWith(custId + "/"))
						for (byte[] content : each.getValue().values())
							total += content.length;
				return String.valueOf(total);
			default:
				throw new Exception("Invalid command " + cmd);
		}
	}

	private String log(Map<String, String> params) throws Exception {
		String text = params.get("logText");
		if (text == null)
			throw new Exception("No log text");
		logLines.add(params.get("logName") + ": " + text);
		return "";
	}

	private String component(Map<String, String> params) throws Exception {
		String cmd = String.valueOf(params.get("cmd"));
		String custId = params.get("custId");
		if (custId != null)
			customerCommands.merge(custId, 1, Integer::sum);
		switch (cmd) {
			case "getApiHits":
				if (custId == null)
					throw new Exception("Missing custId");
				return String.valueOf(customerCommands.get(custId));
			case "addIndex":
			case "updateIndex":
			case "removeIndex":
			case "sendBatch":
			case "search":
				if (custId == null)
					throw new Exception("Missing custId");
				return search(cmd, index.computeIfAbsent(custId, c -> new TreeMap<>()), params);
			case "findOrLoad":
			case "selectServerForNewCustomer":
				if (custId == null)
					throw new Exception("Missing custId");
				if (!customerServers.containsKey(custId) || cmd.equals("selectServerForNewCustomer"))
					customerServers.put(custId, leastLoadedProd());
				return customerServers.get(custId);
			case "getNodeInfo":
			case "runtimeInfo":
				ObjectNode info = mapper.createObjectNode();
				info.put("hostName", InetAddress.getLocalHost().getHostName());
				info.put("processors", Runtime.getRuntime().availableProcessors());
				info.put("maxMemory", Runtime.getRuntime().maxMemory());
				return mapper.writeValueAsString(info);
			case "fileCreateTest":
				return JacksonPojoMapper.toJson(FileUtil.createTestDir(FileUtil.getHomeDirectory()), false);
			default:
				throw new Exception("Invalid command " + cmd);
		}
	}

	// a file or folder inside the proxy's folder
	private File nginxFile(String name) throws Exception {
		File file = new File(nginxDir, String.valueOf(name));
		if (!file.getCanonicalPath().startsWith(nginxDir.getCanonicalPath() + File.separator))
			throw new Exception("Invalid file " + name);
		return file;
	}

	private static String search(String cmd, Map<String, String> records, Map<String, String> params) throws Exception {
		String objDefId = String.valueOf(params.get("objDefId"));
		String id = params.get("id");
		switch (cmd) {
			case "addIndex":
			case "updateIndex":
				records.put(id, objDefId);
				return "";
			case "removeIndex":
				records.remove(id);
				return "";
			case "sendBatch":
				for (String item : String.valueOf(params.get("ids")).split("\\|")) {
					String[] parts = item.split(":", 2);
					if (parts.length != 2 || !parts[0].endsWith("Index"))
						throw new Exception("Invalid batch item " + item);
					Map<String, String> one = new HashMap<>();
					one.put("id", parts[1]);
					one.put("objDefId", "0");
					search(parts[0], records, one);
				}
				return "";
			default:
				String query = String.valueOf(params.get("query"));
				long def = Long.parseLong(objDefId);
				List<String> found = new ArrayList<>();
				for (Map.Entry<String, String> record : records.entrySet())
					if ((def <= 0 || record.getValue().equals(objDefId)) && record.getKey().contains(query))
						found.add(record.getKey() + "#1.0");
				return String.join(",", found);
		}
	}

	private String leastLoadedProd() throws Exception {
		String best = null;
		long bestCount = Long.MAX_VALUE;
		for (CompInfo info : GlobalCacheService.getComponentInfoCache().getAllByType("PROD")) {
			long count = customerServers.values().stream().filter(info.getCompName()::equals).count();
			if (info.isRunning() && count < bestCount) {
				best = info.getCompName();
				bestCount = count;
			}
		}
		if (best == null)
			throw new Exception("No PROD component running");
		return best;
	}

	// HttpUtil.validateToken reads the token from header t or parameter t
	// tokenKey null: the internal token keyed by the admin email (HttpUtil.validateToken(request))
	private static void checkToken(HttpExchange exchange, Map<String, String> params, String tokenKey) throws Exception {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(ComponentServersStub.class.getClassLoader(),
			new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
				switch (method.getName()) {
					case "getHeader":
						return exchange.getRequestHeaders().getFirst((String) args[0]);
					case "getParameter":
						return params.get(args[0]);
					default:
						return null;
				}
			});
		if (tokenKey == null)
			HttpUtil.validateToken(request);
		else
			HttpUtil.validateToken(request, tokenKey);
	}

	// the host name the request was sent to, without the port
	private static String hostName(HttpExchange exchange) {
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host != null && host.lastIndexOf(':') > host.lastIndexOf(']'))
			host = host.substring(0, host.lastIndexOf(':'));
		return host;
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null)
			for (NameValuePair pair : URLEncodedUtils.parse(query, StandardCharsets.UTF_8))
				params.put(pair.getName(), pair.getValue());
		return params;
	}

	// URL-encoded or multipart form: text fields into the answer, file parts into data
	private static Map<String, String> form(HttpExchange exchange, Map<String, byte[]> data) throws Exception {
		Map<String, String> params = new HashMap<>();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			for (NameValuePair pair : URLEncodedUtils.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8))
				params.put(pair.getName(), pair.getValue());
		if (type != null && type.startsWith("multipart/form-data"))
			for (FileItem item : new FileUpload(new DiskFileItemFactory()).parseRequest(multipart(exchange, type)))
				if (item.isFormField())
					params.put(item.getFieldName(), item.getString("UTF-8"));
				else
					data.put(item.getFieldName(), item.get());
		return params;
	}

	private static RequestContext multipart(HttpExchange exchange, String type) {
		return new RequestContext() {
			public String getCharacterEncoding() {
				return "UTF-8";
			}

			public String getContentType() {
				return type;
			}

			@Deprecated
			public int getContentLength() {
				return -1;
			}

			public InputStream getInputStream() {
				return exchange.getRequestBody();
			}
		};
	}

	private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		PlatformServerStub.reply(exchange, status, type, body);
	}
}
