package com.telrilio.jiancai.adapter;

import android.app.Activity;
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
 * 订单详情中的图片记录
 */
public class OrderDetailProductPicAdapter extends BaseAdapter {

	private Context mContext;
	private List<HashMap<String, String>> mList;
	private Activity mActivity;// 所在的订单详情页

	public OrderDetailProductPicAdapter(Context context, List<HashMap<String, String>> list, Activity activity) {
		this.mContext = context;
		this.mList = list;
		this.mActivity = activity;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_detail_picinfo, null);
		}
		TextView tvDescript = ViewHolder.get(convertView, R.id.tv_order_detail_cameradescript);
		TextView tvCameraman = ViewHolder.get(convertView, R.id.tv_order_detail_cameraman);
		TextView tvTime = ViewHolder.get(convertView, R.id.tv_order_detail_camera_time);
		String time = map.get("UPLOADTIME");
		tvDescript.setText(map.get("PICDES"));
		tvCameraman.setText(map.get("SHOWNAME"));
		tvTime.setText(time.length() > 10 ? time.substring(0, 10) : time);
		return convertView;
	}
}
