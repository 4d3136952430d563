/*
 * Lists a shop's orders in a swipeable list and lets the user sort them, filter them by text, open
 * one for details, add one, or start a refund from a row's swipe button. Loading and sorting go
 * through OrderUtil, which is built around the shared orderDetails list and the list view. Typing
 * in the search box builds searchOrderDetials from orderDetails and installs its own adapter, and
 * isFiltered tells which of the two lists row positions refer to. A refund runs as a chain of
 * calls through OrderUtil and UserUtil whose outcomes arrive through Superfluity callbacks: an
 * order account check, on failure a check of the customer's exclusive right and a class change,
 * then the refund form, the refund call and a confirmation that reloads the list. The swiped row's
 * ids and price are kept in fields so that each later step of the chain can read them.
 */
package com.telrilio.jiancai.activity.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.OrderAdapter;
import com.telrilio.jiancai.adapter.OrderSearchPopAdapter;
import com.telrilio.jiancai.entity.OrderDetail;
import com.telrilio.jiancai.util.AccessUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.OrderUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.UserUtil;
import com.telrilio.swipemenulistview.SwipeMenu;
import com.telrilio.swipemenulistview.SwipeMenuCreator;
import com.telrilio.swipemenulistview.SwipeMenuItem;
import com.telrilio.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

/**
 * Desc：订单管理（显示所有订单）
 */
