package com.rb.util.engine.services.cache;

/**
 * Unchecked, like ConfigError, so the failure propagates without throws clauses.
 */
public class CacheException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public CacheException(String s)
	{
		super(s);
	}

	public CacheException(String s, Throwable e)
	{
		super(s, e);
	}
}
