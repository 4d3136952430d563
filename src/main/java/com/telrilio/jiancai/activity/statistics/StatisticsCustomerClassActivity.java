/*
 * Shows, for the shop saved in preferences, how many customers fall in each customer class, as a
 * pie chart plus a matching list. The first load in onCreate asks for the fixed range 1900-1-1 to
 * 2100-1-1. The search dialog's two buttons each open a date picker. Picking an end date reloads
 * the chart with the range kept in searchAttrs. Both loads go through StatisticsUtil, which fills
 * cusClassInfos and draws via PieChartUtil. doMoreThings, the Superfluity callback, then binds the
 * list, and row clicks focus the matching slice.
 */
package com.telrilio.jiancai.activity.statistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.StatisticsCusClassAdapter;
import com.telrilio.jiancai.statisticsutils.piechartutil.PieChartUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.StatisticsUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.eazegraph.lib.charts.PieChart;

/**
 * 客户类别统计
 */
public class StatisticsCustomerClassActivity extends Activity implements View.OnClickListener, Superfluity, DatePickerDialog.OnDateSetListener, AdapterView.OnItemClickListener {

    private ImageView ivBack, ivSearch;
    private TextView tvDate;
    private PieChart mChart;
    private Context context;
    /**
     * One-element Boolean holder, set to false in initVars.
     */
    private Boolean[] isGetData;
    private PieChartUtil mPieChartUtil;
    private StatisticsUtil mStatisticsUtil;
    private SharedPreferences sp;
    private String shopName;
    /**
     * Rows shared by the chart and the list adapter, one map per customer class.
     */
    private List<HashMap<String, String>> cusClassInfos;
    private Calendar mCalendar;
    private AlertDialog mAlertDialog;
    private ListView lvChart;
    /**
     * flag ("start" or "end") is set by the dialog button that opened the picker and tells
     * onDateSet which date was chosen.
     */
    private String flag, beginDate, endDate;
    /**
     * Search parameters: the shop name from initVars plus "begin"/"end" from onDateSet; only
     * bindAndShowSearchPieChart sends it.
     */
    private HashMap<String, String> searchAttrs;
    private ArrayList<Integer> colors;

