/*
 * Holds fixed version strings for several front-end libraries as public constants for other code
 * to read.
 */
package com.rb.util.web;

public class CDNFileVersion {
	public static final String KENDO_VERSION = "2017.3.913";
	public static final String BOOTSTRAP_3_VERSION = "3.3.7";
	public static final String FONTAWESOME_VERSION = "4.7.0";
	public static final String FROALA_VERSION = "2.3.5";
	public static final String CODE_MIRROR_VERSION = "5.16.0";
}
