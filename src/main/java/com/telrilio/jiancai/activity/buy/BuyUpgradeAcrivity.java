/*
 * Shows a shop's current plan and lets the user pick an upgrade, either a longer renewal period or
 * a higher headcount, priced by a server query before payment. onCreate loads the shop identity
 * from SharedPreferences, binds the views, builds the callback objects, and then requests the
 * current plan into creditInfo. Choosing a class in the first popup sets accountFlag and the label
 * that decides which options the second popup lists. Choosing an option there sends a plan code to
 * getPrice, which fills payInfo; its success callback shows the amount. The buy button only
 * proceeds once that amount is no longer "0", and it then forwards local and server values to
 * PrePayActivity.
 */
package com.telrilio.jiancai.activity.buy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.ItemAdapter;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.LoginUtil;
import com.telrilio.jiancai.util.PayMoneyUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All screen state lives in instance fields shared by the click handlers, the popup listeners and
 * the Superfluity callbacks, so the order in which the user taps decides which fields are filled.
 */
public class BuyUpgradeAcrivity extends Activity implements View.OnClickListener {

	/**
	 * 返回按钮
	 */
	private ImageView ivBack;

	/**
	 * 显示商家名称
	 */
	private TextView tvShowName;

	/**
	 * 使用权限
	 */
	private TextView tvCreditUser;

	/**
	 * 商家后台名称
	 */
	private TextView tvShopName;

	/**
	 * 到期时间
	 */
	private TextView tvEndTime;

	/**
	 * 套餐选项
	 */
	private TextView tvClass;

	/**
	 * 套餐内容的str
	 */
	private TextView tvAccountStr;

	/**
	 * 套餐内容
	 */
	private TextView tvAccount;

	/**
	 * 总金额
	 */
	private TextView tvTotalPrice;

	/**
	 * 商家id
	 */
	private String shopid;

	/**
	 * 套餐内容的布局
	 */
	private LinearLayout llAccount;

	/**
	 * 获取sp
	 */
	private SharedPreferences sp;

	/**
	 * showname
	 */
	private String showName;

	/**
	 * shopname
	 */
	private String shopName;

	/**
	 * 管理员id
	 */
	private String adminId;

	/**
	 * 去支付按钮
	 */
	private Button btBuy;

	/**
	 * 全局变量Context
	 */
	private Context context;

	/**
	 * Intent
	 */
	private Intent mIntent;

	/**
	 * 套餐
	 */
	private String buyname;

	/**
	 * 选择的继续付费时间
	 */
	private String selectmonth;

	/**
	 * 选中的人数
	 */
	private String selectlimit;

	/**
	 * LoginUtil
	 */
	private LoginUtil mLoginUtil;

	/**
	 * Superfluity
	 */
	private Superfluity mCreditSuperfluity;
	/**
	 * Failure callback for the current-plan query; its body is empty, so the plan views simply
	 * stay unfilled.
	 */
	private Superfluity mFailSuperfluity;

	/**
	 * 套餐类型标记："time" 或 "person"
	 */
	private String accountFlag;

	/**
	 * PayMoneyUtil
	 */
	private PayMoneyUtil mPayMoneyUtil;

	/**
	 * Superfluity
	 */
	private Superfluity mPaySuperfluity;

	/**
	 * totalprice
	 */
	private String[] totalPrice;

	/**
	 * 总价
	 */
	private String finalTotalPrice;

	/**
	 * 新增人数总价
	 */
	private String[][] prices;

	/**
	 * creditInfo
	 */
	private HashMap<String, String> creditInfo;

	/**
	 * payInfo
	 */
	private HashMap<String, String> payInfo;