    /**
     * Runs initVars first (shopName, colors), then initViews, then initUtil, which needs mChart;
     * only after that can the first load run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_statistics_customer_class);
        initVars();
        initViews();
        initUtil();
        bindAndShowPieChart();
    }

    private void initUtil() {
        mStatisticsUtil = new StatisticsUtil();
        mPieChartUtil = new PieChartUtil(mChart);
    }

    private void initVars() {
        // Set in initVars and not read elsewhere in this class.
        isGetData = new Boolean[1];
        isGetData[0] = false;
        context = getApplicationContext();
        // A missing "shopname" entry gives an empty string, which is sent as the shop filter
        // unchanged.
        sp = context.getSharedPreferences("Jiancai", context.MODE_PRIVATE);
        shopName = sp.getString("shopname", "");
        cusClassInfos = new ArrayList<>();
        mCalendar = Calendar.getInstance();
        searchAttrs = new HashMap<>();
        searchAttrs.put("shopname", shopName);
        colors = new ArrayList<>();
        colors.add(Color.rgb(255, 123, 124));
        colors.add(Color.rgb(57, 135, 200));
        colors.add(Color.rgb(158, 208, 23));
        colors.add(Color.rgb(232, 120, 20));
        colors.add(Color.rgb(102, 102, 204));
        colors.add(Color.rgb(164, 0, 36));
        colors.add(Color.rgb(0, 151, 50));
        colors.add(Color.rgb(150, 75, 21));
        colors.add(Color.rgb(255, 51, 52));
        // Eleven colors shared with the list adapter so that slice i and row i get the same color.
        colors.add(Color.rgb(255, 453, 52));
        colors.add(Color.rgb(0, 152, 202));
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_statistics_cus_class_back);
        ivSearch = (ImageView) findViewById(R.id.iv_statistics_cus_class_search);
        tvDate = (TextView) findViewById(R.id.tv_statistics_cus_class_date);
        mChart = (PieChart) findViewById(R.id.pc_statistics_cus_class);
        lvChart = (ListView) findViewById(R.id.lv_statistics_cus_class_info);
        setListeners();
    }

    private void setListeners() {
        ivBack.setOnClickListener(this);
        // The list's item-click listener is set in doMoreThings, once its adapter exists.
        ivSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_statistics_cus_class_back:
                finish();
                break;
            case R.id.iv_statistics_cus_class_search:
                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                // Negative button ("开始时间") picks the start date, positive ("结束时间") the end date;
                // the picker then sets the chosen date as that button's text.
                builder.setTitle("设置搜索时间段")
                        .setPositiveButton("结束时间", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showDataPickerDialog();
                                // Setting flag right after opening the picker still works, because
                                // onDateSet runs only later, when the user confirms a date.
                                flag = "end";
                                try {
                                    // The dialog is an AlertDialog, so getSuperclass() reaches
                                    // Dialog, which holds the private "mShowing" field that
                                    // dismiss checks.
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                            "mShowing"
                                    );
                                    field.setAccessible(true);
                                    // Writing true leaves the normal close-on-click in place, so
                                    // choosing an end date closes the search dialog.
                                    field.set(dialog, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton("开始时间", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showDataPickerDialog();
                                flag = "start";
                                try {
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                            "mShowing"
                                    );
                                    field.setAccessible(true);
                                    // Writing false makes the dismiss that follows the button
                                    // click do nothing, so the dialog stays open and the user can
                                    // go on to pick the end date.
                                    field.set(dialog, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                mAlertDialog = builder.create();
                mAlertDialog.show();
                break;
        }
    }

    /**
     * Opens on mCalendar's date, the time initVars ran, because mCalendar is never moved; this
     * activity receives the result in onDateSet.
     */
    public void showDataPickerDialog() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void bindAndShowPieChart() {
        // Fields read from each result row; "CLASS" is the slice label and "AMOUNT" the value.
        String[] soapKeys = new String[]{"AMOUNT", "CUSTOMERCLASS", "CLASS"};
        HashMap<String, String> soapAttrs = new HashMap<>();
        String[] addSoapKeys = {"shopname", "begin", "end"};
        // The fixed range 1900-1-1 to 2100-1-1 is sent in the same unpadded year-month-day form
        // that onDateSet produces.
        String[] addSoapValues = {shopName, "1900-1-1", "2100-1-1"};
        for (int i = 0; i < addSoapKeys.length; i++) {
            soapAttrs.put(addSoapKeys[i], addSoapValues[i]);
        }
        // Registers this activity as the callback on the shared util; bindAndShowSearchPieChart
        // relies on this registration and does not repeat it.
        mStatisticsUtil.setSuperfluity(this);
        mStatisticsUtil.bindDataToPieChart("StatisticsByCutomerClassNew", soapAttrs, cusClassInfos, soapKeys,
                mPieChartUtil, colors, "CLASS", "AMOUNT", "人");
    }

    /**
     * Same service and row mapping as bindAndShowPieChart, but the shop and date range come from
     * searchAttrs; it is called only once an end date has been chosen.
     */
    private void bindAndShowSearchPieChart() {
        String[] soapKeys = new String[]{"AMOUNT", "CUSTOMERCLASS", "CLASS"};
        mStatisticsUtil.bindDataToPieChart("StatisticsByCutomerClassNew", searchAttrs, cusClassInfos, soapKeys,
                mPieChartUtil, colors, "CLASS", "AMOUNT", "人");
    }

    @Override
    public void doMoreThings() {
        // Each load builds a new adapter over the same list and colors, and the click listener is
        // attached with it.
        lvChart.setAdapter(new StatisticsCusClassAdapter(context, colors, cusClassInfos));
        lvChart.setOnItemClickListener(this);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        switch (flag) {
            case "start":
                // monthOfYear is zero-based, so year Y, monthOfYear 11, day 3 becomes "Y-12-3",
                // with no zero padding.
                beginDate = Integer.toString(year) + '-' + Integer.toString(monthOfYear + 1) + '-' +
                        Integer.toString(dayOfMonth);
                mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(beginDate);
                // Picking a start date only records it; the chart reloads only after an end date
                // is picked.
                searchAttrs.put("begin", beginDate);
                break;
            case "end":
                endDate = Integer.toString(year) + '-' + Integer.toString(monthOfYear + 1) + '-' +
                        Integer.toString(dayOfMonth);
                mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(endDate);
                // If no start was picked, the range begins at 1900-1-1, the same lower bound the
                // first load uses.
                if (beginDate == null) {
                    beginDate = "1900-1-1";
                }
                tvDate.setText(beginDate + " 至 " + endDate);
                searchAttrs.put("begin", beginDate);
                searchAttrs.put("end", endDate);
                // begin and end are not compared, so a start later than the end is sent as chosen.
                bindAndShowSearchPieChart();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row position is used directly as the slice index, relying on the chart and the adapter
        // sharing cusClassInfos order.
        mChart.setCurrentItem(position);
    }
}
