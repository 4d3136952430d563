/*
 * Shows an order's measurement record for editing and sends the edited values back. onCreate reads
 * the order id and serial from the intent, binds the views, builds the date dialog and asks
 * MeasureUtil to fill the four fields for that order. The shared measureInfo map collects values
 * under upper-case keys: the date dialog writes MEASUREDATE as soon as a date is picked, while the
 * three text fields are copied in only at submit time. On submit, canSubmit gates the request,
 * modifyMeasureInfo copies the fields, and getAttrs renames the entries to the lower-case request
 * keys handed to MeasureUtil.updateOrderMeasureInfo.
 */
package com.telrilio.jiancai.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.CalendarActivity;
import com.telrilio.jiancai.activity.ChoiceServicerWithoutTelActivity;
import com.telrilio.jiancai.dialog.DateDialog;
import com.telrilio.jiancai.util.CheckUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.MeasureUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class OrderDetailModifyMeasureInfoActivity extends Activity implements View.OnClickListener{
	
	private Context context;
	private SharedPreferences sp;
	private ImageView ivBack;
	
	private TextView tvSerialNum;
	private TextView tvMeasureDate;
	private EditText etMeasurePeople;
	private EditText etMeasureContent, etMeasureMemo;
	private TextView tvModify;
	
	
	private TextView tvChoicePeople;
	
	private DateDialog mDateDialog;

	private String orderserial;
	private List<String> userIds;
	
	/**
	 * Holds measurement values under upper-case keys; written by the date dialog and
	 * modifyMeasureInfo, read by getAttrs, and also handed to MeasureUtil when the record is
	 * loaded.
	 */
	private HashMap<String,String> measureInfo;
	private String orderId;
	private String flag;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_modify_measureinfo);
		
		ExitApplication.getInstance().addActivity(this);
		
		// initVars must run first, because initViews writes orderserial into the serial view and
		// showMeasureInfo sends orderId.
		initVars();
		initObjects();
		initViews();
		initVarsAfter();
		showMeasureInfo();
	}
	
	
	private void initVars() {
		this.orderId = getIntent().getExtras().getString("orderId");
		this.orderserial = getIntent().getExtras().getString("orderserial");
		this.measureInfo = new HashMap<String, String>();
		this.context = getApplicationContext();
		this.sp = context.getSharedPreferences("Jiancai",Context.MODE_PRIVATE);
		this.userIds = new ArrayList<String>();
	}
	
	private void initObjects() {
	}
	
	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_order_detail_momeasureinfo_back);
		
		tvMeasureDate = (TextView) findViewById(R.id.tv_order_detail_mb_measuredate);
		tvModify = (TextView) findViewById(R.id.tv_order_detail_momeasureinfo_submit);
		tvSerialNum = (TextView) findViewById(R.id.tv_order_detail_mb_measure_serialnum);
		tvSerialNum.setText(this.orderserial);
		etMeasurePeople = (EditText) findViewById(R.id.et_order_detail_mb_measurepeople);
		tvChoicePeople = (TextView) findViewById(R.id.tv_order_detail_choicepeople);
		etMeasureContent = (EditText) findViewById(R.id.et_order_detail_mb_measurecontent); 
		etMeasureMemo = (EditText) findViewById(R.id.et_order_detail_mb_measurememo); 
		
		setListeners();
	}
	
	private void setListeners() {
		tvMeasureDate.setOnClickListener(this);
		tvChoicePeople.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		tvModify.setOnClickListener(this);
	}

	
	private void initVarsAfter() {
		this.mDateDialog = new DateDialog(this){
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				super.onDateSet(view, year, monthOfYear, dayOfMonth);
				// monthOfYear is zero-based, hence the +1; month index 0 and day 7 give the suffix
				// -1-7, with no zero padding.
				String date = Integer.toString(year)+"-"+Integer.toString(monthOfYear+1)+"-"+Integer.toString(dayOfMonth);
				tvMeasureDate.setText(date);
				// Stored at once so the chosen date reaches getAttrs, since modifyMeasureInfo
				// copies only the three text fields and never reads the date view.
				measureInfo.put("MEASUREDATE", date);
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_order_detail_momeasureinfo_back:
			finish();
			break;
		case R.id.tv_order_detail_momeasureinfo_submit:
			if(canSubmit()){
				// Copies the text fields into measureInfo first; getAttrs reads only the map, so
				// skipping this would send whatever values the map held before the edit.
				modifyMeasureInfo();
				MeasureUtil measureUtil = new MeasureUtil();
				measureUtil.updateOrderMeasureInfo(getAttrs(measureInfo),measureInfo,OrderDetailModifyMeasureInfoActivity.this);
			}
			break;
		case R.id.tv_order_detail_mb_measuredate:
			mDateDialog.showDataPickerDialog(tvMeasureDate);
			break;
		case R.id.tv_order_detail_choicepeople:
			// Request code 1 is the one onActivityResult matches to fill the measuring person from
			// the picker.
			startActivityForResult(new Intent(OrderDetailModifyMeasureInfoActivity.this, 
					ChoiceServicerWithoutTelActivity.class),1);
			break;
		}
	}
	
	private void modifyMeasureInfo() {
		String[] keys={"MEASUREINFO","MEASUREMEMO","MEASUREWORKER"};
		EditText[] ets={etMeasureContent,etMeasureMemo,etMeasurePeople};
		for(int i=0;i<keys.length;i++){
			// Keys and fields pair by index, so both arrays must keep the same order.
			this.measureInfo.put(keys[i], ets[i].getText().toString());
		}
	}


	/**
	 * Renames map entries to request parameters by index, for example MEASUREWORKER becomes
	 * measureworker, and adds orderid from the intent; a key absent from the map yields a null
	 * value.
	 */
	private HashMap<String, String> getAttrs(HashMap<String,String> measureInfo) {
		HashMap<String, String> result = new HashMap<String, String>();
		String[] keys={"measuredate","measureworker","measureinfo","measurememo"};
		String[] values={"MEASUREDATE","MEASUREWORKER","MEASUREINFO","MEASUREMEMO"};
		
		result.put("orderid", orderId);
		for(int i=0;i<keys.length;i++){
			result.put(keys[i], measureInfo.get(values[i]));
		}
		
		return result;
	}


	/**
	 * Starts CalendarActivity with a title and the view's current text as initDate, or an empty
	 * string when the view is blank.
	 */
	private void toCalendar(int requstcode,String title,TextView tv) {
		Intent intent = new Intent(OrderDetailModifyMeasureInfoActivity.this, CalendarActivity.class);
		intent.putExtra("title", title);
		if(!tv.getText().equals("")){
			intent.putExtra("initDate", tv.getText());
		}else{
			intent.putExtra("initDate", "");
		}
		startActivityForResult(intent, requstcode);
	}
	
	
	private void showMeasureInfo() {
		String[] keys={"MEASUREDATE","MEASUREWORKER","MEASUREINFO","MEASUREMEMO"};
		String[] soapKeys = {"MEASUREDATE","MEASUREWORKER","MEASUREINFO","MEASUREMEMO"};
		
		HashMap<String, String> addSoPorHm = new HashMap<String,String>();
		String[] inSoapKeys = {"orderid"};
		String[] inSoapValues = {orderId};
		for(int i=0;i<inSoapKeys.length;i++){
			addSoPorHm.put(inSoapKeys[i], inSoapValues[i]);
		}
		
		// Views line up by index with keys and soapKeys, so the date view pairs with MEASUREDATE
		// and the memo field with MEASUREMEMO.
		TextView[] textViews = {tvMeasureDate,etMeasurePeople,etMeasureContent,etMeasureMemo};
		MeasureUtil measureUtil = new MeasureUtil();
		measureUtil.getMeasureInfoToTextView("GetMeasureInfoNew", addSoPorHm, false,textViews,measureInfo,
				keys,soapKeys,context);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 1 is handled, and the returned intent is expected to carry the
		// chosen name under servicer; the name goes into the editable field, so it reaches
		// MEASUREWORKER only at submit.
		if(resultCode==1){
			switch(requestCode){
			case 1:
				etMeasurePeople.setText(data.getExtras().getString("servicer"));
				break;
			}
		}
	}
	
	private boolean canSubmit(){
		boolean result = true;
		
		EditText[] editTexts = {etMeasurePeople,etMeasureContent,etMeasureMemo};
		String[] names = {"测量人员","测量内容","测量备注"};
		
		// All three fields go through CheckUtil first; a true result stops submission before the
		// empty checks.
		if(CheckUtil.checkHasQution(context, editTexts, names)){
			return false;
		}
		
		//判断测量人员与测量内容是否为空
		
		EditText[] editTextsEmpty = {etMeasurePeople,etMeasureContent};
		String[] namesEmpty = {"测量人员","测量内容"};
		
		// Only person and content are required; the memo may be left empty, and the first empty
		// field found is the one reported.
		for(int i=0,step=editTextsEmpty.length;i<step;i++){
			if("".equals(editTextsEmpty[i].getText().toString())){
				Toast.makeText(context, namesEmpty[i]+"不能为空", Toast.LENGTH_SHORT).show();
				result = false;
				return result;
			}
		}
		
		Calendar nowCal = Calendar.getInstance();
		nowCal.set(Calendar.HOUR_OF_DAY, 00);
		nowCal.set(Calendar.MINUTE, 00);
		nowCal.set(Calendar.SECOND, 00);
		nowCal.set(Calendar.MILLISECOND, 00);
		
		String measureDate = tvMeasureDate.getText().toString().trim();
		// The date view still showing its placeholder text means no date was picked, so submission
		// is refused.
		if("请选择日期".equals(measureDate)){
			Toast.makeText(context, "请选择订单日期", Toast.LENGTH_SHORT).show();
			result = false;
			return result;
		}
		
		
		return result;
	}
}
