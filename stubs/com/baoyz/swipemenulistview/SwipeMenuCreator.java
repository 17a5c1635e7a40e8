// Stand-in for the swipe-menu list view library (not served), written for this app.
package com.baoyz.swipemenulistview;

/** Fills the menu of one row; called each time the list builds that row. */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
