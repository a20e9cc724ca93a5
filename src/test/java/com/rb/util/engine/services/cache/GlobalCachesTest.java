/*
 * Exercises the cluster-wide caches that GlobalCacheService returns once TestNode has started: the
 * component URL selector, the distributed lock, the events counter, component properties and
 * failed jobs. Each test uses its own keys (N3SEL, n3-lock, 31, N3PROD, dbA and dbB), so the
 * shared node state does not clash between tests.
 */
package com.rb.util.engine.services.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rb.util.TestNode;
import com.rb.util.core.ConfigError;
import com.rb.util.engine.services.cache.compselector.IComponentSelectorCache;
import com.rb.util.engine.services.cache.config.component.ComponentProperties;
import com.rb.util.engine.services.cache.distlock.IDistributedLockCache;
import com.rb.util.engine.services.cache.eventscounter.IEventsCounterCache;
import com.rb.util.engine.services.cache.jobs.IFailedJobsCache;

import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** N3: the cluster-wide caches of GlobalCacheService on the test node. */
class GlobalCachesTest {

	@BeforeAll
	static void node() throws Exception {
		TestNode.start();
	}

	@Test
	void selectorTurnsRoundTheUrlsAndAnUnknownComponentIsAConfigError() {
		IComponentSelectorCache selector = GlobalCacheService.getComponentSelectorCache();
		selector.add("N3SEL", "http://127.0.0.1:8081/s", "http://localhost:8081/s");
		selector.add("N3SEL", "http://127.0.0.1:8082/s", "http://localhost:8082/s");
		// With two URLs registered, successive calls alternate, so the third call returns the
		// first URL again.
		String first = selector.getInternalURL("N3SEL");
		String second = selector.getInternalURL("N3SEL");
		assertFalse(first.equals(second));
		assertEquals(first, selector.getInternalURL("N3SEL"));
		selector.remove("N3SEL", "http://127.0.0.1:8081/s", "http://localhost:8081/s");
		// After the 8081 pair is removed only 8082 is left, and getComponentURL returns the second
		// URL passed to add.
		assertEquals("http://localhost:8082/s", selector.getComponentURL("N3SEL"));
		assertThrows(ConfigError.class, () -> selector.getInternalURL("N3NONE"));
	}

	@Test
	void lockKeepsOtherThreadsOutUntilUnlocked() throws Exception {
		IDistributedLockCache locks = GlobalCacheService.getDistributedLockCache();
		locks.lock("n3-lock");
		try {
			// supplyAsync runs on another thread, so the lock held here makes its 100 ms tryLock
			// fail.
			assertFalse(CompletableFuture.supplyAsync(() -> tryLockAndRelease(locks)).get());
		} finally {
			locks.unlock("n3-lock");
		}
		// After unlock, the other thread gets the lock and releases it straight away.
		assertTrue(CompletableFuture.supplyAsync(() -> tryLockAndRelease(locks)).get());
	}

	private static boolean tryLockAndRelease(IDistributedLockCache locks) {
		try {
			// The lock is released in the same call when taken, so no caller is left holding it.
			boolean got = locks.tryLock("n3-lock", 100, TimeUnit.MILLISECONDS);
			if (got) locks.unlock("n3-lock");
			return got;
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void eventsCounterCountsDownToMinusOne() {
		IEventsCounterCache counter = GlobalCacheService.getEventsCounterCache();
		// For key 31 the calls return 2, 1, 0 and then -1, and a later get also gives -1.
		assertEquals(2, counter.getAndDecrement(31, 2));
		assertEquals(1, counter.getAndDecrement(31, 2));
		assertEquals(0, counter.getAndDecrement(31, 2));
		assertEquals(-1, counter.getAndDecrement(31, 2));
		assertEquals(-1, counter.get(31, 2));
		// Key 0 returns -1 on its first call.
		assertEquals(-1, counter.getAndDecrement(0, 2));
	}

	@Test
	void componentPropertiesAndFailedJobs() {
		ComponentProperties props = new ComponentProperties("N3PROD", "PROD");
		props.setDisplayName("Production 3");
		props.setPower(2.5);
		GlobalCacheService.getComponentPropertiesCache().put(props);
		assertEquals("Production 3", GlobalCacheService.getComponentPropertiesCache().getDisplayName("N3PROD"));
		assertEquals(2.5, GlobalCacheService.getComponentPropertiesCache().getPower("N3PROD"));
		// An unknown component reports a power of 0 rather than failing.
		assertEquals(0, GlobalCacheService.getComponentPropertiesCache().getPower("N3NONE"));

		IFailedJobsCache jobs = GlobalCacheService.getFailedJobsCache();
		jobs.addJob("j1", "dbA");
		jobs.addJob("j2", "dbA");
		jobs.addJob("j3", "dbB");
		// Jobs are grouped by their second argument, and removeAll clears only that group.
		assertEquals(Set.of("j1", "j2"), jobs.getAll("dbA"));
		jobs.removeAll("dbA");
		assertTrue(jobs.getAll("dbA").isEmpty());
		assertEquals(Set.of("j3"), jobs.getAll("dbB"));
	}
}
