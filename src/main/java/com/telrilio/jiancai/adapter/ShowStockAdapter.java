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
 * 仓库列表（名称、备注、是否可用）
 */
public class ShowStockAdapter extends BaseAdapter {

	protected Context mContext;
	protected List<HashMap<String, String>> mList;

	public ShowStockAdapter(Context context, List<HashMap<String, String>> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_show_stock, null);
		}
		TextView tvName = ViewHolder.get(convertView, R.id.tv_item_stockname);
		TextView tvMemo = ViewHolder.get(convertView, R.id.tv_item_stockmemo);
		TextView tvStatus = ViewHolder.get(convertView, R.id.tv_item_stockstatus);
		tvName.setText(map.get("STOCKNAME").trim());
		tvMemo.setText(map.get("SMEMO").trim());
		tvStatus.setText("1".equals(map.get("STOCKSTATUS").trim()) ? "可用" : "不可用");
		return convertView;
	}
}
