/*
 * Shows chosen stock houses with "出库 " and the OUTACCOUNT value in place of the stock amount.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * 添加安装时已选的出库仓库及出库数量
 */
public class InstallAddStockAdapter extends ChoiceStockHouseAdapter {

	public InstallAddStockAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list);
	}

	@Override
	protected String getAccount(HashMap<String, String> map) {
		return "出库 " + map.get("OUTACCOUNT");
	}
}
