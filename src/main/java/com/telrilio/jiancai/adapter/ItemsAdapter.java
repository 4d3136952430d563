/*
 * Shows one row per group of maps, taking each group's first map as that row's data.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分组列表：每组（如同一订单的多个产品）显示一行，取组内首项 key 对应的值
 */
public class ItemsAdapter extends ItemWhiteAdapter {

	public ItemsAdapter(Context context, List<List<HashMap<String, String>>> lists, String key) {
		super(firstOfEach(lists), context, key);
	}

	private static List<HashMap<String, String>> firstOfEach(List<List<HashMap<String, String>>> lists) {
		List<HashMap<String, String>> firsts = new ArrayList<HashMap<String, String>>();
		for (List<HashMap<String, String>> list : lists) {
			// Each group needs at least one map, because get(0) throws on an empty list; groups
			// [[a,b],[c]] give the rows a and c.
			firsts.add(list.get(0));
		}
		return firsts;
	}

}
