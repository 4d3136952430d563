/*
 * Shows a province picker whose selection fills a city picker and resets the agent details to a
 * "no agent" message. The next button opens one of two purchase screens, chosen by the isFirstBuy
 * extra read in onCreate, and back finishes. The province and city data come from two arrays held
 * in the class, so the city list follows the selected province's index.
 */
package com.telrilio.jiancai.activity.buy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.util.ExitApplication;

/**
 * 代理商界面：按省市查看当地代理商，点击下一步进入购买（首次购买）或升级界面
 * 代理商资料不在本程序的接口中，未找到时显示“暂无代理商”
 */
public class BuyingAgentActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	private ImageView ivBack;
	private Spinner sProvince, sCity;
	private TextView tvName, tvPerson, tvTel, tvAddr;
	private Button btNext;
	/** 是否首次购买：注册后或只有试用权限时为 true */
	private boolean isFirstBuy;

	/**
	 * provinces and cities are parallel: cities[i] lists the cities of provinces[i], so both
	 * arrays must keep the same length and order for onItemSelected to pick the right list.
	 */
	private String[] provinces = { "北京", "上海", "天津", "重庆" };
	private String[][] cities = { { "北京市" }, { "上海市" }, { "天津市" }, { "重庆市" } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buying_agent);
		ExitApplication.getInstance().addActivity(this);

		// Defaults to false when the extra is absent, which sends the next button to the upgrade
		// screen.
		isFirstBuy = getIntent().getBooleanExtra("isFirstBuy", false);
		initViews();
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_buy_agent_back);
		sProvince = (Spinner) findViewById(R.id.s_buy_agent_province);
		sCity = (Spinner) findViewById(R.id.s_buy_agent_city);
		tvName = (TextView) findViewById(R.id.tv_buy_agent_name);
		tvPerson = (TextView) findViewById(R.id.tv_buy_agent_person);
		tvTel = (TextView) findViewById(R.id.tv_buy_agent_tel);
		tvAddr = (TextView) findViewById(R.id.tv_buy_agent_addr);
		btNext = (Button) findViewById(R.id.bt_buy_agent_next);

		// Android reports the spinner's initial selection, so onItemSelected runs for the first
		// province and fills the city spinner. The city spinner gets no listener of its own.
		sProvince.setAdapter(newAdapter(provinces));
		sProvince.setOnItemSelectedListener(this);
		ivBack.setOnClickListener(this);
		btNext.setOnClickListener(this);
	}

	/**
	 * Used by both spinners: closed rows use the platform single-item layout and the open list
	 * uses the dropdown layout.
	 */
	private ArrayAdapter<String> newAdapter(String[] items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		//选择省份后刷新城市，并显示该地区代理商
		sCity.setAdapter(newAdapter(cities[position]));
		// Every selection clears the details to the no-agent text; nothing in this class fills
		// them with real data.
		tvName.setText(R.string.no_agent);
		tvPerson.setText("");
		tvTel.setText("");
		tvAddr.setText("");
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_buy_agent_back:
			finish();
			break;
		case R.id.bt_buy_agent_next:
			//首次购买选择套餐，否则升级套餐
			if (isFirstBuy) {
				startActivity(new Intent(this, BuyMagActivity.class));
			} else {
				startActivity(new Intent(this, BuyUpgradeAcrivity.class));
			}
			break;
		default:
			break;
		}
	}
}
