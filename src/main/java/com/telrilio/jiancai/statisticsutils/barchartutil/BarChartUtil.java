/*
 * Fills an MPAndroidChart BarChart from rows of string maps, one key giving each bar's label and
 * another its height. bindDataToBarChart runs the whole cycle: clear, copy and pad the rows, build
 * labels and entries, apply the hooks registered through the setters, attach the data and fix the
 * scaling. The label and entry lists are fields cleared on every bind, and a registered hook stays
 * in effect for later binds until replaced.
 */
package com.telrilio.jiancai.statisticsutils.barchartutil;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.telrilio.jiancai.util.DataHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 该类用来完成绘制条形图的操作
 */

public class BarChartUtil implements IBarChartUtil{

    private BarChart mBarChart;
    private ArrayList<String> xVals;
    private ArrayList<BarEntry> yVals;

    private DataHandler mDataHandler;
    private BarChartProperty bcp;
    private BarDataSetProperty bdsp;
    private BarDataProperty bdp;
    private YAxisValueFormatter vf;

    public BarChartUtil(BarChart barChart) {
        mBarChart = barChart;
        xVals = new ArrayList<>();
        yVals = new ArrayList<>();
    }

    /**
     * 为条形图添加数据值
     * @param infos 数据源
     * @param yAttr HashMap 所需要的属性名
     */
    private void getYVals(List<HashMap<String, String>> infos, String yAttr) {
        yVals.clear();
        if(infos.size() != 0) {
            for (int i = 0; i < infos.size(); i++) {
                // Blank text becomes 0, so padding rows draw zero-height bars; text the handler
                // leaves non-numeric makes parseFloat throw NumberFormatException.
                String yVal = infos.get(i).get(yAttr).trim();
                if(yVal.isEmpty()){
                    yVal = "0";
                }
                if(mDataHandler != null){
                    yVal = mDataHandler.handlerData(yVal);
                }
                float val = Float.parseFloat(yVal);
                // The row index is the entry's x index, matching the label at the same position in
                // xVals.
                yVals.add(new BarEntry(val, i));
            }
        }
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
    public void setYVals(DataHandler dh) {
        mDataHandler = dh;
    }

    @Override
    public void setYValueFormatter(YAxisValueFormatter valueFormatter) {
        vf = valueFormatter;
    }

    /**
     * 为条形图添加标签值
     * @param infos 数据源
     * @param xAttr HashMap 所需要的属性名
     */
    private void getXVals(List<HashMap<String, String>> infos, String xAttr) {
        xVals.clear();
        for (int i = 0; i < infos.size(); i++) {
            // A row lacking xAttr gives a null label.
            String xVal = infos.get(i).get(xAttr);
            xVals.add(xVal);
        }
    }

    /**
     * 为 mBarChart 设置数据源
     */
    private void setDatas() {
        BarDataSet barDataSet = new BarDataSet(yVals,"DataSet");
        if(bdsp != null) {
            bdsp.setBarDataSetProperty(barDataSet);
        }

        BarData barData = new BarData(xVals, barDataSet);
        if(bdp != null) {
            bdp.setBarDataProperty(barData);
        }

        // The formatter is set but never cleared, so with vf null the left axis keeps any
        // formatter from an earlier bind.
        if(vf != null){
            mBarChart.getAxisLeft().setValueFormatter(vf);
        }
        mBarChart.setData(barData);
    }

    @Override
    public void bindDataToBarChart(List<HashMap<String, String>> infos, String xAttr, String yAttr) {
        mBarChart.clear();
        // Working on a copy keeps the padding rows out of the caller's list.
        infos = new ArrayList<>(infos);
        // A list of 1 to 11 rows gains 12 blank rows, e.g. 5 rows become 17 bars, the last 12 with
        // empty labels and zero height; an empty list is left alone.
        if(infos.size() < 12 && infos.size() > 0){
            addEmptyList(infos);
        }
        getXVals(infos, xAttr);
        getYVals(infos, yAttr);
        if(bcp != null){
            bcp.setBarChartProperty(mBarChart);
        }
        setDatas();
        setScale(infos);
        mBarChart.invalidate();
    }

    private void setScale(List<HashMap<String, String>> infos) {
        if(infos.size() < 12 && infos.size() > 0){
            addEmptyList(infos);
        }
        // Sets scale minima of 4 on x and 0 on y, then turns off user scaling.
        mBarChart.setScaleMinima(4f, 0f);
        mBarChart.setScaleEnabled(false);
    }

    /**
     * infos.size() < 12 时，为 infos 添加 12 条空数据
     * @param infos
     */
    private void addEmptyList(List<HashMap<String, String>> infos) {
        // Needs a non-empty list because it reads row 0; the blank row takes row 0's keys with
        // empty values, and the same map is added 12 times.
        HashMap<String, String> info = infos.get(0);
        Iterator i = info.entrySet().iterator();
        HashMap<String, String> temp = new HashMap<>();
        while(i.hasNext()){
            Map.Entry entry = (Map.Entry)i.next();
            String key = entry.getKey().toString();
            temp.put(key, "");
        }
        for(int k=0; k<12; k++){
            infos.add(temp);
        }
    }
}
