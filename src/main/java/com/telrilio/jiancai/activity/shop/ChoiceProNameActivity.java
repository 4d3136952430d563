/*
 * Lets the user pick a product name for the product class passed in, and returns it as the
 * activity result. onCreate reads the class and shop name, builds the views, then starts the
 * product request with a Superfluity callback that shows infos in the list. infos is also the list
 * the text filter scans. Typing narrows the list to names containing the typed text, and tapping a
 * row returns that row's shown name under shopproductname with result code 1.
 */
package com.telrilio.jiancai.activity.shop;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.telrilio.jiancai.util.ProductUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ChoiceProNameActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,TextWatcher{
	
	private Context context;
	private Superfluity mSuperfluity;
	private AlertDialog mAlertDialog;
	private ProductUtil mProductUtil;

	/*Views*/
	//title
	private TextView tvTitle;
	//View
	private ImageView ivBack;
	private EditText etSearch;
	private ListView lvProduct;
	
	/*other vars*/
	private SharedPreferences sp;
	private String shopName;
	private String proClass;
	private String[] proIds;
	private String[] nameIds;
	
	/**
	 * Full product list shared by the request, the Superfluity callback and the filter;
	 * searchInfos holds the current filtered subset.
	 */
	private List<HashMap<String, String>> infos;
	private List<HashMap<String, String>> searchInfos;
	private Boolean isSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_customizedpro);
		ExitApplication.getInstance().addActivity(this);
		
		// Order matters: showProducts needs mProductUtil and shopName from initVars and
		// mSuperfluity from initVarsAfter, and that callback sets the adapter on lvProduct from
		// initViews.
		initVars();
		initViews();
		initVarsAfter();
		showProducts();
		
	}
	
	private void initVars() {
		Intent intent = getIntent();
		 // The launching intent must carry extras; proclass selects which class's product names
		 // are requested.
		 proClass = intent.getExtras().getString("proclass");
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai",
				Context.MODE_PRIVATE);
		shopName = sp.getString("shopname", shopName);
		isSearch = false;
		infos = new ArrayList<HashMap<String, String>>();
		searchInfos = new ArrayList<HashMap<String, String>>();
		mProductUtil = new ProductUtil() {
			
			@Override
			public void toListView(SoapObject soapObject, ListView lv) {
				
			}
			
			@Override
			public void finishThings(SoapObject soapObject) {
				
			}
		};
		
		
	}
	
	private void initViews() {
		//title
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("请选择商品名称");
		//view
		ivBack = (ImageView) findViewById(R.id.iv_choice_customizedpro_back);
		etSearch = (EditText) findViewById(R.id.et_choice_customizedpro_search);
		lvProduct = (ListView) findViewById(R.id.lv_choice_customizedpro);
		
		//onclick
		ivBack.setOnClickListener(this);
		//addtextchangedlistener
		etSearch.addTextChangedListener(this);
		//onItemclickListener
		lvProduct.setOnItemClickListener(this);
		
	}
	
	private void initVarsAfter(){
		mSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				lvProduct.setAdapter(new ItemWhiteAdapter(infos, context, "PRODUCTNAME"));
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_choice_customizedpro_back:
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
		// Matching is a case-sensitive substring test on PRODUCTNAME, so typing lab keeps Slab but
		// not LAB. Each keystroke rebuilds searchInfos from the full list rather than from the
		// previous subset, and clearing the box shows infos again.
		if (s.length() != 0) {
			isSearch = true;
			searchInfos.clear();
			int steps = infos.size();
			for (int i = 0; i < steps; i++) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap = infos.get(i);
				String searchinfo = hashMap.get("PRODUCTNAME");
				if (searchinfo.contains(s)) {
					searchInfos.add(hashMap);
				}
			}
			lvProduct.setAdapter(new ItemWhiteAdapter(searchInfos, context, "PRODUCTNAME"));
		} else {
			isSearch = false;
			lvProduct.setAdapter(new ItemWhiteAdapter(infos, context, "PRODUCTNAME"));
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		
		// The name is read from the tapped row's text view rather than by position, so the same
		// code works for the full list and for a filtered one.
		TextView tvProName = (TextView) view.findViewById(R.id.tv_item_white);
		String strProName = tvProName.getText().toString().trim();
		intent.putExtra("shopproductname", strProName);
		setResult(1, intent);
		finish();
	}
	
	
	/*
	 * 请求所有商品
	 * **/
	private void showProducts() {
		// soapKeys lists the fields read from each returned row.
		String[] soapKeys = new String[] {"PRODUCTCLASS", "PRODUCTNAME"};
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] soapAttrsKeys = new String[] { "shopname", "ispager",
				"pageindex", "pagesize", "searchkey" };
		String[] soapAttrsValues = new String[] { shopName, "0", "0",
				"0", "" };
		// Keys and values pair by index, so both arrays must keep the same length.
		int steps = soapAttrsKeys.length;
		for (int i = 0; i < steps; i++) {
			soapAttrs.put(soapAttrsKeys[i], soapAttrsValues[i]);
		}
		
		mProductUtil.setSuperfluity(mSuperfluity);
		mProductUtil.getCusProNameOfShopName(soapAttrs, infos, soapKeys, context, proClass);
		
	}
}
