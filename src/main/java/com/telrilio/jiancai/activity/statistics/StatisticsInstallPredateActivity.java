/*
 * Shows a bar chart of orders with an expected install date in each month of one year for the
 * stored shop. The year is the only filter and defaults to the current year. Each pick in the date
 * picker replaces it and calls bindAndShowYearBarChart. That method sets the chart properties and
 * formatter on the YearBarChartUtil and then hands the request to StatisticsUtil.
 */
package com.telrilio.jiancai.activity.statistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.telrilio.jiancai.R;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartPropertyFirst;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarDataSetPropertyFirst;
import com.telrilio.jiancai.statisticsutils.barchartutil.IBarChartUtil;
import com.telrilio.jiancai.statisticsutils.barchartutil.OrderYAxisValueFormatter;
import com.telrilio.jiancai.statisticsutils.barchartutil.YearBarChartUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 预计安装日期统计：所选年份每月预计安装的订单数
 */
public class StatisticsInstallPredateActivity extends Activity implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener {

	private ImageView ivBack;
	private ImageView ivSearch;
	private TextView tvYearTag;
	private BarChart bcYear;
	private StatisticsUtil mStatisticsUtil;
	private IBarChartUtil mYearBarChartUtil;
	private List<HashMap<String, String>> yearInfos;
	private Calendar mCalendar;
	private String shopName;
	private String year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_statistics_install_predate);
		SharedPreferences sp = getApplicationContext().getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		shopName = sp.getString("shopname", "");
		yearInfos = new ArrayList<>();
		mCalendar = Calendar.getInstance();
		year = Integer.toString(mCalendar.get(Calendar.YEAR));
		ivBack = (ImageView) findViewById(R.id.iv_statistics_install_predate_back);
		ivSearch = (ImageView) findViewById(R.id.iv_statistics_install_predate_search);
		tvYearTag = (TextView) findViewById(R.id.tv_statis_install_predate);
		tvYearTag.setText(year + "年");
		bcYear = (BarChart) findViewById(R.id.bc_statis_install_predate);
		ivBack.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
		mStatisticsUtil = new StatisticsUtil();
		mYearBarChartUtil = new YearBarChartUtil(bcYear);
		bindAndShowYearBarChart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_statistics_install_predate_back:
			finish();
			break;
		case R.id.iv_statistics_install_predate_search:
			// mCalendar is not updated after onCreate, so the picker always opens on the creation
			// date.
			new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, this,
					mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 按月显示所选年份预计安装的订单数
	 */
	private void bindAndShowYearBarChart() {
		// MON is the x label and AMOUNT is the bar value.
		String[] soapYearKeys = { "MON", "AMOUNT" };
		HashMap<String, String> soapYearAttrs = new HashMap<>();
		soapYearAttrs.put("year", year);
		soapYearAttrs.put("shopname", shopName);
		// The properties and formatter are set again on every bind, always before the data is
		// bound.
		mYearBarChartUtil.setBarChartProperty(new BarChartPropertyFirst());
		mYearBarChartUtil.setBarDataSetProperty(new BarDataSetPropertyFirst());
		mYearBarChartUtil.setYValueFormatter(new OrderYAxisValueFormatter());
		mStatisticsUtil.bindDataToBarChart("StatisticsByInstallPreDateNew",
				soapYearAttrs, yearInfos, soapYearKeys, mYearBarChartUtil,
				"MON", "AMOUNT", "");
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Only the year of the picked date is used, and the month and day are ignored.
		this.year = Integer.toString(year);
		tvYearTag.setText(this.year + "年");
		bindAndShowYearBarChart();
	}
}
