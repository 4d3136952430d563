/*
 * Lets the user pick a designer from the shop named in the "Jiancai" preferences and returns the
 * designer's name and phone with result code 1. Two requests run in turn on the one mShopUtil.
 * showDesigners loads designerInfos with mDesignerSuperfluity as the callback, which draws the
 * list. A tap stores the name in clickDesigner and calls getDesigersTel, which swaps in
 * mTelSuperfluity and requests the phone into telInfo. That callback then builds the result intent
 * and finishes. Text in the search box filters designerInfos by name into searchInfos, and taps
 * read from whichever list is shown.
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

public class ChoiceDesignerActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
	private Context context;
	private SharedPreferences sp;
	private List<HashMap<String, String>> designerInfos;
	private List<HashMap<String, String>> searchInfos;
	private ImageView ivBack;
	private EditText etSearch;
	private ListView lvDesiner;
	private String shopName;
	private String[] proIds;
	private String[] nameIds;
	/**
	 * Any text change, even back to empty, sets this true, and nothing sets it false again. With
	 * empty text searchInfos holds every designer, so positions still line up.
	 */
	private boolean isSearch;
	private Boolean isKeeper;
	private Superfluity mDesignerSuperfluity;
	/**
	 * Kept between the tap and the phone callback, which reads the name from here to return it.
	 */
	private String clickDesigner;
	private ShopUtil mShopUtil;
	private Superfluity mTelSuperfluity;
	/**
	 * The phone request's target map; the tel callback reads only its "DESIGNERTEL" entry.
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
		showDesigners();
	}

	private void initVars() {
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		shopName = sp.getString("shopname", shopName);
		designerInfos = new ArrayList<HashMap<String, String>>();
		searchInfos = new ArrayList<HashMap<String, String>>();
		telInfo = new HashMap<String, String>();
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_choice_pro_back);
		etSearch = (EditText) findViewById(R.id.et_choice_pro_search);
		lvDesiner = (ListView) findViewById(R.id.lv_choice_pro);
		ivBack.setOnClickListener(this);
		etSearch.addTextChangedListener(this);
		lvDesiner.setOnItemClickListener(this);
		mShopUtil = new ShopUtil();
	}

	private void initVarsAfter() {
		// 获取指定门店的设计师的共同操作
		mDesignerSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// Reapplies the current search text when the designers arrive after typing has
				// begun, so the list is not reset to the full set.
				if (isSearch)
					onTextChanged(etSearch.getText(), 0, 0, 0);
				else
					lvDesiner.setAdapter(new ItemWhiteAdapter(designerInfos, context, "DESIGNER"));
			}
		};

		// 点击一个设计师之后再调用该设计师的电话
		mTelSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				Intent intent = new Intent();
				intent.putExtra("designer", clickDesigner);
				// The phone comes from telInfo, so it is null if the response put nothing under
				// "DESIGNERTEL".
				intent.putExtra("designerTel", telInfo.get("DESIGNERTEL"));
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
	 * 搜索设计师，该设计师从指定门店中选出
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Search mode is entered on every change, including a deletion that leaves the box empty.
		isSearch = true;
		// 防止重复搜索保存上次的数据
		searchInfos.clear();
		for (int i = 0; i < designerInfos.size(); i++) {
			HashMap<String, String> hashMap = designerInfos.get(i);
			String pro = hashMap.get("DESIGNER");
			// A case-sensitive substring test, e.g. "Li" matches "Li Ming" but "li" does not.
			Boolean isContain = pro.contains(s);
			if (isContain) {
				searchInfos.add(hashMap);
			}
		}
		lvDesiner.setAdapter(new ItemWhiteAdapter(searchInfos, context, "DESIGNER"));
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * 点击设计师后获取其电话，并返回上一个界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, String> info;
		if (!isSearch) {
			// position indexes the list the adapter was last built from, and isSearch picks that
			// list.
			info = designerInfos.get(position);
		} else {
			info = searchInfos.get(position);
		}

		clickDesigner = info.get("DESIGNER");
		// No result is set here; the activity only finishes later, inside mTelSuperfluity once the
		// phone request calls back.
		getDesigersTel(clickDesigner);
	}

	private void showDesigners() {
		String[] soapKeys = { "DESIGNER", };
		HashMap<String, String> soapAttrs = new HashMap<String, String>();// 要传递的key-value对
		String[] addSoapKeys = { "shopname" };// 请求参数的key
		String[] addSoapValues = { shopName };// 请求参数的值
		for (int i = 0; i < addSoapKeys.length; i++) {
			soapAttrs.put(addSoapKeys[i], addSoapValues[i]);
		}
		// mShopUtil serves both requests, so the matching callback is set just before each call.
		mShopUtil.setSuperfluity(mDesignerSuperfluity);
		mShopUtil.getDesigners(soapAttrs, designerInfos, soapKeys, context);
	}

	/**
	 * 通过设计师的名字得到其电话号码
	 */
	private void getDesigersTel(String tel) {
		String[] soapKeys = { "DESIGNERTEL" };
		HashMap<String, String> soapAttrs = new HashMap<String, String>();// 要传递的key-value对
		// The tel argument actually carries the designer's name from onItemClick, and it is sent
		// under the key "destel".
		String[] addSoapKeys = { "shopname", "destel" };// 请求参数的key
		String[] addSoapValues = { shopName, tel };// 请求参数的值
		for (int i = 0; i < addSoapKeys.length; i++) {
			soapAttrs.put(addSoapKeys[i], addSoapValues[i]);
		}
		mShopUtil.setSuperfluity(mTelSuperfluity);
		mShopUtil.getDesignerTel(soapAttrs, telInfo, soapKeys, context);
	}
}
