/*
 * Left-axis price label with the same four-digit grouping and no fraction digits as
 * PriceValueFormatter, plus 元, so 25000 shows as 2,5000元.
 */
package com.telrilio.jiancai.statisticsutils.barchartutil;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * 以每四位分组的整数格式显示价格，并添加“元”字
 */
public class PriceYAxisValueFormatter implements YAxisValueFormatter {

    private DecimalFormat mFormat;

    public PriceYAxisValueFormatter() {
        mFormat = new DecimalFormat("####,####,####");
    }

    @Override
    public String getFormattedValue(float v, YAxis yAxis) {
        return mFormat.format(v) + "元";
    }
}
