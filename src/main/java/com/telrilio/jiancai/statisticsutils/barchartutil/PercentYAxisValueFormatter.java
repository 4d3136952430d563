/*
 * Y-axis label with a percent sign; Float.toString keeps the fraction, so 25 shows as 25.0% and
 * 12.5 as 12.5%.
 */
package com.telrilio.jiancai.statisticsutils.barchartutil;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/**
 * 用于给 Y 轴的值添加百分号
 */
public class PercentYAxisValueFormatter implements YAxisValueFormatter {
    @Override
    public String getFormattedValue(float v, YAxis yAxis) {
        return Float.toString(v) + "%";
    }
}
