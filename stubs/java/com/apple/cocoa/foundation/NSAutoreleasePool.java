/*
 * Stand-in for com.apple.cocoa.foundation.NSAutoreleasePool (the Cocoa-Java bridge): Java's
 * collector frees the objects, so a pool is only a nesting level.
 */
package com.apple.cocoa.foundation;

public class NSAutoreleasePool {

	private static int depth;

	public static synchronized int push() {
		return ++depth;
	}

	public static synchronized void pop(int pool) {
		depth = pool - 1;
	}

}
