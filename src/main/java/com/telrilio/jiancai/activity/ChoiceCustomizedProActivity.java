/*
 * Lets the user pick one customized product, grouped by order, and hands its product id and name
 * back with result code 2. On creation the activity reads the shop name from the "Jiancai"
 * preferences and asks OrderUtil for that shop's orders, passing infos together with the
 * mSuperfluity callback, whose doMoreThings redraws the list from infos. Typing filters whole
 * orders into searchInfos. Tapping an order opens a dialog of that order's products, and picking
 * one ends the activity. The callback has to be built in initVarsAfter before showProducts
 * registers it, so onCreate keeps that order.
 */
package com.telrilio.jiancai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.telrilio.jiancai.adapter.ItemsAdapter;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.OrderUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChoiceCustomizedProActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
	TextWatcher {
	private Context context;
	private SharedPreferences sp;
	/**
	 * Each inner list holds the rows of one order, and each row map is read for "ORDERSERIAL",
	 * "product" and "SHOPPRODUCTID".
	 */
	private List<List<HashMap<String, String>>> infos;
	/**
	 * Holds the same inner list objects as infos, since add stores references, so a tapped search
	 * result points at the original order rows.
	 */
	private List<List<HashMap<String, String>>> searchInfos;
	private ImageView ivBack;
	private EditText etSearch;
	private ListView lvProduct;
	private String shopName;
	private String[] proIds;
	private String[] nameIds;
	/**
	 * Starts false and is only ever set true, by non-empty search text; after that, taps always
	 * index searchInfos.
	 */
	private Boolean isSearch;
	private OrderUtil mOrderUtil;
	private AlertDialog mAlertDialog;
	private Superfluity mSuperfluity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_customizedpro);
		ExitApplication.getInstance().addActivity(this);
		initVars();
		initViews();
		initVarsAfter();
		showProducts();

	}

	private void initVars() {
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		// The default is the field itself, which is still null here, so a missing key leaves
		// shopName null.
		shopName = sp.getString("shopname", shopName);
		isSearch = false;
		infos = new ArrayList<List<HashMap<String, String>>>();
		searchInfos = new ArrayList<List<HashMap<String, String>>>();
		mOrderUtil = new OrderUtil();
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_choice_customizedpro_back);
		etSearch = (EditText) findViewById(R.id.et_choice_customizedpro_search);
		lvProduct = (ListView) findViewById(R.id.lv_choice_customizedpro);
		ivBack.setOnClickListener(this);
		etSearch.addTextChangedListener(this);
		lvProduct.setOnItemClickListener(this);
	}

	private void initVarsAfter() {
		// 获取到订单有关的信息后的共同操作
		mSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// If the user typed before the orders arrived, the current text is filtered again
				// so the list shows matches rather than every order; the three zeros are ignored
				// by onTextChanged.
				if (isSearch)
					onTextChanged(etSearch.getText(), 0, 0, 0);
				else
					lvProduct.setAdapter(new ItemsAdapter(context, infos, "ORDERSERIAL"));
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_choice_customizedpro_back:
			finish();
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * 订单编号或者产品名搜索
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Empty text still runs the filter below. Every string contains "", so each order with at
		// least one row is copied, and clearing the box lists all such orders again while isSearch
		// stays true.
		if (s.length() != 0) {
			isSearch = true;
		}

		searchInfos.clear();
		for (int i = 0; i < infos.size(); i++) {
			List<HashMap<String, String>> tempList = infos.get(i);
			for (int j = 0; j < tempList.size(); j++) {
				HashMap<String, String> hashMap = tempList.get(j);
				// Matches on the serial and product joined together, e.g. "A12" plus "Door" gives
				// "A12Door", so the text "2Do" also matches across the two fields; a missing value
				// joins in as "null".
				Boolean isContain = (hashMap.get("ORDERSERIAL") + hashMap.get("product")).contains(s);
				if (isContain) {
					searchInfos.add(tempList);
					// 每个订单只加入一次
					break;
				}
			}
		}
		// A new adapter is built on every change rather than refreshing the old one.
		lvProduct.setAdapter(new ItemsAdapter(context, searchInfos, "ORDERSERIAL"));
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * 点击订单后弹出其定制产品列表，选择后将产品名称和产品id返回上一个界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final List<HashMap<String, String>> list;

		// position refers to whichever list the adapter was last built from, and isSearch tells
		// which one that is.
		if (!isSearch) {
			list = infos.get(position);
		} else {
			list = searchInfos.get(position);
		}
		int length = list.size();
		// Dialog entries keep row order, so the which index in the click handler maps straight
		// back to the same row of list.
		final String[] cusPros = new String[length];
		for (int i = 0; i < length; i++) {
			cusPros[i] = list.get(i).get("product");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("请选择定制产品").setItems(cusPros, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				HashMap<String, String> temp = list.get(which); // 接收为了放入intent
				Intent intent = new Intent();
				intent.putExtra("shopproid", temp.get("SHOPPRODUCTID"));
				intent.putExtra("proName", temp.get("product"));
				// The caller receives result code 2 with extras "shopproid" and "proName"; either
				// may be null if the row lacks that key.
				setResult(2, intent);
				finish();

			}
		});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	private void showProducts() {
		// The callback is attached before the request is made; infos is handed over, and
		// doMoreThings reads it afterwards.
		mOrderUtil.setSuperfluity(mSuperfluity);
		mOrderUtil.getOrderSerialOfCustomizedProduct(shopName, infos);
	}
}
