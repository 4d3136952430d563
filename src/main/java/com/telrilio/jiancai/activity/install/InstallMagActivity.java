/*
 * Shows the shop's installation records in a pull-to-refresh, load-more list, fetched ten at a
 * time from the "GetInstallRecordNew" service through SuperUtil, filtered by shop for a keeper or
 * by the signed-in sales user otherwise. Every load path fills the one installInfoList that the
 * adapter displays: getInfoFromFirstPage clears it and starts at page 1, and RefreshData appends
 * the next page. Sort popups, search results, the add screen and swipe-to-delete all end in that
 * same reload, while a returning detail screen refreshes a single row in place. Superfluity
 * callbacks set on SuperUtil or InstallUtil just before each request decide what runs on success,
 * on failure and at the end of paging.
 */
package com.telrilio.jiancai.activity.install;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.InstallMagAdapter;
import com.telrilio.jiancai.entity.OrderDetail;
import com.telrilio.jiancai.util.AccessUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.InstallUtil;
import com.telrilio.jiancai.util.SharedPreferencesUtil;
import com.telrilio.jiancai.util.StringUtil;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.SwipeListViewUtil;
import com.telrilio.jiancai.util.ToastUtil;
import com.telrilio.jiancai.view.BelowTagTextView;
import com.telrilio.jiancai.view.ShortRightTextView;
import com.telrilio.jiancai.view.listview.Refresh;
import com.telrilio.jiancai.view.listview.RefreshLoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 商城端安装受理管理界面
 */

