/*
 * Stand-in for com.sun.media.jai.codec.ImageEncoder (the codecs of Java Advanced Imaging, not on
 * Maven Central): writes a JAI image as JPEG through the com.sun.image.codec.jpeg stand-in.
 */
package com.sun.media.jai.codec;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.media.jai.PlanarImage;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

public class ImageEncoder {

	private OutputStream out;
	private JPEGEncodeParam param;

	ImageEncoder(OutputStream out, JPEGEncodeParam param) {
		this.out = out;
		this.param = param;
	}

	public void encode(PlanarImage im) throws IOException {
		BufferedImage bi = im.getAsBufferedImage();
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
		com.sun.image.codec.jpeg.JPEGEncodeParam p = encoder.getDefaultJPEGEncodeParam(bi);
		p.setQuality(param.getQuality(), false);
		encoder.encode(bi, p);
	}

}
