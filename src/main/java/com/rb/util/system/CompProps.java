/*
 * Static access point for the global caches that record where each component runs and how it is
 * configured. putComponent builds a CompInfo from a Component configuration and a server URL and
 * stores it in the component info cache. Most other methods read that cache for URLs, signatures,
 * type lists and host names. A second cache holds per-component properties:
 * initializeComponentProperties fills it from component-properties.json, and getPower,
 * isDedicated, getDisplayName and the JSON export read it.
 */
package com.rb.util.system;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.rb.util.core.CommonUtil;
import com.rb.util.core.JSONBuilder;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.component.CompInfo;
import com.rb.util.engine.services.cache.config.component.ComponentProperties;
import com.rb.util.engine.services.webproxy.WebProxyService;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.system.config.model.Component;
import com.rb.util.web.HtmlUtil;
import com.rb.util.web.HttpUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * This class contains component-level properties required for tracking location of a component.
 */
public final class CompProps
{
	/**
	 * Written only by setProdServerName; when it is null or empty, getProductionURL falls back to
	 * the first PROD entry in the component info cache.
	 */
	private static String		m_prodServerName				= null;
	
	public static void putComponent( Component component, String serverUrl ) throws Exception
	{
		CompInfo compInfo = createCompInfo( component, serverUrl, SharedProps.getHostName() );
		GlobalCacheService.getComponentInfoCache().put( compInfo );
	}

	/**
	 * Throws IllegalArgumentException for a null component, a null name or a type outside the
	 * seven listed values, so nothing invalid reaches the cache.
	 */
	private static CompInfo createCompInfo( Component component, String appServerUrl, String hostName )
	{
		if ( component == null )
		{
			throw new IllegalArgumentException( "Component configuration not found." );
		}
		String serverName = component.getName();

		if ( serverName == null )
		{
			throw new IllegalArgumentException( "Component name is null" );
		}

		String serverType = component.getType();
		// With no configured type, the type comes from the name: "PROD2" becomes "PROD" and
		// "router" becomes "ROUTER"; a name such as "DEV" then fails the type check below.
		if ( serverType == null )
		{
			if ( serverName.startsWith( "PROD" ) )
			{
				serverType = "PROD";
			}
			else
			{
				serverType = serverName.toUpperCase();
			}
		}
		serverType = serverType.intern();

		if ( !CommonUtil.inArgs( serverType, new String[] { "MASTER", "PROD", "REST", "ROUTER", "SEARCH", "STORAGE", "WEBAPI" } ) )
		{
			throw new IllegalArgumentException( "Unknown component type " + serverType );
		}
		String internalRoot = appServerUrl + component.getInternalRoot();
		if ( !internalRoot.endsWith( "/" ) )
		{
			internalRoot += "/";
		}
		String componentURL = internalRoot + "servlet/Component";

		// The scheme follows SharedProps.isSecureServer, and the host placeholder is replaced by
		// the host name passed from putComponent.
		String externalRootTemplate = ( SharedProps.isSecureServer() ? "https://{!#HOST_NAME}" : "http://{!#HOST_NAME}" ) + component.getExternalRoot();
		String externalRoot = CommonUtil.replaceToken( externalRootTemplate, "{!#HOST_NAME}", hostName );
		if ( !externalRoot.endsWith( "/" ) )
		{
			externalRoot += "/";
		}

		// The signature joins type and name, e.g. "PROD|PROD1".
		String signature = serverType + "|" + serverName;
		String node = RBNode.getNodeName();
		return new CompInfo( serverName, serverType, internalRoot, externalRoot, componentURL, signature, node );
	}

	public static CompInfo getCompInfo( String compName, String node )
	{
		return GlobalCacheService.getComponentInfoCache().get( compName, node );
	}

	public static String getSignature( String serverName, String node )
	{
		return GlobalCacheService.getComponentInfoCache().getSignature( serverName, node );
	}

	public static String getDisplayName( String serverName )
	{
		String displayName = GlobalCacheService.getComponentPropertiesCache().getDisplayName(serverName);
		return CommonUtil.isNull(displayName)? serverName : displayName;
	}

