/*
 * Records an after-sales service entry for an order. onCreate reads the order and salesperson
 * values from the launching Intent and the stored login values, then puts them into the
 * serviceInfo map, which every handler shares, and shows them in the form. The date dialog, the
 * charger and product popups and the servicer chooser each write their choice back into that map.
 * On submit, canSubmit validates the form, then modifyServiceInfo copies the text fields into the
 * map, then getAttrs renames the keys to lowercase before ServiceUtil.createOrderServiceInfo sends
 * them.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.ProductUtil;
import com.telrilio.jiancai.util.ServiceUtil;
import com.telrilio.jiancai.util.TimeUtil;
import com.telrilio.jiancai.util.UserUtil;
import com.telrilio.jiancai.view.BelowTriTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Serves as the click listener for all its own clickable views; onClick dispatches on the view id.
 */
public class OrderDetailAddServiceInfoActivity extends Activity implements OnClickListener{
	
	private ImageView ivBack;
	private TextView tvServiceDate;
	private TextView tvServicerChoice;
	private TextView tvAdd;
	private TextView tvOrderSerial;
	private EditText etServicer;
	private EditText etServicerTel;
	private EditText etServiceContent;
	private EditText etServiceMemo;
	private EditText etServicePrice;
	private BelowTriTextView bttvProduct;
	private String orderId;
	private String orderserial;
	//应用的context
	private Context context;
	//获得应用配置文件
	private SharedPreferences sp;
	private String updateUserId;
	private String shopName;
	private String flag;
	private DateDialog mDateDialog;
	
	private BelowTriTextView bttvCharger;
	private String salesName;
	private String salesId;
	/**
	 * Form state under uppercase keys. It is seeded during onCreate, updated by the date dialog
	 * and the popup item clicks, and read by getAttrs on submit.
	 */
	private HashMap<String, String> serviceInfo;
	/**
	 * Filled by ProductUtil when the product popup opens. onItemClick indexes it by list position,
	 * so its rows must line up with the list items.
	 */
	private List<HashMap<String, String>> products;
	/**
	 * Holds user ids matched by position to the charger list items, read as userIds.get(position)
	 * when one is picked.
	 */
	private List<String> userIds;
	private Boolean isKeeper;
	
