/*
 * Provides two version strings, one for Corticon code generation and one for REST code generation,
 * each built once at class load in major.minor.revision form.
 */
package com.rb.util.core;

/*
 * x.y.z [x - major, y - minor, z - revision]
 */
public class CodeGenerationVersions
{		
	private static final int CORTICON_CODE_GEN_VERSION_MAJOR	= 1;
	private static final int CORTICON_CODE_GEN_VERSION_MINOR	= 1;
	private static final int CORTICON_CODE_GEN_VERSION_REV		= 0;
	/**
	 * With the constants 1, 1 and 0 this gives "1.1.0", and the REST string is built the same way.
	 * Changing a version means editing its three ints.
	 */
	private static String CORTION_CODE_GEN_VERSION = String.valueOf(CORTICON_CODE_GEN_VERSION_MAJOR)+"."+String.valueOf(CORTICON_CODE_GEN_VERSION_MINOR)+"."+String.valueOf(CORTICON_CODE_GEN_VERSION_REV);
	
	private static final int REST_CODE_GEN_VERSION_MAJOR	= 1;
	private static final int REST_CODE_GEN_VERSION_MINOR	= 1;
	private static final int REST_CODE_GEN_VERSION_REV		= 0;
	private static String REST_CODE_GEN_VERSION = String.valueOf(REST_CODE_GEN_VERSION_MAJOR)+"."+String.valueOf(REST_CODE_GEN_VERSION_MINOR)+"."+String.valueOf(REST_CODE_GEN_VERSION_REV);
	
	public static String getCorticonCodeGenVersion()
	{
		return CORTION_CODE_GEN_VERSION;
	}
	
	public static String getRestCodeGenVersion()
	{
		return REST_CODE_GEN_VERSION;
	}
}
