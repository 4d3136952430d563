/*
 * Shows a shop's sales performance as two bar charts, one for amount and one for price, both built
 * from the same query result. onCreate reads the shop name from preferences, sets the default
 * range from January 1 to today, and runs the first query. Menu dialogs pick a year, a month or an
 * exact start/end range, and DatePickerDialog callbacks land in onDateSet. onDateSet uses the
 * shared flag field to decide which of year, month, begin, end and mode to change before querying
 * again. A sort dialog swaps the order-by field and queries again; both charts are redrawn from
 * the shared infos list.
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
import com.telrilio.jiancai.statisticsutils.barchartutil.AccountYAxisValueFormatter;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartProperty;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartPropertyFirst;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartUtil;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarDataSetPropertyFirst;
import com.telrilio.jiancai.statisticsutils.barchartutil.IBarChartUtil;
import com.telrilio.jiancai.statisticsutils.barchartutil.PriceBarDataSetProperty;
import com.telrilio.jiancai.statisticsutils.barchartutil.PriceYAxisValueFormatter;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.StatisticsUtil;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class StatisticsSellAchievementActivity extends Activity implements
        View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private ImageView ivBack;
    private ImageView ivSearch;
    private ImageView ivSort;
    /**
     * Caption above the amount chart; it shows the current range or the chosen year/month so it
     * matches the data being plotted.
     */
    private TextView tvAccountTag;
    private TextView tvPriceTag;
    /**
     * Despite its name, this chart plots AMOUNT per SHOWNAME, not yearly data; it is wrapped by
     * mAccountBarChartUtil.
     */
    private BarChart bcYear;
    private BarChart bcPrice;
    private BarChartProperty detailBarChartProperty;
    private BarChartProperty yearBarChartProperty;
    /**
     * Captured once at creation and never advanced, so every date picker opens on the day the
     * screen was created, whatever was picked before.
     */
    private Calendar mCalendar;
    /**
     * Holds whichever dialog was built last; onDateSet reaches the range dialog's buttons through
     * it, so it must still point at that dialog when a start or end date arrives.
     */
    private AlertDialog mAlertDialog;
    private StatisticsUtil mStatisticsUtil;
    private IBarChartUtil mAccountBarChartUtil;
    private IBarChartUtil mPriceBarChartUtil;
    private Context context;
    private SharedPreferences sp;
    private String shopName;
    private String year;
    private String month;
    /**
     * Sort clause passed straight into the query, either "AMOUNT DESC" or "PRICE DESC".
     */
    private String orderby;
    /**
     * begin and end are unpadded year-month-day strings, for example 2-digit month 3 and day 5
     * give "...-3-5", built the same way in initAttrs and onDateSet.
     */
    private String begin;
    private String end;
    // 此标志是标记某次查询是以“年”还是“月”还是“精确”的方式获取数据
    private String flag;
    /**
     * Query mode sent with every request: "1" after a month pick, "2" for the default, a year pick
     * or an exact range.
     */
    private String mode;

    private SuperUtil mSuperUtil;
    /**
     * Filled by the performance query and then read by both charts' callbacks, so the two charts
     * always show the same rows.
     */
    private List<HashMap<String, String>> infos;
    private List<HashMap<String, String>> accountInfos;
    private List<HashMap<String, String>> priceInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with the shared exit helper so it can be closed together with the
        // app's other activities.
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_statistics_sell_achievement);

        // The order matters: initVars must set begin and end before initViews writes them into the
        // captions, the views must exist before initUtil wraps the charts, and chart styling is
        // applied before the first query binds data.
        initVars();
        initViews();
        initUtil();
        setAccountBarChart();
        setPriceBarChart();
        bindAndShowPerformanceBarChart();
    }

    private void initVars() {
        context = getApplicationContext();
        // The shop name comes from the "Jiancai" preferences; if it is missing the query is sent
        // with an empty shop name instead of failing.
        sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
        shopName = sp.getString("shopname", "");
        accountInfos = new ArrayList<HashMap<String, String>>();
        priceInfos = new ArrayList<HashMap<String, String>>();
        mCalendar = Calendar.getInstance();
        mSuperUtil = new SuperUtil();
        infos = new ArrayList<HashMap<String, String>>();
        initAttrs();
    }

    private void initAttrs() {
        // Calendar.MONTH is zero-based, so one is added; a month index of 2 is stored as "3", with
        // no zero padding.
        year = Integer.toString(mCalendar.get(mCalendar.YEAR));
        month = Integer.toString(mCalendar.get(mCalendar.MONTH) + 1);
        orderby = "AMOUNT DESC";
        mode = "2";
        // The default range runs from the first day of the current year to today, for example
        // "<year>-1-1" to "<year>-3-5" on the fifth day of month index 2.
        begin = year + "-1-1";
        end = year + "-" + month + "-"
                + Integer.toString(mCalendar.get(mCalendar.DAY_OF_MONTH));
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_statistics_sell_achievement_back);
        ivSearch = (ImageView) findViewById(R.id.iv_statistics_sell_achievement_search);
        ivSort = (ImageView) findViewById(R.id.iv_statistics_sell_achievement_sort);
        tvAccountTag = (TextView) findViewById(R.id.tv_statis_sell_achievement_account);
        // Both captions start with the same default range so that the first chart matches its
        // label.
        tvAccountTag.setText(begin + "~" + end);
        tvPriceTag = (TextView) findViewById(R.id.tv_statis_sell_achievement_price);
        tvPriceTag.setText(begin + "~" + end);
        bcYear = (BarChart) findViewById(R.id.bc_statis_sell_achievement_account);
        bcPrice = (BarChart) findViewById(R.id.bc_statis_sell_achievement_price);

        setListeners();
    }

    private void setListeners() {
        ivBack.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        ivSort.setOnClickListener(this);
    }

    private void initUtil() {
        mStatisticsUtil = new StatisticsUtil();
        // Each util keeps the chart it was built with, so bcYear and bcPrice must already be
        // found, or the utils would hold null charts.
        mAccountBarChartUtil = new BarChartUtil(bcYear);
        mPriceBarChartUtil = new BarChartUtil(bcPrice);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_statistics_sell_achievement_back:
            finish();
            break;
        // Sorting re-queries instead of reordering locally; the new order comes back from the
        // server.
        case R.id.iv_statistics_sell_achievement_sort:
            showSortDialog();
            break;
        case R.id.iv_statistics_sell_achievement_search:
            showSearchDialog();
            break;
        default:
            break;
        }
    }

    private void showSearchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("请选择")
                .setItems(new String[] { "年份筛选", "月份筛选", "精确筛选" },
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The flag is set before the picker opens, and onDateSet reads it
                                // only when the user confirms a date, so that callback sees the
                                // mode chosen here.
                                switch (which) {
                                case 0:
                                    flag = "year";
                                    showYearDialog();
                                    break;
                                case 1:
                                    flag = "month";
                                    showMonthDialog();
                                    break;
                                case 2:
                                    // No flag is set for the exact range here; the start and end
                                    // buttons of the range dialog set it to "start" or "end"
                                    // themselves.
                                    showChoiceDayDialog();
                                    break;
                                default:
                                    break;
                                }
                                dialog.dismiss();
                            }
                        });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    private void showYearDialog() {
        // The picker shows the full date; the spinners it does not need are hidden after show(),
        // because the decor view is only filled in once the dialog is shown.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                AlertDialog.THEME_HOLO_LIGHT, this,
                mCalendar.get(mCalendar.YEAR), mCalendar.get(mCalendar.MONTH),
                mCalendar.get(mCalendar.DAY_OF_MONTH));
        datePickerDialog.show();

        DatePicker dp = findDatePicker((ViewGroup) datePickerDialog.getWindow()
                .getDecorView());
        // This assumes the picker's first child wraps a group with at least three children; hiding
        // children 2 and 1 leaves a single visible field for year selection.
        if (dp != null) {
            ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
                    .getChildAt(2).setVisibility(View.GONE);
            ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
                    .getChildAt(1).setVisibility(View.GONE);
        }
    }

    private void showMonthDialog() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                AlertDialog.THEME_HOLO_LIGHT, this,
                mCalendar.get(mCalendar.YEAR), mCalendar.get(mCalendar.MONTH),
                mCalendar.get(mCalendar.DAY_OF_MONTH));
        datePickerDialog.show();

        DatePicker dp = findDatePicker((ViewGroup) datePickerDialog.getWindow()
                .getDecorView());
        // Only child 2 of the inner group is hidden here, leaving two fields visible so a year and
        // a month can be picked.
        if (dp != null) {
            ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
                    .getChildAt(2).setVisibility(View.GONE);
        }
    }

    private void showChoiceDayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                AlertDialog.THEME_HOLO_LIGHT);
        // The dialog uses its buttons as date slots: each button opens a picker, and onDateSet
        // later writes the chosen date onto the button's label through mAlertDialog.
        builder.setTitle("设置搜索时间段")
                .setPositiveButton("结束时间",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The picker opens before flag is set, which is fine because
                                // onDateSet fires only after the user confirms in that picker.
                                showDataPickerDialog();
                                flag = "end";
                                try {
                                    // The mShowing field is found on the superclass of the
                                    // dialog's runtime class by reflection; if it is absent, the
                                    // exception is printed and the click goes ahead without
                                    // changing it.
                                    Field field = dialog.getClass()
                                            .getSuperclass()
                                            .getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    // 将mShowing变量设为true，允许对话框关闭
                                    field.set(dialog, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton("开始时间",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Choosing a start date only stores begin and relabels the button;
                                // no query runs until an end date is picked.
                                showDataPickerDialog();
                                flag = "start";

                                try {
                                    Field field = dialog.getClass()
                                            .getSuperclass()
                                            .getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    // 将mShowing变量设为false，表示对话框已关闭
                                    field.set(dialog, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    private void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("排序方式").setItems(
                new String[] { "按数量", "按金额" },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:
                            orderby = "AMOUNT DESC";
                            bindAndShowPerformanceBarChart();
                            break;
                        case 1:
                            orderby = "PRICE DESC";
                            bindAndShowPerformanceBarChart();
                            break;
                        default:
                            break;
                        }
                        dialog.dismiss();
                    }
                });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    public void showDataPickerDialog() {
        // Shared by both range buttons; the listener is this activity, so the result goes through
        // onDateSet and is read according to flag.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                AlertDialog.THEME_HOLO_LIGHT, this,
                mCalendar.get(mCalendar.YEAR), mCalendar.get(mCalendar.MONTH),
                mCalendar.get(mCalendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void bindAndShowAccountBarChart() {
        String[] soapYearKeys = new String[] { "SHOWNAME", "AMOUNT" };
        HashMap<String, String> soapYearAttrs = new HashMap<String, String>();
        String[] addYearSoapKeys = new String[] { "shopname", "begin", "end",
                "ByTime" };
        String[] addYearValues = new String[] { shopName, begin, end, "1" };
        for (int i = 0; i < addYearSoapKeys.length; i++) {
            soapYearAttrs.put(addYearSoapKeys[i], addYearValues[i]);
        }
        mAccountBarChartUtil
                .setBarChartProperty(new BarChartPropertyFirst());
        mStatisticsUtil.bindDataToBarChart(
                "StatisticsBySalesPerformanceANew", soapYearAttrs,
                accountInfos, soapYearKeys, mAccountBarChartUtil, "SHOWNAME",
                "AMOUNT", "");
    }

    private void bindAndShowPriceBarChart() {
        String[] soapDetailKeys = new String[] { "SHOWNAME", "PRICE" };
        HashMap<String, String> soapDetailAttrs = new HashMap<String, String>();
        String[] addDetailSoapKeys = new String[] { "shopname", "begin", "end",
                "ByTime" };
        String[] addDetailSoapValues = new String[] { shopName, begin, end, "1" };
        for (int i = 0; i < addDetailSoapKeys.length; i++) {
            soapDetailAttrs.put(addDetailSoapKeys[i], addDetailSoapValues[i]);
        }
        mPriceBarChartUtil
                .setBarChartProperty(new BarChartPropertyFirst());
        mStatisticsUtil.bindDataToBarChart(
                "StatisticsBySalesPerformanceMNew", soapDetailAttrs,
                priceInfos, soapDetailKeys, mPriceBarChartUtil, "SHOWNAME",
                "PRICE", "");
    }

    private void bindAndShowPerformanceBarChart() {
        // attrKeys and attrValues are parallel arrays matched by index, so adding a parameter
        // means inserting it at the same position in both.
        String[] attrKeys = new String[] { "shopname", "month", "year",
                "orderby", "mode", "begin", "end" };
        String[] attrValues = new String[] { shopName, month, year, orderby,
                mode, begin, end };
        // The fields read from each returned row; the charts below use SHOWNAME as the label with
        // AMOUNT or PRICE as the value.
        String[] soapKeys = new String[] { "PRICE", "SHOWNAME", "AMOUNT" };

        // Both callbacks rebind the two charts from infos, so after a failed call the charts are
        // redrawn from whatever infos then holds.
        Superfluity superfluity = new Superfluity() {

            @Override
            public void doMoreThings() {
                mAccountBarChartUtil.bindDataToBarChart(infos,
                        "SHOWNAME", "AMOUNT");
                mPriceBarChartUtil.bindDataToBarChart(infos, "SHOWNAME",
                        "PRICE");
            }
        };
        Superfluity failSuperfluity = new Superfluity() {

            @Override
            public void doMoreThings() {
                mAccountBarChartUtil.bindDataToBarChart(infos,
                        "SHOWNAME", "AMOUNT");
                mPriceBarChartUtil.bindDataToBarChart(infos, "SHOWNAME",
                        "PRICE");
            }
        };
        // The callbacks are registered before the request is started so they are in place when the
        // result arrives.
        mSuperUtil.setSuperfluity(superfluity);
        mSuperUtil.setFailSuperfluity(failSuperfluity);

        // Each call sends every parameter, including month and year together with begin and end;
        // which ones matter is chosen by mode.
        mSuperUtil.getListNew(attrKeys, attrValues, soapKeys,
                infos, "StatisticsBySalesPerformanceMAOfMonthNew");

    }

    private void setAccountBarChart() {
        // The amount chart uses the shared chart style with its own dataset style and axis
        // formatter; the price chart below swaps in price-specific versions.
        mAccountBarChartUtil
                .setBarChartProperty(new BarChartPropertyFirst());
        mAccountBarChartUtil
                .setBarDataSetProperty(new BarDataSetPropertyFirst());
        mAccountBarChartUtil.setYValueFormatter(new AccountYAxisValueFormatter());
    }

    private void setPriceBarChart() {
        mPriceBarChartUtil.setBarChartProperty(new BarChartPropertyFirst());
        mPriceBarChartUtil
                .setBarDataSetProperty(new PriceBarDataSetProperty());
        mPriceBarChartUtil.setYValueFormatter(new PriceYAxisValueFormatter());
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        // A switch on a String throws NullPointerException if flag is null; flag is always set by
        // the search or range dialogs before any picker that uses this listener opens.
        switch (flag) {
        case "year":
            // A year pick resets begin and end to cover the whole year, from January 1 to December
            // 31, but leaves the year field unchanged.
            mode = "2";
            String yearStr = Integer.toString(year);
            begin = yearStr + "-1-1";
            end = yearStr + "-12-31";
            tvPriceTag.setText(yearStr + " 年");
            tvAccountTag.setText(yearStr + " 年");
            bindAndShowPerformanceBarChart();
            break;
        case "month":
            // A month pick updates year and month but keeps begin and end, so the month query
            // relies on mode "1" and the year/month values.
            mode = "1";
            String yearStr1 = Integer.toString(year);
            // monthOfYear is zero-based, so picker index 0 becomes "1".
            String monthStr = Integer.toString(monthOfYear + 1);
            this.year = yearStr1;
            month = monthStr;
            tvPriceTag.setText(yearStr1 + " 年" + monthStr + " 月");
            tvAccountTag.setText(yearStr1 + " 年" + monthStr + " 月");
            bindAndShowPerformanceBarChart();
            break;
        case "start":
            begin = Integer.toString(year) + "-"
                    + Integer.toString(monthOfYear + 1) + "-"
                    + Integer.toString(dayOfMonth);
            // The negative button is the "开始时间" button, so its label now shows the chosen start
            // date; the charts are not refreshed yet.
            mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(begin);
            break;
        case "end":
            end = Integer.toString(year) + "-"
                    + Integer.toString(monthOfYear + 1) + "-"
                    + Integer.toString(dayOfMonth);
            mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(end);
            // Picking the end date completes the range: mode goes back to "2", the captions show
            // begin~end, and the query runs with whatever begin is set, the default start if none
            // was picked.
            mode = "2";
            tvAccountTag.setText(begin + "~" + end);
            tvPriceTag.setText(begin + "~" + end);
            bindAndShowPerformanceBarChart();
            break;
        }
    }

    /**
     * Searches the view tree depth first and returns the first DatePicker it finds, or null for a
     * null group or a tree with no picker.
     */
    private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }

    class CustomerDatePickerDialog extends DatePickerDialog {

        public CustomerDatePickerDialog(Context context,
                DatePickerDialog.OnDateSetListener callBack, int year,
                int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);

        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {

            super.onDateChanged(view, year, month, day);

        }
    }

}
