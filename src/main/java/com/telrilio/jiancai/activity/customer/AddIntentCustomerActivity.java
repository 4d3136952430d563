/*
 * Collects a customer's name, phone, area, address, memo, intended product, birth date, source and
 * two dates, and sends them through CustomerUtil as a new customer or as a change to an existing
 * one. The "modify" extra chooses the mode: a map of upper-case server fields makes showCusInfo
 * fill the form and makes submit send a modify call with the customer id; without it a create call
 * is sent with class "0". Dates and product come from separate activities whose results return
 * through onActivityResult under request codes 1 to 3, while year, month, day and source are
 * picked in a list dialog. On success the Superfluity callback shows a toast, sets result 1 and
 * finishes.
 */
package com.telrilio.jiancai.activity.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.CalendarActivity;
import com.telrilio.jiancai.activity.ChoiceProductActivity;
import com.telrilio.jiancai.util.CheckUtil;
import com.telrilio.jiancai.util.CustomerUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.TimeUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 新增意向客户；带"modify"（客户详情）时为修改意向客户
 */
public class AddIntentCustomerActivity extends Activity implements View.OnClickListener {

	private Context context;
	private SharedPreferences sp;
	private CustomerUtil mCustomerUtil;
	private HashMap<String, String> cusInfo;// 修改时的客户信息，新增时为null
	/**
	 * Starts as the logged-in user's id from preferences; in modify mode showCusInfo replaces it
	 * with the customer's SALESUSERID, so the existing salesperson is sent back unchanged.
	 */
	private String salesId;

