/*
 * Offers named cluster-wide locks by locking keys of a Hazelcast distributed map whose values are
 * never written here; the key lock itself is the lock. Hazelcast ties each key lock to the locking
 * thread, so a lock or a successful tryLock must be released by unlock on that same thread. A name
 * that CommonUtil.isNull rejects makes each method return at once without locking or unlocking.
 */
package com.rb.util.engine.services.cache.distlock;

import com.hazelcast.core.IMap;
import com.rb.util.core.CommonUtil;
import com.rb.util.engine.services.cache.util.HazelcastCacheUtil;

import java.util.concurrent.TimeUnit;

public final class HazelcastDistributedLockCacheImpl implements IDistributedLockCache {
  private static final String DISTRIBUTED_LOCK_CACHE = "rb-dist-lock-cache";

  private final IMap<String, String> m_distributedLockMap;

  private static final class SingletonHolder {
    private static final IDistributedLockCache instance = new HazelcastDistributedLockCacheImpl();
  }

  private HazelcastDistributedLockCacheImpl() {
    m_distributedLockMap = HazelcastCacheUtil.getMap("rb_global", DISTRIBUTED_LOCK_CACHE);
  }

  public static final IDistributedLockCache get() {
    return SingletonHolder.instance;
  }

  @Override
  public void lock(String lockName) {
    if (CommonUtil.isNull(lockName)) {
      return;
    }
    m_distributedLockMap.lock(lockName);
  }

  @Override
  public boolean tryLock(String lockName, long time, TimeUnit timeUnit) throws InterruptedException {
    // A negative time or a null unit returns false without trying, the same result as a timeout.
    if (CommonUtil.isNull(lockName) || time < 0 || timeUnit == null) {
      return false;
    }
    return m_distributedLockMap.tryLock(lockName, time, timeUnit);
  }

  @Override
  public void unlock(String lockName) {
    if (CommonUtil.isNull(lockName)) {
      return;
    }
    m_distributedLockMap.unlock(lockName);
  }
}
