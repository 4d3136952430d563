// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.utils.ViewPortHandler (not served here):
// only handed to formatters, so it holds nothing.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
