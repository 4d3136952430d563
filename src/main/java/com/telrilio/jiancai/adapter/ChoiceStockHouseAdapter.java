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
 * 产品所在的仓库及库存数量
 */
public class ChoiceStockHouseAdapter extends BaseAdapter {

	protected Context mContext;
	protected List<HashMap<String, String>> mList;

	public ChoiceStockHouseAdapter(Context context, List<HashMap<String, String>> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choice_stockhouse, null);
		}
		TextView tvName = ViewHolder.get(convertView, R.id.tv_item_choice_stockhouse_name);
		TextView tvAccount = ViewHolder.get(convertView, R.id.tv_item_choice_stockhouse_account);
		tvName.setText(map.get("STOCKNAME").trim());
		tvAccount.setText(getAccount(map));
		return convertView;
	}

	/** 右侧显示的数量：库存数量 */
	protected String getAccount(HashMap<String, String> map) {
		return map.get("STOCKAMOUNT").trim() + map.get("UNITOFMEASURE").trim();
	}
}
