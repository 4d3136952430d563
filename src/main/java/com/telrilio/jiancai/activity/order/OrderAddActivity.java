/*
 * Collects a new order on one screen and sends it to the web service as a chain of asynchronous
 * calls. The customer is either typed in or chosen on another screen, which fills and locks the
 * customer fields and sets cusId. Products come back one at a time from a product screen into
 * proInfos, which ProAdapter shows. On submit, canSubmit validates and the submit view is
 * disabled. If cusId is null, CreateCustomerNew runs first and its numeric reply becomes cusId;
 * CreateOrderNew then returns an order number, and addProduct posts each product in turn from the
 * previous call's success callback. onOrderAdded closes the screen, and fail re-enables submit.
 */
package com.telrilio.jiancai.activity.order;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.ChoiceDesignerActivity;
import com.telrilio.jiancai.adapter.OrderSearchPopAdapter;
import com.telrilio.jiancai.dialog.DateDialog;
import com.telrilio.jiancai.soap.CustomerSoap;
import com.telrilio.jiancai.util.CheckUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.SuperfluityWithInfo;
import com.telrilio.jiancai.util.TimeUtil;
import com.telrilio.jiancai.util.UserUtil;
import com.telrilio.jiancai.util.ViewHolder;
import com.telrilio.jiancai.view.TriTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

/**
 * 新增订单：填写（或选择已有）客户、订单基本信息和商品，提交后生成订单
 */
public class OrderAddActivity extends Activity implements View.OnClickListener {

	/**
	 * Application context, used for toasts, preferences and inflating rows.
	 */
	protected Context context;
	protected SharedPreferences sp;
	/**
	 * id is the signed-in user's id from preferences and is sent as the creator. salesId starts
	 * equal to it and changes only when a salesperson is picked from the popup.
	 */
	protected String id, shopName, salesId;
	/**
	 * Read from the launching intent. It is false when the extra is absent, which leaves the
	 * salesperson fixed.
	 */
	protected boolean isKeeper;
	/**
	 * createCustomer also sets it from the server's reply. If the order call then fails, a second
	 * submit skips creating the customer and goes straight to createOrder.
	 */
	protected String cusId;// 已有客户的编号，新客户为null

	protected ImageView ivBack;
	protected TextView tvSubmit, tvChoiceCus, tvCusFrom, tvOrderDate, tvPreDate,
			tvChoiceDesigner, tvAddPro;
	protected EditText etCusName, etCusTel, etCusAr, etCusAddr, etCusMemo,
			etMemo, etDesigner, etDesignerTel, etContact, etContactTel,
			etInstallAr, etInstallAddr;
	protected Button btYear, btMonth, btDay, btContact;
	protected TriTextView ttvSales;
	protected ListView lvPro;

