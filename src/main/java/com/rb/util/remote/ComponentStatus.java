package com.rb.util.remote;

// statuses of components that can be reported remotely
public class ComponentStatus {

	/**
	 * These are plain int codes from 0 to 3, and 0, the int default, means unknown.
	 */
	public static final int STATUS_UNKNOWN	= 0;
	public static final int STATUS_RUNNING	= 1;
	public static final int STATUS_ERROR	= 2;
	public static final int STATUS_MISCONFIG = 3;
	
}
