/*
 * Shows stock rows for products stored as string maps, one row per map, using the item_stock_pro
 * layout. getView joins brand, name and model into one title, turns the class code into a label,
 * and shows the ordered amount and the stock amount, each followed by the unit of measure. Every
 * value is trimmed before it is shown, so each key it reads must map to a non-null value.
 */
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

public class StockProAdapter extends BaseAdapter {

	private Context mContext;
	private List<HashMap<String, String>> mList;

	public StockProAdapter(Context context, List<HashMap<String, String>> list) {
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
			// A recycled row is reused; all four text views are overwritten below, so nothing from
			// a previous row is left.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_stock_pro, null);
		}
		TextView tvStockProname = ViewHolder.get(convertView, R.id.tv_stock_mag_proname);
		TextView tvStockProClass = ViewHolder.get(convertView, R.id.tv_stock_mag_proclass);
		TextView tvStockOrAccount = ViewHolder.get(convertView, R.id.tv_stock_mag_orderaccount);
		TextView tvStockProAccount = ViewHolder.get(convertView, R.id.tv_stock_mag_proaccount);
		// Brand "B", name "N" and model "M" produce the title "B-N-M".
		String proName = map.get("PRODUCTBRAND").trim() + "-" + map.get("PRODUCTNAME").trim() + "-"
				+ map.get("PRODUCTMODEL").trim();
		// Starts empty, so any code other than "0" or "1" shows a blank class.
		String proClass = "";
		String proCla = map.get("PRODUCTCLASS").toString().trim();
		switch (proCla) {
		case "0":
			proClass = "定制";
			break;
		case "1":
			proClass = "非定制";
			break;
		default:
			break;
		}
		String unit = map.get("UNITOFMEASURE").toString().trim();
		tvStockProname.setText(proName);
		tvStockProClass.setText(proClass);
		// Only the ordered amount gets a zero default: AMOUNT "" with unit "m" shows "0m".
		String accou = map.get("AMOUNT").trim();
		if ("".equals(accou)) {
			accou = "0";
		}
		tvStockOrAccount.setText(accou + unit); // 订货数量
		// An empty STOCKAMOUNT gets no default, so the row shows the unit by itself.
		tvStockProAccount.setText(map.get("STOCKAMOUNT").trim() + unit); // 库存数量

		return convertView;
	}
}
