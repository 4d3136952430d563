/*
 * Lets a shop pick one of nine paid plans, fetches that plan's price, and passes the result to the
 * payment screen. onCreate reads the shop and admin ids from the "Jiancai" preferences, builds the
 * views, creates three Superfluity hooks, and then requests the credit account info. Each request
 * gets a map to fill, and its hook later reads that map to update the views: creditInfo feeds the
 * user-limit and date labels, and payInfo feeds the price fields. Tapping Buy opens PrePayActivity
 * only once a plan price has been stored.
 */
package com.telrilio.jiancai.activity.buy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.MainActivity;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.LoginUtil;
import com.telrilio.jiancai.util.PayMoneyUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 购买管理界面
 */
public class BuyMagActivity extends Activity implements OnClickListener{
	private ImageView ivBack;
	private TextView tvShowName, tvCreditUser, tvShopName, tvCreditDate,
			tvTotalPrice;
	private Button btTryOut, btOneOne, btOneTwo, btOneThree, btTwoOne,
			btTwoTwo, btTwoThree, btThreeOne, btThreeTwo, btThreeThree, btBuy;
	private SharedPreferences sp;
	private Button mSelectedButton; // 保存选中的套餐
	/**
	 * Each hook's doMoreThings reads the map that its request was given, so a hook must be
	 * registered on the utility before that request starts.
	 */
	private Superfluity mCreditSuperfluity, mPaySuperfluity,mPayFailSuperfluity; // 利用异步请求的特定方法
	private LoginUtil mLoginUtil;
	private PayMoneyUtil mPayMoneyUtil;

