package com.rb.util.engine.services.webproxy.nginx;

import com.rb.util.concurrent.ConcurrencyUtil;
import com.rb.util.core.ConfigError;
import com.rb.util.core.JSONBuilder;
import com.rb.util.core.Log;
import com.rb.util.engine.services.cache.config.component.CompInfo;
import com.rb.util.engine.services.cache.config.webproxy.WebProxyInfo;
import com.rb.util.engine.services.webproxy.IWebProxy;
import com.rb.util.formats.HTTPClient;
import com.rb.util.remote.NginxProxy;
import com.rb.util.remote.RemoteUtil;
import com.rb.util.system.CompProps;
import com.rb.util.web.HttpUtil;
import com.rb.util.webproxy.WebProxyManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

public final class NginxWebProxyImpl implements IWebProxy {

	/**
	 * This api just tells NGINX to delete all entries it has. 
	 * "http://localhost:port/config/topology?cmd=REMOVE_ALL"
	 * Using DELETE method.
	 * Waits for the job to finish.
	 */
	@Override
	public void clearConfig(){
		int count = WebProxyManager.count();
		if(count>0){
			Log.log("Sending clear config to "+count+" NGINX servers");
			Map<String,String> params = new HashMap<>();
			params.put("cmd", "REMOVE_ALL");
			// Blocks until the job has gone through every proxy, so the final log line follows the
			// actual sends.
			sendTopologyUpdateToNGINX("DELETE", null, params, false);
			Log.log("Clear config processed for "+count+" NGINX servers");
		}
	}
	
	/**
	 * This api just tells NGINX to update its entry with the new list. 
	 * "http://localhost:port/config/topology" 
	 * Uses POST HTTP method
	 * First create the payload for send to nginx server
	 */
	@Override
	public void updateConfig(){
		int count = WebProxyManager.count();
		if(count>0){
			Log.log("Creating the NGINX update config payload for all components");
			String body = getTopologyAsJson();
			Log.log("NGINX update config payload \n"+body);
			Log.log("Sending update config to "+count+" NGINX servers");
			// Runs asynchronously, so the "processed" log below may appear while servers are still
			// being updated.
			sendTopologyUpdateToNGINX("POST" , body , null , true);
			Log.log("Update config processed for "+count+" NGINX servers");
		}
	}
	
	/**
	 * This api waits for the job to be finished
	 * This api calls the following link in NGINX
	 * "http://localhost:port/config/topology" 
	 * Uses PUT HTTP method
	 * The payload holds only the component being added
	 */
	@Override
	public void addConfig(CompInfo compInfo){
		int count = WebProxyManager.count();
		if(count>0){
			Log.log("Creating the NGINX add config payload for component "+compInfo.getCompName()+ ", node "+compInfo.getNodeName());
			
			JSONBuilder jsonBuilder = JSONBuilder.builder();
			
			// Payload holds only the added component, not the full topology.
			jsonBuilder.key("entries").begin (JSONBuilder.Type.ARRAY);
			
			// Entry for the component being added
			String hostName =  HttpUtil.getHost(compInfo.getInternalURL());
			int port = HttpUtil.getPort(compInfo.getInternalURL());
			String componentType = compInfo.getCompType();
			jsonBuilder.begin (JSONBuilder.Type.OBJECT)
				.pair("hostName" , hostName)
				.pair("port" , port )
				.pair("componentType" ,componentType)
				.pair("componentName", compInfo.getCompName())
				.end();
			
			jsonBuilder.end();
			String body = jsonBuilder.build();
			Log.log("NGINX add config payload \n"+body);
			Log.log("Sending add config to "+count+" NGINX servers");
			// Waits for the job, like clearConfig.
			sendTopologyUpdateToNGINX("PUT", body , null ,false);
			Log.log("Add config processed for "+count+" NGINX servers");
		}
	}
	
	
	/**
	 * Waits for the job to be finished unless runAsync is set
	 * This api calls the following link in NGINX
	 * "http://localhost:port/config/topology?cmd=REMOVE_COMPONENTS" 
	 * Uses POST method
	 * The payload holds the components to be removed
	 */
	@Override
	public void removeConfig(Collection<CompInfo> compInfos , boolean runAsync ){
		// A null or empty list returns without contacting any server or building a payload.
		if(compInfos==null||compInfos.isEmpty()){
			return;
		}
		
		int count = WebProxyManager.count();
		if(count>0){
			Log.log("Creating the NGINX delete config payload for "+compInfos.size()+" components");
			
			Map<String,String> params = new HashMap<>();
			params.put("cmd", "REMOVE_COMPONENTS");
			// Get all JSON components for removal
			JSONBuilder json = JSONBuilder.builder(JSONBuilder.Type.OBJECT);
			json.key("entries").begin(JSONBuilder.Type.ARRAY);
			for(CompInfo each : compInfos){
				json.begin(JSONBuilder.Type.OBJECT);
				json.pair("hostName",  HttpUtil.getHost(each.getInternalURL()));
				json.pair("port", String.valueOf( HttpUtil.getPort(each.getInternalURL()) ) );
				json.pair("componentName", each.getCompName());
				json.pair("componentType", each.getCompType());
				json.end();	
			}
			String body = json.build();
			
			Log.log("Sending remove config to NGINX servers");
			// Whether the caller waits depends on runAsync.
			sendTopologyUpdateToNGINX("POST" , body, params,runAsync);
		}
	}
	
