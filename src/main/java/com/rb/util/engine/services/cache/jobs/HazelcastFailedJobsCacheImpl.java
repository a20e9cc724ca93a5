package com.rb.util.engine.services.cache.jobs;

import com.hazelcast.core.IMap;
import com.rb.util.core.CommonUtil;
import com.rb.util.engine.services.cache.util.HazelcastCacheUtil;
import com.rb.util.system.ValuePredicate;

import java.util.Set;

// Hazelcast Map setting and getting members information.
// Info includes Job Id and DatabaseName of JobExecution.
//Using Hazelcast MAP system store each jobId and dbName when the job get failed. 

public final class HazelcastFailedJobsCacheImpl implements IFailedJobsCache {
  private static final String FAILED_JOBS_CACHE = "rb-failed-jobs-map";
  private final IMap<String, String> m_failedJobsMap;


  /**
   * The holder class defers building the instance and its map lookup until get() is first called,
   * and class initialisation keeps that thread-safe.
   */
  private static final class SingletonHolder {
    private static final IFailedJobsCache instance = new HazelcastFailedJobsCacheImpl();
  }

  private HazelcastFailedJobsCacheImpl() {
    m_failedJobsMap = HazelcastCacheUtil.getMap("rb_global", FAILED_JOBS_CACHE);
  }

  public static final IFailedJobsCache get() {
    return SingletonHolder.instance;
  }


  /**
   * Add Job Id and DatabaseName to the Failed Jobs MAP.
   */
  @Override
  public void addJob(String jobId, String dbName) {
    if (CommonUtil.isNull(jobId) || CommonUtil.isNull(dbName))
      return;

    // put overwrites, so a job id holds one database; adding the same id again moves it to the new
    // dbName.
    m_failedJobsMap.put(jobId, dbName);
  }

  /**
   * Remove all the failed jobs for specific database.
   * @param dbName database.
   */
  @Override
  public void removeAll(String dbName) {
    if (CommonUtil.isNull(dbName))
      return;

    // Matches on the stored value, so every job failed under dbName is dropped whatever its id.
    m_failedJobsMap.removeAll(new ValuePredicate<>(dbName));
  }

  /**
   * Get all failed job ids based on DatabaseName.
   */
  @Override
  public Set<String> getAll(String dbName) {
    // A null dbName gives null, not an empty set, so callers must check for it.
    if (CommonUtil.isNull(dbName))
      return null;

    return m_failedJobsMap.keySet(new ValuePredicate(dbName));
  }

}
