/*
 * Lets a user record one follow-up entry for a customer passed in by the caller. onCreate first
 * asks AccessUtil whether the signed-in sales user, whose id is read from the "Jiancai"
 * preferences, is a keeper. Only when that callback gives a non-null answer are the fields read
 * and the views built; otherwise the screen closes. Values gather in the TrackInfo map under
 * upper-case keys, coming from the starting intent, the popup choices, the date picker and the two
 * text boxes. On submit, getAttrs copies them to lower-case keys, and both maps go to
 * TrackUtil.createOrderTrackInfo.
 */
package com.telrilio.jiancai.activity.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.CalendarActivity;
import com.telrilio.jiancai.adapter.OrderSearchPopAdapter;
import com.telrilio.jiancai.util.AccessUtil;
import com.telrilio.jiancai.util.CustomerUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.TrackUtil;
import com.telrilio.jiancai.util.UserUtil;
import com.telrilio.jiancai.view.BelowTriTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class CusAddTrackActivity extends Activity implements View.OnClickListener {

    private Context context;
    private SharedPreferences sp;
    private AccessUtil au;

    private ImageView ivBack;
    private TextView tvAdd;

    private TextView tvTrackDate;
    // 跟踪人
    private BelowTriTextView bttvTracker;
    private BelowTriTextView bttvCusname;

    private EditText etTrackerMemo;
    private EditText etTrackerContent;

    /**
     * Null until the AccessUtil callback fires; initViews unboxes it, so initViews must not run
     * before that callback.
     */
    private Boolean isKeeper;
    private String shopName;
    private String showName;
    private String userId;
    private String cusId;
    private String salesId;
    private String flag;
    private String customerId;
    private String customerName;
    /**
     * Customer ids filled by OrderSearchCustomer.toListView in the same order as the names shown,
     * so one list position indexes both.
     */
    private String[] nameIds;
    /**
     * Handed to getUsersToPopupWindow and later read by list position when a tracker is picked, so
     * its order must match the rows shown.
     */
    private List<String> userIds;
    /**
     * Upper-case keyed values of the entry being built; getAttrs reads seven of them, while
     * SALESUSERNAME is kept only here.
     */
    private HashMap<String, String> TrackInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_add);
        ExitApplication.getInstance().addActivity(this);

        context = getApplicationContext();
        sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
        // salesId is read before the access check because isKeeper needs it; an empty string comes
        // back when no id was stored.
        salesId = sp.getString("id", "");
        // The callback decides the whole flow: a non-null answer stores the keeper flag, then
        // fills the fields before building the views that display them.
        au = new AccessUtil(context) {
            @Override
            public void finishForAccess(Boolean access) {
                if (access != null) {
                    isKeeper = access;
                    initVars();
                    initViews();
                } else {
                    // A null answer means the check gave no result, so the activity finishes and
                    // shows a short toast.
                    CusAddTrackActivity.this.finish();
                    Toast.makeText(CusAddTrackActivity.this.context, "请重试", Toast.LENGTH_SHORT).show();
                }
            }
        };
        au.isKeeper(salesId);
    }

    private void initVars() {
        // The map is created here, after the access check. It is seeded with the sales user as the
        // default tracker and with the customer chosen by the caller.
        TrackInfo = new HashMap<String, String>();
        context = getApplicationContext();
        sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
        shopName = sp.getString("shopname", "");
        showName = sp.getString("showname", "");
        userId = sp.getString("id", "");
        userIds = new ArrayList<String>();
        TrackInfo.put("SALESUSERID", salesId);
        // The starting intent must carry extras with cusId and cusName; if getExtras returned
        // null, this call would throw.
        customerId = getIntent().getExtras().getString("cusId");
        customerName = getIntent().getExtras().getString("cusName");
        TrackInfo.put("CUSTOMERID", customerId);
        TrackInfo.put("CUSTOMERNAME", customerName);
    }

    private void initObjects() {

    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_track_add_back);
        tvTrackDate = (TextView) findViewById(R.id.tv_track_add_trackdate);
        // 显示当前日期
        tvTrackDate.setText(getNowTime());

        tvAdd = (TextView) findViewById(R.id.tv_track_add_submit);

        bttvTracker = (BelowTriTextView) findViewById(R.id.bttv_track_add_tracker);
        bttvTracker.setText(showName);
        // Only keepers may change the tracker. For others the field is disabled and drawn as plain
        // black text; setBackground exists only from API 16, hence the version check.
        if (!isKeeper) {
            // 不是管理员，设置控件不可用，且文字颜色变为常规颜色
            bttvTracker.setEnabled(false);
            bttvTracker.setTextColor(Color.BLACK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                bttvTracker.setBackground(null);
            }
        }

        bttvCusname = (BelowTriTextView) findViewById(R.id.bttv_track_add_cusname);
        // The customer is fixed by the caller, so this field is always disabled, styled like plain
        // text, and shows customerName.
        bttvCusname.setEnabled(false);
        bttvCusname.setTextColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            bttvCusname.setBackground(null);
        }
        bttvCusname.setText(customerName);
        etTrackerMemo = (EditText) findViewById(R.id.et_track_add_trackmemo);
        etTrackerContent = (EditText) findViewById(R.id.et_track_add_trackcontent);

        // Called last so that every view it registers has already been found.
        setListeners();
    }

    private void setListeners() {
        tvTrackDate.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
        bttvTracker.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        bttvCusname.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_track_add_back:
                finish();
                break;
            case R.id.tv_track_add_submit:
                // 添加
                modifyTrackInfo();
                TrackUtil trackUtil = new TrackUtil();
                trackUtil.createOrderTrackInfo(getAttrs(TrackInfo), TrackInfo, this);
                break;
            case R.id.tv_track_add_trackdate:
                // Request code 1 is the one onActivityResult handles for the date field.
                toCalendar(1, "售后日期", tvTrackDate);
                break;
            case R.id.bttv_track_add_tracker:
                // The flag is stored in a field and passed on, so the popup fills and handles its
                // list for the right branch.
                flag = "tracker";
                showPopupwindow(flag, context, bttvTracker);
                break;
            case R.id.bttv_track_add_cusname:
                flag = "customer";
                showPopupwindow(flag, context, bttvCusname);
                break;
            default:
                break;
        }
    }

    private void modifyTrackInfo() {
        // keys and ets are parallel arrays, so index i pairs a key with its text box; an empty box
        // stores an empty string.
        String[] keys = {
                "TRACKMEMO",
                "TRACKDESCRIPTION", };
        EditText[] ets = {
                etTrackerMemo,
                etTrackerContent,
        };
        for (int i = 0; i < keys.length; i++) {
            TrackInfo.put(keys[i], ets[i].getText().toString());
        }
        // CREATEUSERID is always salesId, the signed-in user, even when a keeper picked another
        // tracker.
        TrackInfo.put("CREATEUSERID", salesId);
        TrackInfo.put("SHOPNAME", shopName);
        TrackInfo.put("TRACKTIME", tvTrackDate.getText().toString());
    }

    /**
     * Copies seven TrackInfo entries into a new map under lower-case names, pairing keys[i] with
     * values[i]; for example, TRACKTIME becomes tracktime. Any key absent from TrackInfo yields a
     * null value, because HashMap.get returns null for it.
     */
    private HashMap<String, String> getAttrs(HashMap<String, String> TrackInfo) {
        HashMap<String, String> result = new HashMap<String, String>();
        String[] keys = {
                "customerid",
                "salesuserid",
                "trackdescription",
                "trackmemo",
                "tracktime",
                "createuserid",
                "shopname"
        };
        String[] values = {
                "CUSTOMERID",
                "SALESUSERID",
                "TRACKDESCRIPTION",
                "TRACKMEMO",
                "TRACKTIME",
                "CREATEUSERID",
                "SHOPNAME"
        };
        for (int i = 0; i < keys.length; i++) {
            result.put(keys[i], TrackInfo.get(values[i]));
        }
        return result;
    }

    /*** 跳转至日期选择页*/
    private void toCalendar(int requstcode, String title, TextView tv) {
        // Opens CalendarActivity with a title and the current text as the initial date. The
        // placeholder text counts as no date, so an empty initDate is sent in that case.
        Intent intent = new Intent(this, CalendarActivity.class);
        intent.putExtra("title", title);
        if (!tv.getText().equals("请选择日期")) {
            intent.putExtra("initDate", tv.getText());
        } else {
            intent.putExtra("initDate", "");
        }
        startActivityForResult(intent, requstcode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CalendarActivity reports a picked date with result code 1 and a "date" extra; any other
        // result code leaves the field unchanged.
        if (resultCode == 1) {
            switch (requestCode) {
                case 1:
                    tvTrackDate.setText(data.getExtras().getString("date"));
                    // TRACKTIME is stored at once, and modifyTrackInfo rewrites it from the same
                    // view on submit.
                    TrackInfo.put("TRACKTIME", tvTrackDate.getText().toString());
                    break;
                default:
                    break;
            }
        }
    }

    /*** 设置单据查询的点击事件*/
    private void showPopupwindow(final String flag, Context context, final TextView tv) {

        // Inflates a list, asks a helper to fill it according to flag, and shows it as a dropdown
        // under tv with the same width as tv.
        View mPopUpWindowView = getLayoutInflater()
                .inflate(R.layout.order_search_popupwindow, null, false);
        final ListView lv = (ListView) mPopUpWindowView
                .findViewById(R.id.lv_order_search_popupwidow);
        // 填充按键内容
        switch (flag) {
            case "tracker":
                UserUtil userUtil = new UserUtil() {
                    @Override
                    public void toListView(SoapObject soapObject, ListView lv) {

                    }
                };
                // getUsersToPopupWindow receives the shop, userIds and the list; this subclass's
                // own toListView does nothing.
                userUtil.getUsersToPopupWindow(shopName, userIds, lv, context);
                break;
            case "customer":
                OrderSearchCustomer osc = new OrderSearchCustomer();
                // The customer rows come from OrderSearchCustomer.toListView, which also fills
                // nameIds.
                osc.getAllCustomerToListView(lv, salesId, isKeeper, "0", shopName);
                break;
            default:
                break;
        }

        // The last argument makes the popup focusable, so it takes input while shown.
        final PopupWindow pw = new PopupWindow(mPopUpWindowView,
                tv.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置popwindow的Contentview
        pw.setContentView(mPopUpWindowView);
        pw.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));
        pw.setFocusable(true);
        pw.setOutsideTouchable(false);
        pw.showAsDropDown(tv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row text is shown in the anchor view, then stored according to the same flag
                // the list was filled with.
                tv.setText(lv.getItemAtPosition(position).toString());
                // 根据不同方式放入不同的搜索条件
                switch (flag) {
                    case "tracker":
                        TrackInfo.put("SALESUSERNAME", lv.getItemAtPosition(position)
                                .toString());
                        // Relies on userIds holding ids in row order; if the list were shorter
                        // than the rows, this would throw IndexOutOfBoundsException.
                        TrackInfo.put("SALESUSERID", userIds.get(position));
                        break;
                    case "customer":
                        // The row position indexes nameIds, which toListView built in the same
                        // order as the names.
                        cusId = nameIds[position];
                        TrackInfo.put("CUSTOMERID", cusId);
                        TrackInfo.put("CUSTOMERNAME", lv.getItemAtPosition(position)
                                .toString());
                        break;
                    default:
                        break;
                }

                // The popup closes after every pick, whichever branch ran.
                pw.dismiss();
            }
        });

    }

    /*** 获取当前时间*/
    private String getNowTime() {
        // Builds today's date as a four-digit year, month and day joined by hyphens.
        // Calendar.MONTH is zero-based, so one is added: month index 2 gives 3, padded to "03",
        // and day 5 gives "05".
        String date = "";
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        String yearStr = Integer.toString(year);
        String monthStr = "";
        String dayStr = "";
        if (monthOfYear + 1 < 10) {
            monthStr = "0" + Integer.toString(monthOfYear + 1);
        } else {
            monthStr = Integer.toString(monthOfYear + 1);
        }
        if (dayOfMonth < 10) {
            dayStr = "0" + Integer.toString(dayOfMonth);
        } else {
            dayStr = Integer.toString(dayOfMonth);
        }
        date = yearStr + "-"
                + monthStr + "-"
                + dayStr;
        return date;
    }

    /**
     * Customer helper whose toListView fills the popup list and nameIds; the other two callbacks
     * are left empty here.
     */
    class OrderSearchCustomer extends CustomerUtil {

        @Override
        public void finishThings(SoapObject soapObject) {

        }

        @Override
        public void setSearchAttrs(String[] values, List<String> keys) {

        }

        @Override
        public void toListView(SoapObject soapObject, ListView lv) {
            List<String> names = new ArrayList<String>();
            names.clear();
            if (soapObject != null) {
                if (soapObject.getPropertyCount() != 0) {
                    // nameIds is replaced by a new array sized to the result count, so its indexes
                    // line up with the names list.
                    nameIds = new String[soapObject.getPropertyCount()];
                    for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                        SoapObject temp = (SoapObject) soapObject.getProperty(i);
                        // Each child is read as a SoapObject with CUSTOMERNAME and CUSTOMERID
                        // properties, both trimmed.
                        String name = temp.getProperty("CUSTOMERNAME").toString().trim();
                        nameIds[i] = temp.getProperty("CUSTOMERID").toString().trim();
                        names.add(name);
                    }
                    lv.setAdapter(new OrderSearchPopAdapter(names, false, CusAddTrackActivity.this.context));
                } else {
                    // A result with no children only shows a toast; no adapter is set and nameIds
                    // keeps its earlier value.
                    Toast.makeText(CusAddTrackActivity.this.context, "暂无客户", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null result is handled the same way as an empty one.
                Toast.makeText(CusAddTrackActivity.this.context, "暂无客户", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
