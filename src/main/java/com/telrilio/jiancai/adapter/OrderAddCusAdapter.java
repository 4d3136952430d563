/*
 * Lists customer names as plain text by reusing OrderSearchPopAdapter with its own row layout and
 * text view id; the isEmpty flag is passed through unchanged.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;

import com.telrilio.jiancai.R;

import java.util.List;

/**
 * 新增订单时选择客户的客户姓名列表；没有客户时 isEmpty 为true
 */
public class OrderAddCusAdapter extends OrderSearchPopAdapter {

	public OrderAddCusAdapter(Context context, List<String> names, boolean isEmpty) {
		super(names, isEmpty, context, R.layout.item_order_add_cus, R.id.tv_order_add_addcus_item);
	}
}
