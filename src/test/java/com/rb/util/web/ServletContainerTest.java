/*
 * Runs an embedded Tomcat on loopback whose servlets call the library's web helpers, SVG
 * converter, multipart reader, blocking and logging filters and SAML classes; tests then drive
 * them with a shared HttpClient. Every servlet is mapped through servlet, which turns a thrown
 * exception into HttpUtil's error reply, so failure tests check the status and message text. start
 * also starts StandIn, registers storage component W3STORAGE in the component caches and replaces
 * the shared properties; stop restores the properties and removes the component. Tests share the
 * node's caches, so the ones that register components undo that in finally.
 */
package com.rb.util.web;

import com.rb.util.TestCustomer;
import java.util.function.Supplier;
import java.util.Map;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rb.util.TestNode;
import com.rb.util.auth.LoginException;
import com.rb.util.core.FileUtil;
import com.rb.util.core.Language;
import com.rb.util.engine.services.cache.config.component.CompInfo;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.remote.StandIn;
import com.rb.util.remote.StorageProxy;
import com.rb.util.engine.services.cluster.GlobalClusterService;
import com.rb.util.system.RBNode;
import com.rb.util.system.RBNodeState;
import com.rb.util.system.StartupTask;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.sharedprops.SharedPropsCacheable;
import com.rb.util.progress.auth.saml.SAMLAuthnRequest;
import com.rb.util.progress.auth.saml.SAMLAuthnResponse;
import com.rb.util.svg.SVGConverter;
import com.rb.util.svg.SVGDownloadRequest;
import com.rb.util.system.CompressionEngine;
import com.rb.util.system.LogThreadLocal;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.servlet.Filter;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.rb.util.progress.auth.saml.SAMLUtil;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.SAMLObject;
import org.opensaml.common.binding.BasicSAMLMessageContext;
import org.opensaml.saml2.binding.encoding.HTTPPostEncoder;
import org.opensaml.saml2.binding.encoding.HTTPPostSimpleSignEncoder;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.metadata.SingleSignOnService;
import org.opensaml.ws.transport.http.HttpServletResponseAdapter;
import org.opensaml.xml.Configuration;

/**
 * W1 to W6 in an embedded Tomcat 9 on loopback. The servlets play the webapp that calls
 * the library.
 */
class ServletContainerTest {
	private static Tomcat tomcat;
	/**
	 * Set only after tomcat.start, because the port is chosen when the connector binds.
	 */
	private static String base;
	private static SharedPropsCacheable savedProps;
	/** A customer of the hosted platform whose files are kept on storage component W3STORAGE. */
	private static final ICustomer STORAGE_CUSTOMER = TestCustomer.of(Map.of("getId", 93L, "getStorageServer", "W3STORAGE",
		"getLanguage", (Supplier<Language>) Language::getDefault));
	/**
	 * One client for all tests; each request is sent on its own and cookies are passed by hand as
	 * headers.
	 */
	private static final HttpClient client = HttpClient.newHttpClient();

	/**
	 * Lets handler lambdas throw checked exceptions, which servlet turns into error replies.
	 */
	interface Handler { void handle(HttpServletRequest req, HttpServletResponse resp) throws Exception; }

