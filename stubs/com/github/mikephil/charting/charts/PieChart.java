// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.PieChart (not served here):
// keeps the settings handed to it; draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieDataSet;

/**
 * Takes a PieDataSet as data, unlike MPAndroidChart's PieChart, which takes PieData; setters here
 * only store, nothing draws.
 */
public class PieChart extends Chart<PieDataSet> {
	private float mTransparentCircleRadius = 55f;
	private boolean mDrawHole = true;
	private float mRotationAngle = 270f;
	private boolean mRotationEnabled = true;
	private boolean mDrawSliceText = true;
	private boolean mUsePercentValues;

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransparentCircleRadius(float radius) {
		mTransparentCircleRadius = radius;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		mDrawHole = enabled;
	}

	public void setRotationAngle(float angle) {
		mRotationAngle = angle;
	}

	public void setRotationEnabled(boolean enabled) {
		mRotationEnabled = enabled;
	}

	public void setDrawSliceText(boolean enabled) {
		mDrawSliceText = enabled;
	}

	public void setUsePercentValues(boolean enabled) {
		mUsePercentValues = enabled;
	}
}
