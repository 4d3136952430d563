/*
 * Lists after-sales records for management, one map per row: order serial, product, content, date,
 * fee, salesperson and worker. SERVICETIME is formatted by TimeUtil.getDate. The rest are set as
 * read, so a missing key leaves that view without text.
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
 * 售后管理列表
 */
public class ServiceMagAdapter extends BaseListAdapter<HashMap<String, String>> {

	public ServiceMagAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list, R.layout.item_service_mag);
	}

	@Override
	protected void bindView(View convertView, HashMap<String, String> map) {
		TextView tvSerial = ViewHolder.get(convertView, R.id.tv_service_mag_orderserial);
		TextView tvProName = ViewHolder.get(convertView, R.id.tv_service_mag_proname);
		TextView tvContent = ViewHolder.get(convertView, R.id.tv_service_mag_service_content);
		TextView tvDate = ViewHolder.get(convertView, R.id.tv_service_mag_service_date);
		TextView tvPrice = ViewHolder.get(convertView, R.id.tv_service_mag_service_price);
		TextView tvSales = ViewHolder.get(convertView, R.id.tv_service_mag_service_sales);
		TextView tvServicer = ViewHolder.get(convertView, R.id.tv_service_mag_servicer);
		// Unlike OrderDetailServiceAdapter, this row shows ORDERSERIAL but leaves out the worker's
		// phone and the memo.
		tvSerial.setText(map.get("ORDERSERIAL"));
		tvProName.setText(map.get("PNAME"));
		tvContent.setText(map.get("SERVICECONTENT"));
		String date = map.get("SERVICETIME");
		tvDate.setText(TimeUtil.getDate(date));
		tvPrice.setText(map.get("SERVICEFEE"));
		tvSales.setText(map.get("SALESUSERNAME"));
		// SERVICEWORKER fills the servicer view and SALESUSERNAME fills the sales view.
		tvServicer.setText(map.get("SERVICEWORKER"));
	}
}
