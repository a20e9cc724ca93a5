/*
 * Contract for named locks shared across the cluster: blocking, timed, or released.
 */
package com.rb.util.engine.services.cache.distlock;

import java.util.concurrent.TimeUnit;

public interface IDistributedLockCache {
  public void lock(String lockName);

  public boolean tryLock(String lockName, long time, TimeUnit timeUnit) throws InterruptedException;

  public void unlock(String lockName);
}