	/**
	 * Each map holds proClass, proName, proPrice, proNum, proMemo and proId as strings, and
	 * proFeatures as a list of string maps. addProduct posts them in list order.
	 */
	private List<HashMap<String, Object>> proInfos;// 所添加的商品
	private ProAdapter proAdapter;
	/**
	 * Handed to UserUtil when the salesperson popup opens. A row click reads the id at the same
	 * position, so ids and rows must line up.
	 */
	private List<String> userIds;
	private DateDialog mDateDialog;
	/**
	 * Must be set before mDateDialog is shown, because the dialog's callback writes into whatever
	 * view this points to.
	 */
	private TextView tvDate;// 正在选择日期的控件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_add);
		ExitApplication.getInstance().addActivity(this);
		// initVars must run first, because initViews reads sp, isKeeper and proInfos.
		initVars();
		initViews();
	}

	private void initVars() {
		context = getApplicationContext();
		// Missing keys read as empty strings.
		sp = context.getSharedPreferences("Jiancai", MODE_PRIVATE);
		id = sp.getString("id", "");
		shopName = sp.getString("shopname", "");
		isKeeper = getIntent().getBooleanExtra("isKeeper", false);
		salesId = id;
		proInfos = new ArrayList<HashMap<String, Object>>();
		userIds = new ArrayList<String>();
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_order_add_back);
		tvSubmit = (TextView) findViewById(R.id.tv_order_add_submit);
		tvChoiceCus = (TextView) findViewById(R.id.tv_order_add_choicecustomer);
		etCusName = (EditText) findViewById(R.id.et_order_add_cusname);
		etCusTel = (EditText) findViewById(R.id.et_order_add_custel);
		etCusAr = (EditText) findViewById(R.id.et_order_add_cusar);
		etCusAddr = (EditText) findViewById(R.id.et_order_add_cusaddr);
		etCusMemo = (EditText) findViewById(R.id.et_order_add_cusamemo);
		btYear = (Button) findViewById(R.id.bt_order_add_year);
		btMonth = (Button) findViewById(R.id.bt_order_add_month);
		btDay = (Button) findViewById(R.id.bt_order_add_day);
		tvCusFrom = (TextView) findViewById(R.id.tv_order_add_cusfrom_choice);
		tvOrderDate = (TextView) findViewById(R.id.tv_order_add_choice_orderdate);
		tvPreDate = (TextView) findViewById(R.id.tv_order_add_choice_predate);
		etMemo = (EditText) findViewById(R.id.et_order_add_memo);
		etDesigner = (EditText) findViewById(R.id.et_order_add_designer);
		tvChoiceDesigner = (TextView) findViewById(R.id.tv_order_add_choicedesigner);
		etDesignerTel = (EditText) findViewById(R.id.et_order_add_designer_tel);
		etContact = (EditText) findViewById(R.id.et_order_add_contact);
		btContact = (Button) findViewById(R.id.bt_order_add_contact);
		etContactTel = (EditText) findViewById(R.id.et_order_add_contact_tel);
		ttvSales = (TriTextView) findViewById(R.id.ttv_order_add_sales);
		etInstallAr = (EditText) findViewById(R.id.et_order_add_installar);
		etInstallAddr = (EditText) findViewById(R.id.et_order_add_installaddr);
		tvAddPro = (TextView) findViewById(R.id.tv_order_add_addproduct);
		lvPro = (ListView) findViewById(R.id.lv_order_add_proinfo);

		// Both dates start as today, so an untouched form still sends an order date and an install
		// date.
		tvOrderDate.setText(TimeUtil.getToday());
		tvPreDate.setText(TimeUtil.getToday());
		ttvSales.setText(sp.getString("showname", ""));
		ttvSales.setClickable(isKeeper);// 只有管家可以指定销售人员
		// The adapter reads proInfos directly. onActivityResult calls notifyDataSetChanged after
		// each add.
		proAdapter = new ProAdapter();
		lvPro.setAdapter(proAdapter);

		View[] views = { ivBack, tvSubmit, tvChoiceCus, btYear, btMonth, btDay,
				tvCusFrom, tvOrderDate, tvPreDate, tvChoiceDesigner, btContact,
				ttvSales, tvAddPro };
		for (View view : views) {
			view.setOnClickListener(this);
		}
		// Repeated here because setOnClickListener makes a view clickable again. Without this line
		// a non-keeper could open the salesperson popup.
		ttvSales.setClickable(isKeeper);// 注册监听后再设置，只有管家可以指定销售人员
		// The anonymous subclass adds one step to the dialog's callback: after the superclass
		// handles the pick, its date field is copied into the view tvDate names.
		mDateDialog = new DateDialog(this) {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				super.onDateSet(view, year, monthOfYear, dayOfMonth);
				tvDate.setText(date);
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_order_add_back:
			finish();
			break;
		case R.id.tv_order_add_submit:
			// Disabling the submit view blocks a second submission while the network chain runs.
			// Only fail turns it back on; success finishes the activity.
			if (canSubmit()) {
				tvSubmit.setEnabled(false);
				// A null cusId means the customer was typed in, so the customer must be created
				// first to get an id.
				if (cusId == null) {
					createCustomer();
				} else {
					createOrder();
				}
			}
			break;
		case R.id.tv_order_add_choicecustomer:
			Intent choiceIntent = new Intent(this, OrderAddChoiceCusActivity.class);
			choiceIntent.putExtra("id", id);
			// Request code 1; onActivityResult accepts only result code 2 for it.
			startActivityForResult(choiceIntent, 1);
			break;
		case R.id.bt_order_add_year:
		case R.id.bt_order_add_month:
		case R.id.bt_order_add_day:
			// All three birthday buttons open the same picker, and the picker sets all three.
			showBirthdayDialog();
			break;
		case R.id.tv_order_add_cusfrom_choice:
			showPopupwindow(tvCusFrom, new String[] { "自然进店", "朋友介绍",
					"设计师推荐", "广告", "其他" });
			break;
		case R.id.tv_order_add_choice_orderdate:
			// tvDate is pointed at the target before the dialog shows, so the shared callback
			// writes into the right view.
			tvDate = tvOrderDate;
			mDateDialog.showDataPickerDialog(tvOrderDate);
			break;
		case R.id.tv_order_add_choice_predate:
			tvDate = tvPreDate;
			mDateDialog.showDataPickerDialog(tvPreDate);
			break;
		case R.id.tv_order_add_choicedesigner:
			// Request code 4 pairs with result code 1 in onActivityResult.
			startActivityForResult(new Intent(this, ChoiceDesignerActivity.class), 4);
			break;
		case R.id.bt_order_add_contact:// 联系人同客户
			// Copies the current text once; later edits to the customer fields are not mirrored.
			etContact.setText(etCusName.getText());
			etContactTel.setText(etCusTel.getText());
			break;
		case R.id.ttv_order_add_sales:
			// A null item list switches showPopupwindow into salesperson mode.
			showPopupwindow(ttvSales, null);
			break;
		case R.id.tv_order_add_addproduct:
			// Request code 3 pairs with result code 3 in onActivityResult.
			startActivityForResult(new Intent(this, OrderAddProductActivity.class), 3);
			break;
		default:
			break;
		}
	}

	/**
	 * 选择客户生日，按身份证日期格式 yyyy-mm-dd 保存
	 */
	private void showBirthdayDialog() {
		// Opens at 1980-01-01, since month 0 is January. DatePicker months are zero-based, so
		// month + 1 is shown: picking 5 March 1990 sets 1990, 3 and 5.
		new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						btYear.setText(Integer.toString(year));
						btMonth.setText(Integer.toString(month + 1));
						btDay.setText(Integer.toString(day));
					}
				}, 1980, 0, 1).show();
	}

	/**
	 * 弹出选择框：items为null时选择销售人员
	 */
	private void showPopupwindow(final TextView tv, String[] items) {
		View view = getLayoutInflater().inflate(R.layout.order_search_popupwindow, null, false);
		final ListView lv = (ListView) view.findViewById(R.id.lv_order_search_popupwidow);
		if (items != null) {
			lv.setAdapter(new OrderSearchPopAdapter(items, false, context));
		} else {
			// The anonymous subclass leaves toListView empty. The popup list is filled through
			// getUsersToPopupWindow, which also receives userIds.
			UserUtil userUtil = new UserUtil() {
				@Override
				public void toListView(SoapObject soapObject, ListView lv) {
				}
			};
			userUtil.getUsersToPopupWindow(shopName, userIds, lv, context);
		}
		// The popup is as wide as the anchor view and is focusable, so it takes input until it is
		// dismissed.
		final PopupWindow pw = new PopupWindow(view, tv.getMeasuredWidth(),
				LayoutParams.WRAP_CONTENT, true);
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		pw.showAsDropDown(tv);
		// Captured as final so the click listener knows which mode it serves.
		final boolean isSales = items == null;
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
				tv.setText(lv.getItemAtPosition(position).toString());
				if (isSales) {
					// Only the salesperson popup updates salesId. The clicked position indexes
					// userIds directly.
					salesId = userIds.get(position);
				}
				pw.dismiss();
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is read without a null check, so every matching result code must come with an
		// intent.
		if (requestCode == 1 && resultCode == 2) {// 选择了已有客户
			showCustomer(data.getStringExtra("nameId"));
		} else if (requestCode == 3 && resultCode == 3) {// 添加了商品
			// Each listed extra is read as a string, and a missing one is stored as null.
			// proFeatures is later cast to a list of string maps in addProduct and getView.
			HashMap<String, Object> pro = new HashMap<String, Object>();
			String[] keys = { "proClass", "proName", "proPrice", "proNum", "proMemo", "proId" };
			for (String key : keys) {
				pro.put(key, data.getStringExtra(key));
			}
			pro.put("proFeatures", data.getSerializableExtra("proFeatures"));
			proInfos.add(pro);
			proAdapter.notifyDataSetChanged();
		} else if (requestCode == 4 && resultCode == 1) {// 选择了设计师
			etDesigner.setText(data.getStringExtra("designer"));
			etDesignerTel.setText(data.getStringExtra("designerTel"));
		}
	}

	/**
	 * 按客户编号显示已有客户的信息，客户信息不再可改
	 */
	private void showCustomer(final String customerId) {
		// Runs on the thread pool executor, so it does not wait behind other AsyncTasks on the
		// serial executor.
		new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				return new CustomerSoap("GetCutomerInfoByCustomerIDNew", customerId).getSoap();
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				// A reply that carries an info property counts as an error, as does a null from
				// getSoap.
				if (result == null || result.hasProperty("info")) {
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
					return;
				}
				HashMap<String, String> cusInfo = new HashMap<String, String>();
				String[] keys = { "CUSTOMERID", "CUSTOMERNAME", "CUSTOMERTEL",
						"CUSTOMERAR", "CUSTOMERADDR", "CMEMO", "IDCARD", "CSOURCE" };
				for (String key : keys) {
					// A missing key becomes empty. The text anyType{}, which ksoap2 prints for an
					// empty SOAP field, is also mapped to empty.
					String value = result.hasProperty(key) ? result.getProperty(key).toString().trim() : "";
					cusInfo.put(key, "anyType{}".equals(value) ? "" : value);
				}
				setCustomer(cusInfo);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 填入已有客户（CUSTOMERID、CUSTOMERNAME 等）
	 */
	protected void setCustomer(HashMap<String, String> cusInfo) {
		// CUSTOMERID must be present, because trim on null throws. showCustomer puts every key it
		// lists into the map.
		cusId = cusInfo.get("CUSTOMERID").trim();
		EditText[] ets = { etCusName, etCusTel, etCusAr, etCusAddr, etCusMemo };
		String[] keys = { "CUSTOMERNAME", "CUSTOMERTEL", "CUSTOMERAR", "CUSTOMERADDR", "CMEMO" };
		for (int i = 0; i < ets.length; i++) {
			// Each field is filled and then disabled, so the chosen customer's data cannot be
			// edited here.
			ets[i].setText(cusInfo.get(keys[i]) == null ? "" : cusInfo.get(keys[i]).trim());
			ets[i].setEnabled(false);
		}
		// IDCARD is split on '-', so '1985-3-12' fills the three buttons. A value without exactly
		// three parts leaves them unchanged.
		String[] birth = (cusInfo.get("IDCARD") == null ? "" : cusInfo.get("IDCARD")).split("-");
		if (birth.length == 3) {
			btYear.setText(birth[0]);
			btMonth.setText(birth[1]);
			btDay.setText(birth[2]);
		}
		// The source replaces the shown text only when it is non-blank.
		if (cusInfo.get("CSOURCE") != null && !"".equals(cusInfo.get("CSOURCE").trim())) {
			tvCusFrom.setText(cusInfo.get("CSOURCE").trim());
		}
		// Disabling tvChoiceCus means a customer can be chosen only once on this screen.
		View[] views = { btYear, btMonth, btDay, tvCusFrom, tvChoiceCus };
		for (View view : views) {
			view.setEnabled(false);
		}
		// The contact defaults to the customer.
		etContact.setText(etCusName.getText());
		etContactTel.setText(etCusTel.getText());
	}

	private boolean canSubmit() {
		EditText[] ets = { etCusName, etCusTel, etCusAr, etCusAddr, etCusMemo,
				etMemo, etDesigner, etDesignerTel, etContact, etContactTel,
				etInstallAr, etInstallAddr };
		String[] names = { "客户姓名", "客户电话", "客户小区", "客户地址", "客户备注",
				"订单备注", "设计师", "设计师电话", "联系人", "联系电话", "安装小区", "安装地址" };
		// All twelve fields are passed with their labels. A true answer stops submission;
		// CheckUtil handles the message.
		if (CheckUtil.checkHasQution(context, ets, names)) {
			return false;
		}
		// Only the first two entries, name and telephone, are required. The bound of 2 depends on
		// their position at the start of ets and names.
		for (int i = 0; i < 2; i++) {
			if ("".equals(ets[i].getText().toString().trim())) {
				Toast.makeText(context, names[i] + "不能为空", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		// matches needs the whole trimmed text to be digits: '13800000000' passes, while
		// '138-0000' and '+86138' fail.
		if (!Pattern.compile("[0-9]+").matcher(etCusTel.getText().toString().trim()).matches()) {
			Toast.makeText(context, "客户电话只能为数字", Toast.LENGTH_SHORT).show();
			return false;
		}
		// At least one product is required.
		if (proInfos.size() == 0) {
			Toast.makeText(context, "请添加商品", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 新客户：先建立订单客户，得到客户编号后建立订单
	 */
	private void createCustomer() {
		final HashMap<String, String> hValues = new HashMap<String, String>();
		// The birthday is joined from the three button texts, for example '1980-1-1'. Untouched
		// buttons are joined with their current texts.
		String birth = btYear.getText() + "-" + btMonth.getText() + "-" + btDay.getText();
		String csource = tvCusFrom.getText().toString();
		String[] keys = { "customername", "customertel", "customeraddr", "customerar",
				"salesuserid", "customermemo", "createuserid", "shopname", "idcard",
				"csource", "orderdate", "installdate" };
		String[] values = { text(etCusName), text(etCusTel), text(etCusAddr), text(etCusAr),
				salesId, text(etCusMemo), id, shopName, birth,
				"请选择".equals(csource) ? "" : csource, text(tvOrderDate), text(tvPreDate) };
		for (int i = 0; i < keys.length; i++) {
			hValues.put(keys[i], values[i]);
		}
		new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				return new CustomerSoap("CreateCustomerNew", hValues).getSoap();
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				// A reply counts as success only when info is all digits, and that number becomes
				// cusId. Any other text is shown as the error; a missing reply shows 请重试.
				String info = result != null && result.hasProperty("info")
						? result.getProperty("info").toString().trim() : "";
				if (Pattern.compile("[0-9]+").matcher(info).matches()) {
					cusId = info;
					createOrder();
				} else {
					fail("".equals(info) ? "请重试" : info);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 建立订单，返回新订单编号后逐个添加商品
	 */
	protected void createOrder() {
		String[] keys = { "customerid", "salesuserid", "createuserid", "shopname",
				"orderdate", "installdate", "designer", "designertel", "contactname",
				"contacttel", "ordermemo", "installar", "installaddr" };
		// cusId is set by now, either from a chosen customer or from createCustomer.
		String[] values = { cusId, salesId, id, shopName, text(tvOrderDate),
				text(tvPreDate), text(etDesigner), text(etDesignerTel), text(etContact),
				text(etContactTel), text(etMemo), text(etInstallAr), text(etInstallAddr) };
		SuperUtil superUtil = new SuperUtil();
		superUtil.setSuperfluityWithInfo(new SuperfluityWithInfo() {
			@Override
			public void doMoreThingsWithSoap(String info) {
				// The reply must be all digits to count as the new order number. addProduct then
				// starts at index 0 with it.
				if (Pattern.compile("[0-9]+").matcher(info).matches()) {
					addProduct(info, 0);
				} else {
					fail(info);
				}
			}
		});
		// A failed call shows 请重试 and re-enables submit.
		superUtil.setFailSuperfluity(failSuperfluity("请重试"));
		superUtil.getInfoNew(keys, values, "CreateOrderNew");
	}

	/**
	 * 把第index个商品加入订单orderId，全部加入后返回
	 */
	@SuppressWarnings("unchecked")
	private void addProduct(final String orderId, final int index) {
		// Ends the recursion. With 3 products the calls run for indexes 0, 1 and 2, and index 3
		// finishes the screen. Each call comes from the previous call's success callback, so
		// products are posted strictly one after another.
		if (index == proInfos.size()) {
			onOrderAdded();
			return;
		}
		HashMap<String, Object> pro = proInfos.get(index);
		String featureName = "", featureValue = "";
		List<HashMap<String, String>> features = (List<HashMap<String, String>>) pro.get("proFeatures");
		// Features are sent only for class '0' items, joined with commas in matching order.
		// Features color=white and size=large give 'color,size' and 'white,large'.
		if ("0".equals(pro.get("proClass")) && features != null) {
			for (int i = 0; i < features.size(); i++) {
				featureName += (i == 0 ? "" : ",") + features.get(i).get("featureName");
				featureValue += (i == 0 ? "" : ",") + features.get(i).get("feature");
			}
		}
		String[] keys = { "orderid", "shopproductid", "sclass", "shopname", "amount",
				"money", "memo", "featurename", "featurevalue" };
		String[] values = { orderId, (String) pro.get("proId"), (String) pro.get("proClass"),
				shopName, (String) pro.get("proNum"), (String) pro.get("proPrice"),
				(String) pro.get("proMemo"), featureName, featureValue };
		SuperUtil superUtil = new SuperUtil();
		superUtil.setSuperfluity(new Superfluity() {
			@Override
			public void doMoreThings() {
				addProduct(orderId, index + 1);
			}
		});
		// A product failure stops the chain, and later products are not sent. The screen still
		// ends as added, because the order already exists by this point.
		superUtil.setFailSuperfluity(new Superfluity() {
			@Override
			public void doMoreThings() {
				Toast.makeText(context, "商品添加失败，请在订单详情中添加", Toast.LENGTH_SHORT).show();
				onOrderAdded();
			}
		});
		superUtil.getOkInfoNew(keys, values, "AddNewProductForOrder");
	}

	/**
	 * 订单已生成：通知上一页刷新
	 */
	protected void onOrderAdded() {
		Toast.makeText(context, "订单已生成", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		intent.putExtra("isAddOrder", true);
		// The calling screen receives result code 2 with isAddOrder set to true.
		setResult(2, intent);
		finish();
	}

	/**
	 * Wraps fail in a Superfluity, so a fixed message can serve as a failure callback.
	 */
	private Superfluity failSuperfluity(final String info) {
		return new Superfluity() {
			@Override
			public void doMoreThings() {
				fail(info);
			}
		};
	}

	private void fail(String info) {
		// Re-enabling submit lets the user retry, and any cusId already obtained is kept.
		tvSubmit.setEnabled(true);
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}

	private String text(TextView tv) {
		return tv.getText().toString().trim();
	}

	/**
	 * 已添加商品的列表，无商品时显示一行“暂无商品”
	 */
	class ProAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With no products the list still reports one row: the empty placeholder.
			return proInfos.size() == 0 ? 1 : proInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// The placeholder row has no item and returns null.
			return proInfos.size() == 0 ? null : proInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep the placeholder layout from being recycled into a product row,
			// and the reverse.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return proInfos.size() == 0 ? 1 : 0;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (proInfos.size() == 0) {
				// A recycled view comes only from the same view type, so a non-null convertView
				// here is already the placeholder.
				return convertView != null ? convertView : LayoutInflater.from(context)
						.inflate(R.layout.item_order_add_proinfo_empty, null);
			}
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_order_add_proinfo, null);
			}
			HashMap<String, Object> pro = proInfos.get(position);
			// ViewHolder caches each lookup in the row's tag, so recycled rows skip findViewById.
			TextView tvName = ViewHolder.get(convertView, R.id.tv_order_add_proname);
			TextView tvClass = ViewHolder.get(convertView, R.id.tv_order_add_proclass);
			TextView tvNum = ViewHolder.get(convertView, R.id.tv_order_add_pronum);
			TextView tvPrice = ViewHolder.get(convertView, R.id.tv_order_add_proprice);
			TextView tvMemo = ViewHolder.get(convertView, R.id.tv_order_add_promemo);
			TextView tvFeature = ViewHolder.get(convertView, R.id.tv_order_add_profeatrue);
			tvName.setText((String) pro.get("proName"));
			// Class '0' is shown as 定制; any other value is shown as 非定制.
			tvClass.setText("0".equals(pro.get("proClass")) ? "定制" : "非定制");
			tvNum.setText((String) pro.get("proNum"));
			tvPrice.setText((String) pro.get("proPrice"));
			tvMemo.setText((String) pro.get("proMemo"));
			String feature = "";
			List<HashMap<String, String>> features = (List<HashMap<String, String>>) pro.get("proFeatures");
			if ("0".equals(pro.get("proClass")) && features != null) {
				for (HashMap<String, String> f : features) {
					// Each feature adds 'name:value ' to the text. After the final trim this gives
					// 'color:white size:large'.
					feature += f.get("featureName") + ":" + f.get("feature") + " ";
				}
			}
			tvFeature.setText(feature.trim());
			return convertView;
		}
	}
}
