// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.DataSet (not served here):
// the entries of one series, its label and its value formatter.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public abstract class DataSet<T extends Entry> {
	protected List<T> mYVals;
	private String mLabel;
	private ValueFormatter mValueFormatter;

	public DataSet(List<T> yVals, String label) {
		mYVals = yVals;
		mLabel = label;
	}

	public List<T> getYVals() {
		return mYVals;
	}

	public int getEntryCount() {
		return mYVals.size();
	}

	public String getLabel() {
		return mLabel;
	}

	public void setValueFormatter(ValueFormatter f) {
		mValueFormatter = f;
	}

	public ValueFormatter getValueFormatter() {
		return mValueFormatter;
	}
}
