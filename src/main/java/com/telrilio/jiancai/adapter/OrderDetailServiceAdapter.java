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
 * 订单详情中的售后记录
 */
public class OrderDetailServiceAdapter extends BaseAdapter {

	private Context mContext;
	private List<HashMap<String, String>> mList;

	public OrderDetailServiceAdapter(Context context, List<HashMap<String, String>> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_detail_service, null);
		}
		TextView tvTime = ViewHolder.get(convertView, R.id.tv_order_detail_service_time);
		TextView tvPro = ViewHolder.get(convertView, R.id.tv_order_detail_service_pro);
		TextView tvServicer = ViewHolder.get(convertView, R.id.tv_order_detail_servicer);
		TextView tvServicerTel = ViewHolder.get(convertView, R.id.tv_order_detail_servicer_tel);
		TextView tvContent = ViewHolder.get(convertView, R.id.tv_order_detail_service_content);
		TextView tvPrice = ViewHolder.get(convertView, R.id.tv_order_detail_service_price);
		TextView tvMemo = ViewHolder.get(convertView, R.id.tv_order_detail_service_memo);
		TextView tvCharger = ViewHolder.get(convertView, R.id.tv_order_detail_servicecharger);
		String time = map.get("SERVICETIME");
		tvTime.setText(time.length() > 10 ? time.substring(0, 10) : time);
		tvPro.setText(map.get("PNAME"));
		tvServicer.setText(map.get("SERVICEWORKER"));
		tvServicerTel.setText(map.get("WORKERTEL"));
		tvContent.setText(map.get("SERVICECONTENT"));
		tvPrice.setText(map.get("SERVICEFEE"));
		tvMemo.setText(map.get("SERVICEMEMO"));
		tvCharger.setText(map.get("SALESUSERNAME"));
		return convertView;
	}
}
