/*
 * Named display-width buckets whose pixel sizes come from shared properties, with DEFAULT standing
 * for no resize (-1). getNearestImageWidth picks the smallest bucket that covers a requested
 * width, and getFileName prefixes a name with that width, so each size maps to its own file.
 */
package com.rb.util.system;

public enum ImageWidth {

	DEFAULT_IMAGE_WIDTH, 
	LAPTOP_IMAGE_WIDTH,
	TAB_IMAGE_WIDTH,
	MOBILE_IMAGE_WIDTH,
	THUMBNAIL_IMAGE_WIDTH;
	
	public static ImageWidth getNearestImageWidth(int width) {
		// Buckets are tested from thumbnail upward, so the result relies on thumbnail < mobile <
		// tab < laptop; zero, negative or wider-than-laptop widths fall to DEFAULT.
		if (width > 0 && width <= getWidth(THUMBNAIL_IMAGE_WIDTH)) {
			return THUMBNAIL_IMAGE_WIDTH;
		} else if (width > getWidth(THUMBNAIL_IMAGE_WIDTH) && width <= getWidth(MOBILE_IMAGE_WIDTH)) {
			return MOBILE_IMAGE_WIDTH;
		} else if (width > getWidth(MOBILE_IMAGE_WIDTH) && width <= getWidth(TAB_IMAGE_WIDTH)) {
			return TAB_IMAGE_WIDTH;
		} else if (width > getWidth(TAB_IMAGE_WIDTH) && width <= getWidth(LAPTOP_IMAGE_WIDTH)) {
			return LAPTOP_IMAGE_WIDTH;
		} else {
			return DEFAULT_IMAGE_WIDTH;
		}
	}
	
	public String getFileName(String fileName) {
		String resultFileName = fileName;
		int width = getWidth(this);
		// DEFAULT's -1 keeps the name as given; a 200 pixel bucket turns photo.jpg into
		// 200px_photo.jpg.
		if (width > 0) {
			resultFileName = width + "px_" + fileName;
		}
		return resultFileName;
	}
	
	/**
	 * Returns one name per constant, in declaration order, starting with the unprefixed DEFAULT
	 * name.
	 */
	public static String[] getPossibleImageFiles(String fileName) {
		ImageWidth[] values = ImageWidth.values();
		String[] fileNames = new String[values.length];
		int i = 0;
		for (ImageWidth imageWidth : values) {
			fileNames[i++] = imageWidth.getFileName(fileName);
		}
		return fileNames;
	}
	
	public static int getWidth(ImageWidth imageWidth) {
		switch(imageWidth) {
		case DEFAULT_IMAGE_WIDTH:
			return -1;
		case LAPTOP_IMAGE_WIDTH:
			return SharedProps.getImageWidthForLaptop();
		case TAB_IMAGE_WIDTH:
			return SharedProps.getImageWidthForTab();
		case MOBILE_IMAGE_WIDTH:
			return SharedProps.getImageWidthForMobile();
		case THUMBNAIL_IMAGE_WIDTH:
			return SharedProps.getImageWidthForThumbnail();
		}
		return -1;
	}

}
