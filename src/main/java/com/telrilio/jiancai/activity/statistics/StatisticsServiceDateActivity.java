package com.telrilio.jiancai.activity.statistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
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
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartPropertyFirst;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarDataSetPropertyFirst;
import com.telrilio.jiancai.statisticsutils.barchartutil.FrequencyYAxisValueFormatter;
import com.telrilio.jiancai.statisticsutils.barchartutil.IBarChartUtil;
import com.telrilio.jiancai.statisticsutils.barchartutil.PriceBarDataSetProperty;
import com.telrilio.jiancai.statisticsutils.barchartutil.PriceYAxisValueFormatter;
import com.telrilio.jiancai.statisticsutils.barchartutil.YearBarChartUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The activity that shows all service data graphically,
 * and filtering data by users
 *
 */
public class StatisticsServiceDateActivity extends Activity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener {
    private ImageView ivBack;
    private ImageView ivSearch;
    private TextView tvServiceTag;
    private TextView tvPriceTag;
    private BarChart bcYear;
    private BarChart bcPrice;
    private StatisticsUtil mStatisticsUtil;
    private IBarChartUtil mYearBarChartUtil;
    private IBarChartUtil mPriceBarChartUtil;

    // Application context and shared preferences holding the stored shop name
    private Context context;
    private SharedPreferences sp;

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
    private String month;
    private String section;
    private String begin;
    private String end;
    private String ordercountby;
    private String orderpriceby;

    // This flag indicates what method used to get start and end time.
    private String flag;

    private AlertDialog mAlertDialog;

    /**
     * Order matters here. initVars sets the year that initViews writes into the tag texts, and
     * initUtil wraps the chart views that initViews looks up. So both charts can only be bound
     * after all three have run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_statistics_service_date);

        initVars();
        initViews();
        initUtil();

        bindAndShowYearBarChart();
        bindAndShowBarChart();
    }

    /**
     * Initialize instance variables, set default values
     */
    private void initVars(){
        context = getApplicationContext();
        sp = context.getSharedPreferences("Jiancai", context.MODE_PRIVATE);
        shopName = sp.getString("shopname", "");

        countInfos = new ArrayList<HashMap<String, String>>();
        priceInfos = new ArrayList<HashMap<String, String>>();

        // Get current time
        mCalendar = Calendar.getInstance();
        // Only the year follows the clock. Section, begin and end are fixed here and this activity
        // never changes them, so the year is the one filter the user can alter.
        year = Integer.toString(mCalendar.get(Calendar.YEAR));
        section = "1";
        begin = "2015-1-1";
        end   = "2015-1-1";
    }

    /**
     * Initialize views and set text views
     */
    private void initViews(){
        ivBack = (ImageView) findViewById(R.id.iv_statistics_service_date_back);
        ivSearch = (ImageView) findViewById(R.id.iv_statistics_service_date_search);

        tvServiceTag = (TextView) findViewById(R.id.tv_statis_service_count);
        tvServiceTag.setText(year + "年");
        tvPriceTag = (TextView) findViewById(R.id.tv_statis_service_price);
        tvPriceTag.setText(year + "年");

        bcYear = (BarChart) findViewById(R.id.bc_statis_service_count);
        bcPrice = (BarChart) findViewById(R.id.bc_statis_service_price);

        setListeners();
    }

    private void setListeners(){
        ivBack.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
    }

