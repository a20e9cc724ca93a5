package com.rb.util.system.config.model;

/**
 * A component entry of node-config.json: its name, type and the internal and external root URLs.
 */
public class Component
{
	private String name;
	private String type;
	private String internalRoot;
	private String externalRoot;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getInternalRoot()
	{
		return internalRoot;
	}

	public void setInternalRoot(String internalRoot)
	{
		this.internalRoot = internalRoot;
	}

	public String getExternalRoot()
	{
		return externalRoot;
	}

	public void setExternalRoot(String externalRoot)
	{
		this.externalRoot = externalRoot;
	}

}
