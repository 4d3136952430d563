/*
 * Binds one map per row by pairing view ids with map keys by index, so subclasses only pass a
 * layout and two arrays. Every value goes through the same null, date and comma handling.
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
 * 意向客户列表（也用于放弃客户列表）；子类换用自己的布局和字段
 */
public class CustomerIntentListAdapter extends BaseListAdapter<HashMap<String, String>> {

	/**
	 * This array and mKeys are parallel, and the loop assumes mKeys is at least as long as mIds.
	 */
	private int[] mIds;// 控件id
	private String[] mKeys;// 对应的字段

	public CustomerIntentListAdapter(Context context, List<HashMap<String, String>> infos) {
		this(context, infos, R.layout.item_customer_intent,
				new int[] { R.id.tv_cus_mag_incusname, R.id.tv_cus_mag_incusar, R.id.tv_cus_mag_incuspro,
						R.id.tv_cus_mag_tracktimes, R.id.tv_cus_mag_tracktime, R.id.tv_cus_mag_sales,
						R.id.tv_cus_mag_inshoptime },
				new String[] { "CUSTOMERNAME", "CUSTOMERAR", "INTPRODUCT", "TRACKAMOUNT", "MAXTRACKTIME",
						"SALESNAME", "FTIME" });
	}

	protected CustomerIntentListAdapter(Context context, List<HashMap<String, String>> infos, int layout,
			int[] ids, String[] keys) {
		super(context, infos, layout);
		this.mIds = ids;
		this.mKeys = keys;
	}

	@Override
	protected void bindView(View convertView, HashMap<String, String> info) {
		for (int i = 0; i < mIds.length; i++) {
			// A missing key shows as an empty text.
			String value = info.get(mKeys[i]) == null ? "" : info.get(mKeys[i]);
			// 日期只显示年月日
			if ((mKeys[i].endsWith("TIME") || mKeys[i].endsWith("DATE")) && value.contains("T")) {
				value = value.substring(0, value.indexOf("T"));
			}
			TextView tv = ViewHolder.get(convertView, mIds[i]);
			// Commas in every value are shown as hyphens.
			tv.setText(value.replaceAll(",", "-"));
		}
	}
}
