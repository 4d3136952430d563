/*
 * Measures with an AT_MOST height far larger than any screen, so the list sizes itself to all its
 * rows and can sit inside a scrolling parent.
 */
package com.telrilio.jiancai.view;

import android.content.Context;
import android.util.AttributeSet;

import com.telrilio.swipemenulistview.SwipeMenuListView;

/**
 * 显示全部行的可侧滑ListView（可放在ScrollView中）
 *
 */
public class myListView extends SwipeMenuListView {

	public myListView(Context context) {
		super(context);
	}

	public myListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifted right by 2 because the top two bits of a measure spec hold the mode; a larger
		// size would spill into them.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
