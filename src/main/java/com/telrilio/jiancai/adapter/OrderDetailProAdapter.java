/*
 * Shows each product of an order with its name, quantity, price and memo, plus a feature line for
 * custom products.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.util.ViewHolder;

import java.util.HashMap;
import java.util.List;

/**
 * 订单详情中的商品列表（定制商品显示特征）
 */
public class OrderDetailProAdapter extends BaseListAdapter<HashMap<String, String>> {

	public OrderDetailProAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list, R.layout.item_order_detail_pro);
	}

	@Override
	protected void bindView(View convertView, HashMap<String, String> map) {
		TextView tvProName = ViewHolder.get(convertView, R.id.tv_order_detail_proname);
		TextView tvProNum = ViewHolder.get(convertView, R.id.tv_order_detail_pronum);
		TextView tvProPrice = ViewHolder.get(convertView, R.id.tv_order_detail_proprice);
		TextView tvProMemo = ViewHolder.get(convertView, R.id.tv_order_detail_promemo);
		TextView tvProFeature = ViewHolder.get(convertView, R.id.tv_order_detail_profeature);
		// Name, brand and model are joined with hyphens, so "A", "B" and "C" give "A-B-C". A
		// missing part shows as "null" because of string concatenation.
		tvProName.setText(map.get("PRODUCTNAME") + "-" + map.get("PRODUCTBRAND") + "-" + map.get("PRODUCTMODEL"));
		// Amount and unit are joined with no space, so "3" and "m" give "3m".
		tvProNum.setText(map.get("PRODAMOUNT") + map.get("UNITOFMEASURE"));
		tvProPrice.setText(map.get("OPPRICE"));
		tvProMemo.setText(map.get("OPMEMO"));
		// 定制商品：特征名与特征值一一对应显示
		String feature = "";
		if ("0".equals(map.get("PRODUCTCLASS")) && !"".equals(map.get("FEATURENAME"))) {
			String[] names = map.get("FEATURENAME").split(",");
			// The limit -1 keeps trailing empty values. Names "color,size" with values "red," give
			// ["red",""], which shows "color:red size:". Names beyond the end of the values array
			// get an empty value through the i < values.length check.
			String[] values = map.get("FEATUREVALUE").split(",", -1);
			for (int i = 0; i < names.length; i++) {
				feature += names[i] + ":" + (i < values.length ? values[i] : "") + " ";
			}
		}
		tvProFeature.setText(feature.trim());
	}
}
