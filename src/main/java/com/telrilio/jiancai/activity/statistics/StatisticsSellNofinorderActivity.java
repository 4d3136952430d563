/*
 * Shows statistics for the stored shop's undone orders, drawn from one remote call,
 * "StatisticsByUnDoneOrderNew", that sends only shopname. The same call feeds both a pie chart and
 * a bar chart, each reading ORDERSTATUS, AMOUNT and Status and plotting Status against AMOUNT. The
 * pie chart uses the colors palette. Before the pie request, this activity registers itself
 * through setSuperfluity, and doMoreThings then fills the ListView from orderInfos with that same
 * palette. The back icon is the only click handled.
 */
package com.telrilio.jiancai.activity.statistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.StatisticsCusArAdapter;
import com.telrilio.jiancai.adapter.StatisticsNoFinOrderAdapter;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartPropertyForXlittle;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarChartUtil;
import com.telrilio.jiancai.statisticsutils.barchartutil.BarDataSetPropertyFirst;
import com.telrilio.jiancai.statisticsutils.barchartutil.IBarChartUtil;
import com.telrilio.jiancai.statisticsutils.barchartutil.OrderYAxisValueFormatter;
import com.telrilio.jiancai.statisticsutils.piechartutil.PieChartUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.StatisticsUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.eazegraph.lib.charts.PieChart;

public class StatisticsSellNofinorderActivity extends Activity implements View.OnClickListener,Superfluity{
	private Context context;
	private SharedPreferences sp;
	/**
	 * yearInfos feeds the bar chart and orderInfos feeds the pie chart and list, so the two
	 * requests never share a row list.
	 */
	private List<HashMap<String,String>> yearInfos;
	private List<HashMap<String,String>> orderInfos;
	private IBarChartUtil mYearBarChartUtil;
	private PieChartUtil mPieChartUtil;
	private StatisticsUtil mStatisticsUtil;
	/**
	 * Eleven colours in fixed order; the pie chart and the list adapter receive the same list.
	 */
	private ArrayList<Integer> colors;
	private StatisticsNoFinOrderAdapter statisticsNoFinOrderAdapter;
	private StatisticsCusArAdapter statisticsCusArAdapter;
	private Calendar mCalendar;
	private String year;
	private PieChart mChart;
	private BarChart bcYear;
	private ListView mListView;
	private AlertDialog mAlertDialog;
	private String flag;
	private String shopName;
	private ImageView ivBack;
	private ImageView ivSearch;
	private TextView tvAccountTag;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_statistics_sell_nofinorder);
		initVars();
		initViews();
		initUtil();
		// The pie chart loads first because it registers the callback that fills the list.
		bindAndShowPieChart();
		bindAndShowYearBarChart();
	}

	/**
	 * 初始化控件变量
	 */
	private void initVars() {
		context=getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		shopName = sp.getString("shopname", "");
		yearInfos=new ArrayList<HashMap<String,String>>();
		mCalendar=Calendar.getInstance();		//初始化为当前日期
		year=Integer.toString(mCalendar.get(Calendar.YEAR));
		
		orderInfos=new ArrayList<HashMap<String,String>>();
		
		colors = new ArrayList<Integer>();

		colors.add(Color.rgb(255, 123, 124));
		colors.add(Color.rgb(57, 135, 200));
		colors.add(Color.rgb(158, 208,23));
		colors.add(Color.rgb(232, 120,20));
		colors.add(Color.rgb(102, 102,204));
		colors.add(Color.rgb(164, 0,36));
		colors.add(Color.rgb(0,151,50));
		colors.add(Color.rgb(150, 75,21));
		colors.add(Color.rgb(255, 51,52));
		// Color.rgb packs each channel into the colour integer without checking its range.
		colors.add(Color.rgb(255, 453,52));
		colors.add(Color.rgb(0, 152,202));
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		ivBack=(ImageView)findViewById(R.id.iv_statistics_sell_nofinorder_back);
		mChart=(PieChart) findViewById(R.id.pc_statistics_sell_nofin_order);
		// PieChartUtil is created here, as soon as mChart is found, rather than in initUtil with
		// the bar chart helper.
		mPieChartUtil=new PieChartUtil(mChart);
		bcYear=(BarChart) findViewById(R.id.bc_statis_sell_nofinorder);
		mListView=(ListView)findViewById(R.id.lv_statistics_sell_nofin_order);
		setListeners();
	}

	/**
	 * 设置监听器
	 */
	private void setListeners() {
		ivBack.setOnClickListener(this);
	}

	/**初始化YearBarChartUtil和StatisticsUtil类
	 * 
	 */
	private void initUtil() {
		mStatisticsUtil=new StatisticsUtil();
		mYearBarChartUtil=new BarChartUtil(bcYear);
	}

	/**
	 * 实现OnClickListener接口，处理点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_statistics_sell_nofinorder_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**绑定数据，显示未完成订单的柱状图
	 * 
	 */
	private void bindAndShowYearBarChart() {
		// Field names read from each result row; the pie request asks for the same three.
		String[] soapYearKeys={"ORDERSTATUS","AMOUNT","Status"};
		HashMap<String,String> soapYearAttrs=new HashMap<String,String>();
		// The only request parameter is shopname; no date range or ordering is sent.
		String[] addYearSoapKeys={"shopname"};
		String[] addYearValues={shopName};
		for (int i = 0; i < addYearSoapKeys.length; i++) {
			soapYearAttrs.put(addYearSoapKeys[i], addYearValues[i]);
		}
		//设置年柱状图样式
		mYearBarChartUtil.setBarChartProperty(new BarChartPropertyForXlittle());
		mYearBarChartUtil.setBarDataSetProperty(new BarDataSetPropertyFirst());
		mYearBarChartUtil.setYValueFormatter(new OrderYAxisValueFormatter());
		// Status gives the bar labels and AMOUNT the values; the final argument is empty, whereas
		// the pie chart passes "单".
		mStatisticsUtil.bindDataToBarChart("StatisticsByUnDoneOrderNew", soapYearAttrs,
				yearInfos, soapYearKeys, mYearBarChartUtil, "Status", "AMOUNT", "");
	}
	private void bindAndShowPieChart() {
		String[] soapKeys={"ORDERSTATUS","AMOUNT","Status"};
		HashMap<String,String> soapAttrs=new HashMap<String,String>();
		String[] addSoapKeys={"shopname"};
		String[] addSoapValues={shopName};
		for (int i = 0; i < addSoapKeys.length; i++) {
			soapAttrs.put(addSoapKeys[i], addSoapValues[i]);
		}
		
		//数据绑定完成后回调doMoreThings填充列表
		mStatisticsUtil.setSuperfluity(this);
		mStatisticsUtil.bindDataToPieChart("StatisticsByUnDoneOrderNew", soapAttrs,
				orderInfos, soapKeys, mPieChartUtil, colors, "Status", "AMOUNT","单");

	}

	@Override
	public void doMoreThings() {
		// The adapter receives the same orderInfos list and colour list as the pie chart, built
		// with the application context.
		statisticsNoFinOrderAdapter=new StatisticsNoFinOrderAdapter(context, colors, orderInfos);
		mListView.setAdapter(statisticsNoFinOrderAdapter);
	}

}
