/*
 * Fixed pie chart style: a donut hole with no translucent ring, rotation starting at 90 degrees,
 * no slice labels, raw values rather than percentages, and a wrapping legend below the chart on
 * the right.
 */
package com.telrilio.jiancai.statisticsutils.piechartutil;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;

/**
 * PieChart Property
 */
public class PieChartPropertyFirst implements PieChartProperty {
    @Override
    public void toPieChartProperty(PieChart pieChart) {
        // A radius of 0 hides the translucent ring around the hole, and the empty string blanks
        // the description text.
        pieChart.setTransparentCircleRadius(0f);
        pieChart.setDescription("");
        //圆
        pieChart.setDrawHoleEnabled(true);
        //转化角度
        pieChart.setRotationAngle(90);
        //转化允许
        pieChart.setRotationEnabled(true);
        //扇形文字
        pieChart.setDrawSliceText(false);
        //百分号
        pieChart.setUsePercentValues(false);
        //比例图标
        Legend legend = pieChart.getLegend();
        legend.setEnabled(true);
        //自动换行
        legend.setWordWrapEnabled(true);
        //指定位置
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
        //占比
        legend.setMaxSizePercent(20);
    }

}
