/*
 * Shows an order's picture records, one map per picture, with description, uploader name and
 * upload time; UPLOADTIME is formatted by TimeUtil.getDate. The constructor also stores the
 * hosting Activity in mActivity, alongside the list and layout it gives the base adapter.
 */
package com.telrilio.jiancai.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.util.TimeUtil;
import com.telrilio.jiancai.util.ViewHolder;

import java.util.HashMap;
import java.util.List;

/**
 * 订单详情中的图片记录
 */
public class OrderDetailProductPicAdapter extends BaseListAdapter<HashMap<String, String>> {

	private Activity mActivity;// 所在的订单详情页

	public OrderDetailProductPicAdapter(Context context, List<HashMap<String, String>> list, Activity activity) {
		super(context, list, R.layout.item_order_detail_picinfo);
		this.mActivity = activity;
	}

	@Override
	protected void bindView(View convertView, HashMap<String, String> map) {
		TextView tvDescript = ViewHolder.get(convertView, R.id.tv_order_detail_cameradescript);
		TextView tvCameraman = ViewHolder.get(convertView, R.id.tv_order_detail_cameraman);
		TextView tvTime = ViewHolder.get(convertView, R.id.tv_order_detail_camera_time);
		String time = map.get("UPLOADTIME");
		tvDescript.setText(map.get("PICDES"));
		// SHOWNAME fills the cameraman view, so the key name differs from the view name.
		tvCameraman.setText(map.get("SHOWNAME"));
		tvTime.setText(TimeUtil.getDate(time));
	}
}
