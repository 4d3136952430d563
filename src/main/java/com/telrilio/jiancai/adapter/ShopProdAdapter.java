package com.telrilio.jiancai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.entity.ProdFeatureTo;
import com.telrilio.jiancai.util.ViewHolder;

import java.util.List;

/**
 * 添加商品页的商品特征列表（特征名、特征描述）
 */
public class ShopProdAdapter extends BaseAdapter {

	public Context context;
	public List<ProdFeatureTo> list;

	public ShopProdAdapter(Context context, List<ProdFeatureTo> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<ProdFeatureTo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected int getLayout() {
		return R.layout.item_addprod;
	}

	protected int getNameId() {
		return R.id.addprod_name;
	}

	protected int getDescId() {
		return R.id.addprod_desc;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProdFeatureTo feature = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(getLayout(), null);
		}
		TextView tvName = ViewHolder.get(convertView, getNameId());
		TextView tvDesc = ViewHolder.get(convertView, getDescId());
		tvName.setText(feature.getFeaturename());
		tvDesc.setText(feature.getFeaturedesc());
		return convertView;
	}

}
