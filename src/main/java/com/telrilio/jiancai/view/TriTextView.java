/*
 * Draws the text, then a filled gray right triangle in the bottom-right corner whose legs are a
 * quarter of the view's height.
 */
package com.telrilio.jiancai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 右下角带小三角的文本框（表示可点击选择）
 *
 */
public class TriTextView extends TextView {
	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TriTextView(Context context) {
		super(context);
	}

	public TriTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		// Integer division: height 50 gives legs of 12 pixels, and a height under 4 gives 0, so no
		// triangle shows.
		int size = h / 4;
		Path path = new Path();
		path.moveTo(w, h - size);
		path.lineTo(w, h);
		path.lineTo(w - size, h);
		path.close();
		mPaint.setColor(Color.GRAY);
		canvas.drawPath(path, mPaint);
	}
}
