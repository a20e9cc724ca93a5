/*
 * Checks that the web proxy service pushes the component topology to a proxy registered in the
 * global cache, with the server from StandIn acting as that proxy. Each test caches components on
 * nodes N10A and N10B and reads the result back from the stub as a map keyed by component name.
 * The AfterEach removes the proxy entry and both components so one test's cache state does not
 * leak into the next. The stub itself is started once and is not reset, so its topology can keep
 * entries from earlier tests.
 */
package com.rb.util.engine.services.webproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.component.CompInfo;
import com.rb.util.engine.services.cache.config.webproxy.WebProxyInfo;
import com.rb.util.remote.StandIn;
import com.rb.util.system.CompProps;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.PlatformServerStub;

/** N10: the web proxies' topology follows the components. */
class WebProxyTopologyTest {

	/**
	 * Shared by every test and started once in standIn; its topology is never cleared between
	 * tests.
	 */
	private static PlatformServerStub stub;
	private final CompInfo prod = new CompInfo("N10PROD", "PROD", "http://127.0.0.1:8091/prod", "http://localhost:8091/prod",
		"http://127.0.0.1:8091/prod/servlet/Component", "PROD|N10PROD", "N10A");
	/**
	 * On node N10B, so hiding N10A must leave this component on the proxy.
	 */
	private final CompInfo search = new CompInfo("N10SEARCH", "SEARCH", "http://127.0.0.1:8092/search", "http://localhost:8092/search",
		"http://127.0.0.1:8092/search/servlet/Component", "SEARCH|N10SEARCH", "N10B");

	@BeforeAll
	static void standIn() throws Exception {
		stub = StandIn.start();
	}

	@AfterEach
	void removeProxyAndComponents() {
		// The cache key is the name of a WebProxyInfo built from the same URL the tests register,
		// so this removes exactly that proxy.
		GlobalCacheService.getWebProxyInfoCache().remove(new WebProxyInfo(StandIn.url("")).getName());
		GlobalCacheService.getComponentInfoCache().remove("N10PROD", "N10A");
		GlobalCacheService.getComponentInfoCache().remove("N10SEARCH", "N10B");
	}

	@Test
	void withNoProxyNothingIsSent() {
		// A snapshot is taken rather than expecting an empty map, because earlier tests may have
		// left entries in the stub.
		Map<String, JsonNode> before = stub.components().topology();
		GlobalCacheService.getComponentInfoCache().put(prod);
		WebProxyService.getWebProxy().addConfig(prod);
		WebProxyService.getWebProxy().updateConfig();
		assertEquals(before, stub.components().topology());
		// Without this check the equality above would also pass if N10PROD had already been sent
		// before the snapshot.
		assertFalse(before.containsKey("N10PROD"));
	}

	@Test
	void addUpdateRemoveAndClearReachTheProxy() throws Exception {
		GlobalCacheService.getWebProxyInfoCache().put(new WebProxyInfo(StandIn.url("")));
		IWebProxy proxy = WebProxyService.getWebProxy();
		GlobalCacheService.getComponentInfoCache().put(prod);
		proxy.addConfig(prod);
		// addConfig alone delivers prod to the proxy, with no updateTopology call needed.
		JsonNode entry = stub.components().topology().get("N10PROD");
		assertEquals("127.0.0.1", entry.path("hostName").asText());
		assertEquals(8091, entry.path("port").asInt());
		assertEquals("PROD", entry.path("componentType").asText());

		GlobalCacheService.getComponentInfoCache().put(search);
		// search was only put in the cache, so its appearance shows that updateTopology sends the
		// whole cached topology.
		proxy.updateTopology(new WebProxyInfo(StandIn.url("")));
		assertTrue(stub.components().topology().containsKey("N10SEARCH"));

		// Removing only search must leave prod in place.
		proxy.removeConfig(List.of(search), false);
		Map<String, JsonNode> topology = stub.components().topology();
		assertFalse(topology.containsKey("N10SEARCH"));
		assertTrue(topology.containsKey("N10PROD"));

		// clearConfig leaves the proxy's topology empty, including any entries from earlier tests.
		proxy.clearConfig();
		assertTrue(stub.components().topology().isEmpty());
	}

	@Test
	void hidingANodeRemovesItsComponentsFromTheProxy() throws Exception {
		GlobalCacheService.getWebProxyInfoCache().put(new WebProxyInfo(StandIn.url("")));
		GlobalCacheService.getComponentInfoCache().put(prod);
		GlobalCacheService.getComponentInfoCache().put(search);
		WebProxyService.getWebProxy().updateTopology(new WebProxyInfo(StandIn.url("")));
		// No updateTopology follows, so hiding the node is enough to take N10PROD off the proxy
		// while N10SEARCH on N10B stays.
		CompProps.hideFromTopology("N10A");
		Map<String, JsonNode> topology = stub.components().topology();
		assertFalse(topology.containsKey("N10PROD"));
		assertTrue(topology.containsKey("N10SEARCH"));
	}
}
