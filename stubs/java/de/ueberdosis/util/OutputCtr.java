/*
 * Stand-in for de.ueberdosis.util.OutputCtr (mp3info 1.6): console output filtered by a level.
 */
package de.ueberdosis.util;

public class OutputCtr {

	private static int level = 0;

	public static void setLevel(int l) {
		level = l;
	}

	/** Prints msg when its level is at most the current one. */
	public static void println(int l, Object msg) {
		if (l <= level)
			System.out.println(msg);
	}

}
