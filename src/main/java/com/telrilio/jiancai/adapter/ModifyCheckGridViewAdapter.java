/*
 * At construction, seeds the preference "modifystring" from "newstring", and getKey returns
 * "modifystring" for the parent to use.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;

import com.telrilio.jiancai.entity.CheckMenuTo;

import java.util.List;

/**
 * 修改用户权限的勾选表格：先勾上用户现有权限（"newstring"），勾选结果记在 "modifystring" 中
 */
public class ModifyCheckGridViewAdapter extends CheckGridViewAdapter {

	public ModifyCheckGridViewAdapter(Context context, List<CheckMenuTo> list) {
		super(context, list);
		String has = sp.getString("newstring", "");
		// A non-empty value gets a trailing comma, so "a,b" is stored as "a,b,"; an empty value
		// stays empty.
		has = has.length() == 0 ? "" : has + ",";
		sp.edit().putString("modifystring", has).commit();
	}

	@Override
	protected String getKey() {
		return "modifystring";
	}

}
