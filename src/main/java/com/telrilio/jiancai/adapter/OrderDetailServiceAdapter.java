/*
 * Shows an order's after-sales service records, one map per record, filling eight views: time,
 * product, worker and phone, content, fee, memo and salesperson. Only SERVICETIME is converted, by
 * TimeUtil.getDate. The others are set as read, and a missing key leaves that view empty.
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
 * 订单详情中的售后记录
 */
public class OrderDetailServiceAdapter extends BaseListAdapter<HashMap<String, String>> {

	public OrderDetailServiceAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list, R.layout.item_order_detail_service);
	}

	@Override
	protected void bindView(View convertView, HashMap<String, String> map) {
		TextView tvTime = ViewHolder.get(convertView, R.id.tv_order_detail_service_time);
		TextView tvPro = ViewHolder.get(convertView, R.id.tv_order_detail_service_pro);
		TextView tvServicer = ViewHolder.get(convertView, R.id.tv_order_detail_servicer);
		TextView tvServicerTel = ViewHolder.get(convertView, R.id.tv_order_detail_servicer_tel);
		TextView tvContent = ViewHolder.get(convertView, R.id.tv_order_detail_service_content);
		TextView tvPrice = ViewHolder.get(convertView, R.id.tv_order_detail_service_price);
		TextView tvMemo = ViewHolder.get(convertView, R.id.tv_order_detail_service_memo);
		TextView tvCharger = ViewHolder.get(convertView, R.id.tv_order_detail_servicecharger);
		// ServiceMagAdapter reads the same SERVICETIME, PNAME, SERVICEWORKER, SERVICEFEE and
		// SALESUSERNAME keys, so renaming a key means changing both classes.
		String time = map.get("SERVICETIME");
		tvTime.setText(TimeUtil.getDate(time));
		tvPro.setText(map.get("PNAME"));
		// SERVICEWORKER and WORKERTEL fill the servicer views and SALESUSERNAME fills the charger
		// view, so the key names differ from the view names.
		tvServicer.setText(map.get("SERVICEWORKER"));
		tvServicerTel.setText(map.get("WORKERTEL"));
		tvContent.setText(map.get("SERVICECONTENT"));
		tvPrice.setText(map.get("SERVICEFEE"));
		tvMemo.setText(map.get("SERVICEMEMO"));
		tvCharger.setText(map.get("SALESUSERNAME"));
	}
}
