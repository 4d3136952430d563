/*
 * Runs the customer-management screen with two tabs, each a paged, pull-to-refresh list: intent
 * customers (flag 0, class "0") and deal customers (flag 1, class "1"). Clicks, the search box,
 * the date pickers and the sort pop-ups change the shared filter fields and then call
 * getInfoFromFirstPage, which clears the active list and asks the shared SuperUtil for page 1
 * through showCustomersByPage. RefreshData then requests later pages with the same filters.
 * Success callbacks built in addShowSuperfluity refresh the adapters and drop the load-more footer
 * once a page comes back short. Results from detail screens either reload the whole list or
 * replace one row in place.
 */
package com.telrilio.jiancai.activity.customer;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.CusMagCusAdapter;
import com.telrilio.jiancai.adapter.CustomerIntentListAdapter;
import com.telrilio.jiancai.adapter.CustomerListAdapter;
import com.telrilio.jiancai.util.CacheApplication;
import com.telrilio.jiancai.util.CustomerManage;
import com.telrilio.jiancai.util.CustomerUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.IntCustomerManage;
import com.telrilio.jiancai.util.SearchCustomersManage;
import com.telrilio.jiancai.util.SharedPreferencesUtil;
import com.telrilio.jiancai.util.StringUtil;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.SwipeListViewUtil;
import com.telrilio.jiancai.util.ToastUtil;
import com.telrilio.jiancai.view.listview.Refresh;
import com.telrilio.jiancai.view.listview.RefreshLoadMoreListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * The activity is its own listener for button clicks, row clicks, date picks, search-box edits,
 * swipe-to-refresh and the list's load-more Refresh callback, so each of these handlers reads and
 * writes the same filter and paging fields.
 */
public class CustomerMagActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,DatePickerDialog.OnDateSetListener,TextWatcher, SwipeRefreshLayout.OnRefreshListener,Refresh {
    private ImageView back_cus,add_cus,search_cus;
    private LinearLayout cus_r2,cus_r3,llSearch;
    private Button yixiang_cus,dingdan_cus;
    private TextView tvGiveupCus,tvGiveupCus1,tvCusName,tvOrderDate;
    private EditText etSearch;
    private RefreshLoadMoreListView lv,lv1;
    private CustomerListAdapter adapter;
    private SwipeRefreshLayout srlIncus,srlCus;
    private CacheApplication application;
    private Context context;

    /**
     * Selects the active tab: 0 is the intent-customer list (lv, inCusInfos), 1 is the
     * deal-customer list (lv1, cusInfos). Nearly every loader and callback branches on it when it
     * runs.
     */
    private int flag;
    /**
     * The by* flags are "1" to apply a date range and "0" to ignore it. The dates are strings in
     * the form built by onDateSet, for example "2016-3-5".
     */
    private String searchkey,byftime,startftime,endftime;
    /**
     * pageindex is kept as a string because it is sent unchanged as a request value. It is reset
     * to "1" by getInfoFromFirstPage and advanced by RefreshData.
     */
    private String byinttime,startinttime,endinttime,orderby,pageindex;
    /**
     * A one-element holder for the customer id to refresh. It is created once and reused, and
     * upDateSuperfluity depends on that reuse.
     */
    private String[] ucustomeridArray;
    /**
     * isKeeper sends user id "0" with the by-user flag off in every list request. isSearOpen
     * tracks whether the fuzzy-search bar is shown. availible, read from preferences, gates adding
     * customers, opening details and giving up customers.
     */
    private boolean isKeeper,isSearOpen,availible;
    private String id,shopName;
    /**
     * One SuperUtil instance serves the list, page and single-row requests, so each caller
     * installs its own success and fail callbacks immediately before it starts a request.
     */
    private SuperUtil mSuperUtil,mSuperUtil1;

    /**
     * The "Jiancai" preferences, opened in initVars. The user id and shop name sent with every
     * request come from here.
     */
    public static SharedPreferences sp;
    private List<SoapObject> cusList = new ArrayList<SoapObject>();

    private AlertDialog mAlertDialog;
    private String beginDate,endDate,searchTimeFlag,setTimeflag;
    private Calendar mCalendar;

    /**
     * inCusInfos and cusInfos are the same list objects the adapters were built on, so they are
     * changed only in place (clear, set) and never reassigned. The update* lists receive the
     * single row fetched by updateOneCustomerInfo.
     */
    private List<HashMap<String, String>> inCusInfos,cusInfos,updateInCusInfo,updateCusInfo,searchInfos;
    private CustomerIntentListAdapter mCusAdapter1, mInCusIntentAdapter;
    private CusMagCusAdapter mCusAdapter;

    /**
     * The page callbacks built in addShowSuperfluity are reused for every paged request.
     * upDateSuperfluity is built lazily on the first single-row refresh.
     */
    private Superfluity showSuperfluity,showFailSuperfluity,pageSuperfluity,upDateSuperfluity;
    private SwipeListViewUtil mSwipeListViewUtil;
    private CustomerUtil mCustomerUtil;

