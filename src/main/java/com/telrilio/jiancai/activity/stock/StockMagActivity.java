/*
 * Shows a shop's stock in two tabs: a paged product stock list and a paged list of stock in/out
 * records. Each tab's list is fetched ten rows at a time through SuperUtil, with the request built
 * from the String filter fields. getInfoFromFirstPage clears the tab's backing list and asks for
 * page one. RefreshData asks for the next page when the list scrolls to its end. Results come back
 * through Superfluity callbacks, which refresh the adapter, stop the swipe spinner and drop the
 * load-more footer once a short page shows the data has run out. pageFlag picks which list,
 * request and callback path is used, so it must be set before any fetch.
 */
package com.telrilio.jiancai.activity.stock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.ChoiceProductActivity;
import com.telrilio.jiancai.adapter.ChoiceStockHouseAdapter;
import com.telrilio.jiancai.adapter.ItemAdapter;
import com.telrilio.jiancai.adapter.OrderSearchPopAdapter;
import com.telrilio.jiancai.adapter.StockIorecordAdapter;
import com.telrilio.jiancai.adapter.StockIorecordChangeAdapter;
import com.telrilio.jiancai.adapter.StockProAdapter;
import com.telrilio.jiancai.util.AccessUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.SharedPreferencesUtil;
import com.telrilio.jiancai.util.StockUtil;
import com.telrilio.jiancai.util.StringUtil;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.SwipeListViewUtil;
import com.telrilio.jiancai.util.ToastUtil;
import com.telrilio.jiancai.view.listview.Refresh;
import com.telrilio.jiancai.view.listview.RefreshLoadMoreListView;
import com.telrilio.swipemenulistview.SwipeMenuCreator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as click, date-set, item-click, pull-to-refresh and load-more listener for both lists, so
 * each handler branches on the view id or on pageFlag.
 */
public class StockMagActivity extends Activity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, Refresh{

    /**
     * Tab button text colours: the selected tab gets White and the other gets Blue.
     */
    private int Blue, White;
    private AccessUtil au;
    private LinearLayout llTag, llInoutRecord;
    private SwipeMenuCreator creator;
    private ImageView ivBack, ivSearch, ivAdd;
    private TextView tvStockClass, tvStockName, tvStockBrand, tvStockHouse, tvAdd;
    private TextView tvInoutRecord;
    private Button btStockPro, btStockIorecord;
    private RefreshLoadMoreListView lvStockPro, lvStockIorecord;
    private ListView lvChoiceStockHouse;
    /**
     * Backing lists are handed to the adapters by reference, so the fetch helpers fill these same
     * objects and the callbacks only need notifyDataSetChanged.
     */
    private List<HashMap<String, String>> stockProInfos, updateStockInfo;
    private List<HashMap<String, String>> stockIorecordInfos;
    /**
     * stockHouseInfos holds every warehouse of the shop for the filter popups;
     * stockHouseOfProInfos holds the warehouses that stock one chosen product, for the choice
     * dialog.
     */
    private List<HashMap<String, String>> stockHouseInfos, stockHouseOfProInfos;
    private StockProAdapter mStockProAdapter;
    private StockIorecordAdapter mStockIorecordAdapter;
    private StockUtil mStockUtil;
    private List<HashMap<String, String>> infos;
    private TextView tvMagPopupAsc, tvMagPopupDesc, tvAllStockHouse;
    private ListView lvStockHouse;
    /**
     * Callbacks passed to StockUtil; whichever one was set last on mStockUtil runs when its
     * request ends, so each fetch sets its own callback just before calling.
     */
    private Superfluity mStockProSuperfluity, mStockHouseSuperfluity, mRecordSuperfluity, mFailRecordSuperfluity, mStockHouseOfProSuperfluity;
    /**
     * Every request parameter is kept as a String. stockid filters the product tab and the in/out
     * view, stockidIo filters the all-records view, and opflag tells the warehouse-choice dialog
     * whether a tap opens detail or stock-out.
     */
    private String shopprodid, stockid, pageindex, orderby, bymode, searchkey, flag, begin, end, stockidIo, opflag;
    private Context context;
    private SharedPreferences sp;
    private Calendar mCalendar;
    private AlertDialog mAlertDialog, mChoiceStockHouseDialog;
    /**
     * pageFlag is one of "product", "iorecord" or "inout" and decides which list
     * getInfoFromFirstPage and RefreshData act on.
     */
    private String shopName, pageFlag;
    private ChoiceStockHouseAdapter mChoiceStockHouseAdapter;
    private AlertDialog.Builder builder;
    private SuperUtil mSuperUtil;
    private StockIorecordChangeAdapter stockChangeAdapter;
    private String salesuserid;
    private Boolean isSearch, isAvailible;
    private SwipeListViewUtil mSwipeListViewUtil;
    private SwipeRefreshLayout srlPro, srlIorecord;
    /**
     * Shared SuperUtil callbacks for every paged fetch: success, failure, and the end-of-data
     * signal used to remove the footer.
     */
    private Superfluity showOrderSuperfluity, failshowSuperfluity, upDateSuperfluity, pageSuperfluity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: initVars builds the adapters that setListeners (inside
        // initViews) attaches, and initVarsAfter creates the callbacks that the first fetch in
        // getInfoFromFirstPage passes on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_mag);
        ExitApplication.getInstance().addActivity(this);
        context = getApplicationContext();
        // The logged-in user's shop name and id come from the private "Jiancai" preferences; an
        // empty shop name is still sent as is.
        sp = context.getSharedPreferences("Jiancai", context.MODE_PRIVATE);
        salesuserid = sp.getString("id", "");
        initVars();
        initViews();
        initVarsAfter();
        initProSoapAttrs();
        getInfoFromFirstPage();
        // Gives each product row two swipe actions, labelled out-stock and in-stock; their taps
        // reach doSomeThingAtOne in initVarsAfter.
        mSwipeListViewUtil.initTwoSwipListView(context, lvStockPro, "出库", "入库");
        // Read after the first fetch, so the list loads either way; the flag only gates taps on
        // rows, swipe actions and the add button.
        isAvailible = SharedPreferencesUtil.getBooleanInfoBySp(context, "isavailable");
    }

