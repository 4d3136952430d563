/*
 * Fills one row of the installation list from a map of server fields. The fields are order serial,
 * customer name, install time, installer, product name and salesperson name, each keyed by its
 * upper-case column name.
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
 * 安装管理列表
 */
public class InstallMagAdapter extends BaseListAdapter<HashMap<String, String>> {

	public InstallMagAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list, R.layout.item_install_mag);
	}

	@Override
	protected void bindView(View convertView, HashMap<String, String> map) {
		// ViewHolder caches each lookup in the row's tag, so recycled rows skip findViewById.
		TextView tvSerial = ViewHolder.get(convertView, R.id.tv_install_mag_orderserial);
		TextView tvCusName = ViewHolder.get(convertView, R.id.tv_install_mag_cusname);
		TextView tvDate = ViewHolder.get(convertView, R.id.tv_install_mag_install_date);
		TextView tvInstaller = ViewHolder.get(convertView, R.id.tv_install_mag_installer);
		TextView tvProName = ViewHolder.get(convertView, R.id.tv_install_mag_proname);
		TextView tvSales = ViewHolder.get(convertView, R.id.tv_install_mag_sales);
		tvSerial.setText(map.get("ORDERSERIAL"));
		tvCusName.setText(map.get("CUSTOMERNAME"));
		// Only the install time is reformatted, through TimeUtil.getDate. Other values are shown
		// as received; a missing key gives null, which setText shows as empty.
		String date = map.get("INSTALLTIME");
		tvDate.setText(TimeUtil.getDate(date));
		tvInstaller.setText(map.get("INSTALLER"));
		tvProName.setText(map.get("PRODUCTNAME"));
		tvSales.setText(map.get("SALESUSERNAME"));
	}
}
