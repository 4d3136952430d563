/*
 * Shows a form for recording a measurement visit on an order and submits it through MeasureUtil.
 * The order id and serial come from the launching intent. The date is picked either through
 * DateDialog or, via onActivityResult, from CalendarActivity, and is stored in measureInfo. On
 * submit, modifyMeasureInfo copies the three text fields into measureInfo, and getAttrs turns it
 * into lower-case request parameters plus the order id.
 */
package com.telrilio.jiancai.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.CalendarActivity;
import com.telrilio.jiancai.dialog.DateDialog;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.MeasureUtil;

import java.util.HashMap;

public class OrderDetailAddMeasureInfoActivity extends Activity implements View.OnClickListener{
	private TextView tvMeasureDate;/*测量日期*/
	private TextView tvAdd;/*添加*/
	private TextView tvOrderSerial; /*订单编号*/
	private EditText etMeasurer;
	private EditText etMeasureContent;
	private EditText etMeasureMemo;
	private ImageView ivBack;

	/**
	 * Upper-case keyed record of the measurement. MEASUREDATE is set only when a date is picked,
	 * so without a pick getAttrs sends null for measuredate.
	 */
	private HashMap<String,String> measureInfo;
	private String orderId, orderserial;
	private DateDialog mDateDialog;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_add_measureinfo);
		ExitApplication.getInstance().addActivity(this);
		initVars();
		initObjects();
		initViews();
	}

	private void initVars() {
		// The launching intent must carry orderId and orderserial; orderserial is shown in the
		// serial label by initViews.
		orderId = getIntent().getExtras().getString("orderId");
		orderserial = getIntent().getExtras().getString("orderserial");
		measureInfo = new HashMap<String, String>();
		// The date the dialog picks, held in the inherited date field, updates both the label and
		// MEASUREDATE.
		mDateDialog = new DateDialog(OrderDetailAddMeasureInfoActivity.this){
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				super.onDateSet(view, year, monthOfYear, dayOfMonth);
				tvMeasureDate.setText(date);
				measureInfo.put("MEASUREDATE", date);
			};
		};
	}
	
	private void initObjects() {
	}
	
	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_order_detail_addmeasureinfo_back);
		tvMeasureDate = (TextView) findViewById(R.id.tv_order_detail_add_measuredate);
		tvAdd = (TextView) findViewById(R.id.tv_order_detail_addmeasureinfo_submit);
		tvOrderSerial = (TextView) findViewById(R.id.tv_order_detail_add_measure_serialnum);
		tvOrderSerial.setText(orderserial);
		etMeasurer = (EditText) findViewById(R.id.et_order_detail_add_measurepeople);
		etMeasureContent = (EditText) findViewById(R.id.et_order_detail_add_measurecontent);
		etMeasureMemo = (EditText) findViewById(R.id.et_order_detail_add_measurememo);
		setListeners();
	}

	private void setListeners() {
		tvMeasureDate.setOnClickListener(this);
		tvAdd.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_order_detail_addmeasureinfo_back:
			OrderDetailAddMeasureInfoActivity.this.finish();
			break;
		case R.id.tv_order_detail_addmeasureinfo_submit:
			// Submits without validation, so empty fields are sent as empty strings.
			modifyMeasureInfo();
			MeasureUtil measureUtil = new MeasureUtil();
			measureUtil.createOrderMeasureInfo(getAttrs(measureInfo),measureInfo,OrderDetailAddMeasureInfoActivity.this);
			break;
		case R.id.tv_order_detail_add_measuredate:
			mDateDialog.showDataPickerDialog(tvMeasureDate);
			break;
		}
	}

	private void modifyMeasureInfo() {/*提交前收集输入的测量信息*/
		String[] keys = { "MEASUREWORKER", "MEASUREINFO",
				"MEASUREMEMO" };
		EditText[] ets = { etMeasurer, etMeasureContent, etMeasureMemo	};
		for (int i = 0; i < keys.length; i++) {
			measureInfo.put(keys[i], ets[i].getText()
					.toString());
		}
	}


	/**
	 * Pairs keys and values by index, so both arrays must stay aligned. orderid comes from the
	 * activity field rather than from measureInfo.
	 */
	private HashMap<String, String> getAttrs(HashMap<String, String> measureInfo) {
		HashMap<String, String> result = new HashMap<String, String>();
		String[] keys = { "measuredate","measureworker", "measureinfo",
				"measurememo"};
		String[] values = { "MEASUREDATE","MEASUREWORKER", "MEASUREINFO",
				"MEASUREMEMO"};
		for (int i = 0; i < keys.length; i++) {
			result.put(keys[i], measureInfo.get(values[i]));
		}
		result.put("orderid", orderId);
		return result;
	}

	
	/**
	 * 跳转到日历界面，获取一个日期
	 * @param requstcode 跳转码
	 * @param title 界面标题
	 * @param tv 更改的tv
	 */
	private void toCalendar(int requstcode,String title,TextView tv) {
		Intent intent = new Intent(OrderDetailAddMeasureInfoActivity.this, CalendarActivity.class);
		intent.putExtra("title", title);
		// If the label still shows the placeholder "请选择日期", an empty initial date is sent;
		// otherwise the label's current text becomes the calendar's starting date.
		if (!tv.getText().equals("请选择日期")) {
			intent.putExtra("initDate", tv.getText());
		} else {
			intent.putExtra("initDate", "");
		}
		startActivityForResult(intent, requstcode);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles request code 1 with result code 1, which matches a toCalendar call with request
		// code 1. The returned date extra goes into both the label and MEASUREDATE.
		if(resultCode == 1){
			switch (requestCode) {
			case 1:
				tvMeasureDate.setText(data.getExtras().getString("date"));
				measureInfo.put("MEASUREDATE", tvMeasureDate.getText().toString());
				break;
			}
		}
	}
}
