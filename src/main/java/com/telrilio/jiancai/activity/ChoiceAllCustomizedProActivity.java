/*
 * Lets the user pick one of the shop's products and returns it to the calling screen. onCreate
 * loads the shop name, then asks ProductUtil.getNoCusProByShopNameToListView to fill proInfos and
 * the list view from a SOAP query. Typing in the search box filters proInfos into searchInfos by
 * substring and shows the result. A tap reads from whichever list is on screen and returns its
 * "product" and "SHOPPRODUCTID" values with result code 2.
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

/**
 * 从所有自定义商品中选取商品
 */
public class ChoiceAllCustomizedProActivity extends Activity implements
		View.OnClickListener,AdapterView.OnItemClickListener,TextWatcher
{
	private Context context;
	private ProductUtil mProductUtil;
	private Boolean isKeeper;
	private ImageView ivBack;
	private EditText etSearch;
	private ListView lvProduct;
	/**
	 * Becomes true on the first text change and stays true, so from then on taps index
	 * searchInfos, which is the list being shown.
	 */
	private boolean isSearch;
	private SharedPreferences sp;
	private String shopName;
	private String[] nameIds; //所需数据名称
	private String[] proIds;
	private List<HashMap<String, String>> proInfos;
	private List<HashMap<String, String>> searchInfos;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_product);
		ExitApplication.getInstance().addActivity(this);
		initVars();
		initViews();
		showNoCusProducts();
	}
	
	private void initVars()
	{
		this.context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai",
				Context.MODE_PRIVATE);
		// shopName is still null here, so a missing preference leaves it null.
		shopName = sp.getString("shopname", shopName);
		proInfos = new ArrayList<HashMap<String,String>>();
		searchInfos = new ArrayList<HashMap<String,String>>();
	}

	private void initViews()
	{
		ivBack = (ImageView) findViewById(R.id.iv_choice_pro_back);
		etSearch = (EditText) findViewById(R.id.et_choice_pro_search);
		lvProduct = (ListView) findViewById(R.id.lv_choice_pro);
		
		ivBack.setOnClickListener(this);
		etSearch.addTextChangedListener(this);
		lvProduct.setOnItemClickListener(this);
		
		// Both callbacks are left empty. This screen uses only getNoCusProByShopNameToListView.
		mProductUtil = new ProductUtil()
		{
			@Override
			public void toListView(SoapObject soapObject, ListView lv)
			{
				
			}
			@Override
			public void finishThings(SoapObject soapObject)
			{
				
			}
		};
	}

	@Override
	public void onClick(View v)
	{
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
			int after)
	{
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		
		isSearch = true;
		// Rebuilt from scratch on every keystroke. contains is case-sensitive, and empty text
		// matches every entry, so clearing the box shows the full list again.
		searchInfos.clear();
		for(int i = 0; i<proInfos.size(); i++)
		{
			HashMap<String,String> hashMap = proInfos.get(i);
			String pro = hashMap.get("product");
			Boolean isContain = pro.contains(s);
			if(isContain == true)
			{
				searchInfos.add(hashMap);
			}
		}
		// The adapter shows the "product" value of each map.
		lvProduct.setAdapter(new ItemWhiteAdapter(searchInfos, context, "product"));
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		HashMap<String, String> info = null;
		// Picks the list that backs the current adapter, so the tapped position points at the
		// right map.
		if(isSearch == false)
		{
			info = proInfos.get(position);
		} else {
			info = searchInfos.get(position);
		}
		Intent intent = new Intent();
		intent.putExtra("proName", info.get("product"));
		intent.putExtra("shopproid", info.get("SHOPPRODUCTID"));
		// Callers read "proName" and "shopproid" from result code 2.
		setResult(2,intent);
		finish();
	}
	private void showNoCusProducts()
	{
		// soapKeys names the fields copied from each reply row into a map. The request itself
		// sends shopname and pclass.
		String[] soapKeys = {"product","SHOPPRODUCTID"};
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] addSoapKeys = {"shopname", "pclass"};
		String[] addSoapValues = {shopName, "0"};
		for(int i=0; i<addSoapKeys.length; i++)
		{
			soapAttrs.put(addSoapKeys[i], addSoapValues[i]);
		}
		mProductUtil.getNoCusProByShopNameToListView(
				soapAttrs, lvProduct,proInfos,soapKeys,context);
	}
}
