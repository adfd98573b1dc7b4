package com.peldeno.neolife.views.swipemenulistview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows slide left to show a menu of buttons, on a horizontal swipe or on
 * smoothOpenMenu. The menu of each row comes from the SwipeMenuCreator for the row's view type.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/**
		 * position is the row's index in the adapter given to setAdapter, header views not
		 * counted; index is the item's place in the menu. Returning false closes the menu.
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private static final int ANIMATION_DURATION = 200;

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private boolean mSwipeEnabled = true;
	private final int mTouchSlop;

	private MenuRow mOpenRow;
	private MenuRow mTouchRow;
	private float mDownX;
	private float mDownY;
	private int mStartOffset;
	private boolean mSwiping;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	/**
	 * With swipe off, menus open only through smoothOpenMenu.
	 */
	public void enableSwipe(boolean enabled) {
		mSwipeEnabled = enabled;
	}

	public boolean isSwipeEnabled() {
		return mSwipeEnabled;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mOpenRow = null;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/**
	 * Opens the menu of the row at this list position, header views counted, and closes any
	 * other open one.
	 */
	public void smoothOpenMenu(int position) {
		View child = getChildAt(position - getFirstVisiblePosition());
		if (child instanceof MenuRow) {
			openRow((MenuRow) child);
		}
	}

	private void openRow(MenuRow row) {
		if (mOpenRow != null && mOpenRow != row) {
			closeRow(mOpenRow);
		}
		mOpenRow = row;
		row.smoothScrollTo(row.mMenuWidth);
	}

	private void closeRow(MenuRow row) {
		if (mOpenRow == row) {
			mOpenRow = null;
		}
		row.smoothScrollTo(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return onSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return onSwipe(ev) || super.onTouchEvent(ev);
	}

	/**
	 * Follows a horizontal drag on a row: returns true while this list owns the gesture.
	 */
	private boolean onSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mSwiping = false;
				View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
				mTouchRow = child instanceof MenuRow ? (MenuRow) child : null;
				// A touch anywhere but on the open row closes it.
				if (mOpenRow != null && mOpenRow != mTouchRow) {
					closeRow(mOpenRow);
				}
				return false;

			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - mDownX;
				if (!mSwiping) {
					if (!mSwipeEnabled || mTouchRow == null || Math.abs(dx) < mTouchSlop || Math.abs(dx) < Math.abs(ev.getY() - mDownY)) {
						return false;
					}
					mSwiping = true;
					mStartOffset = mTouchRow.getScrollX();
					// The list stops tracking a tap or a scroll of its own.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
				mTouchRow.scrollTo(Math.max(0, Math.min(mTouchRow.mMenuWidth, mStartOffset - (int) dx)), 0);
				return true;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!mSwiping) {
					return false;
				}
				mSwiping = false;
				// Past half of the menu it opens, otherwise it slides back.
				if (mTouchRow.getScrollX() > mTouchRow.mMenuWidth / 2) {
					openRow(mTouchRow);
				} else {
					closeRow(mTouchRow);
				}
				return true;
		}
		return false;
	}

	/**
	 * One row: the adapter's view at full width, with the menu laid out past its right edge.
	 * Scrolling the row left brings the menu in.
	 */
	private class MenuRow extends ViewGroup {
		private final SwipeMenu mMenu;
		private final LinearLayout mMenuView;
		private final int mMenuWidth;
		private View mContent;
		private int mPosition;
		private ObjectAnimator mAnimator;

		MenuRow(View content, SwipeMenu menu) {
			super(SwipeMenuListView.this.getContext());
			mMenu = menu;
			mMenuView = new LinearLayout(getContext());
			int width = 0;
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				TextView button = new TextView(getContext());
				button.setText(item.getTitle());
				button.setTextColor(item.getTitleColor());
				button.setGravity(Gravity.CENTER);
				if (item.getBackground() != 0) {
					button.setBackgroundResource(item.getBackground());
				}
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnMenuItemClickListener == null || !mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index)) {
							closeRow(MenuRow.this);
						}
					}
				});
				mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
				width += item.getWidth();
			}
			mMenuWidth = width;
			addView(mMenuView);
			setContent(content);
		}

		void setContent(View content) {
			if (mContent != content) {
				if (mContent != null) {
					removeView(mContent);
				}
				mContent = content;
				addView(content, 0);
			}
		}

		/**
		 * A recycled row starts closed.
		 */
		void bind(int position) {
			mPosition = position;
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			scrollTo(0, 0);
			if (mOpenRow == this) {
				mOpenRow = null;
			}
		}

		void smoothScrollTo(int x) {
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			mAnimator = ObjectAnimator.ofInt(this, "scrollX", x).setDuration(ANIMATION_DURATION);
			mAnimator.start();
		}

		@Override
		protected LayoutParams generateDefaultLayoutParams() {
			return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, mContent.getLayoutParams().height));
			int height = mContent.getMeasuredHeight();
			mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			mContent.layout(0, 0, width, b - t);
			mMenuView.layout(width, 0, width + mMenuWidth, b - t);
		}
	}

	/**
	 * Wraps each row of the given adapter in a MenuRow; everything else is the given adapter's.
	 */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = (MenuRow) convertView;
			View content = mAdapter.getView(position, row == null ? null : row.mContent, parent);
			if (row == null) {
				SwipeMenu menu = new SwipeMenu(mAdapter.getItemViewType(position));
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				row = new MenuRow(content, menu);
			} else {
				row.setContent(content);
			}
			row.bind(position);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
