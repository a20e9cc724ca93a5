/*
 * Unchecked error for configuration problems, with an optional wrapped cause.
 */
package com.rb.util.core;

public final class ConfigError extends RuntimeException
{
	private static final long serialVersionUID = 6183698258559654319L;

	public ConfigError(String s)
	{
		super(s);
	}
	
	public ConfigError(String s, Exception e)
	{
		super(s,e);
	}
}
