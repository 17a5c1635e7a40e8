// Stand-in for the swipe-menu list view library (not served), written for this app.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The menu of one row, handed to SwipeMenuCreator.create to be filled. */
public class SwipeMenu {
	private final int viewType;
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	SwipeMenu(int viewType) {
		this.viewType = viewType;
	}

	/** The wrapped adapter's getItemViewType(position) for the row this menu belongs to. */
	public int getViewType() {
		return viewType;
	}

	List<SwipeMenuItem> getMenuItems() {
		return items;
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
