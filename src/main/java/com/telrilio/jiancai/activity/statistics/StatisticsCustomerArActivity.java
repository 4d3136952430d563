/*
 * Shows, for the shop saved in preferences, how many customers fall in each area, as a pie chart
 * with a matching list below it. On start it loads all customers (class "2"). The search icon
 * opens a dialog that reloads the chart for intended, order or all customers. bindAndShowPieChart
 * passes the shop name and class to StatisticsUtil, which fills cusArInfos and draws the chart
 * through PieChartUtil. doMoreThings, the Superfluity callback this activity hands to that util,
 * binds the list to the same rows and colors. Chart slice and list row then stay in step by index
 * in both directions.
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
import com.telrilio.jiancai.adapter.StatisticsCusArAdapter;
import com.telrilio.jiancai.statisticsutils.piechartutil.PieChartUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.StatisticsUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.communication.IOnItemFocusChangedListener;

/**
 * 客户地域统计
 */
public class StatisticsCustomerArActivity extends Activity implements View.OnClickListener, Superfluity, DatePickerDialog.OnDateSetListener, AdapterView.OnItemClickListener {

    private ImageView ivBack, ivSearch;
    private TextView tvTag, tvDate, tvIncus, tvOrcus;
    private PieChart mChart;
    private Context context;
    private StatisticsCusArAdapter statisticsCusArAdapter;
    private PieChartUtil mPieChartUtil;
    private StatisticsUtil mStatisticsUtil;
    private SharedPreferences sp;
    private String shopName;
    /**
     * Rows for the chart and the list, one map per area; StatisticsUtil fills it and the adapter
     * reads the same instance.
     */
    private List<HashMap<String, String>> cusArInfos;
    private Calendar mCalendar;
    private AlertDialog mAlertDialog;
    private ListView lvCusAr;
    /**
     * flag is "start" or "end" and tells onDateSet which date the picker result belongs to.
     */
    private String flag, beginDate, endDate;
    /**
     * Starts with the shop name; onDateSet adds "begin" and "end" dates to it.
     */
    private HashMap<String, String> searchAttrs;
    /**
     * Eleven slice colors, passed to both the chart util and the list adapter so that row i is
     * drawn in the color of slice i.
     */
    private ArrayList<Integer> colors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_statistics_customer_ar);
        // Order matters: initVars must run before the first load so shopName and colors are set,
        // and initViews before initUtil because PieChartUtil is built around mChart.
        initVars();
        initViews();
        initUtil();
        bindAndShowPieChart("2");
    }

    private void initUtil() {
        mStatisticsUtil = new StatisticsUtil();
        mPieChartUtil = new PieChartUtil(mChart);
    }

    private void initVars() {
        context = getApplicationContext();
        // A missing "shopname" entry yields an empty string, which is then sent as the shop filter
        // unchanged.
        sp = context.getSharedPreferences("Jiancai", context.MODE_PRIVATE);
        shopName = sp.getString("shopname", "");
        cusArInfos = new ArrayList<>();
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
        colors.add(Color.rgb(255, 453, 52));
        colors.add(Color.rgb(0, 152, 202));
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_statistics_cus_ar_back);
        ivSearch = (ImageView) findViewById(R.id.iv_statistics_cus_ar_search);
        tvTag = (TextView) findViewById(R.id.tv_statistics_cus_ar_tag);
        mChart = (PieChart) findViewById(R.id.pc_statistics_cus_ar);
        lvCusAr = (ListView) findViewById(R.id.lv_statistics_cus_ar_info);
        setListeners();
    }

    private void setListeners() {
        ivBack.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        // Clicking a list row focuses the matching slice (see onItemClick).
        lvCusAr.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_statistics_cus_ar_back:
                finish();
                break;
            case R.id.iv_statistics_cus_ar_search:
                // Dialog item index maps to a class code: 0 to "0" (intended), 1 to "1" (order), 2
                // to "2" (all), the same code onCreate uses for the first load.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("设置搜索时间段")
                        .setItems(new String[]{"意向客户", "订单客户", "所有客户"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case 0:
                                        bindAndShowPieChart("0");
                                        tvTag.setText("意向客户");
                                        break;
                                    case 1:
                                        bindAndShowPieChart("1");
                                        tvTag.setText("订单客户");
                                        break;
                                    case 2:
                                        bindAndShowPieChart("2");
                                        tvTag.setText("所有客户");
                                        break;
                                }
                                // The chart request is started before the dialog closes; the tag
                                // text changes at once, whether or not the data has arrived.
                                dialog.dismiss();
                            }
                        });
                mAlertDialog = builder.create();
                mAlertDialog.show();
                break;
        }
    }

    /**
     * The picker opens on mCalendar's date, which is the time initVars ran, because mCalendar is
     * never updated; the chosen date comes back through onDateSet, since this activity is the
     * listener.
     */
    public void showDataPickerDialog() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    @Override
    public void doMoreThings() {
        // Adapter and chart share cusArInfos and colors, so list rows line up with slices by
        // position.
        statisticsCusArAdapter = new StatisticsCusArAdapter(context, colors, cusArInfos);
        lvCusAr.setAdapter(statisticsCusArAdapter);
        mChart.setOnItemFocusChangedListener(new IOnItemFocusChangedListener() {
            @Override
            public void onItemFocusChanged(int i) {
                // Focusing slice i scrolls the list to row i; with onItemClick this keeps the
                // chart and the list linked both ways.
                lvCusAr.setSelection(i);
            }
        });
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        switch (flag) {
            case "start":
                // monthOfYear is zero-based, hence the +1, and nothing is zero-padded: year Y,
                // monthOfYear 0, day 5 gives "Y-1-5".
                beginDate = Integer.toString(year) + '-' + Integer.toString(monthOfYear + 1) + '-' +
                        Integer.toString(dayOfMonth);
                // Both branches write the chosen date onto the dialog's negative button.
                mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(beginDate);
                searchAttrs.put("begin", beginDate);
                break;
            case "end":
                endDate = Integer.toString(year) + '-' + Integer.toString(monthOfYear + 1) + '-' +
                        Integer.toString(dayOfMonth);
                mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(endDate);
                tvDate.setText(beginDate + " 至 " + endDate);
                // The end branch writes "begin" again with the current beginDate, so both keys
                // reflect the latest picks.
                searchAttrs.put("begin", beginDate);
                searchAttrs.put("end", endDate);
                break;
        }
    }

    private void bindAndShowPieChart(String cusClass) {
        // Fields the util reads from each result row: the area name and its customer count.
        String[] soapKeys = new String[]{"CUSTOMERAR", "AMOUNT"};
        HashMap<String, String> soapAttrs = new HashMap<>();
        String[] addSoapKeys = {"shopname", "cclass"};
        String[] addSoapValues = {shopName, cusClass};
        // Pairs keys and values by index, so the two arrays must stay the same length and order.
        for (int i = 0; i < addSoapKeys.length; i++) {
            soapAttrs.put(addSoapKeys[i], addSoapValues[i]);
        }
        // Registers this activity as the callback before the request starts, so the util can reach
        // doMoreThings.
        mStatisticsUtil.setSuperfluity(this);
        // "CUSTOMERAR" is the slice label, "AMOUNT" the slice value, and "人" the unit shown with
        // it.
        mStatisticsUtil.bindDataToPieChart("StatisticsByAreaNew", soapAttrs, cusArInfos, soapKeys, mPieChartUtil,
                colors, "CUSTOMERAR", "AMOUNT", "人");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List position is used directly as the chart item index, which relies on both being built
        // from the same cusArInfos order.
        mChart.setCurrentItem(position);
    }
}
