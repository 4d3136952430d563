/*
 * Draws a twelve-month bar chart on an MPAndroidChart BarChart from a list of string maps.
 * Optional property, data-set, data and y-formatter objects are stored through the setters and
 * must be set before bindDataToBarChart. That call rebuilds the month labels and the twelve bar
 * values, applies the stored properties, hands the data to the chart, fixes the zoom and redraws.
 */
package com.telrilio.jiancai.statisticsutils.barchartutil;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.telrilio.jiancai.util.DataHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 年份柱状图
 */
public class YearBarChartUtil implements IBarChartUtil{

    private BarChart mBarChart;
    /**
     * Month labels "1" to "12", cleared and refilled on every bind.
     */
    private ArrayList<String> xVals;
    /**
     * Always twelve entries after a bind, where index i holds the value for month i+1.
     */
    private ArrayList<BarEntry> yVals;
    private DataHandler mDataHandler;
    private BarChartProperty bcp;
    private BarDataSetProperty bdsp;
    private BarDataProperty bdp;
    private YAxisValueFormatter vf;

    public YearBarChartUtil(BarChart barChart) {
        mBarChart = barChart;
        xVals = new ArrayList<String>();
        yVals = new ArrayList<BarEntry>();
    }

    private void getXVals(){
        xVals.clear();
        // Labels are 1-based, so index 0 shows "1" and index 11 shows "12".
        for(int i = 0; i<12; i++){
            xVals.add(Integer.toString(i+1));
        }
    }

    private void getYVals(List<HashMap<String, String>> infos, String xAttr, String yAttr){
        yVals.clear();
        // Every month first gets a zero bar, so months missing from infos still appear with value
        // 0.
        for (int i = 0; i < 12 ; i++) {
            yVals.add(new BarEntry(0, i));
        }
        if (infos.size() != 0){
            for (int i = 0; i < infos.size(); i++) {
                // xAttr must hold a 1-based month number: "3" maps to index 2. A value outside
                // 1..12 makes get(month) throw IndexOutOfBoundsException, and text that is not a
                // number makes parseInt throw.
                int month = Integer.parseInt(infos.get(i).get(xAttr))-1;
                float val = Float.parseFloat(infos.get(i).get(yAttr));
                // With duplicate months the later row overwrites the earlier one. For example,
                // {month "3", sales "250.5"} sets bar 2 to 250.5.
                yVals.get(month).setVal(val);
            }
        }
        //xVals, yVal是月份和销售额集合
    }

    @Override
    public void setBarChartProperty(BarChartProperty bcp) {
        this.bcp = bcp;
    }

    @Override
    public void setBarDataSetProperty(BarDataSetProperty bdsp) {
        this.bdsp = bdsp;
    }

    @Override
    public void setBarDataProperty(BarDataProperty bdp) {
        this.bdp = bdp;
    }

    @Override
    public void setYValueFormatter(YAxisValueFormatter valueFormatter) {
        this.vf = valueFormatter;
    }

    @Override
    public void setYVals(DataHandler dh){
        this.mDataHandler = dh;
    }

    /**
     * 设置柱状图中的数据,及属性
     */
    private void setDatas(){
        //x,y轴数据绑定
        BarDataSet barDataSet = new BarDataSet(yVals, "DataSet");
        if (bdsp != null){
            bdsp.setBarDataSetProperty(barDataSet);
        }
        //bar dataset
        BarData barData = new BarData(xVals, barDataSet);
        if (bdp != null){
            bdp.setBarDataProperty(barData);
        }
        //y value formatter
        if (vf != null){
            mBarChart.getAxisLeft().setValueFormatter(vf);
        }
        //x value formatter
        mBarChart.getXAxis().setValueFormatter(new YearXAxisValueFormatter());
        mBarChart.setData(barData);
    }

    /**
     * 绑定数据,并画出图形
     */
    @Override
    public void bindDataToBarChart(List<HashMap<String, String>> infos, String xAttr, String yAttr) {
        // The old data is cleared before the lists are rebuilt, since both lists are reused
        // between binds.
        mBarChart.clear();
        getXVals();
        getYVals(infos, xAttr, yAttr);
        //柱状图自身属性
        if (bcp!=null){
            // Chart-wide properties are applied before setData, and setDatas then attaches the
            // styled data.
            bcp.setBarChartProperty(mBarChart);
        }
        //柱状图数据渲染及柱状图样式
        setDatas();
        //放大缩小行为
        setScale(infos);
        mBarChart.invalidate();
    }

    //放大缩小行为
    private void setScale(List<HashMap<String, String>> infos){
        // Zooms x by at least a factor of two, so about six of the twelve months are in view.
        // Scaling is then switched off, so the user cannot zoom.
        mBarChart.setScaleMinima(2f, 0f);
        mBarChart.setScaleEnabled(false);
    }

    class YearXAxisValueFormatter implements XAxisValueFormatter{
        @Override
        public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
            // original is the month label, so "12" becomes "12月".
            return original + "月";
        }
    }

}
