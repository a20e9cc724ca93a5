/*
 * Resizes encoded image bytes to a width, with a per-extension support check.
 */
package com.rb.util.system;

public interface IImageProcessor {

	byte[] resizeImage(byte[] fileData, String extension, int width) throws Exception;
	
	boolean canResizeImage(String extension);
	
}
