// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.ComponentBase (not served here):
// the on/off switch shared by legend and axes.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
	protected boolean mEnabled = true;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}
}
