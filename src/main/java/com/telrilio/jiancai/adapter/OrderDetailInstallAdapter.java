/*
 * Shows an order's install records, one map per record, and binds eight fields from fixed
 * upper-case keys. Only the install time goes through TimeUtil.getDate. Every other value is set
 * as read, so a missing key leaves that view showing no text.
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
 * 订单详情中的安装记录
 */
public class OrderDetailInstallAdapter extends BaseListAdapter<HashMap<String, String>> {

	public OrderDetailInstallAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list, R.layout.item_order_detail_install);
	}

	@Override
	protected void bindView(View convertView, HashMap<String, String> map) {
		TextView tvTime = ViewHolder.get(convertView, R.id.tv_order_detail_installer_time);
		TextView tvPro = ViewHolder.get(convertView, R.id.tv_order_detail_installer_pro);
		TextView tvCharger = ViewHolder.get(convertView, R.id.tv_order_detail_charger);
		TextView tvSeq = ViewHolder.get(convertView, R.id.tv_order_detail_sequence_number);
		TextView tvInstaller = ViewHolder.get(convertView, R.id.tv_order_detail_installer);
		TextView tvInstallerTel = ViewHolder.get(convertView, R.id.tv_order_detail_installer_tel);
		TextView tvPrice = ViewHolder.get(convertView, R.id.tv_order_detail_installer_price);
		TextView tvMemo = ViewHolder.get(convertView, R.id.tv_order_detail_installer_memo);
		// INSTALLTIME is kept as a raw string and formatted only when set; the other seven values
		// need no conversion.
		String time = map.get("INSTALLTIME");
		tvTime.setText(TimeUtil.getDate(time));
		tvPro.setText(map.get("PNAME"));
		// SALESUSERNAME fills the charger view and OPSERIAL fills the sequence-number view, so the
		// key names do not follow the view names.
		tvCharger.setText(map.get("SALESUSERNAME"));
		tvSeq.setText(map.get("OPSERIAL"));
		tvInstaller.setText(map.get("INSTALLER"));
		tvInstallerTel.setText(map.get("INSTALLERTEL"));
		tvPrice.setText(map.get("INSTALLFEE"));
		tvMemo.setText(map.get("INSTALLMEMO"));
	}
}
