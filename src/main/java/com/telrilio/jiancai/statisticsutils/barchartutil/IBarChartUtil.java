/*
 * Contract of BarChartUtil: the setters register optional hooks, a y-string DataHandler and a
 * left-axis formatter, which bindDataToBarChart reads, so they must be set before the bind they
 * should affect.
 */
package com.telrilio.jiancai.statisticsutils.barchartutil;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.telrilio.jiancai.util.DataHandler;

import java.util.HashMap;
import java.util.List;

public interface IBarChartUtil {
    /**
     * 将数据打包传入BarChartUtil的方法
     * @param infos
     * @param xAttr
     * @param yAttr
     */
    void bindDataToBarChart(List<HashMap<String, String>> infos, String xAttr, String yAttr);

    void setBarChartProperty(BarChartProperty bcp);

    void setBarDataSetProperty(BarDataSetProperty bdsp);

    void setBarDataProperty(BarDataProperty bdp);

    /**
     * Takes no values; it registers the DataHandler applied to each y string before parsing.
     */
    void setYVals(DataHandler dh);

    void setYValueFormatter(YAxisValueFormatter vf);
}
