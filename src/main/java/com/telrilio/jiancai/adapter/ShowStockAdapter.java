/*
 * Lists warehouses from maps, showing the trimmed name, the memo and a status label.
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
 * 仓库列表（名称、备注、是否可用）
 */
public class ShowStockAdapter extends BaseListAdapter<HashMap<String, String>> {

	public ShowStockAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list, R.layout.item_show_stock);
	}

	@Override
	protected void bindView(View convertView, HashMap<String, String> map) {
		TextView tvName = ViewHolder.get(convertView, R.id.tv_item_stockname);
		TextView tvMemo = ViewHolder.get(convertView, R.id.tv_item_stockmemo);
		TextView tvStatus = ViewHolder.get(convertView, R.id.tv_item_stockstatus);
		// trim is called on each value, so every map needs STOCKNAME, SMEMO and STOCKSTATUS.
		tvName.setText(map.get("STOCKNAME").trim());
		tvMemo.setText(map.get("SMEMO").trim());
		// Only a trimmed STOCKSTATUS of "1" reads as available; "0" or any other value shows
		// unavailable.
		tvStatus.setText("1".equals(map.get("STOCKSTATUS").trim()) ? "可用" : "不可用");
	}
}
