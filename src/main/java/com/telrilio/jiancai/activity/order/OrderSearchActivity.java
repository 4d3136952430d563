/*
 * Collects order search filters (keyword, customer, salesperson, payment status, order status,
 * order and install date ranges, price range) and returns them to the caller as a HashMap extra
 * with result code 1. onCreate asks AccessUtil whether the stored user id is a keeper, and only
 * inside that callback are the views bound and the date dialog built, so every click handler
 * depends on the callback having run with a non-null answer. Dropdown popups fill a ListView
 * either from fixed label arrays or, through the inner CustomerUtil and UserUtil subclasses, from
 * SOAP results; these store parallel id arrays that the item-click handler indexes by row
 * position. Date fields are filled through DateDialog, with dateflag naming the field that
 * receives the picked date.
 */
package com.telrilio.jiancai.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.telrilio.jiancai.util.AccessUtil;
import com.telrilio.jiancai.util.CheckUtil;
import com.telrilio.jiancai.util.CustomerUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.UserUtil;
import com.telrilio.jiancai.view.BelowTriTextView;
import com.telrilio.jiancai.view.RightTextView;
import com.telrilio.jiancai.view.TriTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class OrderSearchActivity extends Activity implements View.OnClickListener {
	private Context context;

	private ImageView ivOrderSearchBack;
	private TextView tvOrderSearchSubmit;
	private EditText etOrderSearch; // 关键字
	private BelowTriTextView bbtvOrderSearchCusname; // 客户名称
	private BelowTriTextView bbtvOrderSearchSales; // 销售人员
	private BelowTriTextView bbtvOrderSearchPricestatus; // 支付状态
	private TriTextView ttvOrderSearchOrstatus; // 订单状态
	private RightTextView rtvOrderSearchOrdates; // 下单开始日期
	private TextView tvOrderSearchOrdatee; // 下单结束日期
	private RightTextView rtvOrderSearchPredates; // 预安装开始日期
	private TextView tvOrderSearchPredatee; // 预安装结束日期
	private EditText etPricem; // 最小金额
	private EditText etPricel; // 最大金额
	private AccessUtil accessUtil;
	private CustomerUtil mCustomerUtil;

	private SharedPreferences sp;
	private String id;
	private String shopname;
	/**
	 * Null until finishForAccess assigns it; initViews unboxes it, so it must be set before
	 * initViews runs.
	 */
	private Boolean isKeeper;
	private List<HashMap<String, String>> cusInfos;

	private DateDialog mDateDialog;
	/**
	 * Holds one of "orderstart", "orderend", "prestart" or "preend". onClick sets it just before
	 * opening the picker, and onDateSet switches on it to choose the target field.
	 */
	private String dateflag; // datePickerDialog分辨哪个输入框的标识
	/**
	 * Payment code derived from the chosen label: "3" for all states, "0" unpaid, "1" partly paid,
	 * "2" paid in full.
	 */
	private String paytatus; // 支付状态标识
	/**
	 * Order status code "0" to "3", in the same order as the status labels in the popup.
	 */
	private String status; // 订单状态标识

	private String cusId;
	/**
	 * Filled by OrderSearchCustomer.toListView in the same order as the popup rows, so a clicked
	 * row position indexes straight into it.
	 */
	private String[] nameIds; // 客户姓名标识集合

	private String userId; // 用户id
	private String[] userIds; // 用户id集合

	private Superfluity mCusSuperfluity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_search);
		ExitApplication.getInstance().addActivity(this);

		// The application context is used for preferences, toasts and popup adapters.
		context = getApplication();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		id = sp.getString("id", "");
		shopname = sp.getString("shopname", "");
		// Empty defaults; submitIntent sends cusId and userId only after the matching label has
		// changed from its placeholder.
		cusId = "";
		userId = "";

		accessUtil = new AccessUtil(context) {

			@Override
			public void finishForAccess(Boolean access) {
				// A null answer means the access check failed, so the screen closes and asks the
				// user to retry instead of binding views.
				if (access != null) {
					isKeeper = access;
					cusInfos = new ArrayList<HashMap<String, String>>();
					// isKeeper is assigned on the line above first because initViews uses it to
					// decide whether the salesperson field is shown.
					initViews();
					initVarsAfter();
				} else {
					finish();
					Toast.makeText(OrderSearchActivity.this.context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Starts the keeper check; views and dialogs are set up only in finishForAccess above.
		accessUtil.isKeeper(id);

	}

	/**
	 * @Title: initViews
	 * @Description: 初始化视图
	 */
	private void initViews() {
		ivOrderSearchBack = (ImageView) findViewById(R.id.iv_order_search_back);
		tvOrderSearchSubmit = (TextView) findViewById(R.id.tv_order_search_submit);
		etOrderSearch = (EditText) findViewById(R.id.et_order_search);
		bbtvOrderSearchCusname = (BelowTriTextView) findViewById(R.id.bttv_order_search_cusname);
		bbtvOrderSearchSales = (BelowTriTextView) findViewById(R.id.bttv_order_search_sales);
		// Non-keepers get no salesperson filter, so the field is removed from the layout.
		if (isKeeper == false) {
			bbtvOrderSearchSales.setVisibility(View.GONE);
		}
		bbtvOrderSearchPricestatus = (BelowTriTextView) findViewById(R.id.bttv_order_search_orpricestatus);
		ttvOrderSearchOrstatus = (TriTextView) findViewById(R.id.ttv_order_search_orstatus);
		rtvOrderSearchOrdates = (RightTextView) findViewById(R.id.rtv_order_search_ordates);
		tvOrderSearchOrdatee = (TextView) findViewById(R.id.tv_order_search_ordatee);
		rtvOrderSearchPredates = (RightTextView) findViewById(R.id.rtv_order_search_predates);
		tvOrderSearchPredatee = (TextView) findViewById(R.id.tv_order_search_predatee);
		etPricem = (EditText) findViewById(R.id.et_pricem);
		etPricel = (EditText) findViewById(R.id.et_pricel);

		ivOrderSearchBack.setOnClickListener(this);
		tvOrderSearchSubmit.setOnClickListener(this);
		etOrderSearch.setOnClickListener(this);
		bbtvOrderSearchCusname.setOnClickListener(this);
		bbtvOrderSearchSales.setOnClickListener(this);
		bbtvOrderSearchPricestatus.setOnClickListener(this);
		ttvOrderSearchOrstatus.setOnClickListener(this);
		rtvOrderSearchOrdates.setOnClickListener(this);
		tvOrderSearchOrdatee.setOnClickListener(this);
		rtvOrderSearchPredates.setOnClickListener(this);
		tvOrderSearchPredatee.setOnClickListener(this);
		etPricem.setOnClickListener(this);
		etPricel.setOnClickListener(this);
	}

	/**
	 * @Title: initVarsAfter
	 * @Description: 完成其他数据的加载
	 */
	private void initVarsAfter() {
		mDateDialog = new DateDialog(OrderSearchActivity.this) {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				super.onDateSet(view, year, monthOfYear, dayOfMonth);
				// Copies the inherited date text into whichever field dateflag names; an
				// unrecognised flag changes nothing.
				switch (dateflag) {
				case "orderstart":
					rtvOrderSearchOrdates.setText(date);
					break;
				case "orderend":
					tvOrderSearchOrdatee.setText(date);
					break;
				case "prestart":
					rtvOrderSearchPredates.setText(date);
					break;
				case "preend":
					tvOrderSearchPredatee.setText(date);
					break;
				default:
					break;
				}
			}
		};
		mCusSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {

			}
		};

	}

	/**
	 * @param requstcode
	 * @param title
	 * @param tv
	 * @Description: 跳转到日历控件
	 */
	private void toCalendar(int requstcode, String title, TextView tv) {
		Intent intent = new Intent(OrderSearchActivity.this,
				CalendarActivity.class);
		intent.putExtra("title", title);
		// The placeholder texts "开始" and "结束" mean no date has been picked yet, so the calendar
		// gets an empty initial date instead of the placeholder.
		if (tv.getText().equals("开始") || tv.getText().equals("结束")) {
			intent.putExtra("initDate", "");
		} else {
			intent.putExtra("initDate", tv.getText());
		}
		// The request code decides which field onActivityResult fills: 1 and 2 are the order start
		// and end, 3 and 4 the install start and end.
		startActivityForResult(intent, requstcode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_order_search_back:
			finish();
			break;
		case R.id.tv_order_search_submit:// 提交数据
			// Returns only when validation passes; the caller receives result code 1 with the
			// searchAttrs map.
			if (canSubmit()) {
				setResult(1, submitIntent());
				finish();
			}
			break;
		case R.id.bttv_order_search_cusname:
			showOrderSearchPopupwindow("customers", false, context,
					bbtvOrderSearchCusname);
			break;
		case R.id.bttv_order_search_sales:
			showOrderSearchPopupwindow("users", false, context,
					bbtvOrderSearchSales);
			break;
		case R.id.bttv_order_search_orpricestatus:
			showOrderSearchPopupwindow("paytatus", false, context,
					bbtvOrderSearchPricestatus);
			break;
		case R.id.ttv_order_search_orstatus:
			showOrderSearchPopupwindow("status", false, context,
					ttvOrderSearchOrstatus);
			break;
		case R.id.rtv_order_search_ordates:
			// The flag must be set before the picker opens, because onDateSet reads it to find the
			// target field.
			dateflag = "orderstart";
			mDateDialog.showDataPickerDialog(rtvOrderSearchOrdates);
			break;
		case R.id.tv_order_search_ordatee:
			dateflag = "orderend";
			mDateDialog.showDataPickerDialog(tvOrderSearchOrdatee);
			break;
		case R.id.rtv_order_search_predates:
			dateflag = "prestart";
			mDateDialog.showDataPickerDialog(rtvOrderSearchPredates);
			break;
		case R.id.tv_order_search_predatee:
			dateflag = "preend";
			mDateDialog.showDataPickerDialog(tvOrderSearchPredatee);
			break;
		}
	}

	/**
	 * @return
	 * @Description: 判断是否能提交
	 */
	private boolean canSubmit() {
		boolean result = true;
		EditText[] editTexts = new EditText[] { etOrderSearch, etPricel, etPricem };
		String[] names = new String[] { "关键字", "最小金额", "最大金额" };
		// Each EditText is paired by index with a label in names; submission is allowed only when
		// checkHasQution returns false.
		result = !CheckUtil.checkHasQution(context, editTexts, names);
		return result;
	}

	/**
	 * @return
	 * @Description: 将要提交的信息包装为intent对象
	 */
	private Intent submitIntent() {
		Intent intent = new Intent(OrderSearchActivity.this,
				OrderMagActivity.class);

		HashMap<String, String> hsSearchkey = new HashMap<String, String>();

		TextView[] views = new TextView[] { etOrderSearch,
				rtvOrderSearchOrdates, tvOrderSearchOrdatee,
				rtvOrderSearchPredates, tvOrderSearchPredatee, etPricem,
				etPricel};

		String searchkey = etOrderSearch.getText().toString();
		hsSearchkey.put("searchkey", searchkey);

		// Each dropdown filter compares its shown text with its placeholder label. A changed label
		// sets the by-flag to "1" and sends the stored id; an unchanged one sends flag "0" and id
		// "0". For example, picking the third customer sends bycustomerid "1" and customerid
		// nameIds[2].
		if (!"客户姓名".equals(bbtvOrderSearchCusname.getText().toString().trim())) {
			hsSearchkey.put("bycustomerid", "1");
			hsSearchkey.put("customerid", cusId);
		} else {
			hsSearchkey.put("bycustomerid", "0");
			hsSearchkey.put("customerid", "0");
		}

		if (!"销售人员".equals(bbtvOrderSearchSales.getText().toString().trim())) {
			hsSearchkey.put("bysalesuserid", "1");
			hsSearchkey.put("salesuserid", userId);
		} else {
			hsSearchkey.put("bysalesuserid", "0");
			hsSearchkey.put("salesuserid", "0");
		}
		if (!"支付状态".equals((bbtvOrderSearchPricestatus.getText().toString()
				.trim()))) {
			// Payment status has no by-flag. The placeholder sends "3", the same code as choosing
			// "全部状态", so both mean no payment filter.
			hsSearchkey.put("paystatus", paytatus);
		}else {
			hsSearchkey.put("paystatus", "3");
		}
		if (!"订单状态".equals(ttvOrderSearchOrstatus.getText().toString().trim())) {
			hsSearchkey.put("byorderstatus", "1");
			hsSearchkey.put("orderstatus", status);
		} else {
			hsSearchkey.put("byorderstatus", "0");
			hsSearchkey.put("orderstatus", "0");
		}
		String orderStart=rtvOrderSearchOrdates.getText().toString().trim();
		String orderEnd = tvOrderSearchOrdatee.getText().toString().trim();
		// An unpicked date keeps its placeholder, which is replaced by a wide bound (1900-1-1 for
		// a start, 2100-1-1 for an end), so leaving both unset spans that whole range.
		if ("开始".equals(orderStart)){
			orderStart="1900-1-1";
		}
		hsSearchkey.put("orderdates", orderStart);
		if ("结束".equals(orderEnd)){
			orderEnd="2100-1-1";
		}
		hsSearchkey.put("orderdatee", orderEnd);
		String installStart = rtvOrderSearchPredates.getText().toString()
				.trim();
		String installEnd = tvOrderSearchPredatee.getText().toString().trim();
		if ("开始".equals(installStart)){
			installStart="1900-1-1";
		}
		hsSearchkey.put("installdates", installStart);
		if ("结束".equals(installEnd)){
			installEnd="2100-1-1";
		}
		hsSearchkey.put("installdatee", installEnd);
		String pricelow=etPricem.getText().toString().trim();
		String pricehigh = etPricel.getText().toString().trim();
		// Empty price fields fall back to "0" for the low bound and "1000000000" for the high
		// bound. The low bound comes from etPricem and the high bound from etPricel.
		if ("".equals(pricelow)){
			pricelow="0";
		}
		hsSearchkey.put("totalprices", pricelow);
		if ("".equals(pricehigh)){
			pricehigh="1000000000";
		}
		hsSearchkey.put("totalpricee", pricehigh);

		// HashMap is Serializable, so the whole filter map travels as a single extra under
		// "searchAttrs".
		intent.putExtra("searchAttrs", hsSearchkey);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 fills a field, and the request code picks which one, matching the
		// codes toCalendar passes to startActivityForResult.
		if (resultCode == 1) {
			switch (requestCode) {
			case 1:
				rtvOrderSearchOrdates.setText(data.getExtras().getString("date"));
				break;
			case 2:
				tvOrderSearchOrdatee.setText(data.getExtras().getString("date"));
				break;
			case 3:
				rtvOrderSearchPredates.setText(data.getExtras().getString("date"));
				break;
			case 4:
				tvOrderSearchPredatee.setText(data.getExtras().getString("date"));
				break;
			}
		}
	};

	/**
	 * @param flag
	 * @param isEmpty
	 * @param context
	 * @param tv
	 * @Description: 订单搜索弹出popupwindow
	 */
	private void showOrderSearchPopupwindow(final String flag, Boolean isEmpty,
			Context context, final TextView tv) {
		LayoutInflater inflater = getLayoutInflater();
		View mPopUpWindowView = inflater.inflate(
				R.layout.order_search_popupwindow, null, false);
		final ListView lv = (ListView) mPopUpWindowView
				.findViewById(R.id.lv_order_search_popupwidow);

		// Customers and users are loaded into lv by the inner helper subclasses from a SOAP
		// result. The two status cases use fixed labels whose order matches the codes decoded in
		// the click handler.
		switch (flag) {
		case "customers":
			OrderSearchCustomer osc = new OrderSearchCustomer();
			osc.getAllCustomerToListView(lv, id, isKeeper, "1",shopname);
			break;
		case "users":
			OrderSearchUser osu = new OrderSearchUser();
			osu.getAllUsersToListView(shopname, lv,"LoadAllUserInfoByShopNameNew");
			break;
		case "paytatus":
			String[] pricestatus = { "全部状态", "未支付", "部分支付", "已付清" };
			lv.setAdapter(new OrderSearchPopAdapter(pricestatus, false, context));
			break;
		case "status":
			String[] status = { "已下单", "已测量", "部分安装", "全部完成" };
			lv.setAdapter(new OrderSearchPopAdapter(status, false, context));
			break;

		}

		// The popup is as wide as the anchor field's measured width and is focusable, so it takes
		// input until a row is picked.
		final PopupWindow pw = new PopupWindow(mPopUpWindowView,
				tv.getMeasuredWidth(), LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(mPopUpWindowView);
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		pw.setFocusable(true);
		pw.setOutsideTouchable(false);

		pw.showAsDropDown(tv);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row text becomes the field's label, which is also the text submitIntent
				// compares with the placeholder.
				tv.setText(lv.getItemAtPosition(position).toString());
				// 将选中的文字转换为接口所需的状态码
				switch (flag) {
				case "customers":
					// Valid only while nameIds and the rows come from the same toListView call,
					// because the position indexes the parallel array.
					cusId = nameIds[position];
					break;
				case "users":
					userId = userIds[position];
					break;
				case "paytatus":
					// The code is read back from the label just set on tv; for example "部分支付"
					// becomes "1".
					paytatus = bbtvOrderSearchPricestatus.getText().toString().trim();
					switch (paytatus) {
					case "全部状态":
						paytatus = "3";
						break;
					case "未支付":
						paytatus = "0";
						break;
					case "部分支付":
						paytatus = "1";
						break;
					case "已付清":
						paytatus = "2";
						break;
					}
					break;
				case "status":
					// Same label-to-code step as payment status; for example "已测量" becomes "1".
					status = ttvOrderSearchOrstatus.getText().toString().trim();
					switch (status) {
					case "已下单":
						status = "0";
						break;
					case "已测量":
						status = "1";
						break;
					case "部分安装":
						status = "2";
						break;
					case "全部完成":
						status = "3";
						break;
					}
					break;
				}
				// The popup closes after every pick, whichever list it showed.
				pw.dismiss();
			}
		});

	}

	/**
	 * @Description: 订单查询界面客户popwindow
	 */
	class OrderSearchCustomer extends CustomerUtil {

		@Override
		public void toListView(SoapObject soapObject, ListView lv) {
			List<String> names = new ArrayList<String>();
			names.clear();
			if (soapObject != null) {
				if (soapObject.getPropertyCount() != 0) {
					// nameIds is replaced only when the result has rows, so it always has the same
					// length as the list it backs.
					nameIds = new String[soapObject.getPropertyCount()];
					for (int i = 0; i < soapObject.getPropertyCount(); i++) {
						SoapObject temp = (SoapObject) soapObject.getProperty(i);
						String name = temp.getProperty("CUSTOMERNAME").toString().trim();
						nameIds[i] = temp.getProperty("CUSTOMERID").toString().trim();
						names.add(name);
					}
					lv.setAdapter(new OrderSearchPopAdapter(names, false, OrderSearchActivity.this.context));

				} else {
					Toast.makeText(OrderSearchActivity.this.context, "暂无客户", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(OrderSearchActivity.this.context, "暂无客户", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void finishThings(SoapObject soapObject) {

		}

		@Override
		public void setSearchAttrs(String[] values, List<String> attrs) {

		}

	}
	
	/**
	 * @Description: 订单查询界面销售人员popwindow
	 *
	 */
	class OrderSearchUser extends UserUtil {

		@Override
		public void toListView(SoapObject soapObject, ListView lv) {
			List<String> names = new ArrayList<String>();
			names.clear();
			if (soapObject != null) {
				if (soapObject.getPropertyCount() != 0) {
					// userIds is sized to the row count, so the row position in the click handler
					// stays within bounds.
					userIds = new String[soapObject.getPropertyCount()];
					for (int i = 0; i < soapObject.getPropertyCount(); i++) {
						SoapObject temp = (SoapObject) soapObject.getProperty(i);
						String name = temp.getProperty("SHOWNAME").toString().trim();
						userIds[i] = temp.getProperty("USERID").toString().trim();
						names.add(name);
					}
					lv.setAdapter(new OrderSearchPopAdapter(names, false, OrderSearchActivity.this.context));

				} else {
					Toast.makeText(OrderSearchActivity.this.context, "暂无销售人员", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(OrderSearchActivity.this.context, "暂无销售人员", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
