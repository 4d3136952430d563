/*
 * Fills a message-detail row with a title read from the map under keys[0], then four label/value
 * pairs. The labels come from tags and the values come from the map under keys[1] to keys[4].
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
 * 消息明细列表适配器
 * keys[0] 为标题字段，keys[1..4] 为四项内容字段，tags[0..3] 为四项内容的名称
 */
public class MessageDetailAdapter extends BaseListAdapter<HashMap<String, String>> {
	private String[] keys;
	private String[] tags;

	private static final int[] TAG_IDS = { R.id.tv_item_message_detail21,
			R.id.tv_item_message_detail22, R.id.tv_item_message_detail23,
			R.id.tv_item_message_detail24 };
	private static final int[] VALUE_IDS = { R.id.tv_item_message_detail31,
			R.id.tv_item_message_detail32, R.id.tv_item_message_detail33,
			R.id.tv_item_message_detail34 };

	public MessageDetailAdapter(Context context,
			List<HashMap<String, String>> infos, String[] keys, String[] tags) {
		super(context, infos, R.layout.item_message_detail);
		this.keys = keys;
		this.tags = tags;
	}

	@Override
	protected void bindView(View convertView, HashMap<String, String> hashMap) {
		TextView tvTitle = ViewHolder.get(convertView, R.id.tv_item_message_detail1);
		tvTitle.setText(hashMap.get(keys[0]));
		// The loop always runs four times, so keys needs at least five entries and tags at least
		// four. Pair i shows tags[i] beside the value of keys[i + 1]; for example, i = 0 pairs
		// tags[0] with the value under keys[1].
		for (int i = 0; i < 4; i++) {
			TextView tvTag = ViewHolder.get(convertView, TAG_IDS[i]);
			TextView tvValue = ViewHolder.get(convertView, VALUE_IDS[i]);
			tvTag.setText(tags[i]);
			tvValue.setText(hashMap.get(keys[i + 1]));
		}
	}
}
