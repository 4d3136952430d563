/*
 * Shows one checkbox per permission menu entry and keeps the checked names in SharedPreferences
 * under getKey(). Each name is stored as "name,", and the whole string is read back when a row is
 * bound.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.entity.CheckMenuTo;
import com.telrilio.jiancai.util.ViewHolder;

import java.util.List;

/**
 * 权限勾选表格：勾选的权限名以“权限,”的形式记在 SharedPreferences 的 "string" 中，提交时读取
 */
public class CheckGridViewAdapter extends BaseListAdapter<CheckMenuTo> {

	protected SharedPreferences sp;

	public CheckGridViewAdapter(Context context, List<CheckMenuTo> list) {
		super(context, list, R.layout.item_check);
		this.sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
	}

	/** 记录勾选结果的键 */
	protected String getKey() {
		return "string";
	}

	@Override
	protected void bindView(View convertView, CheckMenuTo menu) {
		final String menuText = menu.getMenuText().trim();
		CheckBox checkBox = ViewHolder.get(convertView, R.id.checkBox);
		// The listener is cleared before setChecked so that restoring a recycled box's state does
		// not fire the old row's listener and rewrite the stored string.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setText(menuText);
		checkBox.setChecked(sp.getString(getKey(), "").contains(menuText + ","));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The name is removed first and then re-added if checked, so it never appears
				// twice. For example, with "A,B,", unchecking B leaves "A,", and checking it again
				// gives "A,B,".
				String checked = sp.getString(getKey(), "").replace(menuText + ",", "");
				if (isChecked) {
					checked = checked + menuText + ",";
				}
				// commit writes synchronously, so the next bind reads the updated string.
				sp.edit().putString(getKey(), checked).commit();
			}
		});
	}

}