	@BeforeAll
	static void start() throws Exception {
		// A new temporary directory serves as Tomcat's base directory and the root context's
		// document base.
		Path home = Files.createTempDirectory("w-servlet");
		tomcat = new Tomcat();
		tomcat.setBaseDir(home.toString());
		Connector connector = new Connector();
		// Port 0 lets the system pick a free port, read back with getLocalPort after start.
		connector.setPort(0);
		connector.setProperty("address", "127.0.0.1");
		tomcat.setConnector(connector);
		Context ctx = tomcat.addContext("", home.toString());

		// Echoes the client IP and request id that RequestLoggingFilter, mapped to the same path,
		// put into LogThreadLocal.
		servlet(ctx, "/log", (req, resp) -> HttpUtil.sendText(resp, LogThreadLocal.getClientIP() + "|" + LogThreadLocal.getInternalRequestID()));
		filter(ctx, "/log", new RequestLoggingFilter());

		servlet(ctx, "/svg", (req, resp) -> {
			SVGDownloadRequest svg = SVGDownloadRequest.createSVGDownloadRequest(req);
			// The file name and content type come from the posted export parameters.
			resp.setHeader("Content-Disposition", "attachment" + HttpUtil.getContentDispositionFile(svg.getExportFileNameWithExt()));
			HttpUtil.write(resp, SVGConverter.INSTANCE.convert(svg), svg.getResultContentType());
		});
		servlet(ctx, "/upload", (req, resp) -> {
			// The limit of 20 is what the over-size test exceeds with its 30-character file;
			// accepted fields and files become request attributes.
			MultipartReader.checkMultipartRequest(req, 20);
			FileUpload fu = (FileUpload) req.getAttribute("doc");
			HttpUtil.sendText(resp, req.getAttribute("title") + "|" + fu.getOriginalName() + "|" + Files.readString(fu.getFile().toPath()));
		});
		servlet(ctx, "/blocked", (req, resp) -> HttpUtil.sendText(resp, "passed"));
		// The blocking filter holds requests until a component of type W2TYPE is active; W2NEVER
		// never becomes active.
		filter(ctx, "/blocked", new RequestBlockingFilter()).addInitParameter("compType", "W2TYPE");
		servlet(ctx, "/never", (req, resp) -> HttpUtil.sendText(resp, "passed"));
		filter(ctx, "/never", new RequestBlockingFilter()).addInitParameter("compType", "W2NEVER");
		// getUploadedFileName stores the file for STORAGE_CUSTOMER under uploads and returns its
		// name, which is then read back from storage.
		servlet(ctx, "/upload-store", (req, resp) -> {
			MultipartReader.checkMultipartRequest(req, 1000);
			String name = HttpUtil.getUploadedFileName(STORAGE_CUSTOMER, req, "doc", "uploads");
			HttpUtil.sendText(resp, name + "|" + new String(StorageProxy.get(STORAGE_CUSTOMER, "uploads", name, false, null), StandardCharsets.UTF_8));
		});
		servlet(ctx, "/helpers", (req, resp) -> {
			// Set before any op, so getHTTPParameter falls back to this attribute when the request
			// has no p parameter.
			req.setAttribute("p", "attr");
			switch (HttpUtil.getHTTPParameter(req, "op")) {
				case "param": HttpUtil.deleteCookie(resp, "old", null);
					HttpUtil.sendText(resp, HttpUtil.getHTTPParameter(req, "p") + "|" + HttpUtil.getCookie(req, "c", "none")); break;
				case "redirect": HttpUtil.redirect(resp, null, "/elsewhere?a=1"); break;
				case "login": HttpUtil.sendError(resp, new LoginException("bad password"), true); break;
				case "soap": HttpUtil.sendSoapError(resp, new Exception("a < b")); break;
				// Stores s-1 under httpSessionId; the session-id op must return that stored value.
				case "session-new": SessionUtil.getNewSession(req); SessionUtil.setObject(req, "httpSessionId", "s-1"); break;
				case "session-id": HttpUtil.sendText(resp, SessionUtil.getSessionId(req)); break;
				case "session-end": SessionUtil.invalidateSession(req); break;
				case "session-get": HttpUtil.sendText(resp, "" + SessionUtil.getObject(req, "httpSessionId")); break;
				// The token must be made for admin@localhost and be recent.
				case "token": HttpUtil.validateToken(req, "admin@localhost"); HttpUtil.sendText(resp, "ok"); break;
				// With MaxHTTPParamLength 10, p may have at most 10 characters, while xmlDoc
				// passes at greater length in the test.
				case "limited": HttpUtil.sendText(resp, HttpUtil.getParameter(req, "p", null) + "|" + HttpUtil.getParameter(req, "xmlDoc", null)
					+ "|" + HttpUtil.getParameter(req, "none", "def")); break;
				// The test expects this value back as a&b in the Set-Cookie header.
				case "set-cookie": HttpUtil.setCookie(resp, "s", "a&amp;b", 60, true, null); break;
				// The one-argument form checks against AdminEmail from the shared properties, so a
				// token for another address is refused.
				case "admin-token": HttpUtil.validateToken(req); HttpUtil.sendText(resp, "ok"); break;
			}
		});
		servlet(ctx, "/saml-post", (req, resp) -> {
			// Bootstrapped on each request, before the builder factory is used.
			DefaultBootstrap.bootstrap();
			AuthnRequest ar = (AuthnRequest) Configuration.getBuilderFactory().getBuilder(AuthnRequest.DEFAULT_ELEMENT_NAME).buildObject(AuthnRequest.DEFAULT_ELEMENT_NAME);
			ar.setID("_req1");
			SingleSignOnService idp = (SingleSignOnService) Configuration.getBuilderFactory().getBuilder(SingleSignOnService.DEFAULT_ELEMENT_NAME).buildObject(SingleSignOnService.DEFAULT_ELEMENT_NAME);
			// The query string with & checks that the template escapes the form action; the relay
			// state carries an & for the same reason.
			idp.setLocation(base + "/idp?a=1&b=2");
			BasicSAMLMessageContext<SAMLObject, AuthnRequest, SAMLObject> mc = new BasicSAMLMessageContext<>();
			mc.setOutboundSAMLMessage(ar);
			mc.setPeerEntityEndpoint(idp);
			mc.setRelayState("back&home");
			mc.setOutboundMessageTransport(new HttpServletResponseAdapter(resp, false));
			// The template is chosen by the vm parameter; names containing simplesign go through
			// the simple-sign encoder.
			String vm = "com/rb/util/progress/auth/saml/" + req.getParameter("vm") + ".vm";
			(vm.contains("simplesign") ? new HTTPPostSimpleSignEncoder(SAMLUtil.getVelocityEngine(), vm, false)
					: new HTTPPostEncoder(SAMLUtil.getVelocityEngine(), vm)).encode(mc);
		});
		// Needs the SAMLProps that SamlIdp's constructor writes, so only the SAML test calls it.
		servlet(ctx, "/saml-login", (req, resp) -> new SAMLAuthnRequest().execute(req, resp, SamlIdp.CUST, req.getParameter("profile")));
		servlet(ctx, "/saml-acs", (req, resp) -> {
			SAMLAuthnResponse saml = new SAMLAuthnResponse();
			// The expected request id comes from the RBAuthRequestID cookie set at login; the
			// reply is the validity, then the mapped user attributes.
			boolean valid = saml.execute(req, HttpUtil.getCookie(req, "RBAuthRequestID", null), SamlIdp.CUST, true, "post");
			HttpUtil.sendText(resp, valid + "|" + saml.getUserAttributes(SamlIdp.CUST, "post"));
		});
		tomcat.start();
		base = "http://127.0.0.1:" + connector.getLocalPort();

		StandIn.start();
		String storage = StandIn.url("storage/");
		// Points W3STORAGE at the StandIn storage URL in both caches, so storage calls for
		// STORAGE_CUSTOMER reach it.
		GlobalCacheService.getComponentSelectorCache().add("W3STORAGE", storage, storage);
		GlobalCacheService.getComponentInfoCache().put(new CompInfo("W3STORAGE", "STORAGE", storage, storage, storage + "servlet/Component",
			"STORAGE|W3STORAGE", RBNode.getNodeName()));
		// Saved before replacement so stop can put the node's own properties back.
		savedProps = GlobalCacheService.getSharedPropsCache().getProps();
		// AdminEmail is the address tokens are checked against; MaxHTTPParamLength 10 is the limit
		// the limited op trips with 11 characters. The SP keystore entries point at the
		// sp-test.p12 file that SamlIdp writes.
		Properties props = new Properties();
		props.setProperty("AdminEmail", "admin@localhost");
		props.setProperty("MaxHTTPParamLength", "10");
		props.setProperty("IsSecureServer", "true");
		props.setProperty("SPKeyStoreFile", "sp-test.p12");
		props.setProperty("SPKeyStorePassword", "sp-pw");
		props.setProperty("SPKeyStoreAlias", "sp");
		GlobalCacheService.getSharedPropsCache().put(new SharedPropsCacheable(props));
	}