    /**
     * Creates the lists, adapters and helpers before any view uses them; initlv also builds the
     * reusable warehouse-choice dialog parts.
     */
    private void initVars() {
        White = getResources().getColor(R.color.white);
        Blue = getResources().getColor(R.color.blue);
        shopName = sp.getString("shopname", "");
        // The screen opens on the product tab, matching btStockPro being selected in initViews.
        pageFlag = "product";
        mStockUtil = new StockUtil();
        stockProInfos = new ArrayList<>();
        stockIorecordInfos = new ArrayList<>();
        stockHouseInfos = new ArrayList<>();
        stockHouseOfProInfos = new ArrayList<>();
        mStockProAdapter = new StockProAdapter(context, stockProInfos);
        mStockIorecordAdapter = new StockIorecordAdapter(context, stockIorecordInfos);
        isSearch = false;
        mCalendar = Calendar.getInstance();
        mSuperUtil = new SuperUtil();
        infos = new ArrayList<>();
        initlv();
    }

    /**
     * Resets the product filters to defaults: no keyword, all warehouses (stockid "0"), first
     * page, sorted by product name descending.
     */
    private void initProSoapAttrs() {
        searchkey = "";
        stockid = "0";
        pageindex = "1";
        orderby = "PRODUCTNAME DESC";
    }

    /**
     * Resets the record filters for the all-records view: any warehouse, any product, the widest
     * date range and bymode "0".
     */
    private void initIoSoapAttrs() {
        stockid = "0";
        stockidIo = "0";
        shopprodid = "0";
        pageindex = "1";
        begin = "1900-1-1";
        end = "2100-1-1";
        bymode = "0";
    }

    /**
     * Resets the in/out filters but leaves bymode alone, because the caller sets bymode to "3" or
     * "2" right after.
     */
    private void initInOrOutSoapAttrs() {
        stockid = "0";
        shopprodid = "0";
        pageindex = "1";
        begin = "1900-1-1";
        end = "2100-1-1";

    }

    /**
     * Looks up the views; the records list starts hidden, so only the product tab shows at launch.
     */
    private void initViews() {
        llTag = (LinearLayout) findViewById(R.id.li_stock_mag_tag);
        btStockPro = (Button) findViewById(R.id.bt_stock_pro);
        btStockPro.setSelected(true);
        btStockIorecord = (Button) findViewById(R.id.bt_stock_inoutrecord);
        ivBack = (ImageView) findViewById(R.id.iv_stock_mag_back);
        ivSearch = (ImageView) findViewById(R.id.iv_stock_mag_search);
        ivAdd = (ImageView) findViewById(R.id.iv_stock_mag_add);
        tvStockClass = (TextView) findViewById(R.id.srtv_sort_stock_class);
        tvStockName = (TextView) findViewById(R.id.srtv_sort_stock_name);
        tvStockBrand = (TextView) findViewById(R.id.bttv_sort_stock_brand);
        tvStockHouse = (TextView) findViewById(R.id.tv_choice_stock_house);
        lvStockPro = (RefreshLoadMoreListView) findViewById(R.id.smlv_stock_pro);
        lvStockIorecord = (RefreshLoadMoreListView) findViewById(R.id.lv_stock_iorecord);
        lvStockIorecord.setVisibility(View.GONE);
        llInoutRecord = (LinearLayout) findViewById(R.id.li_stock_mag_inouttag);
        tvInoutRecord = (TextView) findViewById(R.id.tv_choice_inoutrecord);
        srlPro = (SwipeRefreshLayout) findViewById(R.id.srl_stock_pro);
        srlPro.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        srlIorecord = (SwipeRefreshLayout) findViewById(R.id.srl_stock_iorecord);
        srlIorecord.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        setListeners();
    }

