package com.rb.util.core;

import java.util.UUID;

/**
 * Makes unique ids for nodes and requests.
 */
public class UUIDUtil
{
	public static String getUUID()
	{
		return UUID.randomUUID().toString();
	}
}
