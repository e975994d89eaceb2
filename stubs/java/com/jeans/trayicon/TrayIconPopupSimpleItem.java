/*
 * Stand-in for the TrayIcon library's TrayIconPopupSimpleItem (see WindowsTrayIcon): a menu item
 * whose action listeners run when it is chosen.
 */
package com.jeans.trayicon;

import java.awt.MenuItem;

public class TrayIconPopupSimpleItem extends MenuItem {

	public TrayIconPopupSimpleItem(String label) {
		super(label);
	}
}
