/*
 * Fills each row of the custom-product feature list from one map. "featureName" goes in the name
 * view and "feature" goes in the value view, while inflation and view reuse come from
 * BaseListAdapter.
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
 * 新增订单商品时的定制商品特征列表：featureName 特征名，feature 填写的特征值
 */
public class AddProFeatureAdapter extends BaseListAdapter<HashMap<String, String>> {

	public AddProFeatureAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list, R.layout.item_add_product_feature);
	}

	@Override
	protected void bindView(View convertView, HashMap<String, String> map) {
		// Views come through ViewHolder on the possibly recycled row, so both fields are set on
		// every bind.
		TextView tvName = ViewHolder.get(convertView, R.id.tv_add_product_feature);
		TextView tvValue = ViewHolder.get(convertView, R.id.rtbtv_add_product_feature);
		tvName.setText(map.get("featureName"));
		tvValue.setText(map.get("feature"));
	}
}
