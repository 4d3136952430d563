/*
 * BelowWhiteTextView with a blue bottom line. The color is set after super returns, replacing the
 * white default before any draw.
 */
package com.telrilio.jiancai.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * 底部带蓝色横线的文本框
 *
 */
public class BelowBlueTextView extends BelowWhiteTextView {

	public BelowBlueTextView(Context context) {
		super(context);
		lineColor = Color.rgb(0x1F, 0x8A, 0xCC);
	}

	public BelowBlueTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		lineColor = Color.rgb(0x1F, 0x8A, 0xCC);
	}
}
