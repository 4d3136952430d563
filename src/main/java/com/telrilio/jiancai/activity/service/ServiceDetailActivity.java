/*
 * Shows one service record and lets the user edit and resubmit it. onCreate asks AccessUtil
 * whether the logged-in user is a keeper. Only when that asynchronous answer arrives are the
 * fields, views and date dialog set up and the record requested. showServiceInfo hands the views
 * and the shared ServiceInfo map to ServiceUtil, and registers a hook that runs showOrderInfo to
 * fill the customer fields. The date dialog, the charger popup and modifyServiceInfo all write
 * into ServiceInfo; on submit, getAttrs turns it into lowercase request keys for
 * updateOrderServiceInfo.
 */
package com.telrilio.jiancai.activity.service;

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
import com.telrilio.jiancai.activity.ChoiceServicerActivity;
import com.telrilio.jiancai.dialog.DateDialog;
import com.telrilio.jiancai.util.AccessUtil;
import com.telrilio.jiancai.util.CheckUtil;
import com.telrilio.jiancai.util.CustomerUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.ServiceUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.UserUtil;
import com.telrilio.jiancai.view.BelowTriTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ServiceDetailActivity extends Activity implements View.OnClickListener {
	private Context context;
	private ImageView ivBack;
	private TextView tvServiceDate, tvModify;
	private TextView tvSerialNum, tvProName, tvCusName, tvServiceAr, tvContactTel, tvShopName;
	private TextView tvChoice;
	private BelowTriTextView bttvCharger;
	private EditText etServicer, etServicerTel, etServiceContent, etServicePrice, etServiceMemo;
	private List<String> userIds;
	private SharedPreferences sp;
	private DateDialog mDateDialog;
	private String orderId, shopName;
	private HashMap<String, String> cusInfo;
	/**
	 * flag names the popup kind and is set to "charger" just before showPopupwindow; srecordid
	 * comes from the intent extras; salesuserid is the logged-in user's id from preferences, used
	 * only for the access check.
	 */
	private String flag, srecordid, salesuserid;
	/**
	 * Uppercase-keyed record values, passed to the loader and updated by the date dialog, the
	 * charger popup and modifyServiceInfo; getAttrs reads it on submit.
	 */
	private HashMap<String, String> ServiceInfo;// temp value
	private ServiceUtil mServiceUtil;
	private AccessUtil au;
	/**
	 * Stays null until the access callback sets it; initViews unboxes it, so initViews must not
	 * run before that.
	 */
	private Boolean isKeeper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_detail);
		ExitApplication.getInstance().addActivity(this);
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		salesuserid=sp.getString("id","");
		// Init order matters: initVars creates ServiceInfo and mServiceUtil, which the date dialog
		// and showServiceInfo use, and initViews needs isKeeper set first. A null answer closes
		// the screen with a retry toast instead.
		au = new AccessUtil(context) {
			public void finishForAccess(Boolean isKeepers) {
				if (isKeepers != null) {
					isKeeper = isKeepers;
					initVars();
					initViews();
					initVarsAfter();
					showServiceInfo(); 
				} else {
					finish();
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Until the callback fires no views are bound and no listeners are set, so the layout is
		// shown but inert.
		au.isKeeper(salesuserid);
	}

	private void initVarsAfter() {
		// After the base handler runs, the inherited date field is copied to both the text view
		// and SERVICETIME, so a picked date is included in the submit.
		mDateDialog = new DateDialog(ServiceDetailActivity.this) {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				super.onDateSet(view, year, monthOfYear, dayOfMonth);
				tvServiceDate.setText(date);
				ServiceInfo.put("SERVICETIME", date);
			}
		};
	}

	private void initVars() {
		// Both extras are required. srecordid selects the record queried in showServiceInfo, and
		// orderId is used for the customer lookup in showOrderInfo.
		srecordid = getIntent().getExtras().getString("srecordid");
		orderId = getIntent().getExtras().getString("orderId");
		cusInfo = new HashMap<String, String>();
		ServiceInfo = new HashMap<String, String>();
		shopName = sp.getString("shopname", "");
		userIds = new ArrayList<String>();
		mServiceUtil = new ServiceUtil();
	}

	private void initObjects() {
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_service_detail_back);
		tvServiceDate = (TextView) findViewById(R.id.tv_service_detail_servicedate);
		tvModify = (TextView) findViewById(R.id.tv_service_detail_submit);
		tvSerialNum = (TextView) findViewById(R.id.tv_service_detail_serialnum);
		tvProName = (TextView) findViewById(R.id.tv_service_detail_proname);
		tvCusName = (TextView) findViewById(R.id.tv_service_detail_cusname);
		tvServiceAr = (TextView) findViewById(R.id.tv_service_detail_servicear);
		tvContactTel = (TextView) findViewById(R.id.tv_service_detail_contacttel);
		tvShopName = (TextView) findViewById(R.id.tv_service_detail_shopname);
		tvChoice = (TextView) findViewById(R.id.tv_service_detail_servicerchoice);
		bttvCharger = (BelowTriTextView) findViewById(R.id.bttv_service_detail_servicecharger);
		// Non-keepers see the charger as plain black text and get no popup. The background is
		// removed only on API 16 and up, because View.setBackground exists only from that level.
		if(!isKeeper){
			bttvCharger.setEnabled(false);
			bttvCharger.setTextColor(Color.BLACK);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				bttvCharger.setBackground(null);
			}
		}
		etServicer = (EditText) findViewById(R.id.et_service_detail_servicer);
		etServicerTel = (EditText) findViewById(R.id.et_service_detail_servicertel);
		etServiceContent = (EditText) findViewById(R.id.et_service_detail_servicecontent);
		etServiceMemo = (EditText) findViewById(R.id.et_service_detail_servicememo);
		etServicePrice = (EditText) findViewById(R.id.et_service_detail_serviceprice);
		setListeners();
	}

	private void setListeners() {
		tvServiceDate.setOnClickListener(this);
		tvModify.setOnClickListener(this);
		bttvCharger.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		tvChoice.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_service_detail_back:
			finish();
			break;
		case R.id.tv_service_detail_submit:
			// modifyServiceInfo must run before getAttrs, or the edited text fields would not be
			// in the submitted map.
			if (canSubmit()) {
				modifyServiceInfo();
				mServiceUtil.updateOrderServiceInfo(getAttrs(ServiceInfo), ServiceInfo, ServiceDetailActivity.this);
			}
			break;
		case R.id.tv_service_detail_servicedate:
			mDateDialog.showDataPickerDialog(tvServiceDate);
			break;
		case R.id.bttv_service_detail_servicecharger:
			flag = "charger";
			showPopupwindow(flag, context, bttvCharger);
			break;
		case R.id.tv_service_detail_servicerchoice:
			Intent data = new Intent(ServiceDetailActivity.this, ChoiceServicerActivity.class);
			// Request code 1 is the one case handled in onActivityResult.
			startActivityForResult(data, 1);
			break;
		default:
			break;
		}
	}

	private void showOrderInfo() {
		// Paired by index with textViews: CUSTOMERNAME to tvCusName, CUSTOMERAR to tvServiceAr,
		// CUSTOMERTEL to tvContactTel; soapKeys lists the fields read from the response.
		String[] keys = { "CUSTOMERNAME", "CUSTOMERAR", "CUSTOMERTEL" };
		String[] soapKeys = { "CUSTOMERNAME", "CUSTOMERTEL", "CUSTOMERAR", "CUSTOMERADDR", "CMEMO", "IDCARD",
				"CUSTOMERID" };
		TextView[] textViews = { tvCusName, tvServiceAr, tvContactTel };
		// The abstract callbacks are left empty because only the text-view fill is used here.
		CustomerUtil mCustomerUtil = new CustomerUtil() {
			public void toListView(SoapObject result, ListView lv) {
			}

			@Override
			public void setSearchAttrs(String[] searchs, List<String> searchAttrs) {
			}

			@Override
			public void finishThings(SoapObject result) {
			}
		};
		mCustomerUtil.getOrCusInfoToTextView(orderId, textViews, cusInfo, keys, soapKeys, context);
	}

	/**
	 * Overwrites the loaded values with the current field text by index; for example, price text
	 * "120" becomes SERVICEFEE "120", and an empty memo becomes SERVICEMEMO "".
	 */
	private void modifyServiceInfo() {
		String[] keys = { "SERVICEWORKER", "WORKERTEL", "SERVICECONTENT", "SERVICEFEE" };
		EditText[] ets = { etServicer, etServicerTel, etServiceContent, etServicePrice };
		for (int i = 0; i < keys.length; i++)
			ServiceInfo.put(keys[i], ets[i].getText().toString());
		ServiceInfo.put("SERVICEMEMO", etServiceMemo.getText().toString());
	}

	/**
	 * Each lowercase request key takes the value of the uppercase key at the same index. A key
	 * absent from the map gives a null value, since HashMap.get returns null.
	 */
	private HashMap<String, String> getAttrs(HashMap<String, String> ServiceInfo) {
		HashMap<String, String> result = new HashMap<String, String>();
		String[] keys = { "srecordid", "servicetime", "salesuserid", "serviceworker", "workertel", "servicecontent",
				"servicefee", "servicedesc", "updateuserid", "servicememo" };
		String[] values = { "SRECORDID", "SERVICETIME", "SALESUSERID", "SERVICEWORKER", "WORKERTEL", "SERVICECONTENT",
				"SERVICEFEE", "SERVICEDESC", "UPDATEUSERID", "SERVICEMEMO" };
		for (int i = 0; i < keys.length; i++) {
			result.put(keys[i], ServiceInfo.get(values[i]));
		}
		// updateuserid is always replaced with the current user's id from preferences, whatever
		// the map held.
		result.put("updateuserid", sp.getString("id", ""));
		return result;
	}

	@SuppressWarnings("unused")
	private void toCalendar(int requstcode, String title, TextView tv) {
		Intent intent = new Intent(ServiceDetailActivity.this, CalendarActivity.class);
		intent.putExtra("title", title);
		if (!tv.getText().equals(""))
			intent.putExtra("initDate", tv.getText());
		else
			intent.putExtra("initDate", "");
		startActivityForResult(intent, requstcode);
	}

	private void showServiceInfo() {
		// Paired by index with textViews, so the two arrays must keep the same length and order;
		// for example, SALESUSERNAME fills bttvCharger and SERVICEFEE fills etServicePrice.
		String[] keys = { "SERVICETIME", "ORDERSERIAL", "PRODUCTNAME", "SHOPNAME", "SALESUSERNAME", "SERVICEWORKER",
				"WORKERTEL", "SERVICECONTENT", "SERVICEMEMO", "SERVICEFEE" };
		String[] soapKeys = { "SRECORDID", "SERVICETIME", "CREATETIME", "SALESUSERID", "SALESUSERNAME", "SERVICEWORKER",
				"WORKERTEL", "SERVICECONTENT", "SERVICEFEE", "SERVICEDESC", "ORDERID", "ORDERSERIAL", "ORDERPRODID",
				"PNAME", "PRODUCTBRAND", "PRODUCTMODEL", "PRODUCTNAME", "SRECORDSTATUS", "UPDATETIME", "UPDATEUSERID",
				"SERVICEMEMO", "SHOPNAME", "CONTACTNAME" };
		HashMap<String, String> addSoPorHm = new HashMap<String, String>();
		String[] inSoapKeys = { "bysrecordid", "srecordid", "byservicetime", "servicetimes", "servicetimee",
				"bysalesuserid", "salesuserid", "byorderid", "orderid", "byorderprodid", "orderprodid", "byshopname",
				"shopname", "searchkey", "orderby", "ispager", "pagesize", "pageindex" };
		// Paired by index with inSoapKeys. The by* flags set to "1" are bysrecordid and
		// byshopname, next to srecordid and shopName; every other by* flag and ispager is "0".
		String[] inSoapValues = { "1", srecordid, "0", "2015-1-1", "2015-1-1", "0", "0", "0", "0", "0", "0", "1",
				shopName, "", "", "0", "0", "0" };
		for (int i = 0; i < inSoapKeys.length; i++)
			addSoPorHm.put(inSoapKeys[i], inSoapValues[i]);
		TextView[] textViews = { tvServiceDate, tvSerialNum, tvProName, tvShopName, bttvCharger, etServicer,
				etServicerTel, etServiceContent, etServiceMemo, etServicePrice };
		// Registered on mServiceUtil before the load call, so ServiceUtil can run it; the customer
		// fields are filled only through this hook.
		Superfluity superfluity = new Superfluity() {
			public void doMoreThings() {
				showOrderInfo();
			}
		};
		mServiceUtil.setSuperfluity(superfluity);
		mServiceUtil.getServiceInfoToTextView(addSoPorHm, textViews, ServiceInfo, keys, soapKeys, context);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 1 with request code 1 copies the chosen servicer's name and phone; any
		// other result leaves the fields as they were.
		if (resultCode == 1)
			switch (requestCode) {
			case 1:
				etServicer.setText(data.getExtras().getString("servicer"));
				etServicerTel.setText(data.getExtras().getString("servicertel"));
				break;
			default:
				break;
			}
	}

	@SuppressWarnings("deprecation")
	private void showPopupwindow(final String flag, Context context, final TextView tv) {
		View mPopUpWindowView = getLayoutInflater().inflate(R.layout.order_search_popupwindow, null, false);
		final ListView lv = (ListView) mPopUpWindowView.findViewById(R.id.lv_order_search_popupwidow);
		switch (flag) {
		case "charger":
			UserUtil userUtil = new UserUtil() {
				public void toListView(SoapObject result, ListView lv) {
				}
			};
			// userIds is handed to the loader alongside the list view; the item click later
			// indexes it by list position.
			userUtil.getUsersToPopupWindow(shopName, userIds, lv, context);
			break;
		default:
			break;
		}

		// The popup width matches the anchor's measured width, so the list drops down exactly
		// under the charger view.
		final PopupWindow pw = new PopupWindow(mPopUpWindowView, tv.getMeasuredWidth(), LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(mPopUpWindowView);
		// An empty BitmapDrawable gives the window a non-null background; older PopupWindow
		// versions need one before they handle back-key dismissal.
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		pw.setFocusable(true);
		pw.setOutsideTouchable(false);
		pw.showAsDropDown(tv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The same position indexes both the list item and userIds, so they must be in the
				// same order; picking row 2 stores that name and userIds.get(2).
				tv.setText(lv.getItemAtPosition(position).toString());
				switch (flag) {
				case "charger":
					ServiceInfo.put("SALESUSERNAME", lv.getItemAtPosition(position).toString());
					ServiceInfo.put("SALESUSERID", userIds.get(position));
					break;
				default:
					break;
				}
				pw.dismiss();
			}
		});
	}

	/**
	 * A problem reported by CheckUtil makes the result false with no further checks. Otherwise the
	 * first empty field, in the order servicer, phone, content, fee, shows one toast and stops the
	 * loop. For example, a filled servicer with an empty phone shows the message for 服务电话 and
	 * returns false.
	 */
	private boolean canSubmit() {
		boolean result = true;
		EditText[] editTexts = { etServicer, etServicerTel, etServiceContent, etServicePrice };
		String[] names = { "服务人员", "服务电话", "服务内容", "服务费用" };
		boolean hasQution = CheckUtil.checkHasQution(context, editTexts, names);
		if (!hasQution) {
			EditText[] editTextsEmpty = { etServicer, etServicerTel, etServiceContent, etServicePrice };
			String[] namesEmpty = { "服务人员", "服务电话", "服务内容", "服务费用" };
			for (int i = 0, stepEm = editTextsEmpty.length; i < stepEm; i++) {
				if ("".equals(editTextsEmpty[i].getText().toString())) {
					Toast.makeText(context, namesEmpty[i] + "不能为空", Toast.LENGTH_SHORT).show();
					result = false;
					break;
				}
			}
		} else
			result = false;
		return result;
	}
}