	@AfterAll
	static void stop() throws Exception {
		GlobalCacheService.getSharedPropsCache().put(savedProps);
		// Removes only the component info; the selector entry added in start stays.
		GlobalCacheService.getComponentInfoCache().remove("W3STORAGE", RBNode.getNodeName());
		tomcat.stop();
		tomcat.destroy();
	}

	/** Maps a servlet; an exception becomes the library's XML error reply. */
	private static void servlet(Context ctx, String path, Handler h) {
		// Overriding service sends every HTTP method to the handler.
		Tomcat.addServlet(ctx, path, new HttpServlet() {
			@Override
			protected void service(HttpServletRequest req, HttpServletResponse resp) {
				// The false flag gives the XML error reply; the login op passes true to get the
				// JSON reply.
				try { h.handle(req, resp); } catch (Exception ex) { HttpUtil.sendError(resp, ex, false); }
			}
		});
		ctx.addServletMappingDecoded(path, path);
	}

	/**
	 * The filter name is derived from the path, so there is one filter per path. The def is
	 * returned so the caller can add init parameters, which must happen before tomcat.start.
	 */
	private static FilterDef filter(Context ctx, String path, Filter f) {
		FilterDef def = new FilterDef();
		def.setFilterName(path + "-filter");
		def.setFilter(f);
		ctx.addFilterDef(def);
		FilterMap map = new FilterMap();
		map.setFilterName(path + "-filter");
		map.addURLPattern(path);
		ctx.addFilterMap(map);
		return def;
	}

