/*
 * Stand-in for de.ueberdosis.mp3info.gui.Id3JPanel (mp3info 1.6): a Swing panel showing one text
 * frame of an ID3v2 tag; what is typed into its field becomes the frame's text.
 */
package de.ueberdosis.mp3info.gui;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import de.ueberdosis.mp3info.id3v2.ID3V2Frame;

public class Id3JPanel extends JPanel {

	public Id3JPanel(final ID3V2Frame frame, boolean editable, boolean showID) {
		super(new FlowLayout(FlowLayout.LEFT));
		if (showID)
			add(new JLabel(frame.getFrameID()));
		final JTextField field = new JTextField(frame.getText(), 30);
		field.setEditable(editable);
		field.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				frame.setText(field.getText());
			}

			public void removeUpdate(DocumentEvent e) {
				frame.setText(field.getText());
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		add(field);
	}

}
