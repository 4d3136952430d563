// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.DataSet (not served here):
// the entries of one series and their value formatter.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public abstract class DataSet<T extends Entry> {
	protected List<T> mYVals;
	private ValueFormatter mValueFormatter;

	public DataSet(List<T> yVals, String label) {
		mYVals = yVals;
	}

	public List<T> getYVals() {
		return mYVals;
	}

	public void setValueFormatter(ValueFormatter f) {
		mValueFormatter = f;
	}

	public ValueFormatter getValueFormatter() {
		return mValueFormatter;
	}
}
