/*
 * One list row made of two children: the content view and a horizontal row of menu buttons laid
 * out just past the right edge. Swiping scrolls this layout horizontally: scrollX 0 shows only the
 * content, and scrollX equal to the menu width shows the whole menu. Each button is a TextView
 * built from its SwipeMenuItem, and a tap is passed to the owning SwipeMenuListView with the
 * button's index.
 */
package com.telrilio.swipemenulistview;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * SwipeMenuListView的一行：左边是adapter给的内容，右边（屏幕外）是菜单按钮，
 * 左滑（scrollX）时菜单露出；菜单按钮是普通的可点击TextView
 *
 */
public class SwipeMenuLayout extends ViewGroup {
	private View mContentView;
	private LinearLayout mMenuView;
	private SwipeMenu mMenu;
	/**
	 * Adapter position, set on every getView, so clicks report the row currently shown even after
	 * the view is reused.
	 */
	private int mPosition;
	/**
	 * Sum of the item widths; for example, items of 120 and 80 give 200.
	 */
	private int mMenuWidth;

	public SwipeMenuLayout(View contentView, SwipeMenu menu, final SwipeMenuListView listView) {
		super(listView.getContext());
		mContentView = contentView;
		mMenu = menu;
		mMenuView = new LinearLayout(getContext());
		mMenuView.setOrientation(LinearLayout.HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			TextView tv = new TextView(getContext());
			tv.setText(item.getTitle());
			tv.setTextSize(item.getTitleSize());
			tv.setTextColor(item.getTitleColor());
			tv.setGravity(Gravity.CENTER);
			if (item.getBackground() != null) {
				tv.setBackground(item.getBackground());
			}
			// Copied into a final local so that each listener keeps its own index.
			final int index = i;
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.onMenuItemClick(SwipeMenuLayout.this, index);
				}
			});
			mMenuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(),
					LayoutParams.MATCH_PARENT));
			mMenuWidth += item.getWidth();
		}
		addView(mContentView);
		addView(mMenuView);
	}

	public View getContentView() {
		return mContentView;
	}

	public LinearLayout getMenuView() {
		return mMenuView;
	}

	public SwipeMenu getMenu() {
		return mMenu;
	}

	public int getPosition() {
		return mPosition;
	}

	void setPosition(int position) {
		mPosition = position;
	}

	public int getMenuWidth() {
		return mMenuWidth;
	}

	/**
	 * Any positive scroll counts as open, including a partly dragged menu.
	 */
	public boolean isOpen() {
		return getScrollX() > 0;
	}

	/** 菜单滑出的距离（0到菜单宽度） */
	void setMenuScroll(int x) {
		// Clamps to the range 0 to menu width; for example, with width 200, x 250 scrolls to 200
		// and x -30 to 0.
		scrollTo(Math.max(0, Math.min(mMenuWidth, x)), 0);
	}

	public void openMenu() {
		scrollTo(mMenuWidth, 0);
	}

	public void closeMenu() {
		scrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LayoutParams lp = mContentView.getLayoutParams();
		// The content always fills the width given. Its height comes from its own layout params,
		// or wrap_content when it has none.
		mContentView.measure(getChildMeasureSpec(widthMeasureSpec, 0, LayoutParams.MATCH_PARENT),
				getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
		int width = mContentView.getMeasuredWidth();
		int height = mContentView.getMeasuredHeight();
		// The menu is measured at its fixed total width and the content's height, so the buttons
		// match the row's height.
		mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		mContentView.layout(0, 0, width, height);
		// The menu starts at x equal to the content width, off screen until the layout is
		// scrolled.
		mMenuView.layout(width, 0, width + mMenuWidth, height);
	}
}
