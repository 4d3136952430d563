/*
 * Lists a product's features while an order's product is being edited, one map per feature, with
 * FEATURENAME shown beside FEATUREVALUE.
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
 * 修改订单商品时的商品特征列表（FEATURENAME、FEATUREVALUE）
 */
public class OrderDetailModifyProFeaturesAdapter extends BaseListAdapter<HashMap<String, String>> {

	public OrderDetailModifyProFeaturesAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list, R.layout.item_orderdetial_mopro_featrues);
	}

	@Override
	protected void bindView(View convertView, HashMap<String, String> map) {
		TextView tvName = ViewHolder.get(convertView, R.id.bttv_orderdetail_mopro_featurename);
		TextView tvValue = ViewHolder.get(convertView, R.id.bttv_orderdetail_mopro_featurevalue);
		// Both values are set unchanged; a missing key leaves its view with no text.
		tvName.setText(map.get("FEATURENAME"));
		tvValue.setText(map.get("FEATUREVALUE"));
	}
}
