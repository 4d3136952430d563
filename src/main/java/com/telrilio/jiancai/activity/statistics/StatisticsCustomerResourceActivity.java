/*
 * Shows a pie chart and a matching list of customer counts per source for the stored shop name,
 * filtered by customer class and by a year, a month or a date range. The filter lives in string
 * fields, and each change to it ends in bindAndShowPieChart. That method packs the filter into a
 * request map and passes it to StatisticsUtil together with the shared infos list, the colors and
 * the PieChartUtil. The activity registers itself through setSuperfluity, and its doMoreThings
 * builds the list adapter from the same infos, colors and keys. A range search takes two date
 * picks in a row, steered by searchFlag.
 */
package com.telrilio.jiancai.activity.statistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.StatisticsPieAdapter;
import com.telrilio.jiancai.statisticsutils.piechartutil.PieChartUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.StatisticsUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.eazegraph.lib.charts.PieChart;

/**
 * 客户来源统计：按客户类别（意向/订单/所有）和时间段（年/月/精确）统计各来源的客户数
 */
public class StatisticsCustomerResourceActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, DatePickerDialog.OnDateSetListener, Superfluity {

	/**
	 * These are the columns read from each result row, a source and a count. The same array goes
	 * to both StatisticsUtil and the list adapter.
	 */
	private static final String[] SOAP_KEYS = { "CSOURCE", "AMOUNT" };

	private Context context;
	private SharedPreferences sp;
	private String shopName;
	private Calendar mCalendar;
	/**
	 * There are ten fixed colors, passed to both the chart binding and the list adapter.
	 */
	private ArrayList<Integer> colors;
	/**
	 * This one list object is passed to StatisticsUtil and to every adapter built in doMoreThings,
	 * so it is shared rather than replaced.
	 */
	private ArrayList<HashMap<String, String>> infos;
	private StatisticsUtil mStatisticsUtil;
	private PieChartUtil mPieChartUtil;

	private ImageView ivBack, ivSearch;
	private TextView tvClassTag, tvTimeTag;
	private PieChart mChart;
	private ListView lvResource;

