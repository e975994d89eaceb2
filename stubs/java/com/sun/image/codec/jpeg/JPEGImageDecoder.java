/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGImageDecoder (old Sun JDK JPEG codec) over the
 * javax.imageio JPEG reader. Like the Sun decoder it reads JPEG only and gives TYPE_INT_RGB images,
 * which AffineTransformOp can filter into a compatible image.
 */
package com.sun.image.codec.jpeg;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class JPEGImageDecoder {

	private InputStream in;

	JPEGImageDecoder(InputStream in) {
		this.in = in;
	}

	/**
	 * Throws IOException when the stream holds no JPEG image.
	 */
	public BufferedImage decodeAsBufferedImage() throws IOException {
		ImageReader reader = ImageIO.getImageReadersByFormatName("jpeg").next();
		ImageInputStream iis = ImageIO.createImageInputStream(in);
		try {
			reader.setInput(iis);
			BufferedImage img = reader.read(0);
			BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.drawImage(img, 0, 0, null);
			g.dispose();
			return rgb;
		} finally {
			reader.dispose();
			iis.close();
		}
	}

}
