/*
 * Lists follow-up records by giving CustomerIntentListAdapter its row layout, four view ids and
 * four map keys, written in the same order: name, time, tracker, content.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;

import com.telrilio.jiancai.R;

import java.util.HashMap;
import java.util.List;

/**
 * 回访清单
 */
public class TrackMagAdapter extends CustomerIntentListAdapter {

	public TrackMagAdapter(Context context, List<HashMap<String, String>> infos) {
		super(context, infos, R.layout.item_track_mag,
				new int[] { R.id.tv_track_mag_cusname, R.id.tv_track_mag_track_date, R.id.tv_track_mag_tracker,
						R.id.tv_track_mag_track_content },
				new String[] { "CUSTOMERNAME", "TRACKTIME", "SHOWNAME", "TRACKDESCRIPTION" });
	}
}
