/*
 * Hook that applies styling to an MPAndroidChart PieDataSet.
 */
package com.telrilio.jiancai.statisticsutils.piechartutil;

import com.github.mikephil.charting.data.PieDataSet;

/**
 * PieDataSet
 */
public interface PieDataSetProperty {

    void toPieDataSetProperty(PieDataSet pieDataSet);

}
