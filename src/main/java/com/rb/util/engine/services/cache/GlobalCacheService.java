package com.rb.util.engine.services.cache;

import com.rb.util.engine.services.cache.compselector.HazelcastComponentSelectorCacheImpl;
import com.rb.util.engine.services.cache.compselector.IComponentSelectorCache;
import com.rb.util.engine.services.cache.config.component.HazelcastComponentInfoCacheImpl;
import com.rb.util.engine.services.cache.config.component.HazelcastComponentPropertiesCacheImpl;
import com.rb.util.engine.services.cache.config.component.IComponentInfoCache;
import com.rb.util.engine.services.cache.config.component.IComponentPropertiesCache;
import com.rb.util.engine.services.cache.config.database.HazelcastDatabaseInfoCacheImpl;
import com.rb.util.engine.services.cache.config.database.IDatabaseInfoCache;
import com.rb.util.engine.services.cache.config.license.HazelcastLicenseInfoCacheImpl;
import com.rb.util.engine.services.cache.config.license.ILicenseInfoCache;
import com.rb.util.engine.services.cache.config.securitylevel.HazelcastSecurityLevelCacheImpl;
import com.rb.util.engine.services.cache.config.securitylevel.ISecurityLevelCache;
import com.rb.util.engine.services.cache.config.servicelevel.HazelcastServiceLevelCacheImpl;
import com.rb.util.engine.services.cache.config.servicelevel.IServiceLevelCache;
import com.rb.util.engine.services.cache.config.sharedprops.HazelcastSharedPropsCacheImpl;
import com.rb.util.engine.services.cache.config.sharedprops.ISharedPropsCache;
import com.rb.util.engine.services.cache.config.systemkeys.HazelcastSystemKeysCacheImpl;
import com.rb.util.engine.services.cache.config.systemkeys.ISystemKeysCache;
import com.rb.util.engine.services.cache.config.webproxy.HazelcastWebProxyInfoCacheImpl;
import com.rb.util.engine.services.cache.config.webproxy.IWebProxyInfoCache;
import com.rb.util.engine.services.cache.distlock.HazelcastDistributedLockCacheImpl;
import com.rb.util.engine.services.cache.distlock.IDistributedLockCache;
import com.rb.util.engine.services.cache.eventscounter.HazelcastEventsCounterCacheImpl;
import com.rb.util.engine.services.cache.eventscounter.IEventsCounterCache;
import com.rb.util.engine.services.cache.jobs.HazelcastFailedJobsCacheImpl;
import com.rb.util.engine.services.cache.jobs.IFailedJobsCache;
import com.rb.util.engine.services.cache.prodruntime.HazelcastProdRuntimeInfoCacheImpl;
import com.rb.util.engine.services.cache.prodruntime.IProdRuntimeInfoCache;
import com.rb.util.engine.services.cache.profile.authentication.HazelcastGlobalAuthProfileCacheImpl;
import com.rb.util.engine.services.cache.profile.authentication.IAuthProfileCache;
import com.rb.util.engine.services.cache.stats.component.HazelcastComponentStatsCacheImpl;
import com.rb.util.engine.services.cache.stats.component.IComponentStatsCache;
import com.rb.util.engine.services.cache.stats.database.HazelcastDatabaseStatsCacheImpl;
import com.rb.util.engine.services.cache.stats.database.IDatabaseStatsCache;
import com.rb.util.engine.services.cache.stats.login.HazelcastLoginStatsCacheImpl;
import com.rb.util.engine.services.cache.stats.login.ILoginStatsCache;
import com.rb.util.engine.services.cache.stats.webproxy.HazelcastWebProxyStatsCacheImpl;
import com.rb.util.engine.services.cache.stats.webproxy.IWebProxyStatsCache;

/**
 * Global in memory cache service.
 * 
 *  Cache service is used, for example, for multiple components
 *  managed and collaborative managed tasks to access information 
 *  about currently executed tasks amongst other nodes.
 *  It is also used to read information from configuration.
 */
public final class GlobalCacheService {

	/**
	 * For internal purposes only.
	 * 
	 * @return Prod Runtime Info cache.
	 */
	public static IProdRuntimeInfoCache getProdRuntimeInfoCache() {
		// Each accessor only delegates to the static get() of a Hazelcast-backed implementation.
		// Callers see just the interface type, so changing the backing store means changing only
		// these return statements.
		return HazelcastProdRuntimeInfoCacheImpl.get();
	}

