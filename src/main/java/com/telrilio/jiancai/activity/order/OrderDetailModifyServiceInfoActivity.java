/*
 * Shows and edits one after-sales service record of an order, then submits the changes. onCreate
 * reads srecordid, isKeeper and orderId from the intent, binds the views, and asks ServiceUtil and
 * CustomerUtil to fill the service and customer fields. The serviceInfo map is shared state: the
 * load fills it, and the date dialog, the charger popup and modifyServiceInfo each overwrite
 * entries before getAttrs turns it into request parameters. Submitting runs canSubmit, then
 * modifyServiceInfo, then updateOrderServiceInfo, in that order.
 */
package com.telrilio.jiancai.activity.order;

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
import android.view.ViewGroup;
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
import com.telrilio.jiancai.util.CheckUtil;
import com.telrilio.jiancai.util.CustomerUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.ServiceUtil;
import com.telrilio.jiancai.util.UserUtil;
import com.telrilio.jiancai.view.BelowTriTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Handles its own clicks: every view registered in setListeners is dispatched by id in onClick.
 */
public class OrderDetailModifyServiceInfoActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Built in initVarsAfter; its onDateSet override writes the chosen date to tvServiceDate and
	 * to serviceInfo under SERVICETIME.
	 */
	private DateDialog mDateDialog;
	/*
	 *------------Views---------- 
	 */
	private BelowTriTextView bttvCharger;
	private ImageView ivBack;
	private TextView tvServiceDate, tvModify, tvSerialNum, tvCusName,
			tvInstallAr, tvContactTel, tvShopName, tvServicerChoice;

	private EditText etServicer, etServicerTel, etServicerContent,
			etServicerMemo, etServicerPrice;
	/*
	 *------------Objects---------- 
	 */

	private List<String> userIds;
	private Context context;
	private SharedPreferences sp;
	/*
	 *------------Vars----------
	 */
	private String flag;
	/**
	 * When false, initViews disables the charger selector, so non-keepers cannot change the
	 * responsible person.
	 */
	private Boolean isKeeper;
	private String shopName, orderId, srecordid;
	/**
	 * serviceInfo uses uppercase field names; cusInfo is handed to CustomerUtil for the customer
	 * fields.
	 */
	private HashMap<String, String> cusInfo, serviceInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_modify_serviceinfo);
		ExitApplication.getInstance().addActivity(this);
		// initVars must come before initViews, because initViews reads isKeeper; the dialog is
		// built after the views because its callback writes tvServiceDate.
		initVars();
		initObjects();
		initViews();
		initVarsAfter();
		showServiceInfo();
		showOrderInfo();
	}

	private void initVarsAfter() {
		mDateDialog = new DateDialog(OrderDetailModifyServiceInfoActivity.this) {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				super.onDateSet(view, year, monthOfYear, dayOfMonth);
				// The date field comes from DateDialog and is read after super.onDateSet has run.
				tvServiceDate.setText(date);
				serviceInfo.put("SERVICETIME", date);
			}

		};

	}

	private void initVars() {
		// 接收参数
		srecordid = getIntent().getExtras().getString("srecordid");
		isKeeper = getIntent().getExtras().getBoolean("isKeeper");
		orderId = getIntent().getExtras().getString("orderId");
		serviceInfo = new HashMap<String, String>();
		context = this.getApplicationContext();
		sp = context.getSharedPreferences("Jiancai",
				Context.MODE_PRIVATE);
		// Defaults to an empty string when nothing is saved; it is passed to getUsersToPopupWindow
		// for the charger list.
		shopName = sp.getString("shopname", "");
		userIds = new ArrayList<String>();
		cusInfo = new HashMap<String, String>();
	}

	private void initObjects() {
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_order_detail_moserviceinfo_back);
		tvServiceDate = (TextView) findViewById(R.id.tv_order_detail_ms_servicedate);
		tvModify = (TextView) findViewById(R.id.tv_order_detail_moserviceinfo_submit);
		tvSerialNum = (TextView) findViewById(R.id.tv_order_detail_ms_serialnum);
		tvCusName = (TextView) findViewById(R.id.tv_order_detail_ms_cusname);
		tvInstallAr = (TextView) findViewById(R.id.tv_order_detail_ms_installar);
		tvContactTel = (TextView) findViewById(R.id.tv_order_detail_ms_contacttel);
		tvShopName = (TextView) findViewById(R.id.tv_order_detail_ms_shopname);
		tvServicerChoice = (TextView) findViewById(R.id.tv_order_detail_mb_servicerchoice);

		bttvCharger = (BelowTriTextView) findViewById(R.id.bttv_order_detail_ms_servicecharger);
		// 非店长不能修改负责人
		if (!isKeeper) {
			bttvCharger.setEnabled(false);
			bttvCharger.setTextColor(Color.BLACK);
			// View.setBackground exists only from API 16, so older devices keep the background
			// while the view stays disabled.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				bttvCharger.setBackground(null);
			}
		}

		etServicer = (EditText) findViewById(R.id.et_order_detail_ms_servicer);
		etServicerTel = (EditText) findViewById(R.id.et_order_detail_ms_servicertel);
		etServicerContent = (EditText) findViewById(R.id.et_order_detail_ms_servicecontent);
		etServicerMemo = (EditText) findViewById(R.id.et_order_detail_ms_servicememo);
		etServicerPrice = (EditText) findViewById(R.id.et_order_detail_ms_serviceprice);

		setListeners();
	}

	private void setListeners() {
		tvServiceDate.setOnClickListener(this);
		tvModify.setOnClickListener(this);
		bttvCharger.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		tvServicerChoice.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_order_detail_moserviceinfo_back:
			finish();
			break;
		case R.id.tv_order_detail_moserviceinfo_submit:
			// modifyServiceInfo runs only after validation passes, and before getAttrs, so the
			// request carries the current edit text contents rather than the loaded ones.
			if (canSubmit()) {
				modifyServiceInfo();
				ServiceUtil serviceUtil = new ServiceUtil();
				serviceUtil.updateOrderServiceInfo(getAttrs(serviceInfo),
						serviceInfo, this);
			}

			break;
		case R.id.tv_order_detail_ms_servicedate:
			mDateDialog.showDataPickerDialog(tvServiceDate);
			break;
		case R.id.bttv_order_detail_ms_servicecharger:

			// The flag is passed to showPopupwindow, where it selects both how the list is loaded
			// and what a row click stores.
			flag = "charger";
			showPopupwindow(flag, context, bttvCharger);
			break;

		case R.id.tv_order_detail_mb_servicerchoice:
			Intent intent = new Intent(this, ChoiceServicerActivity.class);
			// Request code 1 is matched in onActivityResult, which fills the worker name and
			// phone.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * 编辑售后信息
	 */
	private void modifyServiceInfo() {
		// keys and ets are parallel arrays, so SERVICEFEE takes etServicerPrice's text.
		String[] keys = { "SERVICEWORKER", "WORKERTEL", "SERVICECONTENT",
				"SERVICEMEMO", "SERVICEFEE" };
		EditText[] ets = { etServicer, etServicerTel, etServicerContent,
				etServicerMemo, etServicerPrice };
		for (int i = 0; i < keys.length; i++) {
			serviceInfo.put(keys[i], ets[i].getText().toString());
		}
	}

	/**
	 * 过滤提交参数
	 */
	private HashMap<String, String> getAttrs(HashMap<String, String> serviceInfo) {
		HashMap<String, String> result = new HashMap<String, String>();
		// keys are the request parameter names and values are the serviceInfo keys at the same
		// index; for example, servicefee takes serviceInfo's SERVICEFEE. A key that is absent from
		// serviceInfo is put as null.
		String[] keys = { "srecordid", "servicetime", "salesuserid",
				"serviceworker", "workertel", "servicecontent", "servicefee",
				"servicedesc", "updateuserid", "servicememo" };
		String[] values = { "SRECORDID", "SERVICETIME", "SALESUSERID",
				"SERVICEWORKER", "WORKERTEL", "SERVICECONTENT", "SERVICEFEE",
				"SERVICEDESC", "UPDATEUSERID", "SERVICEMEMO" };
		for (int i = 0; i < keys.length; i++) {
			result.put(keys[i], serviceInfo.get(values[i]));
		}
		// This overwrites updateuserid with the current user's id from preferences, replacing any
		// value loaded with the record; it is an empty string if none is stored.
		result.put("updateuserid", sp.getString("id", ""));
		return result;
	}

	/**
	 * 启动日历控件
	 * 
	 * @param requstcode
	 *            请求码
	 * @param title
	 *            标题
	 * @param tv
	 *            控件
	 */
	private void toCalendar(int requstcode, String title, TextView tv) {
		Intent intent = new Intent(this, CalendarActivity.class);
		intent.putExtra("title", title);
		// The current text is passed as the initial date, or an empty string when the view is
		// blank.
		if (!tv.getText().equals("")) {
			intent.putExtra("initDate", tv.getText());
		} else {
			intent.putExtra("initDate", "");
		}

		startActivityForResult(intent, requstcode);
	}

	private void showOrderInfo() {
		// keys lines up by index with textViews, so CUSTOMERAR pairs with tvInstallAr; soapKeys is
		// a separate, longer list with its own order.
		String[] keys = { "CUSTOMERNAME", "CUSTOMERAR", "CUSTOMERTEL" };
		String[] soapKeys = { "CUSTOMERNAME", "CUSTOMERTEL", "CUSTOMERAR",
				"CUSTOMERADDR", "CMEMO", "IDCARD", "CUSTOMERID" };
		TextView[] textViews = { tvCusName, tvInstallAr, tvContactTel };
		// Anonymous subclass with empty callbacks; only getOrCusInfoToTextView is called on it.
		CustomerUtil customerUtil = new CustomerUtil() {

			@Override
			public void toListView(SoapObject soapObject, ListView lv) {
			}

			@Override
			public void finishThings(SoapObject soapObject) {
			}

			@Override
			public void setSearchAttrs(String[] attrsValue, List<String> attrs) {
			}
		};
		customerUtil.getOrCusInfoToTextView(orderId, textViews, cusInfo, keys,
				soapKeys, context);
	}

	private void showServiceInfo() {
		// 初始化ServiceInfo
		String[] keys = { "SERVICETIME", "ORDERSERIAL", "SHOPNAME",
				"SALESUSERNAME", "SERVICEWORKER", "WORKERTEL",
				"SERVICECONTENT", "SERVICEMEMO", "SERVICEFEE" };
		String[] soapKeys = { "SRECORDID", "SERVICETIME", "CREATETIME",
				"SALESUSERID", "SALESUSERNAME", "SERVICEWORKER", "WORKERTEL",
				"SERVICECONTENT", "SERVICEFEE", "SERVICEDESC", "ORDERID",
				"ORDERSERIAL", "ORDERPRODID", "PNAME", "PRODUCTBRAND",
				"PRODUCTMODEL", "PRODUCTNAME", "SRECORDSTATUS", "UPDATETIME",
				"UPDATEUSERID", "SERVICEMEMO", "SHOPNAME", "CONTACTNAME" };

		// 添加参数
		HashMap<String, String> addSoPorHm = new HashMap<String, String>();
		// inSoapKeys and inSoapValues are parallel. bysrecordid is the only by-flag set to 1, with
		// srecordid as its value; every other by-flag is 0.
		String[] inSoapKeys = { "bysrecordid", "srecordid", "byservicetime",
				"servicetimes", "servicetimee", "bysalesuserid", "salesuserid",
				"byorderid", "orderid", "byorderprodid", "orderprodid",
				"byshopname", "shopname", "searchkey", "orderby", "ispager",
				"pagesize", "pageindex" };
		String[] inSoapValues = { "1", srecordid, "0", "2015-1-1", "2015-1-1",
				"0", "0", "0", "0", "0", "0", "0", "", "", "", "0", "0", "0" };
		for (int i = 0; i < inSoapKeys.length; i++) {
			addSoPorHm.put(inSoapKeys[i], inSoapValues[i]);
		}
		// textViews lines up by index with keys, so SALESUSERNAME goes to bttvCharger and
		// SERVICEFEE goes to etServicerPrice.
		TextView[] textViews = { tvServiceDate, tvSerialNum, tvShopName,
				bttvCharger, etServicer, etServicerTel, etServicerContent,
				etServicerMemo, etServicerPrice };

		ServiceUtil serviceUtil = new ServiceUtil();
		serviceUtil.getServiceInfoToTextView(addSoPorHm, textViews,
				serviceInfo, keys, soapKeys, context);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled; any other code, including a cancelled pick, leaves the
		// fields as they were.
		if (resultCode == 1) {
			switch (requestCode) {
			case 1:
				etServicer.setText(data.getExtras().getString("servicer"));
				etServicerTel.setText(data.getExtras().getString("servicertel"));
				break;

			default:
				break;
			}
		}
	}

	private void showPopupwindow(final String flag, Context context,
			final TextView tv) {
		// The final copy lets the anonymous item listener below set the anchor's text.
		final TextView tvText = tv;
		/*
		 * 弹出窗口
		 */
		View mPopUpWindowView = getLayoutInflater().inflate(
				R.layout.order_search_popupwindow, null, false);
		final ListView lv = (ListView) mPopUpWindowView
				.findViewById(R.id.lv_order_search_popupwidow);

		switch (flag) {
		case "charger":
			UserUtil userUtil = new UserUtil() {

				@Override
				public void toListView(SoapObject soapObject, ListView lv) {
				}
			};
			// The click handler reads userIds.get(position), so userIds must hold ids in the same
			// order as the list rows.
			userUtil.getUsersToPopupWindow(shopName, userIds, lv, context);
			break;
		default:
			break;
		}

		// 封装PopupWindow
		final PopupWindow pw = new PopupWindow(mPopUpWindowView,
				tv.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(mPopUpWindowView);
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		pw.setFocusable(true);
		pw.setOutsideTouchable(false);
		pw.showAsDropDown(tv);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For the charger, the row click stores both the name and the id, so getAttrs
				// sends the new salesuserid on submit.
				tvText.setText(lv.getItemAtPosition(position).toString());
				switch (flag) {
				case "charger":
					serviceInfo.put(
							"SALESUSERNAME",
							lv.getItemAtPosition(position).toString());
					serviceInfo.put("SALESUSERID",
							userIds.get(position));
					break;

				default:
					break;
				}

				pw.dismiss();
			}
		});

	}
	/**
	 * 检测输入是否合法
	 * @return 是否可以提交
	 */
	private boolean canSubmit() {
		// Submission is refused when checkHasQution returns true. Otherwise, the four required
		// fields are checked in order and only the first empty one is reported. The memo field is
		// not in this list, so it may be left empty.
		boolean result = true;
		EditText[] editTexts = { etServicer, etServicerTel, etServicerContent,
				etServicerMemo, etServicerPrice };
		String[] names = { "服务人员", "服务电话", "服务内容", "服务备注", "服务费用" };
		if (!CheckUtil.checkHasQution(context, editTexts, names)) {
			EditText[] editTextsEmpty = { etServicer, etServicerTel,
					etServicerContent, etServicerPrice };
			String[] namesEmpty = { "服务人员", "服务电话", "服务内容", "服务费用" };
			// The break stops at the first empty field, so only one toast is shown per attempt.
			for (int i = 0, stepEm = editTextsEmpty.length; i < stepEm; i++) {
				if ("".equals(editTextsEmpty[i].getText().toString())) {
					result = false;
					Toast.makeText(context, namesEmpty[i] + "不能为空",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		} else {
			result = false;
		}
		return result;

	}
}
