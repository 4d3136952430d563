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
 * 订单详情中的安装记录
 */
public class OrderDetailInstallAdapter extends BaseAdapter {

	private Context mContext;
	private List<HashMap<String, String>> mList;

	public OrderDetailInstallAdapter(Context context, List<HashMap<String, String>> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_detail_install, null);
		}
		TextView tvTime = ViewHolder.get(convertView, R.id.tv_order_detail_installer_time);
		TextView tvPro = ViewHolder.get(convertView, R.id.tv_order_detail_installer_pro);
		TextView tvCharger = ViewHolder.get(convertView, R.id.tv_order_detail_charger);
		TextView tvSeq = ViewHolder.get(convertView, R.id.tv_order_detail_sequence_number);
		TextView tvInstaller = ViewHolder.get(convertView, R.id.tv_order_detail_installer);
		TextView tvInstallerTel = ViewHolder.get(convertView, R.id.tv_order_detail_installer_tel);
		TextView tvPrice = ViewHolder.get(convertView, R.id.tv_order_detail_installer_price);
		TextView tvMemo = ViewHolder.get(convertView, R.id.tv_order_detail_installer_memo);
		String time = map.get("INSTALLTIME");
		tvTime.setText(time.length() > 10 ? time.substring(0, 10) : time);
		tvPro.setText(map.get("PNAME"));
		tvCharger.setText(map.get("SALESUSERNAME"));
		tvSeq.setText(map.get("OPSERIAL"));
		tvInstaller.setText(map.get("INSTALLER"));
		tvInstallerTel.setText(map.get("INSTALLERTEL"));
		tvPrice.setText(map.get("INSTALLFEE"));
		tvMemo.setText(map.get("INSTALLMEMO"));
		return convertView;
	}
}
