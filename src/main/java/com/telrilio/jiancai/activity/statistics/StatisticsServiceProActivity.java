/*
 * Displays two bar charts of per-product statistics for the stored shop, one of amounts and one of
 * prices, fetched from a web service over a chosen time span. onCreate reads defaults, binds
 * views, builds the chart utilities and runs both queries at once. Later the search button lets
 * the user pick a year, a month or an exact start and end day. Each pick lands in onDateSet, which
 * uses the string flag set just before the picker opened to decide which of year, month, section,
 * begin and end to change, then rebuilds both query maps and rebinds both charts. The two queries
 * share the same time fields and differ only in sort order, target chart and the value plotted.
 */
package com.telrilio.jiancai.activity.statistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.telrilio.jiancai.R;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartProperty;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartPropertyForXmuch;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartUtil;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarDataSetPropertyFirst;
import com.telrilio.jiancai.statisticsutils.barchartutil.FrequencyYAxisValueFormatter;
import com.telrilio.jiancai.statisticsutils.barchartutil.IBarChartUtil;
import com.telrilio.jiancai.statisticsutils.barchartutil.PriceBarDataSetProperty;
import com.telrilio.jiancai.statisticsutils.barchartutil.PriceYAxisValueFormatter;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.StatisticsUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The activity that shows all products data graphically,
 * and filtering data by users
 *
 */