	private ImageView ivBack;
	private TextView tvTitle;
	private Button btAdd;
	private EditText etName, etPhone, etAr, etAddr, etMemo;
	private TextView tvProName, tvProBrand, tvProModel, tvCharge;
	private Button btInshopDate, btInproDate, btYear, btMonth, btDay, btCusfrom;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		ExitApplication.getInstance().addActivity(this);
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		salesId = sp.getString("id", "");
		// Null when the extra is absent, which puts the screen in create mode.
		cusInfo = (HashMap<String, String>) getIntent().getSerializableExtra("modify");
		// initViews must run before showCusInfo, which writes into the views it looks up and
		// overrides the create-mode defaults it sets.
		initViews();
		if (cusInfo != null) {
			showCusInfo();
		}
		// Only the create and modify calls of CustomerUtil are used here, so the three list
		// callbacks are left empty.
		mCustomerUtil = new CustomerUtil() {
			@Override
			public void toListView(SoapObject result, ListView lv) {
			}

			@Override
			public void setSearchAttrs(String[] value, List<String> list) {
			}

			@Override
			public void finishThings(SoapObject result) {
			}
		};
		// Runs after a successful create or modify; the caller receives result code 1.
		mCustomerUtil.setSuperfluity(new Superfluity() {
			@Override
			public void doMoreThings() {
				Toast.makeText(context, "已成功", Toast.LENGTH_SHORT).show();
				setResult(1);
				finish();
			}
		});
	}

	/** 修改订单客户页（ModifyCustomerActivity）换用自己的布局 */
	protected int getLayout() {
		return R.layout.activity_add_intent_customer;
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_add_incus_back);
		tvTitle = (TextView) findViewById(R.id.tv_add_incus);
		btAdd = (Button) findViewById(R.id.bt_incus_add);
		etName = (EditText) findViewById(R.id.et_incus_name);
		etPhone = (EditText) findViewById(R.id.et_incus_phone);
		etAr = (EditText) findViewById(R.id.et_incus_ar);
		etAddr = (EditText) findViewById(R.id.et_incus_addr);
		etMemo = (EditText) findViewById(R.id.et_incus_memo);
		tvProName = (TextView) findViewById(R.id.tv_incus_productname);
		tvProBrand = (TextView) findViewById(R.id.tv_incus_productbrand);
		tvProModel = (TextView) findViewById(R.id.tv_incus_productmodel);
		tvCharge = (TextView) findViewById(R.id.tv_incus_charge);
		btInshopDate = (Button) findViewById(R.id.bt_incus_inshop_date);
		btInproDate = (Button) findViewById(R.id.bt_incus_inpro_date);
		btYear = (Button) findViewById(R.id.bt_cus_add_year);
		btMonth = (Button) findViewById(R.id.bt_cus_add_month);
		btDay = (Button) findViewById(R.id.bt_cus_add_day);
		btCusfrom = (Button) findViewById(R.id.bt_incus_cusfrom);

		// Create-mode defaults: the person in charge is the logged-in user's display name and both
		// dates are today.
		tvCharge.setText(sp.getString("showname", ""));
		btInshopDate.setText(TimeUtil.getToday());
		btInproDate.setText(TimeUtil.getToday());

		// The product name opens the product chooser; the brand and model views get no listener
		// and are filled only in modify mode.
		View[] views = { ivBack, btAdd, tvProName, btInshopDate, btInproDate, btYear, btMonth, btDay, btCusfrom };
		for (View view : views) {
			view.setOnClickListener(this);
		}
	}

	/** 修改时显示原有信息 */
	private void showCusInfo() {
		// Swaps the create wording for the modify wording inside whatever title the current layout
		// provides, so both layouts work.
		tvTitle.setText(tvTitle.getText().toString().replace("新增", "修改"));
		btAdd.setText("修改");
		salesId = cusInfo.get("SALESUSERID");
		etName.setText(cusInfo.get("CUSTOMERNAME"));
		etPhone.setText(cusInfo.get("CUSTOMERTEL"));
		etAr.setText(cusInfo.get("CUSTOMERAR"));
		etAddr.setText(cusInfo.get("CUSTOMERADDR"));
		etMemo.setText(cusInfo.get("CMEMO"));
		tvCharge.setText(cusInfo.get("SALESUSERSHOWNAME"));
		// Keeps the first ten characters, the date part of a timestamp such as "yyyy-MM-dd
		// HH:mm:ss"; the value must be at least ten characters long.
		btInshopDate.setText(cusInfo.get("FTIME").substring(0, 10));
		btInproDate.setText(cusInfo.get("INTTIME").substring(0, 10));
		btCusfrom.setText(cusInfo.get("CSOURCE"));
		TextView[] pros = { tvProName, tvProBrand, tvProModel };
		// INTPRODUCT has the "name,brand,model" form that submit builds. The loop stops at the
		// shorter array, and split drops trailing empty parts, so "Tile,," sets only the name and
		// leaves brand and model unchanged.
		String[] proParts = cusInfo.get("INTPRODUCT").split(",");
		for (int i = 0; i < pros.length && i < proParts.length; i++) {
			pros[i].setText(proParts[i]);
		}
		Button[] births = { btYear, btMonth, btDay };
		// IDCARD holds the birth date as "year-month-day", the form built in submit: "1985-6-12"
		// writes 1985, 6 and 12 onto the three buttons.
		String[] birthParts = cusInfo.get("IDCARD").split("-");
		for (int i = 0; i < births.length && i < birthParts.length; i++) {
			births[i].setText(birthParts[i]);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add_incus_back:
			finish();
			break;
		case R.id.bt_incus_add:
			submit();
			break;
		case R.id.tv_incus_productname:
			// Request code 3 marks the product chooser's result in onActivityResult.
			startActivityForResult(new Intent(this, ChoiceProductActivity.class), 3);
			break;
		case R.id.bt_incus_inshop_date:
			toCalendar(1, "请选择进店时间", btInshopDate);
			break;
		case R.id.bt_incus_inpro_date:
			toCalendar(2, "请选择意向时间", btInproDate);
			break;
		case R.id.bt_cus_add_year:
			// Offers the 80 years counting back from the current one, newest first: for a current
			// year Y the list runs from Y down to Y-79.
			String[] years = new String[80];
			int thisYear = Calendar.getInstance().get(Calendar.YEAR);
			for (int i = 0; i < years.length; i++) {
				years[i] = Integer.toString(thisYear - i);
			}
			showChoiceDialog(btYear, years);
			break;
		case R.id.bt_cus_add_month:
			showChoiceDialog(btMonth, numbers(12));
			break;
		case R.id.bt_cus_add_day:
			showChoiceDialog(btDay, numbers(31));
			break;
		case R.id.bt_incus_cusfrom:
			showChoiceDialog(btCusfrom, new String[] { "自然进店", "老客户介绍", "设计师介绍", "网络", "其他" });
			break;
		default:
			break;
		}
	}

	/**
	 * Returns "1" to max as strings: numbers(3) gives {"1","2","3"}, and max 0 gives an empty
	 * array.
	 */
	private String[] numbers(int max) {
		String[] items = new String[max];
		for (int i = 0; i < max; i++) {
			items[i] = Integer.toString(i + 1);
		}
		return items;
	}

	/** 弹出选择列表，选中后写到按钮上 */
	private void showChoiceDialog(final Button button, final String[] items) {
		// Writes the chosen item onto the button, and submit reads button texts back, so the
		// button text is the value that gets stored.
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						button.setText(items[which]);
						dialog.dismiss();
					}
				}).show();
	}

	private void toCalendar(int requestCode, String title, Button button) {
		Intent intent = new Intent(this, CalendarActivity.class);
		intent.putExtra("title", title);
		// Passes the button's current text so the calendar opens on the date already shown.
		intent.putExtra("initDate", button.getText().toString());
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 carries data; any other code, including the platform cancel code 0,
		// leaves the fields unchanged.
		if (resultCode != 1) {
			return;
		}
		switch (requestCode) {
		case 1:
			btInshopDate.setText(data.getStringExtra("date"));
			break;
		case 2:
			btInproDate.setText(data.getStringExtra("date"));
			break;
		case 3:
			tvProName.setText(data.getStringExtra("proName"));
			break;
		default:
			break;
		}
	}

	/** 检查后新增或修改 */
	private void submit() {
		EditText[] editTexts = { etName, etPhone, etAr, etAddr, etMemo };
		String[] names = { "客户姓名", "客户电话", "客户区域", "客户地址", "备注" };
		// A true return from CheckUtil.checkHasQution aborts the submit; names gives a label for
		// each field in the same order.
		if (CheckUtil.checkHasQution(context, editTexts, names)) {
			return;
		}
		// Name is the only field that must be non-empty.
		if ("".equals(etName.getText().toString().trim())) {
			Toast.makeText(context, "客户姓名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> attrs = new HashMap<String, String>();
		attrs.put("customername", etName.getText().toString().trim());
		attrs.put("customertel", etPhone.getText().toString().trim());
		attrs.put("customeraddr", etAddr.getText().toString().trim());
		attrs.put("customerar", etAr.getText().toString().trim());
		attrs.put("salesuserid", salesId);
		// Joined as "name,brand,model", the form that showCusInfo splits; if no product was
		// chosen, the views' current text is sent.
		attrs.put("intproduct", tvProName.getText() + "," + tvProBrand.getText() + "," + tvProModel.getText());
		attrs.put("cmemo", etMemo.getText().toString().trim());
		// Sends whatever text the three buttons hold, so parts that were never picked go as the
		// layout's text.
		attrs.put("idcard", btYear.getText() + "-" + btMonth.getText() + "-" + btDay.getText());
		attrs.put("csource", btCusfrom.getText().toString());
		attrs.put("ftime", btInshopDate.getText().toString());
		attrs.put("inttime", btInproDate.getText().toString());
		// Create mode adds the creating user, the shop and class "0"; modify mode needs only the
		// customer id.
		if (cusInfo == null) {
			attrs.put("customerclass", "0");
			attrs.put("createuserid", sp.getString("id", ""));
			attrs.put("shopname", sp.getString("shopname", ""));
			mCustomerUtil.creatCustomers(context, attrs);
		} else {
			attrs.put("customerid", cusInfo.get("CUSTOMERID"));
			mCustomerUtil.modifyCustomers(context, attrs);
		}
	}
}