	/** 保存跳转到购买界面的参数 */
	private String shopid, shopname, showname, adminId, usetime, price, usernum,
			validdate, month, userlimit;
	/** 保存返回的参数 */
	private HashMap<String, String> creditInfo, payInfo;
	/** 保存总价格 */
	private String totalPrice[];
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_mag);
		// Registers this screen with the shared ExitApplication instance.
		ExitApplication.getInstance().addActivity(this);
		// initVars must run before initViews, because the views display showname and shopname from
		// the preferences. initVarsAfter must run before showCreditInfo, or a null hook would be
		// registered for the credit request.
		initVars();
		initViews();
		initVarsAfter();
		showCreditInfo();
	}

	private void initVars() {
		context = getApplicationContext();
		// Missing keys read as empty strings rather than null, so the ids sent in requests are
		// never null.
		sp = context.getSharedPreferences("Jiancai", Activity.MODE_PRIVATE);
		shopid = sp.getString("shopid", "");
		adminId = sp.getString("id", "");
		shopname = sp.getString("shopname", "");
		showname = sp.getString("showname", "");

		mLoginUtil = new LoginUtil();
		mPayMoneyUtil = new PayMoneyUtil();

		creditInfo = new HashMap<String, String>();
		payInfo = new HashMap<String, String>();
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_buy_mag_back);

		tvShowName = (TextView) findViewById(R.id.tv_buy_mag_showname);
		tvShowName.setText(showname);
		tvCreditUser = (TextView) findViewById(R.id.tv_buy_mag_credituser);
		tvShopName = (TextView) findViewById(R.id.tv_buy_mag_shopname);
		tvShopName.setText(shopname);
		tvCreditDate = (TextView) findViewById(R.id.tv_buy_mag_creditdate);
		btTryOut = (Button) findViewById(R.id.bt_buy_mag_tryout);

		btOneOne = (Button) findViewById(R.id.bt_one_one_price);
		btOneTwo = (Button) findViewById(R.id.bt_one_two_price);
		btOneThree = (Button) findViewById(R.id.bt_one_three_price);
		btTwoOne = (Button) findViewById(R.id.bt_two_one_price);
		btTwoTwo = (Button) findViewById(R.id.bt_two_two_price);
		btTwoThree = (Button) findViewById(R.id.bt_two_three_price);
		btThreeOne = (Button) findViewById(R.id.bt_three_one_price);
		btThreeTwo = (Button) findViewById(R.id.bt_three_two_price);
		btThreeThree = (Button) findViewById(R.id.bt_three_three_price);
		// Tags must be set before any click, since getPriceAfterClick sends the tag as the plan
		// number.
		setTags();

		tvTotalPrice = (TextView) findViewById(R.id.tv_buy_mag_totalprice);
		btBuy = (Button) findViewById(R.id.bt_buy_mag_buy);
		setListeners();
	}

	/**
	 * 设置按钮标签
	 */
	private void setTags() {
		Button[] buttons = { btOneOne, btOneTwo, btOneThree, btTwoOne,
				btTwoTwo, btTwoThree, btThreeOne, btThreeTwo, btThreeThree };
		int steps = buttons.length;
		for (int i = 0; i < steps; i++) {
			// Numbers the plans 1 to 9 in row order, so btOneOne gets "1", btTwoOne gets "4" and
			// btThreeThree gets "9".
			buttons[i].setTag(Integer.toString(i + 1));
		}
	}

	private void setListeners() {
		ivBack.setOnClickListener(this);
		btOneOne.setOnClickListener(this);
		btOneTwo.setOnClickListener(this);
		btOneThree.setOnClickListener(this);
		btTwoOne.setOnClickListener(this);
		btTwoTwo.setOnClickListener(this);
		btTwoThree.setOnClickListener(this);
		btThreeOne.setOnClickListener(this);
		btThreeTwo.setOnClickListener(this);
		btThreeThree.setOnClickListener(this);
		btBuy.setOnClickListener(this);
		btTryOut.setOnClickListener(this);
	}

	/**
	 * 异步请求完毕后再初始化变量
	 */
	private void initVarsAfter() {

		mCreditSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				// Shows the USERLIMIT value from the credit request with a " 人" suffix.
				tvCreditUser.setText(creditInfo.get("USERLIMIT") + " 人");
				// Keeps only the first ten characters, so VALIDDATE must be at least ten
				// characters long.
				tvCreditDate.setText(creditInfo.get("VALIDDATE")
						.substring(0, 10));
			}
		};
		mPaySuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				// Clears the pending look that getPriceAfterClick put on Buy once the plan price
				// has arrived.
				btBuy.setSelected(false);
				btBuy.setClickable(true);
				
				// Setting price here is what lets isNotEmpty pass. These four values, together
				// with DES, are what putExtra forwards.
				price = payInfo.get("PAYAMOUNT").trim();
				month = payInfo.get("MONTH").trim();
				userlimit = payInfo.get("USERLIMIT").trim();
				validdate = payInfo.get("VALIDDATE").trim();
				tvTotalPrice.setText(price);
			}
		};
		
		mPayFailSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				// On failure only the Buy button is reset, so price still holds the last plan that
				// succeeded, or null if none has.
				btBuy.setSelected(false);
				btBuy.setClickable(true);
			}
		};
	}

	/**
	 * 将获取的价格除以1000换算为元
	 * 
	 * @param oldPrice
	 * @return newPrice
	 */
	private String convertPrice(String oldPrice) {
		// Divides by 1000 and formats to two decimals, so "12500" becomes 12.5 and then "12.50".
		double newPrice = Double.parseDouble(oldPrice) / 1000;
		DecimalFormat df = new DecimalFormat("#0.00");
		String newPriceStr = df.format(newPrice);
		return newPriceStr;
	}

	/**
	 * 获取userNum
	 */
	private void getUserNum() {
		String userlimit = payInfo.get("USERLIMIT").trim();
		// Maps the plan's user limit to a range label: "5" gives "1-5", "10" gives "6-10", "9999"
		// gives ">10", and any other value leaves usernum unchanged.
		if ("5".equals(userlimit)) {
			usernum = "1-5";
		} else if ("10".equals(userlimit)) {
			usernum = "6-10";
		} else if ("9999".equals(userlimit)) {
			usernum = ">10";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_buy_mag_back:
			finish();
			break;
		case R.id.bt_buy_mag_tryout:
			
			Intent intent = new Intent(this,MainActivity.class);
			// The isfrombuy flag tells MainActivity that it was opened from this screen.
			intent.putExtra("isfrombuy", true);
			
			startActivity(intent);
			break;
		case R.id.bt_one_one_price:
			getPriceAfterClick(btOneOne);
			break;
		case R.id.bt_one_two_price:
			getPriceAfterClick(btOneTwo);
			break;
		case R.id.bt_one_three_price:
			getPriceAfterClick(btOneThree);
			break;
		case R.id.bt_two_one_price:
			getPriceAfterClick(btTwoOne);
			break;
		case R.id.bt_two_two_price:
			getPriceAfterClick(btTwoTwo);
			break;
		case R.id.bt_two_three_price:
			getPriceAfterClick(btTwoThree);
			break;
		case R.id.bt_three_one_price:
			getPriceAfterClick(btThreeOne);
			break;
		case R.id.bt_three_two_price:
			getPriceAfterClick(btThreeTwo);
			break;
		case R.id.bt_three_three_price:
			getPriceAfterClick(btThreeThree);
			break;
		case R.id.bt_buy_mag_buy:
			// 判断是否有数据未填
			if (isNotEmpty()) {
				Intent buyIntent = new Intent(this, PrePayActivity.class);
				putExtra(buyIntent);
				startActivity(buyIntent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 展示信用账户信息
	 */
	private void showCreditInfo() {

		// These are the fields the credit request is asked to copy into creditInfo. The only
		// request parameter is the shop id.
		String[] soapKeys = { "SHOPID", "USERLIMIT", "VALIDDATE",
				"CREDITCLASS", "PAYAMOUNT", "UPDATETIME" };
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] soapAttrsKeys = { "shopid" };
		String[] soapAttrsValues = { shopid };
		int steps = soapAttrsKeys.length;
		for (int i = 0; i < steps; i++) {
			soapAttrs.put(soapAttrsKeys[i], soapAttrsValues[i]);
		}
		mLoginUtil.setSuperfluity(mCreditSuperfluity);
		mLoginUtil.getCreditInfo(context, soapAttrs, creditInfo,
				soapKeys);
	}

	/**
	 * 跳转到付款界面时传参
	 * 
	 * @param intent
	 */
	private void putExtra(Intent intent) {
		intent.putExtra("adminId", adminId);
		intent.putExtra("shopid", shopid);
		intent.putExtra("usetime", payInfo.get("DES").trim());
		intent.putExtra("usernum", usernum);
		intent.putExtra("totalprice", price);
		intent.putExtra("month", month);
		intent.putExtra("userlimit", userlimit);
		intent.putExtra("validdate", validdate);
		// buyname is the selected button's tag, the same plan number from 1 to 9 that was sent as
		// "plan".
		intent.putExtra("buyname", mSelectedButton.getTag().toString().trim());
	}

	/**
	 * 点击套餐按钮之后的操作
	 * 
	 * @param bt
	 */
	private void getPriceAfterClick(Button bt) {
		// 将上次选中的按钮取消选中
		if (mSelectedButton != null) {
			// Re-enables the plan chosen before, so exactly one plan button is selected and
			// unclickable at a time.
			mSelectedButton.setSelected(false);
			mSelectedButton.setClickable(true);
		}

		// Buy is marked selected while the price request is pending. Either the success hook or
		// the failure hook clears this mark.
		btBuy.setSelected(true);
		btBuy.setClickable(true);

		bt.setSelected(true);
		// Disabling the chosen button stops repeat taps on the same plan from sending duplicate
		// price requests.
		bt.setClickable(false);
		String setMeal = bt.getTag().toString().trim();
		getPrice(setMeal);

		// Stored after the request starts, so putExtra later reads the tag of the most recently
		// tapped plan.
		mSelectedButton = bt;
	}

	/**
	 * 获取套餐的价格
	 * 
	 * @param setMeal
	 */
	private void getPrice(String setMeal) {
		// Asks for the price fields of plan setMeal for this admin and shop, with payInfo as the
		// map to fill.
		String[] soapKeys = { "SHOPID", "USERID", "PAYAMOUNT", "DES",
				"VALIDDATE", "USERLIMIT", "MONTH" };
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] soapAttrsKey = { "uid", "shopid", "plan" };
		String[] soapAttrsValues = { adminId, shopid, setMeal };
		int steps = soapAttrsKey.length;
		for (int i = 0; i < steps; i++) {
			soapAttrs.put(soapAttrsKey[i], soapAttrsValues[i]);
		}
		// Both hooks are registered again before each request, so whatever the outcome, the Buy
		// button is reset.
		mPayMoneyUtil.setSuperfluity(mPaySuperfluity);
		mPayMoneyUtil.setFailSuperfluity(mPayFailSuperfluity);
		mPayMoneyUtil.getPlanPrice(context, soapAttrs, payInfo, soapKeys);
	}

	/**
	 * 判断当前是否填写
	 * 
	 * @return boolean
	 */
	private boolean isNotEmpty() {
		boolean result = true;
		// price is null until the first price response, so this is the only check made before
		// opening the payment screen.
		if (price == null) {
			Toast toast = Toast.makeText(context, "请选择套餐", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
			result = false;
		}
		return result;
	}

}
