package com.rb.util.engine.services.cache.jobs;

import java.util.Set;

//Using Hazelcast MAP system store each jobId and dbName when the job get failed. 

public interface IFailedJobsCache {

  // Add Job Id and DatabaseName to the Failed Jobs MAP.
  public void addJob(String jobId, String dbName);

  // Remove all the failed jobs for specific database.
  public void removeAll(String dbName);

  // Get all failed job ids based on DatabaseName.
  public Set<String> getAll(String dbName);

}
