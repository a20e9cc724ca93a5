/*
 * Drives storage, search and log traffic for one test customer through proxies. The component
 * names N11STORAGE and N11SEARCH are registered before all tests, at paths on the StandIn stub and
 * under this node's name. Storage calls create, read, size, list and delete files, and search
 * calls index and query. Log and analytics lines arrive after a delay, so those tests poll with a
 * ten-second limit. Cluster member attributes that mark a member active are removed in finally,
 * leaving the cluster as it was.
 */
package com.rb.util.remote;

import com.rb.util.TestCustomer;
import java.util.function.Supplier;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rb.util.core.AnalyticsLog;
import com.rb.util.core.Language;
import com.rb.util.core.Log;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.component.CompInfo;
import com.rb.util.engine.services.cache.config.sharedprops.SharedPropsCacheable;
import com.rb.util.engine.services.cluster.GlobalClusterService;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.system.RBNode;
import com.rb.util.system.RBNodeState;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.PlatformServerStub;

/** N11 storage and search servers and N9 platform logs, through the customer's components at the stand-in. */
class StorageAndLogTest {

	/**
	 * Kept so the log test can read the lines the stub received.
	 */
	private static PlatformServerStub stub;
	// a customer of the hosted platform, kept on storage component N11STORAGE
	private static final ICustomer CUSTOMER = TestCustomer.of(Map.of("getId", 77L, "getStorageServer", "N11STORAGE",
		"getSearchServer", "N11SEARCH", "getLanguage", (Supplier<Language>) Language::getDefault, "getLogLevel", Log.LOG_DETAILS));

	@BeforeAll
	static void standIn() throws Exception {
		stub = StandIn.start();
		// The storage URL ends in a slash and its component info appends servlet/Component to it,
		// while search is registered with the full servlet path.
		String url = StandIn.url("storage/");
		GlobalCacheService.getComponentSelectorCache().add("N11STORAGE", url, url);
		String search = StandIn.url("search/servlet/Component");
		GlobalCacheService.getComponentSelectorCache().add("N11SEARCH", search, search);
		// Both infos use RBNode.getNodeName(), so the components count as living on this node; the
		// AfterAll removal uses the same name and node pair.
		GlobalCacheService.getComponentInfoCache().put(new CompInfo("N11SEARCH", "SEARCH", url, url, search, "SEARCH|N11SEARCH", RBNode.getNodeName()));
		GlobalCacheService.getComponentInfoCache().put(new CompInfo("N11STORAGE", "STORAGE", url, url, url + "servlet/Component",
			"STORAGE|N11STORAGE", RBNode.getNodeName()));
	}

	@AfterAll
	static void unregister() {
		GlobalCacheService.getComponentInfoCache().remove("N11SEARCH", RBNode.getNodeName());
		GlobalCacheService.getComponentInfoCache().remove("N11STORAGE", RBNode.getNodeName());
	}

	@Test
	void filesGoToTheStorageServerAndBack() throws Exception {
		byte[] content = "report".getBytes(StandardCharsets.UTF_8);
		String first = StorageProxy.create(CUSTOMER, "docs", "r.txt", content);
		// Creating the same name twice makes the server pick a free name: r.txt first, then
		// r_1.txt, with the suffix placed before the extension.
		String second = StorageProxy.create(CUSTOMER, "docs", "r.txt", content);
		assertEquals("r.txt", first);
		assertEquals("r_1.txt", second);
		assertArrayEquals(content, StorageProxy.get(CUSTOMER, "docs", second, false, null));
		// totalLength counts both six-byte copies: 6 + 6 = 12.
		assertEquals(12L, StorageProxy.totalLength(CUSTOMER));
		StorageProxy.delete(CUSTOMER, "docs", first);
		assertArrayEquals(new String[] { "r_1.txt" }, StorageProxy.list(CUSTOMER, "docs"));
		// Once the first file is deleted, reading it fails with the server's not-found message
		// wrapped in a RemoteException.
		RemoteException missing = assertThrows(RemoteException.class, () -> StorageProxy.get(CUSTOMER, "docs", first, false, null));
		assertEquals("File r.txt not found", missing.getMessage());
	}

