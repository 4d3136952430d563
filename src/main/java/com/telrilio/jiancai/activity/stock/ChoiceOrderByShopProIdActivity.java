/*
 * Shows the orders that contain one shop product, lets the user filter them by text and returns
 * the chosen order to the caller. onCreate reads the product id from the launching Intent.
 * showOrders then asks SuperUtil for "GetRelOrderInfo" rows with the keys SERIAL, ORDERID,
 * ORDERPRODID and ORDERDATE, handing it infos, and its success callback binds the list. Typing
 * rebuilds searchInfos from infos. Tapping a row sends its four values back with result code 1 and
 * finishes.
 */
package com.telrilio.jiancai.activity.stock;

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
import com.telrilio.jiancai.activity.install.InstallDetailActivity;
import com.telrilio.jiancai.adapter.ChoiceOrderByShopProIdAdapter;
import com.telrilio.jiancai.entity.OrderDetail;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.OrderUtil;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChoiceOrderByShopProIdActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,TextWatcher{
	private SharedPreferences sp;
	private Boolean isKeeper;
	private String id;
	private String shopName;
	private OrderUtil mOrderUtil;
	private List<OrderDetail> orders;
	private ImageView ivBack;
	private EditText etSearch;
	private ListView lvOrder;
	private Context context;
	private String shopproid;
	private List<HashMap<String,String>> infos;
	private SuperUtil mSuperUtil;
	/**
	 * Set on the first text change and never reset. Once the user has typed, taps and reloads use
	 * searchInfos. Clearing the box still fills searchInfos with every row, because every string
	 * contains the empty string.
	 */
	private boolean isSearch;
	private List<HashMap<String,String>> searchInfos;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install_add_order);
		ExitApplication.getInstance().addActivity(this);
		// initObjects must run before initVars, which reads from sp. Views are wired before
		// showOrders because its callback uses lvOrder and etSearch.
		initObjects();
		initVars();
		initViews();
		showOrders();
	}
	
	private void initObjects(){
		context=getApplicationContext();
		sp=context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		orders=new ArrayList<OrderDetail>();
		searchInfos=new ArrayList<HashMap<String,String>>();
	}
	private void initVars(){
		id=sp.getString("id", "");
		shopName=sp.getString("shopname", "");
		// The launching Intent must carry an extras Bundle with shopproid, because getExtras() is
		// dereferenced without a check.
		shopproid=this.getIntent().getExtras().getString("shopproid");
		infos=new ArrayList<HashMap<String,String>>();
		mSuperUtil=new SuperUtil();
		isSearch=false;
	}
	private void initViews() {
		ivBack=(ImageView)findViewById(R.id.install_add_order_back);
		etSearch=(EditText)findViewById(R.id.et_install_add_order_search);
		lvOrder=(ListView)findViewById(R.id.lv_install_add_order_choice);
		ivBack.setOnClickListener(this);
		etSearch.addTextChangedListener(this);
		lvOrder.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.install_add_order_back:finish();break;
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
		isSearch=true;
		searchInfos.clear();
		int length=infos.size();
		HashMap<String,String> temp;
		for(int i=0;i<length;i++){
			temp=infos.get(i);
			// SERIAL and ORDERDATE are joined with no separator, so a query can span both. Serial
			// "A12" and date "5-3" give "A125-3", which the query "25" matches.
			String pro=temp.get("SERIAL")+temp.get("ORDERDATE");
			Boolean isContain=pro.contains(s);
			if(isContain){
				searchInfos.add(temp);
			}
		}
		// A new adapter is built on each keystroke, so list positions always index searchInfos,
		// which onItemClick relies on.
		lvOrder.setAdapter(new ChoiceOrderByShopProIdAdapter(context,searchInfos));
	}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent(ChoiceOrderByShopProIdActivity.this,InstallDetailActivity.class);
		HashMap<String,String> temp;
		// Positions refer to whichever list the adapter was last given, so the same flag that
		// chose the adapter picks the source list here.
		if(isSearch){
			temp=searchInfos.get(position);
		}else{
			temp=infos.get(position);
		}
		intent.putExtra("serial", temp.get("SERIAL"));
		intent.putExtra("orderid", temp.get("ORDERID"));
		intent.putExtra("orderprodid", temp.get("ORDERPRODID"));
		intent.putExtra("orderdate", temp.get("ORDERDATE"));
		// The caller receives result code 1 with these four extras, and finishing right away
		// delivers them.
		ChoiceOrderByShopProIdActivity.this.setResult(1, intent);
		finish();
	}
	
	//显示有该产品的订单
	private void showOrders(){
		String[] attrKeys={"shopproductid","key"};
		// The key attribute is sent empty, and filtering happens locally in onTextChanged.
		String[] attrValues={shopproid,""};
		String[] soapKeys={"SERIAL","ORDERID","ORDERPRODID","ORDERDATE"};
		Superfluity superfluity=new Superfluity() {
			@Override
			public void doMoreThings() {
				// If the user typed before the rows arrived, the current text is applied again, so
				// the list shows the filtered rows rather than all of infos.
				if (isSearch)
					onTextChanged(etSearch.getText(), 0, 0, 0);
				else
					lvOrder.setAdapter(new ChoiceOrderByShopProIdAdapter(context,infos));
			}
		};
		Superfluity failSuperfluity=new Superfluity() {
			@Override
			public void doMoreThings() {
			}
		};
		mSuperUtil.setSuperfluity(superfluity);
		mSuperUtil.setFailSuperfluity(failSuperfluity);
		// Both callbacks are set first so they are in place when getListNew runs.
		mSuperUtil.getListNew(attrKeys, attrValues, soapKeys, infos, "GetRelOrderInfo");
	}
}
