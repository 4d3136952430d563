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

/**
 * 安装管理列表
 */
public class InstallMagAdapter extends BaseAdapter {

	protected Context mContext;
	protected List<HashMap<String, String>> mList;

	public InstallMagAdapter(Context context, List<HashMap<String, String>> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_install_mag, null);
		}
		TextView tvSerial = ViewHolder.get(convertView, R.id.tv_install_mag_orderserial);
		TextView tvCusName = ViewHolder.get(convertView, R.id.tv_install_mag_cusname);
		TextView tvDate = ViewHolder.get(convertView, R.id.tv_install_mag_install_date);
		TextView tvInstaller = ViewHolder.get(convertView, R.id.tv_install_mag_installer);
		TextView tvProName = ViewHolder.get(convertView, R.id.tv_install_mag_proname);
		TextView tvSales = ViewHolder.get(convertView, R.id.tv_install_mag_sales);
		tvSerial.setText(map.get("ORDERSERIAL"));
		tvCusName.setText(map.get("CUSTOMERNAME"));
		String date = map.get("INSTALLTIME");
		tvDate.setText(date.length() > 10 ? date.substring(0, 10) : date);
		tvInstaller.setText(map.get("INSTALLER"));
		tvProName.setText(map.get("PRODUCTNAME"));
		tvSales.setText(map.get("SALESUSERNAME"));
		return convertView;
	}
}
