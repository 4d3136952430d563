/*
 * Bar value labels for prices: pattern "####,####,####" drops fraction digits, rounding half-even,
 * and groups digits in fours with the default locale's separator, so 1234567 shows as 123,4567.
 */
package com.telrilio.jiancai.statisticsutils.barchartutil;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * 以每四位分组的整数格式显示价格
 */
public class PriceValueFormatter implements ValueFormatter {

    private DecimalFormat mFormat;

    public PriceValueFormatter() {
        mFormat = new DecimalFormat("####,####,####");
    }

    @Override
    public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
        return mFormat.format(v);
    }
}
