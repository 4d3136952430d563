// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.Chart (not served here):
// a plain View that keeps its data, description and legend; no renderer.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;

public abstract class Chart<T> extends View {
	protected T mData;
	private String mDescription = "Description";
	private final Legend mLegend = new Legend();

	public Chart(Context context) {
		super(context);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(T data) {
		mData = data;
		invalidate();
	}

	public T getData() {
		return mData;
	}

	public void clear() {
		mData = null;
		invalidate();
	}

	public void setDescription(String desc) {
		mDescription = desc;
	}

	public Legend getLegend() {
		return mLegend;
	}
}
