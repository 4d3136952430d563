/*
 * Shows product features, name and description, from ProdFeatureTo objects. Subclasses reuse this
 * binding by passing their own layout and view ids through the protected constructor. setList
 * swaps the data in place.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.entity.ProdFeatureTo;
import com.telrilio.jiancai.util.ViewHolder;

import java.util.List;

/**
 * 添加商品页的商品特征列表（特征名、特征描述）
 */
public class ShopProdAdapter extends BaseListAdapter<ProdFeatureTo> {

	private int mNameId;
	private int mDescId;

	public ShopProdAdapter(Context context, List<ProdFeatureTo> list) {
		this(context, list, R.layout.item_addprod, R.id.addprod_name, R.id.addprod_desc);
	}

	protected ShopProdAdapter(Context context, List<ProdFeatureTo> list, int layout, int nameId, int descId) {
		super(context, list, layout);
		this.mNameId = nameId;
		this.mDescId = descId;
	}

	public void setList(List<ProdFeatureTo> list) {
		// mList is the base adapter's list field. Replacing it and then calling
		// notifyDataSetChanged makes the attached view redraw from the new list; without the
		// notify call, the old rows stay on screen.
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	protected void bindView(View convertView, ProdFeatureTo feature) {
		TextView tvName = ViewHolder.get(convertView, mNameId);
		TextView tvDesc = ViewHolder.get(convertView, mDescId);
		tvName.setText(feature.getFeaturename());
		tvDesc.setText(feature.getFeaturedesc());
	}

}