    /**
     * Initialize utils' instances.
     */
    private void initUtil(){
        mStatisticsUtil = new StatisticsUtil();
        mYearBarChartUtil = new YearBarChartUtil(bcYear);
        mPriceBarChartUtil = new YearBarChartUtil(bcPrice);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_statistics_service_date_back:
                finish();
                break;
            case R.id.iv_statistics_service_date_search:
                // The flag is set before the picker opens because onDateSet switches on it, and a
                // switch on a null String throws NullPointerException.
                flag = "year";
                showYearDataPickerDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a date picker reduced to one visible field, used to choose the year. The lookup comes
     * after show() so that the dialog's content is already installed in the decor view.
     */
    public void showYearDataPickerDialog(){
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, this, mCalendar.get(mCalendar.YEAR), mCalendar.get(mCalendar.MONTH), mCalendar.get(mCalendar.DAY_OF_MONTH));
        datePickerDialog.show();
        DatePicker dp = findDatePicker((ViewGroup) datePickerDialog.getWindow().getDecorView());
        // The indexes follow the picker's internal layout. The second and third children of its
        // first nested group are hidden, leaving only the first field.
        if (dp != null) {
            ((ViewGroup)((ViewGroup)dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            ((ViewGroup)((ViewGroup)dp.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
        }
    }

    /**
     * Show a chart of the service amount per month of the selected year.
     * When the data changes, the chart refreshes.
     */
    private void bindAndShowYearBarChart(){
        // These are the column names read from each returned row. SERVICEMonth is the x value and
        // AMOUNT the y value in the call below.
        String[] soapYearKeys = {"AMOUNT","SERVICEMonth","FEE"};
        // The attributes that used to query data from web server
        HashMap<String,String> soapYearAttrs = new HashMap<>();
        String[] addYearSoapKeys = {"year","shopname","section","begin","end"};
        String[] addYearValues = {year,shopName,section,begin,end};
        // Keys and values are paired by index, so both arrays must keep the same order and length.
        // A shorter value array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < addYearSoapKeys.length; i++){
            soapYearAttrs.put(addYearSoapKeys[i],addYearValues[i]);
        }

        mYearBarChartUtil.setBarChartProperty(new BarChartPropertyFirst());
        mYearBarChartUtil.setBarDataSetProperty(new BarDataSetPropertyFirst());
        mYearBarChartUtil.setYValueFormatter(new FrequencyYAxisValueFormatter());

        mStatisticsUtil.bindDataToBarChart("StatisticsByTimeForServiceNew", soapYearAttrs, countInfos, soapYearKeys,
                mYearBarChartUtil, "SERVICEMonth", "AMOUNT", "");
    }

    /**
     * Show how many price when a service be done, these data graphically.
     * When the data changes, the chart refreshes.
     */
    private void bindAndShowBarChart(){

        // This uses the same query and parameters as the frequency chart. Only the y column (FEE
        // instead of AMOUNT), the data-set style and the y-axis formatter differ.
        String[] soapDetailKeys = {"AMOUNT","SERVICEMonth","FEE"};
        // The attributes that used to query data from web server
        HashMap<String,String> soapDetailAttrs = new HashMap<>();
        String[] addDetailSoapKeys = {"year","shopname","section","begin","end"};
        String[] addDetailSoapValues = {year,shopName, section,begin,end};

        for (int i = 0; i < addDetailSoapKeys.length; i++){
            soapDetailAttrs.put(addDetailSoapKeys[i],addDetailSoapValues[i]);
        }

        mPriceBarChartUtil.setBarChartProperty(new BarChartPropertyFirst());
        mPriceBarChartUtil.setBarDataSetProperty(new PriceBarDataSetProperty());
        mPriceBarChartUtil.setYValueFormatter(new PriceYAxisValueFormatter());

        mStatisticsUtil.bindDataToBarChart("StatisticsByTimeForServiceNew", soapDetailAttrs, priceInfos, soapDetailKeys,
                mPriceBarChartUtil, "SERVICEMonth", "FEE", "");
    }

    /** This method will be invoked when a date has been set */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // Only "year" is ever assigned to the flag in this activity, so the default branch is not
        // reached from the shown picker.
        switch (flag){
            // To query data in some years
            case "year":
                // The parameter year shadows the field, so the field is written through this.
                // Month and day are ignored.
                this.year = Integer.toString(year);
                tvServiceTag.setText(this.year + "年");
                tvPriceTag.setText(this.year + "年");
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
        // This is a depth-first search in child order, so a DatePicker in an earlier branch wins
        // over later siblings. A null group yields null.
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

    class CustomerDatePickerDialog extends DatePickerDialog{
        public CustomerDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);

        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);
        }
    }
}
