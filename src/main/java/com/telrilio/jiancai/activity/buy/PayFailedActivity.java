/*
 * Shows the result screen after a failed payment. It fills the user and shop names from the
 * "Jiancai" shared preferences, then asks LoginUtil for the shop's credit record and fills the
 * other fields from a Superfluity callback. onCreate runs setup in a fixed order: state and views
 * first, then the callback, then the request that hands that callback to LoginUtil. The callback
 * and getUseTime both read the shared creditInfo map, which LoginUtil is given to fill.
 */
package com.telrilio.jiancai.activity.buy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.shop.ShopStartActivity;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.LoginUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.HashMap;

/**
 * 支付失败页面
 * 
 */
public class PayFailedActivity extends Activity implements View.OnClickListener {

	private String showname;
	private String shopname;
	private String shopId;
	private Button btShopInfo;
	private Button btShopMag;
	private TextView tvShowName;
	private TextView tvCreditUser;
	private TextView tvShopName;
	private TextView tvCreditDate;
	private TextView tvEndTime;

	private TextView tvMoney;
	private LoginUtil mLoginUtil;
	private HashMap<String, String> creditInfo;
	private Superfluity mCreditSuperfluity;
	private SharedPreferences sp;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_fail);

		// 添加到Activity管理器中
		ExitApplication.getInstance().addActivity(this);

		initVars();
		initViews();
		// Must run before getCreditInfo, which passes mCreditSuperfluity to LoginUtil; called
		// earlier, it would pass null.
		initVarsAfter();

		getCreditInfo();

	}

	private void initVars() {
		
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", MODE_PRIVATE);
		showname = sp.getString("showname", "");
		shopname = sp.getString("shopname", "");

		// The launching intent must carry extras; getExtras() returns null otherwise and this line
		// throws.
		shopId = getIntent().getExtras().getString("shopId");
		mLoginUtil = new LoginUtil();

		creditInfo = new HashMap<String, String>();
	}

	private void initViews() {
		tvShowName = (TextView) findViewById(R.id.tv_buy_payfail_showname);
		tvShowName.setText(showname);
		tvCreditUser = (TextView) findViewById(R.id.tv_buy_payfail_credituser);
		
		tvShopName = (TextView) findViewById(R.id.tv_buy_payfail_shopname);
		tvShopName.setText(shopname);
		tvCreditDate = (TextView) findViewById(R.id.tv_buy_payfail_creditdate);
		tvEndTime = (TextView) findViewById(R.id.tv_buy_paifail_endtime);
		
		btShopInfo = (Button) findViewById(R.id.bt_buy_payfail_shopinfo);
		btShopInfo.setOnClickListener(this);

	}

	

	private void initVarsAfter() {
		mCreditSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// Each key read here must be present in creditInfo, since trim() on a missing
				// value throws; for example, USERLIMIT "5" shows "5 人".
				tvCreditUser.setText(creditInfo.get("USERLIMIT").trim() + " 人");
				tvCreditDate.setText(getUseTime());
				// Keeps only the first ten characters of VALIDDATE; a shorter value throws
				// StringIndexOutOfBoundsException.
				tvEndTime.setText(creditInfo.get("VALIDDATE").trim().substring(0, 10));
			}
		};
	}

	@Override
	public void onClick(View v) {
		
		Intent intent;
		switch (v.getId()) {
	
		case R.id.bt_buy_payfail_shopinfo:
			intent = new Intent(PayFailedActivity.this, ShopStartActivity.class);
			// Tells ShopStartActivity it was opened from a purchase result, and also passes a
			// fixed shop name.
			intent.putExtra("isfrombuyresult", true);
			intent.putExtra("shopName", "示例店铺");
			startActivity(intent);
			break;

		default:
			break;
		}
	}


	private void getCreditInfo() {
		// These keys name the fields LoginUtil is asked to copy into creditInfo; the request
		// itself carries only the shop id.
		String[] keys = new String[] { "SHOPID", "USERLIMIT", "VALIDDATE", "CREDITCLASS", "PAYAMOUNT", "UPDATETIME" };
		HashMap<String, String> attratr = new HashMap<String, String>();
		attratr.put("shopid", shopId);

		mLoginUtil.setSuperfluity(mCreditSuperfluity);
		mLoginUtil.getCreditInfo(context, attratr, creditInfo, keys);
	}

	private String getUseTime() {	
		
		String useTime = "";
		// Maps the trimmed credit class to a period label, e.g. " 6 " becomes "6" and yields
		// "六个月"; any class other than 0, 3, 6 or 12 yields an empty string.
		String result = creditInfo.get("CREDITCLASS").trim();

		switch (result) {
		case "0":
			useTime = "试用";
			break;
		case "3":
			useTime = "三个月";
			break;
		case "6":
			useTime = "六个月";
			break;
		case "12":
			useTime = "十二个月";
			break;
		}

		return useTime;
	}

}
