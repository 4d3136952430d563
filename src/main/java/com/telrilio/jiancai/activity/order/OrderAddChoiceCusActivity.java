/*
 * Lets the user pick a customer for an order. onCreate reads an id from the intent and a shop name
 * from preferences, then asks AccessUtil whether the user is a keeper. Only inside that callback
 * are the views wired and the full customer list loaded through ShowCus. Each edit of the search
 * box reruns the query through SearchCus with the typed text. Both helpers refill the shared
 * nameIds array in row order, and tapping a row hands that row's customer id back to the caller
 * with result code 2.
 */
package com.telrilio.jiancai.activity.order;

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
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.OrderAddCusAdapter;
import com.telrilio.jiancai.util.AccessUtil;
import com.telrilio.jiancai.util.CustomerUtil;
import com.telrilio.jiancai.util.ExitApplication;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class OrderAddChoiceCusActivity extends Activity implements View.OnClickListener,
AdapterView.OnItemClickListener, TextWatcher{

	private ImageView ivBack;
	private EditText etSearch;
	private ListView lvCus;
	/**
	 * nameIds holds the customer ids parallel to the names shown in lvCus; whichever helper filled
	 * the list last overwrites it.
	 */
	private String id, shopname, nameIds[];
	/**
	 * Stays null until the access callback sets it, and the listeners that read it are only
	 * attached in that callback.
	 */
	private Boolean isKeeper;
	private ShowCus sc;
	private SearchCus searchCus;
	private SharedPreferences sp;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_add_choicecus);
		ExitApplication.getInstance().addActivity(this);
		initObjects();
		initVars();
		AccessUtil accessUtil = new AccessUtil(context) {
			@Override
			public void finishForAccess(Boolean s) {
				// A null answer means the access check did not complete, so the screen closes with
				// a retry toast and no views or listeners are ever wired.
				if(s != null){
					initViews();
					isKeeper = s;
					sc.getAllCustomerToListView(lvCus, id,
							isKeeper, "0", shopname);
				} else {
					finish();
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// The list is loaded from the callback above, not after this call returns.
		accessUtil.isKeeper(id);
	}
	
	private void initObjects() {
		context = getApplicationContext();
		sc = new ShowCus();
		searchCus = new SearchCus();
	}

	private void initVars() {
		id = getIntent().getStringExtra("id");
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		// Falls back to an empty string when no shop name was stored.
		shopname = sp.getString("shopname", "");
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_order_add_choice_back);
		etSearch = (EditText) findViewById(R.id.et_order_add_choice_search);
		lvCus = (ListView) findViewById(R.id.lv_order_add_choice);
		ivBack.setOnClickListener(this);
		etSearch.addTextChangedListener(this);
		lvCus.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_order_add_choice_back:
			finish();
			break;
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The whole current text is sent as the single search attribute, which
		// SearchCus.setSearchAttrs places into slot 9 of the query values.
		List<String> attrs = new ArrayList<String>();
		attrs.add(etSearch.getText().toString());
		searchCus.searchCustomerToListView(lvCus, id, isKeeper,
				"0", attrs);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows and nameIds are filled in the same loop order, so the clicked position indexes the
		// matching id.
		String nameId = nameIds[position];
		Intent intent = new Intent(this, OrderAddActivity.class);
		intent.putExtra("nameId", nameId);
		// The caller receives result code 2 with the chosen id under the extra "nameId".
		setResult(2, intent);
		finish();
	}

	class ShowCus extends CustomerUtil {

		/**
		 * The unfiltered list needs no search values, so the array is left as the base class built
		 * it.
		 */
		@Override
		public void setSearchAttrs(String values[], List<String> attrs) {
		}

		@Override
		public void toListView(SoapObject sj, ListView lv) {
			// For a response with three children, nameIds gets three ids and the adapter three
			// names, index i matching row i; a null or childless response shows a toast and an
			// empty adapter flagged true.
			List<String> names = new ArrayList<String>();
			names.clear();
			if (sj != null) {
				if (sj.getPropertyCount() != 0) {
					nameIds = new String[sj.getPropertyCount()];
					for (int i = 0; i < sj.getPropertyCount(); i++) {
						SoapObject temp = (SoapObject) sj.getProperty(i);
						String name = temp.getProperty("CUSTOMERNAME")
								.toString().trim();
						nameIds[i] = temp.getProperty("CUSTOMERID").toString()
								.trim();
						names.add(name);
					}
					lv.setAdapter(new OrderAddCusAdapter(context, names,
							false));
				} else {
					Toast.makeText(context, "暂无客户", Toast.LENGTH_SHORT).show();
					lv.setAdapter(new OrderAddCusAdapter(context, names,
							true));
				}
			} else {
				Toast.makeText(context, "暂无客户", Toast.LENGTH_SHORT).show();
				lv.setAdapter(new OrderAddCusAdapter(context, names,
						true));
			}
		}

		@Override
		public void finishThings(SoapObject sj) {
		}

	}

	class SearchCus extends CustomerUtil {

		@Override
		public void setSearchAttrs(String values[], List<String> attrs) {
			// Only the first attribute is used, written to index 9 of the values array.
			values[9] = attrs.get(0);
		}

		@Override
		public void toListView(SoapObject sj, ListView lv) {
			// Parses the search response exactly as ShowCus parses the full list.
			List<String> names = new ArrayList<String>();
			names.clear();
			if (sj != null) {
				if (sj.getPropertyCount() != 0) {
					nameIds = new String[sj.getPropertyCount()];
					for (int i = 0; i < sj.getPropertyCount(); i++) {
						SoapObject temp = (SoapObject) sj.getProperty(i);
						String name = temp.getProperty("CUSTOMERNAME")
								.toString().trim();
						nameIds[i] = temp.getProperty("CUSTOMERID").toString()
								.trim();
						names.add(name);
					}
					lv.setAdapter(new OrderAddCusAdapter(context, names,
							false));
				} else {
					Toast.makeText(context, "暂无客户", Toast.LENGTH_SHORT).show();
					lv.setAdapter(new OrderAddCusAdapter(context, names,
							true));
				}
			} else {
				Toast.makeText(context, "暂无客户", Toast.LENGTH_SHORT).show();
				lv.setAdapter(new OrderAddCusAdapter(context, names,
						true));
			}
		}

		/**
		 * No follow-up work is needed once the search result is shown.
		 */
		@Override
		public void finishThings(SoapObject sj) {

		}

	}

}
