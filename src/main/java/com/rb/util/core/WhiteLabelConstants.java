/*
 * Holds the file names of branding assets (logos, getting-started step icons and favicons for
 * several platforms) and builds the relative folder path under which personalized images, scripts
 * or stylesheets are kept.
 */
package com.rb.util.core;

import java.io.File;

public class WhiteLabelConstants {
	
	/**
	 * Root folder name that getPersonalizedFilePath puts in front of each hint folder.
	 */
	public static final String PERSONALIZE = "personalize";
	public static final String IMAGE_PROCESSING_HINT = "images";
	public static final String JS_PROCESSING_HINT = "js";
	public static final String CSS_PROCESSING_HINT = "css";
	
	public static final String POWERED_BY_GIF = "poweredby.gif";
	public static final String WEB_APP_PNG = "web-app.png";
	public static final String WEB_APP_THIS_PNG = "web-app-this.png";
	public static final String SETUP_LOGO_SVG = "setupLogo.svg";
	public static final String APP_LOGO_SVG = "applLogo.svg";
	/**
	 * Same file name as SETUP_HEADER_LOGO_DEFAULT_SVG and LOGIN_FORM_LOGO, so all three resolve to
	 * one asset.
	 */
	public static final String CUST_LOGO_DEFAULT_PNG = "progress.svg";
	public static final String CUST_LOGO_DARK_DEFAULT_PNG = "progressBlackBg.svg";
	public static final String SETUP_HEADER_LOGO_DEFAULT_SVG = "progress.svg";
	public static final String GETTING_STARTED_STEP1_PNG = "1icon.png";
	public static final String GETTING_STARTED_STEP2_PNG = "2icon.png";
	public static final String GETTING_STARTED_STEP3_PNG = "3icon.png";
	public static final String LOGIN_FORM_LOGO = "progress.svg";

	/**
	 * Default mobile logo, a separate file from the desktop customer logos above.
	 */
	public static final String CUST_MOBILE_LOGO_DEFAULT_PNG = "progressMobileLogo.svg";
	
	/* Favicon for different platforms */ 
	public static final String FAV_ICON_16_X_16_PNG = "favicon-16x16.png";
	public static final String FAV_ICON_32_X_32_PNG = "favicon-32x32.png";
	/* Android icon sizes based on densities */
	public static final String FAV_ICON_96_X_96_PNG = "favicon-96x96.png";
	public static final String FAV_ICON_160_X_160_PNG = "favicon-160x160.png";
	public static final String FAV_ICON_192_X_192_PNG = "favicon-192x192.png";
	/* Icons for windows mobile */
	public static final String FAV_ICON_MS_TILE_PNG = "mstile-150x150.png";
	/* apple touch icon sizes for iPhone and iPad */
	public static final String FAV_ICON_57_X_57_PNG = "apple-touch-icon-57x57.png";
	public static final String FAV_ICON_114_X_114_PNG = "apple-touch-icon-114x114.png";
	public static final String FAV_ICON_72_X_72_PNG = "apple-touch-icon-72x72.png";
	public static final String FAV_ICON_144_X_144_PNG = "apple-touch-icon-144x144.png";
	public static final String FAV_ICON_60_X_60_PNG = "apple-touch-icon-60x60.png";
	public static final String FAV_ICON_120_X_120_PNG = "apple-touch-icon-120x120.png";
	public static final String FAV_ICON_76_X_76_PNG = "apple-touch-icon-76x76.png";
	public static final String FAV_ICON_152_X_152_PNG = "apple-touch-icon-152x152.png";
	public static final String FAV_ICON_180_X_180_PNG = "apple-touch-icon-180x180.png";
	
	/**
	 * Accepts only the three hint constants; for "css" on a system whose separator is '/', it
	 * returns "personalize/css/", ending in a separator so a file name can be appended directly.
	 * Any other hint returns null, and a null hint throws NullPointerException because a switch on
	 * a String calls hashCode.
	 */
	public static final String getPersonalizedFilePath(String hint) {
		switch (hint) {
			case IMAGE_PROCESSING_HINT:
				// Each branch builds the same shape: PERSONALIZE, separator, hint, separator.
				return (new StringBuilder(PERSONALIZE)).append(File.separator).append(IMAGE_PROCESSING_HINT).append(File.separator).toString();
				
			case JS_PROCESSING_HINT:
				return (new StringBuilder(PERSONALIZE)).append(File.separator).append(JS_PROCESSING_HINT).append(File.separator).toString();
				
			case CSS_PROCESSING_HINT:
				return (new StringBuilder(PERSONALIZE)).append(File.separator).append(CSS_PROCESSING_HINT).append(File.separator).toString();
		}
		return null;
	}
}
