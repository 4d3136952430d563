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
 * 含某商品的订单
 */
public class ChoiceOrderByShopProIdAdapter extends BaseAdapter {

	protected Context mContext;
	protected List<HashMap<String, String>> mList;

	public ChoiceOrderByShopProIdAdapter(Context context, List<HashMap<String, String>> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choiceorderbyproid, null);
		}
		TextView tvDetail = ViewHolder.get(convertView, R.id.tv_item_cobpi_orderdetail);
		TextView tvDate = ViewHolder.get(convertView, R.id.tv_item_cobpi_orderdate);
		tvDetail.setText(map.get("SERIAL"));
		String date = map.get("ORDERDATE");
		tvDate.setText(date.length() > 10 ? date.substring(0, 10) : date);
		return convertView;
	}
}
