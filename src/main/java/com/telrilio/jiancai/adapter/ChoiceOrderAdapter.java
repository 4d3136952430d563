/*
 * Shows orders to choose from, one row per OrderDetail. It passes its own row layout and the empty
 * flag to OrderAdapter and fills six text views from each order.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.entity.OrderDetail;
import com.telrilio.jiancai.util.ViewHolder;

import java.util.List;

/**
 * 选择订单的列表
 */
public class ChoiceOrderAdapter extends OrderAdapter {

	public ChoiceOrderAdapter(List<OrderDetail> orders, boolean isEmpty, Context context) {
		// The isEmpty flag is passed through with this class's row layout.
		super(orders, isEmpty, context, R.layout.item_choice_order);
	}

	@Override
	protected void bindView(View convertView, OrderDetail order) {
		TextView tvCusName = ViewHolder.get(convertView, R.id.tv_order_choice_cusname);
		TextView tvSerial = ViewHolder.get(convertView, R.id.tv_order_choice_serial);
		TextView tvDate = ViewHolder.get(convertView, R.id.tv_orchoice_date);
		TextView tvPreDate = ViewHolder.get(convertView, R.id.tv_orchoice_predate);
		TextView tvStatus = ViewHolder.get(convertView, R.id.tv_orchoice_status);
		TextView tvSales = ViewHolder.get(convertView, R.id.tv_orchoice_sales);
		tvCusName.setText(order.getCustomerName());
		tvSerial.setText(order.getOrderSerial());
		tvDate.setText(order.getOrderDate());
		tvPreDate.setText(order.getInstallDate());
		tvStatus.setText(order.getOrderStatus());
		tvSales.setText(order.getSalesUserName());
	}
}