public class OrderMagActivity extends Activity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

    /**
     * 控件
     */
    private ImageView ivOrderMagBack;//返回
    private ImageView ivOrderMagAdd;//添加
    private ImageView ivOrderMagSearch;//搜索 打开搜索框/调用搜索Activity
    private TextView tvSortOrStatus;//订单状态
    private TextView tvSortOrCusname;//客户名称
    private TextView tvSortOrPredate;//预约施工日期
    /**
     * 搜索框与过滤
     * 升序、降序
     */
    private TextView tvOrMagPopupAsc;//升序
    private TextView tvOrMagPopupDesc;//降序

    /**
     * Both are reset to the same two labels on every header click, then passed to the popup as its
     * button texts.
     */
    private String sortAsc;//升序(buAscOrDesc)
    private String sortDesc;//降序(buAscOrDesc)


    /**
     * 工具类
     */
    private AccessUtil au;

    /**
     * 外界传递的变量
     */
    private String id;//用户id
    private String salesName;//用户姓名(showname)
    private String shopName;//门店id(shopname)
    private Boolean isKeeper;//是否有权限操作退款
    private Boolean isSearOpen;//是否显示搜索栏

    private Context context;
    private SharedPreferences sp;

    //SwipeMenuList变量
    private String rCusId;
    /**
     * Together with rCusId and rOrderPrice, filled from the swiped row before checkOrderAccout
     * starts the refund chain, and read by later steps of that chain; a new swipe overwrites them.
     */
    private String rOrderId;

    /**
     * 搜索相关
     * isSearch：是否点击了精确搜索
     * extras：搜索条件
     * orderDetails：意向客户，成交客户合集
     * searchOrderDetials：搜索到的客户合集
     */
    private Boolean isSearch;
    /**
     * Starts as ten null slots and is replaced by the array OrderSearchActivity returns; it is
     * passed unchanged to every search reload, including sorts while isSearch is true.
     */
    private String[] extras;
    /**
     * Passed to the OrderUtil constructor, so it is the list the loader works with and the source
     * the text filter reads from.
     */
    private List<OrderDetail> orderDetails;
    /**
     * Rebuilt on every edit of the search box; row positions refer to this list while isFiltered
     * is true.
     */
    private List<OrderDetail> searchOrderDetials;
    private LinearLayout llSearch;
    private EditText etSearch;
    /**
     * Set to true once the text filter installs its own adapter, and reset to false before each
     * reload through mOrderUtil, so swipe and item clicks index the list actually on screen.
     */
    private boolean isFiltered;//列表是否显示模糊搜索结果

    //退款对话框
    private AlertDialog mAlertDialog;

    //添加退款
    private String rDes;
    /**
     * These fields collect the refund form values in the dialog's confirm handler, and refundOrder
     * reads them right afterwards.
     */
    private String rMode;
    private String rOrderPrice;
    private String rMoney;
    private String rMemo;
    private String rUptime;

    //检查是否意向客户
    private String[] info;
    /**
     * Set to 0 or 2 from the reply in info before modifyCusClass sends it as pclass.
     */
    private String rCusClass;

    //订单管理工具类
    private OrderUtil mOrderUtil;

    //抽象工具类
    private Superfluity mCheckIntProSuperfluity;
    /**
     * Each holds one step of the refund chain. The utils take one success and one failure callback
     * through their setters, so each step registers its callbacks just before the call they belong
     * to.
     */
    private Superfluity mFailCheckIntProSuperfluity;
    private Superfluity mModUserClassSuperfluity;
    private Superfluity mOASuperfluity;
    private Superfluity mFailOASuperfluity;
    private Superfluity mRSuperfluity;

    private UserUtil mUserUtil;
    private SwipeMenuListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_manage);
        //添加Activity到程序中
        ExitApplication.getInstance().addActivity(this);

        context = getApplicationContext();
        sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
        id = sp.getString("id", "");
        salesName = sp.getString("showname", "");
        shopName = sp.getString("shopname", "");
        isSearch = false;
        extras = new String[10];
        orderDetails = new ArrayList<OrderDetail>();
        searchOrderDetials = new ArrayList<OrderDetail>();

        // getExtras() must be non-null here, so whoever starts this screen has to put extras into
        // the intent; a missing access key reads as false.
        isKeeper = getIntent().getExtras().getBoolean("access");//是否有退款权限
        isSearOpen = false;//默认隐藏搜索

        // toListView is left empty; this screen uses the util only for checkIntPro and
        // modifyCusClass.
        mUserUtil = new UserUtil() {
            @Override
            public void toListView(SoapObject result, ListView lv) {

            }
        };
        // initViews must run before SwipelistOrder and before OrderUtil is built, since both need
        // mListView.
        initViews();
        // The callbacks must exist before any swipe can start the refund chain.
        initVarsAfter();

        SwipelistOrder();//Swipe

        mOrderUtil = new OrderUtil(orderDetails, mListView, isKeeper, id, context);
        // The first load sorts by order date, newest first, for the user's shop.
        mOrderUtil.getAllOrdersToListView("ORDERDATE", "DESC", shopName);//Init（结果存入orderDetails）
    }

    /**
     * Desc:抽象类变量初始化
     */
    private void initVarsAfter() {
        // Registered as the success callback of checkOrderAccout, so on success the refund form
        // opens directly.
        mOASuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() { //还有授权额度返回true
                showRefundDialog();//退款
            }
        };
        // Registered as the failure callback of checkOrderAccout; instead of opening the form, the
        // customer's exclusive right is checked first.
        mFailOASuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() { //没有授权额度且不是意向客户
                checkIntPro();//检查独家
            }
        };
        // Registered by refundOrder, so it runs after the refund call and shows the confirmation.
        mRSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                showOkDialog();//辞单成功
            }
        };

        mCheckIntProSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() { //独家权限且不是意向客户（false）
                // Reads info[0], the slot of the array handed to UserUtil.checkIntPro. An ok reply
                // sets class 0, a reply containing the not-intent-customer text sets class 2, and
                // any other reply ends the chain with no message and no form.
                if ("ok".equals(info[0])) {
                    rCusClass = "0";
                    modifyCusClass();  //有独家修改为意向客户
                } else if (info[0].contains("不是意向客户")) {  //没有独家修改为普通客户
                    rCusClass = "2";
                    modifyCusClass();
                }
            }
        };
        mFailCheckIntProSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                // When the exclusive-right check fails, the user is only asked to retry; the
                // refund form is not shown.
                Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
            }
        };
        mModUserClassSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                // After the class change succeeds, the refund form opens, joining the direct path.
                showRefundDialog();//退款
            }
        };
    }

    /**
     * 退款成功弹出对话框
     */
    private void showOkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);//打开暗色系对话框
        builder.setTitle("已退单").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text filter result is dropped because the reload replaces the list; empty
                // sort field and direction are passed here, unlike the date-descending default
                // used elsewhere.
                isFiltered = false;
                mOrderUtil.getAllOrdersToListView("", "", shopName);//Init（结果存入orderDetails）
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    private void initViews() {
        ivOrderMagBack = (ImageView) findViewById(R.id.iv_order_mag_back);//返回
        ivOrderMagAdd = (ImageView) findViewById(R.id.iv_order_mag_add);//添加
        ivOrderMagSearch = (ImageView) findViewById(R.id.iv_order_mag_search);//搜索 打开搜索框/调用搜索Activity
        mListView = (SwipeMenuListView) findViewById(R.id.lv_orders);//ListView
        tvSortOrStatus = (TextView) findViewById(R.id.tv_sort_or_status);//订单状态
        tvSortOrCusname = (TextView) findViewById(R.id.tv_sort_or_cusname);//客户名称
        tvSortOrPredate = (TextView) findViewById(R.id.tv_sort_or_predate);//预约施工日期
        llSearch = (LinearLayout) findViewById(R.id.ll_order_mag_search);
        etSearch = (EditText) findViewById(R.id.et_order_search);//搜索框

        //事件监听
        ivOrderMagBack.setOnClickListener(this);//返回
        ivOrderMagAdd.setOnClickListener(this);//添加
        ivOrderMagSearch.setOnClickListener(this);//搜索 打开搜索框/搜索Activity

        tvSortOrStatus.setOnClickListener(this);//订单状态
        tvSortOrCusname.setOnClickListener(this);//客户名称
        tvSortOrPredate.setOnClickListener(this);//预约施工日期

        mListView.setOnItemClickListener(this);//ItemClick
        etSearch.addTextChangedListener(this);//etSearch
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_order_mag_back://返回
                finish();
                break;
            case R.id.iv_order_mag_add://添加
                Intent addIntent = new Intent(this, OrderAddActivity.class);
                addIntent.putExtra("id", id);
                addIntent.putExtra("salesname", salesName);
                addIntent.putExtra("shopname", shopName);
                startActivityForResult(addIntent, 2);
                break;
            case R.id.iv_order_mag_search://搜索 打开搜索框/调用搜索Activity
                showSearchDialog();
                break;

            case R.id.tv_sort_or_status://订单状态
                sortAsc = "升序";
                sortDesc = "降序";
                showOrderMagPopupwindow(tvSortOrStatus, sortAsc, sortDesc, "ORDERSTATUS");
                break;
            case R.id.tv_sort_or_cusname://客户名称
                sortAsc = "升序";
                sortDesc = "降序";
                showOrderMagPopupwindow(tvSortOrCusname, sortAsc, sortDesc, "CUSTOMERNAME");
                break;
            case R.id.tv_sort_or_predate://预约施工日期
                sortAsc = "升序";
                sortDesc = "降序";
                showOrderMagPopupwindow(tvSortOrPredate, sortAsc, sortDesc, "INSTALLDATE");
                break;
            default:
                break;
        }
    }

    /**
     * 搜索Dialog
     * 模糊搜索 -- 打开搜索栏/收起搜索栏
     * 精确搜索 -- 跳转至搜索Activity
     * 查看退单 -- 跳转至退单管理
     */
    private void showSearchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);//打开暗色系对话框
        // The item index maps in order: 0 toggles the inline search bar, 1 opens the precise
        // search, 2 opens refund management.
        builder.setTitle("搜索").setItems(new String[]{"模糊搜索", "精确搜索", "查看退单"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent searchIntent;
                switch (which) {
                    case 0:
                        //模糊搜索 -- 显示搜索框
                        if (!isSearOpen) {
                            // Item 0 only shows or hides the bar; the filtering itself runs from
                            // afterTextChanged.
                            llSearch.setVisibility(View.VISIBLE);
                            isSearOpen = true;
                        } else {
                            llSearch.setVisibility(View.GONE);
                            isSearOpen = false;
                        }
                        break;
                    case 1:
                        //精确搜索 -- 跳转至搜索Activity
                        searchIntent = new Intent(OrderMagActivity.this, OrderSearchActivity.class);
                        // Request code 1: a result code of 1 brings back searchAttrs and isSearch
                        // for a search reload.
                        startActivityForResult(searchIntent, 1);
                        break;
                    case 2:
                        //查看退单 -- 跳转至退单管理
                        startActivity(new Intent(OrderMagActivity.this, RefundMagActivity.class));
                        break;
                    default:
                        break;
                }

                //对话框结束
                dialog.dismiss();
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * 退款Dialog
     */
    private void showRefundDialog() {
        // A new form is inflated on each call, so the price starts at 0 and the memo starts empty
        // every time.
        View dialog = LayoutInflater.from(context).inflate(R.layout.dialog_refund_info, null);
        final TextView tvDialogReason = (TextView) dialog.findViewById(R.id.tv_dialog_refund_reason);
        final TextView tvDialogMode = (TextView) dialog.findViewById(R.id.tv_dialog_refund_mode);
        final EditText etDialogPrice = (EditText) dialog.findViewById(R.id.et_dialog_refund_price);
        etDialogPrice.setText("0");
        final EditText etDialogMemo = (EditText) dialog.findViewById(R.id.et_dialog_refund_memo);

        // Both picker texts share one listener, which opens a dropdown of fixed options under the
        // tapped field.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_dialog_refund_reason:
                        showDialogPopupwindow(tvDialogReason, "reason");
                        break;
                    case R.id.tv_dialog_refund_mode:
                        showDialogPopupwindow(tvDialogMode, "mode");
                        break;
                    default:
                        break;
                }
            }
        };
        tvDialogReason.setOnClickListener(onClickListener);
        tvDialogMode.setOnClickListener(onClickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);//打开暗色系对话框
        // The button labelled 确定 is set as the negative button and carries the submit logic; the
        // positive one, labelled 取消, has an empty handler and only closes the dialog.
        builder.setTitle("退单").setView(dialog)
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvDialogReason.getText().toString().trim();
                        tvDialogMode.getText().toString().trim();
                        /**
                         * 检查退款金额是否大于订单金额
                         * 检查特殊字符
                         * 添加退单，修改状态
                         */
                        boolean canRefund = true;
                        try {
                        // An empty price skips the comparison. Both amounts go through
                        // StringToFloat, so a price of "1,500" against an order price of "1200"
                        // compares 1500 > 1200 and is rejected, while an equal amount passes;
                        // non-numeric text on either side throws NumberFormatException, which is
                        // caught below.
                        if (!"".equals(etDialogPrice.getText().toString().trim())
                                && StringToFloat(etDialogPrice.getText().toString().trim()) > StringToFloat(rOrderPrice)) {
                            //退款金额大于订单金额
                            Toast.makeText(context, "退款金额大于订单金额", Toast.LENGTH_SHORT).show();
                        } else {
                            // Matches a straight apostrophe or either curly single quote. The memo
                            // is checked before the price, and only one message is shown.
                            Pattern pattern = Pattern.compile("['‘’]+");
                            if (pattern.matcher(etDialogMemo.getText().toString()).find()) {
                                Toast.makeText(context, "请不要输入特殊字符", Toast.LENGTH_SHORT).show();
                            } else if (pattern.matcher(etDialogPrice.getText().toString()).find()) {
                                Toast.makeText(context, "请不要输入特殊字符", Toast.LENGTH_SHORT).show();
                            } else if (canRefund) {
                                //可以退款
                                if ("请选择".equals(tvDialogReason.getText())) {
                                    // The placeholder 请选择 means nothing was picked and is sent as
                                    // an empty string; the same rule applies to the mode below.
                                    rDes = "";
                                } else {
                                    rDes = tvDialogReason.getText().toString().trim();
                                }
                                if ("请选择".equals(tvDialogMode.getText())) {
                                    rMode = "";
                                } else {
                                    rMode = tvDialogMode.getText().toString().trim();
                                }
                                rMoney = etDialogPrice.getText().toString().trim();
                                rMemo = etDialogMemo.getText().toString().trim();
                                // The upload date comes from getNowTime in year-month-day form.
                                rUptime = getNowTime();
                                // refundOrder reads the r* fields just set, plus rOrderId from the
                                // swipe.
                                refundOrder();//添加退单，修改状态
                            }
                        }
                        } catch (NumberFormatException e) {
                            // An amount that fails to parse, such as "12a" after comma removal,
                            // ends here and nothing is sent.
                            Toast.makeText(context, "金额格式不正确", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Desc:获取当前时间
     */
    private String getNowTime() {
        Calendar calendar = Calendar.getInstance();
        //Calendar.MONTH从0开始
        return Integer.toString(calendar.get(Calendar.YEAR))+"-"+Integer.toString(calendar.get(Calendar.MONTH) + 1)+"-"+Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * popupwindow
     */
    private void showDialogPopupwindow(final TextView tv, final String dialogFlag) {
        //LayoutInflater设置PopUpWindow布局
        View mPopUpWindowView = getLayoutInflater().inflate(R.layout.order_search_popupwindow, null, false);
        final ListView lv = (ListView) mPopUpWindowView.findViewById(R.id.lv_order_search_popupwidow);
        // dialogFlag picks the fixed option list; any other flag leaves the list without an
        // adapter.
        switch (dialogFlag) {
            case "reason":
                String[] reasons = {"以后再买", "其他"};
                lv.setAdapter(new OrderSearchPopAdapter(reasons, false, context));
                break;
            case "mode":
                String[] modes = {"银行卡转账", "现金"};
                lv.setAdapter(new OrderSearchPopAdapter(modes, false, context));
                break;
            default:
                break;
        }

        //设置PopUpWindow添加至PopUpWindowContainer
        final PopupWindow pw = new PopupWindow(mPopUpWindowView, tv.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setContentView(mPopUpWindowView);
        // The drawable wraps no bitmap, so nothing is drawn behind the list.
        pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));//后面VIEW颜色
        pw.setFocusable(true);//PopupWindow获得焦点
        pw.setOutsideTouchable(false);
        pw.showAsDropDown(tv);//相对父控件显示pw位置

        //PopupWindow点击事件
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen option's text is written into the field, which the submit handler
                // later reads as reason or mode. The switch below adds nothing for either flag.
                tv.setText(lv.getItemAtPosition(position).toString());
                switch (dialogFlag) {
                    case "reason":
                        break;
                    case "mode":
                        break;
                    default:
                        break;
                }
                pw.dismiss();//关闭popupwindow
            }
        });

    }

    /**
     * 退单Swipe
     */
    public void SwipelistOrder() {
        // Every row's menu gets a single red 退单 button, 90dp wide, at menu index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                //退款
                SwipeMenuItem motifyItem = new SwipeMenuItem(getApplicationContext());
                motifyItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));//RGB设置背景颜色
                motifyItem.setWidth(dp2px(90));//设置item宽度
                motifyItem.setTitle("退单");//设置item标题
                motifyItem.setTitleSize(18);//设置item标题字体大小
                motifyItem.setTitleColor(Color.WHITE);//设置item标题字体颜色
                menu.addMenuItem(motifyItem);
            }
        };
        mListView.setMenuCreator(creator);//为 ListView 创建 menu

        // step 2. listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0: //退单
                        // Positions refer to the list on screen, so the filtered list is used
                        // while the text filter is active. Both isSearch branches store the same
                        // row data and start the same account check.
                        List<OrderDetail> shown = isFiltered ? searchOrderDetials : orderDetails;
                        if (isSearch) {
                            rCusId = shown.get(position).getCustomerId();
                            rOrderId = shown.get(position).getOrderId();
                            rOrderPrice = shown.get(position).getOPrice();
                            // Starts the refund chain; its outcome decides between opening the
                            // refund form and checking the customer's exclusive right first.
                            checkOrderAccout();
                        } else {
                            rCusId = shown.get(position).getCustomerId();
                            rOrderId = shown.get(position).getOrderId();
                            rOrderPrice = shown.get(position).getOPrice();
                            checkOrderAccout();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // set SwipeListener
        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });
    }

    //dp转化为px
    private int dp2px(int dp) {
        // Converts using the screen density: with a density of 2.0, dp2px(90) returns 180.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 订单管理popupwindow
     *
     * @param tv  被点击的对象
     * @param asc 升序名称
     * @param desc 降序名称
     * @param tag 排序字段
     */
    private void showOrderMagPopupwindow(final TextView tv, String asc, String desc, final String tag) {
        //LayoutInflater设置PopUpWindow布局
        View mPopUpWindowView = getLayoutInflater().inflate(R.layout.order_mag_popupwindow, null, false);
        // The popup's two texts are kept in fields and overwritten each time a header popup opens.
        tvOrMagPopupAsc = (TextView) mPopUpWindowView.findViewById(R.id.tv_ormag_popup_asc);
        tvOrMagPopupDesc = (TextView) mPopUpWindowView.findViewById(R.id.tv_ormag_popup_desc);
        tvOrMagPopupAsc.setText(asc);
        tvOrMagPopupDesc.setText(desc);

        //设置PopUpWindow添加至PopUpWindowContainer
        final PopupWindow pw = new PopupWindow(mPopUpWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setContentView(mPopUpWindowView);
        pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));//后面VIEW颜色
        pw.setFocusable(false);//PopupWindow不获得焦点
        pw.setOutsideTouchable(true);//点击外部popupwindow消失
        pw.showAsDropDown(tv);//相对父控件显示pw位置

        //PopupWindow点击事件
        tvOrMagPopupAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tag is the sort column of the tapped header (ORDERSTATUS, CUSTOMERNAME or
                // INSTALLDATE). After a precise search the sort reruns that search with extras;
                // otherwise it reloads every order.
                isFiltered = false;
                if (isSearch) {
                    mOrderUtil.SearchOrdersToListView(tag, "ASC", extras, shopName);
                } else {
                    mOrderUtil.getAllOrdersToListView(tag, "ASC", shopName);
                }
                pw.dismiss();
            }
        });

        tvOrMagPopupDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFiltered = false;
                if (isSearch) {
                    mOrderUtil.SearchOrdersToListView(tag, "DESC", extras, shopName);
                } else {
                    mOrderUtil.getAllOrdersToListView(tag, "DESC", shopName);
                }
                pw.dismiss();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are routed by result code first, then by request code.
        if (resultCode == 1) {
            // Request 1 comes from either OrderSearchActivity or OrderDetailActivity, and result 1
            // is handled as a search. isSearch defaults to true if the extra is absent, and it
            // stays set, so later sorts and item clicks keep using the search.
            if (requestCode == 1) {                         //搜索返回
                extras = data.getStringArrayExtra("searchAttrs");
                isSearch = data.getBooleanExtra("isSearch", true);
                isFiltered = false;
                mOrderUtil.SearchOrdersToListView("ORDERDATE", "DESC", extras, shopName);
            } else if (requestCode == 4) {                  //退单返回
                isFiltered = false;
                mOrderUtil.SearchOrdersToListView("ORDERDATE", "DESC", extras, shopName);
            }
        } else if (resultCode == 2) {
            if (requestCode == 2) {                         //添加订单
                // getExtras() must be non-null here, and only a true isAddOrder triggers a reload.
                boolean isAddOrder = data.getExtras().getBoolean("isAddOrder");
                if (isAddOrder) {
                    isFiltered = false;
                    mOrderUtil.getAllOrdersToListView("ORDERDATE", "DESC", shopName);
                }
            }
        } else if (resultCode == 3) {
            // A detail screen opened outside a search reports 3 for request 1, and the whole list
            // is reloaded.
            if (requestCode == 1) {                         //修改订单，修改了付款详情
                isFiltered = false;
                mOrderUtil.getAllOrdersToListView("ORDERDATE", "DESC", shopName);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //跳转至订单详情
        Intent intent = new Intent(this, OrderDetailActivity.class);
        // The position is mapped through the same list the adapter shows. The chosen order's id,
        // serial, sales user and price go to the detail screen.
        List<OrderDetail> shown = isFiltered ? searchOrderDetials : orderDetails;
        String orderId = shown.get(position).getOrderId();
        intent.putExtra("orderId", orderId);
        intent.putExtra("isKeeper", isKeeper);
        intent.putExtra("orderserial", shown.get(position).getOrderSerial());
        intent.putExtra("salesid", shown.get(position).getSalesUserId());
        intent.putExtra("salesname", shown.get(position).getSalesUserName());
        intent.putExtra("orderprice", shown.get(position).getOPrice());
        // Request code 4 marks a detail screen opened during a search, so its return reruns the
        // search instead of the full load.
        if (isSearch) {
            startActivityForResult(intent, 4);
        } else {
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Rebuilt from scratch on each edit. Each order's name, serial, order date, install date,
        // status and price are trimmed and joined with no separator, and a row matches if that
        // text contains the typed text anywhere. For example, typing "A01" matches an order whose
        // serial is "A01", and a match can also span two adjoining fields. All six getters must
        // return non-null values. An empty box matches every order, so clearing it shows the full
        // list under the filter adapter.
        searchOrderDetials.clear();
        int steps = orderDetails.size();
        for (int i = 0; i < steps; ++i) {
            OrderDetail orderDetail = orderDetails.get(i);
            String user = orderDetail.getCustomerName().trim() +
                    orderDetail.getOrderSerial().trim() +
                    orderDetail.getOrderDate().trim() +
                    orderDetail.getInstallDate().trim() +
                    orderDetail.getOrderStatus().trim() +
                    orderDetail.getOPrice().trim();
            boolean isContain = user.contains(editable);
            if (isContain) {
                searchOrderDetials.add(orderDetail);
            }
        }
        // A new adapter replaces the one OrderUtil installed, and isFiltered switches clicks to
        // searchOrderDetials until the next reload.
        OrderAdapter orderAdapter = new OrderAdapter(searchOrderDetials, false, context);
        mListView.setAdapter(orderAdapter);
        isFiltered = true;
    }

    /**
     * 检查是否有退单权限
     */
    private void checkOrderAccout() {
        HashMap<String, String> soapAttrs = new HashMap<String, String>();
        soapAttrs.put("customerid", rCusId);
        soapAttrs.put("shopname", shopName);
        // The success and failure callbacks are set just before the call; they decide the next
        // step of the chain.
        mOrderUtil.setSuperfluity(mOASuperfluity);
        mOrderUtil.setFailSuperfluity(mFailOASuperfluity);
        mOrderUtil.checkOrderAccout(context, soapAttrs);
    }

    /**
     * 添加退单、修改状态
     */
    private void refundOrder() {
        // Both maps go to OrderUtil.refund, and the memo is put into both. Setting mRSuperfluity
        // replaces the account-check callback, so success of this call shows the confirmation.
        HashMap<String, String> delAttrs = new HashMap<String, String>();
        delAttrs.put("orderid", rOrderId);
        delAttrs.put("memo", rMemo);
        delAttrs.put("uptime", rUptime);
        HashMap<String, String> addAttrs = new HashMap<String, String>();
        addAttrs.put("orderid", rOrderId);
        addAttrs.put("des", rDes);
        addAttrs.put("remoney", rMoney);
        addAttrs.put("mode", rMode);
        addAttrs.put("memo", rMemo);
        mOrderUtil.setSuperfluity(mRSuperfluity);
        mOrderUtil.refund(context, delAttrs, addAttrs);
    }

    /**
     * Desc:检查是否具有独家权限
     */
    private void checkIntPro() {
        // A fresh one-slot array is handed to UserUtil, and mCheckIntProSuperfluity reads its
        // first entry.
        info = new String[1];
        HashMap<String, String> attrs = new HashMap<String, String>();
        attrs.put("cusId", rCusId);
        attrs.put("shopname", shopName);
        mUserUtil.setSuperfluity(mCheckIntProSuperfluity);
        mUserUtil.setFailSuperfluity(mFailCheckIntProSuperfluity);
        mUserUtil.checkIntPro(context, attrs,info);
    }

    /**
     * Desc:修改客户类别
     */
    private void modifyCusClass() {
        HashMap<String, String> attrs = new HashMap<String, String>();
        attrs.put("cusId", rCusId);
        attrs.put("shopname", shopName);
        // pclass is 0 or 2, as chosen from the exclusive-right reply.
        attrs.put("pclass", rCusClass);
        mUserUtil.setSuperfluity(mModUserClassSuperfluity);
        mUserUtil.modifyCusClass(context, attrs);
    }

    /**
     * Desc:String转Float
     */
    private float StringToFloat(String str) {
        // Commas are removed first, so "1,200.5" parses as 1200.5. parseFloat throws
        // NumberFormatException for other text, and a null str throws NullPointerException at
        // replaceAll.
        str = str.replaceAll(",","");//替换掉逗号
        return Float.parseFloat(str);
    }
}
