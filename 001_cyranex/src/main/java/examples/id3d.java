/*
 * Reads the tags of one MP3 file named on the command line and prints its extended tag. When an
 * ID3v2 tag is present, it opens a Swing window with an editing panel for each displayable frame.
 * The main thread polls a volatile flag that the window-close handler sets, then writes the tag
 * back to the same file and exits.
 */
package examples;

import de.ueberdosis.mp3info.Defines;
import de.ueberdosis.mp3info.ID3Reader;
import de.ueberdosis.mp3info.gui.Id3JPanel;
import de.ueberdosis.mp3info.id3v2.ID3V2Frame;
import de.ueberdosis.mp3info.id3v2.ID3V2Tag;
import de.ueberdosis.mp3info.id3v2.ID3V2Writer;
import de.ueberdosis.util.OutputCtr;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;

public class id3d implements Defines {
	
	/**
	 * Volatile so that the polling loop on the main thread sees the write made by the window
	 * listener on the Swing event thread.
	 */
	static volatile boolean frameClosed = false;
	
	public static void main (String args[]) {
		
		OutputCtr.println(0, "Mp3 Id (mp3info V1.6.0d8) and bitrate reader.\nJohn Doe <jdoe@mail.example>, Jane Roe <jroe@mail.example>(c) 2001");
		if (args.length != 1 ) {
			OutputCtr.println(0, "Usage: ID3Reader <filename>");
		} else { 
			
			ID3Reader reader = null;
			OutputCtr.setLevel(10);
			try {
				reader = new ID3Reader(args[0]);
				OutputCtr.println(0, reader.getExtendedID3Tag());
				// getV2Tag is called on the class rather than on the reader instance.
				ID3V2Tag v2Tag = ID3Reader.getV2Tag();
				if (v2Tag != null) {
					Vector panel = new Vector();

					OutputCtr.println(2, "Changing v2tag..");

					Vector frames = v2Tag.getFrames();
					Enumeration e = frames.elements();
					while (e.hasMoreElements()) {
						ID3V2Frame frame = (ID3V2Frame) e.nextElement();
						// Only frames whose canDisplay is true get a panel. The rest stay in the
						// tag as they are and are still written back.
						if (frame.canDisplay()) {
							Id3JPanel p = frame.createJPanel(true, true);
							panel.add(p);
						}
					}

					JFrame f = new JFrame("mp3info editor");
					f.setSize(600,600);
					Container cpane = f.getContentPane();
					cpane.setLayout(new FlowLayout(FlowLayout.LEFT));
					
					e = panel.elements();
					while (e.hasMoreElements()) {
						Id3JPanel p = (Id3JPanel)e.nextElement();
						cpane.add(p);
					}
					
					frameClosed = false;
					f.addWindowListener(new WindowAdapter() {
						public void windowClosing(WindowEvent ev) {
							frameClosed = true;
			    			
						}
					});
					
					f.show();
					
					// wait until the editor window has been closed
					try {
						while (!frameClosed) {
							// Polling every 500 ms means the tag is written up to half a second
							// after the window is closed.
							Thread.sleep(500);
						}
					} catch (Exception e2) {
						
					}
					
					OutputCtr.println(3, v2Tag);
					
					OutputCtr.println(2, "Writing tag to " + args[0]);
					// Writes the whole tag over the file given as args[0]. This only happens when
					// a v2 tag was found.
					ID3V2Writer.writeTag(new File(args[0]), v2Tag);
				}
				
				
			} catch (IOException ex) {
				// A failure while reading or writing is printed, and execution still reaches the
				// exit below.
				OutputCtr.println(0,ex);
			}
			// Exiting explicitly ends the process even though the closed frame and the Swing event
			// thread may still be alive.
			System.exit(0);
		}
	}
}
