/*
 * Stand-in for the TrayIcon library's SwingTrayPopup (see WindowsTrayIcon): a Swing menu shown
 * where the tray icon is clicked for a popup.
 */
package com.jeans.trayicon;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

public class SwingTrayPopup extends JPopupMenu {

	public void setTrayIcon(WindowsTrayIcon icon) {
		icon.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent event) {
				if (event.isPopupTrigger()) {
					setLocation(event.getXOnScreen(), event.getYOnScreen());
					setInvoker(SwingTrayPopup.this);
					setVisible(true);
				}
			}
		});
	}
}
