/*
 * Opens a date picker seeded from a text view's content and writes the confirmed choice into the
 * public date field. Nothing else is notified, which is why callers override onDateSet and read
 * date after the super call.
 */
package com.telrilio.jiancai.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 日期选择对话框，选定后的日期（年-月-日）放在date中，
 * 使用时重写onDateSet，先调用super.onDateSet再读取date
 *
 */
public class DateDialog implements DatePickerDialog.OnDateSetListener {
	private Context context;
	public String date;

	public DateDialog(Context context) {
		this.context = context;
	}

	/**
	 * 显示日期选择框，初始日期取自文本框（不是日期时取今天）
	 */
	public void showDataPickerDialog(TextView textView) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Text such as year-month-day with an optional time after a space splits into three parts;
		// any other shape keeps today's date.
		String[] dates = textView.getText().toString().trim().split("-");
		if (dates.length == 3) {
			try {
				year = Integer.parseInt(dates[0]);
				// Picker months are zero-based, so the text's month is reduced by one here and
				// increased by one again in onDateSet.
				month = Integer.parseInt(dates[1]) - 1;
				day = Integer.parseInt(dates[2].split(" ")[0]);
			} catch (NumberFormatException e) {
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);
			}
		}
		new DatePickerDialog(context, this, year, month, day).show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Month and day are not zero-padded, so single-digit values appear as one digit.
		date = Integer.toString(year) + "-" + Integer.toString(monthOfYear + 1) + "-"
				+ Integer.toString(dayOfMonth);
	}
}