	/**
	 * For internal purposes only.
	 * 
	 * @return component info cache.
	 */
	public static IComponentInfoCache getComponentInfoCache() {
		return HazelcastComponentInfoCacheImpl.get();
	}

	/**
	 * For internal purposes only.
	 * 
	 * @return distributed lock cache.
	 */
	public static IDistributedLockCache getDistributedLockCache() {
		// Distributed locks are coordinated between nodes through the cache, so every node must
		// resolve the same implementation here for locking to work.
		return HazelcastDistributedLockCacheImpl.get();
	}

	/**
	 * For internal purposes only.
	 * 
	 * @return Security Level cache.
	 */
	public static ISecurityLevelCache getSecurityLevelCache() {
		return HazelcastSecurityLevelCacheImpl.get();
	}
	/**
	 * For internal purposes only.
	 * 
	 * @return Service Level cache.
	 */
	public static IServiceLevelCache getServiceLevelCache() {
		return HazelcastServiceLevelCacheImpl.get();
	}

	/**
	 * For internal purposes only.
	 * 
	 * @return Database info cache.
	 */
	public static IDatabaseInfoCache getDatabaseInfoCache() {
		return HazelcastDatabaseInfoCacheImpl.get();
	}

	/**
	 * For internal purposes only.
	 * 
	 * @return Shared properties cache.
	 */
	public static ISharedPropsCache getSharedPropsCache() {
		return HazelcastSharedPropsCacheImpl.get();
	}

	/**
	 * For internal purposes only.
	 * 
	 * @return Web proxy cache.
	 */
	public static IWebProxyInfoCache getWebProxyInfoCache() {
		return HazelcastWebProxyInfoCacheImpl.get();
	}

	/**
	 * For internal purposes only.
	 * 
	 * @return License cache.
	 */
	public static ILicenseInfoCache getLicenseInfoCache() {
		return HazelcastLicenseInfoCacheImpl.get();
	}

	/**
	 * For internal purposes only.
	 * 
	 * @return Events counter cache.
	 */
	public static IEventsCounterCache getEventsCounterCache() {
		return HazelcastEventsCounterCacheImpl.get();
	}

	/**
	 * For internal purposes only.
	 * 
	 * @return Component properties cache.
	 */
	public static IComponentPropertiesCache getComponentPropertiesCache() {
		return HazelcastComponentPropertiesCacheImpl.get();
	}

	/**
	 * 
	 * For internal purposes only.
	 * 
	 * @return Database stats cache.
	 */
	public static IDatabaseStatsCache getDatabaseStatsCache() {
		return HazelcastDatabaseStatsCacheImpl.get();
	}

	/**
	 * For internal purposes only.
	 * 
	 * @return component stats cache.
	 */
	public static IComponentStatsCache getComponentStatsCache() {
		return HazelcastComponentStatsCacheImpl.get();
	}

	/**
	 * For internal purposes only.
	 * 
	 * @return login stats cache.
	 */
	public static ILoginStatsCache getLoginStatsCache() {
		return HazelcastLoginStatsCacheImpl.get();
	}

	/**
	 * For internal purposes only.
	 * 
	 * @return component selector cache.
	 */
	public static IComponentSelectorCache getComponentSelectorCache() {
		// The selector instance is created on the first call, via a holder class, and it fetches
		// its distributed map at that point. The first call must therefore happen after the cache
		// layer can supply the map.
		return HazelcastComponentSelectorCacheImpl.get();
	}

	/**
	 * For internal purposes only.
	 * 
	 * @return system keys cache.
	 */
	public static ISystemKeysCache getSystemKeysCache() {
		// The return type is the interface, so callers never depend on the Hazelcast class and
		// cannot bypass its get().
		return HazelcastSystemKeysCacheImpl.get();
	}

	/**
	 * For internal purposes only.
	 * 
	 * @return web proxy stats cache.
	 */
	public static IWebProxyStatsCache getWebProxyStatsCache() {
		return HazelcastWebProxyStatsCacheImpl.get();
	}
	
	/**
	 * Failed jobs cache
	 */
	public static IFailedJobsCache getFailedJobsCache() {
		return HazelcastFailedJobsCacheImpl.get();
	}

	/**
	 * For internal purposes only.
	 * 
	 * @return authentication profile cache.
	 */
	public static IAuthProfileCache getAuthProfileCache() {
		// The implementation class name differs from the interface name here. Keep the import and
		// the return in step when renaming either.
		return HazelcastGlobalAuthProfileCacheImpl.get();
	}
}
