/*
 * Stand-in for com.apple.cocoa.foundation.NSDictionary (the Cocoa-Java bridge): a dictionary of a
 * property list parsed by dd-plist.
 */
package com.apple.cocoa.foundation;

import com.dd.plist.NSObject;

public class NSDictionary {

	private com.dd.plist.NSDictionary dictionary;

	NSDictionary(com.dd.plist.NSDictionary dictionary) {
		this.dictionary = dictionary;
	}

	static Object wrap(NSObject object) {
		if (object instanceof com.dd.plist.NSDictionary)
			return new NSDictionary((com.dd.plist.NSDictionary) object);
		return object == null ? null : object.toJavaObject();
	}

	/**
	 * The value of the key, null when absent.
	 */
	public Object objectForKey(Object key) {
		return wrap(dictionary.objectForKey(String.valueOf(key)));
	}

}
