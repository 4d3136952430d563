/*
 * Hook through which BarChartUtil lets a caller adjust the BarDataSet before it is wrapped in
 * BarData.
 */
package com.telrilio.jiancai.statisticsutils.barchartutil;

import com.github.mikephil.charting.data.BarDataSet;

public interface BarDataSetProperty{
    /**
     * 用于设置 BarDataSet 的属性，如数值的显示格式
     * @param barDataSet
     */
    void setBarDataSetProperty(BarDataSet barDataSet);
}
