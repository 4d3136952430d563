/*
 * Shows returned orders, one map per row: customer, serial, return date, original order date,
 * reason and total. Both dates pass through TimeUtil.getDate, and the other values are set
 * unchanged.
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
 * 退单管理列表
 */
public class RefundMagAdapter extends BaseListAdapter<HashMap<String, String>> {

	public RefundMagAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list, R.layout.item_refund_mag);
	}

	@Override
	protected void bindView(View convertView, HashMap<String, String> map) {
		TextView tvCusName = ViewHolder.get(convertView, R.id.tv_order_refund_cusname);
		TextView tvSerial = ViewHolder.get(convertView, R.id.tv_order_refund_serial);
		TextView tvRefundDate = ViewHolder.get(convertView, R.id.tv_refund_date);
		TextView tvOrderDate = ViewHolder.get(convertView, R.id.tv_refund_Orderdate);
		TextView tvReason = ViewHolder.get(convertView, R.id.tv_refund_reason);
		TextView tvPrice = ViewHolder.get(convertView, R.id.tv_refund_tprice);
		// RETURNDATE goes to the refund-date view and ORDERDATE goes to the order-date view; both
		// are formatted only when set.
		String refundDate = map.get("RETURNDATE");
		String orderDate = map.get("ORDERDATE");
		tvCusName.setText(map.get("CUSTOMERNAME"));
		tvSerial.setText(map.get("ORDERSERIAL"));
		tvRefundDate.setText(TimeUtil.getDate(refundDate));
		tvOrderDate.setText(TimeUtil.getDate(orderDate));
		// RETURNDES fills the reason view and OTPRICE fills the total-price view, so the key names
		// do not match the view names.
		tvReason.setText(map.get("RETURNDES"));
		tvPrice.setText(map.get("OTPRICE"));
	}
}
