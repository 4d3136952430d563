/*
 * Builds and submits an after-sales service record. onCreate first asks AccessUtil whether the
 * current user (the "id" saved in shared preferences) is a keeper, and only in that callback are
 * the fields, views and dialogs set up. The user then picks an order, a product of that order, a
 * servicer, a date and a person in charge, partly through child activities and partly through a
 * drop-down PopupWindow. Each choice is written into the ServiceInfo map. On submit, canSubmit
 * validates the form, modifyServiceInfo copies the text fields in, and getAttrs renames the keys
 * for ServiceUtil to send.
 */
package com.telrilio.jiancai.activity.service;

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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.CalendarActivity;
import com.telrilio.jiancai.activity.ChoiceServiceOrderActivity;
import com.telrilio.jiancai.activity.ChoiceServicerActivity;
import com.telrilio.jiancai.dialog.DateDialog;
import com.telrilio.jiancai.util.AccessUtil;
import com.telrilio.jiancai.util.CheckUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.ProductUtil;
import com.telrilio.jiancai.util.ServiceUtil;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.TimeUtil;
import com.telrilio.jiancai.util.UserUtil;
import com.telrilio.jiancai.view.BelowTriTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 功能：售后服务单添加。
 */
public class ServiceAddActivity extends Activity implements View.OnClickListener {

    private Context context;
    private String flag;

    private TextView tvServiceDate;
    private TextView tvAdd;
    private TextView tvChoice;
    private TextView tvOrderSerial;
    private BelowTriTextView tvOrderPro;
    private LinearLayout llOrderPro;

    private BelowTriTextView bttvCharger;
    private EditText etServiceer;
    private EditText etServiceerTel;
    private EditText etServiceerPrice;
    private EditText etServiceerContent;
    private EditText etServiceerMemo;
    private ImageView ivBack;

    /**
     * Working map for the service record. It uses upper or mixed-case keys such as SALESUSERID,
     * ORDERID, ORDERPRODID and ServiceTIME, filled step by step by results, popups and
     * modifyServiceInfo, and read only through getAttrs at submit time.
     */
    private HashMap<String, String> ServiceInfo;

    /**
     * Rows behind the product popup, each holding an ORDERPRODID; the popup's click handler
     * indexes it by list position, so its order must match the rows shown.
     */
    private List<HashMap<String, String>> products;

    private DateDialog mDateDialog;  //日期选择对话框

    private String orderId;
    private String createId;//订单创建人ID
    private String updateUserId;//订单修改人ID
    private String salesId;//分派服务人ID
    private String salesName;//分派服务人姓名
    private String orderserial; //订单编号

    private List<String> orderProId;

    private String shopName;
    private String showName;
    private SharedPreferences sp;

    private AccessUtil au;
    private Boolean isKeeper;
    /**
     * Ids behind the charger popup, read by list position in the same way as products.
     */
    private List<String> userIds;

    /**
     * Failure hook handed to ServiceUtil on submit; it only shows a retry toast.
     */
    private Superfluity mFailCreatSuperfluity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /* 继承基类*/
        super.onCreate(savedInstanceState);

        /* 最上方注册到Exit类中*/
        setContentView(R.layout.activity_service_add);
        // Registers this screen with the ExitApplication singleton.
        ExitApplication.getInstance().addActivity(this);

        /* 这里初始化ID*/
        context = getApplicationContext();
        sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
        // The logged-in user's id is used twice: as the default service sales person and as the
        // UPDATEUSERID sent with the record. Picking an order or a charger can later replace
        // salesId, but createId never changes.
        salesId = sp.getString("id", "");
        createId = sp.getString("id", "");

