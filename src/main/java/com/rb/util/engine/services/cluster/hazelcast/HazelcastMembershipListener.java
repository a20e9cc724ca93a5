/*
 * Reacts to Hazelcast membership events, but only a member's departure does any work. The departed
 * node is found through the rb-node-name-attribute tag that HazelcastClusterImpl.start sets. The
 * master machine first sends an emergency email. Then, for each component cached for that node, it
 * clears runtime, stats and selector cache entries and starts active-component elections on the
 * other nodes hosting the same component. Last, it drops the node's component entries and asks the
 * web proxy to remove them.
 */
package com.rb.util.engine.services.cluster.hazelcast;

import com.hazelcast.core.MemberAttributeEvent;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;
import com.rb.util.concurrent.ConcurrencyUtil;
import com.rb.util.core.CommonUtil;
import com.rb.util.core.Log;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.component.CompInfo;
import com.rb.util.engine.services.webproxy.WebProxyService;
import com.rb.util.system.ActiveComponentElectionTask;
import com.rb.util.system.SimpleMailer;
import com.rb.util.system.SystemFileHandler;

import java.util.Collection;
import java.util.Date;

public final class HazelcastMembershipListener implements MembershipListener
{
   @Override
   public void memberAdded(final MembershipEvent membershipEvent)
   {
      //Do nothing as such
   }

   @Override
   public void memberRemoved(final MembershipEvent membershipEvent)
   {
      Log.logToSystem("Event[MEMBER_REMOVAL] => Received membership leaving event at "+ new Date());
      // This node name keys every cache lookup and removal below.
      String removedMemberNode = membershipEvent.getMember().getStringAttribute("rb-node-name-attribute");
      Log.logToSystem("Event[MEMBER_REMOVAL] => Node "+removedMemberNode+" left the cluster. Processing its exit formalities");
      
      // An email failure is caught and logged so the cache cleanup still runs.
      try
      {
         if(SystemFileHandler.isMasterMachine())
         {
            String subject = "[MEMBER_REMOVAL] Node "+removedMemberNode+" left the cluster";
            String body = subject + ".Processing its exit formalities.";
         
            SimpleMailer.sendEmergencyMessage(subject, body); 
         }
      }
      catch(Exception exception)
      {
         Log.logToSystem("Error in sending emergency email for removal of node: "+removedMemberNode, exception);
      }
      
      // The collection is read before removeAll, because it must also drive the loop and the web
      // proxy call at the end.
      Collection<CompInfo> compInfosToBeDeleted = GlobalCacheService.getComponentInfoCache().getAll(removedMemberNode);
      Log.logToSystem("Event[MEMBER_REMOVAL] => Node "+removedMemberNode+" had "+compInfosToBeDeleted.size()+" components");
      
      for(CompInfo compInfo: compInfosToBeDeleted)
      {
         Log.logToSystem("Event[MEMBER_REMOVAL] => Cleaning up component related cache for "+compInfo.getCompName()+" component");
         
         if(compInfo.isProd())
         {
            // Only production components have an entry in the production runtime cache.
            GlobalCacheService.getProdRuntimeInfoCache().remove(compInfo.getCompName(), removedMemberNode);
            Log.logToSystem("Event[MEMBER_REMOVAL] => Removed component "+compInfo.getCompName()+" from production runtime cache");
         }
         
         // Search and storage components need a new active instance chosen among the nodes that
         // remain.
         if(compInfo.isSearch() || compInfo.isStorage())
         {
            commenceActiveComponentElection(compInfo.getCompName(), compInfo.getNodeName());  
            Log.logToSystem("Event[MEMBER_REMOVAL] => Component election task submitted for "+compInfo.getCompName()+" component");
         }
         
         // The stats key joins component name and node name with "_", so only this node's stats
         // for the component are dropped.
         GlobalCacheService.getComponentStatsCache().removeStats(CommonUtil.concat("_", compInfo.getCompName(), compInfo.getNodeName()));
         Log.logToSystem("Event[MEMBER_REMOVAL] => Removed component stats for "+compInfo.getCompName()+" component");
            
         // The selector entry is matched by both internal and component URL of the departed
         // instance.
         GlobalCacheService.getComponentSelectorCache().remove(compInfo.getCompName(), compInfo.getInternalURL(), compInfo.getComponentURL());
         Log.logToSystem("Event[MEMBER_REMOVAL] => Removed component selector ["+compInfo.getInternalURL()+", "+compInfo.getComponentURL()+"] for "+compInfo.getCompName()+" component");
      }
      
      GlobalCacheService.getComponentInfoCache().removeAll(removedMemberNode);
      Log.logToSystem("Event[MEMBER_REMOVAL] => Removed all components from cache for node "+removedMemberNode);
      
      // The true flag is passed through as removeCompletelyFromWebProxy for the whole batch.
      WebProxyService.getWebProxy().removeConfig(compInfosToBeDeleted, true);  //Removing the config from Load Balancer
      Log.logToSystem("Event[MEMBER_REMOVAL] => Web-Proxy request sent to remove the components in node "+ removedMemberNode);
   }

   @Override
   public void memberAttributeChanged(final MemberAttributeEvent memberAttributeEvent)
   {
      //Do nothing as such
   }
   
   /**
    * The component info cache still holds the departed node's entries at this point, so the skip
    * is needed. For a component on node1, node2 and node3 with node2 gone, two
    * ActiveComponentElectionTask runs are queued, one per remaining component URL. The method
    * returns without waiting for them.
    */
   private static void commenceActiveComponentElection(final String compName, final String skipNodeName)
   {
      Collection<CompInfo> compInfos = GlobalCacheService.getComponentInfoCache().getAllByName(compName);

      for(CompInfo each: compInfos)
      {
         if(CommonUtil.equals(each.getNodeName(), skipNodeName))
         {
            continue;
         }
         
         ActiveComponentElectionTask commenceActiveComponentElectionTask = new ActiveComponentElectionTask(each.getComponentURL());
         ConcurrencyUtil.asyncExec(commenceActiveComponentElectionTask);
      }
   }
}
