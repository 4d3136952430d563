package com.telrilio.jiancai.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.entity.CheckMenuTo;
import com.telrilio.jiancai.util.ViewHolder;

import java.util.List;

/**
 * 权限勾选表格：勾选的权限名以“权限,”的形式记在 SharedPreferences 的 "string" 中，提交时读取
 */
public class CheckGridViewAdapter extends BaseAdapter {

	protected Context context;
	protected List<CheckMenuTo> list;
	protected SharedPreferences sp;

	public CheckGridViewAdapter(Context context, List<CheckMenuTo> list) {
		this.context = context;
		this.list = list;
		this.sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
	}

	/** 记录勾选结果的键 */
	protected String getKey() {
		return "string";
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String menuText = list.get(position).getMenuText().trim();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_check, null);
		}
		CheckBox checkBox = ViewHolder.get(convertView, R.id.checkBox);
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setText(menuText);
		checkBox.setChecked(sp.getString(getKey(), "").contains(menuText + ","));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String checked = sp.getString(getKey(), "").replace(menuText + ",", "");
				if (isChecked) {
					checked = checked + menuText + ",";
				}
				sp.edit().putString(getKey(), checked).commit();
			}
		});
		return convertView;
	}

}
