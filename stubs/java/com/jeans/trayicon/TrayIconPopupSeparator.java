/*
 * Stand-in for the TrayIcon library's TrayIconPopupSeparator (see WindowsTrayIcon): a separator
 * line of the menu.
 */
package com.jeans.trayicon;

import java.awt.MenuItem;

public class TrayIconPopupSeparator extends MenuItem {

	public TrayIconPopupSeparator() {
		super("-");
	}
}
