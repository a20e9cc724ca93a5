package com.rb.util.engine.services.cache.compselector;

/**
 * Interface for Component Selector cache that maps component
 * URLs to a URLs clients need to use for internal communication.
 */
@SuppressWarnings("all")
public interface IComponentSelectorCache {
	/**
	 * Adding new pair of internal_url <-> component_url
	 * to the list of available pairs of internal_url <-> component_url
	 * of component having name componentName.
	 * 
	 * @param componentName name of component.
	 * @param internalURL local component URL (note, in docker components are available using many IP address).
	 * @param componentURL component URL seen by the client.
	 */
	void add(String componentName, String internalURL, String componentURL);
	/**
	 * Remove an entry from a list of available pairs 
	 * <cmp_url, internal_cmp_url> of a component with a given name.
	 * 
	 * @param componentName name of the component
	 * @param internalURL URL of component needed for internal use
	 * @param componentURL URL of component seen by clients
	 */
	void remove(String componentName, String internalURL, String componentURL);
	/**
	 * Gets next available internal URL of a component with a give name.
	 * 
	 * @param componentName name of the component
	 * @return internal URL of component.
	 */
	String getInternalURL(String componentName);
	/**
	 * Gets next available external URL of a component with a give name.
	 * 
	 * @param componentName name of the component
	 * @return external URL of component.
	 */
	String getComponentURL(String componentName);
}
