package com.rb.util.system;

import com.rb.util.core.Log;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cluster.GlobalClusterService;

import java.util.concurrent.TimeUnit;

public class ServerSynchronizer 
{	
	/**
	 * Returns true only when this component should run cluster initialization, with the init-phase
	 * lock still held on return. Returns false if a master is already active. Otherwise it retries
	 * every 3 seconds.
	 */
	public static boolean doSystemInit(String compName) throws Exception
	{
		while(true)
		{
		    // simple check, avoid heavier operation of init phase lock in most cases 
		    boolean result=GlobalClusterService.getCluster().checkAttribute("MASTER","MASTER");
		    if (result)
		    {
		        return false;
		    }
		    else
		    {
                // Without an active master, more than one entry in CompProps.getAllInfos() also
                // skips initialization.
                if (CompProps.getAllInfos().size()>1)
                {
                    return false;
                }
		    }

		    // no active master is present yet, try to acquire the init phase lock
		    Log.log("[MasterStartup] No active master found. Acquiring lock for cluster init phase...");
            // Waits up to 5 seconds for the lock. On failure the loop sleeps and starts over.
            if (GlobalCacheService.getDistributedLockCache().tryLock("rb-cluster-init-phase-lock",5,TimeUnit.SECONDS))
			{
		        // double check
                result=GlobalClusterService.getCluster().checkAttribute("MASTER","MASTER");
                if (!result)
                {
                    // there is still no master in the cluster, start the initialization process while holding the lock
                    Log.log("[MasterStartup] Acquired cluster init phase lock. Initializing cluster...");
                    return true;
                }
                else
                {
                    // there is an active master in the cluster, hold off init phase
                    Log.log("[MasterStartup] Acquired cluster init phase lock but found an active master. Releasing lock and waiting for active master to initialize.");
                    // Released here so the lock stays held only on the path that returns true.
                    GlobalCacheService.getDistributedLockCache().unlock("rb-cluster-init-phase-lock");
                }
			}
            else
            {
                Log.log("[MasterStartup] Failed to acquire init phase lock.");
            }

            Log.log("Blocking startup for MASTER component "+compName+" as system is initializing");
			Thread.sleep(3000);
		}
	}

	/**
	 * Blocks until a cluster member carries the MASTER attribute, polling every 3 seconds. It
	 * never returns false.
	 */
	public static boolean waitForMaster(String compName, String compType) throws Exception
	{
		while(true)
		{
		    boolean result=GlobalClusterService.getCluster().checkAttribute("MASTER","MASTER");
		    if (result)
		        return true;

			Log.logToSystem("Blocking startup for " + compType + " component " + compName + " as system is initializing");
			Thread.sleep(3000);
		}
	}
}
