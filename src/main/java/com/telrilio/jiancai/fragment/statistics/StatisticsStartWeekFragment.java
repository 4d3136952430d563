/*
 * Shows the same five statistics counts for one Monday-to-Sunday week, starting at the current
 * week, with buttons to step back or forward one week at a time. startCalendar and endCalendar
 * hold the Monday of the shown week and the Monday after it. initVars computes the weekday index
 * and the current week's Sunday, and the first showInfo moves both calendars onto those week
 * bounds. Every showInfo formats the bounds into beginDate, endDate and endDateShow, updates the
 * week label, then sends five SOAP requests whose callbacks each fill one TextView. Tapping a
 * count opens the matching list screen with the shown week as its range.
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

public class StatisticsStartWeekFragment extends Fragment implements View.OnClickListener {

    private Context context;
    private SharedPreferences sp;
    private String shopName;
    private StatisticsUtil mStatisticsUtil;
    private TextView tvShowWeek;
    private TextView tvLastWeek;
    private TextView tvNextWeek;

    /**
     * startCalendar is the Monday of the shown week and endCalendar the Monday after it, which is
     * the exclusive query end; both keep the time of day from creation.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    private Calendar nowCalendar;
    /**
     * Sunday of the current week; the next-week button refuses to move startCalendar past it.
     */
    private Calendar nowWeekEndCalendar;
    private String year;
    /**
     * Weekday number running from Monday 1 to Sunday 7.
     */
    private int todayOfWeek;
    private String month;
    private String day;
    private String dayshow;// 年月日
    private String beginDate;
    private String endDate;
    private String endDateShow;// 开始于结束日期
    /**
     * True until the first showInfo has aligned the calendars to week bounds; later calls,
     * including one from a recreated view, keep the chosen week.
     */
    private Boolean isFirstShown;

    private TextView tvPreInsOrder;
    private TextView tvNewIntCus;
    private TextView tvNewOrder;
    private TextView tvInsRecord;
    private TextView tvServiceRecord;


    public StatisticsStartWeekFragment() {
        // Required empty public constructor
    }


    public static StatisticsStartWeekFragment newInstance() {
        StatisticsStartWeekFragment fragment = new StatisticsStartWeekFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVars();
    }

    private void initVars() {
        context = getActivity().getApplicationContext();
        sp = context.getSharedPreferences("Jiancai", context.MODE_PRIVATE);
        // Shop name sent as the shopname parameter of every query; empty string when the
        // preference is absent.
        shopName = sp.getString("shopname", "");
        mStatisticsUtil = new StatisticsUtil();

        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        nowCalendar = Calendar.getInstance();
        nowWeekEndCalendar = Calendar.getInstance();

        isFirstShown = true;
        // Calendar numbers Sunday 1 to Saturday 7; this maps Monday (2) to (2+5)%7+1 = 1 and
        // Sunday (1) to (1+5)%7+1 = 7.
        todayOfWeek = (nowCalendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        // Moves forward to this week's Sunday, e.g. by 4 days on a Wednesday (todayOfWeek 3); on a
        // Sunday it stays on today.
        nowWeekEndCalendar.add(Calendar.DAY_OF_YEAR, 7 - todayOfWeek);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistics_start_week, container, false);
        initViews(view);
        // Unlike the user-defined fragment, the counts are queried as soon as the view is built.
        showInfo();

        return view;
    }

    private void initViews(View view) {
        tvShowWeek = (TextView)view.findViewById(R.id.tv_statistics_start_week);
        tvLastWeek = (TextView)view.findViewById(R.id.tv_statistics_start_week_last);
        tvNextWeek = (TextView)view.findViewById(R.id.tv_statistics_start_week_next);

        tvPreInsOrder = (TextView)view.findViewById(R.id.tv_statistics_start_week_preinsorder);
        tvNewIntCus = (TextView)view.findViewById(R.id.tv_statistics_start_week_newintent);
        tvNewOrder = (TextView)view.findViewById(R.id.tv_statistics_start_week_neworder);
        tvInsRecord = (TextView)view.findViewById(R.id.tv_statistics_start_week_insrecord);
        tvServiceRecord = (TextView)view.findViewById(R.id.tv_statistics_start_week_servicrecord);

        // Underlines the five counts, which act as tap targets; setFlags replaces the paint's
        // whole flag set with this single flag.
        tvPreInsOrder.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvNewIntCus.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvNewOrder.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvInsRecord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvServiceRecord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        setListeners();
    }

    private void setListeners() {
        tvLastWeek.setOnClickListener(this);
        tvNextWeek.setOnClickListener(this);

        tvPreInsOrder.setOnClickListener(this);
        tvNewIntCus.setOnClickListener(this);
        tvNewOrder.setOnClickListener(this);
        tvInsRecord.setOnClickListener(this);
        tvServiceRecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_statistics_start_week_last:
                // Going back has no lower bound; both calendars move together, so the range stays
                // seven days.
                startCalendar.add(Calendar.WEEK_OF_YEAR, -1);
                endCalendar.add(Calendar.WEEK_OF_YEAR, -1);
                showInfo();
                break;
            case R.id.tv_statistics_start_week_next:
                startCalendar.add(Calendar.WEEK_OF_YEAR, 1);
                // From the current week, the next Monday falls after this Sunday, so the step is
                // undone and nothing is re-queried; any earlier week steps forward normally.
                if(startCalendar.after(nowWeekEndCalendar)) {
                    startCalendar.add(Calendar.WEEK_OF_YEAR, -1);
                    break;
                }
                endCalendar.add(Calendar.WEEK_OF_YEAR, 1);
                showInfo();
                break;

            case R.id.tv_statistics_start_week_preinsorder:
                // Each count opens its list screen with the shown week under that screen's own
                // pair of extra keys, the end being the exclusive next Monday.
                Intent intentPreInsOrder = new Intent(getActivity(), OrderMagNewActivity.class);
                intentPreInsOrder.putExtra("installdates", beginDate);
                intentPreInsOrder.putExtra("installdatee", endDate);
                intentPreInsOrder.putExtra("access", true);
                startActivity(intentPreInsOrder);
                break;
            case R.id.tv_statistics_start_week_newintent:
                Intent intentNewIntent = new Intent(getActivity(), CustomerMagActivity.class);
                intentNewIntent.putExtra("startftime", beginDate);
                intentNewIntent.putExtra("endftime", endDate);
                intentNewIntent.putExtra("access", true);
                startActivity(intentNewIntent);
                break;
            case R.id.tv_statistics_start_week_neworder:
                Intent intentNewOrder = new Intent(getActivity(), OrderMagNewActivity.class);
                intentNewOrder.putExtra("orderdates", beginDate);
                intentNewOrder.putExtra("orderdatee", endDate);
                intentNewOrder.putExtra("access", true);
                startActivity(intentNewOrder);
                break;
            case R.id.tv_statistics_start_week_insrecord:
                Intent intentInsRecord = new Intent(getActivity(), InstallMagActivity.class);
                intentInsRecord.putExtra("installtimes", beginDate);
                intentInsRecord.putExtra("installtimee", endDate);
                intentInsRecord.putExtra("access", true);
                startActivity(intentInsRecord);
                break;
            case R.id.tv_statistics_start_week_servicrecord:
                Intent intentServicRecord = new Intent(getActivity(), ServiceMagActivity.class);
                intentServicRecord.putExtra("servicetimes", beginDate);
                intentServicRecord.putExtra("servicetimee", endDate);
                intentServicRecord.putExtra("access", true);
                startActivity(intentServicRecord);
                break;

            default:
                break;
        }
    }

    private void showInfo() {
        if(isFirstShown) {
            // Aligns to Monday and the following Monday: on a Wednesday (todayOfWeek 3), start
            // moves back 2 days and end forward 5 days.
            startCalendar.add(Calendar.DAY_OF_YEAR, 0 - todayOfWeek + 1);
            endCalendar.add(Calendar.DAY_OF_YEAR, 8 - todayOfWeek);
            isFirstShown = false;
        }

        // Both getters must fill beginDate, endDate and endDateShow before getDate writes the
        // label and getInfo reads the range; they share the year, month and day scratch fields.
        getBeginDate();
        getEndDate();

        getDate();
        getShortInfo("StatisticsIntallDateForEachSectionNew", tvPreInsOrder, "单");
        getShortInfo("StatisticsCustomerFtimeForEachSectionNew", tvNewIntCus, "人");
        getNewOrderInfo();
        getShortInfo("StatisticsServicetimeForEachSectionNew", tvServiceRecord, "次");
        getShortInfo("StatisticsInstalltimeForEachSectionNew", tvInsRecord, "次");
    }

    private void getDate() {
        // Shows the Monday and the Sunday, not the exclusive query end.
        tvShowWeek.setText(beginDate + " ~ " + endDateShow);
    }

    private void getInfo(String methodName, SuperfluityWithSoapobject superfluityWithSoapobject) {
        StatisticsUtil statisticsUtil = new StatisticsUtil();
        statisticsUtil.setSuperfluityWithSoapobject(superfluityWithSoapobject);
        HashMap<String, String> soapAttrs = new HashMap<>();
        String[] soapAttrKeys = {"section", "month", "year", "begin", "end", "shopname"};
        // Same parameters as the user-defined fragment except section "1"; month and year are sent
        // as "0", with a fresh StatisticsUtil per request.
        String[] soapAttrValues = {"1", "0", "0", beginDate, endDate, shopName};
        for (int i = 0; i < soapAttrKeys.length; i++) {
            soapAttrs.put(soapAttrKeys[i], soapAttrValues[i]);
        }

        statisticsUtil.showInfoToReport(methodName, soapAttrs, false);
    }

    private void getNewOrderInfo() {
        // New-order callback: amount starts as "0", so if the AMOUNT lookup throws the label reads
        // "0 单"; if only TOTALPRICE throws, the amount is shown without a price.
        SuperfluityWithSoapobject sws = new SuperfluityWithSoapobject() {
            @Override
            public void doMoreThingsWithSoap(SoapObject soapObject) {
                if (soapObject != null) {
                    String amount = "0";
                    try {
                        amount = soapObject.getProperty("AMOUNT").toString();
                        String totalprice = soapObject.getProperty("TOTALPRICE").toString();
                        tvNewOrder.setText(amount + " 单, 共" + totalprice + " 元");
                    } catch (RuntimeException e) {
                        tvNewOrder.setText(amount + " 单");
                    }
                } else {
                    // A null reply leaves the previous text and only shows a retry Toast.
                    Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                }
            }
        };
        String methodName = "StatisticsOrderForEachSectionNew";
        getInfo(methodName, sws);
    }

    private void getShortInfo(String methodName, final TextView tv, final  String unit) {
        // Writes AMOUNT followed by unit into tv, e.g. AMOUNT 3 with unit "人" gives "3 人"; on a
        // failed lookup or a null reply the old text stays and a retry Toast appears.
        SuperfluityWithSoapobject sws = new SuperfluityWithSoapobject() {
            @Override
            public void doMoreThingsWithSoap(SoapObject soapObject) {
                if (soapObject != null) {
                    try {
                        String amount = soapObject.getProperty("AMOUNT").toString();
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


    private void getBeginDate() {
        year = Integer.toString(startCalendar.get(Calendar.YEAR));
        month = Integer.toString(startCalendar.get(Calendar.MONTH) + 1);
        // Calendar.DATE is the day of the month; there is no zero padding, so a result ends like
        // "-3-4".
        day = Integer.toString(startCalendar.get(Calendar.DATE));
        beginDate = year + "-" + month + "-" + day;
    }

    private void getEndDate() {
        year = Integer.toString(endCalendar.get(Calendar.YEAR));
        month = Integer.toString(endCalendar.get(Calendar.MONTH) + 1);
        day = Integer.toString(endCalendar.get(Calendar.DATE));
        endDate = year + "-" + month + "-" + day;
        // The shown end is the day before the exclusive query end
        Calendar showCalendar = (Calendar) endCalendar.clone();
        showCalendar.add(Calendar.DATE, -1);
        dayshow = Integer.toString(showCalendar.get(Calendar.DATE));
        endDateShow = Integer.toString(showCalendar.get(Calendar.YEAR)) + "-" + Integer.toString(showCalendar.get(Calendar.MONTH) + 1) + "-" + dayshow;
    }
}
