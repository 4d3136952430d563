/*
 * Lets the user pick a product that is not a customized one and returns its name and
 * "SHOPPRODUCTID" with result code 1. ProductUtil is given the ListView, proInfos, the fields to
 * read and the shop name, with pclass set to "1", in one call. No Superfluity callback is used
 * here, so nothing in this class redraws the full list when data arrives. Search text filters
 * proInfos by product name into searchInfos, and a tap picks from whichever list is showing, then
 * finishes at once.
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
import com.telrilio.jiancai.util.ProductUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ChoiceNoCustomizedProActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		TextWatcher {
	private Context context;
	private SharedPreferences sp;
	private List<HashMap<String, String>> proInfos;
	private List<HashMap<String, String>> searchInfos;
	private ImageView ivBack;
	private EditText etSearch;
	private ListView lvProduct;
	private String shopName;
	private String[] proIds;
	private String[] nameIds;
	/**
	 * Set true by any text change and never reset; since an empty query matches every product,
	 * positions stay aligned with the shown list.
	 */
	private boolean isSearch;
	private Boolean isKeeper;
	private ProductUtil mProductUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_product);
		ExitApplication.getInstance().addActivity(this);
		initVars();
		initViews();
		showNoCusProducts();
	}

	private void initVars() {
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		shopName = sp.getString("shopname", shopName);
		proInfos = new ArrayList<HashMap<String, String>>();
		searchInfos = new ArrayList<HashMap<String, String>>();
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_choice_pro_back);
		etSearch = (EditText) findViewById(R.id.et_choice_pro_search);
		lvProduct = (ListView) findViewById(R.id.lv_choice_pro);
		ivBack.setOnClickListener(this);
		etSearch.addTextChangedListener(this);
		lvProduct.setOnItemClickListener(this);
		// Both hooks are overridden with empty bodies, so this subclass adds no work at those
		// points.
		mProductUtil = new ProductUtil() {

			@Override
			public void toListView(SoapObject soapObject, ListView lv) {
			}

			@Override
			public void finishThings(SoapObject soapObject) {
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
	 * 搜索产品，该产品从不是定制产品的产品中选出
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		isSearch = true;
		// Each change starts from the full proInfos rather than narrowing the previous matches.
		searchInfos.clear();
		for (int i = 0; i < proInfos.size(); i++) {
			HashMap<String, String> hashMap = proInfos.get(i);
			String pro = hashMap.get("product");
			// Case-sensitive substring test on the product name, e.g. "Tile" matches "Floor Tile"
			// but "tile" does not.
			Boolean isContain = pro.contains(s);
			if (isContain) {
				searchInfos.add(hashMap);
			}
		}
		lvProduct.setAdapter(new ItemWhiteAdapter(searchInfos, context, "product"));
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * 将用户所选择的产品的产品名字和产品编号返回给上一个界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, String> info;
		// position belongs to the list the adapter was last built from; isSearch selects it.
		if (!isSearch) {
			info = proInfos.get(position);
		} else {
			info = searchInfos.get(position);
		}

		Intent intent = new Intent();
		intent.putExtra("proName", info.get("product"));
		intent.putExtra("shopproid", info.get("SHOPPRODUCTID"));
		// Unlike the other screens, the result is set here directly with no follow-up request;
		// "proName" and "shopproid" are the extras returned.
		setResult(1, intent);
		finish();
	}

	/**
	 * 展示可选择的产品，即去除定制产品的哪部分产品
	 */
	private void showNoCusProducts() {
		// These two keys are the ones the filter and the result read from each row of proInfos.
		String[] soapKeys = { "product", "SHOPPRODUCTID" };
		HashMap<String, String> soapAttrs = new HashMap<String, String>();// 要传递的key-value对
		String[] addSoapKeys = { "shopname", "pclass" };// 请求参数的key
		String[] addSoapValues = { shopName, "1" };// 请求参数的值
		for (int i = 0; i < addSoapKeys.length; i++) {
			soapAttrs.put(addSoapKeys[i], addSoapValues[i]);
		}
		// The ListView goes straight into ProductUtil, and proInfos is passed in for the filter
		// and taps to read.
		mProductUtil.getNoCusProByShopNameToListView(soapAttrs, lvProduct, proInfos, soapKeys, context);

	}
}
