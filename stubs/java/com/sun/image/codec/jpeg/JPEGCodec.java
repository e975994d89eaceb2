/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGCodec, the JPEG codec of the old Sun JDKs (removed in
 * Java 7), over javax.imageio. Only the members the photo converters call.
 */
package com.sun.image.codec.jpeg;

import java.io.InputStream;
import java.io.OutputStream;

public class JPEGCodec {

	public static JPEGImageDecoder createJPEGDecoder(InputStream in) {
		return new JPEGImageDecoder(in);
	}

	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return new JPEGImageEncoder(out);
	}

}
