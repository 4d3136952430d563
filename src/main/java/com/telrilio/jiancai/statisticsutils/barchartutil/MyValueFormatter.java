/*
 * Bar value labels through DecimalFormat pattern "#": no fraction digits and no grouping, rounding
 * half-even, so 3.5 and 4.5 both show 4 and 2.6 shows 3.
 */
package com.telrilio.jiancai.statisticsutils.barchartutil;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * 该类用来让数值只显示整数，而不是默认下的浮点数
 *
 */

public class MyValueFormatter implements ValueFormatter {

    private DecimalFormat mFormat;

    public MyValueFormatter() {
        mFormat = new DecimalFormat("#");
    }

    @Override
    public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
        return mFormat.format(v);
    }
}
