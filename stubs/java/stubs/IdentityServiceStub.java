/*
 * Stand-in for the external identity service and its photo service, served by PlatformServerStub
 * from the "identityService" object of its data file:
 *   serviceUser  {"uid", "password"}: the service account that opens sessions and signs Basic auth
 *   photoUser    {"userName", "password"}: Basic auth of the photo upload (the cloud-services user)
 *   users        login name to its attributes ("mail", "givenName", "sn", "userPassword", ...) and
 *                "groups", a list of group names such as "cn=CS_PARTNER,ou=groups"
 * Users created and updated through it are kept in memory for as long as it runs.
 * Paths, under any context path:
 *   profile/rest/session              POST uid, pw of the service account: 204 and a session cookie
 *   profile/rest/user?_filter=...     GET (uid=..), (mail=..) or (&(uid=..)(mail=..)) in a session:
 *                                     200 with the matching user as XML, 404 when none matches
 *   profile/rest/user/<login>         POST creates the user (201), PUT updates it (204), in a session
 *   profile/service/validateCredential  POST uid, pw with Basic auth: IsCredentialValid true/false
 *   profile/service/userProfile       POST uid, action=getgrp with Basic auth: the user's groups
 *   console/pc/photo?prgs_id=<login>  GET: the URL of the user's photo, or of the default headshot
 *   cs-account/api/photo?prgs_id=<login>  POST multipart part "photo" stores it, DELETE removes it
 *                                     (Basic auth of photoUser); GET answers the stored photo
 */
package stubs;

import com.rb.util.core.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.BodyPart;
import javax.mail.internet.ContentDisposition;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.lang.StringEscapeUtils;
import org.codehaus.jackson.JsonNode;

import com.sun.net.httpserver.HttpExchange;

/**
 * Holds the identity service's state in memory, loaded once from the config's users object: the
 * attributes and groups of each login name, the stored photos with their content types, and the
 * set of open session ids, which is never emptied. handle picks the endpoint by path suffix and
 * answers through PlatformServerStub.reply. The rest/user endpoints need a session cookie that an
 * earlier rest/session call handed out, while validateCredential and userProfile check Basic auth
 * of serviceUser instead. Both POST and PUT copy every parameter sent into the user's attributes;
 * validateCredential reads userPassword, but find leaves it out of its XML.
 */
final class IdentityServiceStub {
	private static final String SESSION_COOKIE = "idsession";
	private static final Pattern CONDITION = Pattern.compile("\\((\\w+)=([^()]*)\\)");

	private final JsonNode config;
	private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
	private final Map<String, List<String>> groups = new HashMap<>();
	private final Map<String, byte[]> photos = new HashMap<>();
	private final Map<String, String> photoTypes = new HashMap<>();
	private final Set<String> sessions = new HashSet<>();

	IdentityServiceStub(JsonNode config) {
		this.config = config;
		Iterator<Map.Entry<String, JsonNode>> it = config.path("users").getFields();
		while (it.hasNext()) {
			Map.Entry<String, JsonNode> user = it.next();
			Map<String, String> attributes = new LinkedHashMap<>();
			List<String> memberOf = new ArrayList<>();
			Iterator<Map.Entry<String, JsonNode>> fields = user.getValue().getFields();
			while (fields.hasNext()) {
				Map.Entry<String, JsonNode> field = fields.next();
				if ("groups".equals(field.getKey()))
					for (JsonNode group : field.getValue())
						memberOf.add(group.asText());
				else
					attributes.put(field.getKey(), field.getValue().asText());
			}
			users.put(user.getKey(), attributes);
			groups.put(user.getKey(), memberOf);
		}
	}

	/** Answers the request when its path is one of the identity service's; false otherwise. */
	boolean handle(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
		String method = exchange.getRequestMethod();
		if (path.endsWith("/profile/rest/session"))
			session(exchange, params);
		else if (path.endsWith("/profile/rest/user"))
			find(exchange, params.get("_filter"));
		else if (path.contains("/profile/rest/user/"))
			save(exchange, method, path.substring(path.lastIndexOf('/') + 1), params);
		else if (path.endsWith("/profile/service/validateCredential"))
			validateCredential(exchange, params);
		else if (path.endsWith("/profile/service/userProfile"))
			userProfile(exchange, params);
		else if (path.endsWith("/console/pc/photo"))
			photoUrl(exchange, params.get("prgs_id"));
		else if (path.endsWith("/cs-account/api/photo"))
			photo(exchange, method, params.get("prgs_id"));
		else
			return false;
		return true;
	}

