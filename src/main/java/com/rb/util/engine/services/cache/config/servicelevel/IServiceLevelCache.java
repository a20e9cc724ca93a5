/*
 * Contract for a store of service levels keyed by integer id, adding highest id and default-level
 * lookup to the usual operations.
 */
package com.rb.util.engine.services.cache.config.servicelevel;

import java.util.Collection;

public interface IServiceLevelCache {

	public void add(ServiceLevel serviceLevel);

	public int getLowest();

	public int getMax();

	public ServiceLevel get(int levelId);

	public ServiceLevel get(String levelName);

	public Collection<ServiceLevel> getAll();

	public void remove(int levelId);

	public ServiceLevel getDefault();

}
