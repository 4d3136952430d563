/*
 * Lists stock in/out records from maps: date, kind, product, amount with unit, and operator, each
 * trimmed first. The protected constructor lets StockIorecordChangeAdapter supply its own layout
 * while overriding bindView.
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
 * 出入库记录列表
 */
public class StockIorecordAdapter extends BaseListAdapter<HashMap<String, String>> {

	public StockIorecordAdapter(Context context, List<HashMap<String, String>> list) {
		this(context, list, R.layout.item_stock_iorecord);
	}

	protected StockIorecordAdapter(Context context, List<HashMap<String, String>> list, int layout) {
		super(context, list, layout);
	}

	@Override
	protected void bindView(View convertView, HashMap<String, String> map) {
		TextView tvTime = ViewHolder.get(convertView, R.id.tv_stock_iorecord_mag_dotime);
		TextView tvClass = ViewHolder.get(convertView, R.id.tv_stock_iorecord_mag_doclass);
		TextView tvProName = ViewHolder.get(convertView, R.id.tv_stock_iorecord_mag_proname);
		TextView tvAccount = ViewHolder.get(convertView, R.id.tv_stock_iorecord_mag_doaccount);
		TextView tvPerson = ViewHolder.get(convertView, R.id.tv_stock_iorecord_mag_doperson);
		String time = map.get("STOCKDATE").trim();
		tvTime.setText(TimeUtil.getDate(time));
		tvClass.setText(map.get("STYLE").trim());
		// Each run of whitespace inside the product text becomes " - ", so "Tile  White 600" shows
		// as "Tile - White - 600".
		tvProName.setText(map.get("PRODUCT").trim().replaceAll("\\s+", " - "));
		// Amount and unit are joined with no space, so "20" and "box" give "20box".
		tvAccount.setText(map.get("AMOUNT").trim() + map.get("UNIT").trim());
		tvPerson.setText(map.get("SHOWNAME").trim());
	}
}
