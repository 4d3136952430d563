/*
 * Reuses ShopProdAdapter's feature binding for the modify-product page, switching only to the
 * reset layout and its name and description view ids.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.entity.ProdFeatureTo;

import java.util.List;

/**
 * 修改商品页的商品特征列表
 */
public class ShopReprodAdapter extends ShopProdAdapter {

	public ShopReprodAdapter(Context context, List<ProdFeatureTo> list) {
		super(context, list, R.layout.item_resetprod, R.id.reprop_name, R.id.reprod_desc);
	}

}
