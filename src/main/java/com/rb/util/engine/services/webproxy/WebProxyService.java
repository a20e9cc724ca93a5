/*
 * Supplies callers with the Nginx-backed IWebProxy from NginxWebProxyImpl.getInstance().
 */
package com.rb.util.engine.services.webproxy;

import com.rb.util.engine.services.webproxy.nginx.NginxWebProxyImpl;

public final class WebProxyService
{
   public static IWebProxy getWebProxy()
   {
      return NginxWebProxyImpl.getInstance();
   }
}
