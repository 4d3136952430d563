/*
 * Records an installation against an order. The user picks an order, toggles which of its products
 * were installed, can pick warehouse stock-out amounts for each product, fills in the installer
 * fields and submits. Setup waits for an access check, whose Boolean answer decides whether the
 * charger can be changed; only then are the collections, views and callback objects built.
 * Choosing an order loads its products through ProductUtil. One row of views is then built per
 * product, and a parallel ProInfo list holds each row's selection and chosen stock. Submitting
 * validates the input and sends either the combined install-and-stock-out request built from
 * ProInfo or the InstallUtil request, then finishes with a result code.
 */
package com.telrilio.jiancai.activity.install;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.CalendarActivity;
import com.telrilio.jiancai.activity.ChoiceInstallerActivity;
import com.telrilio.jiancai.adapter.InstallAddStockAdapter;
import com.telrilio.jiancai.dialog.DateDialog;
import com.telrilio.jiancai.util.AccessUtil;
import com.telrilio.jiancai.util.CheckUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.InstallUtil;
import com.telrilio.jiancai.util.ProductUtil;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.TimeUtil;
import com.telrilio.jiancai.util.UserUtil;
import com.telrilio.jiancai.view.BelowTriTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 安装添加
 *
 */
public class InstallAddActivity extends Activity implements View.OnClickListener{
    
    /**
     * Application context, assigned in onCreate and again in initVars; used for toasts,
     * preferences, system services and every view built in code.
     */
    private Context context;
    /**
     * Upper-case keyed record values (INSTALLTIME, SALESUSERID, INSTALLER, ORDERPRODID and others)
     * that getAttrs and the other attr builders translate into request parameters.
     */
    private HashMap<String, String> installInfo;
    private HashMap<String, String> addInstallInfo;
    private DateDialog mDateDialog;
    /**
     * Handed to ProductUtil together with products when an order is loaded; modifyInstallInfo
     * joins its values into ORDERPRODID.
     */
    private HashMap<String, String> addProducts;
    private HashMap<String, String> newAddProducts;
    private String updateUserId;
    private TextView tvInstallDate;// 安装时间
    private BelowTriTextView bttvCharger;// 负责人
    private TextView tvAdd;// 添加
    private TextView tvOrderSerial;// 订单编号
    private TextView tvChoice;// 安装人员选择
    private EditText etInstaller;
    private EditText etInstallerTel;
    private EditText etInstallerMemo;
    private EditText etInstallerPrice;
    private EditText etSequNum;
    private LinearLayout llProNameTag;
    private LinearLayout llProName;
    private LinearLayout llProSerial;
    /**
     * One map per order product, with the keys requested in showProductInfoToButton; index i here
     * is the row index used by the view-id scheme and by addProInfos.
     */
    private List<HashMap<String, String>> products;
    /**
     * User ids for the charger popup, read by list position, so entry n here must belong to row n
     * of the list.
     */
    private List<String> userIds;
    /**
     * Selects which popup showPopupwindow builds; only "charger" is handled there.
     */
    private String flag;
    private String orderId;
    private String shopName;
    private String showName;
    private String orderserial;
    private SharedPreferences sp;
    /**
     * Starts as the logged-in id from preferences and is passed to the access check. It is
     * replaced when a charger is picked from the popup, and is sent as salesuserid by
     * CreateInstallRecordAndStockOut.
     */
    private String salesId;
    private ImageView ivBack;
    private String salesName;
    
    private AccessUtil au;
    private String openflag;
    /**
     * Answer of the access check, null until the callback arrives; when false, initViews disables
     * the charger view.
     */
    private Boolean isKeeper;
    // 添加后，需要完善的信息
    private List<ProInfo> addProInfos;
    
    /**
     * Per-product state kept in addProInfos at the same index as products and as the view rows.
     */
    class ProInfo {
        public String shopProdId;
        public String orderProdId;
        // 是否选中
        public boolean isChoice;
        /**
         * Warehouse rows returned by the stock chooser, each read for STOCKID, STOCKNAME and
         * OUTACCOUNT; null until chosen, and reset to null when the product is deselected.
         */
        public List<HashMap<String, String>> stockInfos;
    }
    
    // 点击的选择仓库按钮所在商品的下标
    private int nowIndex;
    
    // 添加安装记录并出库时提交的参数
    private String prolist;
    /**
     * These comma lists, together with prolist, are rebuilt by getProAttrs on each combined
     * submit; prolist also decides in onClick which submit path runs.
     */
    private String stockidlist;
    private String amountlist;
    private String shopprodidlistindex;
    private String shopprodidlist;
    
