/*
 * Starts a minimal PROD component on the test node and stops it. The test checks that start
 * registers the component in the cluster and caches and sets the node ACTIVE, and that stop
 * reverses all of this. A second test runs a StartupTask whose component has no cached info and
 * expects it to fail.
 */
package com.rb.util.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rb.util.TestNode;
import com.rb.util.core.StartupException;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.component.CompInfo;
import com.rb.util.engine.services.cluster.GlobalClusterService;

import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/**
 * N1: a webapp's component starts on the node and stops. Runs last: stopping the node's only
 * component shuts the node's thread pool and the cluster.
 */
@Order(Integer.MAX_VALUE)
class ComponentStartupTest {

	/** The smallest component a webapp hands in. */
	static final class ProdComponent extends SystemComponent {
		@Override
		protected StartupTask getStartupTask(ServletContext servletContext) {
			// The task does nothing of its own, so everything the test observes comes from
			// SystemComponent and StartupTask.
			return new StartupTask(m_compName, m_compType) {
				@Override
				protected void doTask() {
				}
			};
		}
	}

	@BeforeAll
	static void node() throws Exception {
		TestNode.start();
	}

	@Test
	void startRegistersTheComponentAndActivatesTheNodeThenStopRemovesIt() throws Exception {
		String node = RBNode.getNodeName();
		// the master keeps the component infos of every node in the cache
		GlobalCacheService.getComponentInfoCache().put(new CompInfo("PROD1", "PROD", "http://127.0.0.1:8080/prod1",
			"http://localhost:8080/prod1", "http://localhost:8080/prod1", "sig", node));
		// A JDK dynamic proxy serves as the servlet context: getServerInfo returns a fixed string
		// and every other method returns null.
		ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { ServletContext.class }, (proxy, method, args) -> "getServerInfo".equals(method.getName()) ? "Test/1.0" : null);

		SystemComponent comp = new ProdComponent();
		// The component is started by type only; the asserts show it takes the name PROD1 from the
		// info cached for this node.
		comp.start("PROD", context);
		assertEquals(RBNodeState.ACTIVE, RBNode.getState());
		assertTrue(RBNode.hasActiveComponent("PROD"));
		assertTrue(GlobalClusterService.getCluster().checkAttribute("PROD", "PROD1"));
		assertEquals(1, GlobalCacheService.getComponentStatsCache().getByName("PROD1").size());
		assertEquals("http://127.0.0.1:8080/prod1", GlobalCacheService.getComponentSelectorCache().getInternalURL("PROD1"));
		assertEquals("sig", comp.getSignature());

		// PROD1 is the node's only component, so stopping it moves the node to SHUTDOWN and stops
		// the cluster.
		comp.stop();
		assertFalse(RBNode.hasActiveComponent("PROD"));
		assertEquals(RBNodeState.SHUTDOWN, RBNode.getState());
		assertFalse(GlobalClusterService.getCluster().isRunning());
	}

	@Test
	void aComponentWithoutInfoFailsToStart() {
		// No info is cached for N1NOINFO, so running the task must throw and leave no active
		// SEARCH component.
		StartupTask task = new StartupTask("N1NOINFO", "SEARCH") {
			@Override
			protected void doTask() {
			}
		};
		assertThrows(StartupException.class, task::run);
		assertFalse(RBNode.hasActiveComponent("SEARCH"));
	}
}
