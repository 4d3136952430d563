/*
 * Reads string and boolean values from the app's private "Jiancai" SharedPreferences, returning ""
 * or false for absent keys.
 */
package com.telrilio.jiancai.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用于读取SharedPreferences
 *
 */
public class SharedPreferencesUtil {
	/**
	 * Reassigned on every call, so it only holds the last instance looked up.
	 */
	private static SharedPreferences sp;
	
	/**
	 * 读取字符串，不存在时返回空串
	 */
	public static String getStringInfoBySp(Context context,String key){
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}
	
	public static Boolean  getBooleanInfoBySp(Context context,String key){
		Boolean booleanInfo = false;
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		booleanInfo = sp.getBoolean(key, false);
		return booleanInfo;
	}
}
