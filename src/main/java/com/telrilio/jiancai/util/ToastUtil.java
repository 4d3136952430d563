/*
 * Shows the short toast used when the account can no longer be used, asking the user to buy
 * access.
 */
package com.telrilio.jiancai.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 常用提示
 *
 */
public class ToastUtil {
	/**
	 * 账号不可用（未购买或已过期）时的提示
	 */
	public static void showAvailible(Context context) {
		Toast.makeText(context, "账号已过期，请购买后使用", Toast.LENGTH_SHORT).show();
	}
}
