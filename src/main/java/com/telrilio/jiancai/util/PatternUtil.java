/*
 * True only for a non-null string that, after trimming, is one or more ASCII digits. An empty or
 * blank string gives false.
 */
package com.telrilio.jiancai.util;

import java.util.regex.Pattern;

/**
 * 正则判断
 *
 */
public class PatternUtil {
	/**
	 * 是否为数字串
	 */
	public static boolean isNumber(String str) {
		return str != null && Pattern.matches("[0-9]+", str.trim());
	}
}
