/*
 * Shows one OrderDetail per row in the order-management layout. It copies customer name, serial,
 * order and install dates, status, price and salesperson straight from the entity's getters, with
 * no formatting. A subclass may pass another layout, but that layout must contain the same seven
 * view ids.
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
 * 订单列表
 */
public class OrderAdapter extends BaseListAdapter<OrderDetail> {

	public OrderAdapter(List<OrderDetail> orders, boolean isEmpty, Context context) {
		this(orders, isEmpty, context, R.layout.item_order_mag);
	}

	protected OrderAdapter(List<OrderDetail> orders, boolean isEmpty, Context context, int layout) {
		super(context, orders, layout);
		// isEmpty belongs to the base adapter. It is assigned after the super call, so the flag
		// passed here replaces whatever the base constructor left in it.
		this.isEmpty = isEmpty;// 没有订单时为true
	}

	@Override
	protected void bindView(View convertView, OrderDetail order) {
		TextView tvCusName = ViewHolder.get(convertView, R.id.tv_order_mag_cusname);
		TextView tvSerial = ViewHolder.get(convertView, R.id.tv_order_mag_serial);
		TextView tvDate = ViewHolder.get(convertView, R.id.tv_ormag_date);
		TextView tvPreDate = ViewHolder.get(convertView, R.id.tv_ormag_predate);
		TextView tvStatus = ViewHolder.get(convertView, R.id.tv_ormag_status);
		TextView tvPrice = ViewHolder.get(convertView, R.id.tv_ormag_tprice);
		TextView tvSales = ViewHolder.get(convertView, R.id.tv_ormag_sales);
		tvCusName.setText(order.getCustomerName());
		tvSerial.setText(order.getOrderSerial());
		tvDate.setText(order.getOrderDate());
		tvPreDate.setText(order.getInstallDate());
		tvStatus.setText(order.getOrderStatus());
		tvPrice.setText(order.getOPrice());
		tvSales.setText(order.getSalesUserName());
	}
}
