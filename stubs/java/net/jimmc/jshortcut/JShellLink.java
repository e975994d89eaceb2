/*
 * Stand-in for JShortcut's JShellLink (net.jimmc.jshortcut, a JNI library over the Windows shell):
 * reads the shortcut file folder/name.lnk in the Shell Link binary format and gives its target,
 * the local base path of its LinkInfo with the common path suffix, or else its relative path taken
 * from the shortcut's folder.
 */
package net.jimmc.jshortcut;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class JShellLink {

	private static final int HAS_ID_LIST = 0x1, HAS_LINK_INFO = 0x2, HAS_NAME = 0x4, HAS_RELATIVE_PATH = 0x8,
			IS_UNICODE = 0x80;

	private String folder;

	private String name;

	private String path = "";

	public void setFolder(String folder) {
		this.folder = folder;
	}

	/**
	 * The shortcut's file name without ".lnk".
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void load() throws IOException {
		path = "";
		ByteBuffer link = ByteBuffer.wrap(Files.readAllBytes(new File(folder, name + ".lnk").toPath()))
				.order(ByteOrder.LITTLE_ENDIAN);
		if (link.getInt(0) != 0x4C)
			throw new IOException(name + ".lnk is no shell link");
		int flags = link.getInt(0x14);
		int at = 0x4C;
		if ((flags & HAS_ID_LIST) != 0)
			at += 2 + (link.getShort(at) & 0xFFFF);
		if ((flags & HAS_LINK_INFO) != 0) {
			int headerSize = link.getInt(at + 4);
			if ((link.getInt(at + 8) & 1) != 0) {
				if (headerSize >= 0x24)
					path = utf16(link, at + link.getInt(at + 28)) + utf16(link, at + link.getInt(at + 32));
				else
					path = ansi(link, at + link.getInt(at + 16)) + ansi(link, at + link.getInt(at + 24));
				return;
			}
			at += link.getInt(at);
		}
		boolean unicode = (flags & IS_UNICODE) != 0;
		if ((flags & HAS_NAME) != 0)
			at += 2 + (link.getShort(at) & 0xFFFF) * (unicode ? 2 : 1);
		if ((flags & HAS_RELATIVE_PATH) != 0) {
			int length = link.getShort(at) & 0xFFFF;
			byte[] text = new byte[length * (unicode ? 2 : 1)];
			link.position(at + 2);
			link.get(text);
			String relative = (unicode ? new String(text, "UTF-16LE") : new String(text)).replace('\\', File.separatorChar);
			path = new File(folder, relative).getCanonicalPath();
		}
	}

	/**
	 * The target of the loaded shortcut; "" when it names none.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * A zero-ended string in the system's code page, here the default charset.
	 */
	private static String ansi(ByteBuffer link, int at) {
		int end = at;
		while (link.get(end) != 0)
			end++;
		return new String(link.array(), at, end - at);
	}

	private static String utf16(ByteBuffer link, int at) {
		StringBuffer text = new StringBuffer();
		while (link.getChar(at) != 0) {
			text.append(link.getChar(at));
			at += 2;
		}
		return text.toString();
	}
}