	public static boolean isMaster( String serverName )
	{
		return GlobalCacheService.getComponentInfoCache().isMaster(serverName);
	}

	public static boolean isAuxServer( String serverName )
	{
		return GlobalCacheService.getComponentInfoCache().isAuxServer(serverName);
	}
	
	public static Collection<CompInfo> getCompInfos( String compType )
	{
		return GlobalCacheService.getComponentInfoCache().getAllByType( compType );
	}

	/**
	 * Returns the component info of all components
	 */
	public static Collection<CompInfo> getAllInfos() 
	{
		return GlobalCacheService.getComponentInfoCache().getAll();
	}
	
	public static String getExternalURL( String compName )
	{
		return GlobalCacheService.getComponentInfoCache().getExternalURL(compName);
	}

	public static String getExternalURL( ICustomer cust )
	{
		// The server name is HTML-decoded before lookup; a null customer or name yields the
		// relative "../" instead of an absolute URL.
		String compName = ( cust != null ) ? HtmlUtil.forHtmlDecode( cust.getServerName() ) : null;
		if ( compName == null )
		{
			return "../";
		}
		return HtmlUtil.forHtmlDecode( getExternalURL(compName) );
	}

	public static String getInternalURL( String compName, String nodeName )
	{
		return GlobalCacheService.getComponentInfoCache().getInternalURL(compName, nodeName);
	}

	public static String getComponentURL(String compName, String node)
	{
		return GlobalCacheService.getComponentInfoCache().getComponentURL(compName, node);
	}

	public static String getLoginURL()
	{
		return getExternalURL( "ROUTER" ) + "login/login.jsp";
	}

	public static String getLoginURL( ICustomer cust )
	{
		String loginURL = null;
		// Only ISV customers may supply their own login URL; a null or empty one falls back to the
		// router's login page.
		if ( cust != null && cust.isISV() )
		{
			loginURL = cust.getLoginURL();
		}
		if ( CommonUtil.isNull( loginURL ) )
		{
			loginURL = getLoginURL();
		}
		return loginURL;
	}

	public static int countProdServers()
	{
		return GlobalCacheService.getComponentInfoCache().getAllByType("PROD").size();
	}

	/**
	 * The given host is normalised through HttpUtil.getHostName, then every cached external URL
	 * must have the same host, compared case-insensitively; the first mismatch throws. An empty
	 * cache passes.
	 */
	public static void checkHostName( String hostName ) throws Exception
	{
		hostName = HttpUtil.getHostName( hostName );
		// Validate host name
		if ( hostName == null || hostName.length() < 3 || hostName.contains( ".." ) )
		{
			throw new Exception( "Host name is null or invalid" );
		}

		for ( CompInfo info : GlobalCacheService.getComponentInfoCache().getAll() )
		{
			String host = HttpUtil.getHostName( info.getExternalURL() );
			if ( !hostName.equalsIgnoreCase( host ) )
			{
				throw new Exception( "URL " + info.getExternalURL() + " does not belong to host " + hostName );
			}
		}
	}

	public static int countInternalHosts()
	{
		return GlobalCacheService.getComponentInfoCache().getUniqueInternalHostNames().size();
	}

	public static String getProdServerName()
	{
		return m_prodServerName;
	}

	public static void setProdServerName( String name )
	{
		m_prodServerName = name;
	}

	/**
	 * A root customer always goes to MASTER. A customer whose server name does not start with
	 * "PROD" gets the configured or default PROD server. If no name is set and no PROD component
	 * is cached, serverName is null.
	 */
	public static String getProductionURL( ICustomer customer )
	{
		String serverName = CommonUtil.isNull( getProdServerName() ) ? getDefaultProdServerName() : getProdServerName();
		if ( customer == null )
		{
			return getExternalURL( serverName );
		}
		else if ( customer.isRoot() )
		{
			return getExternalURL( "MASTER" );
		}
		else
		{
			String compName = customer.getServerName();
			if ( compName == null || !compName.startsWith( "PROD" ) )
			{
				compName = serverName;
			}
			return getExternalURL( compName );
		}
	}

