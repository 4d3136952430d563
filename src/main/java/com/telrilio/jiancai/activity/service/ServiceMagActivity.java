/*
 * Shows this shop's service records in a pull-to-refresh list that loads ten rows per page, and
 * lets the user sort, search, add, open and swipe-delete records. The query lives in fields (date
 * range, sales-user filter, search key, orderby, pageindex) that initAttrs resets and that the
 * sort popup or search result change. getInfoFromFirstPage clears serviceInfoList and asks for
 * page 1, and RefreshData asks for later pages into the same list. Each request first registers
 * its Superfluity callbacks on the shared mSuperUtil, and those callbacks refresh the adapter.
 * Child screens report back through onActivityResult, keyed by request code: 1 for search, 2 for
 * add, 3 for detail.
 */
package com.telrilio.jiancai.activity.service;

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
import com.telrilio.jiancai.adapter.ServiceMagAdapter;
import com.telrilio.jiancai.dialog.DateDialog;
import com.telrilio.jiancai.entity.OrderDetail;
import com.telrilio.jiancai.util.AccessUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.ServiceUtil;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for clicks, row taps, the swipe-refresh gesture and the list's load-more
 * callback.
 */
public class ServiceMagActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, Refresh {
	private SharedPreferences sp;
	private Context context;
	/**
	 * Comes from the "access" intent extra; when true, no sales-user filter is sent, so all users'
	 * records are listed.
	 */
	private Boolean isKeeper;
	/**
	 * Read from preferences at the end of onCreate; it gates add, delete and opening a detail
	 * screen.
	 */
	private Boolean isAvailible;
	private ImageView ivServiceMagBack;
	private ImageView ivServiceMagAdd;
	private ImageView ivServiceMagSearch;
	private ShortRightTextView srtvServiceOrserial;
	private BelowTagTextView bttvServicePrice;
	/**
	 * The list the adapter displays; each listing request fills this same instance, so it must
	 * never be replaced, only cleared.
	 */
	private List<HashMap<String, String>> serviceInfoList;
	private RefreshLoadMoreListView mListView;
	private SwipeListViewUtil mSwipeListViewUtil;
	private ServiceMagAdapter mServiceMagAdapter;
	private ServiceUtil mServiceUtil;
	private DateDialog mDateDialog;
	private TextView tvOrMagPopupAsc;
	private TextView tvOrMagPopupDesc;
	private ShortRightTextView srtvServiceDate;
	/**
	 * Flag "1" turns on the servicetimes–servicetimee date filter; with "0" a fixed date pair is
	 * still sent.
	 */
	private String byservicetime;
	private String servicetimes;
	private String servicetimee;
	private String salesName;
	private List<OrderDetail> orderDetails;
	/**
	 * Holds "0" with bysalesuserid "0" for keepers, otherwise the user id from preferences with
	 * flag "1".
	 */
	private String salesuserid;
	private String bysalesuserid;
	private HashMap<String, String> searchAttrs;
	private Boolean isSearch;
	private List<HashMap<String, String>> searchServiceInfoList;
	private SuperUtil mSuperUtil;
	/**
	 * Page number as a string; getInfoFromFirstPage sets it to "1" and RefreshData moves it
	 * forward.
	 */
	private String pageindex;
	private String searchkey;
	/**
	 * Either empty or a server column plus " ASC" or " DESC", for example "SERVICEFEE DESC".
	 */
	private String orderby;
	private String shopName;
	/**
	 * Success, failure and page callbacks for paged listing, built once in addShowSuperfluity and
	 * registered again before each page request.
	 */
	private Superfluity showOrderSuperfluity;
	private Superfluity failshowSuperfluity;
	private Superfluity pageSuperfluity;
	private AccessUtil au;
	/**
	 * Created once and only index 0 is used: the id of the record just edited in the detail
	 * screen.
	 */
	private String[] usrecordidArray;
	/**
	 * Receives the single re-fetched record before it is swapped into serviceInfoList.
	 */
	private List<HashMap<String, String>> updateinfo;
	private Superfluity upDateSuperfluity;
	private SwipeRefreshLayout srlService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_mag);
		ExitApplication.getInstance().addActivity(this);
		// Order matters: initVars creates the adapter that initViews attaches, initVarsAfter
		// builds the callbacks the first request registers, and initAttrs fills the query fields
		// before getInfoFromFirstPage sends them.
		initVars();
		initViews();
		initVarsAfter();
		initAttrs();
		getInfoFromFirstPage();
		// Needs mSwipeListViewUtil, which initVarsAfter has already built.
		mSwipeListViewUtil.initOneSwipListView(context, mListView, "删除");
		// Assigned after the first request is started; the callbacks of that request do not read
		// it, and it is only read in later user actions.
		isAvailible = SharedPreferencesUtil.getBooleanInfoBySp(context,
				"isavailable");
	}

	private void initVars() {
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		mServiceUtil = new ServiceUtil();
		serviceInfoList = new ArrayList<HashMap<String, String>>();
		isSearch = false;
		// The launching intent must carry extras; getBoolean gives false when "access" is absent.
		isKeeper = getIntent().getExtras().getBoolean("access");
		mSuperUtil = new SuperUtil();
		mServiceMagAdapter = new ServiceMagAdapter(context, serviceInfoList);
	}

	private void initAttrs() {
		// A date range passed in by the caller turns on date filtering; otherwise the flag is "0"
		// with a fixed date pair.
		if (getIntent().hasExtra("servicetimes")) {
			byservicetime = "1";
			servicetimes = getIntent().getStringExtra("servicetimes");
			servicetimee = getIntent().getStringExtra("servicetimee");
		} else {
			byservicetime = "0";
			servicetimes = "2015-1-1";
			servicetimee = "2015-1-1";
		}
		if (isKeeper) {
			bysalesuserid = "0";
			salesuserid = "0";
		} else {
			bysalesuserid = "1";
			// Non-keepers only see their own records, filtered by the "id" saved in preferences.
			salesuserid = sp.getString("id", "");
		}
		orderby = "";
		searchkey = "";
		shopName = sp.getString("shopname", "");
		pageindex = "1";
	}

	private void initVarsAfter() {

		// The swipe menu has one action; the inherited pos is the swiped row, and deleting it asks
		// for confirmation first.
		mSwipeListViewUtil = new SwipeListViewUtil() {
			@Override
			protected void doSomeThingAtOne() {
				if (isAvailible) {
					showDeleteDialog(pos);
				} else {
					ToastUtil.showAvailible(context);
				}
			}

		};
		addShowSuperfluity();
	}

	/**
	 * The positive button only closes the dialog; the negative button runs the deletion for the
	 * row at position.
	 */
	private void showDeleteDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("删除")
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Either branch looks the row up in serviceInfoList, the list the
								// adapter shows, because search results are loaded into it as
								// well.
								List<HashMap<String, String>> temp = new ArrayList<HashMap<String, String>>();
								if (isSearch) {
									temp = serviceInfoList;
								} else {
									temp = serviceInfoList;
								}
								deleteService(position, temp);
							}
						});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Calendar.MONTH starts at zero, so one is added: a month field of 2 gives "3"; parts have no
	 * zero padding.
	 */
	private String getNowTime() {
		Calendar calendar = Calendar.getInstance();
		return Integer.toString(calendar.get(Calendar.YEAR)) + "-"
				+ Integer.toString(calendar.get(Calendar.MONTH) + 1) + "-"
				+ Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));

	}

	private void initViews() {
		ivServiceMagBack = (ImageView) findViewById(R.id.iv_service_mag_back);
		ivServiceMagAdd = (ImageView) findViewById(R.id.iv_service_mag_add);
		ivServiceMagSearch = (ImageView) findViewById(R.id.iv_service_mag_search);
		mListView = (RefreshLoadMoreListView) findViewById(R.id.lv_service_mag);
		srtvServiceDate = (ShortRightTextView) findViewById(R.id.srtv_sort_service_date);
		srtvServiceOrserial = (ShortRightTextView) findViewById(R.id.srtv_sort_service_orderserial);
		bttvServicePrice = (BelowTagTextView) findViewById(R.id.bttv_sort_service_price);
		srlService = (SwipeRefreshLayout) findViewById(R.id.srl_service);

		// Sets the colours the refresh spinner cycles through.
		srlService.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		ivServiceMagBack.setOnClickListener(this);
		ivServiceMagAdd.setOnClickListener(this);
		ivServiceMagSearch.setOnClickListener(this);
		srtvServiceDate.setOnClickListener(this);
		srtvServiceOrserial.setOnClickListener(this);
		bttvServicePrice.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		// The list calls RefreshData on this activity when the user scrolls to the load-more
		// footer.
		mListView.setRefresh(this);
		mListView.setAdapter(mServiceMagAdapter);
		srlService.setOnRefreshListener(this);
	}

	/**
	 * Request codes tie each child screen to its branch in onActivityResult: 2 for add, 1 for
	 * search.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_service_mag_back:
			finish();
			break;
		case R.id.iv_service_mag_add:
			if (isAvailible) {
				intent = new Intent(this, ServiceAddActivity.class);
				startActivityForResult(intent, 2);
			} else {
				ToastUtil.showAvailible(context);
			}

			break;
		case R.id.iv_service_mag_search:
			intent = new Intent(this, ServiceSearchActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.srtv_sort_service_date:
			// Each sort header passes the server column name that ends up in orderby.
			showServiceMagPopupwindow(srtvServiceDate, "SERVICETIME");
			break;
		case R.id.srtv_sort_service_orderserial:
			showServiceMagPopupwindow(srtvServiceOrserial, "ORDERSERIAL");
			break;
		case R.id.bttv_sort_service_price:
			showServiceMagPopupwindow(bttvServicePrice, "SERVICEFEE");
			break;
		}
	}

	/**
	 * Choosing ascending or descending sets orderby to tag plus the direction, for example
	 * "ORDERSERIAL ASC", then reloads from page 1 and closes the popup.
	 */
	private void showServiceMagPopupwindow(TextView tv, final String tag) {

		View mPopUpWindowView = getLayoutInflater().inflate(
				R.layout.order_mag_popupwindow, null, false);

		tvOrMagPopupAsc = (TextView) mPopUpWindowView
				.findViewById(R.id.tv_ormag_popup_asc);
		tvOrMagPopupDesc = (TextView) mPopUpWindowView
				.findViewById(R.id.tv_ormag_popup_desc);

		tvOrMagPopupAsc.setText("升序");
		tvOrMagPopupDesc.setText("降序");

		final PopupWindow pw = new PopupWindow(mPopUpWindowView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(mPopUpWindowView);
		// Gives the window a background so that setOutsideTouchable can close it on taps outside.
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		pw.setFocusable(false);
		pw.setOutsideTouchable(true);
		pw.showAsDropDown(tv);

		tvOrMagPopupAsc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
	
	/**
	 * Acts only on matching pairs: result 1 from search (1), result 8 from detail (3), result 3
	 * from add (2); any other result, such as a cancel, changes nothing.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			if (requestCode == 1) {
				searchAttrs = (HashMap<String, String>) data
						.getSerializableExtra("searchAttrs");
				// Defaults to true when the search screen does not send the flag.
				isSearch = data.getBooleanExtra("isSearch", true);
				initSearchAttrs();
				getInfoFromFirstPage();
			}
		} else if (resultCode == 8) {
			if (requestCode == 3) {
				// reload only the record edited in the detail screen
				if (usrecordidArray == null) {
					usrecordidArray = new String[1];
				}
				// The same array object is reused, so the callback built in upDateOneServiceInfo
				// always sees the latest id.
				usrecordidArray[0] = data.getStringExtra("srecordid");
				upDateOneServiceInfo(usrecordidArray);

			}
		} else if (resultCode == 3) {
			if (requestCode == 2) {
				// After an add, all filters and sort are reset before reloading page 1.
				initAttrs();
				getInfoFromFirstPage();
			}
		}
	}

	/**
	 * Copies the search date range and key into the query; only keepers may change the sales-user
	 * filter, so other users stay limited to their own id. A missing key becomes null.
	 */
	private void initSearchAttrs() {
		servicetimes = searchAttrs.get("servicetimes");
		servicetimee = searchAttrs.get("servicetimee");
		byservicetime = searchAttrs.get("byservicetime");
		searchkey = searchAttrs.get("searchkey");
		if (isKeeper) {
			salesuserid = searchAttrs.get("salesuserid");
			bysalesuserid = searchAttrs.get("bysalesuserid");
		}
	}

	/**
	 * Opens the detail screen with the tapped row's SRECORDID and ORDERID under request code 3, so
	 * an edit there returns result 8 and refreshes just that row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (isAvailible) {
			Intent intent = new Intent(this, ServiceDetailActivity.class);
			if (isSearch != null && isSearch) {
				intent.putExtra("srecordid",
						serviceInfoList.get(position).get("SRECORDID"));
				intent.putExtra("orderId",
						serviceInfoList.get(position).get("ORDERID"));
			} else {
				intent.putExtra("srecordid",
						serviceInfoList.get(position).get("SRECORDID"));
				intent.putExtra("orderId",
						serviceInfoList.get(position).get("ORDERID"));
			}
			startActivityForResult(intent, 3);
		} else {
			ToastUtil.showAvailible(context);
		}

	}

	/**
	 * Builds an unpaged request (ispager "0") over the same 18 parameter names as paging and hands
	 * it to ServiceUtil together with the list view and a new adapter over serviceInfoList. The
	 * local orderby hides the field and is set only when both parts are non-empty, for example
	 * "SERVICETIME" and "ASC" give "SERVICETIME ASC".
	 */
	private void showServiceInfo(Boolean isKeeper, String sortTag, String sort) {

		// service info
		String[] soapKeys = new String[] { "SRECORDID", "SERVICETIME",
				"CREATETIME", "SALESUSERID", "SALESUSERNAME", "SERVICEWORKER",
				"WORKERTEL", "SERVICECONTENT", "SERVICEFEE", "SERVICEDESC",
				"ORDERID", "ORDERSERIAL", "ORDERPRODID", "PNAME",
				"PRODUCTBRAND", "PRODUCTMODEL", "SRECORDSTATUS", "UPDATETIME",
				"UPDATEUSERID", "SERVICEMEMO", "SHOPNAME", "CONTACTNAME" };
		HashMap<String, String> addSoPorHm = new HashMap<String, String>();
		String[] inSoapKeys = new String[] { "bysrecordid", "srecordid",
				"byservicetime", "servicetimes", "servicetimee",
				"bysalesuserid", "salesuserid", "byorderid", "orderid",
				"byorderprodid", "orderprodid", "byshopname", "shopname",
				"searchkey", "orderby", "ispager", "pagesize", "pageindex" };
		String orderby = "";
		String[] inSoapValuesKeeper;
		if (!sortTag.equals("") && !sort.equals("")) {
			orderby = sortTag + " " + sort;
		}
		// inSoapKeys and each value array are parallel, 18 entries each, so a parameter must be
		// added to both at the same index.
		if (isKeeper) {
			inSoapValuesKeeper = new String[] { "0", "0", byservicetime,
					servicetimes, servicetimee, "0", "0", "0", "0", "0", "0",
					"1", shopName, "", orderby, "0", "0", "0" };
			for (int i = 0; i < inSoapKeys.length; i++) {
				addSoPorHm.put(inSoapKeys[i], inSoapValuesKeeper[i]);
			}
		} else {
			String[] inSoapValues = new String[] { "0", "0", byservicetime,
					servicetimes, servicetimee, "1", salesuserid, "0", "0",
					"0", "0", "1", shopName, "", orderby, "0", "0", "0" };
			for (int i = 0; i < inSoapKeys.length; i++) {
				addSoPorHm.put(inSoapKeys[i], inSoapValues[i]);
			}
		}
		ServiceMagAdapter adapter = new ServiceMagAdapter(context,
				serviceInfoList);
		mServiceUtil.getServiceInfoToListView(addSoPorHm, mListView,
				serviceInfoList, soapKeys, context, adapter);

	}

	/**
	 * Sends 12 base parameters, adds the sales-user filter for non-keepers, and then lets every
	 * searchAttrs entry overwrite them. searchAttrs must already be set, which the search result
	 * in onActivityResult does.
	 */
	private void showSearchServiceInfo(Boolean isKeeper, String sortTag,
			String sort) {

		// service info
		String[] soapKeys = new String[] { "SRECORDID", "SERVICETIME",
				"CREATETIME", "SALESUSERID", "SALESUSERNAME", "SERVICEWORKER",
				"WORKERTEL", "SERVICECONTENT", "SERVICEFEE", "SERVICEDESC",
				"ORDERID", "ORDERSERIAL", "ORDERPRODID", "PNAME",
				"PRODUCTBRAND", "PRODUCTMODEL", "SRECORDSTATUS", "UPDATETIME",
				"UPDATEUSERID", "SERVICEMEMO", "SHOPNAME", "CONTACTNAME" };
		HashMap<String, String> addSoPorHm = new HashMap<String, String>();
		String[] inSoapKeys = new String[] { "bysrecordid", "srecordid",
				"byorderid", "orderid", "byorderprodid", "orderprodid",
				"byshopname", "shopname", "orderby", "ispager", "pagesize",
				"pageindex" };
		String orderby = "";
		String[] inSoapValuesKeeper;
		if (!sortTag.equals("") && !sort.equals("")) {
			orderby = sortTag + " " + sort;
		}
		if (isKeeper) {
			inSoapValuesKeeper = new String[] { "0", "0", "0", "0", "0", "0",
					"1", shopName, orderby, "0", "0", "0" };
			for (int i = 0; i < inSoapKeys.length; i++) {
				addSoPorHm.put(inSoapKeys[i], inSoapValuesKeeper[i]);
			}
		} else {
			String[] inSoapValues = new String[] { "0", "0", "0", "0", "0",
					"0", "1", shopName, orderby, "0", "0", "0" };
			for (int i = 0; i < inSoapKeys.length; i++) {
				addSoPorHm.put(inSoapKeys[i], inSoapValues[i]);
			}
			addSoPorHm.put("bysalesuserid", "1");
			addSoPorHm.put("salesuserid", salesuserid);
		}
		// search conditions override the defaults
		Iterator<Map.Entry<String, String>> iter = searchAttrs.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String val = entry.getValue();
			addSoPorHm.put(key, val);
		}
		ServiceMagAdapter adapter = new ServiceMagAdapter(context,
				serviceInfoList);
		mServiceUtil.getServiceInfoToListView(addSoPorHm, mListView,
				serviceInfoList, soapKeys, context, adapter);

	}

	/**
	 * Sends the row's SRECORDID to DeleteServiceRecordNew. On success the list is reloaded,
	 * through the search query when isSearch is set and from page 1 otherwise; on failure a retry
	 * toast is shown.
	 */
	private void deleteService(int pos, List<HashMap<String, String>> infos) {
		String serviceId = infos.get(pos).get("SRECORDID");
		String[] attrKerys = { "srecordid" };
		String[] attrValue = { serviceId };
		Superfluity superfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				if (isSearch) {
					showSearchServiceInfo(isKeeper, "", "");
				} else {
					getInfoFromFirstPage();
				}
			}
		};
		Superfluity failSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
			}
		};
		// Registering these replaces the callbacks of any earlier request on the shared
		// mSuperUtil; the next page request registers its own again.
		mSuperUtil.setSuperfluity(superfluity);
		mSuperUtil.setFailSuperfluity(failSuperfluity);
		mSuperUtil.getOkInfoNew(attrKerys, attrValue,
				"DeleteServiceRecordNew");
	}

	/**
	 * Requests one page of ten (ispager "1", pagesize "10") using every current query field into
	 * serviceInfoList, with the three paging callbacks registered just before.
	 */
	private void showServiceInfoByPage() {
		// service info
		String[] soapKeys = new String[] { "SRECORDID", "SERVICETIME",
				"CREATETIME", "SALESUSERID", "SALESUSERNAME", "SERVICEWORKER",
				"WORKERTEL", "SERVICECONTENT", "SERVICEFEE", "SERVICEDESC",
				"ORDERID", "ORDERSERIAL", "ORDERPRODID", "PNAME",
				"PRODUCTBRAND", "PRODUCTMODEL", "SRECORDSTATUS", "UPDATETIME",
				"UPDATEUSERID", "SERVICEMEMO", "SHOPNAME", "CONTACTNAME" };
		String[] attrKeys = new String[] { "bysrecordid", "srecordid",
				"byservicetime", "servicetimes", "servicetimee",
				"bysalesuserid", "salesuserid", "byorderid", "orderid",
				"byorderprodid", "orderprodid", "byshopname", "shopname",
				"searchkey", "orderby", "ispager", "pagesize", "pageindex" };
		// Must follow attrKeys one for one; there are 18 values here.
		String[] attrValues = new String[] { "0", "0", byservicetime,
				servicetimes, servicetimee, bysalesuserid, salesuserid, "0",
				"0", "0", "0", "1", shopName, searchkey, orderby, "1", "10",
				pageindex };
		mSuperUtil.setSuperfluity(showOrderSuperfluity);
		mSuperUtil.setFailSuperfluity(failshowSuperfluity);
		mSuperUtil.setmPageSuperfluity(pageSuperfluity);
		mSuperUtil.getListNewByPage(attrKeys, attrValues, soapKeys,
				serviceInfoList, "GetServiceRecordNew");
	}

	/**
	 * Builds the success, failure and page callbacks that showServiceInfoByPage registers; each
	 * success or failure stops the refresh spinner.
	 */
	private void addShowSuperfluity() {
		showOrderSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				srlService.setRefreshing(false);
				mServiceMagAdapter.notifyDataSetChanged();
				// a partial page means there is nothing more to load
				if (serviceInfoList.size() % 10 != 0) {
					mListView.removeFooterview();
				}
			}
		};
		failshowSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				srlService.setRefreshing(false);
			}
		};
		pageSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				// Registered as the page callback, it only drops the load-more footer.
				mListView.removeFooterview();
			}
		};

	}

	/**
	 * The pull gesture drops search conditions and sort as well, since initAttrs resets them, then
	 * reloads page 1.
	 */
	@Override
	public void onRefresh() {
		initAttrs();
		getInfoFromFirstPage();
	}

	@Override
	public void RefreshData() {
		// Moves the page string on with StringUtil.getNextIndex and asks for that page with the
		// current filters and sort.
		pageindex = StringUtil.getNextIndex(pageindex);
		showServiceInfoByPage();
	}

	/**
	 * Clears the old rows at once and adds the footer back so that loading more works again after
	 * an earlier partial page removed it.
	 */
	private void getInfoFromFirstPage() {
		pageindex = "1";
		serviceInfoList.clear();
		mListView.addFooterview();
		mServiceMagAdapter.notifyDataSetChanged();
		showServiceInfoByPage();
	}

	/**
	 * Fetches only the given record (bysrecordid "1", unpaged) into updateinfo and, on success,
	 * puts it in place of the first row with the same SRECORDID, so the list keeps its position.
	 * The callback is built once and holds the array from the first call, which is why the caller
	 * reuses one array.
	 */
	private void upDateOneServiceInfo(final String[] usrecordidArray) {
		if (updateinfo == null) {
			updateinfo = new ArrayList<HashMap<String, String>>();
		} else {
			updateinfo.clear();
		}
		String[] soapKeys = new String[] { "SRECORDID", "SERVICETIME",
				"CREATETIME", "SALESUSERID", "SALESUSERNAME", "SERVICEWORKER",
				"WORKERTEL", "SERVICECONTENT", "SERVICEFEE", "SERVICEDESC",
				"ORDERID", "ORDERSERIAL", "ORDERPRODID", "PNAME",
				"PRODUCTBRAND", "PRODUCTMODEL", "SRECORDSTATUS", "UPDATETIME",
				"UPDATEUSERID", "SERVICEMEMO", "SHOPNAME", "CONTACTNAME" };
		String[] attrKeys = new String[] { "bysrecordid", "srecordid",
				"byservicetime", "servicetimes", "servicetimee",
				"bysalesuserid", "salesuserid", "byorderid", "orderid",
				"byorderprodid", "orderprodid", "byshopname", "shopname",
				"searchkey", "orderby", "ispager", "pagesize", "pageindex" };

		String[] attrValues = new String[] { "1", usrecordidArray[0], "0",
				"2015-1-1", "2015-1-1", "0", "0", "0", "0", "0", "0", "1",
				shopName, "", "", "0", "0", "0" };
		// Only the success callback is set here; the failure callback left on mSuperUtil is the
		// one from the previous request.
		if (upDateSuperfluity == null) {
			upDateSuperfluity = new Superfluity() {

				@Override
				public void doMoreThings() {
					int len = serviceInfoList.size();
					for (int i = 0; i < len; i++) {
						if (usrecordidArray[0].equals(serviceInfoList.get(i)
								.get("SRECORDID"))) {
							serviceInfoList.set(i, updateinfo.get(0));
							break;
						}
					}
					mServiceMagAdapter.notifyDataSetChanged();
				}
			};
		}
		mSuperUtil.setSuperfluity(upDateSuperfluity);
		mSuperUtil.getListNewByPage(attrKeys, attrValues, soapKeys,
				updateinfo, "GetServiceRecordNew");
	}
}
