/*
 * Stand-in for the platform's own servers, which are webapps outside this code base: the master
 * server's MasterAPI servlet (addNginx, deleteNginx), the config server's node servlet (suspend),
 * the platform REST API (rest/api/getCount, rest/api/getPage) and the account service.
 * It runs on the JDK's HTTP server on a loopback port and answers from what it is sent and from a
 * JSON data file given at its start:
 *   keyFile         the instance key file (private.key); a relative path is taken from the data
 *                   file's directory
 *   restUser        {"loginName", "password"} for the REST API's Basic auth
 *   accountService  {"userName", "password", "proxy"}: Basic auth and tenant-proxy header
 *   views           view id to its rows, each row an object of field name to value
 *   accounts        account id to {"progressId", "emailAddress"}
 *   identityService the identity service's users and accounts, see IdentityServiceStub (its paths too)
 * Paths, under any context path: servlet/MasterAPI, node, rest/api/getCount, rest/api/getPage and
 * accounts/<id> (the account service).
 * Usage: java stubs.PlatformServerStub <port> <data file>
 */
package stubs;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.DateUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class PlatformServerStub {
	// The platform's token prefix (CompressionEngine.KEY_PREFIX and its pattern)
	private static final int TOKEN_PREFIX_LENGTH = 11;
	private static final Pattern TOKEN_PREFIX = Pattern.compile("X\\d\\d\\d\\dA1\\d\\d\\d\\d");

	private final ObjectMapper mapper = new ObjectMapper();
	private final JsonNode data;
	private final byte[] secretKey;
	private final HttpServer server;
	private final Set<String> proxies = new LinkedHashSet<>();
	private String nodeState = "ACTIVE";
	private final IdentityServiceStub identity;
	private final ComponentServersStub components = new ComponentServersStub();

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.out.println("Usage: java stubs.PlatformServerStub <port> <data file>");
			return;
		}
		PlatformServerStub stub = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Listening on http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + stub.getPort());
	}

	/** Starts the stand-in on the loopback port (0 picks a free one). */
	public static PlatformServerStub start(int port, File dataFile) throws Exception {
		return new PlatformServerStub(port, dataFile);
	}

	private PlatformServerStub(int port, File dataFile) throws Exception {
		data = mapper.readTree(dataFile);
		identity = new IdentityServiceStub(data.path("identityService"));
		String keyPath = data.path("keyFile").getTextValue();
		File keyFile = keyPath == null ? null : new File(keyPath);
		if (keyFile != null && !keyFile.isAbsolute())
			keyFile = new File(dataFile.getAbsoluteFile().getParentFile(), keyPath);
		secretKey = keyFile == null ? null : readSecretKey(keyFile);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public ComponentServersStub components() {
		return components;
	}

	public void stop() {
		server.stop(0);
	}

	// The key file is read by the platform's own reader, SystemKeys.readFileIntoMap (package-private).
	@SuppressWarnings("unchecked")
	private static byte[] readSecretKey(File keyFile) throws Exception {
		Method read = Class.forName("com.rb.util.system.SystemKeys").getDeclaredMethod("readFileIntoMap", File.class);
		read.setAccessible(true);
		Map<Integer, Map<String, byte[]>> keys = (Map<Integer, Map<String, byte[]>>) read.invoke(null, keyFile);
		return keys.get(0).get("0001");
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (components.handle(exchange, path))
				return;
			Map<String, String> params = readParameters(exchange);
			if (identity.handle(exchange, path, params))
				return;
			if (path.endsWith("/servlet/MasterAPI"))
				reply(exchange, 200, "text/plain", masterApi(exchange, params));
			else if (path.endsWith("/node"))
				reply(exchange, 200, "text/plain", node(exchange, params));
			else if (path.endsWith("/rest/api/getCount"))
				restApi(exchange, params, true);
			else if (path.endsWith("/rest/api/getPage"))
				restApi(exchange, params, false);
			else if (path.contains("/accounts/"))
				account(exchange, path.substring(path.lastIndexOf('/') + 1));
			else
				reply(exchange, 404, "text/plain", "No such path " + path);
		} catch (Exception e) {
			reply(exchange, 500, "text/plain", e.toString());
		} finally {
			exchange.close();
		}
	}

	// MasterAPI: cmd addNginx or deleteNginx with url; answers the proxies it knows of, one a line
	private String masterApi(HttpExchange exchange, Map<String, String> params) {
		try {
			checkToken(exchange, params);
			String cmd = params.get("cmd");
			String url = params.get("url");
			if (url == null || url.length() == 0)
				throw new Exception("Missing url");
			switch (String.valueOf(cmd)) {
				case "addNginx":
					proxies.add(url);
					break;
				case "deleteNginx":
					if (!proxies.remove(url))
						throw new Exception("NGINX " + url + " is not registered");
					break;
				default:
					throw new Exception("Invalid command " + cmd);
			}
			return String.join("\n", proxies);
		} catch (Exception e) {
			return "<ERROR>" + e.getMessage() + "</ERROR>";
		}
	}

	// Config server node servlet: cmd suspend; answers the node's state
	private String node(HttpExchange exchange, Map<String, String> params) {
		try {
			checkToken(exchange, params);
			String cmd = params.get("cmd");
			if (!"suspend".equals(cmd))
				throw new Exception("Invalid command " + cmd);
			nodeState = "SUSPENDED";
			return nodeState;
		} catch (Exception e) {
			return "<ERROR>" + e.getMessage() + "</ERROR>";
		}
	}

	// Reads the token as HttpUtil.validateToken and CompressionEngine.decompressString do. Those take
	// the key from the cluster cache, so here the key comes from the key file and the AES step is
	// done as CompressionEngine.decompressBytes does it. The token key is the host name the request
	// was sent to.
	private void checkToken(HttpExchange exchange, Map<String, String> params) throws Exception {
		String token = exchange.getRequestHeaders().getFirst("t");
		if (token == null || token.length() == 0)
			token = params.get("t");
		if (token == null)
			throw new Exception("Cannot verify internal communications link");
		if (secretKey == null)
			throw new Exception("Instance secret key not found");
		if (token.length() < TOKEN_PREFIX_LENGTH || !TOKEN_PREFIX.matcher(token.substring(0, TOKEN_PREFIX_LENGTH)).matches())
			throw new Exception("Invalid internal communications link");
		String value;
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretKey, "AES"));
			value = new String(cipher.doFinal(CommonUtil.decodeToBytes(token.substring(TOKEN_PREFIX_LENGTH))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new Exception("Invalid internal communications link");
		}
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host != null && host.lastIndexOf(':') > host.lastIndexOf(']'))
			host = host.substring(0, host.lastIndexOf(':'));
		if (host == null || !value.startsWith(host))
			throw new Exception("Invalid internal communications link");
		long delta = System.currentTimeMillis() - CommonUtil.toLong(value.substring(host.length()));
		if (Math.abs(delta) > 20 * DateUtil.MILLS_IN_MINUTE)
			throw new Exception("Link is no longer valid. Please make sure all cluster servers have synchronized system clocks.");
	}

	// REST API: getCount answers JSON with count, getPage the view's rows as XML data/field elements
	private void restApi(HttpExchange exchange, Map<String, String> params, boolean count) throws IOException {
		JsonNode user = data.path("restUser");
		if (!basicAuth(exchange, user.path("loginName").getTextValue(), user.path("password").getTextValue())) {
			reply(exchange, 401, "application/json", "{\"status\":\"fail\",\"message\":\"Invalid login name or password\"}");
			return;
		}
		JsonNode rows = data.path("views").path(String.valueOf(params.get("viewId")));
		if (!rows.isArray()) {
			reply(exchange, 400, "application/json", "{\"status\":\"fail\",\"message\":\"Unknown view\"}");
			return;
		}
		if (count) {
			reply(exchange, 200, "application/json", "{\"count\":" + rows.size() + "}");
			return;
		}
		int start = Integer.parseInt(params.getOrDefault("startRow", "0"));
		int size = Integer.parseInt(params.getOrDefault("rowsPerPage", "100"));
		String[] fields = params.getOrDefault("fieldList", "").split(",");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><page>");
		for (int r = start; r < rows.size() && r < start + size; r++) {
			xml.append("<data>");
			for (String field : fields) {
				JsonNode value = rows.get(r).get(field);
				if (value != null)
					xml.append("<field name=\"").append(StringEscapeUtils.escapeXml(field)).append("\">")
						.append(StringEscapeUtils.escapeXml(value.asText())).append("</field>");
			}
			xml.append("</data>");
		}
		reply(exchange, 200, "text/xml", xml.append("</page>").toString());
	}

	// Account service: GET <account URL><id> with Basic auth and the tenant-proxy header
	private void account(HttpExchange exchange, String id) throws IOException {
		JsonNode service = data.path("accountService");
		ObjectNode answer = mapper.createObjectNode();
		int status = 200;
		if (!basicAuth(exchange, service.path("userName").getTextValue(), service.path("password").getTextValue())
			|| !service.path("proxy").asText().equals(exchange.getRequestHeaders().getFirst("tenant-proxy"))) {
			status = 401;
			answer.put("statusCode", 401);
			answer.put("message", "Unauthorized");
		} else if (!data.path("accounts").has(id)) {
			answer.put("statusCode", 404);
			answer.put("message", "Account " + id + " not found");
		} else {
			answer.put("statusCode", 0);
			ObjectNode account = answer.putObject("account");
			Iterator<Map.Entry<String, JsonNode>> it = data.path("accounts").path(id).getFields();
			while (it.hasNext()) {
				Map.Entry<String, JsonNode> field = it.next();
				account.put(field.getKey(), field.getValue());
			}
		}
		reply(exchange, status, "application/json", mapper.writeValueAsString(answer));
	}

	private static boolean basicAuth(HttpExchange exchange, String user, String password) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic ") || user == null)
			return false;
		String given = new String(CommonUtil.decodeToBytes(header.substring(6).trim()), StandardCharsets.UTF_8);
		return given.equals(user + ":" + password);
	}

	// Query string and URL-encoded form body together
	private static Map<String, String> readParameters(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null)
			for (NameValuePair pair : URLEncodedUtils.parse(query, StandardCharsets.UTF_8))
				params.put(pair.getName(), pair.getValue());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (NameValuePair pair : URLEncodedUtils.parse(body, StandardCharsets.UTF_8))
				params.put(pair.getName(), pair.getValue());
		}
		return params;
	}

	static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
