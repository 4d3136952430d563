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
 * 退单管理列表
 */
public class RefundMagAdapter extends BaseAdapter {

	private Context mContext;
	private List<HashMap<String, String>> mList;

	public RefundMagAdapter(Context context, List<HashMap<String, String>> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_refund_mag, null);
		}
		TextView tvCusName = ViewHolder.get(convertView, R.id.tv_order_refund_cusname);
		TextView tvSerial = ViewHolder.get(convertView, R.id.tv_order_refund_serial);
		TextView tvRefundDate = ViewHolder.get(convertView, R.id.tv_refund_date);
		TextView tvOrderDate = ViewHolder.get(convertView, R.id.tv_refund_Orderdate);
		TextView tvReason = ViewHolder.get(convertView, R.id.tv_refund_reason);
		TextView tvPrice = ViewHolder.get(convertView, R.id.tv_refund_tprice);
		String refundDate = map.get("RETURNDATE");
		String orderDate = map.get("ORDERDATE");
		tvCusName.setText(map.get("CUSTOMERNAME"));
		tvSerial.setText(map.get("ORDERSERIAL"));
		tvRefundDate.setText(refundDate.length() > 10 ? refundDate.substring(0, 10) : refundDate);
		tvOrderDate.setText(orderDate.length() > 10 ? orderDate.substring(0, 10) : orderDate);
		tvReason.setText(map.get("RETURNDES"));
		tvPrice.setText(map.get("OTPRICE"));
		return convertView;
	}
}
