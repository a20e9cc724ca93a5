package com.rb.util.core;

/**
 * Unchecked, like ConfigError, so the failure propagates without throws clauses.
 */
public class StartupException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public StartupException(String s)
	{
		super(s);
	}

	public StartupException(String s, Throwable e)
	{
		super(s, e);
	}
}