public class StatisticsServiceProActivity extends Activity implements View.OnClickListener,
                  DatePickerDialog.OnDateSetListener{
    private ImageView ivBack;
    private ImageView ivSearch;
    private TextView tvCountTag;
    private TextView tvPriceTag;
    private BarChart bcYear;
    private BarChart bcPrice;
    /**
     * Shared by both charts; each bind call passes it a service method name, the query attributes,
     * a result list, the field keys and the chart util to draw into.
     */
    private StatisticsUtil mStatisticsUtil;
    private IBarChartUtil mCountBarChartUtil;
    private IBarChartUtil mPriceBarChartUtil;

    // Application context and shared preferences holding the stored shop name
    private Context context;
    private SharedPreferences sp;

    /**
     * Captured once in initVars and never refreshed, so every picker opens at that moment's date
     * and the default end day comes from it.
     */
    private Calendar mCalendar;
    // Shop name sent with each query to the web server
    private String shopName;
    private BarChartProperty yearBarChartProperty;
    private BarChartProperty detailBarChartProperty;

    // The data that used to draw frequencies of a service in some years
    private List<HashMap<String,String>> countInfos;
    // The data that used to draw revenue of a service in some years
    private List<HashMap<String,String>> priceInfos;

    private String year;
    /**
     * One-based month string, sent only meaningfully in month mode; it stays "0" until a month is
     * picked.
     */
    private String month;
    /**
     * Query mode sent as "section" and set by onDateSet: "1" for a whole year, "2" for one month,
     * "0" for the exact begin-to-end span.
     */
    private String section;
    private String begin;
    private String end;
    /**
     * Sort clauses sent as "orderby", one per chart, so each chart orders its rows by its own
     * measure.
     */
    private String ordercountby;
    private String orderpriceby;

    // This flag indicates what method used to get start and end time.
    private String flag;
    /**
     * Assigned by both the filter menu and the exact-time dialog; onDateSet's start and end cases
     * call getButton on it, so they depend on it holding the exact-time dialog at that point.
     */
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_statistics_service_pro);

        initVars();
        initViews();
        initUtil();

        // First load uses the defaults from initVars: the current year, section "1" and a span
        // from the first of this year to today.
        bindAndShowYearBarChart();
        bindAndShowBarChart();
    }

    /**
     * Initialize instance variables, set default values
     */
    private void initVars(){
        context = getApplicationContext();
        sp = context.getSharedPreferences("Jiancai", context.MODE_PRIVATE);
        // An empty string is sent as the shop name when none was stored.
        shopName = sp.getString("shopname", "");

        countInfos = new ArrayList<HashMap<String, String>>();
        priceInfos = new ArrayList<HashMap<String, String>>();

        // Get current time
        mCalendar = Calendar.getInstance();
        year = Integer.toString(mCalendar.get(Calendar.YEAR));
        month = "0";
        section = "1";
        // Default interval: from the first day of this year to today
        begin = year + "-1-1";
        // Calendar.MONTH is zero-based, hence the +1; parts are not zero-padded, so the ninth day
        // of the third month reads year-3-9.
        end   = Integer.toString(mCalendar.get(Calendar.YEAR)) + "-"
                + Integer.toString(mCalendar.get(Calendar.MONTH) + 1) + "-"
                + Integer.toString(mCalendar.get(Calendar.DAY_OF_MONTH));
        ordercountby = "AMOUNT DESC";
        orderpriceby = "PRICE DESC";

    }

    /**
     * Initialize views and set text views
     */
    private void initViews(){
        ivBack = (ImageView) findViewById(R.id.iv_statistics_service_pro_back);
        ivSearch = (ImageView) findViewById(R.id.iv_statistics_service_pro_search);

        tvCountTag = (TextView) findViewById(R.id.tv_statis_service_pro_count);
        // Both labels show the default span until a filter changes them.
        tvCountTag.setText(begin + "~" + end);
        tvPriceTag = (TextView) findViewById(R.id.tv_statis_service_pro_price);
        tvPriceTag.setText(begin + "~" + end);

        bcYear = (BarChart) findViewById(R.id.bc_statis_service_pro_count);
        bcPrice = (BarChart) findViewById(R.id.bc_statis_service_pro_price);

        setListeners();
    }

    private void setListeners(){
        ivBack.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
    }

    private void initUtil(){
        mStatisticsUtil = new StatisticsUtil();
        // Both charts use the same util class; their look and formatters are set per chart in the
        // bind methods.
        mCountBarChartUtil = new BarChartUtil(bcYear);
        mPriceBarChartUtil = new BarChartUtil(bcPrice);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_statistics_service_pro_back:
                finish();
                break;
            case R.id.iv_statistics_service_pro_search:
                // If users click this button ,they can change the time interval that used by
                // query data from web server.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, android.app.AlertDialog.THEME_HOLO_LIGHT);
                // Item order must match the which cases below: 0 is year, 1 is month, 2 is the
                // exact span.
                builder.setTitle("设置搜索时间段")
                        .setItems(new String[]{"年份筛选","月份筛选","精确筛选"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    // Filter by year
                                    case 0:
                                        flag = "year";
                                        showYearDataPickerDialog();
                                        break;
                                    // Filter by month
                                    case 1:
                                        flag = "month";
                                        showMonthDataPickerDialog();
                                        break;
                                    // The interval is like this: 2015-1-1 to 2015-5-6
                                    case 2:
                                        flag = "detail";
                                        showSetTimeDialog();
                                        break;
                                    default:break;
                                }
                                // The menu closes after any choice, while the picker or time
                                // dialog it opened stays up.
                                dialog.dismiss();
                            }
                        });
                mAlertDialog = builder.create();
                mAlertDialog.show();
                break;
            default:break;
        }
    }


    /**
     * Opens a two-button dialog whose buttons each open a full date picker: the negative one picks
     * the start day, the positive one the end day, and after a pick the button's text becomes the
     * chosen date. Only the end pick triggers a query.
     */
    private void showSetTimeDialog(){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, android.app.AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("设置搜索时间段")
                .setPositiveButton("结束时间", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDataPickerDialog();
                        // Setting flag after showing the picker still works, since onDateSet runs
                        // only once the user later confirms a date.
                        flag = "end";
                        try {
                            // Reads the private mShowing field declared on the dialog class's
                            // superclass by reflection; setting it true here is the opposite of
                            // the start button. Any failure, such as the field not existing, is
                            // only printed and the click carries on.
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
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
                        // Clearing mShowing keeps the dialog open after this button is clicked
                        try {
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }
    /**
     * Full picker with no fields hidden, used for exact start and end days.
     */
    public void showDataPickerDialog(){
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, this, mCalendar.get(mCalendar.YEAR), mCalendar.get(mCalendar.MONTH), mCalendar.get(mCalendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Year-only picker: after showing, the DatePicker is found in the dialog's window tree and the
     * second and third children of its nested layout are hidden, leaving the first. This leans on
     * the platform's internal picker layout; if no DatePicker is found nothing is hidden.
     */
    public void showYearDataPickerDialog(){
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, this, mCalendar.get(mCalendar.YEAR), mCalendar.get(mCalendar.MONTH), mCalendar.get(mCalendar.DAY_OF_MONTH));
        datePickerDialog.show();
        DatePicker dp = findDatePicker((ViewGroup) datePickerDialog.getWindow().getDecorView());
        if (dp != null) {
            ((ViewGroup)((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            ((ViewGroup)((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
        }
    }

    /**
     * Hides only the third child of the same nested layout, leaving the first two visible for a
     * month pick.
     */
    public void showMonthDataPickerDialog(){
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, this, mCalendar.get(mCalendar.YEAR), mCalendar.get(mCalendar.MONTH), mCalendar.get(mCalendar.DAY_OF_MONTH));
        datePickerDialog.show();
        DatePicker dp = findDatePicker((ViewGroup) datePickerDialog.getWindow().getDecorView());
        if (dp != null) {
            ((ViewGroup)((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
        }
    }

    /**
     * Shows how many times has been done in the selected time interval.
     * Change time to make the chart refresh according to the users.
     */
    private void bindAndShowYearBarChart(){

        // Field names read from each result row; PRODUCTNAME labels the x axis and AMOUNT gives
        // bar heights in the bind call below.
        String[] soapYearKeys = {"PRODUCTNAME","AMOUNT","PRICE"};
        // The attributes that used to query data from web server
        HashMap<String,String> soapYearAttrs = new HashMap<>();
        // Keys and values are paired by index, so both arrays must keep the same length and order.
        String[] addYearSoapKeys = {"year","shopname","section","month","begin","end","orderby"};
        String[] addYearValues = {year,shopName,section,month,begin,end,ordercountby};
        for (int i = 0; i < addYearSoapKeys.length; i++){
            soapYearAttrs.put(addYearSoapKeys[i],addYearValues[i]);
        }

        // The chart util is configured first and then handed to the bind call, which draws into
        // it.
        mCountBarChartUtil.setBarChartProperty(new BarChartPropertyForXmuch());
        mCountBarChartUtil.setYValueFormatter(new FrequencyYAxisValueFormatter());
        mCountBarChartUtil.setBarDataSetProperty(new BarDataSetPropertyFirst());

        // Fills countInfos from the result rows and plots AMOUNT per PRODUCTNAME in the count
        // chart.
        mStatisticsUtil.bindDataToBarChart("StatisticsBySerialForServiceNew", soapYearAttrs, countInfos, soapYearKeys,
                mCountBarChartUtil, "PRODUCTNAME", "AMOUNT", "");
    }

    /**
     * Shows how many price when a service be done in the selected time interval.
     * Change time to make the chart refresh according to the users.
     */
    private void bindAndShowBarChart(){

        String[] soapDetailKeys = {"PRODUCTNAME","AMOUNT","PRICE"};
        // The attributes that used to query data from web server
        HashMap<String,String> soapDetailAttrs = new HashMap<>();
        String[] addDetailSoapKeys = {"year","shopname","section","month","begin","end","orderby"};
        // Same attributes as the count query except orderby, which sorts by price here.
        String[] addDetailSoapValues = {year,shopName,section,month,begin,end,orderpriceby};

        for (int i = 0; i < addDetailSoapKeys.length; i++){
            soapDetailAttrs.put(addDetailSoapKeys[i],addDetailSoapValues[i]);
        }

        mPriceBarChartUtil.setBarChartProperty(new BarChartPropertyForXmuch());
        mPriceBarChartUtil.setYValueFormatter(new PriceYAxisValueFormatter());
        mPriceBarChartUtil.setBarDataSetProperty(new PriceBarDataSetProperty());

        // Plots PRICE per PRODUCTNAME in the price chart, filling priceInfos.
        mStatisticsUtil.bindDataToBarChart("StatisticsBySerialForServiceNew", soapDetailAttrs, priceInfos, soapDetailKeys,
                mPriceBarChartUtil, "PRODUCTNAME", "PRICE", "");
    }

    /** This method will be invoked when a date has been set */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        switch (flag){
            // To query data in some years
            case "year":
                // Year mode resets section only; begin, end and month keep their earlier values
                // and are still sent.
                section = "1";
                this.year = Integer.toString(year);
                tvCountTag.setText(this.year);
                tvPriceTag.setText(this.year);
                bindAndShowYearBarChart();
                bindAndShowBarChart();
                break;
            // To query data of a month
            case "month":
                this.year = Integer.toString(year);
                // monthOfYear is zero-based, so choosing the fourth month gives 3 and sends "4".
                month     = Integer.toString(monthOfYear + 1);
                section   = "2";
                // Month mode sets begin and end to fixed values, so a later exact search that
                // skips the start pick will use this begin.
                begin = "2015-1-1";
                end   = "2015-1-1";
                tvCountTag.setText(this.year + "-" + month);
                tvPriceTag.setText(this.year + "-" + month);
                bindAndShowYearBarChart();
                bindAndShowBarChart();
                break;
            // To set the start day
            case "start":
                // Only stores the start and shows it on the negative button; no query runs until
                // an end day is picked.
                begin = Integer.toString(year) + "-" + Integer.toString(monthOfYear + 1) + "-"
                        + Integer.toString(dayOfMonth);
                mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(begin);
                break;
            // To set the end day
            case "end":
                end   = Integer.toString(year) + "-" + Integer.toString(monthOfYear + 1) + "-"
                        + Integer.toString(dayOfMonth);
                // Exact mode: begin comes from the last start pick, or from an earlier default if
                // none was made. Picking the sixth day of the fifth month gives an end of
                // year-5-6, and both labels show "begin ~ end".
                section = "0";
                mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(end);
                tvCountTag.setText(begin + " ~ " + end);
                tvPriceTag.setText(begin + " ~ " + end);
                bindAndShowYearBarChart();
                bindAndShowBarChart();
                break;
            default:break;
        }

    }

    /**
     * Find the first DatePicker in the given view tree
     * @param group the root view group to search
     * @return datepicker, or null if none is found
     */
    private DatePicker findDatePicker(ViewGroup group) {
        // Depth-first over children in index order; returns the first DatePicker found at any
        // depth, or null for a null group or a tree without one.
        if(group != null) {
            DatePicker dp ;
            for(int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if(child instanceof DatePicker) {
                    return (DatePicker)child;
                }else if(child instanceof ViewGroup) {
                    dp = findDatePicker((ViewGroup)child);
                    if(dp != null) {
                        return dp;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Adds nothing to DatePickerDialog: the constructor and onDateChanged pass straight to the
     * superclass.
     */
    class CustomerDatePickerDialog extends DatePickerDialog {
        public CustomerDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);

        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);
        }
    }

}
