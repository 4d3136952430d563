/*
 * Shows a one-day statistics summary for the saved shop and lets the user step the day back or
 * forward, but not past the day the fragment was created. mCalendar holds the selected day and
 * nowCalendar the forward limit. showInfo turns mCalendar into the shared date, year and month
 * strings and starts five web-service queries through getInfo. Each query gets a callback from
 * getShortInfo or getNewOrderInfo that writes its result into one TextView. Tapping a figure opens
 * the matching management screen, filtered to that single day.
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

/**
 * 统计开始日fragment
 */
public class StatisticsStartDayFragment extends Fragment implements
		View.OnClickListener {

	private TextView tvShowDay;
	private TextView tvLastDay;
	private TextView tvNextDay;
	private TextView tvPreInsOrder;
	private TextView tvNewIntCus;
	private TextView tvNewOrder;
	private TextView tvInsRecord;
	private TextView tvServiceRecord;
	private Context context;
	private StatisticsUtil mStatisticsUtil;
	/**
	 * Selected day, moved one day per tap by the previous and next buttons and read by showInfo.
	 */
	private Calendar mCalendar;
	/**
	 * Read only once, in initVars, so the forward limit is the moment the fragment was created,
	 * not a live clock.
	 */
	private Calendar nowCalendar;
	/**
	 * Rebuilt by showInfo on every day change and used as both range ends in each query and in
	 * each launched screen.
	 */
	private String date;
	private String year;
	private String month;
	private String day;
	private SharedPreferences sp;
	private String shopName;

	public StatisticsStartDayFragment() {
	}

	public static StatisticsStartDayFragment newInstance() {
		StatisticsStartDayFragment mStatisticsStartDayFragment = new StatisticsStartDayFragment();
		return mStatisticsStartDayFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initVars();
	}

	private void initVars() {
		// getActivity() must be non-null here, which holds while the fragment is attached during
		// onCreate.
		context = getActivity().getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		// Falls back to an empty string when no shop name is saved, and is sent as-is in the
		// shopname query parameter.
		shopName = sp.getString("shopname", "");
		mStatisticsUtil = new StatisticsUtil();
		mCalendar = Calendar.getInstance();
		nowCalendar = Calendar.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_statistics_start_day,
				container, false);
		initViews(view);
		// Loads figures for the starting day on first display; onClick calls showInfo again after
		// each day change.
		showInfo();
		return view;
	}

	private void initViews(View view) {
		tvShowDay = (TextView) view
				.findViewById(R.id.tv_statistics_start_day);
		tvLastDay = (TextView) view
				.findViewById(R.id.tv_statistics_start_day_last);
		tvNextDay = (TextView) view
				.findViewById(R.id.tv_statistics_start_day_next);
		tvPreInsOrder = (TextView) view
				.findViewById(R.id.tv_statistics_start_day_preinsorder);
		tvNewIntCus = (TextView) view
				.findViewById(R.id.tv_statistics_start_day_newintent);
		tvNewOrder = (TextView) view
				.findViewById(R.id.tv_statistics_start_day_neworder);
		tvInsRecord = (TextView) view
				.findViewById(R.id.tv_statistics_start_day_insrecord);
		tvServiceRecord = (TextView) view
				.findViewById(R.id.tv_statistics_start_day_servicrecord);
		// setFlags replaces all paint flags with the underline flag on the five counts that
		// setListeners makes clickable.
		tvPreInsOrder.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvNewIntCus.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvNewOrder.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvInsRecord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvServiceRecord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		setListeners();
	}

	private void setListeners() {
		tvLastDay.setOnClickListener(this);
		tvNextDay.setOnClickListener(this);
		tvPreInsOrder.setOnClickListener(this);
		tvNewIntCus.setOnClickListener(this);
		tvNewOrder.setOnClickListener(this);
		tvInsRecord.setOnClickListener(this);
		tvServiceRecord.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_statistics_start_day_last:
			// Stepping back has no lower bound.
			mCalendar.add(Calendar.DAY_OF_YEAR, -1);
			showInfo();
			break;
		case R.id.tv_statistics_start_day_next:
			// Advances first and undoes the step if it passes nowCalendar, so when the limit is
			// hit nothing is refreshed.
			mCalendar.add(Calendar.DAY_OF_YEAR, 1);
			// never step past today
			if (mCalendar.after(nowCalendar)) {
				mCalendar.add(Calendar.DAY_OF_YEAR, -1);
			} else {
				showInfo();
			}
			break;
		case R.id.tv_statistics_start_day_preinsorder:
			// Each figure opens its screen with date as both start and end, so the list covers
			// only the shown day; the extra key names differ per target screen.
			intent = new Intent(getActivity(), OrderMagNewActivity.class);
			intent.putExtra("installdates", date);
			intent.putExtra("installdatee", date);
			intent.putExtra("access", true);
			startActivity(intent);
			break;
		case R.id.tv_statistics_start_day_newintent:
			intent = new Intent(getActivity(), CustomerMagActivity.class);
			intent.putExtra("startftime", date);
			intent.putExtra("endftime", date);
			intent.putExtra("access", true);
			startActivity(intent);
			break;
		case R.id.tv_statistics_start_day_neworder:
			intent = new Intent(getActivity(), OrderMagNewActivity.class);
			intent.putExtra("orderdates", date);
			intent.putExtra("orderdatee", date);
			intent.putExtra("access", true);
			startActivity(intent);
			break;
		case R.id.tv_statistics_start_day_insrecord:
			intent = new Intent(getActivity(), InstallMagActivity.class);
			intent.putExtra("installtimes", date);
			intent.putExtra("installtimee", date);
			intent.putExtra("access", true);
			startActivity(intent);
			break;
		case R.id.tv_statistics_start_day_servicrecord:
			intent = new Intent(getActivity(), ServiceMagActivity.class);
			intent.putExtra("servicetimes", date);
			intent.putExtra("servicetimee", date);
			intent.putExtra("access", true);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void showInfo() {
		year = Integer.toString(mCalendar.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so a MONTH of 2 becomes "3"; month and day get no zero
		// padding, so single digits stay one character.
		month = Integer.toString(mCalendar.get(Calendar.MONTH) + 1);
		day = Integer.toString(mCalendar.get(Calendar.DAY_OF_MONTH));
		date = year + "-" + month + "-" + day;
		getDate();
		// Each callback writes only its own TextView, so the five results do not depend on each
		// other.
		getShortInfo("StatisticsIntallDateForEachSectionNew", tvPreInsOrder,
				"单");
		getShortInfo("StatisticsCustomerFtimeForEachSectionNew", tvNewIntCus,
				"人");
		getNewOrderInfo();
		getShortInfo("StatisticsServicetimeForEachSectionNew", tvServiceRecord,
				"次");
		getShortInfo("StatisticsInstalltimeForEachSectionNew", tvInsRecord,
				"次");
	}

	private void getDate() {
		tvShowDay.setText(date);
	}

	private void getInfo(String methodName,
			SuperfluityWithSoapobject superfluityWithSoapobject) {
		// Each request gets a fresh StatisticsUtil carrying its own callback.
		StatisticsUtil statisticsUtil = new StatisticsUtil();
		statisticsUtil.setSuperfluityWithSoapobject(superfluityWithSoapobject);
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] soapAttrKeys = new String[] { "section", "month", "year",
				"begin", "end", "shopname" };
		// Values line up with soapAttrKeys by index. Section is fixed at "0", and begin and end
		// are both the selected date, which asks for a one-day range.
		String[] soapAttrValues = new String[] { "0", month, year, date, date,
				shopName };
		for (int i = 0; i < soapAttrKeys.length; i++) {
			soapAttrs.put(soapAttrKeys[i], soapAttrValues[i]);
		}
		statisticsUtil.showInfoToReport(methodName, soapAttrs, false);
	}

	private void getNewOrderInfo() {
		SuperfluityWithSoapobject sws = new SuperfluityWithSoapobject() {
			@Override
			public void doMoreThingsWithSoap(SoapObject soapObject) {
				if (soapObject != null) {
					// Starts at "0", so if AMOUNT is missing the fallback text reads "0 单".
					String amount = "0";
					try {
						amount = soapObject.getProperty("AMOUNT").toString();
						soapObject.getProperty("TOTALPRICE");
						String totalprice = soapObject.getProperty(
								"TOTALPRICE").toString();
						tvNewOrder.setText(amount + " 单, 共" + totalprice + " 元");
					} catch (RuntimeException e) {
						tvNewOrder.setText(amount + " 单");
					}
				} else {
					// A null result leaves the label's previous text in place and asks the user to
					// retry.
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		getInfo("StatisticsOrderForEachSectionNew", sws);
	}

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
}
