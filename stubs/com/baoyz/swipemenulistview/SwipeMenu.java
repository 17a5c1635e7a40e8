// Stand-in for the swipe-menu list view library (not served), written for this app.
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The menu of one row, handed to SwipeMenuCreator.create to be filled. */
public class SwipeMenu {
	private final Context context;
	private final int viewType;
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	SwipeMenu(Context context, int viewType) {
		this.context = context;
		this.viewType = viewType;
	}

	public Context getContext() {
		return context;
	}

	/** The wrapped adapter's getItemViewType(position) for the row this menu belongs to. */
	public int getViewType() {
		return viewType;
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
