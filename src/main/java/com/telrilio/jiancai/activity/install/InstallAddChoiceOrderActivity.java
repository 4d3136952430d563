/*
 * Lets the user pick one of the current shop's orders from a list and hands it back to the calling
 * activity as a result. onCreate reads the stored id and shop name and wires the back button,
 * search box and list. showOrder then asks SuperUtil to load order rows into orderInfos through a
 * SOAP method. Each change to the search text filters those rows into searchInfos and rebinds the
 * list, and isSearch decides which of the two lists a tapped position refers to.
 */
package com.telrilio.jiancai.activity.install;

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
import com.telrilio.jiancai.adapter.ChoiceOrderAdapterNew;
import com.telrilio.jiancai.entity.OrderDetail;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.OrderUtil;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InstallAddChoiceOrderActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener,TextWatcher{

	private SharedPreferences sp;
	private String shopName;
	private ImageView ivBack;
	private EditText etSearch;
	private ListView lvOrder;
	private Context context;
	private String id;
	/**
	 * Set on the first change to the search text and not cleared in this class; while true, list
	 * positions index searchInfos rather than orderInfos.
	 */
	private boolean isSearch;
	/**
	 * Order rows from showOrder, read by the keys listed in soapKeys.
	 */
	private List<HashMap<String, String>> orderInfos;
	/**
	 * Rows of orderInfos that match the current search text, rebuilt on every keystroke.
	 */
	private List<HashMap<String, String>> searchInfos;
	private List<OrderDetail> orders;
	private OrderUtil mOrderUtil;
	private Boolean isKeeper; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install_add_order);
		ExitApplication.getInstance().addActivity(this);
		initObjects();
		initVars();
		initViews();
		isKeeper=true;
		
		// Loading starts after initViews, so the callbacks can bind lvOrder and read etSearch.
		showOrder();	

	}
	private void initObjects() {
		context = getApplicationContext();
		// The "Jiancai" preferences must already hold id and shopname; a missing value falls back
		// to the empty string.
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
	}
	private void initVars() {
		id = sp.getString("id", "");
		shopName = sp.getString("shopname", "");	
		orderInfos = new ArrayList<HashMap<String, String>>();
		searchInfos = new ArrayList<HashMap<String, String>>();
	}
	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.install_add_order_back);
		etSearch = (EditText) findViewById(R.id.et_install_add_order_search);
		lvOrder = (ListView) findViewById(R.id.lv_install_add_order_choice);
		
		ivBack.setOnClickListener(this);
		etSearch.addTextChangedListener(this);	
		lvOrder.setOnItemClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.install_add_order_back:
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
		// 监视输入的，随时更新列表
				isSearch = true;
				searchInfos.clear();
				
				for (int i = 0; i < orderInfos.size(); i++) {
					HashMap<String, String> hashMap = orderInfos.get(i);
					// Matching is a substring test on one string made by joining the row's fields,
					// so a query can span two fields: CUSTOMERNAME "Li" followed by SALESUSERNAME
					// "Wang" gives "LiWang", which "iWa" matches; an empty query matches every
					// row.
					String searchText = hashMap.get("CUSTOMERNAME") + hashMap.get("SALESUSERNAME")
							+ hashMap.get("DESIGNER") + hashMap.get("CONTACTNAME") + hashMap.get("CONTACTTEL")
							+ hashMap.get("ORDERDATE") + hashMap.get("INSTALLDATE") + hashMap.get("INSTALLAR")
							+ hashMap.get("INSTALLADDR") + hashMap.get("PRICE") + hashMap.get("PAYSTATUS1")
							+ hashMap.get("ORDERDATE") + hashMap.get("INSTALLDATE");
					Boolean isContain = searchText.contains(s);
					if (isContain) {
						searchInfos.add(hashMap);
					}
				}

				// A new adapter is set on each change, so the list always shows the freshly
				// filtered searchInfos.
				ChoiceOrderAdapterNew adapter = new ChoiceOrderAdapterNew(searchInfos,false,context);
				lvOrder.setAdapter(adapter);
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashMap<String, String> info;
		// The position must be read from the list the adapter was built on; taking it from
		// orderInfos after filtering would return a different order.
		if (!isSearch) {
			info = orderInfos.get(position);
		} else {
			info = searchInfos.get(position);
		}			
		Intent intent = new Intent(this,InstallDetailActivity.class);
		intent.putExtra("orderId", info.get("ORDERID"));
		intent.putExtra("orderSerial", info.get("ORDERSERIAL"));
		intent.putExtra("chargerId", info.get("SALESUSERID"));
		intent.putExtra("chargerName", info.get("SALESUSERNAME"));			
		// The caller receives result code 2 with these four extras once finish returns control to
		// it.
		setResult(2,intent);
		finish();
		
	}

	private void showOrder() {
		String soapMethod = "GetOrderInfoWithTotalPriceNew1";
		// Keys and values are paired by index, so a new key needs its value at the same position;
		// every flag whose key starts with "by" is 0 except byshopname, which is 1 alongside
		// shopName.
		String[] attrKeys = new String[]{"byorderid","orderid","byorderdate","orderdates",
				"orderdatee","byinstalldate","installdates","installdatee","bycustomerid",
				"customerid","bysalesuserid","salesuserid","byorderstatus","orderstatus",
				"byshopname","shopname","searchkey","ispager","pageindex","pagesize",
				"orderby","bytotalprice","totalprices","totalpricee","isvalid","paystatus"};
		String[] attrValues = new String[]{
				"0","0","0","2015-1-1","2015-1-1","0","2015-1-1","2015-1-1","0","0", 
				"0","0","0","0","1",shopName,"","0","0","0","","0","0","0","0","3"};
		// The search string and the result extras read row values under these names.
		String[] soapKeys = new String[]{"ORDERID","CUSTOMERID","CUSTOMERNAME","SALESUSERID","SALESUSERNAME",
				"DESIGNER","DESIGNERTEL","CREATETIME","CONTACTNAME","CONTACTTEL","ORDERMEMO","UPDATETIME",
				"ORDERSTATUS","SHOPNAME","ORDERSERIAL","ORDERDATE","INSTALLDATE","INSTALLAR","INSTALLADDR",
				"PRICE","PAYSTATUS","PAYSTATUS1"};
		
		Superfluity superfluity = new Superfluity() {
			
			@Override
			public void doMoreThings() {
				// If the user typed before the load finished, the filter runs again over the new
				// rows so the list still matches the search box; otherwise every row is shown.
				if (isSearch)
					onTextChanged(etSearch.getText(), 0, 0, 0);
				else {
					ChoiceOrderAdapterNew adapter = new ChoiceOrderAdapterNew(orderInfos,false,context);
					lvOrder.setAdapter(adapter);
				}
			}
		};
		// The failure hook does nothing, so the list keeps whatever it last showed.
		Superfluity failSuperfluity = new Superfluity() {
			
			@Override
			public void doMoreThings() {
			}
		};
		
		SuperUtil superUtil = new SuperUtil();
		superUtil.setSuperfluity(superfluity);
		superUtil.setFailSuperfluity(failSuperfluity);
		// orderInfos is handed over to receive the rows, and the success hook above reads it.
		superUtil.getListNew(attrKeys, attrValues, soapKeys, orderInfos, soapMethod);
		
	}
}
