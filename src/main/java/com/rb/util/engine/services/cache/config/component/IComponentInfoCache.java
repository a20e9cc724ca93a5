/*
 * Defines the shared registry of CompInfo entries, which are addressed either by component name
 * plus node or found by scanning on type, name or node.
 */
package com.rb.util.engine.services.cache.config.component;

import java.util.Collection;
import java.util.Set;

public interface IComponentInfoCache{

	/**
	 * The Hazelcast implementation returns null when either argument is blank or when no entry
	 * exists for the pair.
	 */
	CompInfo get(String componentName, String node);

	void put(CompInfo component);

	Collection<CompInfo> getAllByType(String compType);

	Collection<CompInfo> getAllByName(String compName);
	
	Collection<CompInfo> getAll();

	Collection<CompInfo> getAll(String node);

	String getExternalURL(String componentName);

	Set<String> getUniqueInternalHostNames();

	Set<String> getUniqueInternalHostNames(String compType);

	String getInternalURL(String componentName, String node);

	String getComponentURL(String componentName, String node);

	String getSignature(String componentName, String node);

	boolean isMaster(String componentName);

	boolean isAuxServer(String componentName);

	Collection<CompInfo> removeAll(String node);

	void remove(String componentName, String node);

	/**
	 * Marks every entry on the node as not running but keeps it registered, whereas removeAll
	 * deletes the entries.
	 */
	void suspend(String nodeName) throws Exception;

}
