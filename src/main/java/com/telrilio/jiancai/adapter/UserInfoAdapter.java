/*
 * Feeds a list view one row per UserInfoTo, using the item_user_mag_listview layout. getView shows
 * the user name, the display name, a status label and the part of CREATETIME that comes before its
 * last "T". The list can be passed to a constructor or replaced later with setList, which also
 * notifies the view; one constructor also keeps a ShopMagActivity reference.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.shop.ShopMagActivity;
import com.telrilio.jiancai.entity.UserInfoTo;
import com.telrilio.jiancai.util.ViewHolder;

import java.util.List;

public class UserInfoAdapter extends BaseAdapter {

	public Context context;
	public List<UserInfoTo> list;
	private ShopMagActivity activity;
	private float x;
	private float ux;

	public UserInfoAdapter(Context context,List<UserInfoTo> list, ShopMagActivity activity) {
			this.context = context;
			this.list = list;
			this.activity = activity;
	}

	/**
	 * Leaves context and list null, so both must be assigned (the list through setList) before the
	 * view calls getCount or getView.
	 */
	public UserInfoAdapter() {
	}

	public UserInfoAdapter(Context context, List<UserInfoTo> list) {
		this.context = context;
		this.list = list;
	}
	
	public List<UserInfoTo> getList() {
		return this.list;
	}

	public void setList(List<UserInfoTo> list) {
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
		// The position doubles as the id, so ids name slots rather than particular users.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserInfoTo UserInfo = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_user_mag_listview, null);
		}
		TextView tv_name = ViewHolder.get(convertView, R.id.text1);
		TextView tv_show = ViewHolder.get(convertView, R.id.text2);
		TextView tv_status = ViewHolder.get(convertView, R.id.text3);
		TextView tv_date = ViewHolder.get(convertView, R.id.text4);
		Button button = ViewHolder.get(convertView, R.id.motify);
		tv_name.setText(""+UserInfo.getUSERNAME());
		tv_show.setText(""+UserInfo.getSHOWNAME());
		
		// Only USERSTATUS "1" counts as valid; any other value, including null, shows the invalid
		// label.
		if("1".equals(UserInfo.getUSERSTATUS())){
			tv_status.setText("有效");
		}else{
			tv_status.setText("无效");
		}
		// CREATETIME must be non-null and contain a "T": "xTy" shows "x", while a value with no
		// "T" makes lastIndexOf return -1 and substring throw StringIndexOutOfBoundsException.
		tv_date.setText(""+UserInfo.getCREATETIME().substring(0,UserInfo.getCREATETIME().lastIndexOf("T")));
		
		return convertView;
	}

}
