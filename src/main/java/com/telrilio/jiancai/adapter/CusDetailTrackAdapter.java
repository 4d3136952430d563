/*
 * Reuses the generic map binding for follow-up records. The four views show the salesperson,
 * content, memo and time. TRACKTIME ends in TIME, so it is cut to the date part.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;

import com.telrilio.jiancai.R;

import java.util.HashMap;
import java.util.List;

/**
 * 客户详情中的回访记录
 */
public class CusDetailTrackAdapter extends CustomerIntentListAdapter {

	public CusDetailTrackAdapter(Context context, List<HashMap<String, String>> infos) {
		super(context, infos, R.layout.item_cus_detail_track,
				new int[] { R.id.item_cus_detail_tracker, R.id.item_cus_detail_trackcontent,
						R.id.item_cus_detail_trackmemo, R.id.item_cus_detail_trackdate },
				new String[] { "SALESUSHOWNAME", "TRACKDESCRIPTION", "TRACKMEMO", "TRACKTIME" });
	}
}
