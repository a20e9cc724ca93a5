package com.rb.util.engine.services.cluster;

/**
 * Unchecked, like ConfigError, so the failure propagates without throws clauses.
 */
public class ClusterException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public ClusterException(String s)
	{
		super(s);
	}

	public ClusterException(String s, Throwable e)
	{
		super(s, e);
	}
}
