// Stand-in for the swipe-menu list view library (not served), written for this app.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows open a strip of menu buttons on a horizontal swipe (or smoothOpenMenu).
 *
 * Row structure (how a test finds the menu item views): every row view the list shows, i.e.
 * list.getChildAt(position - list.getFirstVisiblePosition()), is a FrameLayout whose
 * getChildAt(0) is the adapter's own row view and getChildAt(1) is the menu strip, a horizontal
 * LinearLayout. strip.getChildAt(index) is the view of menu item `index` (in addMenuItem order);
 * performClick() on it reports onMenuItemClick(position, menu, index). The strip is GONE until
 * that row's menu is opened.
 */
public class SwipeMenuListView extends ListView {

	public static final int DIRECTION_LEFT = 1;

	public interface OnMenuItemClickListener {
		/** Return false to have the menu closed after the click, true to keep it open. */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	public interface OnMenuStateChangeListener {
		void onMenuOpen(int position);

		void onMenuClose(int position);
	}

	private static final int TOUCH_NONE = 0, TOUCH_SWIPE = 1, TOUCH_IGNORE = 2;

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private OnSwipeListener swipeListener;
	private OnMenuStateChangeListener menuStateListener;
	private MenuAdapter menuAdapter;
	private int openPosition = -1;

	private int touchSlop;
	private float downX, downY;
	private int touchPosition = -1;
	private int touchState = TOUCH_NONE;
	private boolean swipeOpens;

	/** Made from a layout. */
	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		closeMenu();
		if (menuAdapter != null) {
			menuAdapter.detach();
		}
		menuAdapter = adapter == null ? null : new MenuAdapter(adapter);
		super.setAdapter(menuAdapter);
	}

	/** May be set before or after the adapter; rows already shown are rebuilt. */
	public void setMenuCreator(SwipeMenuCreator creator) {
		menuCreator = creator;
		if (menuAdapter != null) {
			menuAdapter.notifyDataSetChanged();
		}
	}

	/** The menu always sits at the row's right end and opens on a leftward swipe: DIRECTION_LEFT, the one the app sets. */
	public void setSwipeDirection(int direction) {
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		swipeListener = listener;
	}

