/*
 * Names the storage subdirectories as string constants and gathers them into one array, so code
 * can go over every directory in turn.
 */
package com.rb.util.remote;

public interface IStorageDir {
	final public static String	DIR_DATA = "data";
	final public static String	DIR_IMAGES = "images";
	final public static String	DIR_TEMPLATE = "template";
	final public static String	DIR_LOG = "log";
	final public static String	DIR_PUB_APPS = "pubApps";
	final public static String	DIR_BACKUP = "backup";
	final public static String	DIR_TABLES = "tables";
	final public static String	DIR_IMPORT = "import";
	final public static String	DIR_OPENEDGE_AUTH = "auth";
	final public static String	DIR_SAML_AUTH = "idp";
	final public static String	DIR_TMP = "tmp";
	
	/**
	 * Holds all eleven DIR_ constants once each, in declaration order; a new DIR_ constant appears
	 * here only if added by hand.
	 */
	final public static String[] STORAGE_DIRECTORIES = {
		DIR_DATA,
		DIR_IMAGES,
		DIR_TEMPLATE,
		DIR_LOG,
		DIR_PUB_APPS,
		DIR_BACKUP,
		DIR_TABLES,
		DIR_IMPORT,
		DIR_OPENEDGE_AUTH,
		DIR_SAML_AUTH,
		DIR_TMP
	};

}