	/**
	 * Unlike the other methods, this targets a single proxy on the caller's thread and throws on
	 * failure instead of logging it.
	 */
	@Override
	public void updateTopology(WebProxyInfo proxy) throws Exception{
		String body = getTopologyAsJson();
		Log.log("NGINX update config payload \n"+body);
		String url = NginxProxy.updateProxyURL( proxy.getURL() );
		Log.log("Sending Topology config to NGINX server with url \"" + url + "\"");
		String response = HTTPClient.sendNginxRequest( "POST", url + "config/topology", null, null, body);
		RemoteUtil.checkNGINXServerError(response);
		Log.log("Updated topology config to NGINX server with url \"" + url + "\"");
	}
	
	/**************************PRIVATE API'S*****************************************************/
	
	// Get the topology as a JSON with entries array containing each running component's json.
	private String getTopologyAsJson() {
		Collection<CompInfo> compInfos = CompProps.getAllInfos();

		// Fails only when no components are known at all. If some exist but none are running, an
		// empty entries array is sent.
		if(compInfos.isEmpty()){
			throw new ConfigError("Component info list found empty");
		}
		
		JSONBuilder jsonBuilder = JSONBuilder.builder();
		jsonBuilder.key("entries").begin (JSONBuilder.Type.ARRAY);
		for(CompInfo each: compInfos){
			// Stopped components are left out of the full topology.
			if(each.isRunning()){
				String hostName =  HttpUtil.getHost(each.getInternalURL());
				int port = HttpUtil.getPort(each.getInternalURL());
				String componentType = each.getCompType();
				String componentName = each.getCompName();
				jsonBuilder.begin (JSONBuilder.Type.OBJECT)
				.pair("hostName" , hostName)
				.pair("port" , port )
				.pair("componentType" ,componentType)
				.pair("componentName", componentName)
				.end();
			}
		}
		jsonBuilder.end();
		return jsonBuilder.build();  
	}

	private void sendTopologyUpdateToNGINX(String httpMethod,String body,Map<String, String> params,boolean runAsync) {
		try{
			// The job always runs on the async executor, even when the caller then waits for it.
			Future<?> nginxTopologyUpdateJob = ConcurrencyUtil.asyncExec(new NginxTopologyUpdateJob(httpMethod, body, params));
			// With no Future there is nothing to wait on, so the call returns at once.
			if(!runAsync && nginxTopologyUpdateJob!=null){
				nginxTopologyUpdateJob.get();
			}
		}catch(Exception e){
			Log.log("Exception running NGINX Topology update job for http method "+httpMethod + ", body \n" + body, e);
		}
	}
	
	private NginxWebProxyImpl() {
	}

	
	/**
	 * Holder class: the instance is created on the first getInstance call, and class
	 * initialisation makes that thread-safe.
	 */
	private static final class SingletonHolder{
		private static final IWebProxy instance = new NginxWebProxyImpl();
	}
	
	public static final IWebProxy getInstance(){
		return SingletonHolder.instance;
	}
}
