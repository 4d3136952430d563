/*
 * Extends the base bar chart setup so that every X label is drawn (skip count 0). Super runs
 * first, so the base settings stay in place.
 */
package com.telrilio.jiancai.statisticsutils.barchartutil;

import com.github.mikephil.charting.charts.BarChart;

/**
 * X 轴的值较少时的条形图属性：每个标签都显示
 */
public class BarChartPropertyForXlittle extends BarChartPropertyFirst {
    @Override
    public void setBarChartProperty(BarChart barChart) {
        super.setBarChartProperty(barChart);
        barChart.getXAxis().setLabelsToSkip(0);
    }
}
