/*
 * Left-axis label as a count with 个 appended; the cast truncates toward zero, so 3.9 shows 3个 and
 * -2.7 shows -2个.
 */
package com.telrilio.jiancai.statisticsutils.barchartutil;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/**
 * 用于给 YAxis 的值添加单位
 */
public class AccountYAxisValueFormatter implements YAxisValueFormatter {

    @Override
    public String getFormattedValue(float v, YAxis yAxis) {
        int value = (int) v;
        String val = value + "个";
        return val;
    }
}
