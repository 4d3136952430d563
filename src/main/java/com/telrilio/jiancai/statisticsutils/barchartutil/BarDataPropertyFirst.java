/*
 * A BarDataProperty whose hook is empty, so the BarData keeps its defaults.
 */
package com.telrilio.jiancai.statisticsutils.barchartutil;

import com.github.mikephil.charting.data.BarData;

public class BarDataPropertyFirst implements BarDataProperty {
    @Override
    public void setBarDataProperty(BarData barData) {
    }
}
