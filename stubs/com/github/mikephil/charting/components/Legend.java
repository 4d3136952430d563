// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.Legend (not served here):
// keeps the settings handed to it, draws nothing.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

	public enum LegendPosition {
		RIGHT_OF_CHART, BELOW_CHART_LEFT, BELOW_CHART_RIGHT, BELOW_CHART_CENTER
	}

	private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
	private boolean mWordWrapEnabled;
	private float mMaxSizePercent = 0.95f;

	public void setPosition(LegendPosition position) {
		mPosition = position;
	}

	public LegendPosition getPosition() {
		return mPosition;
	}

	public void setWordWrapEnabled(boolean enabled) {
		mWordWrapEnabled = enabled;
	}

	public void setMaxSizePercent(float maxSize) {
		mMaxSizePercent = maxSize;
	}
}
