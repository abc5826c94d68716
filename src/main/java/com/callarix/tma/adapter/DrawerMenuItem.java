package com.callarix.tma.adapter;

/**
 * Mutable holder for one drawer menu entry: an int icon and a title.
 */
public class DrawerMenuItem {
	public int icon;
	public String title;
}
