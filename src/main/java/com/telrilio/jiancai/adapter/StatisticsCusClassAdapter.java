/*
 * Builds the legend rows for a pie chart of customers grouped by CLASS, one row per map in infos.
 * Each row shows the class name, its AMOUNT with the people counter appended, and its percent
 * value with "%" appended. The three texts are coloured with the entry of colors at the row's
 * position, which pairs colours and data by index. Rows use the shared item_statistics_piechart
 * layout.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.util.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StatisticsCusClassAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, String>> infos;
	/**
	 * Colour ints paired with infos by index; the list needs at least getCount() entries, or
	 * getView throws IndexOutOfBoundsException.
	 */
	private ArrayList<Integer> colors;
	private int index;

	public StatisticsCusClassAdapter(Context context, ArrayList<Integer> colors,
			List<HashMap<String, String>> infos) {
		this.context = context;
		this.colors = colors;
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
			// A recycled row keeps its inflated layout; the texts and colours are all reset below.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_statistics_piechart, null);
		}

		LinearLayout layout = ViewHolder.get(convertView,
				R.id.ll_item_statistics_piechart);
		TextView tvStatisName = ViewHolder.get(convertView,
				R.id.tv_statistics_name);
		TextView tvStatisValue = ViewHolder.get(convertView,
				R.id.tv_statistics_value);
		TextView tvStatisValuePercent = ViewHolder.get(convertView,
				R.id.tv_statistics_value_percent);

		tvStatisName.setText(hashMap.get("CLASS"));
		// Row 0 uses colors.get(0), row 1 colors.get(1), and so on, so the colour list order
		// decides each legend colour.
		tvStatisName.setTextColor(colors.get(position).intValue());

		// With AMOUNT "8" and percent "25" the row reads "8人" and "25%"; a missing key shows as
		// "null" followed by the suffix.
		tvStatisValue.setText(hashMap.get("AMOUNT") + "人");
		tvStatisValue.setTextColor(colors.get(position).intValue());

		tvStatisValuePercent.setText(hashMap.get("percent") + "%");
		tvStatisValuePercent.setTextColor(colors.get(position).intValue());

		return convertView;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
