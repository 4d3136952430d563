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
 * 售后管理列表
 */
public class ServiceMagAdapter extends BaseAdapter {

	protected Context mContext;
	protected List<HashMap<String, String>> mList;

	public ServiceMagAdapter(Context context, List<HashMap<String, String>> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_service_mag, null);
		}
		TextView tvSerial = ViewHolder.get(convertView, R.id.tv_service_mag_orderserial);
		TextView tvProName = ViewHolder.get(convertView, R.id.tv_service_mag_proname);
		TextView tvContent = ViewHolder.get(convertView, R.id.tv_service_mag_service_content);
		TextView tvDate = ViewHolder.get(convertView, R.id.tv_service_mag_service_date);
		TextView tvPrice = ViewHolder.get(convertView, R.id.tv_service_mag_service_price);
		TextView tvSales = ViewHolder.get(convertView, R.id.tv_service_mag_service_sales);
		TextView tvServicer = ViewHolder.get(convertView, R.id.tv_service_mag_servicer);
		tvSerial.setText(map.get("ORDERSERIAL"));
		tvProName.setText(map.get("PNAME"));
		tvContent.setText(map.get("SERVICECONTENT"));
		String date = map.get("SERVICETIME");
		tvDate.setText(date.length() > 10 ? date.substring(0, 10) : date);
		tvPrice.setText(map.get("SERVICEFEE"));
		tvSales.setText(map.get("SALESUSERNAME"));
		tvServicer.setText(map.get("SERVICEWORKER"));
		return convertView;
	}
}
