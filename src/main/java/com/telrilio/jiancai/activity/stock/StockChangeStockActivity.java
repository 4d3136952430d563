/*
 * Shows the stock in/out change records for one stock and shop product within a begin/end range,
 * all received as Intent extras. On create it sends one unpaged "GetRecordInfoNew" request through
 * mSuperUtil and fills infos with rows keyed by the soapKeys fields. On success or failure the
 * list adapter is built once, and later calls only notify it, so the screen shows whatever infos
 * holds.
 */
package com.telrilio.jiancai.activity.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.StockIorecordChangeAdapter;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StockChangeStockActivity extends Activity implements View.OnClickListener{

	private ImageView ivBack;
	private ListView lvChange;
	
	private Context context;
	private SharedPreferences sp;
	private String shopName;
	private List<HashMap<String, String>> infos;
	private SuperUtil mSuperUtil;
	private StockIorecordChangeAdapter stockChangeAdapter;
	
	/**
	 * These four come from Intent extras; getStringExtra returns null for any extra that is
	 * missing, and that null is sent as is.
	 */
	private String stockidIo;
	private String shopprodid;
	private String begin;
	private String end;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_change);
		ExitApplication.getInstance().addActivity(this);
		initVars();
		initVeiws();
		initVarsAfter();
		showChangeRecord();
	}

	private void initVars(){
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		shopName = sp.getString("shopname", "");
		Intent intent = getIntent();
		stockidIo = intent.getStringExtra("stockidIo");
		shopprodid = intent.getStringExtra("shopprodid");
		begin = intent.getStringExtra("begin");
		end = intent.getStringExtra("end");
		mSuperUtil = new SuperUtil();
		infos = new ArrayList<HashMap<String,String>>();
	}
	
	private void initVeiws(){
		ivBack = (ImageView) findViewById(R.id.iv_stock_change_back);
		lvChange = (ListView) findViewById(R.id.lv_stock_change);
		setListeners();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_stock_change_back:
			finish();
			break;
		}
	}
	
	private void setListeners(){
		ivBack.setOnClickListener(this);
	}
	
	private void initVarsAfter(){  }
	
	private void showChangeRecord(){
		// attrKeys and attrValues are parallel arrays; ispager, pagesize and pageindex are all
		// sent as "0", with bymode "1".
		String[] attrKeys = {"stockid","shopprodid","ispager","pagesize","pageindex","shopname","begin" ,"end","bymode"};
		String[] attrValues = {stockidIo,shopprodid,"0","0","0",shopName,begin,end,"1"};
		// Each row map in infos is keyed by these field names, which StockIorecordChangeAdapter
		// reads.
		String[] soapKeys = {"RECORDID","SHOPNAME","OPUSERID","SHOWNAME","SHOPPRODID","STOCKDATE","STOCKID","STOCKNAME","CREATETIME","RMEMO","PRODSTOCKID","RELORDERPRODID","STYLE","PRODUCT","QUANTITY","UNIT","AMOUNT1","AMOUNT","PRODUCTCLASS","PRODUCTMEMO"};
		
		Superfluity superfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				// The adapter is created over infos on the first callback only; later callbacks
				// only notify it, which relies on infos being the same list instance.
				if(stockChangeAdapter == null){
					stockChangeAdapter = new StockIorecordChangeAdapter(context,infos);
					lvChange.setAdapter(stockChangeAdapter);
				}
				else
					stockChangeAdapter.notifyDataSetChanged();
			}
		};
		// Identical to the success callback, so a failed request still shows the list as infos
		// holds it.
		Superfluity failSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				if(stockChangeAdapter == null){
					stockChangeAdapter = new StockIorecordChangeAdapter(context,infos);
					lvChange.setAdapter(stockChangeAdapter);
				}
				else
					stockChangeAdapter.notifyDataSetChanged();
			}
		};
		mSuperUtil.setSuperfluity(superfluity);
		mSuperUtil.setFailSuperfluity(failSuperfluity);
		mSuperUtil.getListNew(attrKeys, attrValues, soapKeys, infos, "GetRecordInfoNew");
	}
}
