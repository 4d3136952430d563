package com.telrilio.jiancai.statisticsutils.barchartutil;

import com.github.mikephil.charting.data.BarData;

/**
 * Called on the built BarData before it is set on the chart.
 */
public interface BarDataProperty {
    /**
     * 用于设置 BarData 的属性
     * @param barData
     */
    void setBarDataProperty(BarData barData);
}
