/*
 * Lets the user pick an installer from the shop named in the "Jiancai" preferences and returns the
 * installer's name and phone with result code 1. showInstall asks the shared mShopUtil for the
 * installers into installerInfos with mInstallerSuperfluity registered, and that callback draws
 * the list or reapplies an active search. A tap records the name in clickInstaller and calls
 * getInstallerTel. That call switches mShopUtil to mTelSuperfluity and fetches the phone into
 * telInfo. The tel callback packs both values into the result and finishes, so choosing an
 * installer takes two round trips.
 */
package com.telrilio.jiancai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.ItemWhiteAdapter;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.ShopUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChoiceInstallerActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
	private Context context;
	private SharedPreferences sp;
	private List<HashMap<String, String>> installerInfos;
	private List<HashMap<String, String>> searchInfos;
	private ImageView ivBack;
	private EditText etSearch;
	private ListView lvInstaller;
	private String shopName;
	private String[] proIds;
	private String[] nameIds;
	/**
	 * Becomes true on the first text change, even one that empties the box, and stays true; an
	 * empty query copies every installer into searchInfos, so tap positions remain valid.
	 */
	private boolean isSearch;
	private Boolean isKeeper;
	/**
	 * Carries the tapped name across to mTelSuperfluity, which needs it for the result after the
	 * phone arrives.
	 */
	private String clickInstaller;
	private ShopUtil mShopUtil;
	private Superfluity mInstallerSuperfluity;
	private Superfluity mTelSuperfluity;
	/**
	 * Filled by the phone request; only its "INSTALLERTEL" entry is read.
	 */
	private HashMap<String, String> telInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_product);
		ExitApplication.getInstance().addActivity(this);
		initVars();
		initViews();
		initVarsAfter();
		showInstall();
	}

	private void initVars() {
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		shopName = sp.getString("shopname", shopName);
		installerInfos = new ArrayList<HashMap<String, String>>();
		searchInfos = new ArrayList<HashMap<String, String>>();
		telInfo = new HashMap<String, String>();
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_choice_pro_back);
		etSearch = (EditText) findViewById(R.id.et_choice_pro_search);
		lvInstaller = (ListView) findViewById(R.id.lv_choice_pro);
		ivBack.setOnClickListener(this);
		etSearch.addTextChangedListener(this);
		lvInstaller.setOnItemClickListener(this);
		mShopUtil = new ShopUtil();
	}

	private void initVarsAfter() {
		// 获取安装师傅共同操作
		mInstallerSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// Keeps the user's filter when installers arrive after typing began; the zero
				// arguments do not affect onTextChanged.
				if (isSearch)
					onTextChanged(etSearch.getText(), 0, 0, 0);
				else
					lvInstaller.setAdapter(new ItemWhiteAdapter(installerInfos, context, "INSTALLER"));
			}
		};

		// 点击一个安装师傅之后再调用其电话
		mTelSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				Intent intent = new Intent();
				intent.putExtra("installer", clickInstaller);
				// The extra keys here are lowercase "installer" and "installertel", unlike the
				// designer screen's "designerTel".
				intent.putExtra("installertel", telInfo.get("INSTALLERTEL"));
				setResult(1, intent);
				finish();
			}
		};

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_choice_pro_back:
			finish();
			break;

		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * 搜索指定门店的安装师傅
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		isSearch = true;
		// Resetting the result list each time makes the filter always start from the full
		// installerInfos.
		searchInfos.clear();
		for (int i = 0; i < installerInfos.size(); i++) {
			HashMap<String, String> hashMap = installerInfos.get(i);
			String pro = hashMap.get("INSTALLER");
			// Plain case-sensitive substring match on the installer name; text "Wa" keeps "Wang"
			// and drops "wang".
			Boolean isContain = pro.contains(s);
			if (isContain) {
				searchInfos.add(hashMap);
			}
		}
		lvInstaller.setAdapter(new ItemWhiteAdapter(searchInfos, context, "INSTALLER"));
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * 返回
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, String> info;
		// The adapter on screen was built from searchInfos once isSearch is true, so the same list
		// must be indexed here.
		if (!isSearch) {
			info = installerInfos.get(position);
		} else {
			info = searchInfos.get(position);
		}

		clickInstaller = info.get("INSTALLER");
		// The activity stays open until the phone request completes and mTelSuperfluity finishes
		// it.
		getInstallerTel(clickInstaller);

	}

	private void showInstall() {
		String[] soapKeys = { "INSTALLER", };
		HashMap<String, String> soapAttrs = new HashMap<String, String>();// 要传递的key-value对
		String[] addSoapKeys = { "shopname" };// 请求参数的key
		String[] addSoapValues = { shopName };// 请求参数的值
		for (int i = 0; i < addSoapKeys.length; i++) {
			soapAttrs.put(addSoapKeys[i], addSoapValues[i]);
		}
		// The callback is swapped on the shared mShopUtil before each request so the list load and
		// the phone load each run their own follow-up.
		mShopUtil.setSuperfluity(mInstallerSuperfluity);
		mShopUtil.getInstaller(soapAttrs, installerInfos, soapKeys, context);
	}

	private void getInstallerTel(String tel) {
		String[] soapKeys = { "INSTALLERTEL" };
		HashMap<String, String> soapAttrs = new HashMap<String, String>();// 要传递的key-value对
		// The installer's name, passed in as tel, goes to the request under the key "installer"
		// together with the shop name.
		String[] addSoapKeys = { "shopname", "installer" };// 请求参数的key
		String[] addSoapValues = { shopName, tel };// 请求参数的值
		for (int i = 0; i < addSoapKeys.length; i++) {
			soapAttrs.put(addSoapKeys[i], addSoapValues[i]);
		}
		mShopUtil.setSuperfluity(mTelSuperfluity);
		mShopUtil.getInstallTel(soapAttrs, telInfo, soapKeys, context);
	}
}
