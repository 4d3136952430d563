package com.telrilio.jiancai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.util.ViewHolder;

import java.util.HashMap;
import java.util.List;

/**
 * 选择售后的订单
 */
public class ServiceOrderAdapter extends BaseAdapter {

	protected Context mContext;
	protected List<HashMap<String, String>> mList;

	public ServiceOrderAdapter(Context context, List<HashMap<String, String>> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> map = mList.get(position);
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_service_order, null);
		}
		TextView tvSerial = ViewHolder.get(convertView, R.id.tv_item_service_order_serial);
		TextView tvCusName = ViewHolder.get(convertView, R.id.tv_item_service_order_cusname);
		TextView tvDate = ViewHolder.get(convertView, R.id.tv_item_service_order_date);
		TextView tvInsDate = ViewHolder.get(convertView, R.id.tv_item_service_order_insdate);
		tvSerial.setText(map.get("ORDERSERIAL"));
		tvCusName.setText(map.get("CUSTOMERNAME"));
		String date = map.get("ORDERDATE");
		tvDate.setText(date.length() > 10 ? date.substring(0, 10) : date);
		date = map.get("INSTALLDATE");
		tvInsDate.setText(date.length() > 10 ? date.substring(0, 10) : date);
		return convertView;
	}
}
