// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.XAxis (not served here):
// keeps its position, label skipping and value formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;

public class XAxis extends ComponentBase {

	public enum XAxisPosition {
		TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
	}

	private XAxisPosition mPosition = XAxisPosition.TOP;
	private XAxisValueFormatter mValueFormatter;
	private int mLabelsToSkip = -1;
	private boolean mAvoidFirstLastClipping;

	public void setPosition(XAxisPosition pos) {
		mPosition = pos;
	}

	public XAxisPosition getPosition() {
		return mPosition;
	}

	public void setValueFormatter(XAxisValueFormatter f) {
		mValueFormatter = f;
	}

	public XAxisValueFormatter getValueFormatter() {
		return mValueFormatter;
	}

	/**
	 * Stores count unchecked; MPAndroidChart clamps negatives to 0 and labels every (count+1)th
	 * entry.
	 */
	public void setLabelsToSkip(int count) {
		mLabelsToSkip = count;
	}

	public void setAvoidFirstLastClipping(boolean enabled) {
		mAvoidFirstLastClipping = enabled;
	}
}