	// 客户类别：0 意向客户，1 订单客户，2 所有客户
	private String cusClass;
	// 时间段：0 按年，1 按月，2 精确（begin~end）
	private String section, year, month, begin, end;
	/**
	 * Holds "year", "month", "start" or "end" and tells onDateSet which part of the filter the
	 * picked date sets. It stays null until a time search is chosen.
	 */
	private String searchFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_statistics_cus_resource);
		initVars();
		initViews();
		mStatisticsUtil = new StatisticsUtil();
		mPieChartUtil = new PieChartUtil(mChart);
		bindAndShowPieChart();
	}

	private void initVars() {
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		shopName = sp.getString("shopname", "");
		infos = new ArrayList<HashMap<String, String>>();
		mCalendar = Calendar.getInstance();
		// The defaults are class 2 (all customers) and section 2 (exact range). Year and month are
		// "0", and the range runs from the first of January of this year to today.
		cusClass = "2";
		section = "2";
		year = "0";
		month = "0";
		begin = Integer.toString(mCalendar.get(Calendar.YEAR)) + "-1-1";
		// Calendar.MONTH is zero-based, hence the +1. The parts are not zero-padded, so month
		// index 2 and day 5 give "-3-5".
		end = Integer.toString(mCalendar.get(Calendar.YEAR)) + "-"
				+ Integer.toString(mCalendar.get(Calendar.MONTH) + 1) + "-"
				+ Integer.toString(mCalendar.get(Calendar.DATE));
		colors = new ArrayList<Integer>();
		colors.add(Color.rgb(255, 123, 124));
		colors.add(Color.rgb(57, 135, 200));
		colors.add(Color.rgb(158, 208, 23));
		colors.add(Color.rgb(232, 120, 20));
		colors.add(Color.rgb(102, 102, 204));
		colors.add(Color.rgb(164, 0, 36));
		colors.add(Color.rgb(0, 151, 50));
		colors.add(Color.rgb(150, 75, 21));
		colors.add(Color.rgb(255, 51, 52));
		colors.add(Color.rgb(0, 152, 202));
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_statistics_cus_resource_back);
		ivSearch = (ImageView) findViewById(R.id.iv_statistics_cus_resource_search);
		tvClassTag = (TextView) findViewById(R.id.tv_statistics_cus_resource_tag_cusclass);
		tvClassTag.setText("所有客户");
		tvTimeTag = (TextView) findViewById(R.id.tv_statistics_cus_resource_tag_time);
		tvTimeTag.setText(begin + "~" + end);
		mChart = (PieChart) findViewById(R.id.pc_statistics_cus_resource);
		lvResource = (ListView) findViewById(R.id.lv_statistics_cus_resource_info);
		ivBack.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
		lvResource.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_statistics_cus_resource_back:
			finish();
			break;
		case R.id.iv_statistics_cus_resource_search:
			showSearchDialog();
			break;
		default:
			break;
		}
	}

	private void showSearchDialog() {
		// Indices 0 to 2 equal the cusClass codes and reload at once. Indices 3 to 5 first open a
		// date picker.
		final String[] items = { "意向客户", "订单客户", "所有客户", "按年搜索", "按月搜索", "精确搜索" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("搜索").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
				case 1:
				case 2:
					cusClass = Integer.toString(which);
					tvClassTag.setText(items[which]);
					bindAndShowPieChart();
					break;
				case 3:
					searchFlag = "year";
					showDataPickerDialog();
					break;
				case 4:
					searchFlag = "month";
					showDataPickerDialog();
					break;
				case 5:
					searchFlag = "start";
					showDataPickerDialog();
					break;
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * mCalendar is never updated after initVars, so the picker always opens on the date the
	 * activity was created.
	 */
	public void showDataPickerDialog() {
		new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, this, mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE)).show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Only the "start" and "end" cases use this string.
		String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
		switch (searchFlag) {
		case "year":
			section = "0";
			this.year = Integer.toString(year);
			// month goes back to "0" for a year search so a month picked earlier is not sent
			// along.
			month = "0";
			tvTimeTag.setText(this.year + "年");
			bindAndShowPieChart();
			break;
		case "month":
			section = "1";
			this.year = Integer.toString(year);
			month = Integer.toString(monthOfYear + 1);
			tvTimeTag.setText(this.year + "年" + month + "月");
			bindAndShowPieChart();
			break;
		case "start":
			// 选完开始时间接着选结束时间
			begin = date;
			// begin is kept, but nothing reloads until the second pick reaches the "end" case,
			// where section becomes 2.
			searchFlag = "end";
			showDataPickerDialog();
			break;
		case "end":
			section = "2";
			end = date;
			tvTimeTag.setText(begin + "~" + end);
			bindAndShowPieChart();
			break;
		default:
			break;
		}
	}

	/**
	 * All seven filter values are sent on every call, including those the current section does not
	 * use.
	 */
	private void bindAndShowPieChart() {
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] addSoapKeys = { "shopname", "cclass", "section", "year", "month", "begin", "end" };
		String[] addSoapValues = { shopName, cusClass, section, year, month, begin, end };
		for (int i = 0; i < addSoapKeys.length; i++) {
			soapAttrs.put(addSoapKeys[i], addSoapValues[i]);
		}
		// This registers this activity as the Superfluity target before the data is requested.
		mStatisticsUtil.setSuperfluity(this);
		// The arguments are the service method name, the request map, the shared result list, the
		// keys, the chart helper and the colors. They are followed by the label column CSOURCE,
		// the value column AMOUNT and the unit "人".
		mStatisticsUtil.bindDataToPieChart("StatisticsByCustomerSourceNew", soapAttrs, infos, SOAP_KEYS,
				mPieChartUtil, colors, "CSOURCE", "AMOUNT", "人");
	}

	@Override
	public void doMoreThings() {
		// A new adapter is built each time over the same infos list, so the list shows the latest
		// rows.
		lvResource.setAdapter(new StatisticsPieAdapter(context, colors, infos, SOAP_KEYS, "人"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Selects the chart slice at the same index as the tapped list row.
		mChart.setCurrentItem(position);
	}
}
