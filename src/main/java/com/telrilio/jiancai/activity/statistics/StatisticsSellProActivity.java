/*
 * An Android screen that shows one shop's product sales as two bar charts, one for quantity and
 * one for sales amount, fetched page by page from a remote statistics service. Filter state (time
 * section, year, month, date range, area, sort order, page index) lives in string fields that the
 * dialogs and paging buttons change before calling bindProDataToChart again. That method sends all
 * filter fields in one request through SuperUtil and registers callbacks that redraw both charts
 * from the shared infos list. The date dialogs all report back through onDateSet, which reads the
 * flag field to decide which filter the picked date sets.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.telrilio.jiancai.statisticsutils.barchartutil.ProBarChartProperty;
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

public class StatisticsSellProActivity extends Activity implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener {

	/**
	 * One-based page shown now; index carries the same number as a string for the request.
	 */
	private int nowPage;// 当前页数
	/**
	 * Stays 0 until the service reports an out-of-range page, so the next button keeps asking for
	 * more pages until that happens.
	 */
	private int maxPage;// 最大页数
	private String shopName;// 进货店
	/**
	 * Set to "year", "month", "detail", "start" or "end" before a date picker is shown; onDateSet
	 * switches on it, so it must not be null when a date is picked.
	 */
	private String flag;
	/**
	 * Time mode sent to the service: "0" for a begin~end range, "1" for a whole year, "2" for a
	 * single month.
	 */
	private String section;
	private String month;
	private String year;
	private String begin;
	private String end;
	private String ByTime;
	private String area;
	private String byarea;
	private String orderby;
	private String bypaging;
	private String index;
	private BarChartProperty yearBarChartProperty;
	private BarChartProperty detailBarChartProperty;
	private Context context;
	private AlertDialog mAlertDialog;
	/**
	 * List handed to getListNew; the success and failure callbacks in bindProDataToChart draw both
	 * charts from it.
	 */
	private List<HashMap<String, String>> infos;
	private List<HashMap<String, String>> countInfos;
	private List<HashMap<String, String>> priceInfos;
	private SharedPreferences sp;
	private Calendar mCalendar;
	private IBarChartUtil mCountBarChartUtil;
	private IBarChartUtil mPriceBarChartUtil;

	private TextView tvCountTag;
	private TextView tvPriceTag;
	private TextView tvFirstPage;
	private TextView tvLastPage;
	private TextView tvNextPage;
	private ImageView ivBack;
	private ImageView ivSearch;
	private ImageView ivSort;
	private BarChart bcAccount;
	private BarChart bcPrice;

	private StatisticsUtil mStatisticsUtil;
	private SuperUtil mSuperUtil;
	private boolean canNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.activity_statistics_sell_product);
		initVars();
		initViews();
		initUtil();
		setAccountBarChart();
		setPriceBarChart();
		bindProDataToChart();
	}

	private void initVars() {
		context = getApplicationContext();
		// The shop name saved under "shopname" filters every request; if it is missing, an empty
		// string is sent.
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		shopName = sp.getString("shopname", "");
		countInfos = new ArrayList<HashMap<String, String>>();
		priceInfos = new ArrayList<HashMap<String, String>>();
		mCalendar = Calendar.getInstance();
		ByTime = "1";
		area = "";
		byarea = "0";
		mSuperUtil = new SuperUtil();
		infos = new ArrayList<HashMap<String, String>>();
		// Resets the filters to their defaults, overwriting the three assignments above.
		initAttrs();
	}

	/**
	 * 确定初始化的属性
	 */
	private void initAttrs() {
		section = "0";
		// Calendar.MONTH is zero-based, hence the +1. Parts are not zero-padded, so on day 7 of
		// month 3 of year Y this gives begin "Y-1-1" and end "Y-3-7".
		month = Integer.toString(mCalendar.get(Calendar.MONTH) + 1);
		year = Integer.toString(mCalendar.get(Calendar.YEAR));
		begin = year + "-1-1";
		end = year
				+ "-"
				+ month
				+ "-"
				+ Integer.toString(mCalendar.get(Calendar.DAY_OF_MONTH));
		ByTime = "1";
		area = "";
		byarea = "0";
		// The first load sorts by quantity, and section "0" makes it a range from the start of the
		// year to today.
		orderby = "AMOUNT DESC";
		bypaging = "1";
		index = "1";
		nowPage = 1;
	}

	private void initViews() {
		ivBack = (ImageView) this
				.findViewById(R.id.iv_statistics_sell_pro_back);
		ivSearch = (ImageView) this
				.findViewById(R.id.iv_statistics_sell_pro_search);
		ivSort = (ImageView) this.findViewById(R.id.iv_statistics_sell_pro_sort);
		tvCountTag = (TextView) this
				.findViewById(R.id.tv_statis_sell_pro_count);
		tvCountTag.setText(begin + "~" + end);
		tvPriceTag = (TextView) this
				.findViewById(R.id.tv_statis_sell_pro_price);
		tvPriceTag.setText(begin + "~" + end);
		tvLastPage = (TextView) this
				.findViewById(R.id.tv_statistics_sell_pro_lastpage);
		tvFirstPage = (TextView) this
				.findViewById(R.id.tv_statistics_sell_pro_firstpage);
		tvNextPage = (TextView) this
				.findViewById(R.id.tv_statistics_sell_pro_nextpage);
		bcAccount = (BarChart) this.findViewById(R.id.bc_statis_sell_pro_count);
		bcPrice = (BarChart) this.findViewById(R.id.bc_statis_sell_pro_price);
		setListeners();
	}

	private void setListeners() {
		ivBack.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
		ivSort.setOnClickListener(this);
		tvLastPage.setOnClickListener(this);
		tvFirstPage.setOnClickListener(this);
		tvNextPage.setOnClickListener(this);
	}

	private void initUtil() {
		// Both helpers wrap the chart views, so this must run after initViews.
		mStatisticsUtil = new StatisticsUtil();
		mCountBarChartUtil = new BarChartUtil(bcAccount);
		mPriceBarChartUtil = new BarChartUtil(bcPrice);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_statistics_sell_pro_back:
			finish();
			break;
		case R.id.iv_statistics_sell_pro_sort:
			showSortDialog();
			break;
		case R.id.iv_statistics_sell_pro_search:
			showSearchDialog();
			break;
		case R.id.tv_statistics_sell_pro_lastpage:
			bypaging = "1";
			// The new page comes from index, not nowPage; the two are kept equal, so page 3
			// becomes 2.
			if (nowPage > 1) {
				nowPage = Integer.parseInt(index) - 1;
				index = Integer.toString(nowPage);
				bindProDataToChart();
			} else {
				Toast.makeText(context, "已经是第一页了.", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_statistics_sell_pro_firstpage:
			// Jumps back to page 1 but leaves maxPage alone, so a known last page still stops the
			// next button.
			bypaging = "1";
			nowPage = 1;
			index = "1";
			bindProDataToChart();
			break;
		case R.id.tv_statistics_sell_pro_nextpage:
			bypaging = "1";
			// With maxPage still 0, this never matches and the request goes out; the info callback
			// in bindProDataToChart sets maxPage when the service reports that the page is past
			// the end.
			if (nowPage == maxPage) {
				Toast.makeText(context, "已经是最后一页了.", Toast.LENGTH_SHORT).show();
			} else {
				nowPage = Integer.parseInt(index) + 1;
				index = Integer.toString(nowPage);
				bindProDataToChart();
			}
			break;
		default:
			break;
		}
	}

	private void showSearchDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		// Each choice resets paging through setPage, so a new filter starts at page 1 and forgets
		// the old last page.
		builder.setTitle("请选择").setItems(
				new String[] { "年份筛选", "月份筛选", "精确筛选", "小区筛选" },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							flag = "year";
							setPage(1);
							showYearDataPickerDialog();
							break;
						case 1:
							flag = "month";
							setPage(1);
							showMonthDataPickerDialog();
							break;
						case 2:
							flag = "detail";
							setPage(1);
							showSetTimeDialog();
							break;
						// The area option sets no flag, because it opens a text dialog rather than
						// a date picker.
						case 3:
							setPage(1);
							showSetArDialog();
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

	private void showSortDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		// The sort changes orderby and reloads without resetting the page, so the current index is
		// kept.
		builder.setTitle("请选择").setItems(new String[] { "销售金额", "销售数量" },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							orderby = "PRICE DESC";
							bindProDataToChart();
							break;
						case 1:
							orderby = "AMOUNT DESC";
							bindProDataToChart();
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

	private void showSetTimeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		// Lets the user set both ends of a range; the date picker reports through onDateSet, which
		// writes the picked date onto the button that opened it. The flag is assigned after the
		// picker is shown, which still comes before the user can pick a date.
		builder.setTitle("设置搜索时间段")
				.setPositiveButton("结束时间",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showDataPickerDialog();
								flag = "end";
								try {
									// Writes Dialog's private mShowing flag by reflection.
									// Dialog's dismiss path returns early when this flag is false,
									// so the button's automatic dismiss decides whether this range
									// dialog closes. If the field cannot be found, the error is
									// only printed.
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									// 将mShowing变量设为true，表示对话框已显示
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
								try {
									// Setting the flag to false keeps the range dialog open after
									// the start button, so the user can go on to pick the end date
									// in the same dialog.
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

	public void showDataPickerDialog() {
		// Opens on the calendar date captured in initVars, not on the last date the user picked.
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				AlertDialog.THEME_HOLO_LIGHT, this, mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

	public void showYearDataPickerDialog() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				AlertDialog.THEME_HOLO_LIGHT, this, mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH));
		// The dialog must be shown first, because its window's view tree is only searched after
		// show().
		datePickerDialog.show();
		// 找到DatePicker，隐藏日和月
		DatePicker dp = findDatePicker((ViewGroup) datePickerDialog
				.getWindow().getDecorView());
		// Hides the second and third children of the first spinner container inside the picker, so
		// only the first field stays visible for picking. If no DatePicker is found, the full
		// picker is shown.
		if (dp != null) {
			((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
					.getChildAt(2).setVisibility(View.GONE);
			((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
					.getChildAt(1).setVisibility(View.GONE);
		}
	}

	public void showMonthDataPickerDialog() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				AlertDialog.THEME_HOLO_LIGHT, this, mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
		// 找到DatePicker中的日
		DatePicker dp = findDatePicker((ViewGroup) datePickerDialog
				.getWindow().getDecorView());
		// Hides only the third child of the same container, leaving two fields to pick from.
		if (dp != null) {
			((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
					.getChildAt(2).setVisibility(View.GONE);
		}
	}

	private void showSetArDialog() {
		final EditText alertDialogEditText = new EditText(this);
		alertDialogEditText.setBackgroundResource(R.drawable.bg_edittext_gray);
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("设置小区").setView(alertDialogEditText)
				.setPositiveButton("搜索", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						byarea = "1";
						// The text is trimmed and sent even if it is empty. The time filters are
						// kept, and byarea "1" switches the area filter on for every later
						// request.
						area = alertDialogEditText.getText().toString().trim();
						bindProDataToChart();
						
					}
				});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	private void bindAndShowAccountBarChart() {
		// Builds a request map for a quantity-only service call and draws it with
		// BarChartPropertyFirst, which replaces the ProBarChartProperty set in setAccountBarChart.
		// The keys and values arrays are paired by position.
		String[] soapYearKeys = { "NAME", "AMOUNT" };
		HashMap<String, String> soapYearAttrs = new HashMap<String, String>();
		String[] addYearSoapKeys = { "year", "shopname", "section", "month",
				"begin", "end", "ByTime", "area", "byarea" };
		String[] addYearValues = { year, shopName, section, month, begin, end,
				ByTime, area, byarea };
		for (int i = 0; i < addYearSoapKeys.length; i++) {
			soapYearAttrs.put(addYearSoapKeys[i], addYearValues[i]);
		}
		mCountBarChartUtil.setBarChartProperty(new BarChartPropertyFirst());
		mStatisticsUtil.bindDataToBarChart("StatisticsByOrderProductANew",
				soapYearAttrs, countInfos, soapYearKeys, mCountBarChartUtil,
				"NAME", "AMOUNT", "");
	}

	private void bindAndShowPriceBarChart() {
		// Same as the quantity variant, but calls the amount service with the PRICE field and
		// styles the price chart.
		String[] soapDetailKeys = { "NAME", "PRICE" };
		HashMap<String, String> soapDetailAttrs = new HashMap<String, String>();
		String[] addDetailSoapKeys = { "year", "shopname", "section", "month",
				"begin", "end", "ByTime", "area", "byarea" };
		String[] addDetailSoapValues = { year, shopName, section, month,
				begin, end, ByTime, area, byarea };
		for (int i = 0; i < addDetailSoapKeys.length; i++) {
			soapDetailAttrs.put(addDetailSoapKeys[i], addDetailSoapValues[i]);
		}
		mPriceBarChartUtil.setBarChartProperty(new BarChartPropertyFirst());
		mStatisticsUtil.bindDataToBarChart("StatisticsByOrderProductMNew",
				soapDetailAttrs, priceInfos, soapDetailKeys, mPriceBarChartUtil,
				"NAME", "PRICE", "");
	}

	/**
	 * 设置时间点
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Picking a year or month replaces the range shown on the tags, but begin and end keep
		// their old values; only section tells the service which fields to use.
		switch (flag) {
		case "year":
			// Years before 2015 are rejected with a toast, and no field changes.
			if (year < 2015) {
				Toast.makeText(context, "年份不能小于2015年", Toast.LENGTH_SHORT).show();
			} else {
				section = "1";
				this.year = Integer.toString(year);
				tvCountTag.setText(this.year);
				tvPriceTag.setText(this.year);
				bindProDataToChart();
				
			}
			break;
		case "month":
			if (year < 2015) {
				Toast.makeText(context, "年份不能小于2015年", Toast.LENGTH_SHORT).show();
			} else {
				section = "2";
				this.year = Integer.toString(year);
				// monthOfYear is zero-based, so picking the fourth month stores "4".
				month = Integer.toString(monthOfYear + 1);
				tvCountTag.setText(this.year + "年" + month + "月");
				tvPriceTag.setText(this.year + "年" + month + "月");
				bindProDataToChart();
				
			}
			break;
		case "start":
			// Only stores the start date and labels the range dialog's start button with it;
			// nothing reloads until the end date is picked.
			begin = Integer.toString(year) + "-"
					+ Integer.toString(monthOfYear + 1) + "-"
					+ Integer.toString(dayOfMonth);
			mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(
					begin);
			break;
		case "end":
			end = Integer.toString(year) + "-"
					+ Integer.toString(monthOfYear + 1) + "-"
					+ Integer.toString(dayOfMonth);
			// Choosing an end date switches to range mode and reloads using whatever begin holds,
			// which is either the picked start or the start of the year from initAttrs.
			section = "0";
			mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(end);
			tvCountTag.setText(begin + " ~ " + end);
			tvPriceTag.setText(begin + " ~ " + end);
			bindProDataToChart();
			break;
		default:
			break;
		}

	}
	
	private void bindProDataToChart(){
		// The twelve keys and values are paired by position, so a new request parameter must be
		// added at the same index in both arrays.
		String[] attrKeys = { "section", "month", "year", "shopname", "begin",
				"end", "ByTime", "area", "byarea", "orderby", "bypaging",
				"index" };
		String[] attrValues = { section, month, year, shopName, begin, end,
				ByTime, area, byarea, orderby, bypaging, index };
		String[] soapKeys = { "NAME", "PRICE", "AMOUNT" };
		Superfluity superfluity = new Superfluity() {
			
			@Override
			public void doMoreThings() {
				mCountBarChartUtil.bindDataToBarChart(infos, "NAME", "AMOUNT");
				mCountBarChartUtil.bindDataToBarChart(infos, "NAME", "AMOUNT");
				mPriceBarChartUtil.bindDataToBarChart(infos, "NAME", "PRICE");
			}
		};
		Superfluity failSuperfluity = new Superfluity() {
			
			@Override
			public void doMoreThings() {
				mCountBarChartUtil.bindDataToBarChart(infos, "NAME", "AMOUNT");
				mPriceBarChartUtil.bindDataToBarChart(infos, "NAME", "PRICE");
			}
		};
		SuperfluityWithInfo superfluityWithInfo=new SuperfluityWithInfo() {
			
			@Override
			public void doMoreThingsWithSoap(String Info) {
				// 服务端返回越界错误时，说明已超过最后一页，回退到上一页
				if (Info.contains("索引超出了数组界限")) {
					Toast.makeText(context, "已经到最后一页", Toast.LENGTH_SHORT)
							.show();
					maxPage = nowPage - 1;
					nowPage = maxPage;
					index = Integer.toString(nowPage);
				}
			}
		};
		// The callbacks are set on the shared SuperUtil before each request, so they always refer
		// to the current filters.
		mSuperUtil.setSuperfluity(superfluity);
		mSuperUtil.setFailSuperfluity(failSuperfluity);
		mSuperUtil.setSuperfluityWithInfo(superfluityWithInfo);
		mSuperUtil.getListNew(attrKeys, attrValues, soapKeys, infos,
				"StatisticsByOrderProductMANew");
	}

	/**
	 * 设置销量chart
	 */
	private void setAccountBarChart() {
		mCountBarChartUtil.setBarChartProperty(new ProBarChartProperty());
		mCountBarChartUtil.setBarDataSetProperty(new BarDataSetPropertyFirst());
		mCountBarChartUtil.setYValueFormatter(new AccountYAxisValueFormatter());
	}

	/**
	 * 设置销售金额chart
	 */
	private void setPriceBarChart() {
		mPriceBarChartUtil.setBarChartProperty(new ProBarChartProperty());
		mPriceBarChartUtil.setBarDataSetProperty(new PriceBarDataSetProperty());
		mPriceBarChartUtil.setYValueFormatter(new PriceYAxisValueFormatter());
	}

	/**
	 * @param page
	 *            设置当前页数和index，切换新类型时，要初始化页数.
	 */
	private void setPage(int page) {
		nowPage = page;
		maxPage = 0;
		index = Integer.toString(nowPage);
	}

	/**
	 * @param group
	 * @return 找到DatePicker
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

	/**
	 * A DatePickerDialog whose onDateChanged only forwards to the parent class, so it behaves
	 * exactly like the base dialog.
	 */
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
