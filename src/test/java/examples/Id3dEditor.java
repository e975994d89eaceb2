package examples;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Runs id3d on args[0] and, as a user would, replaces the text args[1] in the editor window by
 * args[2] and closes the window. id3d then writes the tag and ends the JVM.
 */
public class Id3dEditor {

	public static void main(final String[] args) throws Exception {
		Thread user = new Thread() {
			public void run() {
				try {
					while (Frame.getFrames().length == 0 || !Frame.getFrames()[0].isShowing())
						Thread.sleep(100);
					final Frame frame = Frame.getFrames()[0];
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							type(frame, args[1], args[2]);
							frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		user.setDaemon(true);
		user.start();
		id3d.main(new String[] { args[0] });
	}

	static void type(Container c, String old, String text) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof JTextField && ((JTextField) children[i]).getText().equals(old))
				((JTextField) children[i]).setText(text);
			else if (children[i] instanceof Container)
				type((Container) children[i], old, text);
		}
	}

}
