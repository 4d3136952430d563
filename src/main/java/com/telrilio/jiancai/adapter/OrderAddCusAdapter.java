package com.telrilio.jiancai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.util.ViewHolder;

import java.util.List;

/**
 * 新增订单时选择客户的客户姓名列表
 */
public class OrderAddCusAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mNames;
	private boolean isEmpty;// 没有客户时为true

	public OrderAddCusAdapter(Context context, List<String> names, boolean isEmpty) {
		this.mContext = context;
		this.mNames = names;
		this.isEmpty = isEmpty;
	}

	@Override
	public int getCount() {
		return isEmpty ? 0 : mNames.size();
	}

	@Override
	public Object getItem(int position) {
		return mNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_add_cus, null);
		}
		TextView tvName = ViewHolder.get(convertView, R.id.tv_order_add_addcus_item);
		tvName.setText(mNames.get(position));
		return convertView;
	}
}
