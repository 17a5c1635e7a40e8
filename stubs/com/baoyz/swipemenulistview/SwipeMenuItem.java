// Stand-in for the swipe-menu list view library (not served), written for this app.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One button of a row's swipe menu: a background, a width in pixels and an icon. */
public class SwipeMenuItem {
	Drawable background;
	int width;   // pixels; 0 means wrap the icon
	int iconRes; // drawable resource id; 0 means no icon

	public SwipeMenuItem(Context context) {
		// The context is not needed: the item's view is made with the list's own context.
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIcon(int resId) {
		this.iconRes = resId;
	}
}
