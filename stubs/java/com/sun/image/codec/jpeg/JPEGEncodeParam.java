/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGEncodeParam (old Sun JDK JPEG codec): the quality,
 * 0.0 to 1.0, that JPEGImageEncoder writes with.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

	private float quality = 0.75f;

	/**
	 * forceBaseline has no effect: the javax.imageio writer always writes baseline tables.
	 */
	public void setQuality(float quality, boolean forceBaseline) {
		this.quality = quality;
	}

	float getQuality() {
		return quality;
	}

}
