// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.Entry (not served here): one value of a series.
package com.github.mikephil.charting.data;

public class Entry {
	private float mVal;

	public Entry(float val, int xIndex) {
		mVal = val;
	}

	public float getVal() {
		return mVal;
	}

	public void setVal(float val) {
		mVal = val;
	}
}
