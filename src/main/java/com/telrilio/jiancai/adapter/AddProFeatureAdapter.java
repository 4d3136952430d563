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
 * 新增订单商品时的定制商品特征列表：featureName 特征名，feature 填写的特征值
 */
public class AddProFeatureAdapter extends BaseAdapter {

	private Context mContext;
	private List<HashMap<String, String>> mList;

	public AddProFeatureAdapter(Context context, List<HashMap<String, String>> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_product_feature, null);
		}
		TextView tvName = ViewHolder.get(convertView, R.id.tv_add_product_feature);
		TextView tvValue = ViewHolder.get(convertView, R.id.rtbtv_add_product_feature);
		tvName.setText(map.get("featureName"));
		tvValue.setText(map.get("feature"));
		return convertView;
	}
}