    private void initVarsAfter() {
        // Swipe action handler for product rows. The int flag and pos used here are members of
        // SwipeListViewUtil and shadow the activity's String flag. Action 0 loads the product's
        // warehouses and then opens the choice dialog in out-stock mode. Action 1 opens the
        // add-stock-by-product screen with request code 4.
        mSwipeListViewUtil = new SwipeListViewUtil() {
            @Override
            protected void doSomeThingAtOne() {
                if (isAvailible) {
                    if (flag == 0) {
                        opflag = "outStock";
                        getStockHouseOfPro(pos);
                    } else if (flag == 1) {
                        HashMap<String, String> hashmap = stockProInfos.get(pos);
                        // Builds a display label from name, brand and model joined by dashes, e.g.
                        // "Tile-Acme-A1"; each value is trimmed, so a missing key would fail here.
                        String shopProName = hashmap.get("PRODUCTNAME").trim() + "-" + hashmap.get("PRODUCTBRAND").trim() + "-" + hashmap.get("PRODUCTMODEL").trim();
                        Intent intent = new Intent(StockMagActivity.this, StockAddStockByProActivity.class);
                        intent.putExtra("shopproid", hashmap.get("SHOPPRODUCTID").trim());
                        intent.putExtra("shopproname", shopProName);
                        intent.putExtra("shopproclass", hashmap.get("PRODUCTCLASS").trim());
                        startActivityForResult(intent, 4);
                    }
                } else {
                    ToastUtil.showAvailible(context);
                }
            }
        };

        // Success callback for the unpaged product reload in showStockProducts.
        mStockProSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                mStockProAdapter.notifyDataSetChanged();
            }
        };

        mRecordSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                mStockIorecordAdapter.notifyDataSetChanged();
            }
        };

        // On a failed record fetch the adapter is also re-attached, which redraws the list from
        // whatever stockIorecordInfos holds.
        mFailRecordSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                mStockIorecordAdapter.notifyDataSetChanged();
                lvStockIorecord.setAdapter(mStockIorecordAdapter);
            }
        };

        // Runs after getStockHouseOfPro has filled stockHouseOfProInfos, so the dialog opens with
        // the product's warehouses already in its adapter.
        mStockHouseOfProSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                showChoiceStockHouseDialog();
            }
        };

        addShowSuperfluity();
    }

    /**
     * The dialog is built once and then reused, because its content is the single
     * lvChoiceStockHouse, which can have only one parent; later calls just show it again with
     * fresh adapter data.
     */
    private void showChoiceStockHouseDialog() {
        if (mChoiceStockHouseDialog == null) {
            builder.setTitle("请选择仓库").setView(lvChoiceStockHouse);
            mChoiceStockHouseDialog = builder.create();
            mChoiceStockHouseDialog.show();
        } else {
            mChoiceStockHouseDialog.show();
        }
    }

    private void initlv() {
        // The builder and list view are kept in fields so showChoiceStockHouseDialog can build the
        // dialog later from them.
        builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        lvChoiceStockHouse = new ListView(context);
        mChoiceStockHouseAdapter = new ChoiceStockHouseAdapter(context, stockHouseOfProInfos);
        lvChoiceStockHouse.setAdapter(mChoiceStockHouseAdapter);
        lvChoiceStockHouse.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // opflag was set by whichever path opened the dialog: "detail" from a row tap on a
                // class-1 product, "outStock" from swipe action 0. Any other value does nothing,
                // and the dialog stays open.
                switch (opflag) {
                    case "detail":
                        Intent proIntent = new Intent(StockMagActivity.this, StockProDetailActivity.class);
                        String prodStockid = stockHouseOfProInfos.get(position).get("PRODSTOCKID");
                        proIntent.putExtra("prodStockid", prodStockid);
                        // Request code 2 reloads the product list unpaged when the detail screen
                        // returns result 1.
                        startActivityForResult(proIntent, 2);
                        mChoiceStockHouseDialog.dismiss();
                        break;
                    case "outStock":
                        Intent outIntent = new Intent(StockMagActivity.this, StockOutActivity.class);
                        HashMap<String, String> hashMap = stockHouseOfProInfos.get(position);
                        outIntent.putExtra("stockid", hashMap.get("STOCKID"));
                        outIntent.putExtra("shopproductid", hashMap.get("SHOPPRODID"));
                        outIntent.putExtra("prostockid", hashMap.get("PRODSTOCKID"));
                        // Request code 3 is also used by the add-stock screen; a result of 1
                        // resets the product filters and reloads page one.
                        startActivityForResult(outIntent, 3);
                        mChoiceStockHouseDialog.dismiss();
                        break;
                }
            }
        });
    }

    private void setListeners() {
        btStockPro.setOnClickListener(this);
        btStockIorecord.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        tvStockClass.setOnClickListener(this);
        tvStockName.setOnClickListener(this);
        tvStockBrand.setOnClickListener(this);
        tvStockHouse.setOnClickListener(this);
        lvStockPro.setOnItemClickListener(this);
        lvStockPro.setAdapter(mStockProAdapter);
        lvStockPro.setRefresh(this);
        lvStockIorecord.setOnItemClickListener(this);
        lvStockIorecord.setAdapter(mStockIorecordAdapter);
        lvStockIorecord.setRefresh(this);
        tvInoutRecord.setOnClickListener(this);
        srlPro.setOnRefreshListener(this);
        srlIorecord.setOnRefreshListener(this);

    }

    @Override
    public void onClick(View v) {
        // Tab buttons switch pageFlag, the visible containers and the default filters, then reload
        // page one; the sort headers and filter labels open popups that change one filter and
        // reload.
        switch (v.getId()) {
            case R.id.iv_stock_mag_back:
                finish();
                break;
            case R.id.iv_stock_mag_add:
                if (isAvailible) {
                    showAddDialog();
                } else {
                    ToastUtil.showAvailible(context);
                }
                break;
            case R.id.iv_stock_mag_search:
                // The search choice depends on the active tab: a keyword dialog for products, or a
                // menu of product, warehouse or date filters for records.
                if (pageFlag == "product") {
                    showSetSearchProDialog();
                } else if (pageFlag == "iorecord") {
                    // The record filter label is reset first, since a new search replaces the
                    // record-type choice shown there.
                    tvInoutRecord.setText("所有记录");
                    showSetSearchIorecordDialog();
                }
                break;
            case R.id.bt_stock_pro:
                pageFlag = "product";
                btStockPro.setSelected(true);
                btStockPro.setTextColor(White);
                btStockIorecord.setSelected(false);
                btStockIorecord.setTextColor(Blue);
                llTag.setVisibility(View.VISIBLE);
                llInoutRecord.setVisibility(View.GONE);
                ivAdd.setVisibility(View.VISIBLE);
                lvStockPro.setVisibility(View.VISIBLE);
                lvStockIorecord.setVisibility(View.VISIBLE);
                srlPro.setVisibility(View.VISIBLE);
                srlIorecord.setVisibility(View.GONE);
                // Switching tabs always resets that tab's filters, so a keyword or warehouse
                // chosen earlier is dropped.
                initProSoapAttrs();
                getInfoFromFirstPage();
                break;
            case R.id.bt_stock_inoutrecord:
                pageFlag = "iorecord";
                btStockPro.setSelected(false);
                btStockPro.setTextColor(Blue);
                btStockIorecord.setSelected(true);
                btStockIorecord.setTextColor(White);
                llTag.setVisibility(View.GONE);
                llInoutRecord.setVisibility(View.VISIBLE);
                ivAdd.setVisibility(View.GONE);
                lvStockPro.setVisibility(View.GONE);
                lvStockIorecord.setVisibility(View.VISIBLE);
                srlPro.setVisibility(View.GONE);
                srlIorecord.setVisibility(View.VISIBLE);
                // initIoSoapAttrs also sets bymode "0", so the records tab opens showing all
                // record types.
                initIoSoapAttrs();
                getInfoFromFirstPage();
                break;
            case R.id.srtv_sort_stock_class:
                showStockMagPopupwindow(tvStockClass, "PRODUCTCLASS");
                break;
            case R.id.srtv_sort_stock_name:
                showStockMagPopupwindow(tvStockName, "PRODUCTNAME");
                break;
            case R.id.bttv_sort_stock_brand:
                showStockMagPopupwindow(tvStockBrand, "PRODUCTBRAND");
                break;
            case R.id.tv_choice_stock_house:
                showPopupwindow(context, tvStockHouse);
                break;
            case R.id.tv_choice_inoutrecord:
                showRecordPopupwindow(context, tvInoutRecord);
                break;
        }
    }

    /**
     * A one-item menu; choosing it opens the add-stock screen with request code 3, so a successful
     * return reloads the product list.
     */
    private void showAddDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(StockMagActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("添加").setItems(new String[]{"添加库存"}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent intent = new Intent(StockMagActivity.this, StockAddStockActivity.class);
                        startActivityForResult(intent, 3);
                        break;
                }
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The dialog is kept in mAlertDialog; the date dialog built later in showSetTimeDialog
     * overwrites it.
     */
    private void showSetSearchIorecordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(StockMagActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("设置搜索方式").setItems(new String[]{"产品名称", "仓库列表", "时间筛选"}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent intent = new Intent(StockMagActivity.this, ChoiceProductActivity.class);
                        // Request code 1: ChoiceProductActivity returns the chosen product id as
                        // "proId", which onActivityResult stores in shopprodid before reloading.
                        startActivityForResult(intent, 1);
                        break;
                    case 1:
                        showPopupwindowInCenter(context);
                        break;
                    case 2:
                        showSetTimeDialog();
                        break;
                    default:
                        break;
                }
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * The keyword is trimmed; an empty result clears the search. Page one is reloaded with the
     * current sort and warehouse.
     */
    private void showSetSearchProDialog() {
        final EditText editText = new EditText(this);
        editText.setBackgroundResource(R.drawable.bg_edittext_gray);
        AlertDialog.Builder builder = new AlertDialog.Builder(StockMagActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("设置关键字").setView(editText).setPositiveButton("搜索", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                searchkey = editText.getText().toString().trim();
                getInfoFromFirstPage();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The start and end buttons each open a date picker and set flag, so onDateSet knows which
     * bound was picked. The dialog is kept in mAlertDialog so onDateSet can relabel a button and
     * dismiss it.
     */
    private void showSetTimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(StockMagActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("设置搜索时间段").setPositiveButton("结束时间", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // showDataPickerDialog only shows the picker; flag is set on the next line, before
                // any date can be chosen, so onDateSet still reads the right value.
                showDataPickerDialog();
                flag = "end";
                try {
                    // Reads the dialog superclass's private mShowing field by reflection so the
                    // button tap does not close the dialog; any lookup failure is only printed.
                    Field field = dialog.getClass().getSuperclass()
                            .getDeclaredField("mShowing");
                    field.setAccessible(true);
                    // 将mShowing变量设为true，系统会关闭对话框
                    field.set(dialog, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setNegativeButton("开始时间", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDataPickerDialog();
                flag = "start";
                try {
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    // 将mShowing变量设为false，对话框保持显示
                    field.set(dialog, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Show date picker
     */
    public void showDataPickerDialog() {
        // The picker starts at the date held by mCalendar, which is taken once in initVars.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, this, mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * 显示产品库存
     */
    private void showStockProducts() {
        // Column names read from each returned row; the request asks for no paging (ispager "0")
        // and uses the current keyword, sort and warehouse.
        String[] soapKeys = {"AMOUNT", "PRODSTOCKID", "SHOPPRODID", "STOCKAMOUNT", "STOCKMEMO", "STOCKDES", "SHOPPRODUCTID", "PRODUCTCLASS", "PRODUCTNAME", "PRODUCTBRAND",
                "PRODUCTMODEL", "UNITOFMEASURE", "PRODUCTMEMO", "STOCKID", "SHOPNAME", "STOCKNAME", "SMEMO", "STOCKSTATUS", "PNAME"};
        HashMap<String, String> soapAttrs = new HashMap<>();
        String[] addSoapKeys = {"shopname", "ispager", "pagesize", "pageindex", "searchkey", "orderby", "stockid"};
        String[] addValues = {shopName, "0", "0", "0", searchkey, orderby, stockid};
        for (int i = 0; i < addSoapKeys.length; i++) {
            soapAttrs.put(addSoapKeys[i], addValues[i]);
        }
        mStockUtil.setSuperfluity(mStockProSuperfluity);
        mStockUtil.getStockPro(soapAttrs, stockProInfos, soapKeys);
    }

    /**
     * 显示出入库记录
     */
    private void showIorecords() {
        // Unpaged request for all record types; bymode is always "0" here and the warehouse filter
        // is stockidIo.
        String[] soapKeys = {"RECORDID", "SHOPNAME", "OPUSERID", "SHOWNAME", "SHOPPRODID", "STOCKDATE", "STOCKID",
                "STOCKNAME", "CREATETIME", "RMEMO", "PRODSTOCKID", "RELORDERPRODID", "STYLE",
                "PRODUCT", "QUANTITY", "UNIT", "AMOUNT1", "AMOUNT", "PRODUCTCLASS", "PRODUCTMEMO"};
        HashMap<String, String> soapAttrs = new HashMap<>();
        String[] addSoapKeys = {"stockid", "shopprodid", "ispager", "pagesize", "pageindex", "shopname", "begin", "end", "bymode"};
        String[] addValues = {stockidIo, shopprodid, "0", "0", "0", shopName, begin, end, "0"};
        for (int i = 0; i < addSoapKeys.length; i++) {
            soapAttrs.put(addSoapKeys[i], addValues[i]);
        }
        mStockUtil.setSuperfluity(mRecordSuperfluity);
        mStockUtil.setFailSuperfluity(mFailRecordSuperfluity);
        mStockUtil.getIoRecord(soapAttrs, stockIorecordInfos, soapKeys);
    }

    /**
     * Opens Asc/Desc choices under a column header. tag is the server column name, so picking Asc
     * on the name header sets orderby to "PRODUCTNAME ASC" and reloads page one.
     */
    private void showStockMagPopupwindow(TextView tv, final String tag) {
        View mPopUpWindowView = getLayoutInflater().inflate(R.layout.order_mag_popupwindow, null, false);
        tvMagPopupAsc = (TextView) mPopUpWindowView.findViewById(R.id.tv_ormag_popup_asc);
        tvMagPopupDesc = (TextView) mPopUpWindowView.findViewById(R.id.tv_ormag_popup_desc);
        tvMagPopupAsc.setText("升序");
        tvMagPopupDesc.setText("降序");
        final PopupWindow pw = new PopupWindow(mPopUpWindowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        pw.setContentView(mPopUpWindowView);
        // A background drawable is needed for outside touches to dismiss the popup; a null bitmap
        // makes it see-through.
        pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        pw.setFocusable(false);
        pw.setOutsideTouchable(true);
        pw.showAsDropDown(tv);
        tvMagPopupAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderby = tag + " ASC";
                getInfoFromFirstPage();
                pw.dismiss();
            }
        });
        tvMagPopupDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderby = tag + " DESC";
                getInfoFromFirstPage();
                pw.dismiss();
            }
        });
    }

    /**
     * 显示仓库列表
     */
    private void showStockHouse() {
        // Loads every warehouse of the shop into stockHouseInfos; mStockHouseSuperfluity must
        // already exist, which both popup methods make sure of before calling.
        String[] soapKeys = {"STOCKID", "SHOPNAME", "STOCKNAME", "SMEMO", "STOCKSTATUS"};
        HashMap<String, String> soapAttrs = new HashMap<>();
        String[] addSoapKeys = {"shopname"};
        String[] addValues = {shopName};
        for (int i = 0; i < addSoapKeys.length; i++) {
            soapAttrs.put(addSoapKeys[i], addValues[i]);
        }
        mStockUtil.setSuperfluity(mStockHouseSuperfluity);
        mStockUtil.getStockHouse(context, soapAttrs, stockHouseInfos, soapKeys);
    }

    /**
     * 显示该产品所属的仓库
     *
     * @param position
     */
    private void getStockHouseOfPro(int position) {
        // Column names for the product's per-warehouse stock rows; they fill stockHouseOfProInfos
        // for the choice dialog.
        String[] soapKeys = {"PRODSTOCKID", "SHOPNAME", "SHOPPRODID", "STOCKAMOUNT", "STOCKMEMO", "STOCKDES", "STOCKID", "STOCKNAME", "UNITOFMEASURE"};
        // The product is looked up by its SHOPPRODID in the tapped row, so position must be a
        // valid index into stockProInfos.
        String shopproId = stockProInfos.get(position).get("SHOPPRODID");
        HashMap<String, String> soapAttrs = new HashMap<>();
        String[] addSoapKeys = {"shopname", "shopprodid"};
        String[] addValues = {shopName, shopproId};
        for (int i = 0; i < addSoapKeys.length; i++) {
            soapAttrs.put(addSoapKeys[i], addValues[i]);
        }
        mStockUtil.setSuperfluity(mStockHouseOfProSuperfluity);
        mStockUtil.getStockHouseOfPro(context, soapAttrs, stockHouseOfProInfos, soapKeys);
    }

    /**
     * 显示仓库列表
     *
     * @param context
     * @param tv
     */
    private void showPopupwindow(final Context context, final TextView tv) {
        // Warehouse filter for the product tab. The popup is inflated anew each time and
        // lvStockHouse points at the new list. The callback is created only once but reads the
        // field, so it fills the newest list.
        View mPopUpWindowView = getLayoutInflater().inflate(R.layout.popupwindow_with_all_stock, null, false);
        lvStockHouse = (ListView) mPopUpWindowView.findViewById(R.id.lv_items);
        tvAllStockHouse = (TextView) mPopUpWindowView.findViewById(R.id.tv_all);
        if (mStockHouseSuperfluity == null) {
            mStockHouseSuperfluity = new Superfluity() {
                @Override
                public void doMoreThings() {
                    lvStockHouse.setAdapter(new ItemAdapter(stockHouseInfos, context,
                            "STOCKNAME"));
                }
            };
        }
        // The fetch starts before the popup is shown; the list gets its adapter when the callback
        // runs.
        showStockHouse();
        final PopupWindow pw = new PopupWindow(mPopUpWindowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        pw.setContentView(mPopUpWindowView);
        pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        pw.setFocusable(true);
        pw.setOutsideTouchable(false);
        pw.showAsDropDown(tv);
        lvStockHouse.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a warehouse shows its trimmed name on the header, sets stockid and
                // reloads page one; "all" sets stockid back to "0".
                tv.setText((stockHouseInfos.get(position)).get("STOCKNAME").trim());
                stockid = stockHouseInfos.get(position).get("STOCKID");
                getInfoFromFirstPage();
                pw.dismiss();
            }
        });
        tvAllStockHouse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tv.setText("所有仓库");
                stockid = "0";
                getInfoFromFirstPage();
                pw.dismiss();
            }
        });
    }

    /**
     * Record-type filter. "All" and the in/out choices reload this screen with different pageFlag
     * and bymode; the transfer choice opens a separate screen with the current record filters and
     * leaves this list unchanged.
     */
    private void showRecordPopupwindow(final Context context, final TextView tv) {
        View mPopUpWindowView = getLayoutInflater().inflate(R.layout.order_search_popupwindow, null, false);
        final ListView lv = (ListView) mPopUpWindowView.findViewById(R.id.lv_order_search_popupwidow);
        String[] status = {"全部记录", "出库记录", "入库记录", "调库记录"};
        OrderSearchPopAdapter mOrderSearchPopAdapter = new OrderSearchPopAdapter(status, false, context);
        lv.setAdapter(mOrderSearchPopAdapter);
        final PopupWindow pw = new PopupWindow(mPopUpWindowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        pw.setContentView(mPopUpWindowView);
        pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        pw.setFocusable(true);
        pw.setOutsideTouchable(false);
        pw.showAsDropDown(tv);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Branching is on the displayed text, so these labels must match the strings in
                // the status array exactly.
                String selectedItem = lv.getItemAtPosition(position).toString();
                tv.setText(selectedItem);
                switch (selectedItem) {
                    case "全部记录":
                        pageFlag = "iorecord";
                        initIoSoapAttrs();
                        getInfoFromFirstPage();
                        break;
                    case "出库记录":
                        // The in/out views use pageFlag "inout", which routes fetches to the
                        // in/out service with bymode "3" or "2" and the stockid filter.
                        pageFlag = "inout";
                        initInOrOutSoapAttrs();
                        bymode = "3";
                        getInfoFromFirstPage();
                        break;
                    case "入库记录":
                        pageFlag = "inout";
                        initInOrOutSoapAttrs();
                        bymode = "2";
                        getInfoFromFirstPage();
                        break;
                    case "调库记录":
                        Intent intent = new Intent(StockMagActivity.this, StockChangeStockActivity.class);
                        intent.putExtra("stockidIo", stockidIo);
                        intent.putExtra("shopprodid", shopprodid);
                        intent.putExtra("begin", begin);
                        intent.putExtra("end", end);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                pw.dismiss();
            }
        });
    }

    /**
     * 选择库房
     *
     * @param context
     */
    private void showPopupwindowInCenter(final Context context) {
        // Same warehouse list as showPopupwindow, but centred, 500 px wide and setting stockidIo,
        // the warehouse filter used by the all-records fetch.
        View mPopUpWindowView = getLayoutInflater().inflate(R.layout.popupwindow_with_all_stock, null, false);
        lvStockHouse = (ListView) mPopUpWindowView.findViewById(R.id.lv_items);
        tvAllStockHouse = (TextView) mPopUpWindowView.findViewById(R.id.tv_all);
        if (mStockHouseSuperfluity == null) {
            mStockHouseSuperfluity = new Superfluity() {
                @Override
                public void doMoreThings() {
                    lvStockHouse.setAdapter(new ItemAdapter(
                            stockHouseInfos, context,
                            "STOCKNAME"));
                }
            };
        }
        showStockHouse();
        final PopupWindow pw = new PopupWindow(mPopUpWindowView, 500, LayoutParams.WRAP_CONTENT, true);
        pw.setContentView(mPopUpWindowView);
        pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        pw.setFocusable(true);
        pw.setOutsideTouchable(false);
        pw.showAtLocation((View) findViewById(R.id.lv_stock_iorecord),
                Gravity.CENTER, 0, 0);
        lvStockHouse.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                stockidIo = stockHouseInfos.get(position).get("STOCKID");
                getInfoFromFirstPage();
                pw.dismiss();
            }
        });
        tvAllStockHouse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stockidIo = "0"; // 所有仓库
                getInfoFromFirstPage();
                pw.dismiss();
            }
        });
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // monthOfYear is zero-based, so it is shifted by one: a picked month of 2 and day of 5
        // give a string ending "-3-5". Picking a start date only stores it; picking an end date
        // also reloads page one and closes the date dialog.
        switch (flag) {
            case "start":
                begin = Integer.toString(year) + "-"
                        + Integer.toString(monthOfYear + 1) + "-"
                        + Integer.toString(dayOfMonth);
                mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setText(begin);
                break;
            case "end":
                end = Integer.toString(year) + "-"
                        + Integer.toString(monthOfYear + 1) + "-"
                        + Integer.toString(dayOfMonth);
                mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setText(end);
                getInfoFromFirstPage();
                mAlertDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results come back keyed by request code: 1 sets the product filter, 3 resets the product
        // filters and reloads, 2 and 4 reload products unpaged. A resultCode other than 1 leaves
        // the list as it was.
        if (requestCode == 1) {
            if (resultCode == 1) {
                // getExtras is read straight away, so a result of 1 must come with extras holding
                // "proId".
                shopprodid = data.getExtras().getString("proId");
                getInfoFromFirstPage();
            }
        } else if (requestCode == 3) {
            if (resultCode == 1) {
                initProSoapAttrs();
                getInfoFromFirstPage();
            }
        } else if (requestCode == 2) {
            if (resultCode == 1) {
                showStockProducts();
            }
        } else if (requestCode == 4) {
            if (resultCode == 1) {
                showStockProducts();
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row taps are ignored when the account is not available, and a toast is shown instead.
        if (isAvailible) {
            switch (pageFlag) {
                case "product":
                    // PRODUCTCLASS "1" products can be held in several warehouses, so the user
                    // picks one first; class "0" opens the detail screen straight from the row's
                    // PRODSTOCKID. Other values do nothing.
                    if ("1".equals(stockProInfos.get(position).get("PRODUCTCLASS"))) {
                        opflag = "detail";
                        getStockHouseOfPro(position);
                    } else if ("0".equals(stockProInfos.get(position).get("PRODUCTCLASS"))) {
                        Intent proIntent = new Intent(this, StockProDetailActivity.class);
                        String prodStockid = stockProInfos.get(position).get("PRODSTOCKID");
                        proIntent.putExtra("prodStockid", prodStockid);
                        startActivityForResult(proIntent, 2);
                    }
                    break;
                case "iorecord":
                    // STYLE is passed as "IsIn" for the detail screen, alongside the warehouse and
                    // operator names.
                    Intent ioIntent = new Intent(this, StockIorecordDetailActivity.class);
                    HashMap<String, String> tHash = stockIorecordInfos.get(position);
                    ioIntent.putExtra("recordid", tHash.get("RECORDID"));
                    ioIntent.putExtra("IsIn", tHash.get("STYLE"));
                    ioIntent.putExtra("stockname", tHash.get("STOCKNAME"));
                    ioIntent.putExtra("opname", tHash.get("SHOWNAME"));
                    startActivity(ioIntent);
                    // Taps in the "inout" view match neither case and open nothing.
                    break;
            }
        } else {
            ToastUtil.showAvailible(context);
        }
    }

    /**
     * Unpaged in/out request. It uses its own local callbacks, and its row columns add two
     * related-record ids that the all-records fetch does not read.
     */
    private void showInOrOutRecord() {
        String[] attrKeys = {"stockid", "shopprodid", "ispager", "pagesize", "pageindex", "shopname", "begin", "end", "bymode"};
        String[] attrValues = {stockid, shopprodid, "0", "0", "0", shopName, begin, end, bymode};
        String[] soapKeys = {"RECORDID", "SHOPNAME", "OPUSERID", "SHOWNAME", "SHOPPRODID", "STOCKDATE", "STOCKID", "STOCKNAME",
                "CREATETIME", "RMEMO", "PRODSTOCKID", "RELORDERPRODID", "RELINSTALLRID", "RELSERVICERID",
                "STYLE", "PRODUCT", "QUANTITY", "UNIT", "AMOUNT1", "AMOUNT", "PRODUCTCLASS", "PRODUCTMEMO"};
        Superfluity superfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                mStockIorecordAdapter.notifyDataSetChanged();
            }
        };
        Superfluity faileSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                mStockIorecordAdapter.notifyDataSetChanged();
            }
        };
        mSuperUtil.setSuperfluity(superfluity);
        mSuperUtil.setFailSuperfluity(faileSuperfluity);
        mSuperUtil.getListNew(attrKeys, attrValues, soapKeys, stockIorecordInfos, "GetRecordInfoInAndOut");
    }

    /**
     * Fetches one page of ten product rows for pageindex and appends it to stockProInfos through
     * SuperUtil; the shared callbacks then decide from pageFlag which list to update.
     */
    private void showStockProductsByPage() {
        String[] soapKeys = {"AMOUNT", "PRODSTOCKID", "SHOPPRODID", "STOCKAMOUNT", "STOCKMEMO", "STOCKDES", "SHOPPRODUCTID", "PRODUCTCLASS", "PRODUCTNAME", "PRODUCTBRAND",
                "PRODUCTMODEL", "UNITOFMEASURE", "PRODUCTMEMO", "STOCKID", "SHOPNAME", "STOCKNAME", "SMEMO", "STOCKSTATUS", "PNAME"};
        String[] attrKeys = {"shopname", "ispager", "pagesize", "pageindex", "searchkey", "orderby", "stockid"};
        String[] attrValues = {shopName, "1", "10", pageindex, searchkey, orderby, stockid};
        mSuperUtil.setSuperfluity(showOrderSuperfluity);
        mSuperUtil.setFailSuperfluity(failshowSuperfluity);
        mSuperUtil.setmPageSuperfluity(pageSuperfluity);
        mSuperUtil.getListNewByPage(attrKeys, attrValues, soapKeys, stockProInfos, "GetProdStockInfoNew");

    }

    /**
     * Paged all-records request: warehouse filter stockidIo, with bymode as last set
     * (initIoSoapAttrs sets it to "0").
     */
    private void showIoRecordByPage() {
        String[] attrKeys = {"stockid", "shopprodid", "ispager", "pagesize", "pageindex", "shopname", "begin", "end", "bymode"};
        String[] attrValues = {stockidIo, shopprodid, "1", "10", pageindex, shopName, begin, end, bymode};
        String[] soapKeys = {"RECORDID", "SHOPNAME", "OPUSERID", "SHOWNAME", "SHOPPRODID", "STOCKDATE", "STOCKID",
                "STOCKNAME", "CREATETIME", "RMEMO", "PRODSTOCKID", "RELORDERPRODID",
                "STYLE", "PRODUCT", "QUANTITY", "UNIT", "AMOUNT1", "AMOUNT", "PRODUCTCLASS", "PRODUCTMEMO"};
        mSuperUtil.setSuperfluity(showOrderSuperfluity);
        mSuperUtil.setFailSuperfluity(failshowSuperfluity);
        mSuperUtil.setmPageSuperfluity(pageSuperfluity);
        mSuperUtil.getListNewByPage(attrKeys, attrValues, soapKeys, stockIorecordInfos, "GetRecordInfoNew");
    }

    /**
     * Paged in/out request: warehouse filter stockid, with bymode "3" or "2" from the record-type
     * popup.
     */
    private void showInOrOutRecordByPage() {
        String[] attrKeys = {"stockid", "shopprodid", "ispager", "pagesize", "pageindex", "shopname", "begin", "end", "bymode"};
        String[] attrValues = {stockid, shopprodid, "1", "10", pageindex, shopName, begin, end, bymode};
        String[] soapKeys = {"RECORDID", "SHOPNAME", "OPUSERID", "SHOWNAME", "SHOPPRODID", "STOCKDATE", "STOCKID", "STOCKNAME",
                "CREATETIME", "RMEMO", "PRODSTOCKID", "RELORDERPRODID", "RELINSTALLRID", "RELSERVICERID",
                "STYLE", "PRODUCT", "QUANTITY", "UNIT", "AMOUNT1", "AMOUNT", "PRODUCTCLASS", "PRODUCTMEMO"};
        mSuperUtil.setSuperfluity(showOrderSuperfluity);
        mSuperUtil.setFailSuperfluity(failshowSuperfluity);
        mSuperUtil.setmPageSuperfluity(pageSuperfluity);
        mSuperUtil.getListNewByPage(attrKeys, attrValues, soapKeys, stockIorecordInfos, "GetRecordInfoInAndOut");
    }

    /**
     * Builds the three shared callbacks. Each reads pageFlag when it runs, not when the request
     * was made.
     */
    private void addShowSuperfluity() {
        showOrderSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                if ("product".equals(pageFlag)) {
                    srlPro.setRefreshing(false);
                    mStockProAdapter.notifyDataSetChanged();
                    // A row count that is not a multiple of ten means the last page was short, so
                    // there is nothing more to load: 23 rows gives 23 % 10 = 3 and the footer is
                    // removed. An exact multiple keeps the footer until a further page comes back
                    // empty.
                    if (stockProInfos.size() % 10 != 0) {
                        lvStockPro.removeFooterview();
                    }
                } else if ("iorecord".equals(pageFlag) || "inout".equals(pageFlag)) {
                    srlIorecord.setRefreshing(false);
                    mStockIorecordAdapter.notifyDataSetChanged();
                    if (stockIorecordInfos.size() % 10 != 0) {
                        lvStockIorecord.removeFooterview();
                    }
                }
            }
        };
        failshowSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                // On failure both spinners stop, because the callback does not know which list
                // started the request.
                srlPro.setRefreshing(false);
                srlIorecord.setRefreshing(false);
            }
        };
        // End-of-data signal from SuperUtil; it removes the load-more footer from the list of the
        // current tab.
        pageSuperfluity = new Superfluity() {

            @Override
            public void doMoreThings() {
                if ("product".equals(pageFlag)) {
                    lvStockPro.removeFooterview();
                } else if ("iorecord".equals(pageFlag) || "inout".equals(pageFlag)) {
                    lvStockIorecord.removeFooterview();
                }
            }
        };
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh on either list resets the keyword, product warehouse and sort, then
        // reloads page one of the current tab. Record filters held in stockidIo, shopprodid, the
        // dates and bymode are kept.
        initProSoapAttrs();
        getInfoFromFirstPage();
    }

    @Override
    public void RefreshData() {
        // Advances pageindex with StringUtil.getNextIndex before the fetch, so each load-more call
        // asks for the following page of ten.
        pageindex = StringUtil.getNextIndex(pageindex);
        if ("product".equals(pageFlag)) {
            showStockProductsByPage();
        } else if ("iorecord".equals(pageFlag)) {
            showIoRecordByPage();
        } else if ("inout".equals(pageFlag)) {
            showInOrOutRecordByPage();
        }
    }

    /**
     * Starts a fresh list: page "1", empty backing list, footer restored so load-more works again,
     * adapter told at once so old rows disappear before the new fetch returns.
     */
    private void getInfoFromFirstPage() {
        pageindex = "1";
        if ("product".equals(pageFlag)) {
            stockProInfos.clear();
            lvStockPro.addFooterview();
            mStockProAdapter.notifyDataSetChanged();
            showStockProductsByPage();
        } else if ("iorecord".equals(pageFlag)) {
            stockIorecordInfos.clear();
            lvStockIorecord.addFooterview();
            mStockIorecordAdapter.notifyDataSetChanged();
            showIoRecordByPage();
        } else if ("inout".equals(pageFlag)) {
            stockIorecordInfos.clear();
            lvStockIorecord.addFooterview();
            mStockIorecordAdapter.notifyDataSetChanged();
            showInOrOutRecordByPage();
        }
    }
}
