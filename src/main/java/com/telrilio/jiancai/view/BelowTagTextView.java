/*
 * BelowWhiteTextView with a light gray bottom line. Each constructor overrides the inherited white
 * lineColor after super returns.
 */
package com.telrilio.jiancai.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * 底部带灰色（标签栏）横线的文本框
 *
 */
public class BelowTagTextView extends BelowWhiteTextView {

	public BelowTagTextView(Context context) {
		super(context);
		lineColor = Color.LTGRAY;
	}

	public BelowTagTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		lineColor = Color.LTGRAY;
	}
}
