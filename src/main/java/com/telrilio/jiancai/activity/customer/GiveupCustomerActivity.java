/*
 * Shows a customer list with a back icon that only finishes the activity. onCreate reads the user
 * id and shop name from the "Jiancai" preferences and the access flag from the Intent, then binds
 * the views. It sends one list query whose success callback shows the filled gCusInfos in the list
 * view and whose failure callback shows a retry toast.
 */
package com.telrilio.jiancai.activity.customer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.CustomerIntentListAdapter;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 放弃客户
 * 
 */
public class GiveupCustomerActivity extends Activity implements
		OnClickListener {

	// Other
	private Context context;
	private String id;
	private String userid;
	private String byuserid;
	private String shopname;
	private String shopName;
	private boolean isKeeper;
	private SharedPreferences sp;
	private SuperUtil mSuperUtil; // 获得放弃客户信息
	// 客户信息
	private List<HashMap<String, String>> gCusInfos;

	// View
	private ImageView ivBack;
	private ListView lvGiveup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cus_giveup);
		ExitApplication.getInstance().addActivity(this);// 入栈

		initVars(); // 定位变量
		initVeiws(); // 定位控件
		initVarsAfter(); // 初始化数据
		showGiveupCustomers();

	}

	// 定位变量
	private void initVars() {
		// The application context is enough for reading preferences and showing toasts; a missing
		// id or shopname reads as an empty string.
		context = getApplication();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		id = sp.getString("id", "");
		shopName = sp.getString("shopname", "");
		// getExtras() returns null without extras, so the launcher must pass "access".
		isKeeper = this.getIntent().getExtras().getBoolean("access");

		mSuperUtil = new SuperUtil();
		gCusInfos = new ArrayList<HashMap<String, String>>();// 客户信息
	}

	// 定位控件
	private void initVeiws() {
		ivBack = (ImageView) findViewById(R.id.iv_cus_giveup_back);
		lvGiveup = (ListView) findViewById(R.id.lv_giveup);
		setListeners();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cus_giveup_back:// 返回
			finish();
			break;

		default:
			break;
		}
	}

	private void setListeners() {
		ivBack.setOnClickListener(this);
	}

	private void initVarsAfter() {

	}

	// 放弃客户列表
	private void showGiveupCustomers() {

		// With access set, both user values are "0" and the stored id is not sent; otherwise
		// byuserid is "1" and userid is the id read from preferences.
		if (isKeeper) {// 如果是客服
			byuserid = "0";
			userid = "0";
		} else {
			byuserid = "1";
			userid = id;

		}
		// 查找信息的key
		String[] attrKeys = { "byuserid", "userid", "bycustomerclass",
				"customerclass", "byshopname", "shopname", "ispager",
				"pageindex", "pagesize", "searchkey", "byftime", "startftime",
				"endftime", "byinttime", "startinttime", "endinttime", "orderby" };
		// Each value sits at the same index as its key in attrKeys, so adding or removing a key
		// must change this array at the same position. All values are sent as strings, including
		// the flags and paging numbers.
		String[] attrValues = { byuserid, userid, "1", "3", "1", shopName, "0",
				"0", "0", "", "0", "2015-1-1", "2015-1-1", "0", "2015-1-1",
				"2015-1-1", "FTIME DESC" };
		String[] soapKeys = { "CUSTOMERID", "CUSTOMERCLASS", "CUSTOMERNAME",
				"CUSTOMERTEL", "CUSTOMERADDR", "CUSTOMERAR", "SALESUSERID",
				"INTPRODUCT", "CMEMO", "RELCUSTOMERID", "CREATETIME",
				"CREATEUSERID", "FTIME", "INTTIME", "SHOPNAME", "IDCARD",
				"CSOURCE", "AMOUNT", "MAXID", "MAXDATE", "SALESNAME",
				"CREATENAME", "TRACKAMOUNT", "MAXTRACKTIME", "TRACKUSER",
				"HAVETRACKDATE" };
		// Runs once the query has filled gCusInfos, and hands that list to a new adapter.
		Superfluity superfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				lvGiveup.setAdapter(new CustomerIntentListAdapter(context,
						gCusInfos));
			}
		};
		Superfluity failSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
			}
		};

		mSuperUtil.setSuperfluity(superfluity);
		mSuperUtil.setFailSuperfluity(failSuperfluity);
		mSuperUtil.getListNew(attrKeys, attrValues, soapKeys, gCusInfos,
				"GetCustomerInfoNew");

	}

}
