/*
 * Shows two bar charts of a shop's customer counts: a monthly chart for one year and a daily chart
 * over a date range, both loaded through StatisticsUtil. onCreate reads the shop name from the
 * "Jiancai" preferences and defaults to the current year and to the range from January 1 of that
 * year to today. It then fills both charts. The search button offers one "by year" item that opens
 * a date picker with two of its inner columns hidden; the picked year is stored and the yearly
 * chart reloaded. onDateSet uses flag to decide whether a picked date updates the year, the range
 * start or the range end.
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
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartPropertyFirst;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartUtil;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarDataSetPropertyFirst;
import com.telrilio.jiancai.statisticsutils.barchartutil.IBarChartUtil;
import com.telrilio.jiancai.statisticsutils.barchartutil.PersonValueFormatter;
import com.telrilio.jiancai.statisticsutils.barchartutil.YearBarChartUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.StatisticsUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class StatisticsCustomerIntimeActivity extends Activity
		implements View.OnClickListener, DatePickerDialog.OnDateSetListener{

	private ImageView ivBack, ivSearch;
	private TextView tvYearTag, tvDetailTag;
	private AlertDialog mAlertDialog;
	private Context context;
	private SharedPreferences sp;
	/**
	 * Current query inputs. year drives the monthly chart, and beginDate and endDate drive the
	 * daily chart. All are y-M-d strings without zero padding.
	 */
	private String shopName, year, beginDate, endDate;
	/**
	 * Holds "year", "start" or "end" and routes each picked date in onDateSet.
	 */
	private String flag;
	private Calendar mCalendar;
	/**
	 * Rows for the monthly chart, read by the MON and AMOUNT fields.
	 */
	private List<HashMap<String, String>> yearInfos;
	/**
	 * Rows for the daily chart, read by the MD and AMOUNT fields.
	 */
	private List<HashMap<String, String>> detailInfos;
	private StatisticsUtil mStatisticsUtil;
	private BarChart bcYear, bcDetail;
	//记住声明为IBarChartUtil才能运行时判断为哪个实现类
	private BarChartProperty yearBarChartProperty, detailBarChartProperty;
	/**
	 * initUtil decides which implementation backs each field: the yearly chart gets
	 * YearBarChartUtil and the daily chart gets BarChartUtil.
	 */
	private IBarChartUtil mYearBarChartUtil, mDetailBarChartUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_statistics_customer_inshoptime);
		
		initVars();
		initViews();
		// Must come after initViews, because both chart helpers are built around the BarChart
		// views found there.
		initUtil();
		
		// Both charts load right away with the defaults set in initVars.
		bindAndShowYearBarChart();
		bindAndShowBarChart();
	}
	
	private void initVars() {
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai",
				Context.MODE_PRIVATE);
		
		shopName = sp.getString("shopname", "");
		
		yearInfos = new ArrayList<HashMap<String,String>>();
		detailInfos = new ArrayList<HashMap<String,String>>();
		
		mCalendar = Calendar.getInstance();
		// The year is kept as a string because it is sent as a query parameter and also shown in
		// the label.
		year = Integer.toString(mCalendar.get(Calendar.YEAR));
		// The daily range starts on January 1 of the current year, giving a value such as year
		// followed by "-1-1".
		beginDate = year + "-1-1";
		// Calendar months are zero-based, hence the +1, and there is no zero padding, so the ninth
		// day of the first month gives "-1-9".
		endDate = Integer.toString(mCalendar.get(Calendar.YEAR)) 
				+ "-" + Integer.toString(mCalendar.get(Calendar.MONTH) + 1)
				+ "-" + Integer.toString(mCalendar.get(Calendar.DAY_OF_MONTH));
	}
	
	private void initViews() {
		ivBack = (ImageView)findViewById(R.id.iv_statistics_cus_intime_back);
		ivSearch = (ImageView)findViewById(R.id.iv_statistics_cus_intime_search);
		tvYearTag = (TextView)findViewById(R.id.tv_statis_cus_intime_year);
		// Adds the character 年 after the year number in the label.
		tvYearTag.setText(year + "年");
		tvDetailTag = (TextView)findViewById(R.id.tv_statis_cus_intime_detail);
		tvDetailTag.setText(beginDate + "~" + endDate);
		bcYear = (BarChart)findViewById(R.id.bc_statis_cus_intime_year);
		bcDetail = (BarChart)findViewById(R.id.bc_statis_cus_intime_detail);
		
		setListeners();
	}
	
	private void setListeners() {
		ivBack.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
	}
	
	private void initUtil() {
		mStatisticsUtil = new StatisticsUtil();
		mYearBarChartUtil = new YearBarChartUtil(bcYear);
		mDetailBarChartUtil = new BarChartUtil(bcDetail);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_statistics_cus_intime_back:
			finish();
			break;
		case R.id.iv_statistics_cus_intime_search:
			AlertDialog.Builder builder = new AlertDialog.Builder
					(StatisticsCustomerIntimeActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("设置搜索时间段")
					.setItems(new String[]{"按年份"}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								// flag is set before the picker opens; the callback only fires
								// after the user confirms a date.
								flag = "year";
								showYearDataPickerDialog();
								break;
							case 1:
								break;
							}
							// Closes the choice list; the date picker is its own dialog and stays
							// open.
							dialog.dismiss();
						}
					});
			mAlertDialog = builder.create();
			mAlertDialog.show();
			break;
		}
	}

	private void showSetTimeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder
				(StatisticsCustomerIntimeActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("设置搜索时间段")
				.setPositiveButton("结束时间", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDataPickerDialog();
						flag = "end";
						//当dialog关闭和启动的时候btn不会消失
						try {  
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing"); //获取AlertDialog父类的变量，要是获取Dialog的就获取Dialog的变量  
				            field.setAccessible(true);   //设置可访问  
				            field.set(dialog, true);      //将mShowing设为true，点击按钮后对话框不会关闭  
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
						try  
			            {  
			                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");  
			                field.setAccessible(true);  
			                //将mShowing变量设为false，表示对话框已关闭  
			                field.set(dialog, false);  
			            } catch (Exception e)  
			            {  
			                e.printStackTrace();  
			            } 
					}
				});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}
	
	/**
	 * showDateDialog
	 */
	public void showDataPickerDialog() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(StatisticsCustomerIntimeActivity.this, 
				AlertDialog.THEME_HOLO_LIGHT, this, mCalendar.get(Calendar.YEAR), 
				mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}
	
	public void showYearDataPickerDialog() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(StatisticsCustomerIntimeActivity.this, 
				AlertDialog.THEME_HOLO_LIGHT, this, mCalendar.get(Calendar.YEAR), 
				mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
		// Searches the dialog's whole view tree for a DatePicker. When none is found dp is null
		// and all columns stay visible.
		DatePicker dp = findDatePicker((ViewGroup)datePickerDialog.getWindow().getDecorView());

		// hide the month and day columns so only the year can be picked
		if (dp != null) {
		    ((ViewGroup)((ViewGroup)dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
		    ((ViewGroup)((ViewGroup)dp.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
		}
	}

	private void bindAndShowYearBarChart() {
		// Result field names read from each row of the monthly query.
		String[] soapYearKeys = {"MON", "AMOUNT"};
		HashMap<String, String> soapYearAttrs = new HashMap<String, String>();
		String[] addYearSoapKeys = {"year", "shopname"};
		String[] addYearValues = {year, shopName};
		for (int i = 0; i < addYearSoapKeys.length; i++) {
			soapYearAttrs.put(addYearSoapKeys[i], addYearValues[i]);
		}
		// Styling and the person-count formatter are set on each bind, each time with new property
		// objects.
		mYearBarChartUtil.setBarChartProperty(new BarChartPropertyFirst());
		mYearBarChartUtil.setBarDataSetProperty(new BarDataSetPropertyFirst());
		mYearBarChartUtil.setYValueFormatter(new PersonValueFormatter());
		// Sends year and shopname to the StatisticsByFtimeNew service and draws the rows as bars
		// by MON and AMOUNT.
		mStatisticsUtil.bindDataToBarChart("StatisticsByFtimeNew", soapYearAttrs, yearInfos, soapYearKeys, 
				mYearBarChartUtil, "MON", "AMOUNT", "");
	}
	
	private void bindAndShowBarChart() {
		String[] soapDetailKeys = {"MD", "AMOUNT"};
		HashMap<String, String> soapDetailAttrs = new HashMap<String, String>();
		String[] addDetailSoapKeys = {"shopname", "begin", "end"};
		String[] addDetailSoapValues = {shopName, beginDate, endDate};
		for (int i = 0; i < addDetailSoapKeys.length; i++) {
			soapDetailAttrs.put(addDetailSoapKeys[i], addDetailSoapValues[i]);
		}
		// Only the chart property is set here; the data set property and value formatter used on
		// the yearly chart are not applied.
		mDetailBarChartUtil.setBarChartProperty(new BarChartPropertyFirst());
		// Sends shopname, begin and end to the StatisticsByFtimeDayNew service and draws the rows
		// by MD and AMOUNT.
		mStatisticsUtil.bindDataToBarChart("StatisticsByFtimeDayNew", soapDetailAttrs, detailInfos, soapDetailKeys, 
				mDetailBarChartUtil, "MD", "AMOUNT", "");
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		switch (flag) {
		case "year":
			// The parameter hides the field, so this.year is needed. Month and day are ignored in
			// this case.
			this.year = Integer.toString(year);
			tvYearTag.setText(this.year);
			bindAndShowYearBarChart();
			break;
		case "start":
			// Stores the start only and shows it on the dialog button; nothing is reloaded until
			// an end date is picked.
			beginDate = Integer.toString(year) 
			+ "-" + Integer.toString(monthOfYear + 1)
			+ "-" + Integer.toString(dayOfMonth);
			mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(beginDate);
			break;
		case "end":
			endDate = Integer.toString(year) 
			+ "-" + Integer.toString(monthOfYear + 1)
			+ "-" + Integer.toString(dayOfMonth);
			mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(endDate);
			// Redraws the daily chart with the stored beginDate, which is still the January 1
			// default if no start was picked.
			tvDetailTag.setText(beginDate + " 至 " + endDate);
			bindAndShowBarChart();
			break;
		default:
			break;
		}
		
	}
	
	class CustomerDatePickerDialog extends DatePickerDialog{

		public CustomerDatePickerDialog(Context context,
				DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
		}
		
	}
	
	/**
	 * Depth-first search in child order: it returns the first DatePicker found, recursing into
	 * nested groups, and returns null for a null group or when there is no match.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker)child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup)child);
                    if (result != null) 
                        return result;
                }
            }
        }
        return null;
    }
}
