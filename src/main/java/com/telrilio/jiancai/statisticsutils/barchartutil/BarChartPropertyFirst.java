/*
 * Base bar chart setup: clears the description, hides the legend and right Y axis, and puts X
 * labels at the bottom. Subclasses call super first, then add their own settings.
 */
package com.telrilio.jiancai.statisticsutils.barchartutil;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;

/**
 * 条形图的基本属性：不显示描述和图例，只用左边的 Y 轴，X 轴标签在下方
 */
public class BarChartPropertyFirst implements BarChartProperty {
    @Override
    public void setBarChartProperty(BarChart barChart) {
        barChart.setDescription("");
        barChart.getLegend().setEnabled(false);
        barChart.getAxisRight().setEnabled(false);
        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
    }
}
