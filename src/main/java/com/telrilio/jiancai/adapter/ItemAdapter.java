/*
 * Shows one line of text per map, read from the map under a configurable key. Subclasses change
 * the row layout and text view id through the protected constructor, or override getText to build
 * the text another way.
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
 * 单行文本列表：每项显示 map 中 key 对应的值
 */
public class ItemAdapter extends BaseListAdapter<HashMap<String, String>> {

	protected String mKey;
	private int mTextId;// 列表项文本id

	public ItemAdapter(List<HashMap<String, String>> list, Context context, String key) {
		this(list, context, key, R.layout.item, R.id.tv_item);
	}

	protected ItemAdapter(List<HashMap<String, String>> list, Context context, String key, int layout, int textId) {
		super(context, list, layout);
		this.mKey = key;
		this.mTextId = textId;
	}

	/** 列表项显示的文本 */
	protected String getText(HashMap<String, String> map) {
		// Returns null when the key is absent; bindView turns that null into an empty string
		// before trimming.
		return map.get(mKey);
	}

	@Override
	protected void bindView(View convertView, HashMap<String, String> map) {
		TextView tv = ViewHolder.get(convertView, mTextId);
		String text = getText(map);
		tv.setText(text == null ? "" : text.trim());
	}

}
