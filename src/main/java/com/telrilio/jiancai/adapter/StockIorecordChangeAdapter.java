/*
 * Lists stock transfer records with its own layout and view ids. It replaces the parent's binding
 * entirely: date, product, warehouse, signed amount with unit, and operator.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.util.TimeUtil;
import com.telrilio.jiancai.util.ViewHolder;

import java.util.HashMap;
import java.util.List;

/**
 * 调库记录列表：每条显示仓库和带正负号的数量
 */
public class StockIorecordChangeAdapter extends StockIorecordAdapter {

	public StockIorecordChangeAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list, R.layout.item_stock_iorecord_change);
	}

	@Override
	protected void bindView(View convertView, HashMap<String, String> map) {
		TextView tvTime = ViewHolder.get(convertView, R.id.tv_stock_iorecord_change_dotime);
		TextView tvProName = ViewHolder.get(convertView, R.id.tv_stock_iorecord_change_proname);
		TextView tvStockHouse = ViewHolder.get(convertView, R.id.tv_stock_iorecord_change_stockhousename);
		TextView tvAccount = ViewHolder.get(convertView, R.id.tv_stock_iorecord_change_doaccount);
		TextView tvPerson = ViewHolder.get(convertView, R.id.tv_stock_iorecord_change_doperson);
		String time = map.get("STOCKDATE").trim();
		tvTime.setText(TimeUtil.getDate(time));
		// As in the parent class, each whitespace run in PRODUCT becomes " - ".
		tvProName.setText(map.get("PRODUCT").trim().replaceAll("\\s+", " - "));
		tvStockHouse.setText(map.get("STOCKNAME").trim());
		// The amount comes from AMOUNT1 rather than AMOUNT and is shown with its sign, so AMOUNT1
		// "-5" with UNIT "box" shows "-5box".
		tvAccount.setText(map.get("AMOUNT1").trim() + map.get("UNIT").trim());
		tvPerson.setText(map.get("SHOWNAME").trim());
	}
}
