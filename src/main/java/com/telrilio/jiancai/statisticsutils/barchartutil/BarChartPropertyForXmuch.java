/*
 * Adds horizontal dragging on top of the all-labels setup, so charts with many X values can be
 * scrolled. The parent settings are applied first.
 */
package com.telrilio.jiancai.statisticsutils.barchartutil;

import com.github.mikephil.charting.charts.BarChart;

/**
 * X 轴的值较多时的条形图属性：每个标签都显示，可左右拖动查看
 */
public class BarChartPropertyForXmuch extends BarChartPropertyForXlittle {
    @Override
    public void setBarChartProperty(BarChart barChart) {
        super.setBarChartProperty(barChart);
        barChart.setDragEnabled(true);
    }
}
