package com.telrilio.jiancai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.util.ViewHolder;

import java.util.Arrays;
import java.util.List;

/**
 * 弹出选择框（popupwindow）中的文字列表，getItem 返回所选文字
 */
public class OrderSearchPopAdapter extends BaseAdapter {

	private List<String> mList;
	private Boolean isEmpty;// 为true时不显示任何选项
	private Context mContext;

	public OrderSearchPopAdapter(String[] items, Boolean isEmpty, Context context) {
		this(Arrays.asList(items), isEmpty, context);
	}

	public OrderSearchPopAdapter(List<String> list, Boolean isEmpty, Context context) {
		this.mList = list;
		this.isEmpty = isEmpty;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return isEmpty ? 0 : mList.size();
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
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_search_popupwindow, null);
		}
		TextView tvItem = ViewHolder.get(convertView, R.id.tv_orsear_popup_lv);
		tvItem.setText(mList.get(position));
		return convertView;
	}
}
