/*
 * Keeps, per component name, a distributed map entry holding a ComponentSelector of
 * internal/external URL pairs, and every read or write goes through executeOnKey with a
 * ComponentSelectorUpdateEntryProcessor. add and remove register or drop one pair, while the
 * getters pick the next pair round-robin and throw ConfigError when none is found. The single
 * instance is reached through get().
 */
package com.rb.util.engine.services.cache.compselector;

import com.hazelcast.core.IMap;
import com.rb.util.core.CommonUtil;
import com.rb.util.core.ConfigError;
import com.rb.util.engine.services.cache.util.HazelcastCacheUtil;

/**
 * Implementation of {@link IComponentSelectorCache} in Hazelcast
 * Distributed in-memory cache.
 * 
 * HazelcastComponentSelectorCacheImpl manages Map {cmp_name, ComponentSelector}
 * where {@link ComponentSelector} is used to track pair {cmp_url, internal_cmp_url}.
 * 
 *
 */
@SuppressWarnings("all")
public final class HazelcastComponentSelectorCacheImpl implements
		IComponentSelectorCache {

	// Component selector cache
	private static final String COMPONENT_SELECTOR_CACHE = "rb-component-selector-cache";
	// Map of <cmp_name, ComponentSelector> to be stored there
	private final IMap<String, ComponentSelector> m_compNameVsComponentSelectorMap;
	/**
	 * 
	 * Inner class to implement the singleton.
	 *
	 */
	private final static class SingletonHolder {
		/**
		 * Created on the first call to get(), once, by the class initialization of this holder.
		 */
		private static final IComponentSelectorCache instance = new HazelcastComponentSelectorCacheImpl();
	}
	/**
	 * Constructor.
	 */
	private HazelcastComponentSelectorCacheImpl() {
		// init component selector cache.
		m_compNameVsComponentSelectorMap = HazelcastCacheUtil.getMap("rb_global", 
		COMPONENT_SELECTOR_CACHE);
	}
	@Override
	public void add(String componentName, String internalURL,
			String componentURL) {
		// An incomplete pair is ignored silently, so nothing is stored.
		if (CommonUtil.isNull(componentName) || CommonUtil.isNull(internalURL) || CommonUtil.isNull(componentURL)) {
			return;
		}
		// The selector is changed and written back within one keyed operation, so concurrent adds
		// from different nodes do not overwrite each other; a missing selector is created by the
		// processor.
		m_compNameVsComponentSelectorMap.executeOnKey(componentName, new ComponentSelectorUpdateEntryProcessor(ComponentSelectorUpdateEntryProcessor.ADD_SELECTOR_ENTRY, internalURL, componentURL));
	}
	@Override
	public void remove(String componentName, String internalURL,
			String componentURL) {
		if (CommonUtil.isNull(componentName) || CommonUtil.isNull(internalURL) || CommonUtil.isNull(componentURL)) {
			return;
		}
		m_compNameVsComponentSelectorMap.executeOnKey(componentName, new ComponentSelectorUpdateEntryProcessor(ComponentSelectorUpdateEntryProcessor.REMOVE_SELECTOR_ENTRY, internalURL, componentURL));
	}
	@Override
	public String getInternalURL(String componentName) {
		String internalURL = null;
		if (!CommonUtil.isNull(componentName)) {
			// Reads also go through the processor because selecting advances the counter and the
			// processor writes the selector back. With two pairs, successive calls return the
			// first, second, then first again.
			Object result = m_compNameVsComponentSelectorMap.executeOnKey(componentName, new ComponentSelectorUpdateEntryProcessor(ComponentSelectorUpdateEntryProcessor.GET_INTERNAL_URL, null, null));
			internalURL = CommonUtil.toString(result);
		}
		// A null name, an unknown component and an empty selector all end here.
		if (CommonUtil.isNull(internalURL)) {
			throw new ConfigError("Cannot find internal URL for component " + componentName + ". Please check components configuration.");
		}
		return internalURL;
	}
	@Override
	public String getComponentURL(String componentName) {
		String componentURL = null;
		if (!CommonUtil.isNull(componentName)) {
			Object result = m_compNameVsComponentSelectorMap.executeOnKey(componentName, new ComponentSelectorUpdateEntryProcessor(ComponentSelectorUpdateEntryProcessor.GET_COMPONENT_URL, null, null));
			componentURL = CommonUtil.toString(result);
		}
		// Same failure rule as for internal URLs.
		if (CommonUtil.isNull(componentURL)) {
			throw new ConfigError("Cannot find component URL for component " + componentName + ". Please check components configuration.");
		}
		return componentURL;
	}
	/**
	 * 
	 * @return singleton instance of IComponentSelectorCache.
	 */
	public final static IComponentSelectorCache get() {
		return SingletonHolder.instance;
	}	
}
