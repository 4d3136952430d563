/*
 * Lists a shop's users, one map per row: display name, login name, status text and creation date.
 * Each value is trimmed before use, so every map needs all four keys.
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
 * 商铺管理-用户列表
 */
public class ShopMagUserAdapter extends BaseListAdapter<HashMap<String, String>> {

	public ShopMagUserAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list, R.layout.item_shop_mag_user);
	}

	@Override
	protected void bindView(View convertView, HashMap<String, String> map) {
		TextView tvShowName = ViewHolder.get(convertView, R.id.tv_show_name);
		TextView tvUserName = ViewHolder.get(convertView, R.id.tv_user_name);
		TextView tvUserStatus = ViewHolder.get(convertView, R.id.tv_user_status);
		TextView tvCreateDate = ViewHolder.get(convertView, R.id.tv_create_date);
		tvShowName.setText(map.get("SHOWNAME").trim());
		tvUserName.setText(map.get("USERNAME").trim());
		// Only a trimmed USERSTATUS of "1" shows valid; "0" or any other value shows invalid.
		if ("1".equals(map.get("USERSTATUS").trim())) {
			tvUserStatus.setText("有效");
		} else {
			tvUserStatus.setText("无效");
		}
		// 只显示日期部分
		String createTime = map.get("CREATETIME").trim();
		// Keeps only the text before the first "T", so a value shaped like date + "T" + time shows
		// just the date part. A value with no "T" is shown whole.
		if (createTime.contains("T")) {
			createTime = createTime.substring(0, createTime.indexOf("T"));
		}
		tvCreateDate.setText(createTime);
	}

}
