/*
 * Shows one month's shop statistics, starting with the current month, and lets the user step back,
 * or forward up to the current month. showInfo is the central refresh: it turns mCalendar into the
 * year and month strings, then starts one web-service request per figure through StatisticsUtil.
 * Each request gets a SuperfluityWithSoapobject callback that writes the returned value into its
 * TextView, or shows a retry toast. The underlined counts open management screens filtered to the
 * shown month's first and last day. Those day strings come from the same year and month fields.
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

public class StatisticsStartMonthFragment extends Fragment implements
		View.OnClickListener {

	private TextView tvShowMonth, tvLastMonth, tvNextMonth, tvPreInsOrder,
			tvNewOrder, tvInsRecord, tvServiceRecord, tvNewIntCus;

	private TextView tvYbyIncus, tvYbyAccount, tvYbyPrice, tvCgIncus,
			tvCgOrAccount, tvCgOrPrice;

	/**
	 * mCalendar is the month on screen and is moved by the arrow views. nowCalendar is taken once
	 * at creation and is the upper limit for moving forward. Both keep the creation time of day,
	 * so after() compares full instants, not just year and month.
	 */
	private Calendar mCalendar, nowCalendar;
	private StatisticsUtil mStatisticsUtil;
	/**
	 * shopName comes from the "Jiancai" preferences and is sent with every query. date is the
	 * "year-month" label shown at the top.
	 */
	private String shopName, date;
	private SharedPreferences sp;

	private Context context;
	/**
	 * Only showInfo sets year and month, and month is 1-based with no padding, e.g. "3". The
	 * request builders and the day-range helpers read them, so they always describe the month last
	 * shown.
	 */
	private String year;
	private String month;

	public static StatisticsStartMonthFragment newInstance() {
		StatisticsStartMonthFragment statisticsStartMonthFragment = new StatisticsStartMonthFragment();
		return statisticsStartMonthFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so shopName and both calendars exist when
		// onCreateView first calls showInfo.
		initVars();
	}

	private void initVars() {
		// The application context is used both for the preferences and for the toasts raised
		// inside the response callbacks.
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
		View view = inflater.inflate(R.layout.fragment_statistics_start_month,
				container, false);
		initViews(view);
		// showInfo writes into the views, so it must come after initViews.
		showInfo();
		return view;
	}

	private void initViews(View view) {
		// 日期
		tvShowMonth = (TextView) view
				.findViewById(R.id.tv_statistics_start_month);
		tvLastMonth = (TextView) view
				.findViewById(R.id.tv_statistics_start_month_last);
		tvNextMonth = (TextView) view
				.findViewById(R.id.tv_statistics_start_month_next);
		// 各种完成情况
		tvPreInsOrder = (TextView) view
				.findViewById(R.id.tv_statistics_start_month_preinsorder);
		tvNewIntCus = (TextView) view
				.findViewById(R.id.tv_statistics_start_month_newintent);
		tvNewOrder = (TextView) view
				.findViewById(R.id.tv_statistics_start_month_neworder);
		tvInsRecord = (TextView) view
				.findViewById(R.id.tv_statistics_start_month_insrecord);
		tvServiceRecord = (TextView) view
				.findViewById(R.id.tv_statistics_start_month_servicrecord);

		// The five underlined counts are the same five views wired to open detail screens in
		// setListeners. setFlags replaces the whole flag set of each paint with just the underline
		// flag.
		tvPreInsOrder.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvNewIntCus.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvNewOrder.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvInsRecord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvServiceRecord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// 比例
		tvYbyIncus = (TextView) view
				.findViewById(R.id.tv_statistics_start_month_ybyincus);
		tvYbyAccount = (TextView) view
				.findViewById(R.id.tv_statistics_start_month_ybyoraccount);
		tvYbyPrice = (TextView) view
				.findViewById(R.id.tv_statistics_start_month_ybyorprice);
		tvCgIncus = (TextView) view
				.findViewById(R.id.tv_statistics_start_month_cgincus);
		tvCgOrAccount = (TextView) view
				.findViewById(R.id.tv_statistics_start_month_cgoraccount);
		tvCgOrPrice = (TextView) view
				.findViewById(R.id.tv_statistics_start_month_cgorprice);

		setListeners();
	}

	private void setListeners() {
		tvLastMonth.setOnClickListener(this);
		tvNextMonth.setOnClickListener(this);

		tvPreInsOrder.setOnClickListener(this);
		tvNewIntCus.setOnClickListener(this);
		tvNewOrder.setOnClickListener(this);
		tvInsRecord.setOnClickListener(this);
		tvServiceRecord.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_statistics_start_month_last:
			// 本月不是1月，月份减1；是1月，年份减1，月份变成12
			if (mCalendar.get(mCalendar.MONTH) == 0) {
				mCalendar.roll(mCalendar.YEAR, -1);
				mCalendar.roll(mCalendar.MONTH, -1);
			} else {
				mCalendar.roll(mCalendar.MONTH, -1);
			}

			showInfo();
			break;
		case R.id.tv_statistics_start_month_next:
			// 本月不是12月，月份加1；是12月，年份加1，月份变成1
			if (mCalendar.get(mCalendar.MONTH) == 11) {
				mCalendar.roll(mCalendar.YEAR, 1);
				mCalendar.roll(mCalendar.MONTH, 1);
			} else {
				mCalendar.roll(mCalendar.MONTH, 1);
			}

			// 不能大于当前的年月,如果大于则年月改为当前
			if (mCalendar.after(nowCalendar)) {
				if (mCalendar.get(mCalendar.MONTH) == 0) {
					mCalendar.roll(mCalendar.MONTH, -1);
					mCalendar.roll(mCalendar.YEAR, -1);
				} else {
					mCalendar.roll(mCalendar.MONTH, -1);
				}
			} else {
				// 不大于则进行日期更新
				showInfo();
			}

			break;
		case R.id.tv_statistics_start_month_preinsorder:
			// 预计安装订单
			Intent intentInsOrder = new Intent(getActivity(),
					OrderMagNewActivity.class);
			// Each detail click passes the shown month's first and last day under extra keys
			// specific to the target screen, plus "access" set to true.
			intentInsOrder.putExtra("installdates", getFirstDayOfMonth());
			intentInsOrder.putExtra("installdatee", getLastDayOfMonth());
			intentInsOrder.putExtra("access", true);

			startActivity(intentInsOrder);
			break;
		case R.id.tv_statistics_start_month_newintent:
			// 新增意向客户
			Intent intentIntentCustomer = new Intent(getActivity(),
					CustomerMagActivity.class);
			intentIntentCustomer.putExtra("startftime", getFirstDayOfMonth());
			intentIntentCustomer.putExtra("endftime", getLastDayOfMonth());
			intentIntentCustomer.putExtra("access", true);
			startActivity(intentIntentCustomer);
			break;
		case R.id.tv_statistics_start_month_neworder:
			// 新增订单
			Intent intentNewOrder = new Intent(getActivity(),
					OrderMagNewActivity.class);
			intentNewOrder.putExtra("orderdates", getFirstDayOfMonth());
			intentNewOrder.putExtra("orderdatee", getLastDayOfMonth());
			intentNewOrder.putExtra("access", true);
			startActivity(intentNewOrder);
			break;
		case R.id.tv_statistics_start_month_insrecord:
			// 安装记录
			Intent intentInsRecord = new Intent(getActivity(),
					InstallMagActivity.class);
			intentInsRecord.putExtra("installtimes", getFirstDayOfMonth());
			intentInsRecord.putExtra("installtimee", getLastDayOfMonth());
			intentInsRecord.putExtra("access", true);
			startActivity(intentInsRecord);
			break;
		case R.id.tv_statistics_start_month_servicrecord:
			// 维修记录
			Intent intentServiRecord = new Intent(getActivity(),
					ServiceMagActivity.class);
			intentServiRecord.putExtra("servicetimes", getFirstDayOfMonth());
			intentServiRecord.putExtra("servicetimee", getLastDayOfMonth());
			intentServiRecord.putExtra("access", true);
			startActivity(intentServiRecord);
			break;
		default:
			break;
		}
	}

	// 从WS读取当前所选月份的数据并显示
	private void showInfo() {
		// Calendar.MONTH counts from 0, hence the +1. MONTH 2 gives month "3" and a label such as
		// "2024-3".
		year = Integer.toString(mCalendar.get(mCalendar.YEAR));
		month = Integer.toString(mCalendar.get(mCalendar.MONTH) + 1);
		date = year + "-" + month;

		// Each call below starts its own request, and its callback fills the matching view when
		// the response arrives.
		getDate();
		// 预计安装订单数量
		getShortInfo("StatisticsIntallDateForEachSectionNew", tvPreInsOrder, "单");
		// 新增意向客户
		getShortInfo("StatisticsCustomerFtimeForEachSectionNew", tvNewIntCus,
				"人");
		// 新增订单
		getNewOrderInfo();
		// 维修记录
		getShortInfo("StatisticsServicetimeForEachSectionNew", tvServiceRecord,
				"次");
		// 安装记录
		getShortInfo("StatisticsInstalltimeForEachSectionNew", tvInsRecord,
				"次");
		// 同比环比
		getIncreaseInfo("MathOrderPForStatisticsNew", tvYbyPrice, tvCgOrPrice);
		getIncreaseInfo("MathOrderAForStatisticsNew", tvYbyAccount,
				tvCgOrAccount);
		getIncreaseInfo("MathCustomerForStatisticsNew", tvYbyIncus, tvCgIncus);

	}

	private void getDate() {
		tvShowMonth.setText(date);
	}

	private void getInfo(String methodName,
			SuperfluityWithSoapobject superfluityWithSoapobject) {
		// A new StatisticsUtil per request keeps each callback tied to its own call. The
		// parameters pair each key with the value at the same index, using the current month, year
		// and shopName.
		StatisticsUtil statisticsUtil = new StatisticsUtil();
		statisticsUtil.setSuperfluityWithSoapobject(superfluityWithSoapobject);
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] soapAttrKeys = { "section", "month", "year", "begin", "end",
				"shopname" };
		String[] soapAttrValues = { "2", month, year, "2015-1-1", "2015-1-1",
				shopName };

		for (int i = 0; i < soapAttrKeys.length; i++) {
			soapAttrs.put(soapAttrKeys[i], soapAttrValues[i]);
		}

		statisticsUtil.showInfoToReport(methodName, soapAttrs, false);
	}

	// 新增订单数量和总价
	private void getNewOrderInfo() {

		SuperfluityWithSoapobject sws = new SuperfluityWithSoapobject() {
			@Override
			public void doMoreThingsWithSoap(SoapObject soapObject) {
				// AMOUNT is read before TOTALPRICE. If only TOTALPRICE is missing, the catch still
				// shows the count, e.g. AMOUNT 12 gives "12 单".
				if (soapObject != null) {
					String amount = "0";
					try {
						amount = soapObject.getProperty("AMOUNT").toString();
						soapObject.getProperty("TOTALPRICE");
						String totalprice = soapObject.getProperty(
								"TOTALPRICE").toString();
						tvNewOrder
								.setText(amount + " 单, 共"
										+ totalprice + " 元");

					} catch (RuntimeException e) {
						tvNewOrder.setText(amount + " 单");
					}
				} else {
					Toast.makeText(context, "请重试",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		getInfo("StatisticsOrderForEachSectionNew", sws);
	}

	private void getShortInfo(String methodName, TextView tv, String unit) {
		SuperfluityWithSoapobject sws = new SuperfluityWithSoapobject() {
			@Override
			public void doMoreThingsWithSoap(SoapObject soapObject) {

				// The view shows AMOUNT followed by the unit passed in, e.g. "7 次". A null
				// response or a missing property both end in the retry toast.
				if (soapObject != null) {
					try {
						String amount = soapObject.getProperty("AMOUNT")
								.toString();
						tv.setText(amount + " " + unit);
					} catch (RuntimeException e) {
						Toast.makeText(context, "请重试",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "请重试",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		getInfo(methodName, sws);

	}

	// 同比环比
	private void getIncreaseInfo(String methodName, final TextView tv,
			final TextView tv1) {
		SuperfluityWithSoapobject sws = new SuperfluityWithSoapobject() {
			@Override
			public void doMoreThingsWithSoap(SoapObject soapObject) {

				if (soapObject != null) {
					try {
						String amount = soapObject.getProperty("AMOUNT")
								.toString();
						tv.setText(amount);
					} catch (RuntimeException e) {
						Toast.makeText(context, "请重试",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "请重试",
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		// These parameters are month, year, shopName and byYear "0", paired with their keys by
		// index.
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] soapAttrKeys = { "month", "year", "shopname", "byYear" };
		String[] soapAttrValues = { month, year, shopName, "0" };
		for (int i = 0; i < soapAttrKeys.length; i++) {
			soapAttrs.put(soapAttrKeys[i], soapAttrValues[i]);
		}

		StatisticsUtil statisticsUtil = new StatisticsUtil();
		statisticsUtil.setSuperfluityWithSoapobject(new SuperfluityWithSoapobject() {

			@Override
			public void doMoreThingsWithSoap(SoapObject soapObject) {
				if (soapObject != null) {
					try {
						SoapObject temp = new SoapObject();
						// The response is read as a list of child objects: RATE of the first child
						// goes to tv and RATE of the second to tv1. A failed cast or a missing
						// child or property raises a runtime exception that is caught below. In
						// that case tv may already be updated while tv1 keeps its old text.
						temp = (SoapObject) soapObject.getProperty(0);
						tv.setText(temp.getProperty("RATE").toString());
						temp = (SoapObject) soapObject.getProperty(1);
						tv1.setText(temp.getProperty("RATE").toString());
					} catch (RuntimeException e) {
						Toast.makeText(context, "请重试",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "请重试",Toast.LENGTH_SHORT).show();
				}
			}

		});
		statisticsUtil.showInfoToReport(methodName, soapAttrs, true);

	}

	private String getFirstDayOfMonth() {
		// This gives the first day in the same unpadded form, e.g. year "2024" and month "3" give
		// "2024-3-1".
		String firstDate = year + "-" + month + "-1";
		return firstDate;
	}

	/**
	 * The last day depends on the month. Months 1, 3, 5, 7, 8, 10 and 12 end on 31, February uses
	 * the Gregorian leap rule, and every other month ends on 30.
	 */
	private String getLastDayOfMonth() {
		String lastDate = "";
		if ("1".equals(month) || "3".equals(month) || "5".equals(month)
				|| "7".equals(month) || "8".equals(month)
				|| "10".equals(month) || "12".equals(month)) {
			lastDate = year + "-" + month + "-31";
		} else if ("2".equals(month)) {
			int yearInt = Integer.parseInt(year);
			// A year is a leap year if it is divisible by 4 but not by 100, or divisible by 400.
			// So 2024 and 2000 give "-2-29", while 1900, divisible by 100 but not 400, gives
			// "-2-28".
			if (yearInt % 100 != 0 && yearInt % 4 == 0 || yearInt % 100 == 0
					&& yearInt % 400 == 0) {
				lastDate = year + "-" + month + "-29";
			} else {
				lastDate = year + "-" + month + "-28";
			}
		} else {
			lastDate = year + "-" + month + "-30";
		}
		return lastDate;
	}

}
