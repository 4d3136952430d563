/*
 * Supplies a list of pie slice colors for a given slice count.
 */
package com.telrilio.jiancai.statisticsutils.piechartutil;

import java.util.ArrayList;

public interface PieChartColors {
    ArrayList<Integer> getColors(int length);
}
