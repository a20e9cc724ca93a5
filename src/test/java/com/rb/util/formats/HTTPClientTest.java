/*
 * Exercises HTTPClient, HTTPClientWrapper and HTTPMultipartClient against a JDK HttpServer on a
 * free loopback port. The catch-all handler either echoes the method, raw query, X-Tag header and
 * body, or answers with the status taken from a /status/N path; /json echoes what a JSON call
 * sends. Each request is counted per path in a shared map, which lets the retry tests assert how
 * many attempts reached the server. The map is never reset, so each test that counts hits uses a
 * status path of its own.
 */
package com.rb.util.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.rb.util.TestNode;
import com.rb.util.web.HttpUtil;
import com.rb.util.web.WebException;
import com.sun.net.httpserver.HttpServer;

/**
 * S6 against a local HTTP server. sendGetRequest, HTTPMultipartClient and the JSON calls read their
 * timeouts from the shared properties of the test node.
 */
class HTTPClientTest {
	private static HttpServer server;
	private static String base;
	/**
	 * Keyed by request path and shared by all tests; reusing a counted path in another test would
	 * add to its count.
	 */
	private static final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

	@BeforeAll
	static void start() throws Exception {
		TestNode.start();
		// Port 0 lets the system choose a free port; base reads the real port only after start.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// /echo answers 200 with what arrived; /status/N answers N with the body "code N".
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// Counted before anything else, so every attempt, retried or not, shows in the map.
			hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
			byte[] in = ex.getRequestBody().readAllBytes();
			int code = 200;
			String out;
			if (path.startsWith("/status/")) {
				// substring(8) skips the eight characters of "/status/", so "/status/503" answers
				// 503.
				code = Integer.parseInt(path.substring(8));
				out = "code " + code;
			} else {
				// A request without a query or without X-Tag yields the word "null" in those
				// places, which the multipart and GET assertions rely on.
				out = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
						+ ex.getRequestHeaders().getFirst("X-Tag") + " " + new String(in, StandardCharsets.UTF_8);
			}
			byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(code, bytes.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes);
			}
		});
		// /json answers what arrived of a JSON request: method, Content-Type, Accept, Authorization, body
		server.createContext("/json", ex -> {
			// Missing headers appear as "null", so a reply shows which of Content-Type, Accept and
			// Authorization were sent.
			String out = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " "
					+ ex.getRequestHeaders().getFirst("Accept") + " " + ex.getRequestHeaders().getFirst("Authorization") + " "
					+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes);
			}
		});
		server.start();
		base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@Test
	void sendRequestDeliversBodyHeadersAndParameters() throws Exception {
		// The parameter "a b" arrives form-encoded as a+b, and the non-ASCII body makes the round
		// trip as UTF-8.
		String reply = HTTPClient.sendRequest("PUT", base + "/echo", Map.of("X-Tag", "t1"), Map.of("q", "a b"), "h\u00e9llo");
		assertEquals("PUT q=a+b t1 h\u00e9llo", reply);
	}

	@Test
	void errorStatusGivesWebException() {
		WebException e = assertThrows(WebException.class,
				() -> HTTPClient.sendRequest("POST", base + "/status/500", null, null, "x"));
		// The exception carries both the status and the body the server sent.
		assertEquals(500, e.getStatus());
		assertEquals("code 500", e.getResponse());
	}

	@Test
	void retriesFollowStatusCodesNumRetriesAndInterval() throws Exception {
		// "502-504" is a range and "429" a single code; numRetries 2 means up to three attempts
		// with a 150 ms wait before each retry.
		HTTPClientWrapper client = HTTPClientWrapper.createDefault(Map.of("statusCodes", "502-504,429", "numRetries", "2", "retryInterval", "150"));
		try {
			long t0 = System.currentTimeMillis();
			HTTPResponseWrapper r = client.execute(HTTPRequestWrapper.HTTPRequestBuilder.create("GET", base + "/status/503").build());
			assertEquals(503, r.getStatusCode());
			r.close();
			// One attempt plus two retries gives three hits, and the last 503 response is still
			// returned instead of thrown.
			assertEquals(3, hits.get("/status/503").get());
			// Two waits of 150 ms make at least 300 ms in total.
			assertTrue(System.currentTimeMillis() - t0 >= 300);

			// 501 lies outside both the range and 429, so it gets no retry.
			r = client.execute(HTTPRequestWrapper.HTTPRequestBuilder.create("GET", base + "/status/501").build());
			r.close();
			assertEquals(1, hits.get("/status/501").get());
		} finally {
			client.close();
		}
	}

	@Test
	void statusCodesWrittenWithSpacesAreRetried() throws Exception {
		// Spaces around the dash and the comma must not stop the codes being recognised; one retry
		// gives two hits for 429.
		HTTPClientWrapper client = HTTPClientWrapper.createDefault(Map.of("statusCodes", "500 - 502, 429", "numRetries", "1", "retryInterval", "10"));
		try {
			HTTPResponseWrapper r = client.execute(HTTPRequestWrapper.HTTPRequestBuilder.create("GET", base + "/status/429").build());
			assertEquals(429, r.getStatusCode());
			r.close();
			assertEquals(2, hits.get("/status/429").get());
		} finally {
			client.close();
		}
	}

	@Test
	void sendGetRequestSendsHeadersAndRetriesAnErrorByItsRetryParams() throws Exception {
		// The query comes from the URL itself and the body is empty, hence the trailing space.
		assertEquals("GET a=1 t2 ", HTTPClient.sendGetRequest(base + "/echo?a=1", Map.of("X-Tag", "t2"), "UTF-8", null));
		WebException e = assertThrows(WebException.class, () -> HTTPClient.sendGetRequest(base + "/status/502", null, "UTF-8",
				Map.of("statusCodes", "502", "numRetries", "1", "retryInterval", "10")));
		assertEquals(502, e.getStatus());
		assertEquals("code 502", e.getResponse());
		// One retry gives two hits, after which the final 502 is raised with its body.
		assertEquals(2, hits.get("/status/502").get());
	}

	@Test
	void multipartRequestSendsTextAndBinaryParts() throws Exception {
		String reply = HTTPMultipartClient.sendRequest(base + "/echo", Map.of("note", "h\u00e9", "file", new byte[] { 'B', 'I', 'N' }),
				Map.of("X-Tag", "t3"), false, null);
		// No query and a POST method; the X-Tag header still arrives.
		assertTrue(reply.startsWith("POST null t3 "));
		assertTrue(reply.contains("name=\"note\"") && reply.contains("h\u00e9"));
		// A byte-array value becomes a file part whose filename equals the field name, while a
		// string value becomes a plain text part.
		assertTrue(reply.contains("name=\"file\"; filename=\"file\"") && reply.contains("BIN"));
		// Null parts and headers are accepted, and an error status still raises WebException.
		assertThrows(WebException.class, () -> HTTPMultipartClient.sendRequest(base + "/status/400", null, null, false, null));
	}

	@Test
	void jsonRequestSendsBodyTypeAndBasicAuthAndErrorsGiveWebException() throws Exception {
		String reply = HTTPMultipartClient.sendJSONRequest(base + "/json", "{\"a\":1}", "post", null, "u", "p",
				Map.of("Authorization", "other"));
		// The method "post" is sent as POST, JSON type and Accept are set, and the Basic header
		// built from u and p takes the place of the "other" Authorization passed in the map.
		assertEquals("POST application/json; charset=UTF-8 application/json " + HttpUtil.getBasicAuthentication("u", "p") + " {\"a\":1}", reply);
		// With a null method the call is a GET, and neither the JSON headers nor the "{}" body
		// reach the server.
		assertEquals("GET null null null ", HTTPMultipartClient.sendJSONRequest(base + "/json", "{}", null, null, null, null, null));
		WebException e = assertThrows(WebException.class,
				() -> HTTPMultipartClient.sendJSONRequest(base + "/status/404", "{}", "PUT", null, null, null, null));
		assertEquals(404, e.getStatus());
		assertEquals("code 404", e.getResponse());
	}

	@Test
	void jsonRequestGetStreamLeavesTheBodyToTheCaller() throws Exception {
		// The given type "text/json" is sent with "; charset=UTF-8" added; the caller owns the
		// stream and closes it here.
		try (InputStream in = HTTPMultipartClient.sendJSONRequestGetStream(base + "/json", "[]", "PUT", "text/json", null, null, null)) {
			assertEquals("PUT text/json; charset=UTF-8 application/json null []", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// An error status raises WebException instead of returning a stream.
		assertThrows(WebException.class,
				() -> HTTPMultipartClient.sendJSONRequestGetStream(base + "/status/401", null, "GET", null, null, null, null));
	}
}
