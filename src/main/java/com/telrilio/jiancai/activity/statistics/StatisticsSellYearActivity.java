/*
 * Shows two monthly bar charts for the shop name stored in preferences and one chosen year.
 * "StatisticsByOrderDateNew" supplies AMOUNT per month and "StatisticsByOrderPriceNew" supplies
 * PRICES per month, each fetched and bound through StatisticsUtil into its own YearBarChartUtil.
 * The year field is the only filter; it starts at the current year. The search icon opens a date
 * picker trimmed to one field, and its onDateSet callback stores the picked year and reloads both
 * charts.
 */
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
import com.telrilio.jiancai.statisticsutils.barchartutil.AccountYAxisValueFormatter;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartProperty;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartPropertyFirst;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarDataSetPropertyFirst;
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

public class StatisticsSellYearActivity extends Activity implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener {
	private BarChart bcYear, bcPrice;
	private Context context;
	private IBarChartUtil mAccountBarChartUtil, mPriceBarChartUtil;
	private StatisticsUtil mStatisticsUtil;
	private ImageView ivBack, ivSearch;
	private SharedPreferences sp;
	private String shopName;
	/**
	 * The only filter sent to both services, as a decimal string.
	 */
	private String year;
	private List<HashMap<String, String>> accountInfos;
	private List<HashMap<String, String>> priceInfos;
	private Calendar mCalendar;
	private AlertDialog mAlertDialog;
	private BarChartProperty detailBarChartProperty, yearBarChartProperty;
	/**
	 * The search button sets this to "year", the only value onDateSet handles.
	 */
	private String flag;
	private TextView tvAccountTag, tvPriceTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_statistics_sell_year);
		initVars();
		initViews();
		initUtil();
		bindAndShowYearBarChart();
		bindAndShowBarChart();
	}

	private void initVars() {
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", context.MODE_PRIVATE);
		// An empty string is used when no shop name has been saved.
		shopName = sp.getString("shopname", "");
		accountInfos = new ArrayList<HashMap<String, String>>();
		priceInfos = new ArrayList<HashMap<String, String>>();
		mCalendar = Calendar.getInstance();
		year = Integer.toString(mCalendar.get(Calendar.YEAR));
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_statistics_sell_year_back);
		ivSearch = (ImageView) findViewById(R.id.iv_statistics_sell_year_search);
		tvAccountTag = (TextView) findViewById(R.id.tv_statis_sell_year_order_accout);
		// Captions start as the year followed by the year suffix character; after a new pick they
		// show the bare year.
		tvAccountTag.setText(year + "年");
		tvPriceTag = (TextView) findViewById(R.id.tv_statis_sell_year_order_price);
		tvPriceTag.setText(year + "年");
		bcYear = (BarChart) findViewById(R.id.bc_statis_sell_year_order_accout);
		bcPrice = (BarChart) findViewById(R.id.bc_statis_sell_year_order_price);
		setListeners();
	}

	private void setListeners() {
		ivBack.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
	}

	private void initUtil() {
		mStatisticsUtil = new StatisticsUtil();
		// Both charts use the year-oriented chart helper, unlike the per-product helper on the
		// refund screen.
		mAccountBarChartUtil = new YearBarChartUtil(bcYear);
		mPriceBarChartUtil = new YearBarChartUtil(bcPrice);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_statistics_sell_year_back:
			StatisticsSellYearActivity.this.finish();
			break;
		case R.id.iv_statistics_sell_year_search:
			// The flag is set before the picker opens, so it is in place when onDateSet fires.
			flag = "year";
			showYearDataPickerDialog();
			break;
		}
	}

	/**
	 * Opens on the date read into mCalendar at creation.
	 */
	public void showYearDataPickerDialog() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(
				this, AlertDialog.THEME_HOLO_LIGHT, this, // 监听
				mCalendar.get(Calendar.YEAR), // 初始化Y
				mCalendar.get(Calendar.MONTH), // 初始化M
				mCalendar.get(Calendar.DAY_OF_MONTH));// 初始化D

		datePickerDialog.show();
		// After show(), the children at index 2 and 1 of the picker's inner row are hidden so one
		// field stays visible. This depends on the picker's view layout and is skipped when no
		// DatePicker is found.
		DatePicker dp = findDatePicker((ViewGroup) datePickerDialog.getWindow()
				.getDecorView());
		if (dp != null) {
			((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
					.getChildAt(2).setVisibility(View.GONE);
			((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
					.getChildAt(1).setVisibility(View.GONE);
		}
	}

	/**
	 * Sends only year and shopname, and plots "AMOUNT" against the month key "MON" with
	 * count-style data-set and y-axis formatting.
	 */
	private void bindAndShowYearBarChart() {
		String[] soapYearKeys = { "MON", "AMOUNT" };
		HashMap<String, String> soapYearAttrs = new HashMap<String, String>();
		String[] addYearSoapKeys = { "year", "shopname" };
		String[] addYearValues = { year, shopName };
		// Keys and values are parallel arrays paired by index.
		for (int i = 0; i < addYearSoapKeys.length; i++) {
			soapYearAttrs.put(addYearSoapKeys[i], addYearValues[i]);
		}
		// 店家对于到客户订单的每月数量统计
		mAccountBarChartUtil.setBarChartProperty(new BarChartPropertyFirst());
		mAccountBarChartUtil.setBarDataSetProperty(new BarDataSetPropertyFirst());
		mAccountBarChartUtil
				.setYValueFormatter(new AccountYAxisValueFormatter());
		mStatisticsUtil.bindDataToBarChart("StatisticsByOrderDateNew",
				soapYearAttrs, accountInfos, soapYearKeys, mAccountBarChartUtil,
				"MON", "AMOUNT", "");
	}

	/**
	 * Same request shape as the count chart but a different service. The map is keyed by name, so
	 * the shopname-first order does not matter, and "PRICES" is plotted with the price data-set
	 * and y-axis formatters.
	 */
	private void bindAndShowBarChart() {
		String[] soapDetailKeys = { "MON", "PRICES" };
		HashMap<String, String> soapDetailAttrs = new HashMap<String, String>();
		String[] addDetailSoapKeys = { "shopname", "year" };
		String[] addDetailSoapValues = { shopName, year };
		for (int i = 0; i < addDetailSoapKeys.length; i++) {
			soapDetailAttrs.put(addDetailSoapKeys[i], addDetailSoapValues[i]);
		}
		// 店家对于到客户订单的每月金额总和
		mPriceBarChartUtil.setBarChartProperty(new BarChartPropertyFirst());
		mPriceBarChartUtil
				.setBarDataSetProperty(new PriceBarDataSetProperty());
		mPriceBarChartUtil.setYValueFormatter(new PriceYAxisValueFormatter());
		mStatisticsUtil.bindDataToBarChart("StatisticsByOrderPriceNew",
				soapDetailAttrs, priceInfos, soapDetailKeys,
				mPriceBarChartUtil, "MON", "PRICES", "");
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

		// Only the "year" case exists, so a pick made under any other flag changes nothing.
		switch (flag) {
		case "year":
			// The month and day from the picker are ignored; only the year is kept.
			this.year = Integer.toString(year);
			tvAccountTag.setText(this.year);
			tvPriceTag.setText(this.year);
			bindAndShowYearBarChart();
			bindAndShowBarChart();
			break;
		}
	}

	/**
	 * Subclass whose constructor and onDateChanged only forward to DatePickerDialog.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {
		public CustomerDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {

			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
		}

	}

	/**
	 * 通过递归的方式，找到datePicker控件
	 * 
	 * @param group
	 * @return 找到的datePicker
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		// Depth-first: a child ViewGroup is searched fully before its later siblings, so the first
		// DatePicker found is returned. A null group, or a tree without one, yields null.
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
}
