package com.rb.util.remote;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rb.util.core.Log;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.component.CompInfo;
import com.rb.util.engine.services.cluster.GlobalClusterService;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.system.RBNode;
import com.rb.util.system.RBNodeState;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.PlatformServerStub;

/** N11 storage server and N9 platform log, through the customer's storage component at the stand-in. */
class StorageAndLogTest {

	private static PlatformServerStub stub;
	// a customer of the hosted platform, kept on storage component N11STORAGE
	private static final ICustomer CUSTOMER = (ICustomer) Proxy.newProxyInstance(ICustomer.class.getClassLoader(),
		new Class<?>[] { ICustomer.class }, (proxy, method, args) -> {
			switch (method.getName()) {
				case "getId":
					return 77L;
				case "getStorageServer":
					return "N11STORAGE";
				case "getLogLevel":
					return Log.LOG_DETAILS;
				default:
					Class<?> type = method.getReturnType();
					if (type == boolean.class)
						return false;
					return type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
			}
		});

	@BeforeAll
	static void standIn() throws Exception {
		stub = StandIn.start();
		String url = StandIn.url("storage/");
		GlobalCacheService.getComponentSelectorCache().add("N11STORAGE", url, url);
		GlobalCacheService.getComponentInfoCache().put(new CompInfo("N11STORAGE", "STORAGE", url, url, url + "servlet/Component",
			"STORAGE|N11STORAGE", RBNode.getNodeName()));
	}

	@Test
	void filesGoToTheStorageServerAndBack() throws Exception {
		byte[] content = "report".getBytes(StandardCharsets.UTF_8);
		String first = StorageProxy.create(CUSTOMER, "docs", "r.txt", content);
		String second = StorageProxy.create(CUSTOMER, "docs", "r.txt", content);
		assertEquals("r.txt", first);
		assertEquals("r_1.txt", second);
		assertArrayEquals(content, StorageProxy.get(CUSTOMER, "docs", second, false, null));
		assertEquals(12L, StorageProxy.totalLength(CUSTOMER));
		StorageProxy.delete(CUSTOMER, "docs", first);
		assertArrayEquals(new String[] { "r_1.txt" }, StorageProxy.list(CUSTOMER, "docs"));
		RemoteException missing = assertThrows(RemoteException.class, () -> StorageProxy.get(CUSTOMER, "docs", first, false, null));
		assertEquals("File r.txt not found", missing.getMessage());
	}

	@Test
	void onceTheNodeIsActiveLogLinesReachTheActiveStorage() throws Exception {
		GlobalClusterService.getCluster().addMemberAttribute("rb-active-storage-N11STORAGE-attribute", "true");
		RBNodeState state = RBNode.getState();
		RBNode.setState(RBNodeState.ACTIVE);
		try {
			Log.log(CUSTOMER, "n9", "customer line", Log.LOG_IMPORTANT);
			long end = System.currentTimeMillis() + 10000;
			while (!stub.components().logLines().contains("n9: customer line") && System.currentTimeMillis() < end)
				Thread.sleep(50);
			assertTrue(stub.components().logLines().contains("n9: customer line"));
		} finally {
			RBNode.setState(state);
			GlobalClusterService.getCluster().removeMemberAttribute("rb-active-storage-N11STORAGE-attribute");
		}
	}
}
