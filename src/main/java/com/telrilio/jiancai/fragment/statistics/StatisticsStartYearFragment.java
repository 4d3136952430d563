/*
 * Shows yearly statistics for the shop saved in preferences: a year header with previous and next
 * arrows, five underlined counts that open list screens filtered to that year, and three
 * year-on-year rates. showInfo copies the year from mCalendar into the shared year field and
 * writes the header. It then hands each figure to its own StatisticsUtil together with a
 * SuperfluityWithSoapobject callback, which writes the result into one TextView or shows a retry
 * toast. initVars runs from onCreate before onCreateView calls showInfo, because the request
 * builders read shopName, mCalendar and year.
 */
package com.telrilio.jiancai.fragment.statistics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.customer.CustomerMagActivity;
import com.telrilio.jiancai.activity.install.InstallMagActivity;
import com.telrilio.jiancai.activity.order.OrderMagNewActivity;
import com.telrilio.jiancai.activity.service.ServiceMagActivity;
import com.telrilio.jiancai.util.StatisticsUtil;
import com.telrilio.jiancai.util.SuperfluityWithSoapobject;

import java.util.Calendar;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class StatisticsStartYearFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Application context rather than the activity; it serves the preferences lookup and every
	 * retry toast raised inside the response callbacks.
	 */
	private Context context;
	private SharedPreferences sp;
	/**
	 * Shop sent with every request, read once from the "shopname" entry of the "Jiancai"
	 * preferences; an unset entry sends an empty string.
	 */
	private String shopName;

	private StatisticsUtil mStatisticsUtil;

	private TextView tvShowYear, tvLastYear, tvNextYear;
	private TextView tvPreInsOrder, tvNewIntCus, tvNewOrder, tvInsRecord,
			tvServiceRecord;
	private TextView tvCgIncus, tvCgOrAccount, tvCgOrPrice, tvYbyIncus,
			tvYbyPrice, tvYbyAccount;
	/**
	 * Year being displayed; the arrows move only its YEAR field, and showInfo reads only that
	 * field.
	 */
	private Calendar mCalendar;
	/**
	 * Captured once at creation and never updated; the next-year arrow compares against it so the
	 * display cannot move past the year the fragment was opened in.
	 */
	private Calendar nowCalendar;

	/**
	 * Displayed year as text. showInfo sets it, and getInfo, getIncreaseInfo and the two
	 * date-range helpers read it, so clicks always filter by the year most recently loaded.
	 */
	private String year;
	private String date;

    public static StatisticsStartYearFragment newInstance() {
        StatisticsStartYearFragment fragment = new StatisticsStartYearFragment();
        return fragment;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVars();
	}

	/**
	 * mCalendar is created just before nowCalendar, so both start in the same year and mCalendar
	 * is not later; the next-year check in onClick depends on that.
	 */
	private void initVars() {
		context = getActivity().getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		shopName = sp.getString("shopname", "");

		mStatisticsUtil = new StatisticsUtil();

		mCalendar = Calendar.getInstance();

		nowCalendar = Calendar.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_statistics_start_year,
				container, false);
		initViews(view);
		// Loads the figures for the starting year as soon as the views exist; initViews must run
		// first because the callbacks write into the fields it fills.
		showInfo();
		return view;
	}

	private void initViews(View view) {
		// 年份选择
		tvShowYear = (TextView) view
				.findViewById(R.id.tv_statistics_start_year);
		tvLastYear = (TextView) view
				.findViewById(R.id.tv_statistics_start_year_last);
		tvNextYear = (TextView) view
				.findViewById(R.id.tv_statistics_start_year_next);
		// 本年记录
		tvPreInsOrder = (TextView) view
				.findViewById(R.id.tv_statistics_start_year_preinsorder);
		tvNewIntCus = (TextView) view
				.findViewById(R.id.tv_statistics_start_year_newintent);
		tvNewOrder = (TextView) view
				.findViewById(R.id.tv_statistics_start_year_neworder);
		tvInsRecord = (TextView) view
				.findViewById(R.id.tv_statistics_start_year_insrecord);
		tvServiceRecord = (TextView) view
				.findViewById(R.id.tv_statistics_start_year_servicrecord);

		// Underlines the five counts that setListeners makes clickable.
		tvPreInsOrder.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvNewIntCus.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvNewOrder.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvInsRecord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvServiceRecord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// 同比增长率
		tvCgIncus = (TextView) view
				.findViewById(R.id.tv_statistics_start_year_cgincus);
		tvCgOrAccount = (TextView) view
				.findViewById(R.id.tv_statistics_start_year_cgoraccount);
		tvCgOrPrice = (TextView) view
				.findViewById(R.id.tv_statistics_start_year_cgorprice);

		setListeners();
	}

	private void setListeners() {
		tvLastYear.setOnClickListener(this);
		tvNextYear.setOnClickListener(this);
		tvPreInsOrder.setOnClickListener(this);
		tvNewIntCus.setOnClickListener(this);
		tvNewOrder.setOnClickListener(this);
		tvInsRecord.setOnClickListener(this);
		tvServiceRecord.setOnClickListener(this);
	}

	/**
	 * The arrows reload every figure. Each count opens a list screen with the displayed year's
	 * first and last day under extra keys specific to that screen, plus access set to true.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 年份切换
		case R.id.tv_statistics_start_year_last:
			mCalendar.roll(Calendar.YEAR, -1);
			showInfo();
			break;
		case R.id.tv_statistics_start_year_next:
			// Steps forward and undoes the step if the result passes nowCalendar. The comparison
			// uses full timestamps, so moving from the previous year back to the current one
			// passes, while moving beyond the current year is undone without a reload.
			mCalendar.roll(Calendar.YEAR, 1);
			// 不允许超过当前年份
			if (mCalendar.after(nowCalendar)) {
				mCalendar.roll(Calendar.YEAR, -1);
			} else {
				showInfo();
			}
			break;
		// 本年记录
		case R.id.tv_statistics_start_year_preinsorder:
			// Pre-install orders reuse the order list but filter by install date, while the
			// new-order case filters by order date.
			intent = new Intent(getActivity(), OrderMagNewActivity.class);
			intent.putExtra("installdates", getYearFirstDate());
			intent.putExtra("installdatee", getYearLastDate());
			intent.putExtra("access", true);
			startActivity(intent);
			break;
		case R.id.tv_statistics_start_year_newintent:
			intent = new Intent(getActivity(), CustomerMagActivity.class);
			intent.putExtra("startftime", getYearFirstDate());
			intent.putExtra("endftime", getYearLastDate());
			intent.putExtra("access", true);
			startActivity(intent);
			break;
		case R.id.tv_statistics_start_year_neworder:
			intent = new Intent(getActivity(), OrderMagNewActivity.class);
			intent.putExtra("orderdates", getYearFirstDate());
			intent.putExtra("orderdatee", getYearLastDate());
			intent.putExtra("access", true);
			startActivity(intent);
			break;
		case R.id.tv_statistics_start_year_insrecord:
			intent = new Intent(getActivity(), InstallMagActivity.class);
			intent.putExtra("installtimes", getYearFirstDate());
			intent.putExtra("installtimee", getYearLastDate());
			intent.putExtra("access", true);
			startActivity(intent);
			break;
		case R.id.tv_statistics_start_year_servicrecord:
			intent = new Intent(getActivity(), ServiceMagActivity.class);
			intent.putExtra("servicetimes", getYearFirstDate());
			intent.putExtra("servicetimee", getYearLastDate());
			intent.putExtra("access", true);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * year must be assigned before any request is built because every builder reads it. Each
	 * figure gets its own callback, so views fill independently and one failed response leaves the
	 * others untouched.
	 */
	private void showInfo() {
		year = Integer.toString(mCalendar.get(Calendar.YEAR));
		date = year;
		getDate();
		// Five counts, each shown with its own unit: install-date orders, new intended customers,
		// new orders (which also carry a total price), service records and install records.
		getShortInfo("StatisticsIntallDateForEachSectionNew",
				tvPreInsOrder, "单");

		getShortInfo("StatisticsCustomerFtimeForEachSectionNew",
				tvNewIntCus, "人");

		getNewOrderInfo();

		getShortInfo("StatisticsServicetimeForEachSectionNew",
				tvServiceRecord, "次");

		getShortInfo("StatisticsInstalltimeForEachSectionNew",
				tvInsRecord, "次");

		// Three growth rates, for order price, order count and customers, each fetched with the
		// year-based parameters of getIncreaseInfo.
		getIncreaseInfo("MathOrderPForStatisticsNew",
				tvCgOrPrice);

		getIncreaseInfo("MathOrderAForStatisticsNew",
				tvCgOrAccount);
		
		getIncreaseInfo("MathCustomerForStatisticsNew",
				tvCgIncus);

	}

	private void getDate() {
		tvShowYear.setText(date);
	}

	/**
	 * Builds the parameter map shared by every count request: section "3", month "1", the
	 * displayed year, fixed begin and end strings, and the shop name. Keys and values are paired
	 * by position, so both arrays must keep the same length and order. The map and callback go to
	 * a fresh StatisticsUtil with the flag false.
	 */
	private void getInfo(String methodName,
			SuperfluityWithSoapobject superfluityWithSoapobject) {
		StatisticsUtil statisticsUtil = new StatisticsUtil();
		statisticsUtil.setSuperfluityWithSoapobject(superfluityWithSoapobject);
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] soapAttrKeys = new String[] { "section",
				"month",
				"year",
				"begin",
				"end",
				"shopname"
				};

		String[] soapAttrValues = new String[] { 
				"3",
				"1",
				year, 
				"2015-1-1", 
				"2015-1-1", 
				shopName };

		for (int i = 0; i < soapAttrKeys.length; i++) {
			soapAttrs.put(soapAttrKeys[i], soapAttrValues[i]);
		}

		statisticsUtil.showInfoToReport(methodName, soapAttrs, false);
	}

	/**
	 * Unlike getShortInfo, this callback also reads TOTALPRICE and shows the count with the price.
	 * amount starts at "0", so if AMOUNT cannot be read the catch shows "0 单". If only TOTALPRICE
	 * fails, the real count still appears.
	 */
	private void getNewOrderInfo() {
		SuperfluityWithSoapobject sws = new SuperfluityWithSoapobject() {

			@Override
			public void doMoreThingsWithSoap(SoapObject soapObject) {
				if (soapObject != null) {
					String amount = "0";
					try {
						amount = soapObject.getProperty("AMOUNT")
								.toString();
						soapObject.getProperty("TOTALPRICE");
						String totalprice = soapObject
								.getProperty("TOTALPRICE").toString();
						tvNewOrder.setText(amount + " 单" + ", 共" + totalprice
								+ " 元");
					} catch (RuntimeException e) {
						tvNewOrder.setText(amount + " 单");
					}
				} else {
					// A null response leaves the previous text in place and only asks the user to
					// retry.
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}

			}

		};

		getInfo("StatisticsOrderForEachSectionNew", sws);
	}

	/**
	 * Single-count callback that writes AMOUNT, a space and the unit into tv; for example AMOUNT
	 * 12 with unit "次" shows "12 次". A null response or an unreadable AMOUNT leaves tv unchanged
	 * and shows a toast.
	 */
	private void getShortInfo(String methodName, final TextView tv,
			final String unit) {
		SuperfluityWithSoapobject sws = new SuperfluityWithSoapobject() {

			@Override
			public void doMoreThingsWithSoap(SoapObject soapObject) {
				if (soapObject != null) {
					try {
						String amount = soapObject.getProperty("AMOUNT")
								.toString();
						tv.setText(amount + " " + unit);
					} catch (RuntimeException e) {
						Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}

			}

		};

		getInfo(methodName, sws);
	}

	private void getIncreaseInfo(String methodName, final TextView tv) {
		SuperfluityWithSoapobject sws = new SuperfluityWithSoapobject() {

			@Override
			public void doMoreThingsWithSoap(SoapObject soapObject) {
				if (soapObject != null) {
					try {
						String amount = soapObject.getProperty("AMOUNT")
								.toString();
						tv.setText(amount);
					} catch (RuntimeException e) {
						Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}

			}

		};
		
		// Unlike getInfo, these parameters are month "0", byYear "1", the year and the shop, with
		// no section or date range.
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] soapAttrKeys = new String[] { "month",
				"year",
				"shopname",
				"byYear"
				};

		String[] soapAttrValues = new String[] {
				"0",
				year,
				shopName, 
				"1"};

		for (int i = 0; i < soapAttrKeys.length; i++) {
			soapAttrs.put(soapAttrKeys[i], soapAttrValues[i]);
		}
		
		StatisticsUtil statisticsUtil = new StatisticsUtil();
		// This callback reads the response's child at index 1 as a SoapObject and shows its RATE
		// as-is, with no unit. A missing child, a child of another type or a missing RATE ends in
		// the catch and shows a toast.
		statisticsUtil.setSuperfluityWithSoapobject(new SuperfluityWithSoapobject() {

			@Override
			public void doMoreThingsWithSoap(SoapObject soapObject) {
				if (soapObject != null) {
					try {
						SoapObject temp = new SoapObject();
						temp = (SoapObject) soapObject.getProperty(1);
						tv.setText(temp.getProperty("RATE").toString());
					} catch (RuntimeException e) {
						Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}

			}

		});
				
		// Rate requests go with the flag true, while count requests use false.
		statisticsUtil.showInfoToReport(methodName, soapAttrs, true);
	}

	/**
	 * Range bounds for the list screens, built from year without zero padding, so year Y gives
	 * "Y-1-1" here and "Y-12-31" below.
	 */
	private String getYearFirstDate() {
		String date = year + "-1-1";
		return date;
	}

	private String getYearLastDate() {
		String date = year + "-12-31";
		return date;
	}

}
