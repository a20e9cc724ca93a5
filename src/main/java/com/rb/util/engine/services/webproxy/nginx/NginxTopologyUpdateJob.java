/*
 * Runnable that sends one topology request, whose HTTP method, body and query parameters are fixed
 * at construction, to every web proxy the manager currently lists, one after another. Each call is
 * timed and its response checked. Any exception is logged and the loop moves on to the next proxy,
 * so one failing server does not stop the others.
 */
package com.rb.util.engine.services.webproxy.nginx;

import com.rb.util.core.Log;
import com.rb.util.engine.services.cache.config.webproxy.WebProxyInfo;
import com.rb.util.formats.HTTPClient;
import com.rb.util.remote.NginxProxy;
import com.rb.util.remote.RemoteUtil;
import com.rb.util.webproxy.WebProxyManager;

import java.util.Collection;
import java.util.Map;

public final class NginxTopologyUpdateJob implements Runnable {

	private final String m_httpMethod;
	private final String m_body;
	private final Map<String ,String> m_params;
	
	NginxTopologyUpdateJob(String httpMethod,String body,Map<String ,String> params){
		m_httpMethod = httpMethod;
		m_body = body;
		m_params = params;
	}

	@Override
	public void run() {
		Collection<WebProxyInfo> webProxyInfos = WebProxyManager.getInfos();
		for(WebProxyInfo each :webProxyInfos){
			try{
				String url = NginxProxy.updateProxyURL( each.getURL() );
				long startTime = System.currentTimeMillis();
				String response = HTTPClient.sendNginxRequest(m_httpMethod, url+"config/topology", null, m_params, m_body);
				long endTime = System.currentTimeMillis();
				// Converts the millisecond difference to seconds; for example, 1500 ms is logged
				// as 1.5.
				double duration = ( (double) (endTime - startTime) )/1000.0;
				Log.log(null, "nginx", "Update Topology time in secs for "+url+" is "+duration, Log.LOG_IMPORTANT);
				// Check for errors.
				RemoteUtil.checkNGINXServerError(response);
			}catch(Exception e){
				Log.log("Exception during NGINX topology update on "+each+ " via HTTP method "+m_httpMethod + ", body \n" + m_body + "\nparams "+m_params, e);
			}
		}
	}

}