	public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
		menuStateListener = listener;
	}

	/** Opens the menu of the row at this adapter position (at once), closing any other. */
	public void smoothOpenMenu(int position) {
		if (menuAdapter == null || position < 0 || position >= menuAdapter.getCount()
				|| position == openPosition) {
			return;
		}
		closeMenu();
		openPosition = position;
		refreshRows();
		if (menuStateListener != null) {
			menuStateListener.onMenuOpen(position);
		}
	}

	/** Closes the open menu, if any. */
	void closeMenu() {
		if (openPosition < 0) {
			return;
		}
		int closed = openPosition;
		openPosition = -1;
		refreshRows();
		if (menuStateListener != null) {
			menuStateListener.onMenuClose(closed);
		}
	}

	private void refreshRows() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof MenuRow) {
				MenuRow row = (MenuRow) child;
				row.setOpen(row.position == openPosition);
			}
		}
	}

	void onMenuItemClicked(MenuRow row, int index) {
		boolean keepOpen = menuItemClickListener != null
				&& menuItemClickListener.onMenuItemClick(row.position, row.menu, index);
		if (!keepOpen) {
			closeMenu();
		}
	}

	// ---- touch handling ----

	private void onDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		touchState = TOUCH_NONE;
		touchPosition = -1;
		int flat = pointToPosition((int) downX, (int) downY);
		if (flat != INVALID_POSITION) {
			View child = getChildAt(flat - getFirstVisiblePosition());
			if (child instanceof MenuRow) {
				touchPosition = ((MenuRow) child).position;
			}
		}
		if (openPosition >= 0 && touchPosition != openPosition) {
			closeMenu();
		}
	}

	/** Returns true if this move starts a swipe on the touched row. */
	private boolean startsSwipe(MotionEvent ev) {
		if (touchState != TOUCH_NONE || touchPosition < 0) {
			return false;
		}
		float dx = ev.getX() - downX, dy = ev.getY() - downY;
		if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
			touchState = TOUCH_IGNORE; // a vertical scroll
			return false;
		}
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		boolean towardMenu = dx < 0;
		if (!towardMenu && touchPosition != openPosition) {
			touchState = TOUCH_IGNORE;
			return false;
		}
		swipeOpens = towardMenu; // a swipe back on the open row closes it
		touchState = TOUCH_SWIPE;
		// Let the ListView drop its pending tap / long press on this row.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		if (swipeListener != null) {
			swipeListener.onSwipeStart(touchPosition);
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			onDown(ev);
		} else if (action == MotionEvent.ACTION_MOVE
				&& (touchState == TOUCH_SWIPE || startsSwipe(ev))) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchState == TOUCH_SWIPE) {
				return true;
			}
			if (startsSwipe(ev)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (touchState == TOUCH_SWIPE) {
				touchState = TOUCH_NONE;
				int position = touchPosition;
				if (swipeListener != null) {
					swipeListener.onSwipeEnd(position);
				}
				if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
					if (swipeOpens) {
						smoothOpenMenu(position);
					} else {
						closeMenu();
					}
				}
				return true;
			}
			touchState = TOUCH_NONE;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev); // a plain tap stays a ListView item click
	}

	// ---- rows ----

	/** A row: child 0 is the adapter's view, child 1 the menu strip (see the class comment). */
	final class MenuRow extends FrameLayout {
		final LinearLayout strip;
		View content;
		int position;
		SwipeMenu menu;
		private int menuWidth;

		MenuRow(Context context) {
			super(context);
			strip = new LinearLayout(context);
			strip.setOrientation(LinearLayout.HORIZONTAL);
			strip.setVisibility(GONE);
			addView(strip);
		}

		void bind(int position, View newContent, SwipeMenu menu) {
			if (newContent != content) {
				if (content != null) {
					removeView(content);
				}
				if (newContent.getParent() instanceof ViewGroup) {
					((ViewGroup) newContent.getParent()).removeView(newContent);
				}
				addView(newContent, 0);
				content = newContent;
			}
			this.position = position;
			this.menu = menu;
			strip.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
			strip.removeAllViews();
			menuWidth = 0;
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				strip.addView(itemView(menu.getMenuItems().get(i), i));
			}
			setOpen(position == openPosition);
		}

		private View itemView(SwipeMenuItem item, final int index) {
			LinearLayout view = new LinearLayout(getContext());
			view.setOrientation(LinearLayout.VERTICAL);
			view.setGravity(Gravity.CENTER);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					item.width > 0 ? item.width : LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT));
			menuWidth += Math.max(item.width, 0);
			if (item.background != null) {
				view.setBackground(item.background);
			}
			if (item.iconRes != 0) {
				ImageView icon = new ImageView(getContext());
				icon.setImageResource(item.iconRes);
				view.addView(icon);
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onMenuItemClicked(MenuRow.this, index);
				}
			});
			return view;
		}

		void setOpen(boolean open) {
			strip.setVisibility(open ? VISIBLE : GONE);
			if (content != null) {
				content.setTranslationX(open ? -menuWidth : 0);
			}
		}
	}

	/** Wraps the caller's adapter so each row comes inside a MenuRow. */
	private final class MenuAdapter extends BaseAdapter implements WrapperListAdapter {
		private final ListAdapter inner;
		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		MenuAdapter(ListAdapter inner) {
			this.inner = inner;
			inner.registerDataSetObserver(observer);
		}

		void detach() {
			inner.unregisterDataSetObserver(observer);
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return inner;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow
					? (MenuRow) convertView : new MenuRow(getContext());
			View content = inner.getView(position, row.content, parent);
			SwipeMenu menu = new SwipeMenu(inner.getItemViewType(position));
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			row.bind(position, content, menu);
			return row;
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return inner.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return inner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return inner.isEnabled(position);
		}

		@Override
		public boolean isEmpty() {
			return inner.isEmpty();
		}
	}
}
