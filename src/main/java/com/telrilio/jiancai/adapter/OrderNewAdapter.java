/*
 * Shows one order per map in the same row layout OrderAdapter uses, plus a pay-status view, and
 * turns coded fields into text. Order and install dates go through TimeUtil.getDate. The
 * ORDERSTATUS and PAYSTATUS codes are mapped to Chinese labels.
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
 * 订单管理（分页）列表
 */
public class OrderNewAdapter extends BaseListAdapter<HashMap<String, String>> {

	public OrderNewAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list, R.layout.item_order_mag);
	}

	@Override
	protected void bindView(View convertView, HashMap<String, String> map) {
		TextView tvCusName = ViewHolder.get(convertView, R.id.tv_order_mag_cusname);
		TextView tvSerial = ViewHolder.get(convertView, R.id.tv_order_mag_serial);
		TextView tvDate = ViewHolder.get(convertView, R.id.tv_ormag_date);
		TextView tvPreDate = ViewHolder.get(convertView, R.id.tv_ormag_predate);
		TextView tvStatus = ViewHolder.get(convertView, R.id.tv_ormag_status);
		TextView tvPrice = ViewHolder.get(convertView, R.id.tv_ormag_tprice);
		TextView tvSales = ViewHolder.get(convertView, R.id.tv_ormag_sales);
		TextView tvPayStatus = ViewHolder.get(convertView, R.id.tv_ormag_paystatus);
		tvCusName.setText(map.get("CUSTOMERNAME"));
		tvSerial.setText(map.get("ORDERSERIAL"));
		tvDate.setText(TimeUtil.getDate(map.get("ORDERDATE")));
		tvPreDate.setText(TimeUtil.getDate(map.get("INSTALLDATE")));
		String status = "";
		// Codes "0" to "3" map to ordered, measured, partly installed and all done; any other code
		// leaves the status blank. A switch on a null String throws NullPointerException, so each
		// map needs an ORDERSTATUS value.
		switch (map.get("ORDERSTATUS")) {
		case "0":
			status = "已下单";
			break;
		case "1":
			status = "已测量";
			break;
		case "2":
			status = "部分安装";
			break;
		case "3":
			status = "全部完成";
			break;
		default:
			break;
		}
		tvStatus.setText(status);
		tvPrice.setText(map.get("PRICE"));
		tvSales.setText(map.get("SALESUSERNAME"));
		String payStatus = "";
		// Codes "0" to "2" give unpaid, partly paid and paid in full. For example, "1" shows 部分支付
		// and an unknown code such as "5" shows nothing. Each map needs a PAYSTATUS value, by the
		// same null rule as above.
		switch (map.get("PAYSTATUS")) {
		case "0":
			payStatus = "未支付";
			break;
		case "1":
			payStatus = "部分支付";
			break;
		case "2":
			payStatus = "已付清";
			break;
		default:
			break;
		}
		tvPayStatus.setText(payStatus);
	}
}