        /* 然后权限判断，里面初始化Views*/
        au = new AccessUtil(context) {
            @Override
            public void finishForAccess(Boolean access) {
                // A null answer means the access check gave no result, so the screen closes with a
                // retry toast. A non-null answer is stored before initViews, which unboxes
                // isKeeper.
                if (access != null) {
                    isKeeper = access;

                    initVars();
                    initViews();
                    initVarsAfter();

                } else {
                    finish();
                    Toast.makeText(ServiceAddActivity.this.context, "请重试", Toast.LENGTH_SHORT).show();
                }
            }
        };
        au.isKeeper(salesId);
    }

    private void initVarsAfter() {
        /* 日期选取初始化*/
        mDateDialog = new DateDialog(ServiceAddActivity.this) {
            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int day) {
                super.onDateSet(view, year, month, day);
                tvServiceDate.setText(date);
            }
        };

        /* 创建服务单失败时的提示*/
        mFailCreatSuperfluity = new Superfluity() {
            public void doMoreThings() {
                Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
            }
        };
    }


    private void initObjects() {
    }

    private void initVars() {
        // ServiceInfo is seeded with the current user as sales person, so a record submitted
        // without picking a charger keeps that id, unless an order result replaces it.
        ServiceInfo = new HashMap<String, String>();
        ServiceInfo.put("SALESUSERID", salesId);

        context = getApplicationContext();
        sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
        // The shop name is sent with every record and used by both popups; showName is the first
        // label of the charger field.
        shopName = sp.getString("shopname", "");
        showName = sp.getString("showname", "");

        products = new ArrayList<HashMap<String, String>>();
        userIds = new ArrayList<String>();
    }

    private void initViews() {
        /* 1、找ID*/
        ivBack =(ImageView) findViewById(R.id.iv_service_add_back);
        tvServiceDate = (TextView) findViewById(R.id.tv_service_add_servicedate);
        // Starts on today's date from getNowTime, so the date check in canSubmit sees a real date
        // even if the user never opens the picker.
        tvServiceDate.setText(getNowTime());
        tvAdd = (TextView) findViewById(R.id.tv_service_add_submit);
        tvOrderSerial = (TextView) findViewById(R.id.tv_service_add_orderserial);
        tvOrderPro = (BelowTriTextView) findViewById(R.id.bttv_service_add_orderproduct);
        tvChoice = (TextView) findViewById(R.id.tv_service_add_servicerchoice);
        llOrderPro = (LinearLayout) findViewById(R.id.ll_service_add_orderpro);
        // The product row stays hidden until an order has been chosen in onActivityResult, because
        // the product popup needs orderId.
        llOrderPro.setVisibility(View.GONE);

        bttvCharger = (BelowTriTextView) findViewById(R.id.bttv_service_add_servicecharger);
        bttvCharger.setText(showName);
        // Only a keeper may reassign the person in charge. For anyone else the field is disabled
        // and drawn as plain black text; setBackground only exists from API 16, so older devices
        // keep the default background.
        if (!isKeeper) {
            bttvCharger.setEnabled(false);//设置不可选中下拉列表的View组件的属性
            bttvCharger.setTextColor(Color.BLACK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                bttvCharger.setBackground(null);
            }
        }
        etServiceer = (EditText) findViewById(R.id.et_service_add_servicer);
        etServiceerTel = (EditText) findViewById(R.id.et_service_add_servicertel);
        etServiceerPrice = (EditText) findViewById(R.id.et_service_add_serviceprice);
        etServiceerContent = (EditText) findViewById(R.id.et_service_add_servicecontent);

        /* 2、绑监听*/
        setListeners();
    }

    private void setListeners() {
        tvServiceDate.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
        bttvCharger.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvOrderPro.setOnClickListener(this);
        tvOrderSerial.setOnClickListener(this);
        tvChoice.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            /* 提交服务单：汇总ServiceInfo以及属性*/
            case R.id.tv_service_add_submit:
                // Nothing is sent unless every check passes. modifyServiceInfo must run before
                // getAttrs because getAttrs reads the text-field keys it writes.
                if (canSubmit()) {
                    modifyServiceInfo();

                    ServiceUtil ServiceUtil = new ServiceUtil();
                    ServiceUtil.setFailSuperfluity(mFailCreatSuperfluity);
                    ServiceUtil.createOrderServiceInfo(
                            getAttrs(ServiceInfo), ServiceInfo, this);
                }
                break;

            /* 开始选择服务人：ChoiceServicerActivity*/
            case R.id.tv_service_add_servicerchoice:
                Intent serIntent = new Intent(ServiceAddActivity.this,
                        ChoiceServicerActivity.class);
                startActivityForResult(serIntent, 2);
                break;

            case R.id.iv_service_add_back:
                finish();
                break;

            /* 选择订单编号：进入ChoiceServiceOrderActivity*/
            case R.id.tv_service_add_orderserial:
                // Choosing a new order resets the product label to the placeholder, so canSubmit
                // blocks submission until a product of the new order is picked.
                tvOrderPro.setText("请选择");

                Intent osIntent = new Intent(ServiceAddActivity.this,
                        ChoiceServiceOrderActivity.class);
                // Request code 1 is matched with result code 2 in onActivityResult to read the
                // chosen order.
                startActivityForResult(osIntent, 1);
                break;

            /* 点击需要服务的商品，选择后发出一个PopupWindow*/
            case R.id.bttv_service_add_orderproduct:
                // flag is both stored and passed on, and showPopupwindow also copies it into a
                // final local for its click listener.
                flag = "product";
                showPopupwindow(flag, context, tvOrderPro);
                break;

            /*选择服务日期后，调用层外的DateDialog对话框*/
            case R.id.tv_service_add_servicedate:
                mDateDialog.showDataPickerDialog(tvServiceDate);
                break;

            /*选择负责人后，发出PopupWindow*/
            case R.id.bttv_service_add_servicecharger:
                flag = "charger";
                showPopupwindow(flag, context, bttvCharger);
                break;

            default:
                break;
        }
    }

    private void modifyServiceInfo() {
        {
            // keys and ets are parallel arrays, so key i is paired with field i; reordering one
            // without the other would file the phone number under the wrong key.
            String[] keys = {
                    "ServiceER",
                    "ServiceERTEL",
                    "SERVICECONTENT",
                    "ServiceFEE",
            };
            EditText[] ets = {
                    etServiceer,
                    etServiceerTel,
                    etServiceerContent,
                    etServiceerPrice,
            };

            for (int i = 0; i < keys.length; i++) {
                ServiceInfo.put(keys[i], ets[i].getText().toString());
            }
        }

        // Memo and description are always sent empty, since this screen has no fields for them.
        ServiceInfo.put("ServiceMEMO", "");
        ServiceInfo.put("SHOPNAME", shopName);
        // UPDATEUSERID comes from createId, the logged-in user, and not from the chosen sales
        // person.
        ServiceInfo.put("UPDATEUSERID", createId);
        ServiceInfo.put("SERVICEDESC", "");
        ServiceInfo.put("ServiceTIME", tvServiceDate.getText().toString().trim());
    }

    /**
     * Renames the stored keys for the request: keys[i] takes the value of values[i], for 12 pairs.
     * A key missing from ServiceInfo comes out as null, because HashMap.get returns null. OPSERIAL
     * and SALESUSERNAME are kept in ServiceInfo but are not copied here.
     */
    private HashMap<String, String> getAttrs(HashMap<String, String> ServiceInfo) {
        HashMap<String, String> result = new HashMap<String, String>();

        {
            String[] keys = {
                    "salesuserid",
                    "servicetime",
                    "serviceworker",
                    "workertel",
                    "servicecontent",
                    "orderid",
                    "orderprodid",
                    "servicedesc",
                    "servicefee",
                    "updateuserid",
                    "servicememo",
                    "shopname",
            };
            String[] values = {
                    "SALESUSERID",
                    "ServiceTIME",
                    "ServiceER",
                    "ServiceERTEL",
                    "SERVICECONTENT",
                    "ORDERID",
                    "ORDERPRODID",
                    "SERVICEDESC",
                    "ServiceFEE",
                    "UPDATEUSERID",
                    "ServiceMEMO",
                    "SHOPNAME",
            };
            for (int i = 0; i < keys.length; i++) {
                result.put(keys[i], ServiceInfo.get(values[i]));
            }

        }
        return result;
    }

    /**
     * to:显示自定义的日历
     *
     * @param requstcode startActivityForREsult的requestCode
     * @param title      万年历的title
     * @param tv         输出日期的TextView
     */
    private void toCalendar(int requstcode, String title, TextView tv) {
        Intent intent = new Intent(this, CalendarActivity.class);
        intent.putExtra("title", title);
        // The placeholder text means no date has been chosen yet, so the calendar gets an empty
        // initDate instead of that label.
        if (!tv.getText().equals("请选择日期")) {
            intent.putExtra("initDate", tv.getText());
        } else {
            intent.putExtra("initDate", "");
        }
        startActivityForResult(intent, requstcode);
    }

    /* 根据resultCode执行操作：
     * resultCode为1时：requestCode 1接收服务日期，2接收服务人信息
     * resultCode为2时：requestCode 1接收订单信息*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The child's result code selects the meaning of the request code: under 1, request 1
        // carries a date and request 2 a servicer; under 2, request 1 carries an order. Any other
        // pair is ignored.
        if (resultCode == 1) {
            switch (requestCode) {
                case 1:
                    tvServiceDate.setText(data.getExtras().getString("date"));
                    ServiceInfo.put("ServiceTIME", tvServiceDate.getText().toString());
                    break;
                case 2:
                    // The chosen servicer's name and phone go only into the editable fields, and
                    // reach ServiceInfo at submit through modifyServiceInfo.
                    etServiceer.setText(data.getExtras().getString("servicer"));
                    etServiceerTel.setText(data.getExtras().getString("servicertel"));
                    break;
                default:
                    break;
            }
        } else if (resultCode == 2) {
            switch (requestCode) {
                case 1:
                    String orderSerial = data.getExtras().getString("orderSerial");
                    tvOrderSerial.setText(orderSerial);
                    // Once an order is known the product row is shown, and orderId becomes
                    // available to the product popup.
                    llOrderPro.setVisibility(View.VISIBLE);
                    ServiceInfo.put("OPSERIAL", orderSerial);

                    orderId = data.getExtras().getString("orderId");
                    ServiceInfo.put("ORDERID", orderId);

                    // The order's own sales user replaces the default salesId, so the charger
                    // label is looked up again for that id.
                    salesId = data.getExtras().getString("salesUserId");
                    ServiceInfo.put("SALESUSERID", salesId);

                    getSalesNameBySalesId();

                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Looks up the display name for salesId through the GetUserInfoByUserIDNew call, sending uid
     * and asking for USERNAME into info. The success hook reads the name from that same map,
     * stores it as SALESUSERNAME and shows it in the charger field. The failure hook does nothing,
     * so the old label stays.
     */
    private void getSalesNameBySalesId() {
        String[] attrKeys = {
                "uid",
        };
        String[] attrValues = {
                salesId,
        };
        String[] soapKeys = {
                "USERNAME",
        };
        SuperUtil superUtil = new SuperUtil();
        final HashMap<String, String> info = new HashMap<String, String>();

        final Superfluity superfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                salesName = info.get("USERNAME");
                ServiceInfo.put("SALESUSERNAME", salesName);
                bttvCharger.setText(salesName);
            }
        };
        final Superfluity failSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {}
        };
        //分割线start：superfluity
        superUtil.setSuperfluity(superfluity);
        superUtil.setFailSuperfluity(failSuperfluity);
        superUtil.getItemNew(
                attrKeys, attrValues, soapKeys, info, "GetUserInfoByUserIDNew");
        //分割线end：superfluity
    }

    /**
     * to:获取PopupWindow的选择，显示到TextView中
     *
     * @param flag    列表类型：charger为负责人，product为订单商品
     * @param context 用于获取LayoutInflater实例，也就是用于加载PopupWindow的实例
     * @param tv      TextView
     */
    private void showPopupwindow(String flag, final Context context, final TextView tv) {

        // Final aliases let the anonymous click listener below reach the product list and the
        // popup type.
        final List<HashMap<String, String>> finalProducts = products;

        final String finalFlag = flag;
        //分割线start：加载视图总体
        View mPopUpWindowView = getLayoutInflater().inflate(
                R.layout.order_search_popupwindow,
                null,
                false);

        //根据ID加载popupwindow中的列表
        final ListView lv = (ListView) mPopUpWindowView.findViewById(R.id.lv_order_search_popupwidow);
        //分割线end：加载视图总体

        //准备popupwindow里面的内容
        switch (flag) {
            // The charger list is filled for the shop and userIds is passed along, so a clicked
            // row's position can be looked up in userIds.
            case "charger":
                UserUtil userInfo = new UserUtil() {
                    @Override
                    public void toListView(SoapObject result, ListView lv) {
                    }
                };
                userInfo.getUsersToPopupWindow(shopName, userIds, lv, context);

                break;
            case "product":

                ProductUtil productInfos = new ProductUtil() {
                    @Override
                    public void toListView(SoapObject result, ListView lv) {

                    }

                    @Override
                    public void finishThings(SoapObject result) {
                    }
                };

                // The product request is keyed by the chosen orderId and the shop, with mode "1";
                // products is passed in so the clicked row can later be matched to its
                // ORDERPRODID.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("orderid", orderId);
                map.put("shopname", shopName);
                map.put("mode", "1");

                productInfos.getServiceProductNameByIdToListView(map, lv, products, context);

                break;

            default:
                break;
        }


        //获取popupWindow实例
        final PopupWindow pw = new PopupWindow(mPopUpWindowView, tv.getMeasuredWidth(), LayoutParams.WRAP_CONTENT, true);
        pw.setContentView(mPopUpWindowView);
        // An empty bitmap drawable gives the window a non-null, invisible background.
        pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        pw.setFocusable(true);//true:点击外部、返回键，均导致popup消失，相当于dialog
        pw.setOutsideTouchable(false);
        //分割线start：点击list，TextView翻转+选择方案
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The clicked row's text becomes the field label. The same position is then used
                // to index userIds or products, so those lists must line up with the adapter rows.
                tv.setText(lv.getItemAtPosition(position).toString());
                switch (finalFlag) {
                    case "charger":
                        ServiceInfo.put("SALESUSERNAME", lv.getItemAtPosition(position).toString());
                        // Picking a charger overrides both the sales user's name and id, including
                        // any set earlier by the chosen order.
                        ServiceInfo.put("SALESUSERID", userIds.get(position));
                        break;
                    case "product"://选择订单的商品，得到订单商品ID，放到新订单info袋中
                        ServiceInfo.put("ORDERPRODID", finalProducts.get(position).get("ORDERPRODID"));
                        break;
                    default:
                        break;
                }
                // The popup closes after every pick, whatever the flag.
                pw.dismiss();
            }
        });
        //分割线end：点击list，TextView翻转+选择方案
        pw.showAsDropDown(tv);//弹出PopopWindow
    }

    /**
     * to:检查是否可以提交
     *
     * @return boolean
     */
    private boolean canSubmit() {
        final String installDate = tvServiceDate.getText().toString();
        boolean result = true;
        String[] names;

        // The date is checked first and any failure returns at once. TimeUtil receives the running
        // result and the label "售后日期" to report under.
        result = TimeUtil.isAfterToday(context, result, installDate, "售后日期");
        if (!result) {
            return result;
        }

        EditText[] editTexts = {
                etServiceer,
                etServiceerTel,
                etServiceerContent,
                etServiceerPrice,
        };
        names = new String[]{
                "服务人员",
                "服务电话",
                "服务内容",
                "服务费用",
        };
        // A true result from this check over the four fields, with their labels, stops submission
        // before the order checks run.
        if (CheckUtil.checkHasQution(context, editTexts, names)) {
            return false;
        }

        // The placeholder "请选择" in the order or product label means that step was skipped; the
        // order is checked before the product, so only one toast shows.
        if ("请选择".equals(tvOrderSerial.getText().toString().trim())) {
            Toast.makeText(context, "请选择订单编号", Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else if ("请选择".equals(tvOrderPro.getText().toString().trim())) {
            Toast.makeText(context, "请选择需服务的商品", Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else {
            EditText[] editTextsEmpty = {
                    etServiceer,
                    etServiceerTel,
                    etServiceerContent,
                    etServiceerPrice,
            };
            String[] namesEmpty = {
                    "服务人员",
                    "服务电话",
                    "服务内容",
                    "服务费用",
            };
            int stepEm = editTextsEmpty.length;
            // Fields are checked in servicer, phone, content, fee order and the first empty one
            // wins. For example, if the name is filled but the phone is empty, the toast reads
            // "服务电话不能为空". The text is not trimmed here, so a lone space passes this check.
            for (int i = 0; i < stepEm; i++) {
                if ("".equals(editTextsEmpty[i].getText().toString())) {
                    Toast.makeText(context, namesEmpty[i] + "不能为空",
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * to:返回今天的日期
     *
     * @return 今天的日期
     */
    private String getNowTime() {
        // 得到当前的日期
        Calendar calendar = Calendar.getInstance();
        // 当前的年
        String year = Integer.toString(calendar.get(Calendar.YEAR));
        // 当前的月，从0开始，所以加1
        String month = Integer.toString(calendar.get(Calendar.MONTH) + 1);
        // 当前的日
        String day = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));

        // Parts are not zero-padded: month index 0 gives "1" and day 5 gives "5", so the text ends
        // in "-1-5" and not "-01-05".
        return (year + "-" + month + "-" + day);
    }
}
