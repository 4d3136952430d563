// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.BarData (not served here):
// the x labels and the data set handed to a BarChart.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {
	private List<String> mXVals;
	private BarDataSet mDataSet;

	public BarData(List<String> xVals, BarDataSet dataSet) {
		mXVals = xVals;
		mDataSet = dataSet;
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public BarDataSet getDataSetByIndex(int index) {
		return index == 0 ? mDataSet : null;
	}
}
