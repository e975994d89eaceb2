/*
 * Stand-in for de.ueberdosis.mp3info.id3v2.ID3V2Frame (mp3info 1.6): one frame of an ID3v2 tag,
 * over com.mpatric:mp3agic's frame. Text frames are shown and edited as text.
 */
package de.ueberdosis.mp3info.id3v2;

import com.mpatric.mp3agic.EncodedText;
import com.mpatric.mp3agic.ID3v2Frame;
import com.mpatric.mp3agic.ID3v2TextFrameData;

import de.ueberdosis.mp3info.gui.Id3JPanel;

public class ID3V2Frame {

	private ID3v2Frame frame;

	ID3V2Frame(ID3v2Frame frame) {
		this.frame = frame;
	}

	public String getFrameID() {
		return frame.getId();
	}

	/** Text frames (T..., but not the user-defined TXXX) can be shown. */
	public boolean canDisplay() {
		return getFrameID().startsWith("T") && !getFrameID().equals("TXXX");
	}

	/**
	 * A text frame's text in the platform charset, without the ID3 encoding byte; the raw bytes
	 * of any other frame.
	 */
	public byte[] getData() {
		return canDisplay() ? getText().getBytes() : frame.getData();
	}

	public String getText() {
		try {
			return new ID3v2TextFrameData(false, frame.getData()).getText().toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Stores text as the frame's data: the encoding byte, then the text in that encoding.
	 */
	public void setText(String text) {
		EncodedText encoded = new EncodedText(text);
		byte[] bytes = encoded.toBytes(true, false);
		byte[] data = new byte[bytes.length + 1];
		data[0] = encoded.getTextEncoding();
		System.arraycopy(bytes, 0, data, 1, bytes.length);
		frame.setData(data);
	}

	public Id3JPanel createJPanel(boolean editable, boolean showID) {
		return new Id3JPanel(this, editable, showID);
	}

	public String toString() {
		return getFrameID() + ": " + (canDisplay() ? getText() : frame.getDataLength() + " bytes");
	}

}
