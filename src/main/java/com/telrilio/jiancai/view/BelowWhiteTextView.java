/*
 * Draws the text, then a 2-pixel line across the bottom in lineColor, which defaults to white.
 * Subclasses change lineColor in their constructors to recolor the line.
 */
package com.telrilio.jiancai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 底部带白色横线的文本框
 *
 */
public class BelowWhiteTextView extends TextView {
	protected Paint mPaint = new Paint();
	protected int lineColor = Color.WHITE;

	public BelowWhiteTextView(Context context) {
		super(context);
	}

	public BelowWhiteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(lineColor);
		mPaint.setStrokeWidth(2);
		// y is height minus 1, so the line sits on the last pixel row inside the view.
		canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, mPaint);
	}
}
