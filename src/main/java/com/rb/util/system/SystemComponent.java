/*
 * Drives the startup and shutdown of a server component within a node. start finds the home
 * directory, initializes the node from the servlet container, looks up the component's entry in
 * the node configuration and starts the cluster service. It then runs the subclass's startup task,
 * either inline or on its own thread. stop undoes this in a fixed order and stops the cluster only
 * when no active component is left on the node. Subclasses supply the startup task and may add
 * shutdown work, status XML and a cleanup pool size.
 */
package com.rb.util.system;

import com.rb.util.comm.InternalComms;
import com.rb.util.concurrent.ConcurrencyUtil;
import com.rb.util.concurrent.RBThreadPool;
import com.rb.util.core.DateUtil;
import com.rb.util.core.FileUtil;
import com.rb.util.core.Log;
import com.rb.util.engine.services.cluster.ClusterConfig;
import com.rb.util.engine.services.cluster.GlobalClusterService;
import com.rb.util.system.config.model.Component;
import com.rb.util.system.config.model.NodeConfig;
import com.rb.util.xml.XmlUtil;

import java.util.Date;

import javax.servlet.ServletContext;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

/**
 * Base class for all components in the system. Handles starting up and shutting
 * down
 */
public abstract class SystemComponent
{
   protected String     m_compName;
   protected String     m_compType;
   private Date         m_startupDate;
   private volatile RBThreadPool threadPool;

   protected SystemComponent()
   {
   }

   public void start( String compType, ServletContext servletContext ) throws Exception
   {
      FileUtil.findHomeDirectory();
      Log.logToSystem( "ROLLBASE_HOME=" + FileUtil.getHomeDirectory() );
      // Initialize the node using the servlet container's server info
      RBNode.init( servletContext.getServerInfo() );

      // Look up this component's type in the node configuration
      NodeConfig nodeConfig = RBNode.getNodeConfig();
      // A component type missing from the configuration ends startup here, before the name, type
      // and startup date are set and before the cluster is started.
      Component thisComponent = nodeConfig.getComponent( compType );

      if( thisComponent == null )
      {
         Log.logToSystem( "\n==>> FATAL: Cannot find  " + compType + " component in configuration. Component will not be started\n" );
         return;
      }
      m_compName = thisComponent.getName();
      m_compType = compType;
      m_startupDate = DateUtil.today();
      Log.logToSystem( "\n==>> " + m_compType + " component " + m_compName + " is starting" );

      // The cluster must be running before startComponent, which checks a cluster attribute to
      // choose how the task runs.
      ClusterConfig globalClusterConfig = new ClusterConfig( "cluster-config.xml" );
      GlobalClusterService.getCluster().start( globalClusterConfig );

      startComponent( servletContext );
   }

   // Runs the startup task inline, except on a master machine without the cluster
   // master attribute, where it runs on its own thread
   protected void startComponent( ServletContext servletContext ) throws Exception
   {
      StartupTask startupTask = getStartupTask( servletContext );
      if( GlobalClusterService.getCluster().checkAttribute( "MASTER", "MASTER" ) )
      {
         startupTask.run();
      }
      else
      {
         boolean isMasterMachine = SystemFileHandler.isMasterMachine();

         if( !isMasterMachine )
         {
            startupTask.run();
         }
         else
         {
            new Thread( startupTask, "startup-" + m_compType + "-" + m_compName ).start();
         }
      }
   }

   protected abstract StartupTask getStartupTask( ServletContext servletContext );

   /**
    * stopComponent runs after the log service and both thread pools are shut down, and before
    * InternalComms is closed.
    */
   public void stop()
   {
      Log.logToSystem( m_compType + " component " + m_compName + " is shutting down..." );

      RBNode.removeActiveComponent( m_compType );
      RBNode.setState( RBNodeState.SHUTTING_DOWN );
      GlobalClusterService.getCluster().removeMemberAttribute( m_compType );
      Log.shutdownService();
      // If no cleanup task ran before, this call first creates the pool and then shuts it down.
      getCleanupTaskPool().shutdown();
      ConcurrencyUtil.getRBNodeThreadPool().shutdown();

      stopComponent();

      InternalComms.close();

      // The cluster and node state are brought down only once RBNode reports no active components
      // left after this one was removed.
      if( RBNode.countActiveComponents() == 0 )
      {
         GlobalClusterService.getCluster().stop();
         RBNode.setState( RBNodeState.SHUTDOWN );
      }
   }

   // don't need abstract here - provide no-op
   protected void stopComponent()
   {
   }

   public final String getCompName()
   {
      return m_compName;
   }

   public final String getCompType()
   {
      return m_compType;
   }

   public final String getSignature()
   {
      return CompProps.getSignature( m_compName, RBNode.getNodeName() );
   }

   @Override
   public String toString()
   {
      return m_compType + "_" + m_compName;
   }

   /**
    * Needs start to have passed the configuration check, since m_startupDate is set only there.
    */
   public final long getStartupTime()
   {
      return m_startupDate.getTime();
   }

   public String getStatusXML()
   {
      StringBuilder buff = new StringBuilder( "<Response>\n" );
      appendSystemInfo( buff );
      buff.append( "</Response>" );
      return buff.toString();
   }

   /**
    * The base version returns an empty Customers element; subclasses may override it.
    */
   public String getCustomersAsXML() throws Exception
   {
      StringBuilder buff = new StringBuilder();
      buff.append( "<Customers>\n" );
      buff.append( "</Customers>\n" );
      return buff.toString();
   }

   /**
    * Subclasses can extend this to add elements inside the Response element that getStatusXML
    * builds.
    */
   protected void appendSystemInfo( StringBuilder buff )
   {
      XmlUtil.appendLongElement( buff, "StartupTime", getStartupTime() );
      XmlUtil.appendElement( buff, "Signature", getSignature() );
   }

   /**
    * Creates the pool lazily with double-checked locking: the volatile field lets callers skip the
    * lock once it is set, and the second check inside the lock stops two threads from each
    * creating a pool. Threads are daemon, minimum priority and named from the component name, e.g.
    * rb.web.cleanup.thread-1 for a component named web.
    */
   public RBThreadPool getCleanupTaskPool()
   {
      if( threadPool == null )
      {
         synchronized( this )
         {
            if( threadPool == null )
            {
               String tPName = "rb." + getCompName() + ".cleanup";
               threadPool = new RBThreadPool( getCleanupTaskThreadPoolSize(), new BasicThreadFactory.Builder().namingPattern( tPName + ".thread-%d" ).daemon( true ).priority(
                  Thread.MIN_PRIORITY ).build(), tPName );
            }
         }
      }

      return threadPool;
   }

   /**
    * Subclasses override this to size the cleanup pool; it is read only when the pool is first
    * created.
    */
   protected int getCleanupTaskThreadPoolSize()
   {
      return 1;
   }
}
