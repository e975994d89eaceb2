/*
 * Stand-in for the TrayIcon library's TrayIconPopup (see WindowsTrayIcon): the tray icon's menu, an
 * AWT popup menu of TrayIconPopupSimpleItem and TrayIconPopupSeparator.
 */
package com.jeans.trayicon;

import java.awt.MenuItem;
import java.awt.PopupMenu;

public class TrayIconPopup extends PopupMenu {

	public void addMenuItem(MenuItem item) {
		add(item);
	}
}
