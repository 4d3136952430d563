/*
 * Same rows as CusMagCusAdapter, with no changes.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * 客户列表（同订单客户列表）
 */
public class CustomerListAdapter extends CusMagCusAdapter {

	public CustomerListAdapter(Context context, List<HashMap<String, String>> infos) {
		super(context, infos);
	}
}
