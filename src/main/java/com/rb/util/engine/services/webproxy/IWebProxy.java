/*
 * Operations that keep a web proxy's load-balancer configuration in step with component instances,
 * from per-component changes to full resets and topology updates.
 */
package com.rb.util.engine.services.webproxy;

import com.rb.util.engine.services.cache.config.component.CompInfo;
import com.rb.util.engine.services.cache.config.webproxy.WebProxyInfo;

import java.util.Collection;

public interface IWebProxy
{
   public void clearConfig();

   public void updateConfig();

   public void addConfig(final CompInfo compInfo);
   
   public void removeConfig(final Collection<CompInfo> compInfosToBeRemoved, boolean removeCompletelyFromWebProxy);

   public void updateTopology(final WebProxyInfo webProxyInfo) throws Exception;
}
