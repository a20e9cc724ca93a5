package com.rb.util.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

import com.rb.util.web.WebException;
import com.sun.net.httpserver.HttpServer;

/**
 * S6 against a local HTTP server. Only the calls that read no shared properties run here:
 * sendGetRequest, HTTPMultipartClient and the JSON calls read SharedProps.getHTTPReadTimeOut()
 * from the cluster cache, so retries are driven through the retry client they build.
 */
class HTTPClientTest {
	private static HttpServer server;
	private static String base;
	private static final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

	@BeforeAll
	static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// /echo answers 200 with what arrived; /status/N answers N with the body "code N".
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
			byte[] in = ex.getRequestBody().readAllBytes();
			int code = 200;
			String out;
			if (path.startsWith("/status/")) {
				code = Integer.parseInt(path.substring(8));
				out = "code " + code;
			} else {
				out = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
						+ ex.getRequestHeaders().getFirst("X-Tag") + " " + new String(in, StandardCharsets.UTF_8);
			}
			byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(code, bytes.length);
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
		String reply = HTTPClient.sendRequest("PUT", base + "/echo", Map.of("X-Tag", "t1"), Map.of("q", "a b"), "h\u00e9llo");
		assertEquals("PUT q=a+b t1 h\u00e9llo", reply);
	}

	@Test
	void errorStatusGivesWebException() {
		WebException e = assertThrows(WebException.class,
				() -> HTTPClient.sendRequest("POST", base + "/status/500", null, null, "x"));
		assertEquals(500, e.getStatus());
		assertEquals("code 500", e.getResponse());
	}

	@Test
	void retriesFollowStatusCodesNumRetriesAndInterval() throws Exception {
		HTTPClientWrapper client = HTTPClientWrapper.createDefault(Map.of("statusCodes", "502-504,429", "numRetries", "2", "retryInterval", "150"));
		try {
			long t0 = System.currentTimeMillis();
			HTTPResponseWrapper r = client.execute(HTTPRequestWrapper.HTTPRequestBuilder.create("GET", base + "/status/503").build());
			assertEquals(503, r.getStatusCode());
			r.close();
			assertEquals(3, hits.get("/status/503").get());
			assertTrue(System.currentTimeMillis() - t0 >= 300);

			r = client.execute(HTTPRequestWrapper.HTTPRequestBuilder.create("GET", base + "/status/501").build());
			r.close();
			assertEquals(1, hits.get("/status/501").get());
		} finally {
			client.close();
		}
	}
}
