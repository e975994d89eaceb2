/*
 * Stand-in for com.apple.cocoa.foundation.NSPathUtilities (the Cocoa-Java bridge): paths of this
 * machine, "~" being user.home.
 */
package com.apple.cocoa.foundation;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class NSPathUtilities {

	public static String stringByExpandingTildeInPath(String path) {
		if (path.equals("~") || path.startsWith("~/"))
			return System.getProperty("user.home") + path.substring(1);
		return path;
	}

	public static URL URLWithPath(String path) {
		try {
			return new File(path).toURI().toURL();
		} catch (MalformedURLException e) {
			return null;
		}
	}

}
