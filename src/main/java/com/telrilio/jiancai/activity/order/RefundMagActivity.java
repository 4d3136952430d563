/*
 * Shows a shop's refund orders in a list, where the user can sort them, filter them by text or by
 * an order-date range, and open one order's detail screen. onCreate first asks AccessUtil whether
 * the user is the keeper, and only in that callback are variables, views and the callback built
 * and the first load started. getAllRefund sends a request map to OrderUtil together with a
 * Superfluity whose doMoreThings shows refundInfos. Sorting and date picking change orderby or the
 * date fields and reload. Text filtering runs locally into searchInfos, and isSearchShown records
 * which of the two lists the ListView shows, so a tapped position is read from that list.
 */
package com.telrilio.jiancai.activity.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.RefundMagAdapter;
import com.telrilio.jiancai.util.AccessUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.OrderUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class RefundMagActivity extends Activity implements View.OnClickListener, TextWatcher,
		AdapterView.OnItemClickListener, DatePickerDialog.OnDateSetListener {

	private Context context;
	/**
	 * Set from AccessUtil's answer; true sends "0" for both sales-user filters in getAllRefund,
	 * false sends "1" and this user's id.
	 */
	private boolean isKeeper;
	private SharedPreferences sp;
	private String userId;
	// view
	private ImageView ivBack, ivSearch;
	private TextView tvSearchReDate, tvPopupAsc, tvPopupDesc;
	private ListView lvRefund;
	private LinearLayout llSearch;
	private EditText etSearch;
	// vars 变量
	private boolean isSearOpen;
	/**
	 * True while the ListView shows searchInfos, false after each load shows refundInfos;
	 * onItemClick relies on it to index the right list.
	 */
	private boolean isSearchShown;
	private List<HashMap<String, String>> searchInfos,refundInfos;
	private OrderUtil mOrderUtil;
	private String shopName;
	private Superfluity mRefundSuperfluity;
	/**
	 * Column keys read from each row. onTextChanged joins them into one string and onItemClick
	 * picks fields by index (0, 7, 8, 18, 23), so reordering this array changes what those lines
	 * read.
	 */
	private String[] soapKeys;
	private String orderby, searchkey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_refund_mag);
		// 单例的应用管理器，记录创建过的activity，以便退出整个程序
		ExitApplication.getInstance().addActivity(this);
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		userId = sp.getString("id", "");
		AccessUtil au = new AccessUtil(context) {
			@Override
			public void finishForAccess(Boolean access) {
				// A null answer means the access check gave no result; the activity closes instead
				// of loading with an unknown role.
				if (access != null) {
					isKeeper = access;
					// initVars must run before getAllRefund, which reads shopName, orderby and the
					// date fields, and initVarsAfter must run before it because it builds the
					// callback passed to OrderUtil.
					initVars();
					initViews();
					initVarsAfter();
					getAllRefund();
				} else {
					finish();
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		au.isKeeper(userId);
	}

	/**
	 * 给变量初始化，不包括控件
	 */
	private void initVars() {
		shopName = sp.getString("shopname", "");
		mOrderUtil = new OrderUtil();
		refundInfos = new ArrayList<HashMap<String,String>>();
		orderby = "";
		searchkey = "";
		isSearOpen = false;
		searchInfos = new ArrayList<HashMap<String, String>>();
		soapKeys = new String[] { "ORDERID", "CUSTOMERID", "CUSTOMERNAME",
				"CUSTOMERADDR", "CUSTOMERAR", "IDCARD", "CMEMO",
				"SALESUSERID", "SALESUSERNAME", "DESIGNER", "DESIGNERTEL",
				"CREATETIME", "CONTACTNAME", "CONTACTTEL", "ORDERMEMO",
				"UPDATETIME", "ORDERSTATUS", "SHOPNAME", "ORDERSERIAL",
				"ORDERDATE", "INSTALLDATE", "INSTALLADDR", "INSTALLAR", "PRICE",
				"RETURNDES", "RETMONEY", "RETMODE", "RETURNDATE", "RETURNMEMO" ,"PRODUCTNAME","OTPRICE"};
		// Read only here, so the date picker always opens at the day this ran, not at the last
		// picked date.
		mCalendar = Calendar.getInstance();
		// "0" leaves the date filter flag off until an end date is chosen in onDateSet, which sets
		// it to "1".
		byorderdate = "0";
		orderdates = "2015-1-1";
		orderdatee = "2015-1-1";
	}
	/**
	 * 初始化控件
	 */
	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_refund_mag_back);
		ivSearch = (ImageView) findViewById(R.id.iv_refund_mag_search);
		tvSearchReDate = (TextView) findViewById(R.id.srtv_sort_refund_date);
		tvSearchOrDate = (TextView) findViewById(R.id.bttv_sort_order_date);
		lvRefund = (ListView) findViewById(R.id.lv_refund_mag);
		llSearch = (LinearLayout) findViewById(R.id.ll_refund_mag_search);
		etSearch = (EditText) findViewById(R.id.et_refund_search);
		etSearch.addTextChangedListener(this);
		setListeners();
	}
	/**
	 * 给控件绑定点击事件
	 */
	private void setListeners() {
		ivBack.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
		tvSearchReDate.setOnClickListener(this);
		tvSearchOrDate.setOnClickListener(this);
		lvRefund.setOnItemClickListener(this);
	}
	private void initVarsAfter() {
		// 添加工具类的回调方法
		mRefundSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				// A fresh load replaces any filtered view, so clicks index refundInfos again.
				isSearchShown = false;
				lvRefund.setAdapter(new RefundMagAdapter(context,
						refundInfos));
			}
		};
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_refund_mag_back:
			finish();
			break;
		case R.id.iv_refund_mag_search:
			showSearchDialog();
			break;
		case R.id.srtv_sort_refund_date:
			showSortPopupwindow(tvSearchReDate, "RETURNDATE");
			break;
		case R.id.bttv_sort_order_date:
			showSortPopupwindow(tvSearchOrDate, "ORDERDATE");
			break;

		default:
			break;
		}
	}
	// 获取所有退订单
	private void getAllRefund() {
		String bysalesuserid;
		String salesuserid;
		// 判断是否老板
		if (isKeeper) {
			bysalesuserid = "0";
			salesuserid = "0";
		} else {
			bysalesuserid = "1";
			salesuserid = userId;
		}
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		// Keys and values are parallel arrays of 25 entries each, matched by index. The loop runs
		// over the key count, so a shorter value array throws and a misordered one pairs wrong
		// values with keys.
		String[] soapAttrsKey = new String[]{"byorderid", "orderid", "byorderdate", "orderdates", "orderdatee", "byinstalldate",
				"installdates", "installdatee", "bycustomerid", "customerid", "bysalesuserid", "salesuserid",
				"byorderstatus", "orderstatus", "byshopname", "shopname", "searchkey", "ispager", "pageindex",
				"pagesize", "orderby", "bytotalprice", "totalprices", "totalpricee", "isvalid"};
		String[] soapAttrsValue = new String[]{"0", "0", byorderdate, orderdates, orderdatee, "0",
				"2015-1-1", "2015-1-1", "0", "0", bysalesuserid, salesuserid, "0", "0", "1", shopName,
				searchkey, "0", "0", "0", orderby, "0", "0", "0", "1"};
		int steps = soapAttrsKey.length;
		for (int i = 0; i < steps; i++) {
			soapAttrs.put(soapAttrsKey[i], soapAttrsValue[i]);
		}
		mOrderUtil.setSuperfluity(mRefundSuperfluity);
		mOrderUtil.getAllRefundOfShop(context, soapAttrs, refundInfos, soapKeys);
	}
	/**
	 * 排序弹窗
	 */
	private void showSortPopupwindow(TextView tv, final String attr) {
		View mPopUpWindowView = this.getLayoutInflater().inflate(R.layout.order_mag_popupwindow, null, false);
		tvPopupAsc = (TextView) mPopUpWindowView.findViewById(R.id.tv_ormag_popup_asc);
		tvPopupDesc = (TextView) mPopUpWindowView.findViewById(R.id.tv_ormag_popup_desc);
		tvPopupAsc.setText("升序");
		tvPopupDesc.setText("降序");
		final PopupWindow pw = new PopupWindow(mPopUpWindowView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(mPopUpWindowView);
		// A background is set so that touching outside the window dismisses it, which depends on
		// setOutsideTouchable.
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		pw.setFocusable(false);
		pw.setOutsideTouchable(true);
		pw.showAsDropDown(tv);
		tvPopupAsc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds an order clause from the column name, e.g. tapping descending under the
				// refund-date header gives "RETURNDATE DESC", then reloads with it.
				orderby = attr + " ASC";
				getAllRefund();
				pw.dismiss();
			}
		});
		tvPopupDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderby = attr + " DESC";
				getAllRefund();
				pw.dismiss();
			}
		});
	}
	/**
	 * 弹窗 选择展示输入框和时间选择框
	 */
	private void showSearchDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, DatePickerDialog.THEME_HOLO_LIGHT);
		builder.setTitle("搜索")
				.setItems(new String[] { "模糊搜索", "时间搜索" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									// Hiding the bar does not restore the full list; whatever the
									// last filter showed stays until a reload.
									if (!isSearOpen) {
										llSearch.setVisibility(View.VISIBLE);
										isSearOpen = true;
									} else {
										llSearch.setVisibility(View.GONE);
										isSearOpen = false;
									}
									break;
								case 1:
									showSetTimeDialog();
									break;
								default:
									break;
								}
								dialog.dismiss();
							}
						});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Rebuilds the filter on each keystroke from the loaded rows. Each row's values for all
		// soapKeys are joined and matched as a substring, so typing "Li" keeps a row whose
		// CUSTOMERNAME contains "Li" anywhere. Empty input matches every row.
		searchInfos.clear();
		int steps = refundInfos.size();
		for (int i = 0; i < steps; i++) {
			HashMap<String, String> hashmap = refundInfos.get(i);
			int length = soapKeys.length;
			String refund = "";
			for (int j = 0; j < length; j++) {
				refund = refund + hashmap.get(soapKeys[j]);
			}
			boolean isContain = refund.contains(s);
			if (isContain) {
				searchInfos.add(hashmap);
			}
		}
		// Set even for empty input, so clicks keep reading searchInfos, which then holds every
		// row.
		isSearchShown = true;
		lvRefund.setAdapter(new RefundMagAdapter(context, searchInfos));
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	// ---------------------------------------------以下为按时间段搜索-------------------------------------------------------------------------
	private String flag;
	private Calendar mCalendar;
	/**
	 * Kept so onDateSet can write the chosen dates onto this dialog's buttons.
	 */
	private AlertDialog mAlertDialog;
	private String beginDate, endDate;
	private String orderdates;
	private String orderdatee;
	private String byorderdate;
	private TextView tvSearchOrDate;

	/**
	 * 弹窗 选择开始(结束)时间
	 */
	private void showSetTimeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				DatePickerDialog.THEME_HOLO_LIGHT);
		builder.setTitle("按订单时间搜索")
				.setPositiveButton("结束时间",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showDataPickerDialog();
								// Setting the Dialog superclass's private mShowing to true lets
								// the dismiss that follows a button click close the dialog. If the
								// field cannot be found, the exception is only printed and the
								// normal button handling stays.
								flag = "end";
								Field field;
								try {
									field = dialog.getClass().getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						})
				.setNegativeButton("开始时间",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showDataPickerDialog();
								flag = "start";
								Field field;
								try {
									field = dialog.getClass().getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									// mShowing set to false makes the automatic dismiss after this
									// click return early, so the dialog stays open and the end
									// time can be chosen next.
									field.set(dialog, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	/**
	 * 弹窗展示日期选择
	 */
	public void showDataPickerDialog() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				DatePickerDialog.THEME_HOLO_LIGHT, this,
				mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// flag is null until a button in showSetTimeDialog sets it, and that happens before the
		// picker can report a date.
		switch (flag) {
		case "start":
			// monthOfYear is zero-based and nothing is zero-padded, so year 2016, month 0, day 5
			// gives "2016-1-5".
			beginDate = Integer.toString(year) + "-"
					+ Integer.toString(monthOfYear + 1) + "-"
					+ Integer.toString(dayOfMonth);
			// Picking a start date only labels the button; no reload happens until an end date is
			// picked.
			mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(
					beginDate);
			break;
		case "end":
			endDate = Integer.toString(year) + "-"
					+ Integer.toString(monthOfYear + 1) + "-"
					+ Integer.toString(dayOfMonth);
			mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
					.setText(endDate);
			// Once switched on, the date filter stays on for later sorts too, because nothing sets
			// byorderdate back to "0".
			byorderdate = "1";
			if (beginDate != null) {
				// Without a picked start date, the earlier orderdates value stays as the lower
				// bound.
				orderdates = beginDate;
			}
			orderdatee = endDate;
			getAllRefund();
			break;
		default:
			break;
		}
	}

	// --------------------------------------------以下为查看订单详细信息----------------------------------------
	/*
	 * @params parent这个参数指代的是你点击的是那一个ListView;
	 * 
	 * @params view这个参数指代的是你点击的那个item（在listview里的话就代表的是你点击的哪一行）;
	 *
	 * @params position这个参数是你点击的那一行在listview里的位置，从0开始;
	 *
	 * @params id这个参数是你点击的那一行的行id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(RefundMagActivity.this,
				OrderDetailActivity.class);
		// position counts rows of whichever list the adapter was last given, so it must index the
		// same list or it can point at a different order or go out of range.
		if (isSearchShown) {
			intent.putExtra("orderId", searchInfos.get(position)
					.get(soapKeys[0]));
			intent.putExtra("orderserial", searchInfos.get(position)
					.get(soapKeys[18]));
			intent.putExtra("salesid", searchInfos.get(position)
					.get(soapKeys[7]));
			intent.putExtra("salesname", searchInfos.get(position)
					.get(soapKeys[8]));
			intent.putExtra("orderprice", searchInfos.get(position).get(soapKeys[23]));
		} else {
			intent.putExtra("orderId", refundInfos.get(position).get(soapKeys[0]));
			intent.putExtra("orderserial", refundInfos.get(position).get(
					soapKeys[18]));
			intent.putExtra("salesid", refundInfos.get(position).get(soapKeys[7]));
			intent.putExtra("salesname", refundInfos.get(position).get(soapKeys[8]));
			intent.putExtra("orderprice", refundInfos.get(position).get(soapKeys[23]));
		}
		// Marks the detail screen as opened from refunds and passes the role, with request code 1.
		intent.putExtra("isfromrefund", true);
		intent.putExtra("isKeeper",isKeeper);
		startActivityForResult(intent, 1);
	}

}
