/*
 * Draws the text, then a light gray 2-pixel vertical line at the right edge. margin shortens the
 * line at top and bottom as a fraction of the height, and subclasses set it.
 */
package com.telrilio.jiancai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 右侧带竖线的文本框（分隔相邻的项）
 *
 */
public class RightTextView extends TextView {
	protected Paint mPaint = new Paint();
	/** 竖线上下留出的比例 */
	protected float margin = 0f;

	public RightTextView(Context context) {
		super(context);
	}

	public RightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(Color.LTGRAY);
		mPaint.setStrokeWidth(2);
		int h = getHeight();
		// For example, height 40 and margin 0.25 draw the line from y 10 to y 30; margin 0 spans
		// the full height.
		canvas.drawLine(getWidth() - 1, h * margin, getWidth() - 1, h * (1 - margin), mPaint);
	}
}
