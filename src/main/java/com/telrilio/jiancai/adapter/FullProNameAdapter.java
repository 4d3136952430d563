/*
 * Row text is the product name from mKey, brand and model, each trimmed and joined by "-", for
 * example "name-brand-model".
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * 显示商品全名：名称-品牌-型号
 */
public class FullProNameAdapter extends ItemWhiteAdapter {

	public FullProNameAdapter(List<HashMap<String, String>> list, Context context, String key) {
		super(list, context, key);
	}

	@Override
	protected String getText(HashMap<String, String> map) {
		// All three keys must be present, because each is trimmed without a null check.
		return map.get(mKey).trim() + "-" + map.get("PRODUCTBRAND").trim() + "-"
				+ map.get("PRODUCTMODEL").trim();
	}

}