    private String[] incusDetail;
    private TextView tv_ascend,tv_descend,tv_cusAr,tv_inCusAr,tv_inCusInPro,tv_inCusFtime;
    private String[] extras;
    private static int CHANGE = 1;
    private static int REFRESH = 0;
    /**
     * Set to 1 by the deal-list sort headers and passed as the pop-up's list selector, so their
     * sort choices go to showAllCustomers.
     */
    private int tag_flag=0;
    private Superfluity mShowSuperfluity;
    private Boolean mIsSearchTag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customermag);
        ExitApplication.getInstance().addActivity(this);
        initVars();
        init();
        initVarsAfter();
        // This runs after initVarsAfter has created mSwipeListViewUtil and after init has found
        // lv, so the swipe action with the "放弃" label is attached only to the intent list.
        mSwipeListViewUtil.initOneSwipListView(context,lv, "放弃");
        initAttrs();
        // The first load uses flag 0, so the intent tab, which init marks as selected, is filled
        // first.
        getInfoFromFirstPage();
    }
    private void initVarsAfter(){
        // The swipe action gives up the intent customer at the swiped position (pos). Without
        // availability it only shows the availability toast.
        mSwipeListViewUtil = new SwipeListViewUtil() {
            @Override
            protected void doSomeThingAtOne() {
                if (availible) {
                    giveupIntentCustomer(pos);
                }else {
                    ToastUtil.showAvailible(context);
                }
            }
        };
        // The page callbacks must exist before any paged request, because showCustomersByPage
        // installs them without checking for null.
        addShowSuperfluity();
    }
    private void initVars() {
        // The application context, not the activity, is used for the adapters, preferences and
        // toasts.
        context = getApplication();
        sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
        application = (CacheApplication) getApplication();
        id = sp.getString("id", "");
        shopName = sp.getString("shopname", "");
        // The activity has to be started with an extras bundle that holds "access". Without one,
        // getExtras() returns null and this line fails.
        isKeeper = getIntent().getExtras().getBoolean("access");
        mCustomerUtil = new CustomerUtil() {
            @Override
            public void toListView(SoapObject soapObject, ListView listView) {
            }

            @Override
            public void setSearchAttrs(String[] extras, List<String> searchAttrsValue) {
            }

            @Override
            public void finishThings(SoapObject soapObject) {
            }
        };

        // Each adapter keeps the list it is given here, so later clear() and set() calls on these
        // lists followed by notifyDataSetChanged are what update the screen.
        inCusInfos = new ArrayList<HashMap<String, String>>();
        searchInfos = new ArrayList<HashMap<String, String>>();
        cusInfos = new ArrayList<HashMap<String, String>>();
        mInCusIntentAdapter = new CustomerIntentListAdapter(context, inCusInfos);
        mCusAdapter = new CusMagCusAdapter(context,cusInfos);
        // Taken once at creation, so every date picker opens on the day the screen was created.
        mCalendar = Calendar.getInstance();
        isSearOpen = false;
        mSuperUtil = new SuperUtil();
        // Read once, so a change to "isavailable" made while the screen is open has no effect
        // until it is recreated.
        availible = SharedPreferencesUtil.getBooleanInfoBySp(context, "isavailable");
    }
    private void initAttrs(){
        // A caller can pass startftime/endftime to open the screen already filtered by visit date.
        // Otherwise the visit-date filter is off and fixed dates are sent with the "0" flag.
        if (getIntent().hasExtra("startftime")){
        	byftime = "1";
        	startftime = getIntent().getStringExtra("startftime");
        	endftime = getIntent().getStringExtra("endftime");
        }else {
        	 byftime = "0";
             startftime = "2015-1-1";
             endftime = "2015-1-1";
        }
       // The intent-date filter, sort order and search key are always reset, so switching tabs or
       // coming back from adding a customer discards the typed key and any sort chosen earlier.
       byinttime = "0";
       startinttime = "2015-1-1";
       endinttime = "2015-1-1";
       // The default order is newest first by FTIME. Sort pop-ups replace it through
       // showAllInCustomers or showAllCustomers.
       orderby = "FTIME DESC";
       searchkey = "";
    }
    public void init() {
        back_cus = (ImageView) this.findViewById(R.id.cus_back);
        add_cus = (ImageView) findViewById(R.id.cus_addnew);
        search_cus = (ImageView) findViewById(R.id.cus_search);
        cus_r2 = (LinearLayout) findViewById(R.id.cus_r2);
        cus_r3 = (LinearLayout) findViewById(R.id.cus_r3);
        yixiang_cus = (Button) findViewById(R.id.cus_yixiang);
        dingdan_cus = (Button) findViewById(R.id.cus_dingdan);
        tvGiveupCus = (TextView) findViewById(R.id.cus_textView7);
        tv_inCusInPro = (TextView)findViewById(R.id.cus_textView9);
        tv_inCusFtime =(TextView)findViewById(R.id.cus_textView10);
        
        tvGiveupCus1 = (TextView) findViewById(R.id.tv_giveup_customer);
        tvCusName = (TextView) findViewById(R.id.tv_cus_cusname);
        tvOrderDate = (TextView) findViewById(R.id.tv_cus_orderdate);
        lv = (RefreshLoadMoreListView) findViewById(R.id.customer_lv);
        lv1=(RefreshLoadMoreListView) findViewById(R.id.customer_lv1);
        srlIncus = (SwipeRefreshLayout) findViewById(R.id.srl_incus);
        // Both refresh layouts get the same four-colour spinner. Only the one for the active tab
        // is visible.
        srlIncus.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        srlCus = (SwipeRefreshLayout) findViewById(R.id.srl_cus);
        srlCus.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // Matches the initial flag of 0 so the intent tab appears selected before any click.
        yixiang_cus.setSelected(true);
        back_cus.setOnClickListener(this);
        add_cus.setOnClickListener(this);
        search_cus.setOnClickListener(this);
        yixiang_cus.setOnClickListener(this);
        dingdan_cus.setOnClickListener(this);
        tvGiveupCus.setOnClickListener(this);
        tvGiveupCus1.setOnClickListener(this);
        tv_inCusInPro.setOnClickListener(this);
        tv_inCusFtime.setOnClickListener(this);
        tvCusName.setOnClickListener(this);
        tvOrderDate.setOnClickListener(this);
        // Both lists report row clicks and load-more requests to this activity, and onItemClick
        // and RefreshData tell them apart by flag rather than by the view.
        lv.setOnItemClickListener(this);
        lv.setRefresh(this);
        lv1.setOnItemClickListener(this);
        lv1.setRefresh(this);
        lv.setAdapter(mInCusIntentAdapter);
        lv1.setAdapter(mCusAdapter);
        srlIncus.setOnRefreshListener(this);
        srlCus.setOnRefreshListener(this);
        llSearch = (LinearLayout) findViewById(R.id.ll_cus_mag_search);
        etSearch = (EditText) findViewById(R.id.et_cus_search);
        // Every edit in the search box triggers a reload from page 1 through afterTextChanged.
        etSearch.addTextChangedListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes match the callers: 1 is the add-intent-customer screen and 6 the detail
        // screens. Codes 2 and 3 carry a "search" string array that is kept in extras so codes 4
        // and 5 can repeat the same search.
        switch (requestCode) {
            case 1:
                // Only result code 1 is treated as a successful add. In that case the filters are
                // reset and the list reloads from page 1.
                if (resultCode == 1) {
                    initAttrs();
                    getInfoFromFirstPage();
                }
                break;
            case 2:
                // Mark the view as a search result before running the intent-customer search with
                // the returned criteria.
                if (resultCode == 2) {
                    mIsSearchTag = true;
                    extras = data.getExtras().getStringArray("search");
                    SearchCustomersManage.SearchIntentCustomers(id, cusList, CustomerMagActivity.this, lv, "CUSTOMERNAME", "ASC", sp, extras);
                }
                break;
            case 3:
                if (resultCode == 2) {
                    mIsSearchTag = true;
                    extras = data.getExtras().getStringArray("search");
                    SearchCustomersManage.SearchCustomers(id, cusList, CustomerMagActivity.this, lv1, "CUSTOMERNAME", "ASC", sp, extras);
                }
                break;
            case 4:
                // With no saved search criteria the whole intent list is fetched by name
                // ascending. Otherwise the last search is repeated.
                if (extras == null) {
                    IntCustomerManage.getAllIntentCustomers(id, cusList, CustomerMagActivity.this, lv, "CUSTOMERNAME", "ASC", sp);
                } else {
                    SearchCustomersManage.SearchIntentCustomers(id, cusList, CustomerMagActivity.this, lv, "CUSTOMERNAME", "ASC", sp, extras);
                }

                break;
            case 5:
                if (extras == null) {
                    CustomerManage.getAllCustomers(id, cusList, CustomerMagActivity.this, lv1, "CUSTOMERNAME", "ASC", sp);
                } else {
                    SearchCustomersManage.SearchCustomers(id, cusList, CustomerMagActivity.this, lv1, "CUSTOMERNAME", "ASC", sp, extras);
                }
                break;
            case 6:
                // A detail screen that reports an added order causes a full reload, because the
                // customer may have to move to the other tab. Any other return refreshes just the
                // returned customer's row.
                if (data.hasExtra("isAddOrder") && data.getBooleanExtra("isAddOrder", false)) {
                	initAttrs();
                    getInfoFromFirstPage();
                } else {
                    // The holder array is reused so that the single-row callback, which captured
                    // this array on first use, sees the new id in element 0.
                    if (ucustomeridArray == null) {
                        ucustomeridArray = new String[1];
                    }
                    ucustomeridArray[0] = data.getStringExtra("customerid");
                    updateOneCustomerInfo(ucustomeridArray);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The selected tab gets white text and the other tab blue text, matching their selected
        // background states.
        int White = getResources().getColor(R.color.white);
        int Blue = getResources().getColor(R.color.blue);
        switch (v.getId()) {
            case R.id.cus_back:
                finish();
                break;
            case R.id.cus_addnew:
                if (availible) {
	                // Adding is only offered on the intent tab, and a click on the deal tab does
	                // nothing here even when available.
	                if (flag == 0){
	                    Intent addIntent = new Intent(this, AddIntentCustomerActivity.class);
	                    addIntent.putExtra("access", isKeeper);
	                    startActivityForResult(addIntent,1);
	                }
                }else{
                    ToastUtil.showAvailible(context);
                }
                break;
            case R.id.cus_search:
                showSearchDialog();
                break;
            case R.id.cus_yixiang:
                // Switching tabs sets flag before initAttrs and getInfoFromFirstPage, because both
                // the clear and the request pick their list from flag.
                flag = 0;
                mIsSearchTag = false;
                yixiang_cus.setSelected(true);
                yixiang_cus.setTextColor(White);
                dingdan_cus.setSelected(false);
                dingdan_cus.setTextColor(Blue);
                cus_r3.setVisibility(View.GONE);
                cus_r2.setVisibility(View.VISIBLE);
                add_cus.setVisibility(View.VISIBLE);
                lv1.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
                search_cus.setVisibility(View.VISIBLE);
                srlIncus.setVisibility(View.VISIBLE);
                srlCus.setVisibility(View.GONE);
                initAttrs();
                getInfoFromFirstPage();
                break;
            case R.id.cus_dingdan:
                flag = 1;
                mIsSearchTag = false;
                // Leaving the intent tab hides the fuzzy-search bar and resets isSearOpen, so the
                // search menu's first item reopens it later.
                isSearOpen = false;
                search_cus.setVisibility(View.GONE);
                llSearch.setVisibility(View.GONE);
                yixiang_cus.setSelected(false);
                yixiang_cus.setTextColor(Blue);
                dingdan_cus.setSelected(true);
                dingdan_cus.setTextColor(White);
                cus_r2.setVisibility(View.GONE);
                cus_r3.setVisibility(View.VISIBLE);
                add_cus.setVisibility(View.GONE);
                lv.setVisibility(View.GONE);
                lv1.setVisibility(View.VISIBLE);
                search_cus.setVisibility(View.VISIBLE);
                srlIncus.setVisibility(View.GONE);
                srlCus.setVisibility(View.VISIBLE);
                initAttrs();
                getInfoFromFirstPage();
                break;
            // The two give-up labels, one in each tab header, open the same given-up customers
            // screen with the keeper flag.
            case R.id.cus_textView7:
            	Intent gIntent = new Intent(this,GiveupCustomerActivity.class);
                gIntent.putExtra("access", isKeeper);
                startActivity(gIntent);
                break;
            // Intent-list sort headers pass list selector 0, so their choice is sent to
            // showAllInCustomers with INTPRODUCT or FTIME as the sort column.
            case R.id.cus_textView9:
                String[] inproItems = new String[] { "升序", "倒序" };
                showPopUpWindow(inproItems, "INTPRODUCT", 0);
            	break;
            case R.id.cus_textView10:
            	String[] inshopItems = new String[] { "升序", "倒序" };
                showPopUpWindow(inshopItems, "FTIME", 0);
            	break;
            case R.id.tv_giveup_customer:
            	Intent gIntent1 = new Intent(this,GiveupCustomerActivity.class);
                gIntent1.putExtra("access", isKeeper);
                startActivity(gIntent1);
            	break;
            // Deal-list sort headers pass tag_flag 1, so the choice goes to showAllCustomers with
            // CUSTOMERNAME or MAXDATE as the column.
            case R.id.tv_cus_cusname:
            	 String[] cusRtimeItems = new String[] { "升序", "倒序" };
                 tag_flag = 1;
                 showPopUpWindow(cusRtimeItems, "CUSTOMERNAME", tag_flag);
            	break;
            case R.id.tv_cus_orderdate:
            	String[] ss = new String[] { "升序", "倒序" };
                tag_flag = 1;
                showPopUpWindow(ss, "MAXDATE", tag_flag);
                break;
        }
    }
    /**
	 * @param  items 弹窗数组
	 * @param  tag 排序标签
	 * @param  flag 弹窗标志（=0 意向列表，=1 客户列表）
	 */
    private void showPopUpWindow(String[] items, final String tag, final int flag) {
    	// The flag parameter hides the field of the same name, so the caller, not the current tab,
    	// decides which list is re-sorted. items needs at least two labels: the first is
    	// ascending, the second descending.
    	View mPopUpWindowView = this.getLayoutInflater().inflate(R.layout.cus_popupwindow, null, false);
    	tv_ascend = (TextView) mPopUpWindowView.findViewById(R.id.tv_ascend);
        tv_descend = (TextView) mPopUpWindowView.findViewById(R.id.tv_descend);
        tv_ascend.setText(items[0]);
        tv_descend.setText(items[1]);
        final PopupWindow pw = new PopupWindow(mPopUpWindowView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        pw.setContentView(mPopUpWindowView);
        // A non-null background, together with outside-touchable, lets a touch outside the pop-up
        // dismiss it.
        pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        pw.setFocusable(false);
        pw.setOutsideTouchable(true);
        pw.showAsDropDown(tvGiveupCus);
        
        if(flag == 0){
        	tv_ascend.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			// The sort clause is the column plus direction. For example, tag "FTIME" with
        			// the ascending label gives "FTIME ASC", which is sent as orderby.
        			String sort = tag + " ASC";
        			showAllInCustomers(sort);
        			pw.dismiss();
        		}
        	});
        tv_descend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String sort = tag + " DESC";
                showAllInCustomers(sort);
                pw.dismiss();
            }
        });
        }else if(flag == 1){
        	tv_ascend.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			String sort = tag + " ASC";
        			showAllCustomers(sort);
        			pw.dismiss();
        		}
        	});
        tv_descend.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		String sort = tag + " DESC";
        		showAllCustomers(sort);
        		pw.dismiss();
        	}
        });
        }
        
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes the active tab's list. The detail screen opens with request
        // code 6 so that its return can refresh the row or reload the list.
        if (availible) {
            String cusId = "";
            Intent intent = new Intent();
            switch (flag) {
                case 0:
                    if (isSearOpen) {
                        cusId = inCusInfos.get(position).get("CUSTOMERID");
                    } else {
                        cusId = inCusInfos.get(position).get("CUSTOMERID");
                    }
                    intent = new Intent(this, InCustomerDetailActivity.class);
                    break;
                case 1:
                    cusId = cusInfos.get(position).get("CUSTOMERID");
                    intent = new Intent(this, CustomerDetailActivity.class);
                    break;
                default:
                    break;
            }
            // If flag were neither 0 nor 1, an empty id would be sent in an intent with no target
            // class.
            intent.putExtra("cusId", cusId);
            intent.putExtra("access", isKeeper);
            startActivityForResult(intent, 6);
        } else {
            ToastUtil.showAvailible(context);
        }
    }
    /**
     * 放弃意向客户
     * @param position
     */
    private void giveupIntentCustomer(int position){
        // The id comes from inCusInfos at the swiped position, so the list must still match what
        // is displayed.
        String cusId = inCusInfos.get(position).get("CUSTOMERID");
        String[] attrKeys = new String[] { "cusId", "pclass", "shopname" };
        // Sends the customer id with class "3" and the shop name to UpdateCustomerClassNew through
        // its own SuperUtil, so the shared instance's callbacks stay untouched.
        String[] attrValues = new String[] { cusId, "3", shopName };
        Superfluity superfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                // On success the intent list is re-fetched newest first in one unpaged request
                // before the toast is shown.
                showAllInCustomers("FTIME DESC");
                Toast.makeText(context, "已成功", Toast.LENGTH_SHORT).show();
            }
        };
        Superfluity failSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
            }
        };
        SuperUtil superUtil = new SuperUtil();
        superUtil.setSuperfluity(superfluity);
        superUtil.setFailSuperfluity(failSuperfluity);
        superUtil.getOkInfoNew(attrKeys,attrValues,"UpdateCustomerClassNew");
    }

    /**
     * 意向
     *
     * @param orderby
     */
    private void showAllInCustomers(String orderby) {
        // Builds one unpaged request (ispager "0") for class "0" customers with the current
        // filters and the given order. The success callback only notifies the adapter, so the rows
        // are expected to be written into inCusInfos.
        String shopname = shopName;
        String byuserid = "1", userid = id;
        // A keeper sends by-user "0" and user "0", so the request is not limited to the current
        // user's customers.
        if (isKeeper) {
            byuserid = "0";
            userid = "0";
        }

        String[] soapKeys = new String[]{
                "CUSTOMERID",
                "CUSTOMERCLASS",
                "CUSTOMERNAME",
                "CUSTOMERTEL",
                "CUSTOMERADDR",
                "CUSTOMERAR",
                "SALESUSERID",
                "INTPRODUCT",
                "CMEMO",
                "RELCUSTOMERID",
                "CREATETIME",
                "CREATEUSERID",
                "FTIME",
                "INTTIME",
                "SHOPNAME",
                "IDCARD",
                "CSOURCE",
                "AMOUNT",
                "MAXID",
                "MAXDATE",
                "SALESNAME",
                "CREATENAME",
                "TRACKAMOUNT",
                "MAXTRACKTIME",
                "TRACKUSER",
                "HAVETRACKDATE"
        };

        String[] attrsKey = new String[]{
                "byuserid",
                "userid",
                "bycustomerclass",
                "customerclass",
                "byshopname",
                "shopname",
                "ispager",
                "pageindex",
                "pagesize",
                "searchkey",
                "byftime",
                "startftime",
                "endftime",
                "byinttime",
                "startinttime",
                "endinttime",
                "orderby"
        };
        // The order is stored so that later paged requests from RefreshData or a reload keep the
        // chosen sort.
        this.orderby = orderby;
        String[] attrsValue = new String[]{
                byuserid,
                userid,
                "1",
                "0",
                "1",
                shopname,
                "0",
                "0",
                "0",
                searchkey,
                byftime,
                startftime,
                endftime,
                byinttime,
                startinttime,
                endinttime,
                orderby
        };
        // The fail callback is empty, so a failed re-sort leaves the old rows on screen without
        // any message.
        Superfluity superfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                mInCusIntentAdapter.notifyDataSetChanged();
            }
        };
        Superfluity failSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
            }
        };
        mSuperUtil.setSuperfluity(superfluity);
        mSuperUtil.setFailSuperfluity(failSuperfluity);
        mSuperUtil.getListNew(attrsKey, attrsValue, soapKeys, inCusInfos, "GetCustomerInfoNew");
    }

    /**
     * 成交
     *
     * @param orderby
     */
    private void showAllCustomers(String orderby) {
        // Same request as showAllInCustomers, but for customer class "1", filling cusInfos and
        // showing a retry toast on failure.
        String shopname = shopName;
        String byuserid = "1", userid = id;
        if (isKeeper) {
            byuserid = "0";
            userid = "0";
        }

        String[] soapKeys = new String[]{
                "CUSTOMERID",
                "CUSTOMERCLASS",
                "CUSTOMERNAME",
                "CUSTOMERTEL",
                "CUSTOMERADDR",
                "CUSTOMERAR",
                "SALESUSERID",
                "INTPRODUCT",
                "CMEMO",
                "RELCUSTOMERID",
                "CREATETIME",
                "CREATEUSERID",
                "FTIME",
                "INTTIME",
                "SHOPNAME",
                "IDCARD",
                "CSOURCE",
                "AMOUNT",
                "MAXID",
                "MAXDATE",
                "SALESNAME",
                "CREATENAME",
                "TRACKAMOUNT",
                "MAXTRACKTIME",
                "TRACKUSER",
                "HAVETRACKDATE",
                "MAXID"
        };
        String[] attrsKey = new String[]{
                "byuserid",
                "userid",
                "bycustomerclass",
                "customerclass",
                "byshopname",
                "shopname",
                "ispager",
                "pageindex",
                "pagesize",
                "searchkey",
                "byftime",
                "startftime",
                "endftime",
                "byinttime",
                "startinttime",
                "endinttime",
                "orderby"
        };
        this.orderby = orderby;
        // The fourth value, customerclass "1", is the only request value that differs from the
        // intent-list version.
        String[] attrsValue = new String[]{
                byuserid,
                userid,
                "1",
                "1",
                "1",
                shopname,
                "0",
                "0",
                "0",
                searchkey,
                byftime,
                startftime,
                endftime,
                byinttime,
                startinttime,
                endinttime,
                orderby
        };
        Superfluity superfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                mCusAdapter.notifyDataSetChanged();
            }
        };
        Superfluity failSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
            	 Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
            }
        };
        mSuperUtil.setSuperfluity(superfluity);
        mSuperUtil.setFailSuperfluity(failSuperfluity);
        mSuperUtil.getListNew(attrsKey, attrsValue, soapKeys, cusInfos, "GetCustomerInfoNew");
    }
    /**
     * 弹出搜索对话框
     */
    private void showSearchDialog(){
        // The first item toggles the fuzzy-search bar. The other two store which date filter to
        // set in searchTimeFlag and open the date-range dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(CustomerMagActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("搜索").setItems(new String[]{"模糊搜索", "进店时间","意向时间"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        if(!isSearOpen){
                            llSearch.setVisibility(View.VISIBLE);
                            isSearOpen = true;
                        }else {
                            llSearch.setVisibility(View.GONE);
                            isSearOpen = false;
                        }
                        break;
                    case 1:
                        searchTimeFlag = "ftime";
                        showSetTimeDialog("进店");
                        break;
                    case 2:
                        searchTimeFlag = "inproduct";
                        showSetTimeDialog("意向");
                        break;
                }
                // The menu closes after any choice. A chosen date dialog has already been created
                // and shown by then.
                dialog.dismiss();
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }
    /**
     * 弹出选择时间段的对话框
     */
    private void showSetTimeDialog(String attr){
        // The negative button sets the start date and the positive button the end date. Picking an
        // end date is what applies the filter and reloads, so the start should be picked first.
        AlertDialog.Builder builder = new AlertDialog.Builder(CustomerMagActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("设置"+attr+"时间段").setPositiveButton("结束时间", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDataPickerDialog();
                // setTimeflag is set after the picker opens. This works because onDateSet only
                // runs when the user confirms a date, by which time the flag is set.
                setTimeflag = "end";
                try {
                    // Writes the private mShowing field found on the dialog's superclass through
                    // reflection. If the field cannot be found, the exception is printed and
                    // ignored.
                    Field mField = dialog.getClass().getSuperclass()
                            .getDeclaredField("mShowing");
                    mField.setAccessible(true);
                    //将mShowing变量设为true，对话框可以关闭
                    mField.set(dialog, true);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).setNegativeButton("开始时间", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDataPickerDialog();
                setTimeflag = "start";
                // Stores "start" for onDateSet, then sets mShowing to false through reflection, as
                // the existing note describes.
                try {
                    Field mField = dialog.getClass().getSuperclass()
                            .getDeclaredField("mShowing");
                    mField.setAccessible(true);
                    //将mShowing变量设为false，表示对话框未关闭
                    mField.set(dialog, false);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * 日期时间选择器
     */
    public void showDataPickerDialog(){
        // The picker opens on the date saved in mCalendar and reports the chosen date to this
        // activity's onDateSet.
        DatePickerDialog datePickerDialog = new DatePickerDialog(CustomerMagActivity.this,
                AlertDialog.THEME_HOLO_LIGHT,this,
                mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH),mCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // setTimeflag, set by the range dialog, decides whether the picked date is the start or
        // the end of the range.
        switch (setTimeflag){
            case "start":
                // DatePicker months count from zero, hence the +1. For example, year 2016,
                // monthOfYear 2 and day 5 give "2016-3-5", with no zero padding.
                beginDate = Integer.toString(year) + "-" + Integer.toString(monthOfYear + 1) + "-" + Integer.toString(dayOfMonth);
                mAlertDialog.getButton(mAlertDialog.BUTTON_NEGATIVE).setText(beginDate);
                break;
            case "end":
                endDate = Integer.toString(year) + "-" + Integer.toString(monthOfYear + 1) + "-" + Integer.toString(dayOfMonth);
                mAlertDialog.getButton(mAlertDialog.BUTTON_NEGATIVE).setText(endDate);
                // Picking the end date maps searchTimeFlag to an action: "ftime" filters by visit
                // date (0), "inproduct" by intent date (1), anything else does nothing (-1).
                int action = 0;
                switch (searchTimeFlag){
                    case "ftime":
                        action = 0;
                        break;
                    case "inproduct":
                        action = 1;
                        break;
                    default:
                        action = -1;
                        break;
                }
                switch (action){
                    case 0:
                        // Only one date filter is active at a time. Turning one on resets the
                        // other's flag to "0" and its dates to the fixed default, then reloads
                        // from page 1.
                        byftime = "1";
                        startftime = beginDate;
                        endftime = endDate;
                        byinttime = "0";
                        startinttime = "2015-1-1";
                        endinttime = "2015-1-1";
                        getInfoFromFirstPage();
                        break;
                    case 1:
                        byftime = "0";
                        startftime = "2015-1-1";
                        endftime = "2015-1-1";
                        byinttime = "1";
                        startinttime = beginDate;
                        endinttime = endDate;
                        getInfoFromFirstPage();
                        break;
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each change replaces the whole search key and restarts from page 1. Clearing the box
        // sends an empty key.
        searchkey = s.toString();
        getInfoFromFirstPage();
    }
    /*
    * 滚动加载部分
    */
    
   /**
	* 提交搜索需要的请求
	*/
	private void showCustomersByPage(){
		// Builds a paged request for the active tab: pageindex pages of 10 rows, customer class
		// from flag, and the shared filter and order fields. The rows go into that tab's list
		// through the page callbacks.
		String shopname = shopName;
		String byuserid = "1",userid = id;
		if (isKeeper){
			byuserid = "0";
			userid = "0";
		}
		// If flag were neither 0 nor 1, the class would stay empty and no request would be sent
		// below.
		String customerclass = "";
		if (flag == 0){
			customerclass = "0";
		}else if(flag == 1){
			customerclass = "1";
		}
		String[] soapKeys = new String[]{
					"CUSTOMERID", 
					"CUSTOMERCLASS", 
					"CUSTOMERNAME",
					"CUSTOMERTEL", 
					"CUSTOMERADDR",
					"CUSTOMERAR",
					"SALESUSERID",
					"INTPRODUCT",
					"CMEMO",
					"RELCUSTOMERID",
					"CREATETIME",
					"CREATEUSERID",
					"FTIME",
					"INTTIME",
					"SHOPNAME",
					"IDCARD",
					"CSOURCE",
					"AMOUNT",
					"MAXID",
					"MAXDATE",
					"SALESNAME",
					"CREATENAME",
					"TRACKAMOUNT",
					"MAXTRACKTIME",
					"TRACKUSER",
					"HAVETRACKDATE"
		};
		String[] attrsKey = new String[]{
					"byuserid",
					"userid",
					"bycustomerclass",
					"customerclass",
					"byshopname",
					"shopname",
					"ispager",
					"pageindex",
					"pagesize",
					"searchkey",
					"byftime",
					"startftime",
					"endftime",
					"byinttime",
					"startinttime",
					"endinttime",
					"orderby"
		};
		// ispager "1" with pagesize "10" is what the short-page check in showSuperfluity relies
		// on. Changing the page size here requires the same change to the % 10 checks.
		String[] attrsValue = new String[]{
					byuserid,
					userid,
					"1",
					customerclass,
					"1",
					shopname,
					"1",
					pageindex,
					"10",
					searchkey,
					byftime,
					startftime,
					endftime,
					byinttime,
					startinttime,
					endinttime,
					orderby
		};
		// Installs the shared page callbacks, replacing any sort or single-row callback left on
		// mSuperUtil by an earlier request.
		mSuperUtil.setSuperfluity(showSuperfluity);
		mSuperUtil.setFailSuperfluity(showFailSuperfluity);
		mSuperUtil.setmPageSuperfluity(pageSuperfluity);
		if (flag == 0){
			mSuperUtil.getListNewByPage(attrsKey,attrsValue,soapKeys, inCusInfos,"GetCustomerInfoNew");
		}else if (flag == 1){
			mSuperUtil.getListNewByPage(attrsKey,attrsValue,soapKeys, cusInfos,"GetCustomerInfoNew");
		}
	}	
	private void addShowSuperfluity(){
		// On success the active tab's spinner stops and the adapter refreshes. A row count that is
		// not a multiple of 10 means the last page was short. For example, 23 rows gives 23 % 10 =
		// 3, so the footer is removed. With 20 rows, or 0, the footer stays and another page can
		// be requested.
		showSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				if (flag == 0){
					srlIncus.setRefreshing(false);
					mInCusIntentAdapter.notifyDataSetChanged();
					if (inCusInfos.size() % 10 != 0){
						lv.removeFooterview();
					}
				}else if (flag == 1){
					srlCus.setRefreshing(false);
					mCusAdapter.notifyDataSetChanged();
					if (cusInfos.size() % 10 != 0){
						lv1.removeFooterview();
					}
				}
			}
		};
		// On failure both spinners stop, since the failed request could have come from either
		// tab's refresh.
		showFailSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				srlIncus.setRefreshing(false);
				srlCus.setRefreshing(false);
			}
		};
		// The page callback removes the active tab's load-more footer, so no further pages are
		// requested from that list.
		pageSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				if (flag == 0){
					lv.removeFooterview();
				}else if (flag == 1){
					lv1.removeFooterview();
				}
			}
		};		
	}
	// 重新开始获取
	private void getInfoFromFirstPage(){
		// The footer is added back and the list cleared before the request, so a new search starts
		// from an empty list that can load more pages.
		pageindex = "1";
		if (flag == 0){
			inCusInfos.clear();
			// Notifying before the request clears the rows on screen at once, without waiting for
			// the response.
			lv.addFooterview();
			mInCusIntentAdapter.notifyDataSetChanged();
			showCustomersByPage();
		}else if (flag == 1){
			cusInfos.clear();
			lv1.addFooterview();
			mCusAdapter.notifyDataSetChanged();
			showCustomersByPage();
		}
	}
	@Override
	public void onRefresh() {
		// A swipe-down on either refresh layout reloads the active tab from page 1 with the
		// current filters.
		getInfoFromFirstPage();
	}

	@Override
	public void RefreshData() {
		// The page string is advanced by StringUtil.getNextIndex, then the same filters and order
		// are requested for that page, which adds rows to the active list.
		pageindex = StringUtil.getNextIndex(pageindex);
		showCustomersByPage();
	}
	/**
	 * 更新一个客户资料
	 * @param ucustomerid
	 */
	private void updateOneCustomerInfo(final String[] ucustomerid){
		// The temporary list for the active tab is created on first use and cleared afterwards, so
		// after the request element 0 holds only the fetched customer.
		if (flag == 0){
			if (updateInCusInfo == null){
				updateInCusInfo = new ArrayList<HashMap<String,String>>();
			}else {
				updateInCusInfo.clear();
			}
		}else if (flag == 1){
			if (updateCusInfo == null){
				updateCusInfo = new ArrayList<HashMap<String,String>>();
			}else {
				updateCusInfo.clear();
			}
		}
		String[] soapKeys = new String[]{
					"CUSTOMERID", 
					"CUSTOMERCLASS", 
					"CUSTOMERNAME",
					"CUSTOMERTEL", 
					"CUSTOMERADDR",
					"CUSTOMERAR",
					"SALESUSERID",
					"INTPRODUCT",
					"CMEMO",
					"RELCUSTOMERID",
					"CREATETIME",
					"CREATEUSERID",
					"FTIME",
					"INTTIME",
					"SHOPNAME",
					"IDCARD",
					"CSOURCE",
					"AMOUNT",
					"MAXID",
					"MAXDATE",
					"SALESNAME",
					"CREATENAME",
					"TRACKAMOUNT",
					"MAXTRACKTIME",
					"TRACKUSER",
					"HAVETRACKDATE"
		};
		String[] attrsKey = new String[]{
					"customerid",
		};
		// The only request value is the customer id taken from element 0 of the holder array.
		String[] attrsValue = new String[]{
					ucustomerid[0],
		};
		// Built only once, so it keeps the array from the first call. Every call passes the same
		// ucustomeridArray, so element 0 always holds the current id.
		if (upDateSuperfluity == null){
			upDateSuperfluity = new Superfluity() {
				@SuppressWarnings("unchecked")
				@Override
				public void doMoreThings() {
					if (flag == 0){
						int len = inCusInfos.size();
						for (int i = 0;i < len;i++){
							// Replaces the first row with a matching CUSTOMERID with the fetched
							// row, keeping its position. If no row matches, the list is left as it
							// is and only the adapter is notified.
							if (ucustomerid[0].equals((inCusInfos.get(i).get("CUSTOMERID")))){
								inCusInfos.set(i, updateInCusInfo.get(0));
								break;
							}
						}
						mInCusIntentAdapter.notifyDataSetChanged();
					}else if (flag == 1){
						int len = cusInfos.size();
						for (int i = 0;i < len;i++){
							if (ucustomerid[0].equals((cusInfos.get(i).get("CUSTOMERID")))){
								cusInfos.set(i, updateCusInfo.get(0));
								break;
							}
						}
						mCusAdapter.notifyDataSetChanged();
					}
				}
			};
		}
		// Only the success callback is installed here, and the request uses getListNewByPage with
		// the single-row refresh method instead of the paged list call.
		mSuperUtil.setSuperfluity(upDateSuperfluity);
		if (flag == 0){
			mSuperUtil.getListNewByPage(attrsKey,attrsValue,soapKeys, updateInCusInfo,"GetCustomerInfoByCustomerIDForListRefresh");
		}else if (flag == 1){
			mSuperUtil.getListNewByPage(attrsKey,attrsValue,soapKeys, updateCusInfo,"GetCustomerInfoByCustomerIDForListRefresh");
		}
		
	}
	
    
}
