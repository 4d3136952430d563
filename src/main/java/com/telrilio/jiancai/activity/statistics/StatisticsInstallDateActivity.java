/*
 * Shows install-date statistics for one chosen year as two bar charts. Both charts use the same
 * request name, "StatisticsByInstallDateNew", which StatisticsUtil.bindDataToBarChart receives
 * along with the year and the shop name read from shared preferences. One chart plots MON against
 * AMOUNT with an order-count Y formatter; the other plots MON against PRICE with price formatting.
 * The search icon opens a date picker trimmed to its year field, and onDateSet updates year and
 * both labels, then reloads both charts. onCreate's order matters: year and shop name come first,
 * then the labels that show the year, then chart utilities wrapping the chart views, then the two
 * loads.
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
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartProperty;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartPropertyFirst;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarDataSetPropertyFirst;
import com.telrilio.jiancai.statisticsutils.barchartutil.IBarChartUtil;
import com.telrilio.jiancai.statisticsutils.barchartutil.OrderYAxisValueFormatter;
import com.telrilio.jiancai.statisticsutils.barchartutil.PriceBarDataSetProperty;
import com.telrilio.jiancai.statisticsutils.barchartutil.PriceYAxisValueFormatter;
import com.telrilio.jiancai.statisticsutils.barchartutil.YearBarChartUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class StatisticsInstallDateActivity extends Activity implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener {

	private ImageView ivBack;
	private ImageView ivSearch;

	private TextView tvYearTag;
	private BarChart bcYear;
	private TextView tvPriceTag;
	private BarChart bcPrice;

	private StatisticsUtil mStatisticsUtil;

	private AlertDialog mAlertDialog;
	private Calendar mCalendar;
	private BarChartProperty yearBarChartProperty;
	private BarChartProperty detailBarChartProperty;
	private IBarChartUtil mYearBarChartUtil;
	private IBarChartUtil mPriceBarChartUtil;
	/**
	 * This list instance is passed to every year-chart load; reloads reuse it rather than creating
	 * a new one.
	 */
	private List<HashMap<String, String>> yearInfos;
	private List<HashMap<String, String>> priceInfos;

	private Context context;
	private SharedPreferences sp;
	private String shopName;
	/**
	 * Set to "year" by the search click before the dialog opens. onDateSet switches on it, and a
	 * switch on a null String throws, so it must be set before any date callback arrives.
	 */
	private String flag;
	/**
	 * The selected year as a decimal string. It starts at the current calendar year and is sent as
	 * the "year" request value for both charts.
	 */
	private String year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
        ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_statistics_install_date);
		initVars();
		initViews();
		initUtil();
		bindAndShowYearBarChart();
		bindAndShowBarChart();
	}

	/**
	 * 初始化变量
	 */
	private void initVars() {
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		// Falls back to an empty string when the "shopname" key is absent.
		shopName = sp.getString("shopname", "");
		yearInfos = new ArrayList<>();
		priceInfos = new ArrayList<>();
		mCalendar = Calendar.getInstance();
		year = Integer.toString(mCalendar.get(Calendar.YEAR));
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_statistics_install_date_back);
		ivSearch = (ImageView) findViewById(R.id.iv_statistics_install_date_search);
		tvYearTag = (TextView) findViewById(R.id.tv_statis_install_date_year);
		// Both labels show the year followed by 年, and onDateSet rewrites them the same way.
		tvYearTag.setText(year + "年");
		tvPriceTag = (TextView) findViewById(R.id.tv_statis_install_price);
		tvPriceTag.setText(year + "年");
		bcYear = (BarChart) findViewById(R.id.bc_statis_install_date_year);
		bcPrice = (BarChart) findViewById(R.id.bc_statis_install_price);
		setListeners();
	}

	/**
	 * 绑定监听器
	 */
	private void setListeners() {
		ivBack.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
	}

	/**
	 * 初始化图表加载工具
	 */
	private void initUtil() {
		mStatisticsUtil = new StatisticsUtil();
		// Both charts use the same utility class. Their differing formatters and data-set
		// properties are set in the two bind methods.
		mYearBarChartUtil = new YearBarChartUtil(bcYear);
		mPriceBarChartUtil = new YearBarChartUtil(bcPrice);
	}

	@Override
	/**
	 * 点击事件处理器
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_statistics_install_date_back:
			finish();
			break;
		case R.id.iv_statistics_install_date_search:
			flag = "year";
			showYearDataPickerDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog always opens on mCalendar's date, which is never changed after initVars, so it
	 * starts at the current date rather than the last year picked.
	 */
	public void showYearDataPickerDialog() {
		@SuppressWarnings("deprecation")
		DatePickerDialog dialog = new DatePickerDialog(this,
				AlertDialog.THEME_HOLO_LIGHT,
				StatisticsInstallDateActivity.this,
				mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
		// The search runs after show() so the picker is already in the window's view tree. The
		// hiding below depends on the platform picker's internal child order. If no picker is
		// found, the full date stays visible, but onDateSet still uses only the year.
		DatePicker dp = findDatePicker((ViewGroup) dialog.getWindow()
				.getDecorView());
		// 隐藏月和日，只保留年份选择
		if (dp != null) {
			((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
					.getChildAt(2).setVisibility(View.GONE);
			((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
					.getChildAt(1).setVisibility(View.GONE);
		}
	}

	/**
	 * 生成并显示柱形图
	 */
	private void bindAndShowYearBarChart() {
		// The column names are passed along with the request attributes. This chart plots MON on
		// the X axis and AMOUNT as bar height.
		String[] soapYearKeys = { "MON", "AMOUNT", "PRICE" };
		HashMap<String, String> soapYearAttrs = new HashMap<>();
		String[] addYearSoapKeys = { "year", "shopname" };
		String[] addYearValues = { year, shopName };
		for (int i = 0; i < addYearSoapKeys.length; i++) {
			soapYearAttrs.put(addYearSoapKeys[i], addYearValues[i]);
		}
		// The properties and formatter are set before the bind call so the chart is drawn with
		// them.
		mYearBarChartUtil.setBarChartProperty(new BarChartPropertyFirst());
		mYearBarChartUtil.setBarDataSetProperty(new BarDataSetPropertyFirst());
		mYearBarChartUtil.setYValueFormatter(new OrderYAxisValueFormatter());
		mStatisticsUtil.bindDataToBarChart("StatisticsByInstallDateNew",
				soapYearAttrs, yearInfos, soapYearKeys, mYearBarChartUtil,
				"MON", "AMOUNT", "");
	}

	/**
	 * Sends the same request with the same two attributes. Only the Y column (PRICE) and the
	 * formatting differ from the year chart; the attribute order here does not matter because the
	 * values go into a map.
	 */
	private void bindAndShowBarChart() {
		String[] soapDetailKeys = { "MON", "AMOUNT", "PRICE" };
		HashMap<String, String> soapDetailAttrs = new HashMap<>();
		String[] addDetailSoapKeys = { "shopname", "year" };
		String[] addDetailSoapValues = { shopName, year };
		for (int i = 0; i < addDetailSoapKeys.length; i++) {
			soapDetailAttrs.put(addDetailSoapKeys[i], addDetailSoapValues[i]);
		}
		mPriceBarChartUtil.setBarChartProperty(new BarChartPropertyFirst());
		mPriceBarChartUtil.setYValueFormatter(new PriceYAxisValueFormatter());
		mPriceBarChartUtil.setBarDataSetProperty(new PriceBarDataSetProperty());
		mStatisticsUtil.bindDataToBarChart("StatisticsByInstallDateNew",
				soapDetailAttrs, priceInfos, soapDetailKeys,
				mPriceBarChartUtil, "MON", "PRICE", "");
	}

	@Override
	/**
	 * 日期选择监听方法
	 */
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Only the "year" flag triggers a reload. Any other value leaves the screen unchanged.
		switch (flag) {
		case "year":
			// The parameter year shadows the field, so this.year is needed to store the picked
			// value.
			this.year = Integer.toString(year);
			tvYearTag.setText(this.year + "年");
			tvPriceTag.setText(this.year + "年");
			bindAndShowYearBarChart();
			bindAndShowBarChart();
			break;
		default:
			break;
		}
	}

	/**
	 * 在视图树中递归查找DatePicker
	 */
	private android.widget.DatePicker findDatePicker(ViewGroup group) {
		// Searches depth-first and returns the first DatePicker found. It returns null for a null
		// group or when no picker exists in the tree.
		if (group != null) {
			for (int i = 0, i2 = group.getChildCount(); i < i2; i++) {
				View child = group.getChildAt(i);
				if (child instanceof android.widget.DatePicker) {
					return (android.widget.DatePicker) child;
				} else if (child instanceof ViewGroup) {
					android.widget.DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	/**
	 * A DatePickerDialog subclass whose onDateChanged only forwards to the superclass, so it
	 * behaves like the base dialog. showYearDataPickerDialog builds a plain DatePickerDialog
	 * instead.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {

		@SuppressWarnings("deprecation")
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
