/*
 * Checks ImageProcessor.resizeImage on pictures made in memory. image draws a two-colour picture
 * and encodes it, withOrientation adds an EXIF block to a JPEG, and read decodes the result so the
 * tests can check its size and pixel colours.
 */
package com.rb.util.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** C6: ImageProcessor.resizeImage (ImageWidth reads its widths from SharedProps and needs the cluster). */
class ImageProcessorTest {

	/** Left half red, right half blue. */
	static byte[] image(int w, int h, String format) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, w / 2, h);
		g.setColor(Color.BLUE);
		// The width w - w / 2 covers the right part even when w is odd; for w = 5 the blue fill
		// covers columns 2 to 4.
		g.fillRect(w / 2, 0, w - w / 2, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	/** Puts an EXIF APP1 segment holding only the orientation tag right after the JPEG's SOI marker. */
	static byte[] withOrientation(byte[] jpeg, int orientation) {
		byte[] app1 = { (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
				0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0, 0, 0, 0, 0 };
		byte[] out = new byte[jpeg.length + app1.length];
		// The first two bytes are the SOI marker, so the segment goes in at offset 2 and the rest
		// of the JPEG follows it; the output is exactly app1.length bytes longer than the input.
		System.arraycopy(jpeg, 0, out, 0, 2);
		System.arraycopy(app1, 0, out, 2, app1.length);
		System.arraycopy(jpeg, 2, out, 2 + app1.length, jpeg.length - 2);
		return out;
	}

	static BufferedImage read(byte[] data) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(data));
	}

	@Test
	void jpegIsTurnedUprightByItsExifOrientationThenScaled() throws Exception {
		// A 40 by 20 picture turned upright becomes 20 wide and 40 high, and scaling its longer
		// side to 10 gives 5 by 10.
		byte[] jpeg = withOrientation(image(40, 20, "jpg"), 6);
		BufferedImage out = read(ImageProcessor.getInstance().resizeImage(jpeg, "jpg", 10));
		assertEquals(5, out.getWidth());
		assertEquals(10, out.getHeight());
		// turned clockwise: the red left half is now on top
		assertTrue(new Color(out.getRGB(2, 1)).getRed() > 200);
		assertTrue(new Color(out.getRGB(2, 8)).getBlue() > 200);
	}

	@Test
	void pngIsScaledOnItsLongerSideAndSmallOrUnknownInputIsKept() throws Exception {
		byte[] png = image(30, 60, "png");
		// 30 by 60 with a limit of 20: the longer side goes from 60 to 20, and the width shrinks
		// by the same factor of three, from 30 to 10.
		BufferedImage out = read(ImageProcessor.getInstance().resizeImage(png, "png", 20));
		assertEquals(10, out.getWidth());
		assertEquals(20, out.getHeight());
		// A limit equal to the longer side leaves nothing to shrink, and assertSame checks that
		// the very same array comes back.
		assertSame(png, ImageProcessor.getInstance().resizeImage(png, "png", 60));
		// An unknown format name also gives back the input array itself.
		assertSame(png, ImageProcessor.getInstance().resizeImage(png, "xyz", 20));
	}
}
