/*
 * Hook that applies display settings to an MPAndroidChart PieChart.
 */
package com.telrilio.jiancai.statisticsutils.piechartutil;

import com.github.mikephil.charting.charts.PieChart;

/**
 * PieChart Property Interface
 */
public interface PieChartProperty {

    void toPieChartProperty(PieChart pieChart);

}
