/*
 * Date helpers for year-month-day strings without zero padding: today's date, the date part of a
 * timestamp, a not-after-today check for form input, and birthday text for display.
 */
package com.telrilio.jiancai.util;

import android.content.Context;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类，日期格式为 年-月-日（如2015-6-8）
 *
 */
public class TimeUtil {

	/**
	 * 今天的日期
	 */
	public static String getToday() {
		Calendar calendar = Calendar.getInstance();
		// Calendar months start at 0, hence the +1; for example, June 8 gives month 5 and ends the
		// string with -6-8.
		return Integer.toString(calendar.get(Calendar.YEAR)) + "-"
				+ Integer.toString(calendar.get(Calendar.MONTH) + 1) + "-"
				+ Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 日期部分（年-月-日）：日期时间只取前10位
	 */
	public static String getDate(String time) {
		// Keeps the first ten characters of longer strings; strings of ten characters or fewer
		// come back unchanged.
		return time.length() > 10 ? time.substring(0, 10) : time;
	}

	/**
	 * 检查所填日期：晚于今天时提示并返回false，否则返回原结果
	 *
	 * @param result 之前的检查结果
	 * @param date   所填日期
	 * @param name   日期名称（用于提示）
	 */
	public static boolean isAfterToday(Context context, boolean result, String date, String name) {
		// Pattern yyyy-M-d also accepts zero-padded parts. Parsing today's string the same way
		// drops the time of day, so the comparison is by calendar day and a date equal to today
		// passes.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
		try {
			Date day = format.parse(date.trim());
			Date today = format.parse(getToday());
			if (day.after(today)) {
				Toast.makeText(context, name + "不能晚于今天", Toast.LENGTH_SHORT).show();
				return false;
			}
		} catch (ParseException e) {
			Toast.makeText(context, "请选择" + name, Toast.LENGTH_SHORT).show();
			return false;
		}
		// Passes the earlier result through, so several checks can be chained, each taking the
		// previous return value.
		return result;
	}

	/**
	 * 生日显示：yyyy-mm-dd为不详，年份为yyyy时只显示月日
	 */
	public static String getBirthday(String date) {
		String[] datestrs = date.split("-");
		String result = "不详";
		// A year of yyyy with month 5 and day 3 gives 5月3日. A string with fewer than three parts
		// falls into the catch and keeps the default text.
		try {
			if ("yyyy-mm-dd".equals(date)) {
				result = "不详";
			} else if ("yyyy".equals(datestrs[0])) {
				result = datestrs[1] + "月" + datestrs[2] + "日";
			} else {
				result = datestrs[0] + "年" + datestrs[1] + "月" + datestrs[2] + "日";
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// 格式不全时保持"不详"
		}
		return result;
	}
}
