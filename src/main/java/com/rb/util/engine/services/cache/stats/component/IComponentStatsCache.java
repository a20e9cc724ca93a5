/*
 * Contract for a store of ComponentStats: add, update, list all or by component name, and remove
 * by key.
 */
package com.rb.util.engine.services.cache.stats.component;

import java.util.Collection;

public interface IComponentStatsCache {
    void addStats(ComponentStats componentStats);

    void updateStats(ComponentStats componentStats);

    Collection<ComponentStats> getAll();

    Collection<ComponentStats> getByName(String compName);

    void removeStats(String compStatsKey);
}
