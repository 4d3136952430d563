/*
 * Shows a shop's customer counts grouped by the INTPRODUCT field as a pie chart with a matching
 * list, and lets the user narrow the period by picking start and end dates. onCreate reads the
 * shop name from the "Jiancai" preferences, builds the views and helpers, then asks StatisticsUtil
 * to load everything from 2015-1-1 to today into cusInproInfos and draw it through PieChartUtil.
 * The doMoreThings callback links the list and the chart so that tapping a row focuses a slice and
 * focusing a slice scrolls the list. Picked dates reach onDateSet, where the flag set by the
 * pressed dialog button decides whether the date is the start or the end.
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
import com.telrilio.jiancai.adapter.StatisticsCusInproAdapter;
import com.telrilio.jiancai.statisticsutils.piechartutil.PieChartUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.StatisticsUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.communication.IOnItemFocusChangedListener;

public class StatisticsCustomerInproActivity extends Activity 
		implements View.OnClickListener, Superfluity, DatePickerDialog.OnDateSetListener, AdapterView.OnItemClickListener{

	private ImageView ivBack, ivSearch;
	private TextView tvDate;
	private PieChart mChart;
	/**
	 * One palette list handed both to the pie chart binding and to the list adapter.
	 */
	private ArrayList<Integer> colors;
	private Context context;
	private SharedPreferences sp;
	private String shopName;
	/**
	 * Result rows for the chart; the same list object is given to StatisticsUtil and later to the
	 * list adapter.
	 */
	private List<HashMap<String, String>> cusInproInfos;
	/**
	 * Search parameters: it holds only shopname at first, gains begin on a start pick, and gets
	 * both begin and end on an end pick.
	 */
	private HashMap<String, String> searchAttrs;
	private StatisticsUtil mStatisticsUtil;
	private PieChartUtil mPieChartUtil;
	private Calendar mCalendar;
	private AlertDialog mAlertDialog;
	/**
	 * Either "start" or "end"; a search dialog button sets it and onDateSet reads it to decide
	 * where the picked date goes.
	 */
	private String flag;
	private String beginDate, endDate;
	private Boolean[] isGetData;
	private ListView lvChart;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_statistics_customer_inpro);
		
		// Order matters: initViews must run before initUtil because PieChartUtil is built around
		// mChart, and both must run before the first bind.
		initVars();
		initViews();
		initUtil();
		
		bindAndShowPieChart();
	}

	private void initUtil() {
		mStatisticsUtil = new StatisticsUtil();
		mPieChartUtil = new PieChartUtil(mChart);
	}

	private void initVars() {
		isGetData = new Boolean[1];
		isGetData[0] = false;
		
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai",
				Context.MODE_PRIVATE);
		// Falls back to an empty string when no shop name is stored, and that value is sent as-is
		// in every query.
		shopName = sp.getString("shopname", "");
		
		cusInproInfos = new ArrayList<HashMap<String,String>>();
		mCalendar = Calendar.getInstance();
		
		searchAttrs = new HashMap<String, String>();
		searchAttrs.put("shopname", shopName);
		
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
		colors.add(Color.rgb(255, 453, 52));
		colors.add(Color.rgb(0, 152, 202));
	}

	private void initViews() {
		ivBack = (ImageView)findViewById(R.id.iv_statistics_cus_inpro_back);
		ivSearch = (ImageView)findViewById(R.id.iv_statistics_cus_inpro_search);
		tvDate = (TextView)findViewById(R.id.tv_statistics_cus_inpro_date);
		mChart = (PieChart)findViewById(R.id.pc_statistics_cus_inpro);
		lvChart = (ListView)findViewById(R.id.lv_statistics_cus_inpro_info);
		
		setListeners();
	}
	
	private void setListeners() {
		ivBack.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_statistics_cus_inpro_back:
			finish();
			break;
		case R.id.iv_statistics_cus_inpro_search:
			AlertDialog.Builder builder = new AlertDialog.Builder
					(StatisticsCustomerInproActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("设置搜索时间段")
					.setPositiveButton("结束时间", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The date picker reports back only through onDateSet after the user
							// confirms, so setting flag right after show() still happens before
							// the callback reads it.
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
							// Same pattern as the end button: the picker is shown first and flag
							// is set before any date can come back.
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
			break;
		}
	}
	
	/**
	 * showDateDialog
	 */
	public void showDataPickerDialog() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(StatisticsCustomerInproActivity.this, 
				AlertDialog.THEME_HOLO_LIGHT, this, mCalendar.get(Calendar.YEAR), 
				mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

	private void bindAndShowPieChart() {
		String[] soapKeys = {"AMOUNT", "INTPRODUCT"};
		// Calendar months are zero-based, hence the +1, and there is no zero padding, so March 7
		// gives a string ending in "-3-7".
		String today = Integer.toString(mCalendar.get(Calendar.YEAR)) 
				+ "-" + Integer.toString(mCalendar.get(Calendar.MONTH) + 1)
				+ "-" + Integer.toString(mCalendar.get(Calendar.DAY_OF_MONTH));
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] addSoapKeys = {"shopname", "begin", "end"};
		String[] addSoapValues = {shopName, "2015-1-1", today};
		for (int i = 0; i < addSoapKeys.length; i++) {
			soapAttrs.put(addSoapKeys[i], addSoapValues[i]);
		}
		// Registers this activity with the util. The search bind reuses the same util without
		// registering again, so it relies on this call having run in onCreate.
		mStatisticsUtil.setSuperfluity(this);
		// The first load covers everything from 2015-1-1 through today, whatever the search dates
		// hold.
		mStatisticsUtil.bindDataToPieChart("StatisticsByIntProductNew", soapAttrs, cusInproInfos, soapKeys, 
				mPieChartUtil, colors, "INTPRODUCT", "AMOUNT", "人");
	}
	
	private void bindAndShowSearchPieChart() {
		String[] soapKeys = {"AMOUNT", "INTPRODUCT"};
		// Reuses the helper objects and the result list from the first load, with searchAttrs in
		// place of the fixed range.
		mStatisticsUtil.bindDataToPieChart("StatisticsByIntProductNew", searchAttrs, cusInproInfos, soapKeys, 
				mPieChartUtil, colors, "INTPRODUCT", "AMOUNT", "人");
	}

	@Override
	public void doMoreThings() {
		// A new adapter is set each time this runs, reading whatever cusInproInfos holds at that
		// moment.
		lvChart.setAdapter(new StatisticsCusInproAdapter(context, colors, cusInproInfos));
		lvChart.setOnItemClickListener(this);
		
		mChart.setOnItemFocusChangedListener(new IOnItemFocusChangedListener() {
			
			@Override
			public void onItemFocusChanged(int pos) {
				// Slice position is used directly as the list row to scroll to.
				lvChart.setSelection(pos);
			}
		});
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		switch (flag) {
		case "start":
			beginDate = Integer.toString(year) 
			+ "-" + Integer.toString(monthOfYear + 1)
			+ "-" + Integer.toString(dayOfMonth);
			// Only records the start and shows it on the button; the chart reloads only once an
			// end date is picked.
			mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(beginDate);
			searchAttrs.put("begin", beginDate);
			break;
		case "end":
			endDate = Integer.toString(year) 
			+ "-" + Integer.toString(monthOfYear + 1)
			+ "-" + Integer.toString(dayOfMonth);
			mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(endDate);
			// If no start was picked, the search begins at 2015-1-1, the same start as the first
			// load.
			if (beginDate == null) {
				beginDate = "2015-1-1";
			}
			tvDate.setText(beginDate + " 至 " + endDate);
			searchAttrs.put("begin", beginDate);
			searchAttrs.put("end", endDate);
			bindAndShowSearchPieChart();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row position is passed straight through as the slice index.
		mChart.setCurrentItem(position);
	}
	
}
