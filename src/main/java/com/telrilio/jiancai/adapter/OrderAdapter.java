package com.telrilio.jiancai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.entity.OrderDetail;
import com.telrilio.jiancai.util.ViewHolder;

import java.util.List;

/**
 * 订单列表
 */
public class OrderAdapter extends BaseAdapter {

	protected List<OrderDetail> mOrders;
	protected boolean isEmpty;// 没有订单时为true
	protected Context mContext;

	public OrderAdapter(List<OrderDetail> orders, boolean isEmpty, Context context) {
		this.mOrders = orders;
		this.isEmpty = isEmpty;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return isEmpty ? 0 : mOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderDetail order = mOrders.get(position);
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_mag, null);
		}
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
		return convertView;
	}
}