	@Test
	void onceTheNodeIsActiveLogLinesReachTheActiveStorage() throws Exception {
		// The attribute marks N11STORAGE's member as the active storage and the node is set
		// ACTIVE, the condition the test name gives for shipping log lines; both changes are
		// undone in finally.
		GlobalClusterService.getCluster().addMemberAttribute("rb-active-storage-N11STORAGE-attribute", "true");
		RBNodeState state = RBNode.getState();
		RBNode.setState(RBNodeState.ACTIVE);
		try {
			Log.log(CUSTOMER, "n9", "customer line", Log.LOG_IMPORTANT);
			// Delivery is not immediate, so the test polls the stub's received lines every 50 ms
			// for up to 10 seconds before asserting.
			long end = System.currentTimeMillis() + 10000;
			while (!stub.components().logLines().contains("n9: customer line") && System.currentTimeMillis() < end)
				Thread.sleep(50);
			assertTrue(stub.components().logLines().contains("n9: customer line"));
		} finally {
			RBNode.setState(state);
			GlobalClusterService.getCluster().removeMemberAttribute("rb-active-storage-N11STORAGE-attribute");
		}
	}

	@Test
	void indexedRecordsAreFoundOnTheActiveSearchNode() throws Exception {
		SearchProxy.addIndex(CUSTOMER, 5, 1001);
		SearchProxy.addIndex(CUSTOMER, 5, 2001);
		// The batch adds 1002 and removes 1001, leaving 1002 and 2001 indexed.
		SearchProxy.sendBatch(CUSTOMER, Map.of("1002", "addIndex", "1001", "removeIndex"));
		// the search server marks its member as the active one
		GlobalClusterService.getCluster().addMemberAttribute("rb-active-search-N11SEARCH-attribute", "true");
		try {
			// Query 100 returns 1002 alone because 1001 was removed, and query 001 returns 2001;
			// each hit comes back as id#score.
			assertEquals("1002#1.0", SearchProxy.search(CUSTOMER, null, "100", -1));
			assertEquals("2001#1.0", SearchProxy.search(CUSTOMER, null, "001", 5));
		} finally {
			GlobalClusterService.getCluster().removeMemberAttribute("rb-active-search-N11SEARCH-attribute");
		}
	}

	@Test
	void analyticsLogWritesTheFeatureLine() throws Exception {
		// The shared props are saved and put back in finally because the test replaces them with a
		// set that holds only the analytics settings.
		SharedPropsCacheable before = GlobalCacheService.getSharedPropsCache().getProps();
		File file = File.createTempFile("analytics", ".log");
		file.deleteOnExit();
		Properties props = new Properties();
		props.setProperty("AnalyticsLogEnabled", "true");
		props.setProperty("AnalyticsLogLocation", file.getAbsolutePath());
		GlobalCacheService.getSharedPropsCache().put(new SharedPropsCacheable(props));
		try {
			// The line goes to the file named by AnalyticsLogLocation; the asserts expect customer
			// id 77 with type Paid, then the feature name, and the extra key/value pair last.
			AnalyticsLog.log(null, CUSTOMER, "CreateApps", "AppID", "9");
			long end = System.currentTimeMillis() + 10000;
			// The file is written after a delay, so the test polls until it has content.
			while (file.length() == 0 && System.currentTimeMillis() < end)
				Thread.sleep(50);
			String line = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			assertTrue(line.contains("{_CID=77},{_CTY=Paid}"), line);
			assertTrue(line.contains("{_FE=CreateApps}"), line);
			assertTrue(line.trim().endsWith("{AppID=9}"), line);
		} finally {
			GlobalCacheService.getSharedPropsCache().put(before);
		}
	}
}
