/*
 * Keeps a cluster-wide registry of CompInfo entries in a Hazelcast ReplicatedMap named
 * rb-component-info-cache, keyed by a string built from component name and node. Lookups that get
 * both name and node rebuild that key for a direct map access, while queries by type, by name
 * alone or by node walk every value. A query by name alone uses the first entry the walk meets.
 * The URL getters throw ConfigError when nothing is found, whereas the other lookups return null,
 * false or an empty list.
 */
package com.rb.util.engine.services.cache.config.component;

import com.hazelcast.core.ReplicatedMap;
import com.rb.util.core.CommonUtil;
import com.rb.util.core.ConfigError;
import com.rb.util.engine.services.cache.util.HazelcastCacheUtil;
import com.rb.util.web.HttpUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class HazelcastComponentInfoCacheImpl implements IComponentInfoCache{
	private static final String COMPONENT_INFO_CACHE = "rb-component-info-cache";
	
	private final ReplicatedMap<String, CompInfo> m_compKeyVsComponentsInfoMap;

	/**
	 * Private, so the only instance is the one made by the holder below; the map comes from
	 * HazelcastCacheUtil under the "rb_global" name.
	 */
	private HazelcastComponentInfoCacheImpl(){
		m_compKeyVsComponentsInfoMap = HazelcastCacheUtil.getReplicatedMap(
				"rb_global", 
				COMPONENT_INFO_CACHE);
	}
	
	/**
	 * Holder idiom: the instance and its map are created on the first call to get(), and class
	 * initialisation runs that creation once.
	 */
	private static final class SingletonHolder{
	    private static final IComponentInfoCache instance = new HazelcastComponentInfoCacheImpl();
	}
	
	public final static IComponentInfoCache get(){
		return SingletonHolder.instance;
	}
	
	/**
	 * Every put, get and remove by name and node goes through this key, so writers and readers
	 * must pass the same name and node strings to reach the same entry.
	 */
	private String getComponentKey(String componentName, String node){
		return CommonUtil.concat("_", componentName, node);
	}


	@Override
	public void put(CompInfo component){
		// Entries without a name or a node are dropped silently, because no key can be built for
		// them.
		if(component == null || CommonUtil.isNull(component.getCompName()) || CommonUtil.isNull(component.getNodeName()))
			return;

		String key = getComponentKey(component.getCompName(), component.getNodeName());
		// A second put for the same name and node replaces the earlier entry.
		m_compKeyVsComponentsInfoMap.put(key, component);
	}
	
	public Set<String> getCompKeys(){
		return m_compKeyVsComponentsInfoMap.keySet();
	}

	@Override
	public CompInfo get(String componentName, String node){
		if(CommonUtil.isNull(componentName) || CommonUtil.isNull(node))
			return null;
		
		String key = getComponentKey(componentName, node);
		return m_compKeyVsComponentsInfoMap.get(key);
	}

	@Override
	public Collection<CompInfo> getAllByType(String compType){
		// Returns a new list, which is empty when compType is null or when no entry has that type.
		List<CompInfo> results = new ArrayList<>();
		if(!CommonUtil.isNull(compType)){
			Collection<CompInfo> compInfos = m_compKeyVsComponentsInfoMap.values();
			for(Iterator<CompInfo> iterator = compInfos.iterator(); iterator.hasNext();){
				CompInfo each = iterator.next();
				if(CommonUtil.equals(each.getCompType(), compType))
					results.add(each);
			}
		}
		return results;
	}

	@Override
	public Collection<CompInfo> getAll(){
		// Unlike the filtered getters, this returns the map's own values collection instead of a
		// new list.
		return m_compKeyVsComponentsInfoMap.values();
	}
	
	@Override
	public Collection<CompInfo> getAll(String node){
		List<CompInfo> results = new ArrayList<>();
		if(!CommonUtil.isNull(node)){
			Collection<CompInfo> compInfos = m_compKeyVsComponentsInfoMap.values();
			for(Iterator<CompInfo> iterator = compInfos.iterator(); iterator.hasNext();){
				CompInfo each = iterator.next();
				if(CommonUtil.equals(each.getNodeName(), node))
					results.add(each);
			}
		}
		return results;
	}

	@Override
	public String getExternalURL(String componentName){
		String externalURL = null;
		if(!CommonUtil.isNull(componentName)){
			// Searches by name alone across all nodes; if several nodes host the name, the node
			// that supplies the URL depends on the order in which the map yields its values.
			CompInfo compInfo = getFirstMatch(componentName);
			externalURL = compInfo != null ? compInfo.getExternalURL() : null;
		}

		// A null name, an unknown name and an entry without an external URL all end in ConfigError
		// instead of returning null.
		if(CommonUtil.isNull(externalURL))
			throw new ConfigError("Cannot find external URL for component " + componentName + ". Please check components configuration.");

		return externalURL;
	}

	private CompInfo getFirstMatch(String componentName){
		Collection<CompInfo> compInfos = m_compKeyVsComponentsInfoMap.values();
		for(Iterator<CompInfo> iterator = compInfos.iterator(); iterator.hasNext();){
			CompInfo each = iterator.next();
			if(CommonUtil.equals(each.getCompName(), componentName))
				return each;
		}
		return null;
	}

	@Override
	public Set<String> getUniqueInternalHostNames(){
		Set<String> uniqueHostNames = new HashSet<>();
		Collection<CompInfo> compInfos = m_compKeyVsComponentsInfoMap.values();
		for(Iterator<CompInfo> iterator = compInfos.iterator(); iterator.hasNext();){
			CompInfo each = iterator.next();
			// The set merges duplicate hosts, so five components spread over two machines yield
			// two host names.
			String host = HttpUtil.getHostName(each.getInternalURL());							// extract hostname from URL
			uniqueHostNames.add(host);
		}
		return uniqueHostNames;
	}

	@Override
	public Set<String> getUniqueInternalHostNames(String compType){
		Set<String> uniqueHostNames = new HashSet<>();
		Collection<CompInfo> compInfos = m_compKeyVsComponentsInfoMap.values();
		for(Iterator<CompInfo> iterator = compInfos.iterator(); iterator.hasNext();){
			CompInfo each = iterator.next();
			// Entries of other types are skipped before any host name is extracted.
			if(!CommonUtil.equals(each.getCompType(), compType))
				continue;
			
			String host = HttpUtil.getHostName(each.getInternalURL());							// extract hostname from URL
			uniqueHostNames.add(host);
		}
		return uniqueHostNames;
	}
	
	@Override
	public String getInternalURL(String componentName, String node){
		String internalURL = null;
		if(!CommonUtil.isNull(componentName) && !CommonUtil.isNull(node)){
			String key = getComponentKey(componentName, node);
			CompInfo component = m_compKeyVsComponentsInfoMap.get(key);
			// A missing entry and an entry without an internal URL are handled alike and both
			// reach the ConfigError below.
			internalURL = component != null ? component.getInternalURL() : null;
		}

		if(CommonUtil.isNull(internalURL))
			throw new ConfigError("Cannot find internal URL for component " + componentName + " for node " + node + ". Please check components configuration.");

		return internalURL;
	}
	
	@Override
	public String getComponentURL(String componentName, String node){
		String componentURL = null;
		if(!CommonUtil.isNull(componentName) && !CommonUtil.isNull(node)){
			String key = getComponentKey(componentName, node);
			CompInfo component = m_compKeyVsComponentsInfoMap.get(key);
			componentURL = component != null ? component.getComponentURL() : null;
		}

		if(CommonUtil.isNull(componentURL))
			throw new ConfigError("Cannot find component URL for component " + componentName + " for node " + node + ". Please check components configuration.");

		return componentURL;
	}
	
	
	@Override
	public String getSignature(String componentName, String node){
		// Unlike the URL getters, a blank argument or a missing entry yields null instead of an
		// exception.
		if(!CommonUtil.isNull(componentName) && !CommonUtil.isNull(node)){
			String key = getComponentKey(componentName, node);
			CompInfo info = m_compKeyVsComponentsInfoMap.get(key);
			return info != null ? info.getSignature() : null;
		}

		return null;
	}

	@Override
	public boolean isMaster(String componentName){
		if(CommonUtil.isNull(componentName))
			return false;

		CompInfo info = getFirstMatch(componentName);
		// An unknown name gives false rather than an error.
		return info != null ? info.isMaster() : false;
	}

	@Override
	public boolean isAuxServer(String componentName){
		if(CommonUtil.isNull(componentName))
			return false;

		CompInfo info = getFirstMatch(componentName);
		// True when the first entry with this name is neither PROD nor MASTER, for example SEARCH
		// or STORAGE; false when no entry has the name.
		return info != null ? !info.isProdOrMaster() : false;
	}
	
	@Override
	public List<CompInfo> removeAll(String node){
		List<CompInfo> results = new ArrayList<>();
		if(!CommonUtil.isNull(node)){
			Collection<CompInfo> compInfos = m_compKeyVsComponentsInfoMap.values();
			for(Iterator<CompInfo> iterator = compInfos.iterator(); iterator.hasNext();){
				CompInfo each = iterator.next();
				// Each matching entry is removed under its own name and node key and added to the
				// result, so the caller gets back the entries that were registered on that node.
				if(CommonUtil.equals(each.getNodeName(), node)){
					remove(each.getCompName(), each.getNodeName());
					results.add(each);
				}
			}
		}
		return results;
	}

	@Override
	public void remove(String componentName, String node){
		if(CommonUtil.isNull(componentName) || CommonUtil.isNull(node))
			return;

		String key = getComponentKey(componentName, node);
		m_compKeyVsComponentsInfoMap.remove(key);
	}

	@Override
	public void suspend(String nodeName) throws Exception{
		if(CommonUtil.isNull(nodeName))
			return;

		// Works on the entries from getAll(node). Each one is marked suspended and written back
		// with put under the same key, so the shared map holds the new state.
		for(CompInfo compInfo : getAll(nodeName)){
			compInfo.suspend();
			put(compInfo);
		}
	}

	@Override
	public Collection<CompInfo> getAllByName(String compName){
		// Same walk as getAllByType but matches on component name, giving one entry for each node
		// that hosts the name.
		List<CompInfo> results = new ArrayList<>();
		if(!CommonUtil.isNull(compName)){
			Collection<CompInfo> compInfos = m_compKeyVsComponentsInfoMap.values();
			for(Iterator<CompInfo> iterator = compInfos.iterator(); iterator.hasNext();){
				CompInfo each = iterator.next();
				if(CommonUtil.equals(each.getCompName(), compName))
					results.add(each);
			}
		}
		return results;
	}
}
