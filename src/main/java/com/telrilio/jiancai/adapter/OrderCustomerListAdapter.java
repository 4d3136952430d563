/*
 * Shows each OrderCustomer in the customer row layout with its name, ar, total and most recent
 * time. The base adapter receives the list and layout, and this class supplies only the per-row
 * binding.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.entity.OrderCustomer;
import com.telrilio.jiancai.util.ViewHolder;

import java.util.List;

/**
 * 订单客户列表（OrderCustomer）
 */
public class OrderCustomerListAdapter extends BaseListAdapter<OrderCustomer> {

	public OrderCustomerListAdapter(Context context, List<OrderCustomer> customers, boolean isResult) {
		super(context, customers, R.layout.item_customer);
	}

	@Override
	protected void bindView(View convertView, OrderCustomer oc) {
		TextView tvName = ViewHolder.get(convertView, R.id.tv_cus_mag_incusname);
		TextView tvAr = ViewHolder.get(convertView, R.id.tv_cus_mag_incusar);
		TextView tvTotal = ViewHolder.get(convertView, R.id.tv_cus_mag_orderaccount);
		TextView tvTime = ViewHolder.get(convertView, R.id.tv_cus_mag_orderdate);
		// Values are set exactly as the entity returns them, so any date or number format must
		// already be applied in the entity.
		tvName.setText(oc.getName());
		tvAr.setText(oc.getAr());
		tvTotal.setText(oc.getTotal());
		tvTime.setText(oc.getRecentTime());
	}
}
