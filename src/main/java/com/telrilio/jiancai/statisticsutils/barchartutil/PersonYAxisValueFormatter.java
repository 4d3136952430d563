/*
 * Y-axis label for head counts that truncates toward zero before adding 人, so 2.9 gives 2人 rather
 * than 3人.
 */
package com.telrilio.jiancai.statisticsutils.barchartutil;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/**
 * 给人数添加“人”字
 */
public class PersonYAxisValueFormatter implements YAxisValueFormatter {

    @Override
    public String getFormattedValue(float v, YAxis yAxis) {
        int value = (int) v;
        return Integer.toString(value) + "人";
    }
}