public class InstallMagActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener,Refresh{
	private Context context;
	private ImageView ivInstallMagBack,ivInstallMagAdd,ivInstallMagSearch;
	private RefreshLoadMoreListView mListView;
	private ShortRightTextView srtvInstallDate,srtvInstallOrserial;
	private BelowTagTextView bttvInstallPrice;
	private SwipeRefreshLayout srlInstall;
	/**
	 * installInfoList is the same list instance the adapter wraps, so every fetch writes into it
	 * and then only needs notifyDataSetChanged; it holds both normal and search results.
	 */
	private List<HashMap<String, String>> installInfoList,searchInstallInfoList;
	private List<OrderDetail> orderDetails; 
	private InstallUtil mInstallUtil;
	private InstallMagAdapter mInstallMagAdapter;
	private SwipeListViewUtil mSwipeListViewUtil;
	/**
	 * Callbacks handed to mSuperUtil before each request: paged-load success, paged-load failure,
	 * the paging callback that drops the footer, and the one-row update.
	 */
	private Superfluity showOrderSuperfluity,failshowSuperfluity,pageSuperfluity,upDateSuperfluity;
	/**
	 * pageindex is kept as a string and sent as is; orderby has the form "COLUMN ASC" or "COLUMN
	 * DESC" and is reset to "ORDERID DESC" by initAttrs.
	 */
	private String salesuserid,salesName,shopName,sortDesc,sortAsc,byinstalltime,installtimes,installtimee,orderby,pageindex;
	/**
	 * isKeeper comes from the "access" extra and picks shop-wide filters (true) or filters on the
	 * own salesuserid (false); isSearch switches every load to the searchAttrs-based request.
	 */
	private Boolean isKeeper,isSearch;
	private Intent intent;
	private HashMap<String, String> searchAttrs;
	private SuperUtil mSuperUtil;
	private AccessUtil au;
	/**
	 * One-element array reused for every detail-screen return, so the once-created
	 * upDateSuperfluity always reads the latest id through it.
	 */
	private String[] uirecordidArray;
	private List<HashMap<String,String>> updateinfo;
	private TextView tvOrMagPopupAsc,tvOrMagPopupDesc;
	/**
	 * Gates add, delete and open-detail actions; when false those actions only show a toast.
	 */
	private Boolean isAvailible;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install_mag);
		// Registers with ExitApplication so it can be closed together with the other activities.
		ExitApplication.getInstance().addActivity(this);
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", MODE_PRIVATE);
		//获取权限信息
		salesuserid = sp.getString("id", "");
		shopName = sp.getString("shopname", "");
		Bundle extras = getIntent().getExtras();
		// Requires the starting intent to carry extras; getExtras is read without a null check.
		isKeeper = extras.getBoolean("access");
		
		installInfoList = new ArrayList<HashMap<String,String>>();
		searchInstallInfoList = new ArrayList<HashMap<String,String>>();
		isSearch = false;
		mInstallUtil = new InstallUtil();
		mSuperUtil = new SuperUtil();
		// Built before initViews because initViews attaches this adapter to the list view.
		mInstallMagAdapter = new InstallMagAdapter(context, installInfoList);
		
		// Order matters: views must exist before callbacks reference them, initAttrs must set
		// orderby and pageindex before the first fetch, and mSwipeListViewUtil is only created in
		// initVarsAfter, right before it is used.
		initViews();
		initVarsAfter();
		initAttrs();
		getInfoFromFirstPage();
		mSwipeListViewUtil.initOneSwipListView(context, mListView, "删除");
		// Read last; it is only consulted by user actions, which cannot run before onCreate
		// returns.
		isAvailible = SharedPreferencesUtil.getBooleanInfoBySp(context,"isavailable");
	}
	
	/**
	 * Resets the install-time filter from the launching intent and the sort and page to their
	 * defaults, so any sort chosen in the popup is dropped whenever this runs.
	 */
	private void initAttrs() {
		if(getIntent().hasExtra("installtimes")){
			// With "installtimes" present the date range filter is switched on ("1"); otherwise it
			// is off ("0") and the placeholder dates are sent only to fill the slots.
			byinstalltime = "1";
			installtimes = getIntent().getStringExtra("installtimes");
			installtimee = getIntent().getStringExtra("installtimee");
		}else{
			byinstalltime = "0";
			installtimes = "2015-1-1";
			installtimee = "2015-1-1";
		}
		orderby = "ORDERID DESC";
		pageindex = "1";
	}
	private void initVarsAfter() {
		// Swipe helper whose single action button, labelled "删除" in onCreate, opens the delete
		// confirmation for the swiped row pos.
		mSwipeListViewUtil = new SwipeListViewUtil() {
			
			@Override
			protected void doSomeThingAtOne() {
				if(isAvailible){
					showDeleteDialog(pos);
				}else{
					ToastUtil.showAvailible(context);
				}
				
			}
		};
		// Builds the paged-load callbacks here so they exist before getInfoFromFirstPage runs in
		// onCreate.
		addShowSuperfluity();
	}
	private void showDeleteDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		// The positive button is labelled "取消" and does nothing; the negative button labelled "确定"
		// performs the deletion.
		builder.setTitle("删除")
			   .setMessage("确定要删除该安装记录吗？这将同时撤销相关联的出库记录（如果存在），且不可恢复。")
			   .setPositiveButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
					// Both branches use installInfoList because search results are loaded into the
					// same list.
					if(isSearch){
						list = installInfoList;
					}else{
						list = installInfoList;
					}
					deleteInstall(position,list);
				}
			});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	private void initViews() {
		ivInstallMagBack = (ImageView) findViewById(R.id.iv_install_mag_back);
		ivInstallMagAdd = (ImageView) findViewById(R.id.iv_install_mag_add);
		ivInstallMagSearch = (ImageView) findViewById(R.id.iv_install_mag_search);
		mListView = (RefreshLoadMoreListView) findViewById(R.id.lv_install_mag);
		srtvInstallDate = (ShortRightTextView) findViewById(R.id.srtv_sort_install_date);
		srtvInstallOrserial = (ShortRightTextView) findViewById(R.id.srtv_sort_install_orderserial);
		bttvInstallPrice = (BelowTagTextView) findViewById(R.id.bttv_sort_install_price);
		srlInstall = (SwipeRefreshLayout) findViewById(R.id.srl_install);
		
		srlInstall.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
		//设置监听事件
		ivInstallMagBack.setOnClickListener(this);
		ivInstallMagAdd.setOnClickListener(this);
		ivInstallMagSearch.setOnClickListener(this);
		srtvInstallDate.setOnClickListener(this);
		srtvInstallOrserial.setOnClickListener(this);
		bttvInstallPrice.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setRefresh(this);
		//设置adapter
		mListView.setAdapter(mInstallMagAdapter);
		srlInstall.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_install_mag_back:
				finish();
				break;
			case R.id.iv_install_mag_add:
				if(isAvailible){
					Intent addIntent = new Intent(this,InstallAddActivity.class);
					// Request code 2 marks the add screen; onActivityResult reloads on result code
					// 1 or 3 for it.
					startActivityForResult(addIntent,2);
				}else{
					ToastUtil.showAvailible(context);
				}
				break;
			case R.id.iv_install_mag_search:
				Intent searchIntent = new Intent(this,InstallSearchActivity.class);
				// Request code 1 marks the search screen; its result supplies searchAttrs and
				// isSearch.
				startActivityForResult(searchIntent,1);
				break;
			case R.id.srtv_sort_install_date:
				// Each sort header passes the server column name that is prefixed to ASC or DESC
				// in the popup.
				showInstallMagPopupwindow(srtvInstallDate,"INSTALLTIME");
				break;
			case R.id.srtv_sort_install_orderserial:
				showInstallMagPopupwindow(srtvInstallOrserial,"ORDERSERIAL");
				break;
			case R.id.bttv_sort_install_price:
				showInstallMagPopupwindow(bttvInstallPrice,"INSTALLFEE");
				break;

			default:
				break;
		}
		
	}
	private void showInstallMagPopupwindow(TextView tv,final String tag) {
		// 利用layoutInflater获得View
		View mPopUpWindowView = getLayoutInflater().inflate(R.layout.order_mag_popupwindow, null, false);
		tvOrMagPopupAsc = (TextView) mPopUpWindowView.findViewById(R.id.tv_ormag_popup_asc);
		tvOrMagPopupDesc = (TextView) mPopUpWindowView.findViewById(R.id.tv_ormag_popup_desc);
		tvOrMagPopupAsc.setText("升序");
		tvOrMagPopupDesc.setText("降序");
		// Constructed focusable, then set non-focusable; a non-null background is set so that
		// outside touches can dismiss the window.
		final PopupWindow pw = new PopupWindow(mPopUpWindowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(mPopUpWindowView);
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		pw.setFocusable(false);
		pw.setOutsideTouchable(true);
		// 在控件下方显示
		pw.showAsDropDown(tv);
		tvOrMagPopupAsc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example tag "INSTALLFEE" gives "INSTALLFEE ASC"; the list then reloads from
				// page 1 under the new order.
				orderby = tag + " ASC";
				getInfoFromFirstPage();
				pw.dismiss();
			}
		});
		tvOrMagPopupDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderby = tag + " DESC";
				getInfoFromFirstPage();
				pw.dismiss();
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 means the search or add screen finished normally; code 7 comes from the
		// detail screen; code 3 from the add screen uses the non-paged reload.
		if(resultCode == 1){
			if(requestCode==1){
				searchAttrs = (HashMap<String,String>)data.getSerializableExtra("searchAttrs");
				// Defaults to true when the extra is missing, so any search result turns search
				// mode on.
				isSearch = data.getBooleanExtra("isSearch", true);
				getInfoFromFirstPage();
				
			}
			if(requestCode==2){
				initAttrs();
				getInfoFromFirstPage();
			}
		}else if(resultCode == 7){
			if(requestCode==3){
				// The array is created once and its only slot is overwritten, keeping the same
				// instance captured by upDateSuperfluity.
				if(uirecordidArray == null){
					uirecordidArray = new String[1];
				}
				uirecordidArray[0] = data.getStringExtra("irecordid");
				updateOneInstallInfo(uirecordidArray);
			}
		}else if(resultCode == 3){
				if(requestCode==2){
					if(isSearch){
						// These non-paged loads fetch all matching rows sorted by "ORDERID DESC",
						// bypassing the current orderby field and pageindex.
						showSearchInstallInfo(isKeeper,"ORDERID","DESC");
					}else{
						showInstallInfo(isKeeper,"ORDERID","DESC");
					}
				}
			}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(isAvailible){
			Intent intent = new Intent(this, InstallDetailActivity.class);
			if(isSearch != null && isSearch == true){
				// Both branches read installInfoList because search results share that list; the
				// row's IRECORDID identifies the record to the detail screen.
				intent.putExtra("irecordid", installInfoList.get(position).get("IRECORDID"));
			}else{
				intent.putExtra("irecordid", installInfoList.get(position).get("IRECORDID"));
			}
			// 启动
			this.startActivityForResult(intent,3);
		}else{
			ToastUtil.showAvailible(context);
		}
	}
	
	/**
	 * Builds a non-paged request (ispager "0") as parallel key and value arrays paired by index,
	 * then lets InstallUtil fill installInfoList and the list view.
	 */
	private void showInstallInfo(Boolean isKeeper,String sortTag,String sort){

		String[] soapKeys = { 
				"IRECORDID","RECORDTIME",
				"SALESUSERID","SALESUSERNAME",
				"PNAME","PRODUCTBRAND","PRODUCTMODEL","PRODUCTNAME",
				"INSTALLTIME",
				"INSTALLER","INSTALLERTEL",
				"ORDERID","ORDERSERIAL",
				"CUSTOMERID","CUSTOMERNAME","CONTACTNAME","CONTACTTEL",
				"INSTALLADDR","INSTALLAR",
				"ORDERPRODID","OPSERIAL",
				"INSTALLMEMO",
				"INSTALLFEE",
				"INSTALLSTATUS","UPDATEUSERID","UPDATETIME","SHOPNAME"};
		HashMap<String, String> addSoPorHm = new HashMap<String, String>();
		String[] inSoapKeys = { 
				  "byirecordid","irecordid",
				  "bysalesuserid","salesuserid",
				  "byinstalltime","installtimes","installtimee",
				  "byorderid","orderid",
				  "byorderprodid","orderprodid",
				  "byshopname","shopname",
				  "searchkey",
				  "ispager","pagesize","pageindex",
				  "orderby"};
		// Local orderby shadows the field; it stays empty unless both parts are given, e.g.
		// "ORDERID" and "DESC" give "ORDERID DESC", while "" and "DESC" give "".
		String orderby="";
		if(!(sortTag.equals("") || sort.equals(""))){
			orderby = sortTag + " " + sort;
		}
		if (isKeeper) {
			// Keeper: all salespeople of the shop, with the current install-time filter; 18
			// values, one per entry of inSoapKeys.
			String[] inSoapValuesKeeper = {
					"0","0",//irecord
					"0","0",//salesuserid
					byinstalltime,installtimes,installtimee,//installtime
					"0","0",//orderid
					"0","0",//orderprodid
					"1",shopName,
					"",
			        "0","0","0",
			        orderby
			        };
			for(int i = 0; i < inSoapKeys.length; i++){
				addSoPorHm.put(inSoapKeys[i], inSoapValuesKeeper[i]);
			} 
		} else {
			// Non-keeper: only rows of the signed-in salesuserid, with the install-time filter
			// off.
			String[] inSoapValues = {
					"0","0",//irecord
					"1",salesuserid,//salesuserid
					"0","2015-1-1","2015-1-1",//installtime
					"0","0",//orderid
					"0","0",//orderprodid
					"1",shopName,
					"",
			        "0","0","0",
			        orderby
			        };
			for(int i = 0; i < inSoapKeys.length; i++){
				addSoPorHm.put(inSoapKeys[i], inSoapValues[i]);
			}
		}
		
		// A fresh adapter over the same installInfoList is handed to InstallUtil together with
		// mListView.
		InstallMagAdapter adapter = new InstallMagAdapter(context, installInfoList);
		mInstallUtil.getInstallInfoToListView(addSoPorHm, mListView, installInfoList, soapKeys, context, adapter);
	}
	/**
	 * Same as showInstallInfo but with 14 base keys and no time or searchkey slots; searchAttrs
	 * must already be set by a search result, or the loop below fails on null.
	 */
	private void showSearchInstallInfo(Boolean isKeeper,String sortTag,String sort){

		String[] soapKeys = { 
				"IRECORDID","RECORDTIME",
				"SALESUSERID","SALESUSERNAME",
				"PNAME","PRODUCTBRAND","PRODUCTMODEL","PRODUCTNAME",
				"INSTALLTIME",
				"INSTALLER","INSTALLERTEL",
				"ORDERID","ORDERSERIAL",
				"CUSTOMERID","CUSTOMERNAME","CONTACTNAME","CONTACTTEL",
				"INSTALLADDR","INSTALLAR",
				"ORDERPRODID","OPSERIAL",
				"INSTALLMEMO",
				"INSTALLFEE",
				"INSTALLSTATUS","UPDATEUSERID","UPDATETIME","SHOPNAME"};
		HashMap<String, String> addSoPorHm = new HashMap<String, String>();
		String[] inSoapKeys = { 
				  "byirecordid","irecordid",
				  "bysalesuserid","salesuserid",
				  "byorderid","orderid",
				  "byorderprodid","orderprodid",
				  "byshopname","shopname",
				  "ispager","pagesize","pageindex",
				  "orderby"};
		String orderby="";
		if(!(sortTag.equals("") || sort.equals(""))){
			orderby = sortTag + " " + sort;
		}
		if (isKeeper) {
			String[] inSoapValuesKeeper = {
					"0","0",
					"0","0",
					"0","0",
					"0","0",
			        "1",shopName,
			        "0","0","0",
			        orderby
			        };
			for(int i = 0; i < inSoapKeys.length; i++){
				addSoPorHm.put(inSoapKeys[i], inSoapValuesKeeper[i]);
			}
			
		} else {
			String[] inSoapValues = {
					"0","0",
					"1",salesuserid,
					"0","0",
					"0","0",
			        "1",shopName,
			        "0","0","0",
			        orderby
			        };
			for(int i = 0; i < inSoapKeys.length; i++){
				addSoPorHm.put(inSoapKeys[i], inSoapValues[i]);
			}
		}
		
		// Search entries are copied last, so any key present in searchAttrs overrides the default
		// value built above.
		Iterator<Map.Entry<String, String>> iter = searchAttrs.entrySet().iterator(); 
		while (iter.hasNext()) { 
		    Map.Entry<String, String> entry = iter.next(); 
		    String key = entry.getKey(); 
		    String val = entry.getValue(); 
		    addSoPorHm.put(key, val);
		} 
		
		InstallMagAdapter adapter = new InstallMagAdapter(context, installInfoList);
		mInstallUtil.getInstallInfoToListView(addSoPorHm, mListView, installInfoList, soapKeys, context, adapter);
	}

	/*
	 * 用户删除安装记录，
	 * 同时撤销与该安装记录的ORDERID相关联的出库记录。
	 * */
	private void deleteInstall(int pos,List<HashMap<String,String>> list){
		String orderId = list.get(pos).get("ORDERID");
		String[] serviceAttrKeys = {
				"bysrecordid","srecordid",
				"byservicetime","servicetimes","servicetimee",
				"bysalesuserid","salesuserid",
				"byorderid","orderid",
				"byorderprodid","orderprodid",
				"byshopname","shopname",
				"searchkey",
				"orderby",
				"ispager","pagesize","pageindex"};
		// 18 values in the key order above; the two empty strings fill searchkey and orderby, and
		// byorderid "1" restricts the query to this record's orderId within the shop.
		String[] serviceAttrValues = {
				"0","0",
				"0","2015-1-1","2015-1-1",
				"0","0",
				"1",orderId,
				"0","0",
				"1",shopName,
				"","",
				"0","0","0",
				};
		HashMap<String, String> serviceAttr = new HashMap<String, String>();
		
		for(int i=0;i<serviceAttrKeys.length;i++){
			serviceAttr.put(serviceAttrKeys[i], serviceAttrValues[i]);
		}
		String installId = list.get(pos).get("IRECORDID");
		String[] delAttrKeys = {
				"irecordid",
				"shopname"};
		String[] delAttrValues = {
				installId,
				shopName
				};
		HashMap<String, String> delAttr = new HashMap<String, String>();
		for(int i=0;i<delAttrKeys.length;i++){
			delAttr.put(delAttrKeys[i], delAttrValues[i]);
		}
		String[] modifyAttrKeys={"orderid"};
		String[] modifyAttrValues = {orderId};
		HashMap<String, String> modifyAttr = new HashMap<String, String>();
		for(int i=0;i<modifyAttrKeys.length;i++){
			modifyAttr.put(modifyAttrKeys[i],modifyAttrValues[i]);
		}
		
		// On success the list reloads from page 1 so the deleted row disappears; on failure only a
		// retry toast is shown and the list is left as is.
		Superfluity superfluity = new Superfluity() {
			
			@Override
			public void doMoreThings() {
				getInfoFromFirstPage();
			}
		};
		Superfluity failSuperfluity = new Superfluity() {
			
			@Override
			public void doMoreThings() {
				Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
			}
		};
		// Callbacks are set on the shared mInstallUtil right before the call, replacing any set
		// earlier.
		mInstallUtil.setSuperfluity(superfluity);
		mInstallUtil.setFailSuperfluity(failSuperfluity);
		mInstallUtil.deleteInstall(context, serviceAttr, delAttr, modifyAttr);
	 	
	}

	
	/**
	 * Paged load of the normal list: ten rows per page at the current pageindex and orderby,
	 * appended by SuperUtil into installInfoList.
	 */
	private void showInstallInfoByPage() {
		String[] soapKeys = { 
				"IRECORDID","RECORDTIME",
				"SALESUSERID","SALESUSERNAME",
				"PNAME","PRODUCTBRAND","PRODUCTMODEL","PRODUCTNAME",
				"INSTALLTIME",
				"INSTALLER","INSTALLERTEL",
				"ORDERID","ORDERSERIAL",
				"CUSTOMERID","CUSTOMERNAME","CONTACTNAME","CONTACTTEL",
				"INSTALLADDR","INSTALLAR",
				"ORDERPRODID","OPSERIAL",
				"INSTALLMEMO",
				"INSTALLFEE",
				"INSTALLSTATUS","UPDATEUSERID","UPDATETIME",
				"SHOPNAME"
				};
		String[] attrKeys = { 
				  "byirecordid","irecordid",
				  "bysalesuserid","salesuserid",
				  "byinstalltime","installtimes","installtimee",
				  "byorderid","orderid",
				  "byorderprodid","orderprodid",
				  "byshopname","shopname",
				  "searchkey",
				  "ispager","pagesize","pageindex",
				  "orderby"};
		String[] attrValues;
		if (isKeeper) {
			attrValues = new String[] {
				"0","0",//irecord
				"0","0",//salesuserid
				byinstalltime,installtimes ,installtimee,//installtime
				"0","0",//orderid
				"0","0",//orderprodid
				"1",shopName,
				"",
		        "1","10",pageindex,
		        orderby
		        };
		} else {
			attrValues = new String[] {
					"0","0",//irecord
					"1",salesuserid,//salesuserid
					"0","2015-1-1","2015-1-1",//installtime
					"0","0",//orderid
					"0","0",//orderprodid
					"1",shopName,
					"",
			        "1","10",pageindex,
			        orderby
				};
		}
		
		// All three callbacks are set again before every request because updateOneInstallInfo
		// replaces the success callback on the same mSuperUtil.
		mSuperUtil.setSuperfluity(showOrderSuperfluity);
		mSuperUtil.setFailSuperfluity(failshowSuperfluity);
		mSuperUtil.setmPageSuperfluity(pageSuperfluity);
		mSuperUtil.getListNewByPage(attrKeys, attrValues, soapKeys, installInfoList,"GetInstallRecordNew");
	}
	/**
	 * Paged load in search mode; missing keys in searchAttrs become null values in the request.
	 */
	private void showSearchInstallInfoByPage() {
		String[] soapKeys = { 
				"IRECORDID","RECORDTIME",
				"SALESUSERID","SALESUSERNAME",
				"PNAME","PRODUCTBRAND","PRODUCTMODEL","PRODUCTNAME",
				"INSTALLTIME",
				"INSTALLER","INSTALLERTEL",
				"ORDERID","ORDERSERIAL",
				"CUSTOMERID","CUSTOMERNAME","CONTACTNAME","CONTACTTEL",
				"INSTALLADDR","INSTALLAR",
				"ORDERPRODID","OPSERIAL",
				"INSTALLMEMO",
				"INSTALLFEE",
				"INSTALLSTATUS","UPDATEUSERID","UPDATETIME",
				"SHOPNAME"
				};
		String[] attrKeys = { 
				  "byirecordid","irecordid",
				  "bysalesuserid","salesuserid",
				  "byinstalltime","installtimes","installtimee",
				  "byorderid","orderid",
				  "byorderprodid","orderprodid",
				  "byshopname","shopname",
				  "searchkey",
				  "ispager","pagesize","pageindex",
				  "orderby"};
		String[] attrValues;
		if (isKeeper) {
			// A keeper may filter by any salesperson chosen in the search, while a non-keeper is
			// always limited to his own salesuserid regardless of searchAttrs.
			attrValues = new String[] {
					"0","0",
					searchAttrs.get("bysalesuserid"),searchAttrs.get("salesuserid"),
					searchAttrs.get("byinstalltime"),searchAttrs.get("installtimes"),searchAttrs.get("installtimee"),
					"0","0",
					"0","0",
			        "1",shopName,
			        searchAttrs.get("searchkey"),
			        "1","10",pageindex,
			        orderby
			        };
		} else {
			attrValues = new String[] {
					"0","0",//irecord
					"1",salesuserid,//salesuserid
					searchAttrs.get("byinstalltime"),searchAttrs.get("installtimes"),searchAttrs.get("installtimee"),//installtime
					"0","0",//orderid
					"0","0",//orderprodid
					"1",shopName,
					searchAttrs.get("searchkey"),
			        "1","10",pageindex,
			        orderby
				};
		}
		mSuperUtil.setSuperfluity(showOrderSuperfluity);
		mSuperUtil.setFailSuperfluity(failshowSuperfluity);
		mSuperUtil.setmPageSuperfluity(pageSuperfluity);
		mSuperUtil.getListNewByPage(attrKeys, attrValues, soapKeys, installInfoList,"GetInstallRecordNew");
		
	}
	private void addShowSuperfluity() {
		// After a page arrives: stop the swipe spinner, redraw, and drop the load-more footer when
		// the total is not a multiple of ten, e.g. 25 rows give 25 % 10 = 5 and the footer goes,
		// while 20 rows keep it so the next scroll asks for page 3.
		showOrderSuperfluity = new Superfluity() {
			
			@Override
			public void doMoreThings() {
				srlInstall.setRefreshing(false);
				int length = installInfoList.size();
				
				mInstallMagAdapter.notifyDataSetChanged();
				// 不足一页时说明已无更多数据
				if(installInfoList.size() % 10 != 0){
					mListView.removeFooterview();
				}
			}
		};
		failshowSuperfluity = new Superfluity() {
			
			@Override
			public void doMoreThings() {
				// On failure only the spinner stops; rows already loaded stay visible.
				srlInstall.setRefreshing(false);
			}
		};
		pageSuperfluity = new Superfluity() {
			
			@Override
			public void doMoreThings() {
				// Run by SuperUtil through setmPageSuperfluity; removing the footer stops further
				// load-more requests.
				mListView.removeFooterview();
			}
		};
	}
	
	/* 加载下一页数据 */
	@Override
	public void RefreshData() {
		// Advances pageindex with StringUtil.getNextIndex; filters and orderby stay as they were,
		// so the new page continues the same query.
		pageindex = StringUtil.getNextIndex(pageindex);
		if(isSearch){
			showSearchInstallInfoByPage();
		}else{
			showInstallInfoByPage();
		}
	}
	
	private void getInfoFromFirstPage(){
		// Resets to page 1, empties the shared list and re-adds the footer that an earlier last
		// page may have removed, redrawing the empty list before the request starts.
		pageindex = "1";
		installInfoList.clear();
		mListView.addFooterview();
		mInstallMagAdapter.notifyDataSetChanged();
		if(isSearch){
			showSearchInstallInfoByPage();
		}else{
			showInstallInfoByPage();
		}
	}

	@Override
	public void onRefresh() {
		// A pull-down also resets the sort to "ORDERID DESC" and the time filter from the intent,
		// but leaves isSearch and searchAttrs, so search mode survives a refresh.
		initAttrs();
		getInfoFromFirstPage();
	}
	
	/**
	 * Fetches one record by IRECORDID (byirecordid "1", non-paged, no sort) into updateinfo, then
	 * swaps it into the list in place of the row with the same id.
	 */
	private void updateOneInstallInfo(final String[] uirecordidArray) {
		// updateinfo is reused across calls, so it is cleared before each fetch.
		if(updateinfo == null){
			updateinfo = new ArrayList<HashMap<String,String>>();
		}else{
			updateinfo.clear();
		}
		
		String[] soapKeys = { 
				"IRECORDID","RECORDTIME",
				"SALESUSERID","SALESUSERNAME",
				"PNAME","PRODUCTBRAND","PRODUCTMODEL","PRODUCTNAME",
				"INSTALLTIME",
				"INSTALLER","INSTALLERTEL",
				"ORDERID","ORDERSERIAL",
				"CUSTOMERID","CUSTOMERNAME","CONTACTNAME","CONTACTTEL",
				"INSTALLADDR","INSTALLAR",
				"ORDERPRODID","OPSERIAL",
				"INSTALLMEMO",
				"INSTALLFEE",
				"INSTALLSTATUS","UPDATEUSERID","UPDATETIME","SHOPNAME"};
		String[] attrKeys = { 
				  "byirecordid","irecordid",
				  "bysalesuserid","salesuserid",
				  "byinstalltime","installtimes","installtimee",
				  "byorderid","orderid",
				  "byorderprodid","orderprodid",
				  "byshopname","shopname",
				  "searchkey",
				  "ispager","pagesize","pageindex",
				  "orderby"};
		String[] attrValues = {
				"1",uirecordidArray[0],
				"0","0",
				"0","2015-1-1","2015-1-1",
				"0","0",
				"0","0",
				"1",shopName,
				"",         
		        "0","0","0",
		        ""};
		// Created once; it reads uirecordidArray[0] at run time, which works because
		// onActivityResult always passes the same array instance.
		if(upDateSuperfluity == null){
			upDateSuperfluity = new Superfluity() {
				
				@Override
				public void doMoreThings() {
					// 用查询到的最新记录替换列表中的同一条记录
					int len = installInfoList.size();
					// Only the first row with a matching id is replaced; if none matches, the list
					// is left unchanged apart from the redraw.
					for(int i=0; i < len; i++){
						if(uirecordidArray[0].equals(installInfoList.get(i).get("IRECORDID"))){
							installInfoList.set(i, updateinfo.get(0));
							break;
						}
					}
					
					mInstallMagAdapter.notifyDataSetChanged();
				}
			};
		}
		
		// Only the success callback is replaced here; the paged loads set it back before their
		// next request.
		mSuperUtil.setSuperfluity(upDateSuperfluity);
		mSuperUtil.getListNewByPage(attrKeys, attrValues, soapKeys, updateinfo,"GetInstallRecordNew");
		
	}

	
}