    /**
     * Only the layout, registration with ExitApplication and the access check run here. Every
     * other field stays null until finishForAccess answers, so no click or result handler can work
     * before that. A null answer closes the screen with a retry toast.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_add);
        ExitApplication.getInstance().addActivity(this);
        
        context = getApplicationContext();
        sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
        salesId = sp.getString("id", "");
        
        au = new AccessUtil(context) {
            
            @Override
            public void finishForAccess(Boolean access) {
                if (access != null) {
                    isKeeper = access;
                    
                    // Order matters: initVars creates the maps that initViews writes INSTALLTIME
                    // into, and initVarsAfter builds the callbacks that later clicks and results
                    // rely on.
                    initVars(savedInstanceState);
                    
                    initViews();
                    
                    initVarsAfter();
                } else {
                    finish();
                    Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
                }
            }
        };
        au.isKeeper(salesId);
    }
    
    /**
     * 第二次初始化变量
     *
     */
    private void initVarsAfter() {
        // Builds the date dialog and four callback objects used after network calls: products
        // loaded, order already fully installed, create failed and create succeeded. They reach
        // views and lists through fields, so they are built after initViews and before any order
        // can be chosen.
        mDateDialog = new DateDialog(this) {
            public void onDateSet(DatePicker datePicker, int year,
                    int monthOfYear, int dayOfMonth) {
                super.onDateSet(datePicker, year, monthOfYear, dayOfMonth);
                // date is the DateDialog field, read after super.onDateSet; the same text goes to
                // the label and to INSTALLTIME, so canSubmit and the request see one value.
                tvInstallDate.setText(date);
                installInfo.put("INSTALLTIME", date);
            };
        };
        
        mShowSuperfluity = new Superfluity() {
            
            @Override
            public void doMoreThings() {
                // Runs once the product list has been loaded: it shows the product sections,
                // rebuilds addProInfos from products, then builds one row per product, in that
                // order so row i finds entry i.
                llProNameTag.setVisibility(View.VISIBLE);
                llProName.setVisibility(View.VISIBLE);
                llProSerial.setVisibility(View.VISIBLE);
                
                initProInfos();
                
                addViews(products);
            }
        };
        
        mFailShowSuperfluity = new Superfluity() {
            
            @Override
            public void doMoreThings() {
                Toast.makeText(context, "订单已全部安装", Toast.LENGTH_SHORT).show();
                // Disables submit and marks it selected so it shows as done; choosing another
                // order enables it again in onClick.
                tvAdd.setEnabled(false);
                tvAdd.setSelected(true);
            }
        };
        
        mFailCreatSuperfluity = new Superfluity() {
            
            @Override
            public void doMoreThings() {
                Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
            }
        };
        
        mCreatSuperfluity = new Superfluity() {
            
            @Override
            public void doMoreThings() {
                Intent intent = new Intent();
                // Result code 3 marks the InstallUtil path, while the combined path finishes
                // through showOkDialog with code 1.
                setResult(3, intent);
                finish();
            }
        };
    }
    
    /**
     * 失败时的执行方法
     */
    private Superfluity mFailCreatSuperfluity;
    
    private Superfluity mCreatSuperfluity;
    
    /**
     * 初始化信息，额外包含商品是否选择，和店铺商品id
     *
     */
    private void initProInfos() {
        // Clears and refills addProInfos with one unselected entry per product, in list order, so
        // index i matches row i and products.get(i); stockInfos starts null.
        addProInfos.clear();
        ProInfo proInfo;
        for (HashMap<String, String> product : products) {
            proInfo = new ProInfo();
            proInfo.isChoice = false;
            proInfo.shopProdId = product.get("SHOPPRODUCTID");
            proInfo.orderProdId = product.get("ORDERPRODID");
            
            addProInfos.add(proInfo);
        }
        
    }
    
