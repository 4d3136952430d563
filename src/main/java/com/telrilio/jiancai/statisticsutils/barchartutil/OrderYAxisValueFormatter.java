/*
 * Y-axis label for order counts: pattern "#" rounds half-even to a whole number and 单 is appended,
 * so 12.7 becomes 13单.
 */
package com.telrilio.jiancai.statisticsutils.barchartutil;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * 给订单数添加“单”字
 */
public class OrderYAxisValueFormatter implements YAxisValueFormatter {

    private DecimalFormat mFormat;

    public OrderYAxisValueFormatter() {
        mFormat = new DecimalFormat("#");
    }

    @Override
    public String getFormattedValue(float v, YAxis yAxis) {
        return mFormat.format(v) + "单";
    }
}
