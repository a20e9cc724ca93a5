/*
 * Hands out the single enum-based image resizer as the interface type.
 */
package com.rb.util.system;

public class ImageProcessor {

	public static IImageProcessor getInstance() {
		return ImageScalrProcessor.INSTANCE;
	}
	
}
