package com.peldeno.neolife.views.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu behind one list row. It is made per adapter view type, so rows of one type share the
 * same items.
 */
public class SwipeMenu {

	private final int mViewType;
	private final List<SwipeMenuItem> mItems = new ArrayList<>();

	SwipeMenu(int viewType) {
		mViewType = viewType;
	}

	/**
	 * Items show left to right in the order they are added; the first added has index 0.
	 */
	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}

	/**
	 * The row's adapter view type, as getItemViewType returned it.
	 */
	public int getViewType() {
		return mViewType;
	}
}
