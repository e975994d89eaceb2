/*
 * Stand-in for the TrayIcon library's WindowsTrayIcon (com.jeans.trayicon, a JNI library of the
 * Windows notification area), over java.awt.SystemTray: where the display has a system tray the
 * icon is shown there with its tool tip and popup menu, and its listeners get the tray's events;
 * elsewhere these are dropped.
 */
package com.jeans.trayicon;

import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

public class WindowsTrayIcon {

	private TrayIcon tray;

	private boolean visible;

	public WindowsTrayIcon(Image image, int width, int height) {
		if (SystemTray.isSupported()) {
			tray = new TrayIcon(image);
			tray.setImageAutoSize(true);
		}
	}

	/**
	 * The real library loads its DLL here and names the application; nothing to do over AWT.
	 */
	public static void initTrayIcon(String appName) {
	}

	public static void initJAWT() {
	}

	/**
	 * Takes this application's icons out of the tray.
	 */
	public static void cleanUp() {
		if (SystemTray.isSupported()) {
			TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
			for (int i = 0; i < icons.length; i++)
				SystemTray.getSystemTray().remove(icons[i]);
		}
	}

	public void setToolTipText(String text) {
		if (tray != null)
			tray.setToolTip(text);
	}

	public void addActionListener(ActionListener listener) {
		if (tray != null)
			tray.addActionListener(listener);
	}

	public void addMouseListener(MouseListener listener) {
		if (tray != null)
			tray.addMouseListener(listener);
	}

	public void setPopup(TrayIconPopup popup) {
		if (tray != null)
			tray.setPopupMenu(popup);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (tray == null)
			return;
		try {
			if (visible)
				SystemTray.getSystemTray().add(tray);
			else
				SystemTray.getSystemTray().remove(tray);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	public boolean isVisible() {
		return visible;
	}
}
