/*
 * Gives each bar value label MyValueFormatter's whole-number format, so 12.6 shows as 13.
 */
package com.telrilio.jiancai.statisticsutils.barchartutil;

import com.github.mikephil.charting.data.BarDataSet;

public class BarDataSetPropertyFirst implements BarDataSetProperty {

    @Override
    public void setBarDataSetProperty(BarDataSet barDataSet) {
        barDataSet.setValueFormatter(new MyValueFormatter());
    }
}
