/*
 * Y-axis label for head counts that rounds half-even to a whole number before adding 人, so 2.6
 * gives 3人 where PersonYAxisValueFormatter gives 2人.
 */
package com.telrilio.jiancai.statisticsutils.barchartutil;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * 给人数添加“人”字
 */
public class PersonValueFormatter implements YAxisValueFormatter {

    private DecimalFormat mFormat;

    public PersonValueFormatter() {
        mFormat = new DecimalFormat("#");
    }

    @Override
    public String getFormattedValue(float v, YAxis yAxis) {
        return mFormat.format(v) + "人";
    }
}
