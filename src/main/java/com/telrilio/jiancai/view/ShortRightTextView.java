/*
 * RightTextView with margin 0.25, so the right-hand line covers only the middle half of the
 * height.
 */
package com.telrilio.jiancai.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 右侧带短竖线的文本框
 *
 */
public class ShortRightTextView extends RightTextView {

	public ShortRightTextView(Context context) {
		super(context);
		margin = 0.25f;
	}

	public ShortRightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		margin = 0.25f;
	}
}
