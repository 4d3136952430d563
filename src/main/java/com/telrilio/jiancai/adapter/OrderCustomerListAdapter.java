package com.telrilio.jiancai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.entity.OrderCustomer;
import com.telrilio.jiancai.util.ViewHolder;

import java.util.List;

/**
 * 订单客户列表（OrderCustomer）
 */
public class OrderCustomerListAdapter extends BaseAdapter {

	private Context mContext;
	private List<OrderCustomer> mCustomers;

	public OrderCustomerListAdapter(Context context, List<OrderCustomer> customers, boolean isResult) {
		this.mContext = context;
		this.mCustomers = customers;
	}

	@Override
	public int getCount() {
		return mCustomers.size();
	}

	@Override
	public Object getItem(int position) {
		return mCustomers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_customer, null);
		}
		OrderCustomer oc = mCustomers.get(position);
		TextView tvName = ViewHolder.get(convertView, R.id.tv_cus_mag_incusname);
		TextView tvAr = ViewHolder.get(convertView, R.id.tv_cus_mag_incusar);
		TextView tvTotal = ViewHolder.get(convertView, R.id.tv_cus_mag_orderaccount);
		TextView tvTime = ViewHolder.get(convertView, R.id.tv_cus_mag_orderdate);
		tvName.setText(oc.getName());
		tvAr.setText(oc.getAr());
		tvTotal.setText(oc.getTotal());
		tvTime.setText(oc.getRecentTime());
		return convertView;
	}
}
