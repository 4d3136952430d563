/*
 * Shows a bar chart of how many installs each installer did for the stored shop, filtered by year,
 * month or date range and sorted by count. The filter and sort order live in string fields.
 * bindAndShowCountBarChart sends all of them each time to StatisticsUtil along with a BarChartUtil
 * that is configured once in onCreate. The search dialog sets flag and opens a date picker.
 * onDateSet then applies the pick, and a range needs two picks, with "start" switching flag to
 * "end".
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.telrilio.jiancai.R;
import com.telrilio.jiancai.statisticsutils.barchartutil.AccountYAxisValueFormatter;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartPropertyForXmuch;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartUtil;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarDataSetPropertyFirst;
import com.telrilio.jiancai.statisticsutils.barchartutil.IBarChartUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 安装工统计：时间段内每个安装工的安装次数
 */
public class StatisticsInstallInstallerActivity extends Activity implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener {

	private ImageView ivBack;
	private ImageView ivSearch;
	private ImageView ivSort;
	private TextView tvCountTag;
	private BarChart bcCount;
	private StatisticsUtil mStatisticsUtil;
	private IBarChartUtil mCountBarChartUtil;
	private List<HashMap<String, String>> countInfos;
	private Calendar mCalendar;
	private String shopName;
	// 1代表按年份搜索，0代表按时间段搜索，2代表按月份
	private String section;
	private String year;
	private String month;
	private String begin;
	private String end;
	/**
	 * This string is sent as is and is either "AMOUNT DESC" or "AMOUNT ASC".
	 */
	private String orderby;
	// 标志符，区分点击的是开始时间还是年份等
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_statistics_install_installer);
		SharedPreferences sp = getApplicationContext().getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		shopName = sp.getString("shopname", "");
		countInfos = new ArrayList<HashMap<String, String>>();
		mCalendar = Calendar.getInstance();
		// The first request is a year search (section 1) for the current year. begin and end are
		// filled too and shown in the tag.
		section = "1";
		year = Integer.toString(mCalendar.get(Calendar.YEAR));
		month = Integer.toString(mCalendar.get(Calendar.MONTH) + 1);
		begin = year + "-1-1";
		// The month is one-based and the parts are not zero-padded, for example "-3-5".
		end = year + "-" + month + "-" + Integer.toString(mCalendar.get(Calendar.DAY_OF_MONTH));
		orderby = "AMOUNT DESC";
		ivBack = (ImageView) findViewById(R.id.iv_statistics_install_installer_back);
		ivSearch = (ImageView) findViewById(R.id.iv_statistics_install_installer_search);
		ivSort = (ImageView) findViewById(R.id.iv_statistics_install_installer_sort);
		tvCountTag = (TextView) findViewById(R.id.tv_statis_install_installer);
		tvCountTag.setText(begin + "~" + end);
		bcCount = (BarChart) findViewById(R.id.bc_statis_install_installer);
		ivBack.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
		ivSort.setOnClickListener(this);
		mStatisticsUtil = new StatisticsUtil();
		mCountBarChartUtil = new BarChartUtil(bcCount);
		// The chart look, bar style and y-axis formatter are set once here, before the first bind.
		mCountBarChartUtil.setBarChartProperty(new BarChartPropertyForXmuch());
		mCountBarChartUtil.setBarDataSetProperty(new BarDataSetPropertyFirst());
		mCountBarChartUtil.setYValueFormatter(new AccountYAxisValueFormatter());
		bindAndShowCountBarChart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_statistics_install_installer_back:
			finish();
			break;
		case R.id.iv_statistics_install_installer_sort:
			showSortDialog();
			break;
		case R.id.iv_statistics_install_installer_search:
			showSearchDialog();
			break;
		default:
			break;
		}
	}

	private void showSearchDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("请选择").setItems(new String[] { "年份筛选", "月份筛选", "精确筛选" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The array order matches the dialog items, so index 2 (exact) starts the
						// two-step range pick.
						flag = new String[] { "year", "month", "start" }[which];
						showDataPickerDialog();
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void showSortDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("设置排序方式").setItems(new String[] { "降序", "升序" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 means descending, and any other index means ascending. The chart
						// is then reloaded with the unchanged filter.
						orderby = which == 0 ? "AMOUNT DESC" : "AMOUNT ASC";
						bindAndShowCountBarChart();
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public void showDataPickerDialog() {
		new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, this,
				mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DATE)).show();
	}

	private void bindAndShowCountBarChart() {
		// Three columns are read per row, and the bar uses INSTALLER as the label and AMOUNT as
		// the value.
		String[] soapKeys = { "INSTALLER", "AMOUNT", "FEE" };
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] addSoapKeys = { "year", "shopname", "section", "month", "begin", "end", "orderby" };
		String[] addSoapValues = { year, shopName, section, month, begin, end, orderby };
		for (int i = 0; i < addSoapKeys.length; i++) {
			soapAttrs.put(addSoapKeys[i], addSoapValues[i]);
		}
		// The last argument is an empty unit string.
		mStatisticsUtil.bindDataToBarChart("StatisticsByWorkerForInstallNew", soapAttrs,
				countInfos, soapKeys, mCountBarChartUtil, "INSTALLER", "AMOUNT", "");
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		switch (flag) {
		case "year":
			// Only section and year change here. month keeps its previous value.
			section = "1";
			this.year = Integer.toString(year);
			tvCountTag.setText(this.year + "年");
			bindAndShowCountBarChart();
			break;
		case "month":
			// Section 2 here means a month search, unlike the customer-source screen, where 2
			// means a range.
			section = "2";
			this.year = Integer.toString(year);
			this.month = Integer.toString(monthOfYear + 1);
			tvCountTag.setText(this.year + "-" + this.month);
			bindAndShowCountBarChart();
			break;
		case "start":
			// 选完开始时间接着选结束时间
			begin = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			flag = "end";
			showDataPickerDialog();
			break;
		case "end":
			end = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			// Section 0 here means an exact range.
			section = "0";
			tvCountTag.setText(begin + " ~ " + end);
			bindAndShowCountBarChart();
			break;
		default:
			break;
		}
	}
}
