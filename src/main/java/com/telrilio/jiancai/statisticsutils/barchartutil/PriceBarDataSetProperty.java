/*
 * Makes every bar value label in the data set use PriceValueFormatter's four-digit grouping.
 */
package com.telrilio.jiancai.statisticsutils.barchartutil;

import com.github.mikephil.charting.data.BarDataSet;

public class PriceBarDataSetProperty implements BarDataSetProperty {
    @Override
    public void setBarDataSetProperty(BarDataSet barDataSet) {
        barDataSet.setValueFormatter(new PriceValueFormatter());
    }
}
