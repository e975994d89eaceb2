/*
 * Stand-in for de.ueberdosis.mp3info.id3v2.ID3V2Tag (mp3info 1.6): an ID3v2 tag as a list of
 * frames, parsed and written back by com.mpatric:mp3agic.
 */
package de.ueberdosis.mp3info.id3v2;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import com.mpatric.mp3agic.AbstractID3v2Tag;
import com.mpatric.mp3agic.ID3v2Frame;
import com.mpatric.mp3agic.ID3v2FrameSet;
import com.mpatric.mp3agic.ID3v2TagFactory;

public class ID3V2Tag {

	private AbstractID3v2Tag tag;
	private Vector frames = new Vector();

	private ID3V2Tag(AbstractID3v2Tag tag) {
		this.tag = tag;
		for (Iterator i = tag.getFrameSets().values().iterator(); i.hasNext();) {
			for (Iterator j = ((ID3v2FrameSet) i.next()).getFrames().iterator(); j.hasNext();) {
				frames.add(new ID3V2Frame((ID3v2Frame) j.next()));
			}
		}
	}

	/**
	 * The tag at the start of data, null when there is none or it can't be parsed.
	 */
	public static ID3V2Tag read(byte[] data) {
		int length = length(data);
		try {
			return length == 0 ? null : new ID3V2Tag(ID3v2TagFactory.createTag(Arrays.copyOf(data, Math.min(length, data.length))));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The bytes the tag at the start of data takes (header, frames, padding and footer), 0 when
	 * data does not start with one.
	 */
	public static int length(byte[] data) {
		if (data.length < 10 || data[0] != 'I' || data[1] != 'D' || data[2] != '3')
			return 0;
		int size = 10 + ((data[6] & 0x7F) << 21 | (data[7] & 0x7F) << 14 | (data[8] & 0x7F) << 7 | (data[9] & 0x7F));
		return (data[5] & 0x10) != 0 ? size + 10 : size;
	}

	public AbstractID3v2Tag getTag() {
		return tag;
	}

	/** The frames, as ID3V2Frame. */
	public Vector getFrames() {
		return frames;
	}

	public byte[] toBytes() throws IOException {
		try {
			// A changed padding has mp3agic count the size again from the frames, which
			// ID3V2Frame.setText may have changed; set back, the padding stays as it was.
			tag.setPadding(!tag.getPadding());
			tag.setPadding(!tag.getPadding());
			return tag.toBytes();
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}

	public String toString() {
		StringBuffer buf = new StringBuffer("ID3v2." + tag.getVersion());
		for (Iterator i = frames.iterator(); i.hasNext();) {
			buf.append('\n').append(i.next());
		}
		return buf.toString();
	}

}
