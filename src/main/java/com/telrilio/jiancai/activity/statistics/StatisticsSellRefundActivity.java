/*
 * Shows two per-product bar charts for the shop name stored in preferences, both filled from the
 * "StatisticsByDelOrderNew" service through StatisticsUtil: one plots each row's AMOUNT, the other
 * its resultA. The fields year, month, section, begin and end are the filter state the two charts
 * share. initVars seeds them with the current year from January 1 to today, and the search menu
 * and date pickers rewrite them. Each completed filter ends by calling both bind methods, so the
 * charts reload with the new values. The flag field records which picker is open, and onDateSet
 * reads it to decide how the picked date is applied.
 */
package com.telrilio.jiancai.activity.statistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.order.RefundMagActivity;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartProperty;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartPropertyFirst;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartPropertyForXmuch;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartUtil;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarDataSetPropertyFirst;
import com.telrilio.jiancai.statisticsutils.barchartutil.IBarChartUtil;
import com.telrilio.jiancai.statisticsutils.barchartutil.OrderYAxisValueFormatter;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.PercentDataHandler;
import com.telrilio.jiancai.util.StatisticsUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class StatisticsSellRefundActivity extends Activity implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener {
	private BarChart bcAccount, bcPrecent;
	private Context context;
	private IBarChartUtil mCountBarChartUtil, mPercentBarChartUtil;
	private StatisticsUtil mStatisticsUtil;
	private ImageView ivBack, ivSearch;
	private SharedPreferences sp;
	private String shopName;
	/**
	 * Filter values sent with every request; section is "1" for a year filter, "2" for a month
	 * filter and "0" for a custom range, with begin and end as "y-m-d" strings without zero
	 * padding.
	 */
	private String year, month, section, begin, end;
	private List<HashMap<String, String>> countInfos;
	private List<HashMap<String, String>> percentInfos;

	private String orderpriceby, ordercountby;
	private Calendar mCalendar;
	private AlertDialog mAlertDialog;
	private BarChartProperty detailBarChartProperty, yearBarChartProperty;
	/**
	 * Set to "year", "month", "start" or "end" before a picker is shown; onDateSet reads it.
	 */
	private String flag;
	private TextView tvCountTag, tvPercentTag, tvTotalOrder, tvTotalRefunder,
			tvTotalPercent, tvLookRefund;
	/**
	 * Handed to the percent chart as its y-value handler in initUtil.
	 */
	private PercentDataHandler mPercentDataHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_statistics_sell_refund);
		initVars();
		initViews();
		initUtil();
		bindAndShowAccountBarChart();
		bindAndShowPercentBarChart();
	}

	private void initVars() {
		context = getApplicationContext();
		// A missing "shopname" entry leaves shopName as an empty string, which is still sent with
		// every request.
		sp = context.getSharedPreferences("Jiancai", context.MODE_PRIVATE);
		shopName = sp.getString("shopname", "");
		countInfos = new ArrayList<HashMap<String, String>>();
		percentInfos = new ArrayList<HashMap<String, String>>();
		mCalendar = Calendar.getInstance();
		year = Integer.toString(mCalendar.get(Calendar.YEAR));
		// The default state is a year filter (section "1") with month "0", covering January 1 of
		// the current year up to today.
		month = "0";
		section = "1";
		begin = year + "-1-1";
		// Calendar months count from zero, hence the + 1: a MONTH of 2 and a day of 5 end as
		// "-3-5" after the year, with no zero padding.
		end = Integer.toString(mCalendar.get(Calendar.YEAR)) + "-"
				+ Integer.toString(mCalendar.get(Calendar.MONTH) + 1) + "-"
				+ Integer.toString(mCalendar.get(Calendar.DAY_OF_MONTH));

	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_statistics_sell_refund_back);
		ivSearch = (ImageView) findViewById(R.id.iv_statistics_sell_refund_search);
		tvCountTag = (TextView) findViewById(R.id.tv_statis_sell_refund_count);
		// Both chart captions start with the default range.
		tvCountTag.setText(begin + "~" + end);
		tvPercentTag = (TextView) findViewById(R.id.tv_statis_sell_refund_percent);
		tvPercentTag.setText(begin + "~" + end);
		tvTotalOrder = (TextView) findViewById(R.id.tv_stasell_refund_totalorder);
		tvTotalRefunder = (TextView) findViewById(R.id.tv_stasell_refund_totalrefunder);
		tvTotalPercent = (TextView) findViewById(R.id.tv_stasell_refund_totalpercent);
		tvLookRefund = (TextView) findViewById(R.id.tv_tv_statis_sell_lookrefund);
		bcAccount = (BarChart) findViewById(R.id.bc_statis_sell_refund_count);
		bcPrecent = (BarChart) findViewById(R.id.bc_statis_sell_refund_percent);
		// Listeners are attached only after the views are found, because setListeners uses those
		// fields.
		setListeners();

	}

	private void setListeners() {
		ivBack.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
		tvLookRefund.setOnClickListener(this);
	}

	private void initUtil() {
		mStatisticsUtil = new StatisticsUtil();
		mCountBarChartUtil = new BarChartUtil(bcAccount);
		mPercentBarChartUtil = new BarChartUtil(bcPrecent);
		mPercentDataHandler = new PercentDataHandler();
		// Only the percent chart gets the PercentDataHandler for its y values; the count chart
		// keeps BarChartUtil's default handling.
		mPercentBarChartUtil.setYVals(mPercentDataHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_statistics_sell_refund_back:
			StatisticsSellRefundActivity.this.finish();
			break;
		case R.id.iv_statistics_sell_refund_search:
			// Opens a three-item menu; the item index chooses year, month or custom-range
			// filtering.
			AlertDialog.Builder builder = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("请选择")
					.setItems(
							new String[] { "年份筛选", "月份筛选", "精确筛选" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										flag = "year";
										showYearDataPickerDialog();
										break;
									case 1:
										flag = "month";
										showMonthDataPickerDialog();
										break;
									case 2:
										flag = "detail";
										showSetTimeDialog();
										break;
									}
									// The menu closes as soon as a choice opens its own picker or
									// dialog.
									dialog.dismiss();
								}
							});
			mAlertDialog = builder.create();
			mAlertDialog.show();
			break;
		case R.id.tv_tv_statis_sell_lookrefund:
			Intent i = new Intent(this, RefundMagActivity.class);
			startActivity(i);
			// Finishing here means that going back from the refund screen does not return to this
			// chart.
			this.finish();
			break;
		}
	}

	/**
	 * Two-button dialog for a custom range: the negative button picks the start date and the
	 * positive button picks the end. Both open the same date picker, and flag tells onDateSet
	 * which end of the range was chosen.
	 */
	private void showSetTimeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("设置搜索时间段")
				.setPositiveButton("结束时间", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDataPickerDialog();
						// Setting flag after the picker is shown still works, because onDateSet
						// runs only later, when the user confirms a date.
						flag = "end";
						try {
							// Reflection writes the private mShowing field declared on the
							// dialog's superclass, so the button click can influence whether the
							// range dialog closes. Any failure, such as the field not existing, is
							// only printed, and the click then keeps the default behaviour.
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);// true:不关闭;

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
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, false);// true:不关闭; false关闭

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	/**
	 * Full date picker. It opens on the date held in mCalendar, which is read once in initVars and
	 * never moved, so it always starts on the day the screen was created.
	 */
	public void showDataPickerDialog() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(
				this, AlertDialog.THEME_HOLO_LIGHT, this, // 监听
				mCalendar.get(Calendar.YEAR), // 初始化Y
				mCalendar.get(Calendar.MONTH), // 初始化M
				mCalendar.get(Calendar.DAY_OF_MONTH));// 初始化D

		datePickerDialog.show();
	}

	public void showYearDataPickerDialog() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(
				this, AlertDialog.THEME_HOLO_LIGHT, this, // 监听
				mCalendar.get(Calendar.YEAR), // 初始化Y
				mCalendar.get(Calendar.MONTH), // 初始化M
				mCalendar.get(Calendar.DAY_OF_MONTH));// 初始化D

		datePickerDialog.show();
		// The search runs after show() so the dialog's content is in place. It then hides the
		// children at index 2 and 1 of the picker's inner row, leaving one field to choose from.
		// This depends on the picker's view layout and is skipped when no DatePicker is found.
		DatePicker dp = findDatePicker((ViewGroup) datePickerDialog.getWindow()
				.getDecorView());
		if (dp != null) {
			((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
					.getChildAt(2).setVisibility(View.GONE);
			((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
					.getChildAt(1).setVisibility(View.GONE);
		}
	}

	public void showMonthDataPickerDialog() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(
				this, AlertDialog.THEME_HOLO_LIGHT, this, // 监听
				mCalendar.get(Calendar.YEAR), // 初始化Y
				mCalendar.get(Calendar.MONTH), // 初始化M
				mCalendar.get(Calendar.DAY_OF_MONTH));// 初始化D

		datePickerDialog.show();
		// Only the child at index 2 is hidden here, so one field fewer is removed than in the year
		// picker.
		DatePicker dp = findDatePicker((ViewGroup) datePickerDialog.getWindow()
				.getDecorView());
		if (dp != null) {
			((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
					.getChildAt(2).setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the request from the six filter fields, sets chart styling and a y-axis formatter,
	 * then asks StatisticsUtil to call the service. The x value comes from "PRODUCTNAME" and the y
	 * value from "AMOUNT" in each result row.
	 */
	private void bindAndShowAccountBarChart() {
		// Columns read from each result row.
		String[] soapYearKeys = { "PRODUCTNAME", "AMOUNT", "resultA",
				"DelOrder", "TotalOrder" };
		HashMap<String, String> soapYearAttrs = new HashMap<String, String>();
		String[] addYearSoapKeys = { "year", "shopname", "section", "month",
				"begin", "end" };
		String[] addYearValues = { year, shopName, section, month, begin, end };
		// Keys and values are parallel arrays, so both arrays must keep the same order and length.
		for (int i = 0; i < addYearSoapKeys.length; i++) {
			soapYearAttrs.put(addYearSoapKeys[i], addYearValues[i]);
		}
		mCountBarChartUtil.setBarChartProperty(new BarChartPropertyForXmuch());
		mCountBarChartUtil.setYValueFormatter(new OrderYAxisValueFormatter());
		mCountBarChartUtil.setBarDataSetProperty(new BarDataSetPropertyFirst());
		mStatisticsUtil.bindDataToBarChart("StatisticsByDelOrderNew",
				soapYearAttrs, countInfos, soapYearKeys, mCountBarChartUtil,
				"PRODUCTNAME", "AMOUNT", "");
	}

	private void bindAndShowPercentBarChart() {
		String[] soapDetailKeys = { "PRODUCTNAME", "AMOUNT", "resultA",
				"DelOrder", "TotalOrder" };
		HashMap<String, String> soapDetailAttrs = new HashMap<String, String>();
		String[] addDetailSoapKeys = { "year", "shopname", "section", "month",
				"begin", "end" };
		String[] addDetailSoapValues = { year, shopName, section, month, begin,
				end };
		for (int i = 0; i < addDetailSoapKeys.length; i++) {
			soapDetailAttrs.put(addDetailSoapKeys[i], addDetailSoapValues[i]);
		}
		// Unlike the count chart, no y formatter or data-set property is set here. The bar heights
		// come from "resultA".
		mPercentBarChartUtil.setBarChartProperty(new BarChartPropertyFirst());
		mStatisticsUtil.bindDataToBarChart("StatisticsByDelOrderNew",
				soapDetailAttrs, percentInfos, soapDetailKeys,
				mPercentBarChartUtil, "PRODUCTNAME", "resultA", "");
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Picked values arrive with a zero-based month, so month strings add 1.
		switch (flag) {
		case "year":
			// The year filter resets section but keeps month, begin and end from before; only year
			// and section change what is requested.
			section = "1";
			this.year = Integer.toString(year);
			tvCountTag.setText(this.year);
			tvPercentTag.setText(this.year);
			bindAndShowAccountBarChart();
			bindAndShowPercentBarChart();
			break;
		case "month":
			this.year = Integer.toString(year);
			month = Integer.toString(monthOfYear + 1);
			section = "2";
			// For a month filter, begin and end are overwritten with a fixed date. The request is
			// then described by year, month and section "2".
			begin = "2015-1-1";
			end = "2015-1-1";
			tvCountTag.setText(this.year + "-" + month);
			tvPercentTag.setText(this.year + "-" + month);
			bindAndShowAccountBarChart();
			bindAndShowPercentBarChart();
			break;
		case "start":
			begin = Integer.toString(year) + "-"
					+ Integer.toString(monthOfYear + 1) + "-"
					+ Integer.toString(dayOfMonth);
			// Picking the start only stores it and labels the button; the charts reload only once
			// an end date is picked.
			mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(begin);
			break;
		case "end":
			end = Integer.toString(year) + "-"
					+ Integer.toString(monthOfYear + 1) + "-"
					+ Integer.toString(dayOfMonth);
			// Choosing an end date switches to range mode (section "0"), labels the button and
			// both captions with the range, and reloads both charts.
			section = "0";
			mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(end);
			tvCountTag.setText(begin + " ~ " + end);
			tvPercentTag.setText(begin + " ~ " + end);
			bindAndShowAccountBarChart();
			bindAndShowPercentBarChart();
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
		// DatePicker in child order is returned. A null group, or a tree without one, yields null.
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
