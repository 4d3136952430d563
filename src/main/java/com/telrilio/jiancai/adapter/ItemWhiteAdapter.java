/*
 * Reuses ItemAdapter's one-line-per-map display with the white row layout and its own text view
 * id.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;

import com.telrilio.jiancai.R;

import java.util.HashMap;
import java.util.List;

/**
 * 白底的单行文本列表（选择页面用）
 */
public class ItemWhiteAdapter extends ItemAdapter {

	public ItemWhiteAdapter(List<HashMap<String, String>> list, Context context, String key) {
		super(list, context, key, R.layout.item_white, R.id.tv_item_white);
	}

}
