/*
 * Shows five statistics counts for a date range the user picks with two date dialogs, and opens
 * the matching list screen when a count is tapped. Tapping the start or end label records in flag
 * which end is being chosen and opens a DatePickerDialog. onDateSet stores the date string; only
 * when an end is picked while a start already exists does showInfo update the range label and send
 * five SOAP requests through getInfo. Each request gets its own callback, which writes the
 * returned AMOUNT (plus TOTALPRICE for new orders) into one TextView. beginDate and endDate are
 * shared by those queries and by the Intents that onClick builds.
 */
package com.telrilio.jiancai.fragment.statistics;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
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

public class StatisticsStartUserdefineFragment extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private Context context;
    private SharedPreferences sp;
    private String shopName;
    private StatisticsUtil mStatisticsUtil;
    private TextView tvShowUd;
    private TextView tvStartUd;
    private TextView tvEndUd;

    private Calendar nowCalendar;
    private Calendar mCalendar;
    private String year;
    private String month;
    private String date;
    private String Ud;

    /**
     * Start of the range as year-month-day without zero padding, such as 5 for the fifth month;
     * null until a start date is picked.
     */
    private String beginDate;
    /**
     * Exclusive query end, one day after the picked end date; endDateShow holds the picked day
     * itself for display.
     */
    private String endDate;
    private String endDateShow;
    /**
     * Which end of the range the next onDateSet call fills, "start" or "end"; onClick sets it just
     * before opening the dialog.
     */
    private String flag;

    private TextView tvPreInsOrder;
    private TextView tvNewIntCus;
    private TextView tvNewOrder;
    private TextView tvInsRecord;
    private TextView tvServiceRecord;


    public StatisticsStartUserdefineFragment() {
        // Required empty public constructor
    }


    public static StatisticsStartUserdefineFragment newInstance() {
        StatisticsStartUserdefineFragment fragment = new StatisticsStartUserdefineFragment();
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVars();
    }

    private void initVars() {
        // getActivity() is non-null here because onCreate runs after the fragment is attached;
        // this application context is what the SOAP callbacks later pass to Toast.
        context = getActivity().getApplicationContext();
        sp = context.getSharedPreferences("Jiancai", context.MODE_PRIVATE);
        // Shop name sent as the shopname parameter of every query; empty string when the
        // preference is absent.
        shopName = sp.getString("shopname", "");
        mStatisticsUtil = new StatisticsUtil();
        mCalendar = Calendar.getInstance();
        nowCalendar = Calendar.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_statistics_start_userdefine, container, false);
        // Nothing is queried at this point, so the counts keep their layout text until both dates
        // have been picked.
        initViews(view);

        return view;
    }

    private void initViews(View view) {
        tvShowUd = (TextView)view.findViewById(R.id.tv_statistics_start_ud);
        tvStartUd = (TextView)view.findViewById(R.id.tv_statistics_start_ud_start);
        tvEndUd = (TextView)view.findViewById(R.id.tv_statistics_start_ud_end);

        tvPreInsOrder = (TextView)view.findViewById(R.id.tv_statistics_start_ud_preinsorder);
        tvNewIntCus = (TextView)view.findViewById(R.id.tv_statistics_start_ud_newintent);
        tvNewOrder = (TextView)view.findViewById(R.id.tv_statistics_start_ud_neworder);
        tvInsRecord = (TextView)view.findViewById(R.id.tv_statistics_start_ud_insrecord);
        tvServiceRecord = (TextView)view.findViewById(R.id.tv_statistics_start_ud_servicrecord);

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
        tvStartUd.setOnClickListener(this);
        tvEndUd.setOnClickListener(this);

        tvPreInsOrder.setOnClickListener(this);
        tvNewIntCus.setOnClickListener(this);
        tvNewOrder.setOnClickListener(this);
        tvInsRecord.setOnClickListener(this);
        tvServiceRecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_statistics_start_ud_start:
                // flag must be set before the dialog opens, because onDateSet switches on it to
                // decide which date the pick updates.
                flag = "start";
                showDataPickerDialog();
                break;
            case R.id.tv_statistics_start_ud_end:
                flag = "end";
                showDataPickerDialog();
                break;

            case R.id.tv_statistics_start_ud_preinsorder:
                // Each count opens its list screen with the current range under that screen's own
                // pair of extra keys; a date not yet picked is sent as null.
                Intent intentPreInsOrder = new Intent(getActivity(), OrderMagNewActivity.class);
                intentPreInsOrder.putExtra("installdates", beginDate);
                intentPreInsOrder.putExtra("installdatee", endDate);
                intentPreInsOrder.putExtra("access", true);
                startActivity(intentPreInsOrder);
                break;
            case R.id.tv_statistics_start_ud_newintent:
                Intent intentNewIntent = new Intent(getActivity(), CustomerMagActivity.class);
                intentNewIntent.putExtra("startftime", beginDate);
                intentNewIntent.putExtra("endftime", endDate);
                intentNewIntent.putExtra("access", true);
                startActivity(intentNewIntent);
                break;
            case R.id.tv_statistics_start_ud_neworder:
                Intent intentNewOrder = new Intent(getActivity(), OrderMagNewActivity.class);
                intentNewOrder.putExtra("orderdates", beginDate);
                intentNewOrder.putExtra("orderdatee", endDate);
                intentNewOrder.putExtra("access", true);
                startActivity(intentNewOrder);
                break;
            case R.id.tv_statistics_start_ud_insrecord:
                Intent intentInsRecord = new Intent(getActivity(), InstallMagActivity.class);
                intentInsRecord.putExtra("installtimes", beginDate);
                intentInsRecord.putExtra("installtimee", endDate);
                intentInsRecord.putExtra("access", true);
                startActivity(intentInsRecord);
                break;
            case R.id.tv_statistics_start_ud_servicrecord:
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

    private void showDataPickerDialog() {
        // The dialog always opens on today's date from nowCalendar, not on a previously picked
        // date; this fragment is passed as its OnDateSetListener.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, this, nowCalendar.get(Calendar.YEAR),
                nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    private void showInfo() {
        // The label shows the picked end day, while the queries below use the exclusive endDate.
        date = beginDate + "~" + endDateShow;
        getDate();
        // Each call builds its own callback and StatisticsUtil, so a reply only touches the
        // TextView passed with it.
        getShortInfo("StatisticsIntallDateForEachSectionNew", tvPreInsOrder, "单");
        getShortInfo("StatisticsCustomerFtimeForEachSectionNew", tvNewIntCus, "人");
        getNewOrderInfo();
        getShortInfo("StatisticsServicetimeForEachSectionNew", tvServiceRecord, "次");
        getShortInfo("StatisticsInstalltimeForEachSectionNew", tvInsRecord, "次");
    }

    private void getDate() {
        tvShowUd.setText(date);
    }

    /**
     * Sends the same six parameters for every query: section "4", month and year "0", and the
     * current range and shop. The week fragment differs only in sending section "1". A fresh
     * StatisticsUtil per call keeps each callback tied to its own request.
     */
    private void getInfo(String methodName, SuperfluityWithSoapobject superfluityWithSoapobject) {
        StatisticsUtil statisticsUtil = new StatisticsUtil();
        statisticsUtil.setSuperfluityWithSoapobject(superfluityWithSoapobject);
        HashMap<String, String> soapAttrs = new HashMap<>();
        String[] soapAttrKeys = {"section", "month", "year", "begin", "end", "shopname"};
        String[] soapAttrValues = {"4", "0", "0", beginDate, endDate, shopName};
        for (int i = 0; i < soapAttrKeys.length; i++) {
            soapAttrs.put(soapAttrKeys[i], soapAttrValues[i]);
        }

        statisticsUtil.showInfoToReport(methodName, soapAttrs, false);
    }

    private void getNewOrderInfo() {
        // New-order callback: amount starts as "0", so if the AMOUNT lookup throws the label reads
        // "0 单"; if only the TOTALPRICE lookup throws, it shows the amount without a price.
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
        // Writes AMOUNT followed by unit into tv; for example, AMOUNT 12 with unit "次" gives "12
        // 次". On a failed lookup or a null reply, the old text stays and a retry Toast appears.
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

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only the "end" branch issues queries. Picking a new start just redraws the label with a
        // blank end, and the counts refresh when an end is picked again.
        switch (flag) {
            case "start":
                // The picker's month is zero-based, hence +1; there is no zero padding, so month
                // index 4, day 7 ends in "-5-7".
                beginDate = Integer.toString(year) + "-" + Integer.toString(monthOfYear + 1) + "-" + Integer.toString(dayOfMonth);
                tvShowUd.setText(beginDate + "~         ");
                break;
            case "end":
                // The query end is exclusive, so it is the day after the picked one
                Calendar endCalendar = Calendar.getInstance();
                // set keeps the current time of day, which the formatting ignores. Adding one day
                // rolls over month and year, e.g. month index 11, day 31 becomes month 1, day 1 of
                // the next year.
                endCalendar.set(year, monthOfYear, dayOfMonth);
                endCalendar.add(Calendar.DAY_OF_MONTH, 1);
                endDate = Integer.toString(endCalendar.get(Calendar.YEAR)) + "-" + Integer.toString(endCalendar.get(Calendar.MONTH) + 1) + "-" + Integer.toString(endCalendar.get(Calendar.DAY_OF_MONTH));
                endDateShow = Integer.toString(year) + "-" + Integer.toString(monthOfYear + 1) + "-" + Integer.toString(dayOfMonth);
                // Without a start date nothing is queried; the label shows only the end until a
                // start is picked and then an end is picked again.
                if (beginDate != null) {
                    showInfo();
                } else {
                    tvShowUd.setText("         ~" + endDateShow);
                }
                break;
            default:
                break;
        }
    }

}
