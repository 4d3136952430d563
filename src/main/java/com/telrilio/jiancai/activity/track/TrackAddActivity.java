/*
 * Shows a form for recording a customer follow-up (回访) and submits it as a new track record.
 * onCreate first asks AccessUtil whether the logged-in user, taken from the "id" preference, is a
 * keeper. Only when that callback gets a non-null answer are the fields, views and date dialog set
 * up; otherwise the screen closes with a retry toast. Every input ends up in the shared TrackInfo
 * map under upper-case keys: the date dialog, the calendar result and the popup list picks write
 * into it as they happen. On submit the edit texts are copied in, getAttrs renames the keys to
 * lower case, and TrackUtil sends the result.
 */
package com.telrilio.jiancai.activity.track;

import android.annotation.SuppressLint;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.CalendarActivity;
import com.telrilio.jiancai.adapter.OrderSearchPopAdapter;
import com.telrilio.jiancai.dialog.DateDialog;
import com.telrilio.jiancai.util.AccessUtil;
import com.telrilio.jiancai.util.CheckUtil;
import com.telrilio.jiancai.util.CustomerUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.TimeUtil;
import com.telrilio.jiancai.util.TrackUtil;
import com.telrilio.jiancai.util.UserUtil;
import com.telrilio.jiancai.view.BelowTriTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class TrackAddActivity extends Activity implements View.OnClickListener {
    private Context context;
    private SharedPreferences sp;
    private TextView tvTrackDate, tvAdd;
    private BelowTriTextView bttvTracker, bttvCusname;
    private EditText etTrackerMemo, etTrackerContent;
    private DateDialog mDateDialog;
    private ImageView ivBack;
    /**
     * salesId and userId both read the "id" preference; flag records which popup was opened last,
     * either "tracker" or "customer".
     */
    private String today, salesId, cusId, flag, shopName, showName, userId;
    /**
     * Customer ids in the same order as the names in the customer popup list, filled by
     * OrderSearchCustomer so that a clicked row position can be turned into an id.
     */
    private String[] nameIds;
    private AccessUtil au;
    /**
     * Null until the access callback runs; when false the tracker field is disabled, so the record
     * stays under the logged-in user.
     */
    private Boolean isKeeper;
    private Calendar mCalender;
    /**
     * Passed to UserUtil when the tracker popup opens and read back by list position on a click,
     * so its order must match the names shown in the list.
     */
    private List<String> userIds;
    /**
     * Collects the record under upper-case keys; it is created in initVars, so nothing may write
     * to it before the access callback has run.
     */
    private HashMap<String, String> TrackInfo;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_add);
        ExitApplication.getInstance().addActivity(this);
        this.context = this.getApplicationContext();
        this.sp = this.context.getSharedPreferences("Jiancai", MODE_PRIVATE);
        salesId = sp.getString("id", "");
        au = new AccessUtil(context) {
            @Override
            public void finishForAccess(Boolean access) {
                // A null answer means the check gave no result, and the form is then never built.
                if (access != null) {
                    isKeeper = access;
                    // Order matters: initVars creates TrackInfo and today, which initViews then
                    // shows and writes, and the date dialog is made last.
                    initVars();
                    initViews();
                    initVarsAfter();
                } else {
                    finish();
                    Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Starts the check; all further setup happens in finishForAccess above.
        au.isKeeper(salesId);
    }

    private void initVarsAfter() {
        mDateDialog = new DateDialog(this) {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The superclass sets date from the chosen day; it is then shown and also stored
                // as TRACKTIME, so the submitted value follows the picker.
                super.onDateSet(view, year, monthOfYear, dayOfMonth);
                tvTrackDate.setText(date);
                TrackInfo.put("TRACKTIME", date);
            }
        };
    }

    private void initVars() {
        TrackInfo = new HashMap<String, String>();
        this.context = this.getApplicationContext();
        this.sp = this.context.getSharedPreferences("Jiancai", MODE_PRIVATE);
        shopName = sp.getString("shopname", "");
        showName = sp.getString("showname", "");
        userId = sp.getString("id", "");
        userIds = new ArrayList<String>();
        // The default tracker is the logged-in user; a pick in the tracker popup overwrites it.
        TrackInfo.put("SALESUSERID", salesId);
        mCalender = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1; the parts are not zero-padded, so the fifth
        // of March becomes year-3-5.
        today = Integer.toString(mCalender.get(Calendar.YEAR)) + "-"
                + Integer.toString(mCalender.get(Calendar.MONTH) + 1) + "-"
                + Integer.toString(mCalender.get(Calendar.DAY_OF_MONTH));
        // When the screen is opened for a known customer, the id and name are prefilled, so
        // submitting works without using the customer popup.
        if (this.getIntent().hasExtra("cusid")) {
            TrackInfo.put("CUSTOMERID", getIntent().getStringExtra("cusid"));
            TrackInfo.put("CUSTOMERNAME", getIntent().getStringExtra("cusname"));
        }
    }

    private void initObjects() {
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_track_add_back);
        tvTrackDate = (TextView) findViewById(R.id.tv_track_add_trackdate);
        tvTrackDate.setText(today);
        TrackInfo.put("TRACKTIME", today);
        tvAdd = (TextView) findViewById(R.id.tv_track_add_submit);
        bttvTracker = (BelowTriTextView) findViewById(R.id.bttv_track_add_tracker);
        bttvTracker.setText(showName);
        // Non-keepers cannot open the tracker popup; the text is set to black and, from API 16,
        // the background is removed so the field reads as plain text.
        if (!isKeeper) {
            bttvTracker.setEnabled(false);
            bttvTracker.setTextColor(Color.BLACK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                bttvTracker.setBackground(null);
        }
        bttvCusname = (BelowTriTextView) findViewById(R.id.bttv_track_add_cusname);
        if (this.getIntent().hasExtra("cusname")) {
            bttvCusname.setText(getIntent().getStringExtra("cusname"));
        }
        etTrackerMemo = (EditText) findViewById(R.id.et_track_add_trackmemo);
        etTrackerContent = (EditText) findViewById(R.id.et_track_add_trackcontent);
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
                this.finish();
                break;
            case R.id.tv_track_add_submit:
                // canSubmit shows its own toast on failure, so nothing more is done here.
                if (canSubmit()) {
                    // The edit texts are copied into TrackInfo only now, right before the request
                    // map is built from it.
                    modifyTrackInfo();
                    TrackUtil TrackUtil = new TrackUtil();
                    TrackUtil.createOrderTrackInfo(getAttrs(TrackInfo), TrackInfo, this);
                }
                break;
            case R.id.tv_track_add_trackdate:
                mDateDialog.showDataPickerDialog(tvTrackDate);
                break;
            case R.id.bttv_track_add_tracker:
                flag = "tracker";
                showPopupwindow(flag, context, bttvTracker);
                break;
            case R.id.bttv_track_add_cusname:
                flag = "customer";
                showPopupwindow(flag, context, bttvCusname);
            default:
                break;
        }
    }

    /**
     * Memo and content come from the current text, which may be empty for the memo; the creator is
     * always the logged-in user.
     */
    private void modifyTrackInfo() {
        String[] keys = {"TRACKMEMO", "TRACKDESCRIPTION"};
        EditText[] ets = {etTrackerMemo, etTrackerContent};
        for (int i = 0; i < keys.length; i++) {
            TrackInfo.put(keys[i], ets[i].getText().toString());
        }
        TrackInfo.put("CREATEUSERID", salesId);
        TrackInfo.put("SHOPNAME", shopName);
    }

    /**
     * Maps each upper-case TrackInfo key to the lower-case name the request uses. A key never set,
     * such as CUSTOMERID when no customer was given or picked, is put as null, since HashMap.get
     * returns null.
     */
    private HashMap<String, String> getAttrs(HashMap<String, String> TrackInfo) {
        HashMap<String, String> result = new HashMap<>();
        String[] keys = {"customerid","salesuserid","trackdescription","trackmemo","tracktime","createuserid","shopname"};
        String[] values = {"CUSTOMERID", "SALESUSERID", "TRACKDESCRIPTION",
                "TRACKMEMO", "TRACKTIME","CREATEUSERID", "SHOPNAME"};
        for (int i = 0; i < keys.length; i++) {
            result.put(keys[i], TrackInfo.get(values[i]));
        }
        return result;
    }

    /**
     * Opens CalendarActivity with the label's current date as the start value, or an empty string
     * while the label still shows the 请选择日期 placeholder; the result comes back through
     * onActivityResult.
     */
    private void toCalendar(int requstcode, String title, TextView tv) {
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
        // Only result code 1 with request code 1 is handled; the returned "date" replaces both the
        // label and TRACKTIME.
        if (resultCode == 1)
            switch (requestCode) {
                case 1:
                    tvTrackDate.setText(data.getExtras().getString("date"));
                    TrackInfo.put("TRACKTIME", tvTrackDate.getText().toString());
                    break;
            }
    }

    /**
     * Builds a drop-down list under the given field and fills it through the helper chosen by
     * flag; a click writes the pick to the field and to TrackInfo, then closes the popup.
     */
    private void showPopupwindow(final String flag, Context context, final TextView tv) {
        final View mPopUpWindowView = getLayoutInflater().inflate(
                R.layout.order_search_popupwindow, null, false);
        final ListView lv = (ListView) mPopUpWindowView
                .findViewById(R.id.lv_order_search_popupwidow);
        switch (flag) {
            case "tracker":
                UserUtil userUtil = new UserUtil() {
                    @Override
                    public void toListView(SoapObject soapObject, ListView lv) {
                    }
                };
                // The list view and userIds are handed over together; the click handler later
                // reads userIds by the clicked row.
                userUtil.getUsersToPopupWindow(shopName, userIds, lv, context);
                break;
            case "customer":
                OrderSearchCustomer osc = new OrderSearchCustomer();
                // Fills the list through OrderSearchCustomer.toListView, which also rebuilds
                // nameIds.
                osc.getAllCustomerToListView(lv, salesId, isKeeper, "0", shopName);
                break;
            default:
                break;
        }
        // The width follows the anchor field's measured width; the last argument makes the popup
        // focusable.
        final PopupWindow pw = new PopupWindow(mPopUpWindowView,
                tv.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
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
                tv.setText(lv.getItemAtPosition(position).toString());
                switch (flag) {
                    case "tracker":
                        TrackInfo.put("SALESUSERNAME", lv.getItemAtPosition(position).toString());
                        // The position indexes userIds, so a click gives the right id only when
                        // the list rows line up with that list.
                        TrackInfo.put("SALESUSERID", userIds.get(position));
                        break;
                    case "customer":
                        // The position indexes nameIds, which toListView filled in the same order
                        // as the displayed names.
                        cusId = nameIds[position];
                        TrackInfo.put("CUSTOMERID", cusId);
                        TrackInfo.put("CUSTOMERNAME", lv.getItemAtPosition(position).toString());
                        break;
                    default:
                        break;
                }
                pw.dismiss();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, each showing its own message. The date
     * must pass TimeUtil.isAfterToday, neither text may fail CheckUtil.checkHasQution, and the
     * content must not be empty; the memo may be empty.
     */
    private boolean canSubmit() {
        Boolean result = true;
        // --- 检查所收集的数据
        String installDate = tvTrackDate.getText().toString();
        // result starts as true and is passed in; a false return ends the check here.
        result = TimeUtil.isAfterToday(context, result, installDate, "回访日期");
        if (!result)
            return result;
        EditText[] editTexts = {etTrackerMemo, etTrackerContent};
        String[] names = {"回访备注", "回访内容"};
        boolean hasQution = CheckUtil.checkHasQution(context, editTexts, names);
        if (hasQution) {
            return false;
        } else {
            // --- 是否有空字段
            EditText[] editTextsEmpty = {etTrackerContent};
            String[] namesEmpty = {"回访内容"};
            int stepEm = editTextsEmpty.length;
            for (int i = 0; i < stepEm; i++) {
                if ("".equals(editTextsEmpty[i].getText().toString())) {
                    Toast.makeText(context, namesEmpty[i] + "不能为空",
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            return result;
        }
    }

    /**
     * A non-static inner class, so toListView writes the activity's nameIds; the other overrides
     * do nothing.
     */
    class OrderSearchCustomer extends CustomerUtil {
        @Override
        public void toListView(SoapObject soapObject, ListView lv) {
            List<String> names = new ArrayList<String>();
            names.clear();
            if (soapObject != null) {
                // Each property is one customer record, read for CUSTOMERNAME and CUSTOMERID;
                // names and nameIds are filled at the same index.
                if (soapObject.getPropertyCount() != 0) {
                    // nameIds is replaced only when records are present. With null or zero records
                    // only the 暂无客户 toast is shown, and the earlier nameIds and adapter stay.
                    nameIds = new String[soapObject.getPropertyCount()];
                    for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                        SoapObject temp = (SoapObject) soapObject.getProperty(i);

                        String name = temp.getProperty("CUSTOMERNAME")
                                .toString().trim();
                        nameIds[i] = temp.getProperty("CUSTOMERID").toString()
                                .trim();
                        names.add(name);
                    }
                    lv.setAdapter(new OrderSearchPopAdapter(names, false, context));
                } else
                    Toast.makeText(context, "暂无客户", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(context, "暂无客户", Toast.LENGTH_SHORT).show();

            }

        }

        @Override
        public void setSearchAttrs(String[] values, List<String> attrs) {
        }

        @Override
        public void finishThings(SoapObject soapObject) {
        }
    }

}
