/*
 * Contract for seeding, overwriting and reading one shared login statistics record.
 */
package com.rb.util.engine.services.cache.stats.login;

public interface ILoginStatsCache {
    public void addStats(LoginStats loginStats);
    public void updateStats(LoginStats loginStats);
    public LoginStats getStats();
}
