/*
 * Starts a second Hazelcast member from the same cluster-config.xml next to the test node's
 * rb_global instance, tags it with the node name "node-two" and registers a component for it and
 * one for the local node. It then shuts the second member down. The test expects the cluster
 * service to remove every cache entry of the departed node (component info, stats and selector
 * URLs) while the local node's entries stay.
 */
package com.rb.util.engine.services.cluster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hazelcast.config.Config;
import com.hazelcast.config.XmlConfigBuilder;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.rb.util.TestNode;
import com.rb.util.core.ConfigError;
import com.rb.util.core.FileUtil;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.component.CompInfo;
import com.rb.util.engine.services.cache.stats.component.ComponentStats;
import com.rb.util.system.RBNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** N2: a second member joins from the same cluster config; when it leaves, its node is cleaned up. */
class MemberLeavesTest {

	@BeforeAll
	static void node() throws Exception {
		TestNode.start();
	}

	private static void register(String compName, String node, String internalURL) {
		GlobalCacheService.getComponentInfoCache().put(new CompInfo(compName, "PROD", internalURL, internalURL, internalURL, "sig", node));
		// Each component is written to the info, stats and selector caches so the test can check
		// that cleanup reaches all three.
		GlobalCacheService.getComponentStatsCache().addStats(new ComponentStats(compName, node, "PROD"));
		GlobalCacheService.getComponentSelectorCache().add(compName, internalURL, internalURL);
	}

	@Test
	void theLeavingNodesEntriesAreRemovedAndTheOthersStay() throws Exception {
		Config config;
		try (InputStream in = new FileInputStream(new File(FileUtil.getConfigDir(), "cluster-config.xml"))) {
			config = new XmlConfigBuilder(in).build();
		}
		// A distinct instance name keeps the new member from clashing with the existing rb_global
		// instance in this JVM.
		config.setInstanceName("rb_second");
		// join the first member where it is, even when other JVMs hold the lower ports
		com.hazelcast.nio.Address first = Hazelcast.getHazelcastInstanceByName("rb_global").getCluster().getLocalMember().getAddress();
		config.getNetworkConfig().getJoin().getTcpIpConfig().setMembers(java.util.Arrays.asList(first.getHost() + ":" + first.getPort()));
		HazelcastInstance second = Hazelcast.newHazelcastInstance(config);
		// Cleanup finds the departed node's entries through this attribute, so it must match the
		// node passed to register.
		second.getCluster().getLocalMember().setStringAttribute("rb-node-name-attribute", "node-two");
		assertEquals(2, GlobalClusterService.getCluster().getMemberAddresses().length);

		register("N2PROD", "node-two", "http://127.0.0.1:8092/n2");
		register("N2STAY", RBNode.getNodeName(), "http://127.0.0.1:8091/n2");

		second.shutdown();
		// Cleanup happens after the member leaves, so the test polls for up to 100 × 100 ms before
		// checking.
		for (int i = 0; i < 100 && GlobalCacheService.getComponentInfoCache().get("N2PROD", "node-two") != null; i++) {
			Thread.sleep(100);
		}
		assertNull(GlobalCacheService.getComponentInfoCache().get("N2PROD", "node-two"));
		assertTrue(GlobalCacheService.getComponentStatsCache().getByName("N2PROD").isEmpty());
		assertThrows(ConfigError.class, () -> GlobalCacheService.getComponentSelectorCache().getInternalURL("N2PROD"));

		assertNotNull(GlobalCacheService.getComponentInfoCache().get("N2STAY", RBNode.getNodeName()));
		assertEquals(1, GlobalCacheService.getComponentStatsCache().getByName("N2STAY").size());
		assertEquals("http://127.0.0.1:8091/n2", GlobalCacheService.getComponentSelectorCache().getInternalURL("N2STAY"));
		// Only the original member remains once the second has left.
		assertEquals(1, GlobalClusterService.getCluster().getMemberAddresses().length);
	}
}
