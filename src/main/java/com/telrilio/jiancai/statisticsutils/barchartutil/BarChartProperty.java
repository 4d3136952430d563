package com.telrilio.jiancai.statisticsutils.barchartutil;

import com.github.mikephil.charting.charts.BarChart;

/**
 * Lets callers adjust the chart before data is set on it.
 */
public interface BarChartProperty {
    /**
     * 用于设置 BarChart 的属性
     * @param barChart
     */
    void setBarChartProperty(BarChart barChart);
}
