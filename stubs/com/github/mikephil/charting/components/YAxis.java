// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.YAxis (not served here):
// keeps its value formatter so the labels can be read back.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends ComponentBase {

	private YAxisValueFormatter mValueFormatter;

	public void setValueFormatter(YAxisValueFormatter f) {
		mValueFormatter = f;
	}

	public YAxisValueFormatter getValueFormatter() {
		return mValueFormatter;
	}
}
