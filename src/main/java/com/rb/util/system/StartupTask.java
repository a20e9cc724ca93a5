/*
 * Base for starting one component. run calls the subclass's doTask, then registers the component
 * with the node, the cluster and the shared caches, and always calls doCleanup. After doTask, the
 * component's info must exist in the component info cache for this node. The component is then
 * recorded as active, added as a cluster member attribute, and given stats, selector and web-proxy
 * entries. When the count of active components equals the node's configured components, setState
 * is called with INITIALIZED and ACTIVE.
 */
package com.rb.util.system;

import com.rb.util.concurrent.RBThreadPool;
import com.rb.util.core.ConfigError;
import com.rb.util.core.Log;
import com.rb.util.core.StartupException;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.component.CompInfo;
import com.rb.util.engine.services.cache.stats.component.ComponentStats;
import com.rb.util.engine.services.cluster.GlobalClusterService;
import com.rb.util.engine.services.webproxy.WebProxyService;

public abstract class StartupTask implements Runnable
{
    protected final String m_compName;
    protected final String m_compType;

    public StartupTask(String compName, String compType)
    {
        m_compName=compName;
        m_compType=compType;
    }

    @Override
    public void run()
    {
        try
        {
            doTask();

            CompInfo compInfo=GlobalCacheService.getComponentInfoCache().get(m_compName, RBNode.getNodeName());
            // A missing info entry raises ConfigError, which is wrapped below, so none of the
            // registration steps run.
            if (compInfo==null)
                throw new ConfigError("Component info not found for component "+m_compName+", node "+RBNode.getNodeName());

            // store name of active component
            RBNode.addActiveComponent(m_compType, m_compName);

            // add component name to cluster member attributes for this node
            GlobalClusterService.getCluster().addMemberAttribute(m_compType,m_compName);

            // register component in the stats cache
            GlobalCacheService.getComponentStatsCache().addStats(new ComponentStats(m_compName,RBNode.getNodeName(),m_compType));

            // update component selectors hash map
            GlobalCacheService.getComponentSelectorCache().add(m_compName, compInfo.getInternalURL(), compInfo.getComponentURL());

            // update web-proxy config
            WebProxyService.getWebProxy().addConfig(compInfo);

            // update node state if all components are up and running
            if (RBNode.countActiveComponents()==RBNode.getNodeConfig().getComponents().length)
                RBNode.setState(RBNodeState.INITIALIZED, RBNodeState.ACTIVE);

            Log.logToSystem(m_compType+" component "+m_compName+": Initialization completed successfully\n");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // Any failure, including one from doTask, is printed and rethrown as an unchecked
            // StartupException; the finally block still runs doCleanup.
            throw new StartupException(m_compType+" component "+m_compName+" start up failed",e);
        }
        finally
        {
            doCleanup();
        }
    }

    protected abstract void doTask() throws Exception;

    /**
     * Empty hook that subclasses may override; it runs after both success and failure.
     */
    protected void doCleanup(){}


    /**
     * Runs task repeatedly on the component's cleanup pool, passing cleanupInterval for both
     * timing arguments of executeTaskRepeatedly.
     */
    protected void startAsyncCleanupPeriodicTask(SystemComponent comp, Runnable task, long cleanupInterval)
    {
        if (comp==null || task==null)
            throw new IllegalArgumentException("Invalid arguments for invoking startAsyncTask");

        RBThreadPool tPool=comp.getCleanupTaskPool();
        tPool.executeTaskRepeatedly(task, cleanupInterval, cleanupInterval);
    }
}
