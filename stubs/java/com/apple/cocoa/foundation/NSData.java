/*
 * Stand-in for com.apple.cocoa.foundation.NSData (the Cocoa-Java bridge): the bytes read from a URL.
 */
package com.apple.cocoa.foundation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class NSData {

	private byte[] bytes;

	/**
	 * An unreadable URL gives empty data, as Cocoa gives no data.
	 */
	public NSData(URL url) {
		bytes = new byte[0];
		try {
			InputStream in = url.openStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
				bytes = out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
		}
	}

	public byte[] bytes() {
		return bytes;
	}

}
