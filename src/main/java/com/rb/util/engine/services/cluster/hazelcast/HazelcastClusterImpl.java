/*
 * Wraps one named Hazelcast member behind the ICluster contract, so callers can start it, stop it,
 * ask about its state and tag or query member attributes. No instance reference is kept; every
 * method looks the instance up again in Hazelcast's registry by m_name. Later lookups therefore
 * find the instance only if the XML config names it with the same value as m_name. Until start has
 * created it, queries return false or null and stop does nothing. Library failures come back as
 * ClusterException, with toString in the message.
 */
package com.rb.util.engine.services.cluster.hazelcast;

import com.hazelcast.cluster.ClusterState;
import com.hazelcast.config.Config;
import com.hazelcast.config.XmlConfigBuilder;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.Member;
import com.rb.util.core.CommonUtil;
import com.rb.util.core.FileUtil;
import com.rb.util.core.Log;
import com.rb.util.engine.services.cluster.ClusterConfig;
import com.rb.util.engine.services.cluster.ClusterException;
import com.rb.util.engine.services.cluster.ClusterType;
import com.rb.util.engine.services.cluster.ICluster;
import com.rb.util.system.RBNode;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class HazelcastClusterImpl implements ICluster
{
   /**
    * Registry key for every Hazelcast.getHazelcastInstanceByName lookup in this class; it is also
    * the first half of toString.
    */
   private final String m_name;
   private final ClusterType m_type;
   
   /**
    * Creates no Hazelcast instance; nothing joins a cluster until start is called.
    */
   public HazelcastClusterImpl(final String name, final ClusterType type)
   {
      this.m_name = name;
      this.m_type = type;
   }

   @Override
   public void start(final ClusterConfig clusterConfig)
   {
      // A null or invalid config throws before Hazelcast is touched, so no instance is
      // half-created.
      if(clusterConfig != null && clusterConfig.isValid())
      {
         try
         {
            // If an instance with this name already exists, start does nothing: no new member and
            // no MEMBER_START log line, so a repeated start is harmless.
            HazelcastInstance hazelcastInstance = Hazelcast.getHazelcastInstanceByName(m_name);
            
            if(hazelcastInstance == null)
            {
               // The file name from ClusterConfig is resolved against FileUtil.getConfigDir(), not
               // against the working directory.
               File configFile = new File(FileUtil.getConfigDir(), clusterConfig.getConfigFileName());
               XmlConfigBuilder builder = new XmlConfigBuilder(new FileInputStream(configFile));
               Config config = builder.build();
               hazelcastInstance = Hazelcast.newHazelcastInstance(config);
               // Tags the local member with this node's name under the key that
               // HazelcastMembershipListener.memberRemoved reads to learn which node left, so the
               // two key strings must stay identical.
               hazelcastInstance.getCluster().getLocalMember().setStringAttribute("rb-node-name-attribute", RBNode.getNodeName());
                  
               Log.logToSystem("Event[MEMBER_START] => "+this);
            }
         }
         catch(Exception exception)
         {
            // Covers a missing config file, XML parse errors and join failures alike; the cause is
            // kept for the log.
            throw new ClusterException("Error starting cluster "+this, exception);
         }
      }
      else
      {
         throw new ClusterException("Invalid cluster configuration parameter "+clusterConfig);
      }
   }

   @Override
   public void stop()
   {
      try
      {
         HazelcastInstance hazelcastInstance = Hazelcast.getHazelcastInstanceByName(m_name);
         
         // isRunning repeats the registry lookup, so shutdown only runs on a live instance and a
         // stop without a running member is a silent no-op.
         if(isRunning())
         {
            hazelcastInstance.shutdown();
            Log.logToSystem("Event[MEMBER_SHUTDOWN] => "+this);
         }
      }
      catch(Exception exception)
      {
         throw new ClusterException("Error stopping cluster "+this, exception); 
      }
   }

   @Override
   public boolean isActive()
   {
      try
      {
         HazelcastInstance hazelcastInstance = Hazelcast.getHazelcastInstanceByName(m_name);
         // Only ClusterState.ACTIVE counts; any other cluster state, or no instance at all, gives
         // false even while the member is running.
         return (hazelcastInstance != null) ? (hazelcastInstance.getCluster().getClusterState()==ClusterState.ACTIVE) : false;
      }
      catch(Exception exception)
      {
         throw new ClusterException("Error retrieving state of the cluster "+this, exception); 
      }
   }

   @Override
   public boolean isRunning()
   {
      try
      {
         HazelcastInstance hazelcastInstance = Hazelcast.getHazelcastInstanceByName(m_name);
         // Reports the member's lifecycle, not the cluster state; a member can be running while
         // isActive is false.
         return (hazelcastInstance != null) && hazelcastInstance.getLifecycleService().isRunning();
      }
      catch(Exception exception)
      {
         throw new ClusterException("Error check life cycle state of the cluster "+this, exception); 
      }
   }

   @Override
   public String[] getMemberAddresses()
   {
      try
      {
         final HazelcastInstance hazelcastInstance = Hazelcast.getHazelcastInstanceByName(m_name);
         
         if(hazelcastInstance == null)
         {
            // No instance gives null, not an empty array, so callers must check for null.
            return null;
         }
         else
         {
            // The member set includes the local member, so a running three-member cluster yields
            // three strings, each from Address.toString.
            final Set<Member> set = hazelcastInstance.getCluster().getMembers();
            final String[] memberAddresses = new String[set.size()];
         
            // The index fills the array in the set's iteration order, and the array is sized
            // exactly to the set.
            int i=0;
            for(Member each: set)
            {  
               memberAddresses[i] = each.getAddress().toString();
               i++;
            }
         
            return memberAddresses;
         }
      }
      catch(Exception exception)
      {
         throw new ClusterException("Error retrieving members of the cluster "+this, exception); 
      }
   }

   @Override
   public boolean addMemberAttribute(final String attributeName, final String attributeValue)
   {
      // A missing name or value returns false before any lookup; false also means no instance, so
      // false does not say which case happened.
      if(CommonUtil.isNull(attributeName) || CommonUtil.isNull(attributeValue))
      {
         return false;
      }
      else
      {
         try
         {
            final HazelcastInstance hazelcastInstance = Hazelcast.getHazelcastInstanceByName(m_name);
            
            if(hazelcastInstance == null)
            {
               return false;
            }
            else
            {
               // Only the local member is changed; other nodes see the value through their own
               // Member views, which is what checkAttribute and getAttributes read.
               hazelcastInstance.getCluster().getLocalMember().setStringAttribute(attributeName, attributeValue);
               return true;
            }
         }
         catch(Exception exception)
         {
            throw new ClusterException("Error adding attribute "+attributeName+", value "+attributeValue+" to the local member of the cluster "+this, exception); 
         }
      }
   }

   @Override
   public boolean removeMemberAttribute(final String attributeName)
   {
      // Same contract as addMemberAttribute: false for a missing name or no instance, true once
      // removal was requested on the local member.
      if(CommonUtil.isNull(attributeName))
      {
         return false;
      }
      else
      {
         try
         {
            final HazelcastInstance hazelcastInstance = Hazelcast.getHazelcastInstanceByName(m_name);
            
            if(hazelcastInstance == null)
            {
               return false;
            }
            else
            {
               hazelcastInstance.getCluster().getLocalMember().removeAttribute(attributeName);
               return true;
            }
         }
         catch(Exception exception)
         {
            throw new ClusterException("Error removing attribute "+attributeName+" from the local member of the cluster "+this, exception); 
         }
      }
   }

   //NOTE: Looks for the presence of an attribute with given value in any of the members of the cluster 
   @Override
   public boolean checkAttribute(final String attributeName, final String expectedAttributeValue)
   {
      // Only the name is checked for null; the expected value goes straight to CommonUtil.equals,
      // whose rules decide how members lacking the attribute compare.
      if(CommonUtil.isNull(attributeName))
      {
         return false;
      }
      else
      {
         try
         {
            final HazelcastInstance hazelcastInstance = Hazelcast.getHazelcastInstanceByName(m_name);
            
            if(hazelcastInstance == null)
            {
               return false;
            }
            else
            {
               String attrValue;
               // The local member is in this set too, so a match may come from this node's own
               // attribute.
               final Set<Member> set = hazelcastInstance.getCluster().getMembers();
               
               // The first matching member ends the loop; later members are not inspected.
               for(Member each: set)
               {
                  attrValue = each.getStringAttribute(attributeName);
               
                  if(CommonUtil.equals(attrValue, expectedAttributeValue))
                  {
                     return true;
                  }
               }
               
               return false;
            }
         }
         catch(Exception exception)
         {
            throw new ClusterException("Error checking attribute "+attributeName+" on the members of the cluster "+this, exception); 
         }
      }
   }

   //NOTE: Returns the attributes of the first member of the cluster whose attribute value matches the expected one 
   @Override
   public Map<String, Object> getAttributes(final String attributeName, final String expectedAttributeValue)
   {
      // null comes back for a missing name, for no instance and for no matching member alike.
      if(CommonUtil.isNull(attributeName))
      {
         return null;
      }
      else
      {
         try
         {
            final HazelcastInstance hazelcastInstance = Hazelcast.getHazelcastInstanceByName(m_name);
            
            if(hazelcastInstance == null)
            {
               return null;
            }
            else
            {
               Member each;
               String attrValue;
               final Set<Member> set = hazelcastInstance.getCluster().getMembers();
               
               // The raw Iterator needs the cast below; the iteration order decides which member
               // wins when several match.
               for(Iterator iterator = set.iterator(); iterator.hasNext();)
               {
                  each = (Member) iterator.next();
                  attrValue = each.getStringAttribute(attributeName);
               
                  if(CommonUtil.equals(attrValue, expectedAttributeValue))
                  {
                     // Returns the member's whole attribute map, not just the matched attribute,
                     // so the caller also sees entries such as rb-node-name-attribute.
                     return each.getAttributes();
                  }
               }
               
               return null;
            }
         }
         catch(Exception exception)
         {
            throw new ClusterException("Error retrieving attributes for a member who has "+attributeName+" set to "+expectedAttributeValue+" "+this, exception); 
         }
      }
   }
   
   @Override
   public String getName()
   {
      return this.m_name;
   }
   
   @Override
   public ClusterType getType()
   {
      return this.m_type;
   }
   
   @Override
   public String toString()
   {
      // Gives name_type, the form shown in every log line and exception message here.
      return this.m_name+"_"+this.m_type;
   }
}
