/*
 * Shows an order's payment records, one map per payment: date, amount, receiver, payment type,
 * method and memo. Only PAYDATE is converted, through TimeUtil.getDate; the other values are set
 * as read.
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
 * 订单详情中的付款记录
 */
public class OrderDetailPayAdapter extends BaseListAdapter<HashMap<String, String>> {

	public OrderDetailPayAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list, R.layout.item_order_detail_pay);
	}

	@Override
	protected void bindView(View convertView, HashMap<String, String> map) {
		TextView tvPayTime = ViewHolder.get(convertView, R.id.tv_order_detail_paytime);
		TextView tvPayPrice = ViewHolder.get(convertView, R.id.tv_order_detail_payprice);
		TextView tvGetPeople = ViewHolder.get(convertView, R.id.tv_order_detail_getpeople);
		TextView tvPayClass = ViewHolder.get(convertView, R.id.tv_order_detail_payclass);
		TextView tvPayMethod = ViewHolder.get(convertView, R.id.tv_order_detail_paymethod);
		TextView tvPayMemo = ViewHolder.get(convertView, R.id.tv_order_detail_paymemo);
		String payDate = map.get("PAYDATE");
		tvPayTime.setText(TimeUtil.getDate(payDate));
		tvPayPrice.setText(map.get("PAYAMOUNT"));
		// RECUSERNAME fills the receiver view and PAYDES fills the payment-class view, so the key
		// names differ from the view names.
		tvGetPeople.setText(map.get("RECUSERNAME"));
		tvPayClass.setText(map.get("PAYDES"));
		tvPayMethod.setText(map.get("PAYMETHOD"));
		tvPayMemo.setText(map.get("PAYMEMO"));
	}
}
