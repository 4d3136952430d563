/*
 * Reuses the generic map binding for order customers. It shows the name, area, latest date, amount
 * and salesperson, and MAXDATE is cut to its date part.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;

import com.telrilio.jiancai.R;

import java.util.HashMap;
import java.util.List;

/**
 * 订单客户列表
 */
public class CusMagCusAdapter extends CustomerIntentListAdapter {

	public CusMagCusAdapter(Context context, List<HashMap<String, String>> infos) {
		super(context, infos, R.layout.item_customer,
				new int[] { R.id.tv_cus_mag_incusname, R.id.tv_cus_mag_incusar, R.id.tv_cus_mag_orderdate,
						R.id.tv_cus_mag_orderaccount, R.id.tv_cus_mag_sales1 },
				new String[] { "CUSTOMERNAME", "CUSTOMERAR", "MAXDATE", "AMOUNT", "SALESNAME" });
	}
}
