/*
 * Resizes encoded image bytes with imgscalr. The bytes are read once for EXIF orientation and once
 * more for pixels, the image is turned upright, and then its longer side is scaled down to the
 * requested size and re-encoded in the format named by the extension. Null data, a non-positive
 * width, an unsupported extension or an image already within the size come back as the same array
 * unchanged.
 */
package com.rb.util.system;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.rb.util.core.CommonUtil;

import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.imgscalr.Scalr;

public enum ImageScalrProcessor implements IImageProcessor {

	INSTANCE;
	
	/**
	 * Formats ImageIO can write, read once when the enum constant is built; canResizeImage checks
	 * extensions against this list.
	 */
	private String[] supportedFileExtensions = ImageIO.getWriterFormatNames();
	
	@Override
	public byte[] resizeImage(byte[] fileData, String extension, int width) throws Exception {
		
		if (fileData == null || width <= 0 || !canResizeImage(extension)) {
			return fileData;
		}
		
		BufferedImage image = readBufferedImage(fileData);
		int imgWidth = image.getWidth();
		Scalr.Mode scalrMode = Scalr.Mode.FIT_TO_WIDTH;
		// For a portrait image the height is the longer side, so the limit goes on the height
		// instead; for example, 800x1200 with width 600 scales to a height of 600.
		if(imgWidth < image.getHeight()){
			imgWidth = image.getHeight();
			scalrMode = Scalr.Mode.FIT_TO_HEIGHT;
		}
		
		if (imgWidth <= width) {
			return fileData;
		}
		
		BufferedImage resizedImage = Scalr.resize(image, Scalr.Method.SPEED, scalrMode, width, new BufferedImageOp[] {});

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		ImageIO.write(resizedImage, extension, baos);
		
		return baos.toByteArray();
	}
	
	private BufferedImage readBufferedImage(byte[] fileData) throws Exception {
		
		ByteArrayInputStream bis = new ByteArrayInputStream(fileData);
		
		Metadata metadata = ImageMetadataReader.readMetadata(bis);
		
		int orientation = 1;
		
		ExifIFD0Directory exifIFD0 = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
		if (exifIFD0 != null){
			if(exifIFD0.containsTag(ExifIFD0Directory.TAG_ORIENTATION)){
				orientation = exifIFD0.getInt(ExifIFD0Directory.TAG_ORIENTATION);
			}
		}
		
		// Reading the metadata consumed the stream, so reset rewinds to the start and ImageIO
		// decodes from the first byte.
		bis.reset();
		BufferedImage bufferedImage = ImageIO.read(bis);
		
		// rotate according to the EXIF orientation
		Scalr.Rotation rotation = null;
		// Orientations 6, 3 and 8 become 90, 180 and 270 degree clockwise turns; any other value
		// leaves the image as decoded.
		switch(orientation) {
		case 1:
			rotation = null;
			break;
		case 6:
			rotation = Scalr.Rotation.CW_90;
			break;
		case 3:
			rotation = Scalr.Rotation.CW_180;
			break;
		case 8:
			rotation = Scalr.Rotation.CW_270;
	    }

		if (rotation != null) {
			bufferedImage = Scalr.rotate(bufferedImage,  rotation, new BufferedImageOp[] {});
		}
		
		return bufferedImage;
	}

	@Override
	public boolean canResizeImage(String extension) {
		return CommonUtil.inArgs(extension, supportedFileExtensions);
	}

	

}
