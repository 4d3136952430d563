/*
 * Lists orders to choose from for an after-sales record, showing serial, customer, order date and
 * install date from each map. Only the two dates are converted; serial and customer are set as
 * read.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.util.TimeUtil;
import com.telrilio.jiancai.util.ViewHolder;

import java.util.HashMap;
import java.util.List;

/**
 * 选择售后的订单
 */
public class ServiceOrderAdapter extends BaseListAdapter<HashMap<String, String>> {

	public ServiceOrderAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list, R.layout.item_service_order);
	}

	@Override
	protected void bindView(View convertView, HashMap<String, String> map) {
		TextView tvSerial = ViewHolder.get(convertView, R.id.tv_item_service_order_serial);
		TextView tvCusName = ViewHolder.get(convertView, R.id.tv_item_service_order_cusname);
		TextView tvDate = ViewHolder.get(convertView, R.id.tv_item_service_order_date);
		TextView tvInsDate = ViewHolder.get(convertView, R.id.tv_item_service_order_insdate);
		tvSerial.setText(map.get("ORDERSERIAL"));
		tvCusName.setText(map.get("CUSTOMERNAME"));
		// The local date is reused: first ORDERDATE for the order-date view, then INSTALLDATE for
		// the install-date view. Each is formatted by TimeUtil.getDate before display.
		String date = map.get("ORDERDATE");
		tvDate.setText(TimeUtil.getDate(date));
		date = map.get("INSTALLDATE");
		tvInsDate.setText(TimeUtil.getDate(date));
	}
}