	/**
	 * Superfluity
	 */
	private Superfluity mGetPriceSuperfluity;
	/**
	 * Failure callback for the plan-price query; its body is empty.
	 */
	private Superfluity mGetPriceFailSuperfluity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_upgrade);
		ExitApplication.getInstance().addActivity(this);

		// The order matters: initViews writes showName and shopName, which initVars loads, and
		// getCreditInfo registers mCreditSuperfluity, which initVarsAfter creates.
		initVars();
		initViews();
		initVarsAfter();
		getCreditInfo();
	}

	/**
	 * 执行方法一：初始化变量
	 */
	private void initVars() {
		// The application context is used for preferences, toasts and the popup adapters.
		this.context = getApplicationContext();
		// Keys missing from the "Jiancai" preferences come back as "", so the later requests then
		// carry empty shop and admin ids.
		this.sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		this.shopid = sp.getString("shopid", "");
		this.showName = sp.getString("showname", "");
		this.shopName = sp.getString("shopname", "");
		this.adminId = sp.getString("id", "");
		this.mLoginUtil = new LoginUtil();
		this.mPayMoneyUtil = new PayMoneyUtil();
		this.creditInfo = new HashMap<String, String>();
		this.totalPrice = new String[1];
		this.payInfo = new HashMap<String, String>();
	}

	/**
	 * 执行方法二：初始化控件
	 */
	private void initViews() {
		this.ivBack = (ImageView) findViewById(R.id.iv_buy_upgrade_back);

		this.tvShowName = (TextView) findViewById(R.id.tv_buy_upgrade_showname);
		tvShowName.setText(showName);

		this.tvCreditUser = (TextView) findViewById(R.id.tv_buy_upgrade_credituser);

		this.tvShopName = (TextView) findViewById(R.id.tv_buy_upgrade_shopname);
		tvShopName.setText(shopName);

		this.tvEndTime = (TextView) findViewById(R.id.tv_buy_upgrade_endtime);

		this.tvClass = (TextView) findViewById(R.id.tv_buy_upgrade_class);

		this.tvAccountStr = (TextView) findViewById(R.id.tv_buy_upgrade_accountstr);

		this.tvAccount = (TextView) findViewById(R.id.tv_buy_upgrade_account);

		this.tvTotalPrice = (TextView) findViewById(R.id.tv_buy_upgrade_totalprice);

		this.btBuy = (Button) findViewById(R.id.bt_buy_upgrade_buy);

		this.llAccount = (LinearLayout) findViewById(R.id.ll_buy_upgrade_account);

		setListeners();

	}

	/**
	 * 设置监听器
	 */
	private void setListeners() {
		this.ivBack.setOnClickListener(this);
		this.tvClass.setOnClickListener(this);
		this.tvAccount.setOnClickListener(this);
		this.btBuy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_buy_upgrade_back:
			finish();
			break;
		case R.id.tv_buy_upgrade_class:
			// Reopening the class choice clears the old option and resets the total to "0", which
			// blocks the buy button until a new price arrives.
			tvAccount.setText("请选择");
			tvTotalPrice.setText("0");
			showClassPopupWindow(context, tvClass);
			break;
		case R.id.tv_buy_upgrade_account:
			// The options offered depend on the class chosen before, read from tvAccountStr in
			// getAccountlist.
			showAccountPopupWindow(context, tvAccount);
			break;
		case R.id.bt_buy_upgrade_buy:
			// A total of "0" means no priced plan yet, either at start or after a class reset, so
			// the user gets a prompt instead of the payment screen.
			if (!"0".equals(tvTotalPrice.getText().toString().trim())) {
				Intent intent = new Intent(this, PrePayActivity.class);
				addIntentExtras(intent);
				startActivity(intent);
			} else {
				Toast.makeText(context, "请选择升级套餐", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 填充Intent
	 * 
	 * @param mIntent
	 */
	private void addIntentExtras(Intent mIntent) {
		// 本地准备的数据
		mIntent.putExtra("adminId", adminId);
		// The local usetime and usernum are derived from accountFlag, the visible option and
		// creditInfo.
		mIntent.putExtra("usetime", getUsetimeOfIntent());
		mIntent.putExtra("shopid", shopid);
		mIntent.putExtra("usernum", getUsernumOfIntent());
		// 后台准备的数据
		mIntent.putExtra("adminId", adminId);
		// An extra written again under the same key replaces the earlier one, so adminId, shopid
		// and usetime end up with the values from this block. Each payInfo.get(...).trim() needs
		// its key to have been filled by getPrice, or it throws.
		mIntent.putExtra("shopid", shopid);
		mIntent.putExtra("usetime", payInfo.get("DES").trim());
		mIntent.putExtra("totalprice", payInfo.get("PAYAMOUNT").trim());
		mIntent.putExtra("month", payInfo.get("MONTH").trim());
		mIntent.putExtra("userlimit", payInfo.get("USERLIMIT").trim());
		mIntent.putExtra("validdate", payInfo.get("VALIDDATE").trim());
		mIntent.putExtra("buyname", buyname);
		// buyname "10" marks a renewal and adds the chosen month count; "11" marks a headcount
		// upgrade and adds the new limit.
		if ("10".equals(buyname)) {
			mIntent.putExtra("selectmonth", selectmonth);
		} else if ("11".equals(buyname)) {
			mIntent.putExtra("selectlimit", selectlimit);
		}
	}

	/**
	 * 执行方法三：初始化控件结束后执行的方法
	 */
	private void initVarsAfter() {
		// LoginUtil is given creditInfo and the soapKeys from getCreditInfo. This callback then
		// reads USERLIMIT and VALIDDATE from that same map.
		mCreditSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				tvCreditUser.setText(creditInfo.get("USERLIMIT").trim() + " 人");
				// Only the first ten characters of VALIDDATE are shown; a shorter value would make
				// substring throw.
				tvEndTime.setText(creditInfo.get("VALIDDATE").trim()
						.substring(0, 10));
			}
		};
		mFailSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
			}
		};
		mPaySuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				tvTotalPrice.setText(totalPrice[0]);
				finalTotalPrice = totalPrice[0];
			}
		};
		mGetPriceSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				// This undoes the unclickable and selected state set when an option is picked.
				// Writing PAYAMOUNT into the total is what moves it away from "0" and lets onClick
				// accept the purchase.
				BuyUpgradeAcrivity.this.btBuy.setClickable(true);
				BuyUpgradeAcrivity.this.btBuy.setSelected(false);
				BuyUpgradeAcrivity.this.tvTotalPrice.setText(payInfo.get(
						"PAYAMOUNT").trim());
			}
		};
		mGetPriceFailSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
			}
		};
	}

	/**
	 * 单位转换：价格除以1000后格式化为两位小数
	 */
	@SuppressWarnings("unused")
	private String convertPrice(String oldPrice) {
		double newPrice = Double.parseDouble(oldPrice) / 1000.0;
		DecimalFormat df = new DecimalFormat("#0.00");
		String newPriceStr = df.format(newPrice);
		return newPriceStr;
	}

	/**
	 * 获取用户的详细套餐信息
	 */
	private void getCreditInfo() {
		// soapKeys name the fields to copy into creditInfo; attrs holds the request parameters,
		// here just the shop id.
		String[] soapKeys = new String[] { "SHOPID", "USERLIMIT", "VALIDDATE",
				"CREDITCLASS", "PAYAMOUNT", "UPDATETIME" };
		HashMap<String, String> attrs = new HashMap<String, String>();
		String[] attrKeys = new String[] { "shopid" };
		String[] attrValues = new String[] { shopid };
		int steps = attrKeys.length;
		for (int i = 0; i < steps; i++) {
			attrs.put(attrKeys[i], attrValues[i]);
		}
		// Both callbacks are set on mLoginUtil before the request so it has them when the result
		// comes back.
		mLoginUtil.setSuperfluity(mCreditSuperfluity);
		mLoginUtil.setFailSuperfluity(mFailSuperfluity);
		mLoginUtil.getCreditInfo(context, attrs, creditInfo, soapKeys);
	}

	/**
	 * 获取新增人员花费的钱
	 * 
	 * @param limit
	 */
	private void getAddPersonTotalPrice(String limit) {
		HashMap<String, String> attrs = new HashMap<String, String>();
		String[] attrKeys = new String[] { "shopid", "limit" };
		String[] attrValues = new String[] { shopid, limit };
		int steps = attrKeys.length;
		for (int i = 0; i < steps; i++) {
			attrs.put(attrKeys[i], attrValues[i]);
		}
		mPayMoneyUtil.setSuperfluity(mPaySuperfluity);
		mPayMoneyUtil.getAddPersonTotalPrice(context, attrs, totalPrice);
	}

	/**
	 * 展示套餐选项的popup
	 * 
	 * @param context
	 * @param tv
	 */
	private void showClassPopupWindow(final Context context, TextView tv) {
		// 装载popUpWindow布局
		View mPopUpWindowView = getLayoutInflater().inflate(
				R.layout.order_search_popupwindow, null, false);
		// 初始化ListView
		final ListView lv = (ListView) mPopUpWindowView
				.findViewById(R.id.lv_order_search_popupwidow);
		// These two labels are compared as text in onItemClick and getAccountlist, so the strings
		// must stay identical in all three places.
		final String[] classStr = new String[] { "续费时间", "升级人数" };
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < 2; i++) {
			HashMap<String, String> hash = new HashMap<String, String>();
			hash.put("class", classStr[i]);
			list.add(hash);
		}
		ItemAdapter mAdapter = new ItemAdapter(list, context, "class");
		lv.setAdapter(mAdapter);
		// 初始化PopUpWindow
		final PopupWindow pw = new PopupWindow(mPopUpWindowView,
				tv.getMeasuredWidth(), LayoutParams.WRAP_CONTENT, true);
		// The popup takes the anchor's measured width so it lines up under the text view it drops
		// from.
		pw.setContentView(mPopUpWindowView);
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		// Focus lets the list inside the popup receive taps.
		pw.setFocusable(true);
		pw.setOutsideTouchable(false);
		// 显示PopUpWindow
		pw.showAsDropDown(tv);
		// 监听器
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The option row stays hidden until a class is chosen, so the second popup cannot
				// open before accountFlag and tvAccountStr are set.
				BuyUpgradeAcrivity.this.llAccount.setVisibility(View.VISIBLE);
				BuyUpgradeAcrivity.this.tvClass
						.setText(((TextView) view.findViewById(R.id.tv_item))
								.getText().toString().trim());
				BuyUpgradeAcrivity.this.tvAccountStr
						.setText(((TextView) view.findViewById(R.id.tv_item))
								.getText().toString().trim());
				// accountFlag is derived from the chosen label. It later selects the price branch
				// in showAccountPopupWindow and the values built for the intent.
				if ("续费时间".equals(BuyUpgradeAcrivity.this.tvAccountStr
						.getText().toString().trim())) {
					BuyUpgradeAcrivity.this.accountFlag = "time";
				} else if ("升级人数".equals(BuyUpgradeAcrivity.this.tvAccountStr
						.getText().toString().trim())) {
					BuyUpgradeAcrivity.this.accountFlag = "person";
				}
				// The popup is dismissed only after the fields are updated.
				pw.dismiss();
			}
		});
	}

	/**
	 * 展示套餐内容的PopupWindow
	 * 
	 * @param context
	 * @param tv
	 */
	private void showAccountPopupWindow(final Context context, TextView tv) {
		// 装载popUpWindow布局
		View mPopUpWindowView = getLayoutInflater().inflate(
				R.layout.order_search_popupwindow, null, false);
		// 初始化ListView
		final ListView lv = (ListView) mPopUpWindowView
				.findViewById(R.id.lv_order_search_popupwidow);
		// The list is rebuilt on every open from the current tvAccountStr and creditInfo.
		ItemAdapter mAdapter = new ItemAdapter(getAccountlist(), context,
				"account");
		lv.setAdapter(mAdapter);
		// 初始化PopUpWindow
		final PopupWindow pw = new PopupWindow(mPopUpWindowView,
				tv.getMeasuredWidth(), LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(mPopUpWindowView);
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		pw.setFocusable(true);
		pw.setOutsideTouchable(false);
		// 显示PopUpWindow
		pw.showAsDropDown(tv);
		// 监听器
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BuyUpgradeAcrivity.this.tvAccount
						.setText(((TextView) view.findViewById(R.id.tv_item))
								.getText().toString().trim());
				// For a renewal the list always holds three rows in a fixed order, so the position
				// is enough. Position 1 ("六个月"), for example, requests plan "11" and records
				// selectmonth "6".
				if ("time".equals(BuyUpgradeAcrivity.this.accountFlag)) {
					BuyUpgradeAcrivity.this.buyname = "10";
					switch (position) {
					case 0:
						// While the price request is pending, the button is made unclickable and
						// marked selected; mGetPriceSuperfluity reverses both.
						BuyUpgradeAcrivity.this.btBuy.setClickable(false);
						BuyUpgradeAcrivity.this.btBuy.setSelected(true);
						getPrice("10");
						selectmonth = "3";
						break;
					case 1:
						BuyUpgradeAcrivity.this.btBuy.setClickable(false);
						BuyUpgradeAcrivity.this.btBuy.setSelected(true);
						getPrice("11");
						selectmonth = "6";
						break;
					case 2:
						BuyUpgradeAcrivity.this.btBuy.setClickable(false);
						BuyUpgradeAcrivity.this.btBuy.setSelected(true);
						getPrice("12");
						selectmonth = "12";
						break;
					}
				} else if ("person".equals(BuyUpgradeAcrivity.this.accountFlag)) {
					// Headcount options vary with the current limit: with USERLIMIT "5" position 0
					// is "6-10人", but with "10" it is ">10人". The text is therefore matched
					// instead of the position; "6-10人" requests plan "13" with limit "10", and
					// ">10人" requests plan "14" with limit "9999".
					BuyUpgradeAcrivity.this.buyname = "11";
					TextView tv = (TextView) view.findViewById(R.id.tv_item);
					if ("6-10人".equals(tv.getText().toString().trim())) {
						BuyUpgradeAcrivity.this.btBuy.setClickable(false);
						BuyUpgradeAcrivity.this.btBuy.setSelected(true);
						getPrice("13");
						selectlimit = "10";
					} else if (">10人".equals(tv.getText().toString().trim())) {
						BuyUpgradeAcrivity.this.btBuy.setClickable(false);
						BuyUpgradeAcrivity.this.btBuy.setSelected(true);
						getPrice("14");
						selectlimit = "9999";
					}
				}
				// Any row dismisses the popup, including when no branch matched and no price was
				// requested.
				pw.dismiss();
			}
		});
	}

	/**
	 * 获取选择续费的时间
	 * 
	 * @param time
	 */
	@SuppressWarnings("unused")
	private String getTime(String time) {
		String result = "";
		switch (time) {
		case "三个月":
			result = "3";
			break;
		case "六个月":
			result = "6";
			break;
		case "十二个月":
			result = "12";
			break;
		}
		return result;
	}

	/**
	 * 初始化选择人数升级套餐的总金额
	 */
	@SuppressWarnings("unused")
	private void initPrices() {
		int[] dims = new int[] { 3, 3 };
		prices = (String[][]) Array.newInstance(String.class, dims);
		String[] line1 = new String[] { "0.1", "0.5", "0.7" };
		String[] line2 = new String[] { "0.6", "0.9", "1.3" };
		String[] line3 = new String[] { "0.6", "0.9", "1.3" };
		for (int i = 0; i < 3; i++) {
			prices[0][i] = line1[i];
		}
		for (int i = 0; i < 3; i++) {
			prices[1][i] = line2[i];
		}
		for (int i = 0; i < 3; i++) {
			prices[2][i] = line3[i];
		}
	}

	/**
	 * 获取选择时间后总价
	 * 
	 * @param timeStr
	 *            选择的时间
	 * @param oldPerson
	 *            原本的人数
	 */
	@SuppressWarnings("unused")
	private String getAddTimeTotalPrice(String timeStr, String oldPerson) {
		int columnIndex = 0;
		int rowIndex = 0;
		int personIndex = 0;
		switch (timeStr) {
		case "3":
			columnIndex = 0;
			break;
		case "6":
			columnIndex = 1;
			break;
		case "12":
			columnIndex = 2;
			break;
		}
		switch (oldPerson) {
		case "1":
			personIndex = 0;
			break;
		case "5":
			personIndex = 1;
			break;
		case "10":
			personIndex = 2;
			break;
		case "9999":
			personIndex = 3;
			break;
		default:
			personIndex = -1;
		}
		switch (personIndex) {
		case 0:
			rowIndex = 0;
			break;
		case 1:
			rowIndex = 0;
			break;
		case 2:
			rowIndex = 1;
			break;
		case 3:
			rowIndex = 2;
			break;
		}
		return prices[rowIndex][columnIndex];
	}

	/**
	 * 将string转换为平台数据
	 * 
	 * @param numStr
	 */
	@SuppressWarnings("unused")
	private String getAddPerson(String numStr) {
		String result = "";
		switch (numStr) {
		case "1-5人":
			result = "5";
			break;
		case "6-10人":
			result = "10";
			break;
		case ">10人":
			result = "9999";
			break;
		}
		return result;
	}

	/**
	 * 获取要传递给下个activity的套餐人数信息
	 */
	private String getUsernumOfIntent() {
		// For a renewal the headcount is the existing plan's, mapped to a display range; USERLIMIT
		// "10" gives "6-10", and any value other than 5, 10 or 9999 leaves "".
		String result = "";
		if ("time".equals(accountFlag)) {
			String person = creditInfo.get("USERLIMIT").trim();
			switch (person) {
			case "5":
				result = "1-5";
				break;
			case "10":
				result = "6-10";
				break;
			case "9999":
				result = ">10";
				break;
			}
		} else if ("person".equals(accountFlag)) {
			// For an upgrade the chosen row text loses its last character, "人", so "6-10人" becomes
			// "6-10" and ">10人" becomes ">10".
			String tvAccountString = tvAccount.getText().toString().trim();
			// 去掉末尾的"人"
			result = tvAccountString.substring(0, tvAccountString.length() - 1);
		}
		return result;
	}

	/**
	 * 获取要传递给下个Activity的套餐时间信息
	 */
	private String getUsetimeOfIntent() {
		String result = "";
		if ("person".equals(accountFlag)) {
			// For an upgrade the period is the existing CREDITCLASS turned into a label; "6" gives
			// "六个月", and any other value is passed through unchanged.
			String time = creditInfo.get("CREDITCLASS").trim();
			if ("3".equals(time)) {
				time = "三个月";
			} else if ("6".equals(time)) {
				time = "六个月";
			} else if ("12".equals(time)) {
				time = "十二个月";
			}
			result = time;
		} else if ("time".equals(accountFlag)) {
			// For a renewal the chosen row text, such as "十二个月", is used as is.
			String tvAccountString = tvAccount.getText().toString().trim();
			result = tvAccountString;
		}
		return result;
	}

	/**
	 * 获取listView要展示的资源
	 */
	private List<HashMap<String, String>> getAccountlist() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// Both branches key the rows under "account", the field name handed to ItemAdapter.
		if ("续费时间".equals(tvAccountStr.getText().toString().trim())) {
			String[] account = new String[] { "三个月", "六个月", "十二个月" };
			for (int i = 0; i < 3; i++) {
				HashMap<String, String> hash = new HashMap<String, String>();
				hash.put("account", account[i]);
				list.add(hash);
			}
		} else if ("升级人数".equals(tvAccountStr.getText().toString().trim())) {
			// Only tiers above the current limit are offered: "5" gives two rows and "10" gives
			// one. "9999" or any other value gives an empty list, so nothing can be picked.
			String userlimit = creditInfo.get("USERLIMIT").trim();
			switch (userlimit) {
			case "5":
				String[] accountmid = new String[] { "6-10人", ">10人" };
				for (int i = 0; i < 2; i++) {
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("account", accountmid[i]);
					list.add(hash);
				}
				break;
			case "10":
				String[] accounthigh = new String[] { ">10人" };
				for (int i = 0; i < 1; i++) {
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("account", accounthigh[i]);
					list.add(hash);
				}
				break;
			}
		}
		return list;
	}

	/**
	 * 获取套餐价格
	 */
	private void getPrice(String setMeal) {
		// soapKeys name the fields copied into payInfo; mGetPriceSuperfluity reads PAYAMOUNT, and
		// addIntentExtras reads DES, PAYAMOUNT, MONTH, USERLIMIT and VALIDDATE.
		String[] soapKeys = new String[] { "SHOPID", "USERID", "PAYAMOUNT",
				"DES", "VALIDDATE", "USERLIMIT", "MONTH" };
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		// "plan" carries the code chosen in showAccountPopupWindow: "10" to "12" for the three
		// renewal periods, and "13" or "14" for the headcount tiers.
		String[] soapAttrsKey = new String[] { "uid", "shopid", "plan" };
		String[] soapAttrsValues = new String[] { adminId, shopid, setMeal };
		int steps = soapAttrsKey.length;
		for (int i = 0; i < steps; i++) {
			soapAttrs.put(soapAttrsKey[i], soapAttrsValues[i]);
		}
		// mPayMoneyUtil is shared, so the price callbacks are set again on each request, just
		// before it is sent.
		mPayMoneyUtil.setSuperfluity(mGetPriceSuperfluity);
		mPayMoneyUtil.setFailSuperfluity(mGetPriceFailSuperfluity);
		mPayMoneyUtil.getPlanPrice(context, soapAttrs, payInfo, soapKeys);
	}

}
