/*
 * Opens the parent order-creation screen, then, after its setup, fixes the customer to the map
 * passed as intentCus.
 */
package com.telrilio.jiancai.activity.customer;

import android.os.Bundle;

import com.telrilio.jiancai.activity.order.OrderAddActivity;

import java.util.HashMap;

/**
 * 客户详情页中为该客户新增订单：客户信息（intentCus）已定，其余同新增订单
 */
public class CusAddOrderActivity extends OrderAddActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomer((HashMap<String, String>) getIntent().getSerializableExtra("intentCus"));
	}
}
