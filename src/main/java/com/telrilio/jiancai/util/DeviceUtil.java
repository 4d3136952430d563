/*
 * Fills a DisplayMetrics from the activity's default display and returns the screen width in
 * pixels.
 */
package com.telrilio.jiancai.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 设备信息
 *
 */
public class DeviceUtil {
	/**
	 * 屏幕宽度（像素）
	 */
	public static int getWindowWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
