/*
 * Binds one order row from a map: the SERIAL value becomes the order text, and the ORDERDATE value
 * is formatted through TimeUtil.getDate.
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
 * 含某商品的订单
 */
public class ChoiceOrderByShopProIdAdapter extends BaseListAdapter<HashMap<String, String>> {

	public ChoiceOrderByShopProIdAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list, R.layout.item_choiceorderbyproid);
	}

	@Override
	protected void bindView(View convertView, HashMap<String, String> map) {
		TextView tvDetail = ViewHolder.get(convertView, R.id.tv_item_cobpi_orderdetail);
		TextView tvDate = ViewHolder.get(convertView, R.id.tv_item_cobpi_orderdate);
		tvDetail.setText(map.get("SERIAL"));
		// The raw ORDERDATE string is reformatted before it is shown.
		String date = map.get("ORDERDATE");
		tvDate.setText(TimeUtil.getDate(date));
	}
}
