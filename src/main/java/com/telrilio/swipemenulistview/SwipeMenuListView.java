/*
 * ListView that lets a row slide left to reveal its menu. setAdapter wraps the given adapter in
 * MenuAdapter, which puts each row in a SwipeMenuLayout built from the menu creator. handleSwipe,
 * called from both touch intercept and touch handling, tracks the touched row, scrolls it with the
 * finger and snaps it open or shut on release. The last opened row is tracked and closed when
 * another row is touched or the row is rebound. A menu tap calls the listener with row position,
 * menu and button index, then closes the row.
 */
package com.telrilio.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * 可左滑出菜单的ListView：每行包在SwipeMenuLayout中，菜单由SwipeMenuCreator生成，
 * 点击菜单按钮时回调OnMenuItemClickListener.onMenuItemClick(行位置, 菜单, 按钮序号)
 *
 */
public class SwipeMenuListView extends ListView {
	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private OnSwipeListener mOnSwipeListener;

	/**
	 * Minimum finger travel in pixels before a move counts as a swipe.
	 */
	private int mTouchSlop;
	private float mDownX, mDownY;
	/**
	 * The row's scrollX at touch down, so a drag on an already open row continues from where it
	 * is.
	 */
	private int mStartScroll;
	private boolean mSwiping;
	/**
	 * Row under the current touch, or null when the touch is not on a wrapped row.
	 */
	private SwipeMenuLayout mTouchView;
	/**
	 * Row left open by the last swipe; it is closed when another row is touched.
	 */
	private SwipeMenuLayout mOpenView;

	public SwipeMenuListView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.mOnMenuItemClickListener = onMenuItemClickListener;
	}

	public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
		this.mOnSwipeListener = onSwipeListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Null clears the list without wrapping.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/** 菜单按钮被点击 */
	void onMenuItemClick(SwipeMenuLayout layout, int index) {
		// The listener runs before the menu closes, with the row position stored at bind time.
		if (mOnMenuItemClickListener != null) {
			mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
		}
		layout.closeMenu();
		if (mOpenView == layout) {
			mOpenView = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Both entry points run handleSwipe, so the swipe is seen whether events come through
		// intercept or directly. Returning true from intercept takes the gesture away from the
		// row's children.
		return handleSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return handleSwipe(ev) || super.onTouchEvent(ev);
	}

	/**
	 * 横向滑动时拉出/收回所按行的菜单
	 *
	 * @return 是否正在侧滑（事件已处理）
	 */
	private boolean handleSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			// Off any row, pointToPosition gives -1; getChildAt then gets a negative index and
			// returns null, which leaves mTouchView null.
			int position = pointToPosition((int) mDownX, (int) mDownY);
			View child = getChildAt(position - getFirstVisiblePosition());
			mTouchView = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
			if (mOpenView != null && mOpenView != mTouchView) {
				mOpenView.closeMenu();
				mOpenView = null;
			}
			mStartScroll = mTouchView == null ? 0 : mTouchView.getScrollX();
			// Down is never consumed here, so the list and its children still receive it for taps
			// and scrolling.
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// A swipe starts only when horizontal travel passes the touch slop and exceeds
			// vertical travel. For example, with slop 8, dx -20 and dy 5 start a swipe, but dx -20
			// and dy 30 do not.
			if (!mSwiping && mTouchView != null && Math.abs(dx) > mTouchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
				// A cancel event goes to the ListView's own handling, so any pending press or
				// click on the row is dropped once swiping begins.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				if (mOnSwipeListener != null) {
					mOnSwipeListener.onSwipeStart(mTouchView.getPosition());
				}
			}
			if (mSwiping) {
				// Dragging left makes dx negative, so the scroll grows; for example, start 0 and
				// dx -60 scroll the row 60 pixels, clamped by setMenuScroll.
				mTouchView.setMenuScroll((int) (mStartScroll - dx));
			}
			return mSwiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mSwiping) {
				return false;
			}
			mSwiping = false;
			// Snaps open if more than half the menu is showing; for example, with a 200-pixel
			// menu, scrollX 101 opens and 100 closes.
			if (mTouchView.getScrollX() > mTouchView.getMenuWidth() / 2) {
				mTouchView.openMenu();
				mOpenView = mTouchView;
			} else {
				mTouchView.closeMenu();
			}
			if (mOnSwipeListener != null) {
				mOnSwipeListener.onSwipeEnd(mTouchView.getPosition());
			}
			return true;
		default:
			// Other events are consumed only while a swipe is in progress.
			return mSwiping;
		}
	}

	/**
	 * 把每行包成SwipeMenuLayout的adapter，其余都交给原adapter
	 */
	private class MenuAdapter implements WrapperListAdapter {
		private ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// With no creator set, rows pass through unwrapped and cannot be swiped.
			if (mMenuCreator == null) {
				return mAdapter.getView(position, convertView, parent);
			}
			SwipeMenuLayout layout = null;
			View content = convertView;
			// A recycled wrapper hands its inner content view to the wrapped adapter for reuse.
			if (convertView instanceof SwipeMenuLayout) {
				layout = (SwipeMenuLayout) convertView;
				content = layout.getContentView();
			}
			View view = mAdapter.getView(position, content, parent);
			// A new wrapper is built when there was none to reuse or the adapter returned a
			// different view than the one offered, so the wrapper always holds the view just
			// bound.
			if (layout == null || view != content) {
				SwipeMenu menu = new SwipeMenu();
				mMenuCreator.create(menu);
				layout = new SwipeMenuLayout(view, menu, SwipeMenuListView.this);
			}
			layout.setPosition(position);
			// A recycled row may have been left scrolled, so each bind starts closed and stops
			// being tracked as the open row.
			layout.closeMenu();
			if (layout == mOpenView) {
				mOpenView = null;
			}
			return layout;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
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
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}
}
