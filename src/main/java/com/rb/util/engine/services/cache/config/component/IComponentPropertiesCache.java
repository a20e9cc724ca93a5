/*
 * Defines per-component settings looked up by name (display name, dedicated flag and power), plus
 * storing an entry and reading all entries.
 */
package com.rb.util.engine.services.cache.config.component;

import java.util.Collection;

public interface IComponentPropertiesCache{
	String getDisplayName(String componentName);
	boolean isDedicated(String componentName);
	double getPower(String componentName);
	Collection<ComponentProperties> getAll();
	void put(ComponentProperties properties);
}
