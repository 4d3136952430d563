/*
 * Lists each stock house with a right-hand amount text. Subclasses change only getAccount, which
 * lets them show outgoing amounts in the same row layout.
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
 * 产品所在的仓库及库存数量
 */
public class ChoiceStockHouseAdapter extends BaseListAdapter<HashMap<String, String>> {

	public ChoiceStockHouseAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list, R.layout.item_choice_stockhouse);
	}

	@Override
	protected void bindView(View convertView, HashMap<String, String> map) {
		TextView tvName = ViewHolder.get(convertView, R.id.tv_item_choice_stockhouse_name);
		TextView tvAccount = ViewHolder.get(convertView, R.id.tv_item_choice_stockhouse_account);
		// STOCKNAME must be present, because it is trimmed without a null check.
		tvName.setText(map.get("STOCKNAME").trim());
		tvAccount.setText(getAccount(map));
	}

	/** 右侧显示的数量：库存数量 */
	protected String getAccount(HashMap<String, String> map) {
		// Joins the trimmed amount and unit with no space, so "12" and "m" give "12m". Both keys
		// must be present.
		return map.get("STOCKAMOUNT").trim() + map.get("UNITOFMEASURE").trim();
	}
}
