/*
 * Lets the user pick an after-sales worker for the shop name stored in the "Jiancai" preferences,
 * and hands the chosen name back to the caller. onCreate reads the preferences, binds the views
 * and builds the load callback, then asks ShopUtil to fill servicerInfos. The callback shows
 * either the full list or the current filter result. Typing in the search box filters
 * servicerInfos into searchInfos by substring, and a tap returns the worker from whichever list is
 * on screen.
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
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.ItemWhiteAdapter;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.ShopUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择售后人员界面，与选择商品界面共用布局文件
 */
public class ChoiceServicerWithoutTelActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

	private Context context;

	private String clickServicer;

	private ImageView ivBack;
	private ListView lvServicer;
	private TextView tvTitle;
	private EditText etSearch;

	/**
	 * Becomes true once the search text changes; from then on, list positions refer to searchInfos
	 * rather than servicerInfos.
	 */
	private boolean isSearch;

	private String shopName;
	private String[] proIds;

	private HashMap<String, String> telInfo;
	private Boolean isKeeper;

	private List<HashMap<String, String>> servicerInfos;
	private List<HashMap<String, String>> searchInfos;

	private Superfluity mServicerSuperfluity;
	private Superfluity mTelSuperfluity;

	private SharedPreferences sp;

	private String[] nameIds;

	private ShopUtil mShopUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_product);
		ExitApplication.getInstance().addActivity(this);
		initVars();
		initViews();
		// Must run before showServicer, which hands mServicerSuperfluity to ShopUtil; otherwise
		// the callback would still be null when the load starts.
		initVarsAfter();

		showServicer();
	}

	private void initVars() {
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);

		// The field is still null here, so a missing "shopname" entry leaves shopName null.
		shopName = sp.getString("shopname", shopName);
		servicerInfos = new ArrayList<HashMap<String, String>>();
		searchInfos = new ArrayList<HashMap<String, String>>();
		telInfo = new HashMap<String, String>();
	}

	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.tv_choice_pro);
		tvTitle.setText("选择售后人员");
		ivBack = (ImageView) findViewById(R.id.iv_choice_pro_back);
		etSearch = (EditText) findViewById(R.id.et_choice_pro_search);
		lvServicer = (ListView) findViewById(R.id.lv_choice_pro);

		ivBack.setOnClickListener(this);
		etSearch.addTextChangedListener(this);
		lvServicer.setOnItemClickListener(this);
		mShopUtil = new ShopUtil();
	}

	private void initVarsAfter() {
		mServicerSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// If the user typed before the load finished, the filter runs again on the fresh
				// data instead of the full list replacing the filtered view.
				if (isSearch)
					onTextChanged(etSearch.getText(), 0, 0, 0);
				else
					lvServicer.setAdapter(new ItemWhiteAdapter(servicerInfos,
							context, "SERVICEWORKER"));
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_choice_pro_back:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		isSearch = true;

		searchInfos.clear();

		for (int i = 0; i < servicerInfos.size(); i++) {
			HashMap<String, String> hashMap = servicerInfos.get(i);
			String pro = hashMap.get("SERVICEWORKER");
			// This is a plain, case-sensitive substring match. An empty query matches every entry,
			// so clearing the box shows the whole list again while isSearch stays true.
			Boolean isContain = pro.contains(s);
			if (isContain)
				searchInfos.add(hashMap);
		}
		lvServicer.setAdapter(new ItemWhiteAdapter(searchInfos, context,
				"SERVICEWORKER"));
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashMap<String, String> info;
		// Positions come from the adapter currently set, so the index must be read from the same
		// list that was shown.
		if (!isSearch)
			info = servicerInfos.get(position);
		else
			info = searchInfos.get(position);

		clickServicer = info.get("SERVICEWORKER");

		Intent intent = new Intent();
		intent.putExtra("servicer",clickServicer);
		// The calling activity receives result code 1 with the chosen name in the "servicer"
		// extra.
		setResult(1, intent);

		finish();
	}

	// 加载售后人员列表
	private void showServicer() {

		String[] soapKeys = { "SERVICEWORKER" };
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] addSoapKeys = { "shopname" };
		String[] addSoapValues = { shopName };

		for (int i = 0; i < addSoapKeys.length; i++) {
			soapAttrs.put(addSoapKeys[i], addSoapValues[i]);
		}

		mShopUtil.setSuperfluity(mServicerSuperfluity);
		// Loaded rows land in servicerInfos under the "SERVICEWORKER" key, which both the adapter
		// and the filter read.
		mShopUtil.getServicers(soapAttrs, servicerInfos, soapKeys, context);
	}

}
