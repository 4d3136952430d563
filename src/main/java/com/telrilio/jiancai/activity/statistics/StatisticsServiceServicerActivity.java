/*
 * Shows after-sales service statistics per service worker as two bar charts, one of counts
 * (AMOUNT) and one of fees (FEE), for the shop name stored in preferences. onCreate sets the
 * default time filter, finds the views, builds the chart helpers and styles them, then runs a
 * first query. The search dialog offers year, month or begin/end mode through date pickers, and
 * onDateSet reads the flag field to update section, year, month, begin and end before it queries
 * again. The sort dialog changes orderby and queries again. Every query goes through
 * bindServiceToBarChart, which fills the shared infos list and binds it to both charts.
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
import com.telrilio.jiancai.util.SuperfluityWithInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class StatisticsServiceServicerActivity extends Activity implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener {

	/**
	 * Application context, used here only to open the preferences.
	 */
	private Context context;
	private SharedPreferences sp;
	private StatisticsUtil mStatisticsUtil;
	/**
	 * Captured once in initVars and never moved, so the defaults and every picker's starting date
	 * come from the moment the screen was created.
	 */
	private Calendar mCalendar;
	/**
	 * Read from the "shopname" preference, with an empty string if unset; sent with every query.
	 */
	private String shopName;
	private SuperUtil mSuperUtil;

	private ImageView ivBack;
	private ImageView ivSearch;
	private ImageView ivSort;
	private TextView tvCountTag;
	private TextView tvPriceTag;
	private BarChart bcPrice;
	/**
	 * bcYear holds the view with the count chart's id and is wrapped by mCountBarChartUtil;
	 * bcPrice is wrapped by mPriceBarChartUtil.
	 */
	private BarChart bcYear;
	private IBarChartUtil mPriceBarChartUtil;
	private IBarChartUtil mCountBarChartUtil;
	private BarChartProperty yearBarChartProperty;
	private BarChartProperty detailBarChartProperty;

	// 声明时间和排序所需要的变量
	private String section;
	private String year;
	private String month;
	private String begin;
	private String end;
	/**
	 * Sort clause sent as-is with the query: "AMOUNT DESC" by default, "FEE DESC" after choosing
	 * the fee sort.
	 */
	private String orderby;

	private String ordercountby;
	private String orderpriceby;

	/**
	 * The most recently created dialog. onDateSet writes picked dates onto its negative button, so
	 * it must still be the time-range dialog when a start or end date arrives.
	 */
	private AlertDialog mAlertDialog;

	/**
	 * Row list shared by both charts: it is passed to getListNew as the list to fill and is read
	 * by the callbacks in bindServiceToBarChart.
	 */
	private List<HashMap<String, String>> infos;

	private List<HashMap<String, String>> countInfos;
	private List<HashMap<String, String>> priceInfos;

	// 标志符，区分点击的是开始时间还是年份等
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_statistics_service_servicer);
		// Order matters here: initVars sets begin and end before initViews writes them into the
		// tags, initUtil needs the chart views found by initViews, and both charts are styled
		// before the first query.
		initVars();
		initViews();
		initUtil();
		setAccountBarChart();
		setPriceBarChart();
		bindServiceToBarChart();
	}

	private void initVars() {
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", context.MODE_PRIVATE);
		shopName = sp.getString("shopname", "");
		mCalendar = Calendar.getInstance();
		mSuperUtil = new SuperUtil();
		infos = new ArrayList<HashMap<String, String>>();
		initAttrs();
	}

	private void initAttrs() {
		// 1代表按年份搜索，0代表按时间段搜索，2代表按月份
		section = "1";
		// Defaults to year mode, covering the first of January of the current year through today.
		year = Integer.toString(mCalendar.get(Calendar.YEAR));
		begin = year + "-" + "1" + "-" + "1";
		// Calendar.MONTH is zero-based, hence the +1, so a month index of 2 gives "3". The parts
		// are not zero-padded, so begin ends in "-1-1" and end has the form year-3-5.
		month = Integer.toString((mCalendar.get(Calendar.MONTH) + 1));
		end = year + "-" + month + "-"
				+ Integer.toString(mCalendar.get(Calendar.DAY_OF_MONTH));
		orderby = "AMOUNT DESC";

	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_statistics_service_servicer_back);
		ivSearch = (ImageView) findViewById(R.id.iv_statistics_service_servicer_search);
		ivSort = (ImageView) findViewById(R.id.iv_statistics_service_servicersort);
		tvCountTag = (TextView) findViewById(R.id.tv_statis_service_servicer_count);
		// Both tags start with the default range written as begin~end. onDateSet later replaces
		// this text with the year, year-month or begin ~ end.
		tvCountTag.setText(begin + "~" + end);
		tvPriceTag = (TextView) findViewById(R.id.tv_statis_service_servicer_price);
		tvPriceTag.setText(begin + "~" + end);
		bcYear = (BarChart) findViewById(R.id.bc_statis_service_servicer_count);
		bcPrice = (BarChart) findViewById(R.id.bc_statis_service_servicer_price);
		setListeners();
	}

	private void setListeners() {
		ivBack.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
		ivSort.setOnClickListener(this);
	}

	private void initUtil() {
		mStatisticsUtil = new StatisticsUtil();
		mCountBarChartUtil = new BarChartUtil(bcYear);
		mPriceBarChartUtil = new BarChartUtil(bcPrice);
	}

	@Override
	public void onClick(View v) {
		// Only the three header icons register this listener, and any other id is ignored.
		switch (v.getId()) {
		case R.id.iv_statistics_service_servicer_back:
			finish();
			break;
		case R.id.iv_statistics_service_servicersort:
			showSortDialog();
			break;
		case R.id.iv_statistics_service_servicer_search:
			showSearchDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Each choice sets flag first so that onDateSet knows how to use the picked date, then opens
	 * the matching picker. The item dialog is dismissed after that.
	 */
	private void showSearchDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(StatisticsServiceServicerActivity.this
				, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("请选择")
				.setItems(new String[] { "年份筛选", "月份筛选", "精确筛选" },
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
								default:
									break;
								}
								dialog.dismiss();
							}
						});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	/**
	 * Re-queries at once with the new orderby and keeps the current time filter.
	 */
	private void showSortDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(StatisticsServiceServicerActivity.this
				, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("请选择").setItems(new String[] { "售后金额", "售后数量" },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							orderby = "FEE DESC";
							bindServiceToBarChart();
							break;
						case 1:
							orderby = "AMOUNT DESC";
							bindServiceToBarChart();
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

	/**
	 * Range dialog in two steps: the negative "开始时间" button picks begin, and the positive "结束时间"
	 * button picks end and triggers the query. flag is set just after the picker opens, which
	 * works because onDateSet only fires once the user confirms a date.
	 */
	private void showSetTimeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(StatisticsServiceServicerActivity.this
				, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("设置搜索时间段")
				.setPositiveButton("结束时间",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showDataPickerDialog();
								flag = "end";
								// 用反射机制恢复显示状态，使对话框正常关闭
								try {
									// Writes the dialog's private mShowing field, declared on the
									// superclass of its runtime class, through reflection. Any
									// failure is only printed and leaves the default closing
									// behaviour. Setting it to true lets the automatic dismiss
									// after this click close the dialog.
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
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
								showDataPickerDialog();
								flag = "start";
								// 用反射机制保持对话框不被关闭
								try {
									// With mShowing false, the automatic dismiss that follows this
									// click treats the dialog as not showing and leaves it on
									// screen, so the end date can still be chosen.
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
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
	 * All three pickers open at mCalendar's date and report to this activity's onDateSet.
	 */
	public void showDataPickerDialog() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(
				StatisticsServiceServicerActivity.this
				, AlertDialog.THEME_HOLO_LIGHT, this,
				mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DATE));
		datePickerDialog.show();
	}

	public void showYearDataPickerDialog() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(
				StatisticsServiceServicerActivity.this
				, AlertDialog.THEME_HOLO_LIGHT, this,
				mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DATE));
		datePickerDialog.show();
		// 获取到自带的DataPickerDialog中的DataPicker
		DatePicker dp = findDatePicker((ViewGroup) datePickerDialog.getWindow()
				.getDecorView());
		if (dp != null) {
			// 通过改变底层LinearLayout中的两个LinearLayout的可视性
			((ViewGroup) ((ViewGroup) dp.getChildAt(0))
					.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
			((ViewGroup) ((ViewGroup) dp.getChildAt(0))
					.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);

		}
	}

	public void showMonthDataPickerDialog() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(
				StatisticsServiceServicerActivity.this
				, AlertDialog.THEME_HOLO_LIGHT, this,
				mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DATE));
		datePickerDialog.show();
		// 获取到自带的DataPickerDialog中的DataPicker
		DatePicker dp = findDatePicker((ViewGroup) datePickerDialog.getWindow()
				.getDecorView());
		// Same lookup as the year picker, but only the child at position 2 is hidden.
		if (dp != null) {
			// 通过改变底层LinearLayout中的一个LinearLayout的可视性
			((ViewGroup) ((ViewGroup) dp.getChildAt(0))
					.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);

		}
	}

	private void bindAndShowYearBarChart() {
		String[] soapYearKeys = { "SERVICEWORKER", "AMOUNT", "FEE" };
		HashMap<String, String> soapYearAttrs = new HashMap<String, String>();
		String[] addYearSoapKeys = { "year", "shopname", "section", "month",
				"begin", "end", "orderby" };
		String[] addYearValues = { year, shopName, section, month, begin, end,
				ordercountby };
		for (int i = 0; i < addYearSoapKeys.length; i++) {
			soapYearAttrs.put(addYearSoapKeys[i], addYearValues[i]);
		}
		mCountBarChartUtil.setBarChartProperty(new BarChartPropertyFirst());
		mStatisticsUtil.bindDataToBarChart("StatisticsByWorkerForServiceNew",
				soapYearAttrs, countInfos, soapYearKeys, mCountBarChartUtil,
				"SERVICEWORKER", "AMOUNT", "");
	}

	private void bindAndShowBarChart() {
		String[] soapDetailKeys = { "SERVICEWORKER", "AMOUNT", "FEE" };
		HashMap<String, String> soapDetailAttrs = new HashMap<String, String>();
		String[] addDetailSoapKeys = { "year", "shopname", "section", "month", "begin",
				"end", "orderby" };
		String[] addDetailSoapValues = { year, shopName, section, month, begin, end,
				orderpriceby };
		for (int i = 0; i < addDetailSoapKeys.length; i++) {
			soapDetailAttrs.put(addDetailSoapKeys[i], addDetailSoapValues[i]);
		}
		mPriceBarChartUtil.setBarChartProperty(new BarChartPropertyFirst());
		mStatisticsUtil.bindDataToBarChart("StatisticsByWorkerForServiceNew",
				soapDetailAttrs, priceInfos, soapDetailKeys, mPriceBarChartUtil,
				"SERVICEWORKER", "FEE", "");
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// A start date only updates begin and the button text and does not query, while year,
		// month and end each set section and query again. Fields from earlier modes keep their
		// values and are still sent, so in month mode begin and end still hold the last range.
		switch (flag) {
		case "year":
			section = "1";
			this.year = Integer.toString(year);
			tvCountTag.setText(this.year + "年");
			tvPriceTag.setText(this.year + "年");
			bindServiceToBarChart();
			break;
		case "month":
			section = "2";
			this.year = Integer.toString(year);
			// monthOfYear is zero-based, so the picker's index 0 becomes "1".
			this.month = Integer.toString(monthOfYear + 1);
			tvCountTag.setText(this.year + "-" + this.month);
			tvPriceTag.setText(this.year + "-" + this.month);
			bindServiceToBarChart();
			break;
		case "start":
			begin = Integer.toString(year) + "-"
					+ Integer.toString((monthOfYear + 1)) + "-"
					+ dayOfMonth;
			mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(begin);
			break;
		case "end":
			end = Integer.toString(year) + "-"
					+ Integer.toString((monthOfYear + 1)) + "-"
					+ dayOfMonth;
			// Switches to range mode "0" with whatever begin holds now, which is the default first
			// of January if no start date was picked.
			section = "0";
			mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(end);
			tvCountTag.setText(begin + " ~ " + end);
			tvPriceTag.setText(begin + " ~ " + end);
			bindServiceToBarChart();
			break;
		default:
			break;
		}
	}
	
	private void bindServiceToBarChart() {
		
		// attrKeys and attrValues are parallel arrays, so index i of one names index i of the
		// other; attrKeys[3] "shopname" pairs with shopName. soapKeys lists the fields kept from
		// each returned row.
		String[] attrKeys = { "section", "year", "month", "shopname", "begin", "end",
				"orderby" };
		String[] attrValues = { section, year, month, shopName, begin, end, orderby };
		String[] soapKeys = { "FEE", "SERVICEWORKER", "AMOUNT"};
		
		// The success and failure callbacks do the same work: they draw infos on the count chart
		// by AMOUNT and on the fee chart by FEE, with SERVICEWORKER as the label field.
		Superfluity superfluity = new Superfluity() {
			
			@Override
			public void doMoreThings() {
				mCountBarChartUtil.bindDataToBarChart(infos, "SERVICEWORKER", "AMOUNT");
				mPriceBarChartUtil.bindDataToBarChart(infos, "SERVICEWORKER", "FEE");
			}
		};
		
		Superfluity failSuperfluity = new Superfluity() {
			
			@Override
			public void doMoreThings() {
				mCountBarChartUtil.bindDataToBarChart(infos, "SERVICEWORKER", "AMOUNT");
				mPriceBarChartUtil.bindDataToBarChart(infos, "SERVICEWORKER", "FEE");
			}
		};
		
		SuperfluityWithInfo superfluityWithInfo = new SuperfluityWithInfo() {
			
			@Override
			public void doMoreThingsWithSoap(String Info) {
				
			}
		};
		
		// The callbacks are registered before getListNew runs so they are in place when it reports
		// back. The same mSuperUtil is reused, so each query replaces the previous callbacks.
		mSuperUtil.setSuperfluity(superfluity);
		mSuperUtil.setFailSuperfluity(failSuperfluity);
		mSuperUtil.setSuperfluityWithInfo(superfluityWithInfo);
		mSuperUtil.getListNew(attrKeys, attrValues, soapKeys, infos
				, "StatisticsByWorkerForServiceNew");
	}

	private void setAccountBarChart() {
		// Count chart styling: shared chart properties, the first data-set style and the account
		// formatter for Y values.
		mCountBarChartUtil.setBarChartProperty(new BarChartPropertyFirst());
		mCountBarChartUtil.setBarDataSetProperty(new BarDataSetPropertyFirst());
		mCountBarChartUtil.setYValueFormatter(new AccountYAxisValueFormatter());
	}

	private void setPriceBarChart() {
		// Fee chart styling: the same chart properties as the count chart, but with a price
		// data-set style and a price formatter for Y values.
		mPriceBarChartUtil.setBarChartProperty(new BarChartPropertyFirst());
		mPriceBarChartUtil.setBarDataSetProperty(new PriceBarDataSetProperty());
		mPriceBarChartUtil.setYValueFormatter(new PriceYAxisValueFormatter());
	}

	/**
	 * Depth-first search of the view tree that returns the first DatePicker met in child order. It
	 * returns null when the group is null or contains no DatePicker.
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
				DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
		}
	}
}
