/*
 * Integer codes for runtime states; negatives mark unknown or failed states, positives run from
 * unloaded to busy.
 */
package com.rb.util.remote;

// runtime statuses
public interface IRuntimeConst {

	public static final int RUNTIME_UNKNOWN = -2;
	public static final int RUNTIME_ERROR   = -1;
	public static final int RUNTIME_UNLOADED = 1;
	public static final int RUNTIME_LOADED = 2;
	public static final int RUNTIME_LOADING = 3;
	public static final int RUNTIME_CREATING = 4;
	public static final int RUNTIME_BUSY = 5;
	
}
