/*
 * Stand-in for the web proxy's (nginx) config API: /health/ping and /config/topology (PUT adds
 * entries, POST sets the whole topology or with cmd=REMOVE_COMPONENTS removes entries, DELETE with
 * cmd=REMOVE_ALL clears it), answering {"statusCode", "statusMessage"} as the proxy does.
 * Also the components' servlet/Component (and the config webapp's config/servlet/Component),
 * answering these commands or <ERROR>msg</ERROR>: getApiHits (the number of commands received for
 * the customer, custId required), getNodeInfo (this JVM's host, processors and memory as JSON),
 * fileCreateTest (creates and removes a test folder in the home folder, FileUtil.createTestDir).
 * The token is checked by the platform's own HttpUtil.validateToken, keyed by the host name the
 * request was sent to, so these paths need the node's cluster (instance key) in the same JVM.
 * PlatformServerStub hands every request to handle() first.
 */
package stubs;

import com.rb.util.core.FileUtil;
import com.rb.util.core.JacksonPojoMapper;
import com.rb.util.web.HttpUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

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
	// commands received for each customer
	private final Map<String, Integer> customerCommands = new HashMap<>();

	/** The web proxy's topology as it stands, component name to entry. */
	public synchronized Map<String, JsonNode> topology() {
		return new LinkedHashMap<>(topology);
	}

	/** Answers the request if the path is one of these servers'; false leaves it to the caller. */
	synchronized boolean handle(HttpExchange exchange, String path) throws IOException {
		if (path.endsWith("/servlet/Component")) {
			Map<String, String> params = query(exchange);
			params.putAll(form(exchange));
			String answer;
			try {
				checkToken(exchange, params, null);
				answer = component(params);
			} catch (Exception e) {
				answer = "<ERROR>" + e.getMessage() + "</ERROR>";
			}
			reply(exchange, 200, "text/plain", answer);
			return true;
		}
		if (path.equals("/health/ping") || path.equals("/config/topology")) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> params = query(exchange);
			ObjectNode answer = mapper.createObjectNode();
			try {
				checkToken(exchange, params, hostName(exchange));
				if (path.endsWith("/config/topology"))
					topology(exchange.getRequestMethod(), params.get("cmd"), body);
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
			case "getNodeInfo":
				ObjectNode info = mapper.createObjectNode();
				info.put("hostName", java.net.InetAddress.getLocalHost().getHostName());
				info.put("processors", Runtime.getRuntime().availableProcessors());
				info.put("maxMemory", Runtime.getRuntime().maxMemory());
				return mapper.writeValueAsString(info);
			case "fileCreateTest":
				return JacksonPojoMapper.toJson(FileUtil.createTestDir(FileUtil.getHomeDirectory()), false);
			default:
				throw new Exception("Invalid command " + cmd);
		}
	}

	// HttpUtil.validateToken reads the token from header t or parameter t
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

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			for (NameValuePair pair : URLEncodedUtils.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8))
				params.put(pair.getName(), pair.getValue());
		return params;
	}

	private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
