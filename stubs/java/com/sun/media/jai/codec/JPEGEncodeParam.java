/*
 * Stand-in for com.sun.media.jai.codec.JPEGEncodeParam (the codecs of Java Advanced Imaging, not
 * on Maven Central): the quality, 0.0 to 1.0, that the JPEG ImageEncoder writes with.
 */
package com.sun.media.jai.codec;

public class JPEGEncodeParam {

	private float quality = 0.75f;

	public void setQuality(float quality) {
		this.quality = quality;
	}

	float getQuality() {
		return quality;
	}

}
