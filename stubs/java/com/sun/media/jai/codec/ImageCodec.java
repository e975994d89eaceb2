/*
 * Stand-in for com.sun.media.jai.codec.ImageCodec (the codecs of Java Advanced Imaging, not on
 * Maven Central): only the JPEG encoder.
 */
package com.sun.media.jai.codec;

import java.io.OutputStream;

public class ImageCodec {

	/**
	 * Returns null for any format other than "JPEG".
	 */
	public static ImageEncoder createImageEncoder(String name, OutputStream out, JPEGEncodeParam param) {
		if (!name.equalsIgnoreCase("JPEG"))
			return null;
		return new ImageEncoder(out, param);
	}

}