	private static HttpResponse<String> send(HttpRequest.Builder b) throws IOException, InterruptedException {
		return client.send(b.build(), HttpResponse.BodyHandlers.ofString());
	}

	private static HttpRequest.Builder get(String pathAndQuery) {
		return HttpRequest.newBuilder(URI.create(base + pathAndQuery));
	}

	private static HttpRequest.Builder postForm(String path, String form) {
		return get(path).header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
	}

	@Test
	void w1RequestIdFromHeaderOrNewAndClientIpFromForwardedFor() throws Exception {
		// The first X-Forwarded-For entry, trimmed of spaces, becomes the client IP, and the
		// RB-Req-Id header becomes the request id.
		assertEquals("127.0.0.2|req-42", send(get("/log").header("RB-Req-Id", "req-42").header("X-Forwarded-For", " 127.0.0.2 , 127.0.0.3")).body());
		// Without those headers the IP is the socket's address and a new id is made, different for
		// each request.
		String[] made = send(get("/log")).body().split("\\|");
		assertEquals("127.0.0.1", made[0]);
		assertTrue(made[1].length() > 8 && !made[1].equals("null"), made[1]);
		assertNotEquals(made[1], send(get("/log")).body().split("\\|")[1]);
	}

	@Test
	void w5SvgDownloadFromPostedForm() throws Exception {
		String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\"><text>Sales</text></svg>";
		// The parameters field packs exportformat and exportfilename joined by a vertical bar,
		// URL-encoded a second time inside the form.
		HttpResponse<String> r = send(postForm("/svg", "parameters=" + URLEncoder.encode("exportformat=SVG|exportfilename=sales", "UTF-8")
				+ "&stream=" + URLEncoder.encode(svg, "UTF-8")));
		assertEquals(200, r.statusCode());
		assertEquals("image/svg+xml", r.headers().firstValue("Content-Type").get());
		// The file name comes in the extended filename* form with UTF-8.
		assertEquals("attachment;filename*=UTF-8''sales.svg", r.headers().firstValue("Content-Disposition").get());
		assertEquals(svg, r.body());
	}

	@Test
	void w5UnknownFormatIsRefused() throws Exception {
		// Format pdf is rejected with the library's XML error and status 500.
		HttpResponse<String> r = send(postForm("/svg", "exportformat=pdf&stream=%3Csvg%2F%3E"));
		assertEquals(500, r.statusCode());
		assertTrue(r.body().contains("<err>Unsupported conversion format: pdf</err>"), r.body());
	}