	private void session(HttpExchange exchange, Map<String, String> params) throws IOException {
		JsonNode service = config.path("serviceUser");
		if (service.path("uid").asText().isEmpty() || !service.path("uid").asText().equals(params.get("uid"))
			|| !service.path("password").asText().equals(params.get("pw"))) {
			reply(exchange, 401, "text/plain", "Invalid credentials");
			return;
		}
		String id = UUID.randomUUID().toString();
		sessions.add(id);
		exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=/");
		reply(exchange, 204, "text/plain", "");
	}

	private boolean inSession(HttpExchange exchange) {
		List<String> cookies = exchange.getRequestHeaders().get("Cookie");
		if (cookies != null)
			for (String header : cookies)
				for (String cookie : header.split(";"))
					if (sessions.contains(cookie.trim().replace(SESSION_COOKIE + "=", "")))
						return true;
		return false;
	}

	// The filter's conditions must all hold; attribute values compare ignoring case, as in LDAP.
	private void find(HttpExchange exchange, String filter) throws IOException {
		if (!inSession(exchange)) {
			reply(exchange, 401, "text/plain", "No session");
			return;
		}
		Map<String, String> conditions = new HashMap<>();
		Matcher m = CONDITION.matcher(filter == null ? "" : filter);
		while (m.find())
			conditions.put(m.group(1), m.group(2));
		if (conditions.isEmpty()) {
			reply(exchange, 400, "text/plain", "Invalid filter " + filter);
			return;
		}
		StringBuilder xml = new StringBuilder();
		for (Map.Entry<String, Map<String, String>> user : users.entrySet()) {
			boolean match = true;
			for (Map.Entry<String, String> c : conditions.entrySet()) {
				String value = "uid".equals(c.getKey()) ? user.getKey() : user.getValue().get(c.getKey());
				match &= c.getValue().equalsIgnoreCase(value);
			}
			if (match)
				xml.append(userXml(user.getKey(), user.getValue()));
		}
		if (xml.length() == 0)
			reply(exchange, 404, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><error>Not found</error>");
		else
			reply(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><users>" + xml + "</users>");
	}

	private static String userXml(String uid, Map<String, String> attributes) {
		StringBuilder xml = new StringBuilder("<user><uid>").append(StringEscapeUtils.escapeXml(uid)).append("</uid>");
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			if ("userPassword".equals(a.getKey()))
				continue;
			String tag = "mail".equals(a.getKey()) ? "email" : a.getKey();
			xml.append('<').append(tag).append('>').append(StringEscapeUtils.escapeXml(a.getValue())).append("</").append(tag).append('>');
		}
		return xml.append("</user>").toString();
	}

	// POST creates the user, PUT sets the attributes sent; a mail in use by another user is refused
	private void save(HttpExchange exchange, String method, String uid, Map<String, String> params) throws IOException {
		if (!inSession(exchange)) {
			reply(exchange, 401, "text/plain", "No session");
			return;
		}
		boolean create = "POST".equals(method);
		if (!create && !"PUT".equals(method)) {
			reply(exchange, 405, "text/plain", "Method not allowed");
			return;
		}
		if (create && users.containsKey(uid)) {
			reply(exchange, 409, "text/plain", "User " + uid + " already exists");
			return;
		}
		if (!create && !users.containsKey(uid)) {
			reply(exchange, 404, "text/plain", "Not found: " + uid);
			return;
		}
		String mail = params.get("mail");
		if (create && CommonUtil.isNull(mail)) {
			reply(exchange, 400, "text/plain", "mail is required");
			return;
		}
		for (Map.Entry<String, Map<String, String>> other : users.entrySet())
			if (mail != null && !other.getKey().equals(uid) && mail.equalsIgnoreCase(other.getValue().get("mail"))) {
				reply(exchange, 409, "text/plain", "Email address is primary key and is in use: " + mail);
				return;
			}
		if (create) {
			users.put(uid, new LinkedHashMap<>());
			groups.put(uid, new ArrayList<>());
		}
		users.get(uid).putAll(params);
		reply(exchange, create ? 201 : 204, "text/plain", "");
	}

	private void validateCredential(HttpExchange exchange, Map<String, String> params) throws IOException {
		if (!serviceAuth(exchange))
			return;
		Map<String, String> user = users.get(String.valueOf(params.get("uid")));
		boolean valid = user != null && user.get("userPassword") != null && user.get("userPassword").equals(params.get("pw"));
		reply(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><IsCredentialValid>" + valid
			+ "</IsCredentialValid></Response>");
	}

	private void userProfile(HttpExchange exchange, Map<String, String> params) throws IOException {
		if (!serviceAuth(exchange))
			return;
		String uid = String.valueOf(params.get("uid"));
		if (!"getgrp".equals(params.get("action")) || !users.containsKey(uid)) {
			reply(exchange, 404, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><error>Not found</error>");
			return;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><LdapUser><uid>")
			.append(StringEscapeUtils.escapeXml(uid)).append("</uid><GroupMemberships>");
		for (String group : groups.get(uid))
			xml.append("<Group>").append(StringEscapeUtils.escapeXml(group)).append("</Group>");
		reply(exchange, 200, "text/xml", xml.append("</GroupMemberships></LdapUser></Response>").toString());
	}

	private boolean serviceAuth(HttpExchange exchange) throws IOException {
		JsonNode service = config.path("serviceUser");
		if (basicAuth(exchange, service.path("uid").getTextValue(), service.path("password").getTextValue()))
			return true;
		reply(exchange, 401, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><error>Unauthorized</error>");
		return false;
	}

	private void photoUrl(HttpExchange exchange, String uid) throws IOException {
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		if (uid == null || !photos.containsKey(uid))
			reply(exchange, 200, "text/plain", base + "/console/images/defaultHeadshot_lg.png");
		else
			reply(exchange, 200, "text/plain", base + "/cs-account/api/photo?prgs_id=" + URLEncoder.encode(uid, "UTF-8"));
	}

	private void photo(HttpExchange exchange, String method, String uid) throws Exception {
		if ("GET".equals(method)) {
			if (!photos.containsKey(uid)) {
				reply(exchange, 404, "text/plain", "No photo");
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", photoTypes.get(uid));
			exchange.sendResponseHeaders(200, photos.get(uid).length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(photos.get(uid));
			}
			return;
		}
		JsonNode photoUser = config.path("photoUser");
		if (!basicAuth(exchange, photoUser.path("userName").getTextValue(), photoUser.path("password").getTextValue())) {
			reply(exchange, 401, "text/plain", "Unauthorized");
			return;
		}
		if (uid == null || !users.containsKey(uid)) {
			reply(exchange, 404, "text/plain", "Not found: " + uid);
			return;
		}
		if ("DELETE".equals(method)) {
			photos.remove(uid);
			photoTypes.remove(uid);
			reply(exchange, 200, "text/plain", "");
			return;
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		MimeMultipart multipart = new MimeMultipart(new ByteArrayDataSource(body, exchange.getRequestHeaders().getFirst("Content-Type")));
		for (int i = 0; i < multipart.getCount(); i++) {
			BodyPart part = multipart.getBodyPart(i);
			String disposition = part.getHeader("Content-Disposition") == null ? null : part.getHeader("Content-Disposition")[0];
			if (disposition != null && "photo".equals(new ContentDisposition(disposition).getParameter("name"))) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				part.getInputStream().transferTo(bytes);
				photos.put(uid, bytes.toByteArray());
				photoTypes.put(uid, part.getContentType());
				reply(exchange, 200, "text/plain", "");
				return;
			}
		}
		reply(exchange, 400, "text/plain", "No part named photo");
	}

	private static boolean basicAuth(HttpExchange exchange, String user, String password) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic ") || user == null)
			return false;
		return new String(CommonUtil.decodeToBytes(header.substring(6).trim()), StandardCharsets.UTF_8).equals(user + ":" + password);
	}

	private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		PlatformServerStub.reply(exchange, status, type, body);
	}
}
