/*
 * Fills an eazegraph PieChart, not the MPAndroidChart one used elsewhere, with one slice per row
 * of infos and then starts its animation.
 */
package com.telrilio.jiancai.statisticsutils.piechartutil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.PieModel;

public class PieChartUtil {
    private PieChart mPieChart;

    public PieChartUtil(PieChart pieChart) {
        this.mPieChart = pieChart;
    }

    /**
     * colors must hold at least infos.size() entries, matched by index. yAttr values must parse as
     * integers, so "12.5" throws NumberFormatException.
     */
    public void bindDataToPieChart(List<HashMap<String, String>> infos, ArrayList<Integer> colors, String xAttr, String yAttr, String unit){
        mPieChart.clearChart();
        // With no rows the chart is left empty but still animated, and the unit is not set.
        if (infos.size() == 0){
            mPieChart.startAnimation();
        }else{
            //饼状图数据
            for (int i = 0; i < infos.size(); i++) {
                mPieChart.addPieSlice(new PieModel(infos.get(i).get(xAttr), Integer.parseInt(infos.get(i).get(yAttr)), colors.get(i)));
            }
            mPieChart.setInnerValueUnit(unit);
            mPieChart.startAnimation();
        }

    }
}