	private List<String> orderProId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_add_serviceinfo);
		ExitApplication.getInstance().addActivity(this);
		initVars();
		initObjects();
		initViews();
		initVarsAfter();
		showServiceInfo();
	}

	/**
	 * Every read goes through getExtras(), so the launching Intent must carry extras.
	 */
	private void initVars() {
		serviceInfo = new HashMap<>();
		orderserial = this.getIntent().getExtras().getString("orderserial");
		orderId = this.getIntent().getExtras().getString("orderId");
		salesId = this.getIntent().getExtras().getString("salesId");
		serviceInfo.put("SALESUSERID", salesId);
		salesName = this.getIntent().getExtras().getString("salesName");
		orderserial = this.getIntent().getExtras().getString("orderserial");
		// getBoolean returns false when the key is absent, so a caller that omits isKeeper gets a
		// read-only charger field.
		isKeeper = this.getIntent().getExtras().getBoolean("isKeeper");
		context = this.getApplicationContext();
		/*
		 * 拿到当前登录商店名称和用户id
		 */
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		// Both values default to an empty string when no login has been stored.
		shopName = sp.getString("shopname", "");
		updateUserId = sp.getString("id", "");
		products = new ArrayList<>();
		userIds = new ArrayList<>();
	}
	
	
	/**
	 * Only resultCode 1 answering request 1 (the servicer chooser started in onClick) is handled;
	 * it fills the servicer name and phone, and any other result is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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
	
	private void initObjects() {
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_order_detail_addserviceinfo_back);
		tvServiceDate = (TextView) findViewById(R.id.tv_order_detail_add_servicedate);
		// Defaults the date to today so that SERVICETIME has a value even if the date dialog is
		// never opened.
		tvServiceDate.setText(getNowTime());
		serviceInfo.put("SERVICETIME", tvServiceDate.getText().toString().trim());
		tvAdd = (TextView) findViewById(R.id.tv_order_detail_addserviceinfo_submit);
		tvOrderSerial = (TextView) findViewById(R.id.tv_order_detail_add_ordererial);
		tvServicerChoice = (TextView) findViewById(R.id.tv_service_add_servicerchoice);
		bttvCharger = (BelowTriTextView) findViewById(R.id.bttv_order_detail_add_servicecharger);
		// For non-keepers the charger field is disabled so it cannot open the popup, and it is
		// styled as plain text; setBackground exists only from API 16, hence the version check.
		if (!isKeeper) {
			bttvCharger.setEnabled(false);
			bttvCharger.setTextColor(Color.BLACK);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				bttvCharger.setBackground(null);
			}
		}
		bttvProduct = (BelowTriTextView) findViewById(R.id.bttv_order_detail_add_serviceproduct);
		etServicer = (EditText) findViewById(R.id.et_order_detail_add_servicer);
		etServicerTel = (EditText) findViewById(R.id.et_order_detail_add_servicertel);
		etServiceContent = (EditText) findViewById(R.id.et_order_detail_add_servicecontent);
		etServiceMemo = (EditText) findViewById(R.id.et_order_detail_add_servicememo);
		etServicePrice = (EditText) findViewById(R.id.et_order_detail_add_serviceprice);
		setListeners();
	}

	private void setListeners() {
		tvServiceDate.setOnClickListener(this);
		tvAdd.setOnClickListener(this);
		bttvCharger.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		bttvProduct.setOnClickListener(this);
		tvServicerChoice.setOnClickListener(this);
	}
	
	private void initVarsAfter() {
		// After the superclass handler runs, the inherited date value is both shown and stored as
		// SERVICETIME, so the label and the map stay in step.
		mDateDialog = new DateDialog(OrderDetailAddServiceInfoActivity.this) {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				super.onDateSet(view, year, monthOfYear, dayOfMonth);
				tvServiceDate.setText(date);
				serviceInfo.put("SERVICETIME", date);
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_order_detail_addserviceinfo_back:
			this.finish();
			break;
		// modifyServiceInfo must run before getAttrs, or the typed servicer, phone, fee and
		// content would be missing from the request.
		case R.id.tv_order_detail_addserviceinfo_submit:
			if (canSubmit()) {
				modifyServiceInfo();
				ServiceUtil serviceUtil = new ServiceUtil();
				HashMap<String, String> attrs = getAttrs(serviceInfo);
				serviceUtil.createOrderServiceInfo(attrs, serviceInfo, this);
			}
			break;
		case R.id.tv_order_detail_add_servicedate:
			mDateDialog.showDataPickerDialog(tvServiceDate);
			break;
		case R.id.bttv_order_detail_add_servicecharger:
			// The flag tells showPopupwindow which list to load and which map keys an item click
			// updates.
			flag = "charger";
			showPopupwindow(flag, context, bttvCharger);
			break;
		case R.id.tv_service_add_servicerchoice:
			// Request code 1 is the one onActivityResult checks for.
			Intent servicerIntent = new Intent(OrderDetailAddServiceInfoActivity.this, ChoiceServicerActivity.class);
			startActivityForResult(servicerIntent, 1);
			break;
		case R.id.bttv_order_detail_add_serviceproduct:
			flag = "product";
			showPopupwindow(flag, context, bttvProduct);
			break;
		default:
			break;
		}
		
	}
	


	
	/**
	 * keys and values are paired by index, so they must keep the same length and order; each
	 * values entry is cast to EditText. SERVICEDESC is always sent as an empty string.
	 */
	private void modifyServiceInfo() {
		String[] keys = {
				"SERVICEWORKER",
				"WORKERTEL",
				"SERVICEFEE",
				"SERVICECONTENT"
		};
		Object[] values = {
				etServicer,
				etServicerTel,
				etServicePrice,
				etServiceContent
		};
		for (int i = 0; i < keys.length; i++) {
			String value = ((EditText)values[i]).getText().toString();
			serviceInfo.put(keys[i], value);
		}
		String value = "";
		serviceInfo.put("SERVICEMEMO", etServiceMemo.getText().toString());
		serviceInfo.put("SERVICEDESC", value);
	}

	/**
	 * Builds the request by taking keys[i] from serviceInfo.get(values[i]); for example,
	 * "workertel" receives the value stored under WORKERTEL. A key that was never stored yields
	 * null; ORDERPRODID, for instance, is set only by the product popup.
	 */
	private HashMap<String, String> getAttrs(HashMap<String, String> serviceInfo) {
		HashMap<String, String> result = new HashMap<>();
		String[] keys = {
				"salesuserid",
				"servicetime",
				"serviceworker",
				"workertel",
				"servicecontent",
				"orderid",
				"orderprodid",
				"servicedesc",
				"servicememo",
				"servicefee",
				"updateuserid",
				"shopname"
		};
		String[] values = {
				"SALESUSERID",
				"SERVICETIME",
				"SERVICEWORKER",
				"WORKERTEL",
				"SERVICECONTENT",
				"ORDERID",
				"ORDERPRODID",
				"SERVICEDESC",
				"SERVICEMEMO",
				"SERVICEFEE",
				"UPDATEUSERID",
				"SHOPNAME"
		};
		for (int i = 0; i < keys.length; i++) {
			result.put(keys[i], serviceInfo.get(values[i]));
		}
		return result;
	}
	
	/**
	 * 选择日期后将结果通过Intent传回
	 * @param requstcode	传回的类型（区别为哪个textView）
	 * @param title	选择页面的标题
	 * @param tv	现textview
	 */
	private void toCalendar(int requstcode, String title, TextView tv) {
		Intent intent = new Intent(OrderDetailAddServiceInfoActivity.this, CalendarActivity.class);
		intent.putExtra("title", title);
		if (!(tv.getText().equals("请选择日期"))) {
			intent.putExtra("initDate", tv.getText());
		} else {
			intent.putExtra("initDate", "");
		}
		startActivityForResult(intent, requstcode);
	}


	/**
	 * 显示售后信息各项值
	 */
	private void showServiceInfo() {
		//需要显示的值对应的键
		String[] showkeys = {
				"SALESUSERNAME",
				"ORDERSERIAL"
		};
		// These puts must precede the display loop, because that loop reads SALESUSERNAME and
		// ORDERSERIAL back out of the map.
		serviceInfo.put("ORDERID", orderId);
		serviceInfo.put("ORDERSERIAL", orderserial);
		serviceInfo.put("SALESUSERID", salesId);
		serviceInfo.put("SALESUSERNAME", salesName);
		serviceInfo.put("SHOPNAME", shopName);
		serviceInfo.put("UPDATEUSERID", updateUserId);
		//需要显示的值
		Object[] showvalues = {
				bttvCharger,
				tvOrderSerial
		};
		// Pairs showkeys[i] with showvalues[i], putting the salesperson name on the charger field
		// and the serial on its label.
		for (int i = 0; i < showkeys.length; i++) {
			((TextView)showvalues[i]).setText(serviceInfo.get(showkeys[i]));
		}
	}


	/**
	 * Inflates a list layout and has UserUtil or ProductUtil fill it, along with userIds or
	 * products, then shows it as a focusable drop-down as wide as the anchor's measured width. The
	 * anonymous subclasses leave their callbacks empty. The final flag parameter hides the field
	 * of the same name, so the item listener uses the value passed in.
	 */
	private void showPopupwindow(final String flag, Context context, final TextView tv) {
		View mPopUpWindowView = getLayoutInflater().inflate(R.layout.order_search_popupwindow, null, false);
		// 获取poplayout界面的ListView，并获取其item，添加点击事件，当item被点击时返回数据
		// 并退出Popwindow
		final ListView lv = (ListView) mPopUpWindowView
				.findViewById(R.id.lv_order_search_popupwidow);
		
		switch (flag) {
		case "charger":
			UserUtil userUtil = new UserUtil() {
				
				@Override
				public void toListView(SoapObject soapObject, ListView lv) {
					
				}
			};
			userUtil.getUsersToPopupWindow(shopName, userIds, lv, context);
			break;
			
		case "product":
			ProductUtil productUtil = new ProductUtil() {

				@Override
				public void toListView(SoapObject soapObject, ListView lv) {

				}
				
				@Override
				public void finishThings(SoapObject soapObject) {

				}
			};
			HashMap<String, String> hashMap = new HashMap<>();
			hashMap.put("orderid", orderId);
			hashMap.put("shopname", shopName);
			hashMap.put("mode", "1");
			productUtil.getServiceProductNameByIdToListView(hashMap, lv, products, context);
			break;

		default:
			break;
		}
		
		final PopupWindow pw = new PopupWindow(mPopUpWindowView, tv.getMeasuredWidth(),
				LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(mPopUpWindowView);
		pw.setBackgroundDrawable(new BitmapDrawable(this.getResources(), (Bitmap) null));
		pw.setFocusable(true);
		pw.setOutsideTouchable(false);
		pw.showAsDropDown(tv);
		
		
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The picked text replaces the anchor's text, which canSubmit later compares
				// against the "请选择" placeholder.
				tv.setText(lv.getItemAtPosition(position).toString());
				
				switch (flag) {
				
				case "charger":
					serviceInfo.put("SALESUSERNAME", lv.getItemAtPosition(position).toString());
					// Position lookups assume userIds and products were filled in the same order
					// as the list items.
					serviceInfo.put("SALESUSERID", userIds.get(position));
					break;
				
				case "product":
					serviceInfo.put("ORDERPRODID", products.get(position).get("ORDERPRODID"));
					break;
					
				default:
					break;
				}
				// Dismissing after every pick allows only one choice each time the popup opens.
				pw.dismiss();
			}
		});

	}
	/**
	 * Calendar.MONTH is zero-based, hence the +1; month and day are zero-padded, so month index 2
	 * and day 5 give "-03-05" after the year.
	 */
	private String getNowTime() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DATE);
		
		String strYear = Integer.toString(year);
		String strMonth;
		if (monthOfYear + 1 < 10) {
			strMonth = "0" + Integer.toString(monthOfYear + 1);
		} else {
			strMonth = Integer.toString(monthOfYear + 1);
		}
		String strDay;
		if (dayOfMonth < 10) {
			strDay = "0" + Integer.toString(dayOfMonth);
		} else {
			strDay = Integer.toString(dayOfMonth);
		}
		String date = strYear + "-" + strMonth + "-" + strDay;
		return date;
	}
	
	/**
	 * Checks run in order: the date through TimeUtil.isAfterToday, then CheckUtil.checkHasQution
	 * on the four fields, then emptiness, then the product choice. The first failure returns
	 * false, so only one problem is reported at a time.
	 */
	private boolean canSubmit() {
		boolean result = true;
		String installDate = tvServiceDate.getText().toString();
		result = TimeUtil.isAfterToday(context, result, installDate, "安装日期");
		if (!result) {
			return result;
		}
		EditText[] editTexts = {
				etServicer,
				etServicerTel,
				etServiceContent,
				etServicePrice
		};
		String[] names = {
				"服务人员",
				"服务电话",
				"服务内容",
				"服务费用"
		};
		boolean hasQution = CheckUtil.checkHasQution(context, editTexts, names);
		if (hasQution) {
			return false;
		}
		
		EditText[] editTextsEmpty = {
				etServicer,
				etServicerTel,
				etServiceContent,
				etServicePrice
		};
		String[] namesEmpty = {
				"服务人员",
				"服务电话",
				"服务内容",
				"服务费用"
		};
		// Checks fields in array order and toasts only the first empty one; text of only spaces is
		// not treated as empty here.
		for (int i = 0, step = editTextsEmpty.length; i < step; i++) {
			if ("".equals(editTextsEmpty[i].getText().toString())) {
				Toast.makeText(context, namesEmpty[i] + "不能为空", Toast.LENGTH_SHORT).show();
				result = false;
				return result;
			}
		}
		
		// The label still holding "请选择" means no product was picked from the popup, so ORDERPRODID
		// would be absent from the request.
		if ("请选择".equals(bttvProduct.getText().toString().trim())) {
			Toast.makeText(context, "请选择需服务的商品", Toast.LENGTH_SHORT).show();
			result = false;
			return result;
		}
		
		return result;
	}
}
