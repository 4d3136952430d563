/*
 * Shows a pie chart and a matching list of order amounts grouped by order source for the saved
 * shop, over a whole year, a single month or a custom date range. The request fields section,
 * year, month, begin and end are held as fields; the search menu and date dialogs rewrite them,
 * and onDateSet then triggers bindAndShowPieChart. searchFlag records which dialog is open, so
 * onDateSet knows which fields to fill. The chart and list are linked both ways, so a tap on a row
 * focuses its slice and a focused slice selects its row.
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
import android.view.ViewGroup;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.communication.IOnItemFocusChangedListener;

/**
 * The activity is its own click, list-item and date-set listener, so every button, row and picker
 * result comes back through the methods below.
 */
public class StatisticsSellOrderResourceActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,DatePickerDialog.OnDateSetListener{

	private SharedPreferences sp;

	private StatisticsPieAdapter statisticsPieAdapter;
	/**
	 * 当前的时间对象
	 */
	private Calendar mCalendar;

	private ArrayList<Integer> colors;

	private TextView tvTag;
	private ImageView ivSearch;
	private ImageView ivBack;
	private PieChartUtil mPieChartUtil;
	private StatisticsUtil mStatisticsUtil;
	/**
	 * Rows filled for the chart; the same list is handed to both StatisticsUtil and the adapter,
	 * so they share one data set.
	 */
	private ArrayList<HashMap<String, String>> infos;
	private Context context;
	private PieChart mChart;
	private String shopName;
	private String section;
	private String year;
	private String month;
	private String begin;
	private String end;
	/**
	 * Takes "year", "month", "start", "end" or "choice"; only the first four are acted on in
	 * onDateSet.
	 */
	private String searchFlag;
	private ListView lvOrResource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initVars must run before initViews, and initViews before initUtil, because PieChartUtil
		// is built around the chart view. initAttrs needs tvTag, and the first chart request needs
		// the filled fields.
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(StatisticsSellOrderResourceActivity.this);
		setContentView(R.layout.activity_statistics_sell_order_resource);
		initVars();
		initViews();
		initUtil();
		initAttrs();
		bindAndShowPieChart();
	}
	
	private void initAttrs() 
	{
		// Section "2" means a date range; year and month are "0" because that mode does not use
		// them.
		section = "2";
		year = "0";
		month = "0";
		
		mCalendar = Calendar.getInstance();
		// The default range runs from the first day of this year to today; Calendar.MONTH counts
		// from zero, so the fifth day of the third month gives end "Y-3-5".
		begin = Integer.toString(mCalendar.get(Calendar.YEAR))+"-"+1+"-"+1;
		end = Integer.toString(mCalendar.get(Calendar.YEAR))+"-"+Integer.toString(mCalendar.get(Calendar.MONTH)+1)+"-"+Integer.toString(mCalendar.get(Calendar.DATE));
		tvTag.setText(begin+"~"+end);
	}

	private void initUtil() {
		mStatisticsUtil = new StatisticsUtil();
		mPieChartUtil = new PieChartUtil(mChart);
	}

	private void initVars() {
		context = getApplicationContext();
		// Shop name comes from private preferences and defaults to an empty string when no value
		// is stored.
		sp = context.getSharedPreferences("Jiancai", context.MODE_PRIVATE);
		shopName = sp.getString("shopname", "");
		infos = new ArrayList<HashMap<String,String>>();
		mCalendar = Calendar.getInstance();
		
		// Chart and list rows take their colors from this list, which the adapter and
		// StatisticsUtil both receive.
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
	
	private void initViews() 
	{
		ivBack = (ImageView) findViewById(R.id.iv_statistics_sell_orresource_back);
		ivSearch = (ImageView) findViewById(R.id.iv_statistics_sell_orresource_search);
		tvTag = (TextView) findViewById(R.id.tv_statistics_sell_orresource_tag);
		mChart = (PieChart) findViewById(R.id.pc_statistics_sell_orresource);
		lvOrResource = (ListView) findViewById(R.id.lv_statistics_sell_orresource_info);

		setListeners();
	}

	private void setListeners() 
	{
		ivBack.setOnClickListener(StatisticsSellOrderResourceActivity.this);
		ivSearch.setOnClickListener(StatisticsSellOrderResourceActivity.this);
		lvOrResource.setOnItemClickListener(StatisticsSellOrderResourceActivity.this);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.iv_statistics_sell_orresource_back:
			finish();
			break;
		case R.id.iv_statistics_sell_orresource_search:
			showSearchDialog();
			break;
		default:
			break;
		}
	}

	private void showSearchDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(StatisticsSellOrderResourceActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("搜索").setItems(new String[]{ "按年搜索", "按月搜索", "精确搜索" }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each choice sets the section code the request expects ("0" year, "1" month, "2"
				// range). It resets the fields that mode does not use, then opens the matching
				// picker.
				switch (which) {
				case 0:
					searchFlag = "year";
					section = "0";
					month = "0";
					begin = "2016-1-1";
					end = "2016-1-1";
					showYearDataPickerDialog();
					break;

				case 1:
					searchFlag = "month";
					section = "1";
					begin = "2016-1-1";
					end = "2016-1-1";
					showMonthDialog();
					break;
				case 2:
					searchFlag = "choice";
					section = "2";
					year = "0";
					month = "0";
					showChoiceDayDialog();
					break;
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	private void bindAndShowPieChart() 
	{
		// CSOURCE names the source, and AMOUNT is the value used for each slice and row.
		String[] soapKeys = new String[] { "CSOURCE", "AMOUNT" };
		
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] addSoapKeys = new String[]{"shopname", "section", "year", "month", "begin", "end"};
		String[] addSoapValues = new String[]{shopName, section, year, month, begin, end};
		// The key and value arrays are matched by index, so both must stay the same length and in
		// the same order.
		for(int i = 0; i < addSoapKeys.length; i++)
		{
			soapAttrs.put(addSoapKeys[i], addSoapValues[i]);
		}
		
		// StatisticsUtil calls this hook when it chooses. Here it builds a fresh adapter over the
		// shared infos list and links chart focus to list selection.
		Superfluity superfluity = new Superfluity() {
			
			@Override
			public void doMoreThings()
			{
				statisticsPieAdapter = new StatisticsPieAdapter(context, colors, infos, soapKeys, "人");
				lvOrResource.setAdapter(statisticsPieAdapter);
				mChart.setOnItemFocusChangedListener(new IOnItemFocusChangedListener() {
					
					@Override
					public void onItemFocusChanged(int position)
					{
						lvOrResource.setSelection(position);
					}
				});
			}
		};
		
		mStatisticsUtil.setSuperfluity(superfluity);
		// Passes the service name, request fields, target list, chart helper, colors, label and
		// value keys, and the unit shown after amounts.
		mStatisticsUtil.bindDataToPieChart("StatisticsByOrderSource", soapAttrs, infos, soapKeys, mPieChartUtil, colors, "CSOURCE", "AMOUNT", "人");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// The list position maps straight to the slice index, since both come from the same infos
		// order.
		mChart.setCurrentItem(position);
	}
	
	/**
	 * 按年显示的DataPickerDialog的显示
	 */
	public void showYearDataPickerDialog()
	{
		// The picker opens on the date held in mCalendar, which initAttrs set to the time the
		// screen was created.
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
		datePickerDialog.show();
		// The picker is found by searching the shown dialog's view tree, so this must come after
		// show().
		DatePicker dp = findDatePicker((ViewGroup) datePickerDialog.getWindow().getDecorView());
		
		// Hides the second and third child of the picker's first nested layout, so fewer fields
		// stay visible for a year-only choice; this relies on the platform's internal picker
		// layout.
		if (dp != null) 
		{
			((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
			((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
		}
	}
	
	private void showMonthDialog()
	{
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
		datePickerDialog.show();
		DatePicker dp = findDatePicker((ViewGroup) datePickerDialog.getWindow().getDecorView());
		
		// Hides only the third child of the same nested layout, leaving two fields for a year and
		// month choice.
		if (dp != null) 
		{
			((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
		}
	}
	
	private void showChoiceDayDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(StatisticsSellOrderResourceActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("设置搜索时间段")
			   .setPositiveButton("结束时间", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The picker opens before searchFlag is set; onDateSet runs later, when the
					// user confirms, so the flag is already in place by then.
					showDataPickerDialog();
					searchFlag = "end";
					try
					{
						// Sets the dialog's private mShowing flag through reflection. Setting it
						// to true lets the button's automatic dismiss close the range dialog, and
						// any reflection failure is only printed.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).setNegativeButton("开始时间", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showDataPickerDialog();
					searchFlag = "start";
					try
					{
						// Clearing mShowing makes the automatic dismiss skip, so the range dialog
						// stays open for the end time to be picked next.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		builder.create().show();
	}
	
	/**
	 * 普通的显示DataPickerDialog的方法
	 */
	public void showDataPickerDialog()
	{
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
		datePickerDialog.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth)
	{
		// The picker's year parameter shadows the field, so the field is reached through the
		// qualified this.
		switch (searchFlag) {
		case "year":
			StatisticsSellOrderResourceActivity.this.year = Integer.toString(year);
			tvTag.setText(StatisticsSellOrderResourceActivity.this.year+"年");
			bindAndShowPieChart();
			break;
		case "month":
			StatisticsSellOrderResourceActivity.this.year = Integer.toString(year);
			// monthOfYear counts from zero, so the month index 0 is stored as "1".
			StatisticsSellOrderResourceActivity.this.month = Integer.toString(monthOfYear+1);
			tvTag.setText(StatisticsSellOrderResourceActivity.this.year+"年"+StatisticsSellOrderResourceActivity.this.month+"月");
			bindAndShowPieChart();
			break;
		case "start":
			// Picking a start time only stores begin; nothing reloads until an end time is set.
			begin = Integer.toString(year)+"-"+Integer.toString(monthOfYear+1)+"-"+Integer.toString(dayOfMonth);
			break;
		case "end":
			end = Integer.toString(year)+"-"+Integer.toString(monthOfYear+1)+"-"+Integer.toString(dayOfMonth);
			tvTag.setText(begin+"~"+end);
			bindAndShowPieChart();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Depth-first search that returns the first DatePicker found in child order. It returns null
	 * when group is null or no picker exists in the tree.
	 */
	private DatePicker findDatePicker(ViewGroup group)
	{
		if (group != null)
		{
			for (int i = 0, j = group.getChildCount(); i < j; i++)
			{
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) 
				{
					return (DatePicker) child;
				}
				else if (child instanceof ViewGroup) 
				{
					DatePicker result = findDatePicker((ViewGroup) child);
					
					if (result != null) 
					{
						return result;
					}
				}
			}
		}
		
		return null;
	}
}
