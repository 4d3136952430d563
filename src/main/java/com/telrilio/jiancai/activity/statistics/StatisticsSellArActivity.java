/*
 * Draws a bar chart of AMOUNT per INSTALLAR for the stored shop, using rows from the remote call
 * "StatisticsByInstallArANew". The date range runs by default from the first of January of the
 * current year to today. onCreate reads the shop name, binds the views, builds the chart helpers
 * and loads the chart once. The sort icon switches accountorderby between descending and
 * ascending, then reloads the chart. The search icon leads to a start/end dialog whose buttons
 * open a DatePickerDialog; the chosen date returns through onDateSet, steered by flag. The fields
 * begin, end and accountorderby are read again each time the request is rebuilt.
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
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartProperty;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartPropertyFirst;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartUtil;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarDataSetPropertyFirst;
import com.telrilio.jiancai.statisticsutils.barchartutil.IBarChartUtil;
import com.telrilio.jiancai.statisticsutils.barchartutil.OrderYAxisValueFormatter;
import com.telrilio.jiancai.statisticsutils.barchartutil.ProBarChartProperty;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.StatisticsUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class StatisticsSellArActivity extends Activity implements View.OnClickListener,DatePickerDialog.OnDateSetListener{
	private Context context;
	private SharedPreferences sp;
	/**
	 * Passed as the row list to every account chart request; the same list instance is reused
	 * across reloads.
	 */
	private List<HashMap<String,String>> accountInfos;
	private List<HashMap<String,String>> priceInfos;
	private ImageView ivBack;
	private ImageView ivSearch;
	private ImageView ivSort;
	private TextView tvAccountTag;
 	private BarChartProperty yearBarChartProperty;
	private BarChartProperty detailBarChartProperty;
	private IBarChartUtil mAccountBarChartUtil;
	private IBarChartUtil mPriceBarChartUtil;
	private StatisticsUtil mStatisticsUtil;
	private Calendar mCalendar;
	private String begin;
	 private String end;
	private String year;
	private BarChart bcAccount;
	private BarChart bcPrice;
	private AlertDialog mAlertDialog;
	/**
	 * Set to "start" or "end" by the time dialog's buttons before the picker's result arrives;
	 * onDateSet ignores any other value.
	 */
	private String flag;
	private String shopName;
	/**
	 * Sent verbatim as the orderby request parameter, e.g. "AMOUNT DESC" or "AMOUNT ASC".
	 */
	private String accountorderby;
	private String priceorderby;
	/**
	 * Product filter pair: initVars sets "0" and an empty name, and onActivityResult sets "1" with
	 * the returned proId. Only bindAndShowAccountBarChart1 and bindAndShowPriceBarChart put these
	 * two values into a request.
	 */
	private String bypname;
	private String pname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_statistics_sell_ar);
		// initViews must run before initUtil because BarChartUtil wraps bcAccount, and both must
		// finish before the first chart load.
		initVars();
		initViews();
		initUtil();
		bindAndShowAccountBarChart();
	}
	
	/**
	 * 初始化控件变量
	 */
	private void initVars() {
		context=getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		shopName = sp.getString("shopname", "");
		accountInfos=new ArrayList<HashMap<String,String>>();
		priceInfos=new ArrayList<HashMap<String,String>>();
		mCalendar=Calendar.getInstance();		//初始化为当前日期
		// Calendar.MONTH is zero-based, hence the +1, and no part is zero-padded. For example, day
		// 5 of the third month of year Y gives begin "Y-1-1" and end "Y-3-5".
		year=Integer.toString(mCalendar.get(Calendar.YEAR));
		begin=year+"-1-1";
		end=Integer.toString(mCalendar.get(Calendar.YEAR))+"-"+Integer.toString((mCalendar.get(Calendar.MONTH)+1))+"-"+Integer.toString(mCalendar.get(Calendar.DATE));
		
		accountorderby="AMOUNT DESC";		//默认为降序
		priceorderby="";						//默认为不排序
		
		bypname="0";
		pname="";
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		ivBack=(ImageView)findViewById(R.id.iv_statistics_sell_ar_back);
		ivSearch=(ImageView)findViewById(R.id.iv_statistics_sell_ar_search);
		ivSort=(ImageView)findViewById(R.id.iv_statistics_sell_ar_sort);
		tvAccountTag=(TextView)findViewById(R.id.tv_statis_sell_ar_account);
		// Shows the active range, e.g. "Y-1-1~Y-3-5"; onDateSet rewrites it whenever an end date
		// is picked.
		tvAccountTag.setText(begin+"~"+end);
		bcAccount=(BarChart) findViewById(R.id.bc_statis_sell_ar_account);
		setListeners();
	}

	/**
	 * 设置监听器
	 */
	private void setListeners() {
		ivBack.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
		ivSort.setOnClickListener(this);
	}

	/**初始化各个实用程序类
	 * 
	 */
	private void initUtil() {
		mStatisticsUtil=new StatisticsUtil();
		mAccountBarChartUtil=new BarChartUtil(bcAccount);
		mPriceBarChartUtil=new BarChartUtil(bcPrice);
	}

	/**
	 * 实现OnClickListener接口，处理点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_statistics_sell_ar_back:
			finish();
			break;
		case R.id.iv_statistics_sell_ar_sort:
			showSetSortDialog();
			break;
		case R.id.iv_statistics_sell_ar_search:
			// The chooser has one item, index 0, which opens the start/end dialog; the chooser is
			// dismissed whichever item is tapped.
			AlertDialog.Builder builder=new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
			
			builder.setTitle("设置搜索时间段")
			.setItems(new String[]{"精确筛选"}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						showSetTimeDialog();
						break;
					default:
						break;
					}
					dialog.dismiss();
				}
			});
			
			// mAlertDialog always holds the most recently created dialog, and the sort handlers
			// and onDateSet act on whatever it holds at that moment.
			mAlertDialog=builder.create();
			mAlertDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 排序选择对话框
	 */
	private void showSetSortDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder
		.setTitle("设置排序方式")
		.setPositiveButton("降序", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each button stores its sort order and reloads with the current begin and end, so
				// the date range is kept.
				accountorderby="AMOUNT DESC";
				bindAndShowAccountBarChart();
				mAlertDialog.dismiss();
			}
		})
		.setNegativeButton("升序", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				accountorderby="AMOUNT ASC";
				bindAndShowAccountBarChart();
				mAlertDialog.dismiss();
			}
		});
		
		mAlertDialog=builder.create();
		mAlertDialog.show();
	}

	/**
	 * 设置时间段选择对话框
	 */
	private void showSetTimeDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder
		.setTitle("设置搜索时间段")
		.setPositiveButton("结束时间", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The picker only appears here; its date comes back later through onDateSet, by
				// which time flag below has been set.
				showDataPickerDialog();
				flag="end";
				
				//利用反射设置mShowing，使原对话框随点击正常关闭
				try {   
		            // Reflection writes the private mShowing field declared on the dialog class's
		            // superclass. Any failure, such as the field not existing, is only logged, and
		            // the click goes on without it.
		            Field field =dialog.getClass().getSuperclass().getDeclaredField("mShowing");              
		            field.setAccessible(true);   
		            field.set(dialog, true);   
		        } catch (Exception e) {                 
		            e.printStackTrace();   
		        }
			}
		})
		.setNegativeButton("开始时间", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDataPickerDialog();
				flag="start";
				
				//利用反射，使转换日期对话框后原对话框不消失
				try {   
		            Field field =dialog.getClass().getSuperclass().getDeclaredField("mShowing");              
		            field.setAccessible(true);   
		            field.set(dialog, false);   
		        } catch (Exception e) { 
		            e.printStackTrace();   
		        }
			}
		});
		
		mAlertDialog=builder.create();
		mAlertDialog.show();
	}
	
	/**
	 * 显示日期对话框
	 */
	public void showDataPickerDialog(){		
		// The picker always opens on mCalendar's date, which is today, not on the stored begin or
		// end, and it reports to this activity's onDateSet.
		DatePickerDialog datePickerDialog=new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT,
				StatisticsSellArActivity.this,
				mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DATE));
		
        datePickerDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with result code 1 is handled, and then data must carry a "proId"
		// extra. The account chart is reloaded afterwards, although its request does not send
		// bypname or pname.
		if (requestCode==1 && resultCode==1) {
			bypname="1";
			pname=data.getExtras().getString("proId");
			bindAndShowAccountBarChart();
		}
	}

	/**
	 * 绑定数据，显示年柱状图
	 */
	@SuppressWarnings("unused")
	private void bindAndShowAccountBarChart1() {
		// Same request as bindAndShowAccountBarChart, plus the bypname and pname product filter
		// parameters.
		String[] soapYearKeys={"INSTALLAR","AMOUNT"};
		HashMap<String,String> soapYearAttrs=new HashMap<String,String>();
		String[] addYearSoapKeys={"shopname","begin","end","bytime","bypname","pname","orderby"};
		String[] addYearValues={shopName,begin,end,"1",bypname,pname,accountorderby};
		for (int i = 0; i < addYearSoapKeys.length; i++) {
			soapYearAttrs.put(addYearSoapKeys[i], addYearValues[i]);
		}
		//设置年柱状图样式
		mAccountBarChartUtil.setBarChartProperty(new ProBarChartProperty());
		mAccountBarChartUtil.setBarDataSetProperty(new BarDataSetPropertyFirst());
		mAccountBarChartUtil.setYValueFormatter(new OrderYAxisValueFormatter());
		mStatisticsUtil.bindDataToBarChart("StatisticsByInstallArANew", soapYearAttrs,
				accountInfos, soapYearKeys, mAccountBarChartUtil, "INSTALLAR", "AMOUNT", "");
	}
	
	private void bindAndShowAccountBarChart() {	
		// Keys and values are paired by index: shopname→shopName, begin→begin, end→end,
		// bytime→"1", orderby→accountorderby. Both arrays must stay the same length and in the
		// same order.
		String[] soapYearKeys={"INSTALLAR","AMOUNT"};
		HashMap<String,String> soapYearAttrs=new HashMap<String,String>();
		String[] addYearSoapKeys={"shopname","begin","end","bytime","orderby"};
		String[] addYearValues={shopName,begin,end,"1",accountorderby};
		for (int i = 0; i < addYearSoapKeys.length; i++) {
			soapYearAttrs.put(addYearSoapKeys[i], addYearValues[i]);
		}
		//设置年柱状图样式
		mAccountBarChartUtil.setBarChartProperty(new ProBarChartProperty());
		mAccountBarChartUtil.setBarDataSetProperty(new BarDataSetPropertyFirst());
		mAccountBarChartUtil.setYValueFormatter(new OrderYAxisValueFormatter());
		// soapYearKeys names the fields read from each result row; INSTALLAR and AMOUNT are then
		// given as the chart's two columns, with an empty final argument.
		mStatisticsUtil.bindDataToBarChart("StatisticsByInstallArANew", soapYearAttrs,
				accountInfos, soapYearKeys, mAccountBarChartUtil, "INSTALLAR", "AMOUNT", "");
	}
	
	/**
	 * 绑定数据，显示价格柱状图
	 */
	private void bindAndShowPriceBarChart() {
		String[] soapDetailKeys={"SHOWNAME","PRICE"};
		HashMap<String,String> soapDetailAttrs=new HashMap<String,String>();
		String[] addDetailSoapKeys={"section","month","year","","shopname","begin","end","bytime","bypname","pname","orderby"};
		String[] addDetailSoapValues={shopName,begin,end,"1",bypname,pname,priceorderby};
		for (int i = 0; i < addDetailSoapKeys.length; i++) {
			soapDetailAttrs.put(addDetailSoapKeys[i], addDetailSoapValues[i]);
		}
		// Uses BarChartPropertyFirst and sends priceorderby, which starts empty, so no order is
		// requested by default.
		mPriceBarChartUtil.setBarChartProperty(new BarChartPropertyFirst());
		mStatisticsUtil.bindDataToBarChart("StatisticsByInstallArMNew", soapDetailAttrs,
				priceInfos, soapDetailKeys, mPriceBarChartUtil, "SHOWNAME", "PRICE", "");
	}

	/**
	 * 日期对话框值修改时
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Picking a start date only stores begin. The label and chart refresh only when an end
		// date is picked. For example, choosing day 9 of monthOfYear 0 in year Y for "start" gives
		// "Y-1-9".
		switch (flag) {
		case "start":
			begin=Integer.toString(year)+"-"+Integer.toString((monthOfYear+1))+"-"+Integer.toString(dayOfMonth);
			mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(begin);
			break;
		case "end":
			end=Integer.toString(year)+"-"+Integer.toString((monthOfYear+1))+"-"+Integer.toString(dayOfMonth);
			mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(end);
			tvAccountTag.setText(begin+"~"+end);
			bindAndShowAccountBarChart();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 自定义日期对话框，公开onDateChanged方法供外部调用
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {

		public CustomerDatePickerDialog(Context context,
				OnDateSetListener callBack, int year,
				int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}
		@Override
		public void onDateChanged(DatePicker view, int year, int month,
				int day) {
			super.onDateChanged(view, year, month, day);
		}

	}
	
	/**
	 * 找到给定布局里的DatePicker控件，并返回
	 * @param group DatePicker所在的布局
	 * @return DatePicker，找不到时返回null
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search in child order: a nested group is searched fully before its later
		// siblings. The first DatePicker found is returned; a null group or no match gives null.
		int j;
		View child;
		if (group != null) {
			int i=0;
			for (j = group.getChildCount();i<j; i++) {
				child = group.getChildAt(i);
				if ( child instanceof DatePicker ){
					return (DatePicker) child;
				} else if ( child instanceof ViewGroup ){
					DatePicker result = findDatePicker ( (ViewGroup) child );
					if ( result != null )
						return result;
				}
			}
		}
		return null;
	}
}
