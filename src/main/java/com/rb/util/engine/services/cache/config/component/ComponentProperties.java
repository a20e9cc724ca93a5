/*
 * Holds settings for one component, looked up by name: an optional display name, a dedicated flag
 * and a power value. Jackson builds it from componentName and componentType, and the remaining
 * fields are filled through setters. The properties cache keeps one instance per component name.
 */
package com.rb.util.engine.services.cache.config.component;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.rb.util.core.CommonUtil;

import java.io.Serializable;

public final class ComponentProperties implements Serializable{
	private static final long serialVersionUID = -6136686143344421953L;
	
	public static final double POWER_DEFAULT = 1;
	
	private final String componentName;
	/**
	 * Left out of Jackson output while it is null.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String displayName;
	private boolean dedicated;
	private double power;
	
	@JsonCreator
	public ComponentProperties(
			@JsonProperty("componentName") String componentName, 
			@JsonProperty("componentType") String componentType){
		this.componentName = componentName;
		this.componentType = componentType;
	}
	
	public String getComponentName(){
		return componentName;
	}

	public String getDisplayName(){
		return displayName;
	}

	public void setDisplayName(String displayName){
		this.displayName = displayName;
	}

	public boolean isDedicated(){
		// Only PROD components report dedicated; for any other type the stored flag is ignored and
		// the result is false.
		return CommonUtil.equals("PROD", componentType) && dedicated;
	}

	public void setDedicated(boolean dedicated){
		this.dedicated = dedicated;
	}

	public double getPower(){
		return power;
	}

	public void setPower(double power){
		this.power = power;
	}

	public String getComponentType(){
		return componentType;
	}

	private final String componentType;
}
