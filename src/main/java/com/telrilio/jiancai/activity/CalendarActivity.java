/*
 * Date picker screen that shows a title and an optional starting date, both taken from the intent
 * extras. The chosen day is kept in mDate as an unpadded "yyyy-M-d" string. Day taps update it,
 * and the "back to today" button resets it to the current date. The OK button returns mDate in the
 * "date" extra with result code 1. The back icon closes the screen without setting a result.
 */
package com.telrilio.jiancai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.util.ExitApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarActivity extends Activity implements View.OnClickListener,
		CalendarView.OnDateChangeListener
{

	private ImageView ivBack;
	private Button btBackToday, btIncusOk;
	private TextView tvTitle;
	private CalendarView mCalendar;
	private String mDate;
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		ExitApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView()
	{
		btBackToday = (Button) findViewById(R.id.bt_back_today);
		ivBack = (ImageView) findViewById(R.id.iv_cv_calendar_back);
		tvTitle = (TextView) findViewById(R.id.tv_calendar);
		mCalendar = (CalendarView) findViewById(R.id.cv_calendar);
		btIncusOk = (Button) findViewById(R.id.bt_incus_ok);
		
		btIncusOk.setOnClickListener(this);
		btBackToday.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		
		
		// The intent must carry extras with "title" and "initDate". An empty initDate means the
		// calendar's current date is used instead.
		String title = getIntent().getExtras().getString("title");
		tvTitle.setText(title);
		String initDate = getIntent().getExtras().getString("initDate");
		if ( !(initDate.equals("")) )
		{
			// If initDate fails to parse, setDate receives 0 while mDate still holds the unparsed
			// text.
			mCalendar.setDate(formatToMilliseconds(initDate));
			mDate = initDate;
		} else {
			mDate = formatToDate(mCalendar.getDate());
		}
		mCalendar.setOnDateChangeListener(this);
		toast = Toast.makeText(this, "上下滚动日历选择月份", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();	
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_cv_calendar_back:
			finish();
			break;
			
		case R.id.bt_incus_ok:
			Intent date = new Intent();
			date.putExtra("date", mDate);
			// Callers read the chosen day from the "date" extra of result code 1.
			setResult(1, date);
			finish();
			break;
			
		case R.id.bt_back_today:
			mCalendar.setDate(System.currentTimeMillis());
			mDate = formatToDate(mCalendar.getDate());
			break;
			
		default:
			break;
		}
		
	}
	/**
	 * The argument is in milliseconds despite its name. Months and days are not zero-padded, so
	 * month 3, day 5 formats as "…-3-5".
	 */
	private String formatToDate(long seconds)
	{
		Date date = new Date();
		date.setTime(seconds);
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-M-d");
		return sdf.format(date);
	}
	private long formatToMilliseconds(String initDate)
	{
		// Stays 0 when parsing fails, so the caller gets 0 rather than an exception.
		long times = 0;
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-M-d");
		Calendar cl = Calendar.getInstance();
		try
		{
			cl.setTime(sdf.parse((initDate)));
			times = cl.getTimeInMillis();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return times;
	}
	@Override
	public void onSelectedDayChange(CalendarView view, int year, int month,
			int dayOfMonth)
	{
		String Year = Integer.toString(year);
		// CalendarView months start at zero, so 1 is added. Building the string this way matches
		// the unpadded pattern used by formatToDate.
		String Month = Integer.toString(month +1);
		String Day = Integer.toString(dayOfMonth);
		mDate = Year + "-" + Month + "-" + Day;
	}
}
