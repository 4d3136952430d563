/*
 * Turns product records held as string maps into list rows, one per map, built from the
 * item_shop_mag_pro layout. getView trims the PRODUCTNAME, PRODUCTBRAND, PRODUCTCLASS,
 * PRODUCTMODEL and PRODUCTMEMO values and writes each into its own text view, after first turning
 * the class code into a readable label. The adapter keeps the caller's list by reference and has
 * no setter, so a caller that changes the list must call notifyDataSetChanged itself.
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

public class ShopMagProAdapter extends BaseAdapter {

	private Context mContext;
	private List<HashMap<String, String>> mList;

	public ShopMagProAdapter(Context context, List<HashMap<String, String>> list) {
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
		// A recycled row is reused as it is; all five text views are overwritten below, so no text
		// from an earlier map remains.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_shop_mag_pro, null);
		}
		TextView tvProname = ViewHolder.get(convertView, R.id.tv_shop_mag_proname);
		TextView tvProBrand = ViewHolder.get(convertView, R.id.tv_shop_mag_probrand);
		TextView tvProClass = ViewHolder.get(convertView, R.id.tv_shop_mag_proclass);
		TextView tvProModel = ViewHolder.get(convertView, R.id.tv_shop_mag_promodel);
		TextView tvProMemo = ViewHolder.get(convertView, R.id.tv_shop_mag_promemo);
		// Each of the five keys must map to a non-null value, because trim is called on the result
		// directly.
		String proClass = map.get("PRODUCTCLASS").trim();
		// "0" becomes the custom label and "1" the non-custom label; any other code, for example
		// "2", is shown as the trimmed code itself.
		switch (proClass) {
		case "0":
			proClass = "定制";
			break;
		case "1":
			proClass = "非定制";
			break;
		default:
			break;
		}

		tvProname.setText(map.get("PRODUCTNAME").trim());
		tvProBrand.setText(map.get("PRODUCTBRAND").trim());
		tvProClass.setText(proClass);
		tvProModel.setText(map.get("PRODUCTMODEL").trim());
		tvProMemo.setText(map.get("PRODUCTMEMO").trim());

		return convertView;
	}

}
