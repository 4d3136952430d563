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
 * 订单详情中的付款记录
 */
public class OrderDetailPayAdapter extends BaseAdapter {

	private Context mContext;
	private List<HashMap<String, String>> mList;

	public OrderDetailPayAdapter(Context context, List<HashMap<String, String>> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_detail_pay, null);
		}
		TextView tvPayTime = ViewHolder.get(convertView, R.id.tv_order_detail_paytime);
		TextView tvPayPrice = ViewHolder.get(convertView, R.id.tv_order_detail_payprice);
		TextView tvGetPeople = ViewHolder.get(convertView, R.id.tv_order_detail_getpeople);
		TextView tvPayClass = ViewHolder.get(convertView, R.id.tv_order_detail_payclass);
		TextView tvPayMethod = ViewHolder.get(convertView, R.id.tv_order_detail_paymethod);
		TextView tvPayMemo = ViewHolder.get(convertView, R.id.tv_order_detail_paymemo);
		String payDate = map.get("PAYDATE");
		tvPayTime.setText(payDate.length() > 10 ? payDate.substring(0, 10) : payDate);
		tvPayPrice.setText(map.get("PAYAMOUNT"));
		tvGetPeople.setText(map.get("RECUSERNAME"));
		tvPayClass.setText(map.get("PAYDES"));
		tvPayMethod.setText(map.get("PAYMETHOD"));
		tvPayMemo.setText(map.get("PAYMEMO"));
		return convertView;
	}
}
