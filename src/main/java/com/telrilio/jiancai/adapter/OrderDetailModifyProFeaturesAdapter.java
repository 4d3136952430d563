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
 * 修改订单商品时的商品特征列表（FEATURENAME、FEATUREVALUE）
 */
public class OrderDetailModifyProFeaturesAdapter extends BaseAdapter {

	private Context mContext;
	private List<HashMap<String, String>> mList;

	public OrderDetailModifyProFeaturesAdapter(Context context, List<HashMap<String, String>> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_orderdetial_mopro_featrues, null);
		}
		TextView tvName = ViewHolder.get(convertView, R.id.bttv_orderdetail_mopro_featurename);
		TextView tvValue = ViewHolder.get(convertView, R.id.bttv_orderdetail_mopro_featurevalue);
		tvName.setText(map.get("FEATURENAME"));
		tvValue.setText(map.get("FEATUREVALUE"));
		return convertView;
	}
}
