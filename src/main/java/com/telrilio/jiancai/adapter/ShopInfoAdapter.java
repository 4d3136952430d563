/*
 * Feeds a list view one row per ShopDuctTo entry, inflating item1_user_mag_listview when no
 * recycled row is passed in. getView looks up three text views through ViewHolder and fills them
 * with the product name, a type label chosen from the PCLASS code, and the product memo. setList
 * replaces the backing list and then notifies the view so it rereads the count and rows.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.entity.ShopDuctTo;
import com.telrilio.jiancai.util.ViewHolder;

import java.util.List;

public class ShopInfoAdapter extends BaseAdapter {

	public Context context;
	public List<ShopDuctTo> list;

	public ShopInfoAdapter(Context context,
			List<ShopDuctTo> list) {
		this.context = context;
		this.list = list;
	}
	
	public List<ShopDuctTo> getList() {
		return this.list;
	}

	public void setList(List<ShopDuctTo> list) {
		this.list = list;
		// Without this call the attached list view keeps using the old count and rows.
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
		// The position doubles as the id, so an id names a slot rather than a particular entry
		// once the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopDuctTo shopDuct = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item1_user_mag_listview, null);
		}
		TextView tv_name = ViewHolder.get(convertView, R.id.text1);
		TextView tv_type = ViewHolder.get(convertView, R.id.text2);
		TextView tv_des = ViewHolder.get(convertView, R.id.text3);
		// PCLASS "0" selects the custom label and "1" the non-custom label; any other value leaves
		// tv_type as it was, so a recycled row keeps the previous entry's label.
		String isCus = shopDuct.getPCLASS();
		// Prefixing "" turns a null name into the text "null" instead of throwing.
		tv_name.setText(""+shopDuct.getPRODUCTNAME());
		if(isCus != null && "" != isCus){
			if(isCus.equals("0")){
				tv_type.setText("定制");
			}else if(isCus.equals("1")){
				tv_type.setText("非定制");
			}
		}
		tv_des.setText(""+shopDuct.getPRODUCTMEMO());
		
		return convertView;
	}

}
