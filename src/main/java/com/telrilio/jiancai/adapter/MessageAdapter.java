package com.telrilio.jiancai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.util.ViewHolder;

import java.util.HashMap;
import java.util.List;

/**
 * 消息提醒列表适配器：未读(MSTATUS 0)红色标题，已读(MSTATUS 1)蓝色标题
 */
public class MessageAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, String>> infos;

	public MessageAdapter(Context context, List<HashMap<String, String>> infos) {
		this.context = context;
		this.infos = infos;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> hashMap = infos.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_message, null);
		}
		ImageView ivMessage = ViewHolder.get(convertView, R.id.iv_message);
		TextView tvTag = ViewHolder.get(convertView, R.id.tv_message_tag);
		TextView tvInfo = ViewHolder.get(convertView, R.id.tv_message_info);

		tvTag.setText(hashMap.get("MTITLE"));
		tvInfo.setText(hashMap.get("MCONTENT"));
		if ("1".equals(hashMap.get("MSTATUS"))) {
			ivMessage.setImageResource(R.drawable.message_read);
			tvTag.setTextColor(0xff0000ff);
		} else {
			ivMessage.setImageResource(R.drawable.message_unread);
			tvTag.setTextColor(0xffff0000);
		}
		return convertView;
	}
}
