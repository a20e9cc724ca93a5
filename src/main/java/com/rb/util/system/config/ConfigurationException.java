package com.rb.util.system.config;

/**
 * Unchecked, like ConfigError, so the failure propagates without throws clauses.
 */
public class ConfigurationException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public ConfigurationException(String s)
	{
		super(s);
	}

	public ConfigurationException(String s, Throwable e)
	{
		super(s, e);
	}
}
