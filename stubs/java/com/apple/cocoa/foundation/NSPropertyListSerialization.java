/*
 * Stand-in for com.apple.cocoa.foundation.NSPropertyListSerialization (the Cocoa-Java bridge):
 * parses a binary, XML or ASCII property list with dd-plist. Dictionaries come back as NSDictionary,
 * other values as Java objects (String, Number, Boolean, Date, byte[], Object[]).
 */
package com.apple.cocoa.foundation;

import com.dd.plist.PropertyListParser;

public class NSPropertyListSerialization {

	public static final int PropertyListImmutable = 0;

	public static final int PropertyListBinaryFormat_v1_0 = 200;

	/**
	 * Returns null and puts the reason into errorString[0] when the data is no property list.
	 */
	public static Object propertyListFromData(NSData data, int option, int[] format, String[] errorString) {
		try {
			return NSDictionary.wrap(PropertyListParser.parse(data.bytes()));
		} catch (Exception e) {
			if (errorString != null && errorString.length > 0)
				errorString[0] = e.toString();
			return null;
		}
	}

}
