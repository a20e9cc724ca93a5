/*
 * Holds one component as it runs on one cluster node: its type, its internal and external root
 * URLs, its component URL, its signature and a running or suspended flag. Identity is the pair of
 * component name and node name, compared without regard to case, and equals and hashCode agree on
 * that pair so instances can serve as Serializable values in the shared component map. The type
 * checks compare the stored type against the fixed strings MASTER, PROD, SEARCH and STORAGE.
 */
package com.rb.util.engine.services.cache.config.component;

import com.rb.util.core.CommonUtil;

import java.io.Serializable;
import java.util.Locale;

public final class CompInfo implements Serializable{
	private static enum State{
		RUNNING,
		SUSPENDED
	}
	
	private static final long serialVersionUID = 3725652203620400244L;
	
	private final String m_compName;
	private final String m_compType;
	private final String m_internalRoot;
	private final String m_externalRoot;
	private final String m_componentURL;
	private final String m_signature;
	private final String m_node;
	/**
	 * The only mutable field. The constructor sets it to RUNNING, suspend() moves it to SUSPENDED,
	 * and nothing moves it back.
	 */
	private State m_state;
	
	public CompInfo(
			String compName, String compType,
			String internalRoot, String externalRoot, String componentURL, 
			String signature, String node){
		m_state = State.RUNNING;
		m_compName = compName;
		m_compType = compType;
		m_internalRoot = internalRoot;
		m_externalRoot = externalRoot;
		m_componentURL = componentURL;
		m_signature = signature;
		m_node = node;
	}
	
	public String getCompName(){
		return m_compName;
	}
	
	public String getCompType(){
		return m_compType;
	}

	public final String getSignature(){
		return m_signature;
	}
	
	public boolean isMaster(){
		return CommonUtil.equals(m_compType, "MASTER");
	}
	
	public boolean isProd(){
		return CommonUtil.equals(m_compType, "PROD");
	}
	
	/**
	 * True for PROD or MASTER; the component cache treats any other type as an auxiliary server.
	 */
	public boolean isProdOrMaster(){
		return CommonUtil.inArgs(
				m_compType, 
				new String[]{"PROD", "MASTER"});
	}
	
	public boolean isSearch(){
		return CommonUtil.equals(m_compType, "SEARCH");
	}
	
	public boolean isStorage(){
		return CommonUtil.equals(m_compType, "STORAGE");
	}
	
	public String getExternalURL(){
		return m_externalRoot;
	}
	
	public String getInternalURL(){
		return m_internalRoot;
	}
	
	public String getComponentURL(){
		return m_componentURL;
	}
	
	@Override
	public String toString(){
		// Example: component "search" on node "n1" prints as "n1_search".
		return m_node + "_" + m_compName;
	}

	@Override
	public boolean equals(Object obj){
		// Only name and node take part, both ignoring case, so "Search" on "N1" equals "search" on
		// "n1"; type, URLs and state are not compared.
		if(obj != null && obj instanceof CompInfo){
			CompInfo other = (CompInfo)obj;
			if(m_compName.equalsIgnoreCase(other.getCompName()) && 
					   m_node.equalsIgnoreCase(other.getNodeName()))
				return true;
				
			return false;
		}
		return false;
	}
	
	@Override
	public int hashCode(){
		// Lower-cases both parts with Locale.ROOT so the hash follows the case-insensitive equals
		// above and does not vary with the default locale.
		return 31 * m_compName.toLowerCase(Locale.ROOT).hashCode() + m_node.toLowerCase(Locale.ROOT).hashCode();
	}
	
	public String getNodeName(){
		return m_node;
	}
	
	public void suspend(){
		m_state = State.SUSPENDED;
	}
	
	public boolean isRunning(){
		return m_state == State.RUNNING;
	}
}
