/*
 * Shows the stock amount plus the outgoing amount when one is set.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * 安装出库时选择仓库：库存数量及本次出库数量
 */
public class InstallChoiceStockAdapter extends ChoiceStockHouseAdapter {

	public InstallChoiceStockAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list);
	}

	@Override
	protected String getAccount(HashMap<String, String> map) {
		String account = super.getAccount(map);
		// Only the exact string "0" hides the outgoing part. For "12m" with OUTACCOUNT "3", the
		// text is "12m  出库 3".
		if (!"0".equals(map.get("OUTACCOUNT"))) {
			account = account + "  出库 " + map.get("OUTACCOUNT");
		}
		return account;
	}
}