	private static String getDefaultProdServerName()
	{
		Collection<CompInfo> allProds = GlobalCacheService.getComponentInfoCache().getAllByType( "PROD" );
		// Returns the first element in the collection's iteration order, or null when there are no
		// PROD components.
		for ( CompInfo info : allProds )
		{
			return info.getCompName();
		}
		// No Prods
		return null;
	}

	public static String getHostNames( String compType )
	{
		Set<String> uniqueHostNames = GlobalCacheService.getComponentInfoCache().getUniqueInternalHostNames( compType );
		String result = "";
		// Joins the host names with ";", so {a, b} gives "a;b"; substring(1) drops the leading
		// separator, and an empty set gives "".
		if ( uniqueHostNames.size() > 0 )
		{
			for ( String each : uniqueHostNames )
			{
				result += ";" + each;
			}
			result = result.substring( 1 );
		}
		return result;
	}

	public static double getPower( String serverName )
	{
		// A null or empty name gives 0, while a stored power of 0 is read as the default unit
		// power of 1.
		if (CommonUtil.isNull(serverName))
			return 0;
		
		double power = GlobalCacheService.getComponentPropertiesCache().getPower(serverName);

		// Defaulting to unit power (homogeneous solution)
		return (power != 0) ? power : 1;
	}


	public static boolean isDedicated(String serverName)
	{
		return !CommonUtil.isNull(serverName) && 
				GlobalCacheService.getComponentPropertiesCache().isDedicated(serverName);
	}
	
	public static String getComponentPropertiesToJson() throws JsonProcessingException
	{
		// Each properties object is serialised separately by Jackson and inserted as a raw JSON
		// element into one array.
		JSONBuilder builder = JSONBuilder.builder( JSONBuilder.Type.ARRAY );
		
		ObjectMapper mapper = new ObjectMapper();
		for (ComponentProperties properties : GlobalCacheService.getComponentPropertiesCache().getAll())
		{
			builder.insertJSONAsValue(mapper.writeValueAsString(properties));
		}
		return builder.build();
	}
	
	public static void initializeComponentProperties() throws Exception
	{
		// Null or empty content leaves the cache unchanged. A root that is not an array is
		// ignored, and entries without a component name or type are skipped. A parse or mapping
		// failure only logs a warning, so entries put before the failure stay cached.
		String content = SystemFileHandler.getFile("component-properties.json");
		if (!CommonUtil.isNull(content))
		{
			ObjectMapper mapper = new ObjectMapper();
			try
			{
				JsonNode jsonNode = mapper.readTree(content);
				if (jsonNode.isArray())
				{
					ArrayNode propertiesList= (ArrayNode)jsonNode;
					for (int i=0;i<propertiesList.size();i++)
					{
						JsonNode propertiesNode = propertiesList.get(i);
	
						ComponentProperties componentProperties = 
									mapper.treeToValue(propertiesNode, ComponentProperties.class);
	
						if (!CommonUtil.isNull(componentProperties.getComponentName())
								&& !CommonUtil.isNull(componentProperties.getComponentType()))
						{
							GlobalCacheService.getComponentPropertiesCache().put(componentProperties);
						}
					}
				}
			}
			catch (Exception ex)
			{
				System.out.println("Warning: Error reading component-properties.json from database. Defaults loaded.");
				ex.printStackTrace();
			}
		}
	}

	/**
	 * A null or empty node name does nothing. Otherwise the node is suspended first, then the web
	 * proxy configuration for that node's cached components is removed.
	 */
	public static void hideFromTopology(String nodeName) throws Exception
	{
		if (CommonUtil.isNull(nodeName))
			return;
		
		// Suspend the node in the component cache
		GlobalCacheService.getComponentInfoCache().suspend(nodeName);
		// Remove from web proxy
		WebProxyService.getWebProxy().removeConfig(GlobalCacheService.getComponentInfoCache().getAll(nodeName), false);
	}

}
