/*
 * Y-axis label as a number of times: the float is truncated toward zero and 次 appended, so 7.8
 * reads 7次.
 */
package com.telrilio.jiancai.statisticsutils.barchartutil;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/**
 * 用来给 Y 轴的值多加一个次的单位
 */
public class FrequencyYAxisValueFormatter implements YAxisValueFormatter {
    @Override
    public String getFormattedValue(float v, YAxis yAxis) {
        int value = (int) v;
        return Integer.toString(value) + "次";
    }
}
