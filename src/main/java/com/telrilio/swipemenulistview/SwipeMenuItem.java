/*
 * Holds the settings for one menu button, read when SwipeMenuLayout builds the button's TextView.
 * Defaults are title size 14 and white text with no background. width starts at 0 and needs to be
 * set, since it becomes the button's width in pixels and is added to the menu's total width.
 */
package com.telrilio.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单中的一个按钮：标题、字号、字色、背景和宽度（像素）
 *
 */
public class SwipeMenuItem {
	private Context mContext;
	private String title;
	/**
	 * Passed to TextView.setTextSize, which treats it as scaled pixels.
	 */
	private int titleSize = 14;
	private int titleColor = Color.WHITE;
	private Drawable background;
	private int width;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
