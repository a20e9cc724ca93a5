package com.rb.util.core;

/**
 * Maintains the release number. This would be read only querying only with the getter.
 */
public class ReleaseNumber {
	/*
	 * Major Version no. Minor version no. Release Number etc.
	 */
	private static final int RLB_VERSION_MAJOR    = 5;
	private static final int RLB_VERSION_MINOR    = 1;
	private static final int	RLB_VERSION_REV       = 3;
	private static final int	RLB_VERSION_SUBREV	= 0;

	private static String RELEASE_NO              = String.valueOf(RLB_VERSION_MAJOR)
		+ "." + String.valueOf(RLB_VERSION_MINOR)
		+ "." + String.valueOf(RLB_VERSION_REV)
		+ "." + String.valueOf(RLB_VERSION_SUBREV);

	public static String getReleaseNumber() {
		return RELEASE_NO;
	}
}