	private static HttpRequest.Builder multipart(String fileText) {
		return multipart("/upload", fileText);
	}

	/**
	 * The title holds non-ASCII characters and the file name a Windows path, both sent as UTF-8.
	 */
	private static HttpRequest.Builder multipart(String path, String fileText) {
		String b = "----w3boundary";
		String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nRésumé\r\n"
				+ "--" + b + "\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"C:\\docs\\notes.txt\"\r\nContent-Type: text/plain\r\n\r\n"
				+ fileText + "\r\n--" + b + "--\r\n";
		return get(path).header("Content-Type", "multipart/form-data; boundary=" + b)
				.POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
	}

	@Test
	void w3MultipartFieldsAndFileBecomeAttributes() throws Exception {
		// The body is read as UTF-8 explicitly so the accented title compares equal.
		HttpResponse<String> r = client.send(multipart("hello file").build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		// The path is stripped down to the name after the last backslash.
		assertEquals("Résumé|notes.txt|hello file", r.body());
	}

	@Test
	void w3FileOverMaxSizeIsRefused() throws Exception {
		HttpResponse<String> r = send(multipart("more than twenty bytes of text"));
		assertEquals(500, r.statusCode());
		assertTrue(r.body().contains("exceeds its maximum permitted size"), r.body());
	}

	@Test
	void w4ParametersFallBackToAttributesAndCookies() throws Exception {
		// With no p parameter the attribute is returned, and cookie c gives v1.
		HttpResponse<String> r = send(get("/helpers?op=param").header("Cookie", "c=v1"));
		assertEquals("attr|v1", r.body());
		// deleteCookie sends the cookie empty with Max-Age=0.
		assertTrue(r.headers().firstValue("Set-Cookie").get().startsWith("old=; Max-Age=0;"), r.headers().toString());
		// A real parameter wins over the attribute, and a missing cookie gives the default.
		assertEquals("given|none", send(get("/helpers?op=param&p=given")).body());
	}

	@Test
	void w4RedirectAndErrorReplies() throws Exception {
		HttpResponse<String> r = send(get("/helpers?op=redirect"));
		assertEquals(302, r.statusCode());
		assertEquals("/elsewhere?a=1", r.headers().firstValue("Location").get());

		r = send(get("/helpers?op=login"));
		assertEquals(403, r.statusCode());
		// A LoginException with the JSON flag gives 403 and a fixed message, not the exception's
		// own text.
		assertEquals("{ \"status\": \"login\", \"message\": \"Session expired or invalid login credentials\" }", r.body());

		r = send(get("/helpers?op=soap"));
		assertEquals(500, r.statusCode());
		// The fault string is XML-escaped, so a < b appears as a &lt; b.
		assertTrue(r.body().contains("<faultcode>soapenv:Server.userException</faultcode>")
				&& r.body().contains("<faultstring>a &lt; b</faultstring>"), r.body());
	}

	@Test
	void w4ValidateTokenAcceptsFreshTokenOnly() throws Exception {
		// A token is the compressed address followed by the current time in milliseconds.
		String fresh = CompressionEngine.compressString128("admin@localhost" + System.currentTimeMillis(), true);
		assertEquals("ok", send(get("/helpers?op=token").header("t", fresh)).body());
		// Made 21 minutes in the past, it is refused as expired.
		String old = CompressionEngine.compressString128("admin@localhost" + (System.currentTimeMillis() - 21 * 60_000L), true);
		assertTrue(send(get("/helpers?op=token").header("t", old)).body().contains("Link is no longer valid"));
		String other = CompressionEngine.compressString128("someone@localhost" + System.currentTimeMillis(), true);
		assertTrue(send(get("/helpers?op=token").header("t", other)).body().contains("Invalid internal communications link"));
		assertTrue(send(get("/helpers?op=token")).body().contains("Cannot verify internal communications link"));
	}

	@Test
	void w6PostTemplatesCarryTheAuthnRequestToTheIdp() throws Exception {
		for (String vm : new String[] {"http-post", "http-post-private", "http-post-simplesign", "http-post-simplesign-private"}) {
			// Entities are unescaped first so the form action and values can be matched as plain
			// text.
			String page = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(send(get("/saml-post?vm=" + vm)).body());
			assertTrue(page.contains("<form action=\"" + base + "/idp?a=1&b=2\" method=\"post\">")
					&& page.contains("name=\"RelayState\" value=\"back&home\""), page);
			// The MIME decoder tolerates line breaks inside the base64 value.
			String b64 = page.replaceAll("(?s).*name=\"SAMLRequest\" value=\"([^\"]+)\".*", "$1");
			assertTrue(new String(java.util.Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8).contains("ID=\"_req1\""), page);
		}
	}

	@Test
	void w4SessionKeepsObjectsUntilInvalidated() throws Exception {
		// Keeps only name=value from the Set-Cookie header.
		String cookie = send(get("/helpers?op=session-new")).headers().firstValue("Set-Cookie").get().split(";")[0];
		assertEquals("s-1", send(get("/helpers?op=session-id").header("Cookie", cookie)).body());
		assertEquals("s-1", send(get("/helpers?op=session-get").header("Cookie", cookie)).body());
		send(get("/helpers?op=session-end").header("Cookie", cookie));
		// After invalidation the object is gone, and "" + null gives the text null.
		assertEquals("null", send(get("/helpers?op=session-get").header("Cookie", cookie)).body());
	}

	@Test
	void w6AuthnRequestGoesToTheIdpAndItsSignedResponseGivesTheMappedAttributes() throws Exception {
		// Built before any login request, because its constructor writes the keystore and
		// SAMLProps these requests read.
		SamlIdp idp = new SamlIdp(TestNode.home(), base);
		HttpResponse<String> r = send(get("/saml-login?profile=redirect"));
		assertEquals(302, r.statusCode());
		String location = r.headers().firstValue("Location").get();
		// The redirect binding signs the query, so Signature is a URL parameter.
		assertTrue(location.startsWith(base + "/idp/redirect?SAMLRequest=") && location.contains("&Signature="), location);
		// The request id inside the deflated SAMLRequest must equal the RBAuthRequestID cookie
		// value.
		String id = SamlIdp.requestId(SamlIdp.inflate(location.replaceAll(".*SAMLRequest=([^&]+).*", "$1")));
		assertEquals("RBAuthRequestID=" + id, r.headers().firstValue("Set-Cookie").get().split(";")[0]);

		r = send(get("/saml-login?profile=post"));
		String page = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(r.body());
		assertTrue(page.contains("<form action=\"" + base + "/idp/post\" method=\"post\">"), page);
		String xml = new String(java.util.Base64.getMimeDecoder().decode(page.replaceAll("(?s).*name=\"SAMLRequest\" value=\"([^\"]+)\".*", "$1")), StandardCharsets.UTF_8);
		id = SamlIdp.requestId(xml);
		// The POST binding signs inside the XML instead, so the request carries its own
		// SignatureValue.
		assertTrue(xml.contains("<ds:SignatureValue>"), xml);
		String cookie = r.headers().firstValue("Set-Cookie").get().split(";")[0];
		assertEquals("RBAuthRequestID=" + id, cookie);

		// Signed with the key from the metadata, the response is valid, and mail and uid come back
		// as email and login.
		assertEquals("true|{\"email\":\"ann@example.com\",\"login\":\"ann\"}", acs(cookie, idp.response(id, idp.key)).body());
		// an unsigned assertion is refused (OpenSAML's profile validator fails on the missing signature)
		assertEquals(500, acs(cookie, idp.response(id, null)).statusCode());
		// A signature by a key missing from the metadata is refused as untrusted.
		HttpResponse<String> forged = acs(cookie, idp.response(id, idp.otherKey));
		assertTrue(forged.body().contains("Signature was either invalid or signing key could not be established as trusted"), forged.body());
	}

	private static HttpResponse<String> acs(String cookie, String samlResponse) throws Exception {
		// The base64 response is URL-encoded as a form field, and the cookie carries the expected
		// request id.
		return send(postForm("/saml-acs", "SAMLResponse=" + URLEncoder.encode(samlResponse, "UTF-8")).header("Cookie", cookie));
	}

	@Test
	void w3UploadIsStoredUnderItsOriginalName() throws Exception {
		// The stored name equals the uploaded file's name, and the read-back bytes equal its
		// content.
		assertEquals("notes.txt|stored text", send(multipart("/upload-store", "stored text")).body());
	}

	@Test
	void w3EncryptedCloneOfAnUploadLeavesItsOwnBytesPlain() throws Exception {
		byte[] plain = "plain upload".getBytes(StandardCharsets.UTF_8);
		// A copy of plain goes in, so plain stays unchanged for the comparison.
		FileUpload upload = new FileUpload(plain.clone(), "text/plain", "plain.txt", null);
		upload.clone(STORAGE_CUSTOMER, "uploads", FileUtil.CloneEncryption.ENCRYPT);
		// Encrypting the clone must leave the upload's own data as plain text.
		assertArrayEquals(plain, upload.getData());
	}

	@Test
	void w4ParameterLengthLimitCookieFlagsAndAdminToken() throws Exception {
		assertEquals("attr|<doc>long enough</doc>|def", send(get("/helpers?op=limited&xmlDoc=%3Cdoc%3Elong+enough%3C%2Fdoc%3E")).body());
		assertTrue(send(get("/helpers?op=limited&p=eleven+char")).body().contains("Value of HTTP parameter p is too large: 11 chars"));
		String cookie = send(get("/helpers?op=set-cookie")).headers().firstValue("Set-Cookie").get();
		assertTrue(cookie.startsWith("s=a&b; Max-Age=60;") && cookie.endsWith("; Path=/; Secure; HttpOnly"), cookie);
		assertEquals("ok", send(get("/helpers?op=admin-token").header("t", HttpUtil.getToken())).body());
		assertTrue(send(get("/helpers?op=admin-token").header("t", HttpUtil.getToken("other@localhost"))).body().contains("Invalid internal communications link"));
	}

	@Test
	void w2RequestThatWaitsTooLongGetsTheErrorWithNothingAfterIt() throws Exception {
		// the filter gives up after 20 waits of 3 s
		assertEquals("<ERROR>Component W2NEVER not started</ERROR>", send(get("/never")).body());
	}

	@Test
	void w2RequestWaitsUntilItsComponentTypeIsActive() throws Exception {
		// Sent asynchronously because the filter holds the request until the component type
		// becomes active.
		CompletableFuture<HttpResponse<String>> waiting = client.sendAsync(get("/blocked").build(), HttpResponse.BodyHandlers.ofString());
		// Half a second with no reply shows the request is held.
		Thread.sleep(500);
		assertFalse(waiting.isDone());
		String node = RBNode.getNodeName(), url = base + "/w2";
		// Registers component W2COMP of type W2TYPE on this node with the test's own base URL.
		GlobalCacheService.getComponentInfoCache().put(new CompInfo("W2COMP", "W2TYPE", url, url, url, "W2TYPE|W2COMP", node));
		// Saved so the node state can be put back after the startup task has run.
		RBNodeState state = RBNode.getState();
		try {
			// A startup task with no work; running it releases the held request, as the next
			// assertion shows.
			new StartupTask("W2COMP", "W2TYPE") {
				@Override
				protected void doTask() {
				}
			}.run();
			assertEquals("passed", waiting.get(10, TimeUnit.SECONDS).body());
		} finally {
			// Undoes every registration the test made in the node, cluster and caches, so later
			// tests see them as before.
			RBNode.removeActiveComponent("W2TYPE");
			RBNode.setState(state);
			GlobalClusterService.getCluster().removeMemberAttribute("W2TYPE");
			GlobalCacheService.getComponentStatsCache().removeStats("W2COMP_" + node);
			GlobalCacheService.getComponentSelectorCache().remove("W2COMP", url, url);
			GlobalCacheService.getComponentInfoCache().remove("W2COMP", node);
		}
	}
}
