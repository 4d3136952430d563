package com.telrilio.jiancai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.util.ViewHolder;

import java.util.HashMap;
import java.util.List;

/**
 * 消息提醒列表适配器：未读(MSTATUS 0)红色标题，已读(MSTATUS 1)蓝色标题
 */
public class MessageAdapter extends BaseListAdapter<HashMap<String, String>> {

	public MessageAdapter(Context context, List<HashMap<String, String>> infos) {
		super(context, infos, R.layout.item_message);
	}

	@Override
	protected void bindView(View convertView, HashMap<String, String> hashMap) {
		ImageView ivMessage = ViewHolder.get(convertView, R.id.iv_message);
		TextView tvTag = ViewHolder.get(convertView, R.id.tv_message_tag);
		TextView tvInfo = ViewHolder.get(convertView, R.id.tv_message_info);

		tvTag.setText(hashMap.get("MTITLE"));
		tvInfo.setText(hashMap.get("MCONTENT"));
		// Only "1" counts as read. Any other value, including null or a missing key, shows the
		// unread icon and a red title.
		if ("1".equals(hashMap.get("MSTATUS"))) {
			ivMessage.setImageResource(R.drawable.message_read);
			tvTag.setTextColor(Color.BLUE);
		} else {
			ivMessage.setImageResource(R.drawable.message_unread);
			tvTag.setTextColor(Color.RED);
		}
	}
}