    /**
     * Click handlers recover the row index from the view ids, so the id scheme must stay in step
     * with clearTextView, canSubmit and addStockInfoToLinearLayout. The name view's tag holds its
     * selection Boolean, and each row is followed directly by its stock layout.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void addViews(List<HashMap<String, String>> products) {
        LinearLayout.LayoutParams rlParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rlParams.setMargins(0, 15, 0, 0);
        
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        // Widths are fractions of the screen width. At 1080 px, width is 540 and width1 is 247
        // (1080 * 11 / 48 = 247.5, truncated), and width / 4 gives 135 px margins.
        final int width = dm.widthPixels * 2 / 4;
        final int width1 = dm.widthPixels * 11 / 48;
        final int width3 = dm.widthPixels * 3 / 4;
        
        RelativeLayout.LayoutParams tvProParams = new RelativeLayout.LayoutParams(
                width, LayoutParams.WRAP_CONTENT);
        tvProParams.setMargins(width / 4, 0, 0, 0);
        
        RelativeLayout.LayoutParams tvChoiceParams = new RelativeLayout.LayoutParams(
                width1, LayoutParams.WRAP_CONTENT);
        tvChoiceParams.setMargins(0, 0, width / 4, 0);
        
        LinearLayout.LayoutParams tvStockParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tvStockParams.setMargins(width / 4, 3, width / 4, 3);
        
        final int infosLen = products.size();
        final int step  = infosLen;
        // 每个商品一行：左边为商品名称，右边为选择仓库按钮，下方为显示仓库信息的 LinearLayout
        // id 依次为 i * 4、i * 4 + 1、i * 4 + 2、i * 4 + 3
        int j;
        for (int i = 0; i < step; i++) {
            j = i * 4;
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setId(j);
            
            final TextView tvPro = new TextView(context);
            tvPro.setId(j + 1);
            // The tag starts false and is flipped by the click handler below; it decides the
            // toggle, while setSelected mirrors it for canSubmit.
            tvPro.setTag(false);
            // Spaces are removed from the product name before it is shown and before it is sent to
            // the warehouse chooser.
            final String proName = products.get(i).get("product").replaceAll(" ", "");
            final String shopprodid = products.get(i).get("SHOPPRODUCTID");
            final String prodamount = products.get(i).get("PRODAMOUNT");
            tvPro.setText(proName);
            tvPro.setTextColor(Color.WHITE);
            tvPro.setTextSize(13);
            tvPro.setClickable(true);
            tvPro.setGravity(Gravity.CENTER);
            tvPro.setPadding(10, 15, 10, 15);
            tvPro.setBackgroundColor(context.getResources().getColor(R.color.blue));
            relativeLayout.addView(tvPro, tvProParams);
            
            final TextView tvChoice = new TextView(context);
            tvChoice.setId(j + 2);
            tvChoice.setText("选择仓库");
            tvChoice.setTextColor(Color.WHITE);
            tvChoice.setTextSize(13);
            tvChoice.setClickable(true);
            tvChoice.setGravity(Gravity.CENTER);
            tvChoice.setPadding(10, 15, 10, 15);
            tvChoice.setBackground(context.getResources().getDrawable(R.drawable.tv_blue_selector));
            // Every row's button shares this params object, so the same rule is added on each pass
            // with no further effect.
            tvChoiceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relativeLayout.addView(tvChoice, tvChoiceParams);
            // Products whose PRODUCTCLASS is "0" get no warehouse button, so they can be selected
            // but never carry stockInfos.
            if ("0".equals(products.get(i).get("PRODUCTCLASS"))) {
                tvChoice.setVisibility(View.GONE);
            }
            
            final LinearLayout llStock = new LinearLayout(context); 
            llStock.setId(j + 3);
            
            tvPro.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    int tvId = tvPro.getId();
                    // Recovers the row index from the id: for row 2 the id is 9, and (9 - 1) / 4 =
                    // 2, the same index as in addProInfos.
                    final int index = (tvId - 1) / 4;
                    if (!(Boolean)tvPro.getTag()) {
                        tvPro.setBackgroundColor(context.getResources().getColor(R.color.btn_blue_pressed));
                        tvPro.setSelected(true);
                        tvPro.setTextColor(Color.RED);
                        addProInfos.get(index).isChoice = true;
                        tvPro.setTag(true);
                    } else {
                        tvPro.setBackgroundColor(context.getResources().getColor(R.color.blue));
                        tvPro.setSelected(false);
                        tvPro.setTextColor(Color.WHITE);
                        addProInfos.get(index).isChoice = false;
                        // 取消选中的，则将以前选中的仓库取消掉
                        addProInfos.get(index).stockInfos = null;
                        llStock.setVisibility(View.GONE);
                        tvPro.setTag(false);
                    }
                }
            });
            
            // 选择仓库的点击事件
            tvChoice.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                            InstallAddActivity.this, InstallChoiceStockActivity.class);
                    intent.putExtra("shopprodid", shopprodid);
                    intent.putExtra("proname", proName);
                    intent.putExtra("orderid", orderId);
                    intent.putExtra("prodamount", prodamount);
                    // (id - 2) / 4 gives the row, so button id 10 yields 2. nowIndex is shared
                    // state read in onActivityResult, so the returned stock list goes to the row
                    // whose button was pressed last.
                    nowIndex = (tvChoice.getId() - 2) / 4;
                    // -------------------------- 点击选择仓库 后，将 LinearLayout 中原有的仓库信息全部清空
                    LinearLayout ll = (LinearLayout) llProName.findViewById(nowIndex * 4 + 3);
                    int length = ll.getChildCount();
                    TextView tv;
                    // Iterates backwards so that removing a child does not shift the children
                    // still to be visited.
                    for (int i = length - 1; i >= 0; i--) {
                        tv = (TextView) ll.getChildAt(i);
                        ll.removeView(tv);
                    }
                    /**
                     * 请求码，3
                     */
                    startActivityForResult(intent, 3);
                }
            });
            
            // The stock layout is added right under its row in llProName, which is why
            // clearTextView removes two views per product.
            llProName.addView(relativeLayout, rlParams);
            llProName.addView(llStock, tvStockParams);
        }
    }
    
    /**
     * 
     * 展示仓库信息的 PopUpWindow
     *
     * @param index
     * @param context
     * @param tv
     */
    private void showStockHousePopWindow(int index, Context context, final TextView tv) {
        // Lists the stored stockInfos of one product in a dropdown under the given view, as wide
        // as that view's measured width; with no stock chosen, the adapter receives null.
        View mPopUpWindowView = getLayoutInflater().inflate(R.layout.order_search_popupwindow, null, false);
        List<HashMap<String, String>> stocks = addProInfos.get(index).stockInfos;
        final ListView lv = (ListView) mPopUpWindowView.findViewById(R.id.lv_order_search_popupwidow);
        lv.setAdapter(new InstallAddStockAdapter(context, stocks));
        final PopupWindow pw = new PopupWindow(mPopUpWindowView, tv.getMeasuredWidth(), LayoutParams.WRAP_CONTENT, true);
        pw.setContentView(mPopUpWindowView);
        pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
        pw.setFocusable(true);
        pw.setOutsideTouchable(false);
        pw.showAsDropDown(tv);
    }

    /**
     * 初始化成员变量
     * @param savedInstanceState 
     *
     */
    private void initVars(Bundle savedInstanceState) {
        // Creates the empty collections and reads the shop name, display name and user id from the
        // "Jiancai" preferences; orderId stays empty until an order is picked.
        installInfo = new HashMap<String, String>();
        addInstallInfo = new HashMap<String, String>();
        context = getApplicationContext();
        sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
        shopName = sp.getString("shopname", "");
        showName = sp.getString("showname", "");
        updateUserId = sp.getString("id", "");
        products = new ArrayList<HashMap<String, String>>();
        userIds = new ArrayList<String>();
        addProducts = new HashMap<String, String>();
        orderId = "";
        addProInfos = new ArrayList<InstallAddActivity.ProInfo>();
    }

    /**
     * 初始化对象
     *
     */
    private void initObjects() {
        
    }

    /**
     * 初始化控件
     *
     */
    private void initViews() {
        
        // Finds the layout's views, seeds the date label and INSTALLTIME with today's date, and
        // shows the stored display name as charger. Non-keepers get a disabled charger view, and
        // its background is removed only where setBackground exists, API 16 and up. setListeners
        // runs last, so every view it wires has already been found.
        ivBack = (ImageView) findViewById(R.id.iv_install_add_back);
        tvInstallDate = (TextView) findViewById(R.id.tv_install_add_installdate);
        tvInstallDate.setText(getNowTime());
        installInfo.put("INSTALLTIME", getNowTime());
        tvAdd = (TextView) findViewById(R.id.tv_install_add_submit);
        tvOrderSerial = (TextView) findViewById(R.id.tv_install_add_orderserial);
        tvChoice = (TextView) findViewById(R.id.et_install_add_installerchoice);
        bttvCharger = (BelowTriTextView) findViewById(R.id.bttv_install_add_charger);
        
        bttvCharger.setText(showName);
        if (!isKeeper) {
            bttvCharger.setEnabled(false);
            bttvCharger.setTextColor(Color.BLACK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                bttvCharger.setBackground(null);
            }
        }
        llProNameTag = (LinearLayout) findViewById(R.id.ll_install_add_pronametag);
        llProName = (LinearLayout) findViewById(R.id.ll_install_detail_proname);
        llProSerial = (LinearLayout) findViewById(R.id.ll_install_add_productserial);
        etInstaller = (EditText) findViewById(R.id.et_install_add_installer);
        etInstallerTel = (EditText) findViewById(R.id.et_install_add_installertel);
        etInstallerMemo = (EditText) findViewById(R.id.et_install_add_installermemo);
        etInstallerPrice = (EditText) findViewById(R.id.et_install_add_installerprice);
        etSequNum = (EditText) findViewById(R.id.et_install_add_productserial);
        
        setListeners();
    }
    
    /**
     * 设置监听事件
     *
     */
    private void setListeners() {
        // Sends all fixed buttons to onClick; the per-product views get their own listeners in
        // addViews.
        tvInstallDate.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
        bttvCharger.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvOrderSerial.setOnClickListener(this);
        tvChoice.setOnClickListener(this);
    }
    
    /**
     * 监听点击事件
     */
    public void onClick(View v) {
        // Dispatches by view id. Request code 2 opens the installer chooser and request code 1 the
        // order chooser; the order chooser answers with result code 2 in onActivityResult.
        switch (v.getId()) {
        case R.id.iv_install_add_back:
            finish();
            break;
        case R.id.tv_install_add_submit:
            // On valid input the button is marked selected and made unclickable, which blocks a
            // second submit until a failure callback restores it.
            if (canSubmit()) {
                tvAdd.setSelected(true);
                tvAdd.setClickable(false);
                
                // prolist is assigned only inside getProAttrs, which
                // CreateInstallRecordAndStockOut calls. While prolist is still null this test is
                // true and the combined request is sent; the InstallUtil branch runs only after an
                // earlier call left prolist empty.
                if (!"".equals(prolist)) {
                    
                    CreateInstallRecordAndStockOut();
                } else {
                    // 修改 installInfo 里面的值
                    modifyInstallInfo();
                    // modifyInstallInfo has just run because the three attr builders read ORDERID,
                    // ORDERPRODID and the installer fields from installInfo.
                    InstallUtil installUtil = new InstallUtil();
                    installUtil.setSuperfluity(mCreatSuperfluity);
                    installUtil.setFailSuperfluity(mFailCreatSuperfluity);
                    installUtil.createOrderInstallInfo(
                                getAttrs(installInfo),
                                getInstallProductAttrs(installInfo), 
                                getOrderStatusAttrs(installInfo),
                                installInfo);
                }
            }
            break;
        case R.id.tv_install_add_installdate:
            mDateDialog.showDataPickerDialog(tvInstallDate);
            break;
        case R.id.bttv_install_add_charger:
            flag = "charger";
            showPopupwindow(flag, context, bttvCharger);
            break;
        case R.id.et_install_add_installerchoice:
            openflag = "installer";
            Intent i = new Intent(InstallAddActivity.this, ChoiceInstallerActivity.class);
            // 请求码，2
            startActivityForResult(i, 2);
            break;
        case R.id.tv_install_add_orderserial:
            // 点击，选择订单 所有按钮默认不选中，且可用
            tvAdd.setSelected(false);
            tvAdd.setEnabled(true);
            openflag = "orderserial";
            // 不要忘了清除 已经存在的 textview
            clearTextView();
            Intent osIntent = new Intent(InstallAddActivity.this, InstallAddChoiceOrderActivity.class);
            // 请求码，1
            startActivityForResult(osIntent, 1);
            break;
        default:
            break;
        }
    }
    
    /**
     * 清除所有商品名称框
     *
     */
    private void clearTextView() {
        // Removes each product's row and stock layout by their ids. It loops over the current
        // products size, so it must run before the list is refilled with the next order's
        // products; with no products it removes nothing.
        if (products.size() != 0) {
            RelativeLayout rl;
            LinearLayout ll;
            int len = products.size();
            for (int i = 0; i < len; i++) {
                rl = (RelativeLayout) llProName.findViewById(i * 4);
                ll = (LinearLayout) llProName.findViewById(i * 4 + 3);
                llProName.removeView(rl);
                llProName.removeView(ll);
            }
        }
    }

    /**
     * Builds the product part of the InstallUtil request: its single key, prolist, takes the comma
     * list stored under ORDERPRODID.
     */
    private HashMap<String, String> getInstallProductAttrs(HashMap<String, String> addInstallInfo) {
        HashMap<String, String> result = new HashMap<String, String>();
        String[] keys = new String[] {
            "prolist"
        };
        String[] values = new String[] { 
            "ORDERPRODID"
        };
        for (int i = 0; i < keys.length; i++) {
            result.put(keys[i], addInstallInfo.get(values[i]));
        }
        
        return result;
    }
    
    /**
     * The order status part needs only the order id.
     */
    private HashMap<String, String> getOrderStatusAttrs(
            HashMap<String, String> installInfo) {
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("orderid", installInfo.get("ORDERID"));
        return result;
    }

    
    /**
     * Copies the five input fields into installInfo under upper-case keys. It then joins every
     * addProducts value with commas and drops the final comma, so values 11 and 12 give "11,12",
     * in HashMap iteration order. The trim assumes at least one entry. Shop name, updater id and
     * order id are added last.
     */
    private void modifyInstallInfo() {
        String[] keys = new String[] {
                "INSTALLER",
                "INSTALLERTEL",
                "INSTALLMEMO",
                "INSTALLFEE",
                "OPSERIAL"
        };
        EditText[] ets = new EditText[] {
                etInstaller, etInstallerTel, etInstallerMemo, etInstallerPrice, etSequNum
        };
        for (int i = 0; i < keys.length; i++) {
            installInfo.put(keys[i], ets[i].getText().toString());
        }
        
        String orderProId = "";
        for (Iterator<Map.Entry<String, String>> iter = addProducts.entrySet().iterator();
                iter.hasNext();) {
            Map.Entry<String, String> entry = iter.next();
            String val = entry.getValue();
            orderProId = orderProId + val + ",";
        }
        orderProId = orderProId.substring(0, orderProId.length() - 1 );
        installInfo.put("ORDERPRODID", orderProId);
        installInfo.put("SHOPNAME", shopName);
        installInfo.put("UPDATEUSERID", updateUserId);
        // 订单id
        installInfo.put("ORDERID", orderId);
    }
    /**
     * 获得参数
     * @param installInfo
     * @return
     */
    private HashMap<String, String> getAttrs(
            HashMap<String, String> installInfo) {
        // Translates installInfo into request keys by position: keys[i] takes installInfo's
        // values[i], so both arrays must keep the same length and order. A key missing from
        // installInfo yields a null value. After the loop, orderprodid is replaced by "0".
        HashMap<String, String> result = new HashMap<String, String>();
        String[] keys = new String[] {
                "salesuserid",
                "installtime",
                "installer",
                "installertel",
                "orderid",
                "orderprodid",
                "opserial",
                "installmemo",
                "installfee",
                "updateuserid",
                "shopname"
        };
        String[] values = new String[] { 
                "SALESUSERID", 
                "INSTALLTIME", 
                "INSTALLER", 
                "INSTALLERTEL", 
                "ORDERID", 
                "ORDERPRODID", 
                "OPSERIAL", 
                "INSTALLMEMO",
                "INSTALLFEE",
                "UPDATEUSERID",
                "SHOPNAME"
        };
        for (int i = 0; i < keys.length; i++) {
            result.put(keys[i], installInfo.get(values[i]));
        }
        // 订单详细 id
        result.put("orderprodid", "0");
        return result;
    }
    
    /**
     * 跳转到日历界面
     *
     * @param requstcode 
     * @param title 
     * @param tv 
     */
    private void toCalendar(int requstcode, String title, TextView tv) {
        // Opens CalendarActivity with a title and the label text as initDate, or an empty initDate
        // when the label still shows the placeholder. The caller's request code routes the reply;
        // request code 1 with result code 1 writes the returned date.
        Intent intent = new Intent(InstallAddActivity.this, CalendarActivity.class);
        intent.putExtra("title", title);
        if (!tv.getText().equals("请选择日期")) {
            intent.putExtra("initDate", tv.getText());
        } else {
            intent.putExtra("initDate", "");
        }
        startActivityForResult(intent, requstcode);
    }
    
    /**
     * 获得来自Activity的信息
     * @param requestCode
     * @param resultCode
     * @param data
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 carries chooser data whose meaning depends on the request code: a date,
        // the installer name and phone, or stock rows for the product at nowIndex. Result code 2
        // is the order chooser's reply: it sets orderId, the serial label, SALESUSERID and the
        // charger name, then loads the order's products.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            switch (requestCode) {
            case 1:
                tvInstallDate.setText(data.getExtras().getString("date"));
                installInfo.put("INSTALLTIME", tvInstallDate.getText().toString());
                break;
            case 2:
                etInstaller.setText(data.getExtras().getString("installer"));
                etInstallerTel.setText(data.getExtras().getString("installertel"));
                break;
            case 3: 
                // 得到仓库信息，并打印到 LinearLayout 中
                @SuppressWarnings("unchecked")
                List<HashMap<String, String>> stocks = (List<HashMap<String, String>>) data.getExtras().get("stockInfos");
                // Stored before drawing, since addStockInfoToLinearLayout reads the list back from
                // addProInfos and getProAttrs later sends it.
                addProInfos.get(nowIndex).stockInfos = stocks;
                addStockInfoToLinearLayout();
                break;
            default:
                break;
            }
        } else if (resultCode == 2) {
            // orderId must be set before showProductInfoToButton, which puts it into the product
            // request.
            orderId = data.getExtras().getString("orderId");
            // 订单编号
            tvOrderSerial.setText(data.getExtras().getString("orderSerial"));
            // 销售员id,为安装给负责人赋值
            installInfo.put("SALESUSERID", data.getExtras().getString("chargerId"));
            // 显示在安装负责人按钮上
            bttvCharger.setText(data.getExtras().getString("chargerName"));
            // LinearLayout 显示 商品名称
            showProductInfoToButton();
        }
    }

    /**
     * 将仓库信息添加到对应的  LinearLayout 中
     *
     */
    private void addStockInfoToLinearLayout() {
        // Fills the current row's stock layout with one red line per stock whose OUTACCOUNT is not
        // the string "0", showing the stock name and quantity. The warehouse button's handler
        // emptied this layout before the chooser opened, so repeated choices do not pile up.
        List<HashMap<String, String>> stocks = addProInfos.get(nowIndex).stockInfos;
        LinearLayout ll = (LinearLayout) llProName.findViewById(nowIndex * 4 + 3);
        ll.setVisibility(View.VISIBLE);
        ll.setOrientation(LinearLayout.VERTICAL);
        
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        int widthPixels = dm.widthPixels;
        
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 添加仓库信息
        TextView tv;
        for (final HashMap<String, String> stock : stocks) {
            if (!"0".equals(stock.get("OUTACCOUNT"))) {
                tv = new TextView(context);
                tv.setText(stock.get("STOCKNAME").trim() + "      出库      " + stock.get("OUTACCOUNT").trim());
                tv.setTextColor(Color.RED);
                tv.setGravity(Gravity.CENTER);
                ll.addView(tv);
            }
        }
    }

    /**
     * 展示多个商品名称于按钮上
     *
     */
    private void showProductInfoToButton() {
        // Requests the order's products with orderid, shopname and mode "0", asking for the five
        // keys that each products entry later supplies. products, addProducts and llProName are
        // handed to ProductUtil. The success callback then reads products to build addProInfos and
        // the rows, and the failure callback shows the fully-installed toast and disables submit.
        HashMap<String, String> attrs = new HashMap<String, String>();
        attrs.put("orderid", orderId);
        attrs.put("shopname", shopName);
        attrs.put("mode", "0");
        String[] keys = new String[] { 
                "ORDERPRODID",
                "product",
                "SHOPPRODUCTID",
                "PRODAMOUNT",
                "PRODUCTCLASS"
        };
        ProductUtil productUtil = new ProductUtil() {

            @Override
            public void toListView(SoapObject soapObject, ListView lv) {

            }

            @Override
            public void finishThings(SoapObject result) {

            }
            
        };
        productUtil.setSuperfluity(mShowSuperfluity);
        productUtil.setFailSuperfluity(mFailShowSuperfluity);
        productUtil.getProductNamesByOrderIdToClickbleTextView(attrs, keys, products, addProducts, context, llProName);
    }
    
    private Superfluity mShowSuperfluity;
    private Superfluity mFailShowSuperfluity;


    /**
     * 点击负责人等的的时候
     *
     * @param flag 标识
     * @param tv 
     */
    private void showPopupwindow(String flag, Context context, final TextView tv) {
        // Inflates a list popup as wide as the anchor view. For "charger", it hands UserUtil the
        // shop name, userIds and the list to fill. Picking a row writes the name to the anchor,
        // stores the name and id in installInfo, and updates salesId, which the combined submit
        // sends.
        View mPopUpWindowView = getLayoutInflater().inflate(
                R.layout.order_search_popupwindow, null, false);
        final ListView lv = (ListView) mPopUpWindowView
                .findViewById(R.id.lv_order_search_popupwidow);
        
        switch (flag) {
        case "charger":
            UserUtil userUtil = new UserUtil() {
                
                @Override
                public void toListView(SoapObject soapObject, ListView lv) {
                    
                }
            };
            userUtil.getUsersToPopupWindow(shopName, userIds, lv, context);
            break;
        default:
            break;
        }
        final PopupWindow pw = new PopupWindow(mPopUpWindowView , tv.getMeasuredWidth(), LayoutParams.WRAP_CONTENT, true);
        pw.setContentView(mPopUpWindowView);
    
        
        pw.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));
        pw.setFocusable(true);
        pw.setOutsideTouchable(false);
        pw.showAsDropDown(tv);

        // 点击item条目，数据写入 installInfo
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                tv.setText((lv.getItemAtPosition(position).toString()));
                
                // 放入 installInfo
                switch (flag) {
                case "charger":
                    installInfo.put("SALESUSERNAME",
                            lv.getItemAtPosition(position).toString());
                    // Reads userIds at the same position as the clicked row, so the list and
                    // userIds must be filled in the same order.
                    installInfo.put("SALESUSERID", userIds.get(position));
                    salesId = userIds.get(position);
                    break;
                default:
                    break;
                }
                pw.dismiss();
            }
        });
    }
    /**
     * 是否可以提交
     * @return
     */
    private boolean canSubmit() {
        // Checks in order and stops at the first failure: the install date through
        // TimeUtil.isAfterToday, CheckUtil over the five text fields, non-empty installer, phone
        // and fee, then at least one selected product row. Serial number and memo may stay empty.
        boolean result = true;
        String installDate = tvInstallDate.getText().toString();
        result = TimeUtil.isAfterToday(context, result, installDate, "安装日期");
        if (!result) {
            return result;
        }
        
        EditText[] editTexts = new EditText[] {
                etInstaller, etInstallerTel, etInstallerPrice, etSequNum, etInstallerMemo
        };
        String[] names = new String[] {
                "安装人员", "安装电话", "安装费用", "序列编号", "安装备注"
        };

        
        boolean hasQution = CheckUtil.checkHasQution(context, editTexts, names);
        if (hasQution) {
            result = false;
            return result;
        }
        
        editTexts = new EditText[] {
                etInstaller, etInstallerTel, etInstallerPrice
        };
        names = new String[] {
                "安装人员", "安装电话", "安装费用"
        };
        
        for (int i = 0; i < editTexts.length; i++) {
            if ("".equals(editTexts[i].getText().toString())) {
                Toast.makeText(context, names[i] + "不能为空", Toast.LENGTH_SHORT).show();
                result = false;
                return result;
            }
        }
        
        int id;
        boolean empty = true;
        TextView tv;
        final int length = products.size();
        for (int i = 0; i < length; i++) {
            // TextView 的 id
            id = i * 4 + 1;
            // Looks up each row's name view; its selected state is set by the toggle in addViews.
            tv = (TextView) llProName.findViewById(id);
            if (tv.isSelected()) {
                empty = false;
                break;
            }
        }
        if (empty) {
            Toast.makeText(context, "请选择订单商品", Toast.LENGTH_SHORT).show();
            result = false;
            return result;
        }
        
        return result;
    }
    
    /**
     * 获得系统当前时间
     *
     * @return 
     */
    private String getNowTime() {
        // Builds year-month-day with the month made 1-based and no zero padding, so a single-digit
        // month or day stays one digit.
        Calendar calendar = Calendar.getInstance();
        String year = Integer.toString(calendar.get(Calendar.YEAR));
        String month = Integer.toString(calendar.get(Calendar.MONTH) + 1);
        String day = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
        return year + "-" + month + "-" + day;
    }
    
    /**
     * Rebuilds the five comma lists from the selected ProInfo entries and drops each list's
     * trailing comma. Example: selected A (order id 11, shop id 21, stock 31 out 2, stock 32 out
     * 0) and B (12, 22, stock 33 out 1) give prolist "11,12", shopprodidlist "21,22",
     * shopprodidlistindex "0,1", stockidlist "31,33", amountlist "2,1".
     */
    private void getProAttrs() {
        
        prolist = "";
        shopprodidlistindex = "";
        shopprodidlist = "";
        stockidlist = "";
        amountlist = "";
        int index = 0;
        String indexStr;
        for (final ProInfo proInfo : addProInfos) {
            if (proInfo.isChoice) {
                // 将 订单商品 id 添加到 prolist 上
                prolist = prolist + proInfo.orderProdId + ",";
                // 将 店铺商品 id 添加到 shopprodidlist 上
                shopprodidlist = shopprodidlist + proInfo.shopProdId + ",";
                // 获得仓库信息，将其添加到 属性上，注意到必须要有选择仓库的商品
                if (proInfo.stockInfos != null) {
                    for (final HashMap<String, String> stockInfo : proInfo.stockInfos) {
                        // Rows with a zero quantity are skipped; the value goes through
                        // Integer.parseInt, which throws NumberFormatException on non-numeric
                        // text.
                        if (Integer.parseInt(stockInfo.get("OUTACCOUNT")) != 0) {
                            indexStr = Integer.toString(index);
                            // 与 店铺商品 index 对应
                            shopprodidlistindex = shopprodidlistindex + indexStr + ",";
                            // 仓库 id
                            stockidlist = stockidlist + stockInfo.get("STOCKID") + ",";
                            // 出库数目
                            amountlist = amountlist + stockInfo.get("OUTACCOUNT") + ",";
                        }
                    }
                }
                // index counts only selected products, so it matches a product's position in
                // shopprodidlist, not in products.
                index++;
            }
        }
        String[] strs = new String[] {
                prolist,
                shopprodidlistindex,
                shopprodidlist,
                stockidlist,
                amountlist
        };
        final int length = strs.length;
        for (int i = 0; i < length; i++) {
            // Empty lists are left as they are, since they have no trailing comma to drop.
            if (!"".equals(strs[i])) {
                strs[i] = strs[i].substring(0, strs[i].length() - 1 );
            }
        }
        prolist = strs[0];
        shopprodidlistindex = strs[1];
        shopprodidlist = strs[2];
        stockidlist = strs[3];
        amountlist = strs[4];
    }
    
    /**
     * 添加安装记录并出库
     *
     */
    private void CreateInstallRecordAndStockOut() {
        // Sends one request that records the installation and its stock-outs, with values read and
        // trimmed from the inputs plus the lists from getProAttrs. attrKeys and attrValues pair by
        // position, 15 each, so an entry added to one needs its partner at the same index. Success
        // shows the confirmation dialog, and failure makes the submit button usable again.
        String installtime = tvInstallDate.getText().toString().trim();
        String installer = etInstaller.getText().toString().trim();
        String installertel = etInstallerTel.getText().toString().trim();
        // 安装序列编号
        String opserial = etSequNum.getText().toString().trim();
        String installmemo = etInstallerMemo.getText().toString().trim();
        String installfee = etInstallerPrice.getText().toString().trim();

        // Must run before the arrays are built, because the arrays take the list fields' values at
        // that moment.
        getProAttrs();
        
        // 属性名
        String[] attrKeys = new String[] {
                "salesuserid",
                "installtime",
                "installer",
                "installertel",
                "orderid",
                "opserial",
                "installmemo",
                "installfee",
                "updateuserid",
                "shopname",
                "prolist", // 添加商品 订单商品 id
                "shopprodidlistindex",
                "shopprodidlist",
                "stockidlist",
                "amountlist"
        };
        // 属性值
        String[] attrValues = new String[] {
                salesId,// salesuserid
                installtime,// installtime
                installer,// installer
                installertel,// installertel
                orderId,// orderid
                opserial,// opserial
                installmemo,// installmemo
                installfee,// installfee
                updateUserId, // updateuserid
                shopName,// shopname
                prolist,// 出库 订单商品 id
                shopprodidlistindex,
                shopprodidlist,
                stockidlist,
                amountlist
        };
        
        Superfluity superfluity = new Superfluity() {
            
            @Override
            public void doMoreThings() {
                showOkDialog();
            }
        };
        
        Superfluity failSuperfluity = new Superfluity() {
            
            @Override
            public void doMoreThings() {
                // Undoes the lock set on click so the user can submit again.
                tvAdd.setSelected(false);
                tvAdd.setClickable(true);
            }
        };
        
        SuperUtil superUtil = new SuperUtil();
        superUtil.setSuperfluity(superfluity);
        superUtil.setFailSuperfluity(failSuperfluity);
        superUtil.getOkInfoNew(attrKeys, attrValues, "CreateInstallRecordAndStockOut");
    }

    /**
     * Confirms success in a light dialog; only its button sets result code 1 and closes the
     * screen, a different code from the InstallUtil path's 3.
     */
    private void showOkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("添加成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(1);
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
