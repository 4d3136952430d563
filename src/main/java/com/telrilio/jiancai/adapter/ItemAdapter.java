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
 * 单行文本列表：每项显示 map 中 key 对应的值
 */
public class ItemAdapter extends BaseAdapter {

	protected List<HashMap<String, String>> mList;
	protected Context mContext;
	protected String mKey;

	public ItemAdapter(List<HashMap<String, String>> list, Context context, String key) {
		this.mList = list;
		this.mContext = context;
		this.mKey = key;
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

	/** 列表项布局 */
	protected int getLayout() {
		return R.layout.item;
	}

	/** 列表项文本id */
	protected int getTextId() {
		return R.id.tv_item;
	}

	/** 列表项显示的文本 */
	protected String getText(HashMap<String, String> map) {
		return map.get(mKey);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(getLayout(), null);
		}
		TextView tv = ViewHolder.get(convertView, getTextId());
		String text = getText(mList.get(position));
		tv.setText(text == null ? "" : text.trim());
		return convertView;
	}

}
