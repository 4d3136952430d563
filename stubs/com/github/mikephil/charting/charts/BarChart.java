// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.BarChart (not served here):
// keeps the BarData, axes and scale settings handed to it; draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;

public class BarChart extends Chart<BarData> {
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();
	private final XAxis mXAxis = new XAxis();
	private boolean mScaleEnabled = true;
	private boolean mDragEnabled = true;
	private float mScaleX = 1f;

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	/**
	 * scaleY is ignored and scaleX only stored, unlike MPAndroidChart, which sets the minimum zoom
	 * on both axes.
	 */
	public void setScaleMinima(float scaleX, float scaleY) {
		mScaleX = scaleX;
	}

	public void setScaleEnabled(boolean enabled) {
		mScaleEnabled = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}
}
