/*
 * Edits one payment record of an order and submits the change. onCreate reads payId, order serial
 * and the isKeeper flag from the intent, binds the views, builds the date dialog, then loads the
 * record through PayUtil into seven views. The PayInfo map is the state everything shares: the
 * date dialog, the calendar result and the three drop-down lists write their picks into it at
 * once, while amount and memo are copied in only at submit. On submit, canSubmit validates the
 * amount, the button is locked, and getAttrs turns PayInfo into lower-case request parameters for
 * PayUtil.updateOrderPayInfo, whose success callback returns result 6 and closes the screen.
 */
package com.telrilio.jiancai.activity.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.CalendarActivity;
import com.telrilio.jiancai.adapter.OrderSearchPopAdapter;
import com.telrilio.jiancai.dialog.DateDialog;
import com.telrilio.jiancai.util.CheckUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.PayUtil;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.UserUtil;
import com.telrilio.jiancai.view.BelowTriTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class OrderDetailModifyPayInfoActivity extends Activity implements View.OnClickListener{
	
	private Context context;
	private SharedPreferences sp;
	private ImageView ivBack;
	
	private TextView tvSerialNum;
	private TextView tvModify;
	
	private TextView tvPaydate;
	private BelowTriTextView bttvPayClass;
	private BelowTriTextView bttvPayMethod;
	private BelowTriTextView bttvGetMoneyPeople;
	
	private DateDialog mDateDialog;
	
	private EditText etPayTotal,etPayMemo;
	
	private String orderserial;
	/**
	 * Receives user ids for the receiving-person list; a row's position in that popup is used as
	 * an index into it.
	 */
	private List<String> userIds;
	
	/**
	 * Shared record of the payment under upper-case keys such as PAYDATE, RECUSERID and PAYAMOUNT;
	 * getAttrs reads only this map, never the views.
	 */
	private HashMap<String,String> PayInfo;
	private String payId;
	private String flag;
	private String shopName;
	private Boolean isKeeper;//是否收款人
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_modify_payinfo);
		
		ExitApplication.getInstance().addActivity(this);
		
		initVars();
		initObjects();
		initViews();
		intiVarsAfter();
		showPayInfo();
	}
	
	
	private void intiVarsAfter() {
		this.mDateDialog = new DateDialog(this){
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				super.onDateSet(view, year, monthOfYear, dayOfMonth);
				String date = Integer.toString(year)+"-"+Integer.toString(monthOfYear+1)+"-"+Integer.toString(dayOfMonth);
				tvPaydate.setText(date);
				PayInfo.put("PAYDATE", date);
			}
		};
	}


	private void initVars() {
		this.payId = getIntent().getExtras().getString("payId");
		this.orderserial = getIntent().getExtras().getString("orderserial");
		// Bundle.getBoolean returns false when the extra is absent, so a caller that omits it gets
		// the locked receiving-person field.
		this.isKeeper = getIntent().getExtras().getBoolean("isKeeper");
		this.PayInfo = new HashMap<String, String>();
		this.context = getApplicationContext();
		this.sp = context.getSharedPreferences("Jiancai",Context.MODE_PRIVATE);
		this.shopName = sp.getString("shopname", "");
		this.userIds = new ArrayList<String>();
	}
	
	private void initObjects() {
	}
	
	@SuppressLint("NewApi")
	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_order_detail_mopayinfo_back);
		
		tvPaydate = (TextView) findViewById(R.id.tv_order_detail_mb_paydate);
		tvModify = (TextView) findViewById(R.id.tv_order_detail_mopayinfo_submit);
		tvSerialNum = (TextView) findViewById(R.id.tv_order_detail_mb_serialnum);
		bttvPayClass = (BelowTriTextView) findViewById(R.id.bttv_order_detail_mb_payclass);
		bttvPayMethod = (BelowTriTextView) findViewById(R.id.bttv_order_detail_mb_paymethod);
		
		bttvGetMoneyPeople = (BelowTriTextView) findViewById(R.id.bttv_order_detail_mb_getmopeople);
		// A non-keeper can't open the receiving-person list: the view is disabled, its text set to
		// black, and its background removed where setBackground exists, which is API 16 and up;
		// that version check is why NewApi is suppressed.
		if(!isKeeper){
			bttvGetMoneyPeople.setEnabled(false);
			bttvGetMoneyPeople.setTextColor(Color.BLACK);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
				bttvGetMoneyPeople.setBackground(null);
			}
		}
		
		etPayTotal = (EditText) findViewById(R.id.et_order_detail_mb_paytotal);
		etPayMemo = (EditText) findViewById(R.id.et_order_detail_mb_paymemo);
		
		setListeners();
	}
	
	private void setListeners() {
		tvPaydate.setOnClickListener(this);
		bttvPayClass.setOnClickListener(this);
		bttvPayMethod.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		tvModify.setOnClickListener(this);
		bttvGetMoneyPeople.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_order_detail_mopayinfo_back:
			finish();
			break;
		case R.id.tv_order_detail_mopayinfo_submit:
			if(canSubmit()){
				// Disabling and selecting the button blocks repeated submits until a callback
				// runs; only the failure callback re-enables it, since success closes the screen.
				tvModify.setEnabled(false);
				tvModify.setSelected(true);
				modifyPay();
			}
			break;
		case R.id.tv_order_detail_mb_paydate:
			mDateDialog.showDataPickerDialog(tvPaydate);
			break;
		case R.id.bttv_order_detail_mb_getmopeople:
			// flag picks which list the popup shows and which PayInfo entry a chosen row updates.
			flag="getmoney";
			showOrderSearchPopupwindow(flag, context, bttvGetMoneyPeople);
			break;
		case R.id.bttv_order_detail_mb_payclass:
			flag="payclass";
			showOrderSearchPopupwindow(flag, context, bttvPayClass);
			break;
		case R.id.bttv_order_detail_mb_paymethod:
			flag="paymethod";
			showOrderSearchPopupwindow(flag, context, bttvPayMethod);
			break;
		}
	}
	

	//修改支付信息
	private void modifyPay() {
		// Amount and memo must be copied into PayInfo before getAttrs builds the request, or
		// earlier values would be sent.
		modifyPayInfo();
		PayUtil payUtil = new PayUtil();
		Superfluity superfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				// Result code 6 is returned to the launching activity before this screen closes.
				setResult(6);
				finish();
			}
		};
		Superfluity failSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				Toast.makeText(context, "网络延迟，请重试", Toast.LENGTH_SHORT).show();
				tvModify.setEnabled(true);
				tvModify.setSelected(false);
			}
		};
		payUtil.setSuperfluity(superfluity);
		payUtil.setFailSuperfluity(failSuperfluity);
		payUtil.updateOrderPayInfo(getAttrs(PayInfo),OrderDetailModifyPayInfoActivity.this);
	}
	

	/**
	 * Sends orderid and paystatus, taken from the intent extras, to the UpdatePayStatus service
	 * through SuperUtil; keys and values pair by index, and a missing extra gives a null value.
	 * Success returns result 6 and closes; failure only shows a retry toast.
	 */
	private void UpdatePayStatus() {
		String paystatus = getIntent().getStringExtra("paystatus");
		String orderid = getIntent().getStringExtra("orderid");
		String[] attrKeys = {"orderid", "paystatus"};
		String[] attrValues = {orderid, paystatus};
		
		Superfluity superfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				setResult(6);
				finish();
			}
		};
		Superfluity failSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				Toast.makeText(context, "网络延迟，请重试", Toast.LENGTH_SHORT).show();
			}
		};
		SuperUtil superUtil = new SuperUtil();
		superUtil.setSuperfluity(superfluity);
		superUtil.setFailSuperfluity(failSuperfluity);
		superUtil.getOkInfoNew(attrKeys, attrValues, "UpdatePayStatus");
	}

	
	private void modifyPayInfo() {
		String[] keys={"PAYAMOUNT","PAYMEMO"};
		TextView[] ets={etPayTotal,etPayMemo};
		for(int i=0;i<keys.length;i++){
			PayInfo.put(keys[i], ets[i].getText().toString());
		}
	}

	

	/**
	 * Maps each upper-case PayInfo key to its lower-case request name by index, for example PAYDES
	 * to paydes and CREATEUSERID to createuserid; any key never put into PayInfo yields null.
	 * ORDERSERIAL and RECUSERNAME sit in the map but are not sent.
	 */
	private HashMap<String, String> getAttrs(HashMap<String,String> PayInfo) {
		HashMap<String, String> result = new HashMap<String, String>();
		String[] keys={"payinfoid","paydate","recuserid","payamount","paydes","paymethod","paymemo","createuserid"};
		String[] values={"PAYINFOID","PAYDATE","RECUSERID","PAYAMOUNT","PAYDES","PAYMETHOD","PAYMEMO","CREATEUSERID"};
		
		for(int i=0;i<keys.length;i++){
			result.put(keys[i], PayInfo.get(values[i]));
		}
		
		return result;
	}


	@SuppressWarnings("unused")
	private void toCalendar(int requstcode,String title,TextView tv) {
		Intent intent = new Intent(OrderDetailModifyPayInfoActivity.this, CalendarActivity.class);
		intent.putExtra("title", title);
		if(!tv.getText().equals("")){
			intent.putExtra("initDate", tv.getText());
		}else{
			intent.putExtra("initDate", "");
		}
		startActivityForResult(intent, requstcode);
	}
	
	
	private void showPayInfo() {
		// keys names the map entry shown in each of the seven views, matched by index with
		// textViews; soapKeys lists the eleven response fields, a set that lacks ORDERSERIAL.
		String[] keys={"PAYDATE","PAYDES","PAYMETHOD","ORDERSERIAL","RECUSERNAME","PAYAMOUNT","PAYMEMO"};
		String[] soapKeys = {"PAYINFOID","ORDERID","PAYDATE","RECUSERID","RECUSERNAME","PAYAMOUNT","PAYDES","PAYMETHOD","PAYMEMO","CREATEUSERID","CREATETIME"};
		
		// The serial is not among soapKeys, so it is taken from the intent and stored under
		// ORDERSERIAL, the key paired with tvSerialNum.
		PayInfo.put("ORDERSERIAL", orderserial);
		HashMap<String, String> addSoPorHm = new HashMap<String,String>();
		String[] inSoapKeys = {"bypayinfoid","payinfoid","byorderid","orderid"};
		// The record is selected by pay id: bypayinfoid is 1 and byorderid 0, with orderid sent as
		// 0.
		String[] inSoapValues = {"1",payId,"0","0"};
		for(int i=0;i<inSoapKeys.length;i++){
			addSoPorHm.put(inSoapKeys[i], inSoapValues[i]);
		}
		
		TextView[] textViews = {tvPaydate,bttvPayClass,bttvPayMethod,tvSerialNum,bttvGetMoneyPeople,etPayTotal,etPayMemo};
		PayUtil payUtil = new PayUtil();
		payUtil.getPayInfoToTextView(addSoPorHm, textViews, PayInfo, keys, soapKeys, context);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 with request code 1 is handled; the returned date is expected under
		// the date extra and is written both to the view and to PAYDATE, so the text shown and the
		// value sent match.
		if(resultCode==1){
			switch(requestCode){
			case 1:
				tvPaydate.setText(data.getExtras().getString("date"));
				PayInfo.put("PAYDATE", tvPaydate.getText().toString());
				break;
			}
		}
	}
	
	/**
	 * Builds a drop-down list anchored under tv for one of three flags. The receiving-person list
	 * is filled by UserUtil from the shop's users, with toListView overridden to do nothing; the
	 * pay class and method lists are fixed three-item arrays. Any other flag leaves the list
	 * without an adapter.
	 */
	private void showOrderSearchPopupwindow(String flag,Context context, final TextView tv) {
		View mPopUpWindowView = getLayoutInflater().inflate(R.layout.order_search_popupwindow, null,false);
		final ListView lv = (ListView)mPopUpWindowView.findViewById(R.id.lv_order_search_popupwidow);
		
		switch(flag){
		case "getmoney":
			UserUtil userUtil = new UserUtil(){
				@Override
				public void toListView(SoapObject soapObject,ListView lv) {
				}
				
			};
			userUtil.getUsersToPopupWindow(shopName, userIds, lv, context);
			break;
		case "payclass":
			String[] payClass = {"订金","尾款","其他"};
			lv.setAdapter(new OrderSearchPopAdapter(payClass,false,context));
			break;
		case "paymethod":
			String[] payMethod = {"刷卡","现金","其他"};
			lv.setAdapter(new OrderSearchPopAdapter(payMethod,false,context));
			break;
		}
		
		// The popup is as wide as its anchor; getMeasuredWidth is non-zero only once the anchor
		// has been laid out, which holds by the time it is tapped.
		final PopupWindow pw = new PopupWindow(mPopUpWindowView,tv.getMeasuredWidth(), LayoutParams.WRAP_CONTENT, true);
	    pw.setContentView(mPopUpWindowView);
		
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		
		pw.setFocusable(true);
		pw.setOutsideTouchable(false);
		pw.showAsDropDown(tv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tv.setText(lv.getItemAtPosition(position).toString());
				// flag here is the parameter this popup was opened with, not the field, so each
				// popup updates the entry it was built for.
				switch(flag){
				case "getmoney":
					// Position indexes userIds, so that list must hold ids in the same order as
					// the rows; a shorter list throws IndexOutOfBoundsException.
					PayInfo.put("RECUSERID", userIds.get(position));
					PayInfo.put("RECUSERNAME", lv.getItemAtPosition(position).toString());
					break;
				case "payclass":
					PayInfo.put("PAYDES", lv.getItemAtPosition(position).toString());
					break;
				case "paymethod":
					PayInfo.put("PAYMETHOD", lv.getItemAtPosition(position).toString());
					break;
				}
				pw.dismiss();
			}
		});
	}

	private boolean canSubmit(){
		boolean result = true;
		
		EditText[] editTexts = {etPayTotal,etPayMemo};
		String[] names = {"支付金额","支付备注"};
		
		// Both amount and memo go through CheckUtil first; a true result stops before any other
		// check.
		if(CheckUtil.checkHasQution(context, editTexts, names)){
			return false;
		}
		
		//判断支付金额是否为空
		
		EditText[] editTextsEmpty = {etPayTotal};
		String[] namesEmpty = {"支付金额"};
		
		// Only the amount is required; the memo may be empty.
		for(int i=0,step=editTextsEmpty.length;i<step;i++){
			if("".equals(editTextsEmpty[i].getText().toString())){
				Toast.makeText(context, namesEmpty[i]+"不能为空", Toast.LENGTH_SHORT).show();
				result = false;
				return result;
			}
		}
		
		// The amount must parse as a float and be above zero: 12.5 passes, 0.00 parses to 0 and is
		// rejected, and abc throws NumberFormatException and gets the format message. Only this
		// check uses the parsed number; modifyPayInfo sends the raw text.
		float payTotal;
		try{
			payTotal = Float.parseFloat(etPayTotal.getText().toString());
		}catch(NumberFormatException e){
			Toast.makeText(context, "支付金额格式不正确", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(payTotal<=0){
			Toast.makeText(context, "支付不能为0元", Toast.LENGTH_SHORT).show();
			result = false;
			return result;
		}


		return result;
	}
}
