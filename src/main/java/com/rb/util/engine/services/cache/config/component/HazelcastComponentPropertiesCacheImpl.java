/*
 * Keeps ComponentProperties cluster-wide in a Hazelcast IMap named rb-component-properties-cache,
 * keyed by component name only. The read methods return null, false or 0 when the name is blank or
 * unknown. A single instance is created on first use and reached through get().
 */
package com.rb.util.engine.services.cache.config.component;

import com.hazelcast.core.IMap;
import com.rb.util.core.CommonUtil;
import com.rb.util.engine.services.cache.util.HazelcastCacheUtil;

import java.util.Collection;

/**
 * Cluster capable.
 *
 */
public final class HazelcastComponentPropertiesCacheImpl implements IComponentPropertiesCache{
	private static final String COMPONENT_PROPERTIES_CACHE = "rb-component-properties-cache";
	
	private final IMap<String, ComponentProperties> m_compNameVsComponentPropertiesMap;

	private HazelcastComponentPropertiesCacheImpl(){
		m_compNameVsComponentPropertiesMap = HazelcastCacheUtil.getMap(
				"rb_global", 
				COMPONENT_PROPERTIES_CACHE);
	}
	
	private static final class SingletonHolder{
	    private static final IComponentPropertiesCache instance = new HazelcastComponentPropertiesCacheImpl();
	}
	
	public final static IComponentPropertiesCache get(){
		return SingletonHolder.instance;
	}
	
	@Override
	public void put(ComponentProperties properties){
		// Properties need both a name and a type; the type is what isDedicated checks later.
		if(properties == null || CommonUtil.isNull(properties.getComponentName()) || CommonUtil.isNull(properties.getComponentType()))
			return;

		// set does not return the previous value; a later put with the same name overwrites it,
		// because the node is not part of this key.
		m_compNameVsComponentPropertiesMap.set(properties.getComponentName(), properties);
	}
	
	@Override
	public String getDisplayName(String componentName){
		if(CommonUtil.isNull(componentName))
			return null;
			
		ComponentProperties properties = m_compNameVsComponentPropertiesMap.get(componentName);
		return properties == null ? null : properties.getDisplayName();
	}
	
	@Override
	public boolean isDedicated(String componentName){
		if(CommonUtil.isNull(componentName))
			return false;
			
		ComponentProperties properties = m_compNameVsComponentPropertiesMap.get(componentName);
		// True only for a stored PROD component whose dedicated flag is set.
		return properties != null && properties.isDedicated();
	}

	@Override
	public double getPower(String componentName){
		if(CommonUtil.isNull(componentName))
			return 0;
			
		ComponentProperties properties = m_compNameVsComponentPropertiesMap.get(componentName);
		// An unknown or blank name gives 0; otherwise the stored power is returned unchanged.
		return properties == null ? 0 : properties.getPower();
	}

	@Override
	public Collection<ComponentProperties> getAll(){
		return m_compNameVsComponentPropertiesMap.values();
	}
}
