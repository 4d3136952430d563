/*
 * Draws the parent's corner triangle, then a light gray line along the bottom pixel row. It reuses
 * the parent's antialiased paint, so the color is set just before the line is drawn.
 */
package com.telrilio.jiancai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * 右下角带小三角、底部带横线的文本框（选择项）
 *
 */
public class BelowTriTextView extends TriTextView {

	public BelowTriTextView(Context context) {
		super(context);
	}

	public BelowTriTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, mPaint);
	}
}
