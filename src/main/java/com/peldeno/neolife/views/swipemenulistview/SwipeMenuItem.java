package com.peldeno.neolife.views.swipemenulistview;

import android.content.Context;
import android.graphics.Color;

/**
 * One button of a swipe menu: a title on a background, a fixed width in pixels.
 */
public class SwipeMenuItem {

	private int mBackground;
	private int mWidth;
	private String mTitle;
	private int mTitleColor = Color.WHITE;

	public SwipeMenuItem(Context context) {
	}

	public int getBackground() {
		return mBackground;
	}

	/**
	 * A drawable resource ID.
	 */
	public void setBackground(int background) {
		mBackground = background;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public int getTitleColor() {
		return mTitleColor;
	}

	public void setTitleColor(int titleColor) {
		mTitleColor = titleColor;
	}
}
