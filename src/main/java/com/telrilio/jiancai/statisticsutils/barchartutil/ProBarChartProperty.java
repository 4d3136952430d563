/*
 * End of the setup chain: after the parent settings (all labels, dragging), it stops the first and
 * last X labels from being clipped at the chart edges.
 */
package com.telrilio.jiancai.statisticsutils.barchartutil;

import com.github.mikephil.charting.charts.BarChart;

/**
 * 产品（名称较长）条形图的属性：首尾标签不被裁掉
 */
public class ProBarChartProperty extends BarChartPropertyForXmuch {
    @Override
    public void setBarChartProperty(BarChart barChart) {
        super.setBarChartProperty(barChart);
        barChart.getXAxis().setAvoidFirstLastClipping(true);
    }
}
