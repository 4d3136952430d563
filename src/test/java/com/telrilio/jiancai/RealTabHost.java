package com.telrilio.jiancai;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its real code: Robolectric's own ShadowTabHost puts tab indicators into the TabHost instead of
 * its TabWidget, so MainActivity's getTabWidget().getChildAt(i) would be null.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** TabSpec runs its real code too (Robolectric's ShadowTabSpec keeps the indicator to itself) */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
