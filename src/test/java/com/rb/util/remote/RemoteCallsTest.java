/*
 * Exercises the proxies that send commands to the master, production, router, config and nginx
 * servers. Each component name is pointed at URLs of the shared StandIn stub through
 * GlobalCacheService's selector and info caches. StandIn.start runs once before all tests, so the
 * node and the stub exist before any URL is built. The N11PROD info that two tests register is
 * removed after all tests. One test runs its own loopback HttpServer instead, to capture the exact
 * request URI.
 */
package com.rb.util.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rb.util.core.RequestData;
import com.rb.util.core.SystemTestResponse;
import com.rb.util.formats.HTTPResponseWrapper;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.component.CompInfo;
import com.rb.util.system.CompProps;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** N11: commands to the platform's other servers, registered at the stand-in's URLs. */
class RemoteCallsTest {

	@BeforeAll
	static void standIn() throws Exception {
		StandIn.start();
	}

	@AfterAll
	static void unregister() {
		// Both the prod and config tests put the N11PROD info under node N11NODE; removing it
		// keeps the entry from lingering in the shared cache.
		GlobalCacheService.getComponentInfoCache().remove("N11PROD", "N11NODE");
	}

	@Test
	void masterAnswersAndItsErrorBecomesARemoteException() throws Exception {
		String url = StandIn.url("master/servlet/Component");
		GlobalCacheService.getComponentSelectorCache().add("MASTER", url, url);
		// The same customer is expected to give 1 and then 2, so each call must reach the server
		// and not return a cached answer.
		assertEquals(1, MasterProxy.getApiHits(4711));
		assertEquals(2, MasterProxy.getApiHits(4711));
		// Customer id 0 draws an error from the server, which the proxy must turn into a
		// RemoteException carrying the server's message.
		RemoteException error = assertThrows(RemoteException.class, () -> MasterProxy.getApiHits(0));
		assertEquals("Missing custId", error.getMessage());
	}

	@Test
	void supportLoginKeepsThePasswordOutOfTheUrl() throws Exception {
		List<String> urls = new ArrayList<>();
		// Port 0 lets the OS choose a free loopback port; the handler records each request URI and
		// answers with the text true.
		HttpServer master = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		master.createContext("/", exchange -> {
			urls.add(exchange.getRequestURI().toString());
			byte[] body = "true".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		master.start();
		String url = "http://127.0.0.1:" + master.getAddress().getPort() + "/master/servlet/Component";
		GlobalCacheService.getComponentSelectorCache().add("MASTER", url, url);
		try {
			assertTrue(MasterProxy.authenticateAPISupportLogin(4714, "ann", "Secret1", "127.0.0.1", 0, false, new RequestData(), 5));
			// The password may travel in the body or headers, but the recorded URI must not
			// contain it; the URI is also the failure message.
			assertFalse(urls.get(0).contains("Secret1"), urls.get(0));
		} finally {
			// Removing the entry in finally keeps MASTER from pointing at a server that is about
			// to stop.
			GlobalCacheService.getComponentSelectorCache().remove("MASTER", url, url);
			master.stop(0);
		}
	}

	@Test
	void prodServerAndRouterAnswerForTheCustomer() throws Exception {
		String url = StandIn.url("prod/servlet/Component");
		GlobalCacheService.getComponentSelectorCache().add("N11PROD", url, url);
		// ROUTER shares the prod URL, so the same stub answers the router lookup.
		GlobalCacheService.getComponentSelectorCache().add("ROUTER", url, url);
		GlobalCacheService.getComponentInfoCache().put(new CompInfo("N11PROD", "PROD", url, url, url, "PROD|N11PROD", "N11NODE"));
		assertEquals(1, ProdServerProxy.getApiHits("N11PROD", 4712));
		String server = RouterProxy.findOrLoadCustomer(4713);
		// Whatever server name the router returns must be one of the PROD component infos known to
		// CompProps, and a second lookup for customer 4713 must return the same name.
		assertTrue(CompProps.getCompInfos("PROD").stream().anyMatch(info -> info.getCompName().equals(server)));
		assertEquals(server, RouterProxy.findOrLoadCustomer(4713));
		// The runtime info is expected to report this JVM's maxMemory, because StandIn starts the
		// stub inside this process.
		assertTrue(RemoteUtil.getRuntimeInfo(url).contains("\"maxMemory\":" + Runtime.getRuntime().maxMemory()));
	}

	@Test
	void configServerOfANodeGivesItsInfoAndRunsTheFileTest() throws Exception {
		String url = StandIn.url("prod/servlet/Component");
		GlobalCacheService.getComponentInfoCache().put(new CompInfo("N11PROD", "PROD", url, url, url, "PROD|N11PROD", "N11NODE"));
		// ConfigProxy finds node N11NODE through the component info just put, and the processor
		// count it reports must match this JVM.
		assertTrue(ConfigProxy.getServerInfo("N11NODE").contains("\"processors\":" + Runtime.getRuntime().availableProcessors()));
		SystemTestResponse test = ConfigProxy.doFileCreateTest("N11NODE");
		assertEquals("Success", test.getResponseStatus());
	}

	@Test
	void nginxPingWithOrWithoutTrailingSlash() throws Exception {
		// checkAlive is called with the URL ending in a slash and then with the slash cut off;
		// both forms must reach the same ping endpoint.
		assertTrue(NginxProxy.checkAlive(StandIn.url("")).contains("\"statusCode\":0"));
		String noSlash = StandIn.url("");
		assertTrue(NginxProxy.checkAlive(noSlash.substring(0, noSlash.length() - 1)).contains("\"statusCode\":0"));
	}

	@Test
	void nginxConfigGivesEnvironmentAndItsFiles() throws Exception {
		// StandIn.start returns the stub that is already running; its nginx directory is where the
		// file listing and the log download are expected to read.
		File logs = new File(StandIn.start().components().nginxDir(), "n11logs");
		FileUtils.writeStringToFile(new File(logs, "access.log"), "GET /", StandardCharsets.UTF_8);
		try {
			assertTrue(NginxProxy.getEnvironmentDetails(StandIn.url("")).contains("\"cloudInstance\":false"));
			// The listing is expected as the bare name of the single file written above.
			assertEquals("access.log", NginxProxy.getDirectoryFilesList(StandIn.url(""), "n11logs"));
			HTTPResponseWrapper file = NginxProxy.getNginxServerLogFile(StandIn.url(""), "n11logs/access.log");
			assertEquals("GET /", file.getContentAsString());
			file.close();
		} finally {
			// Deleting the directory in finally keeps its file out of later listings.
			FileUtils.deleteQuietly(logs);
		}
	}
}
