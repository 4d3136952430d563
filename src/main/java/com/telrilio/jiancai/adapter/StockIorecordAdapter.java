package com.telrilio.jiancai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.util.ViewHolder;

import java.util.HashMap;
import java.util.List;

/**
 * 出入库记录列表
 */
public class StockIorecordAdapter extends BaseAdapter {

	protected Context mContext;
	protected List<HashMap<String, String>> mList;

	public StockIorecordAdapter(Context context, List<HashMap<String, String>> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> map = mList.get(position);
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_stock_iorecord, null);
		}
		TextView tvTime = ViewHolder.get(convertView, R.id.tv_stock_iorecord_mag_dotime);
		TextView tvClass = ViewHolder.get(convertView, R.id.tv_stock_iorecord_mag_doclass);
		TextView tvProName = ViewHolder.get(convertView, R.id.tv_stock_iorecord_mag_proname);
		TextView tvAccount = ViewHolder.get(convertView, R.id.tv_stock_iorecord_mag_doaccount);
		TextView tvPerson = ViewHolder.get(convertView, R.id.tv_stock_iorecord_mag_doperson);
		String time = map.get("STOCKDATE").trim();
		tvTime.setText(time.length() > 10 ? time.substring(0, 10) : time);
		tvClass.setText(map.get("STYLE").trim());
		tvProName.setText(map.get("PRODUCT").trim().replaceAll("\\s+", " - "));
		tvAccount.setText(map.get("AMOUNT").trim() + map.get("UNIT").trim());
		tvPerson.setText(map.get("SHOWNAME").trim());
		return convertView;
	}
}
