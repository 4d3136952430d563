/*
 * Shows the shop's orders as a paged, filterable list that is fetched from a SOAP service, and
 * handles refunding and deleting a single order. The filter, sort and page fields are shared
 * state: showOrdersByPage reads all of them, and getInfoFromFirstPage resets the page, clears
 * orderInfos and fetches again. Sorting popups, the fuzzy-search box, the precise-search screen,
 * swipe-to-refresh and returned activity results all change those fields and then call
 * getInfoFromFirstPage. A swipe on a row stores that row's ids, then opens the refund or delete
 * dialog, and each of those ends in a service call. onCreate must run initVars, initViews and
 * initVarsAfter in that order before it loads the first page.
 */
package com.telrilio.jiancai.activity.order;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.OrderNewAdapter;
import com.telrilio.jiancai.adapter.OrderSearchPopAdapter;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.OrderUtil;
import com.telrilio.jiancai.util.SharedPreferencesUtil;
import com.telrilio.jiancai.util.StringUtil;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.SuperfluityWithInfo;
import com.telrilio.jiancai.util.SwipeListViewUtil;
import com.telrilio.jiancai.util.ToastUtil;
import com.telrilio.jiancai.util.UserUtil;
import com.telrilio.jiancai.view.listview.Refresh;
import com.telrilio.jiancai.view.listview.RefreshLoadMoreListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

/**
 * The activity itself is the listener for header clicks, search-box text changes, row clicks,
 * swipe-down refresh and the list's load-more Refresh callback.
 */
public class OrderMagNewActivity extends Activity implements View.OnClickListener,
		TextWatcher, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, Refresh {
	private ImageView ivOrderMagBack, ivOrderMagAdd, ivOrderMagSearch;
	private TextView tvSortOrStatus, tvSortOrCusname, tvSortOrPredate,
			tvOrMagPopupAsc, tvOrMagPopupDesc;

	// 修改的listview的属性
	private String byorderdate, orderdates, orderdatee;
	/**
	 * Each by* field is sent next to its value fields. initAttrs sets it to "1" only when the
	 * matching intent extras are present and to "0" otherwise, and the placeholder dates are still
	 * sent.
	 */
	private String byinstalldate, installdates, installdatee;
	private String bycustomerid, customerid;
	private String byorderstatus, orderstatus;
	private String searchkey;
	/**
	 * Sort clause sent as is: a column name, a space, then ASC or DESC. It defaults to ORDERDATE
	 * DESC.
	 */
	private String orderby;
	private String bytotalprice, totalprices, totalpricee;
	/**
	 * Page number kept as a string. getInfoFromFirstPage resets it to "1" and RefreshData advances
	 * it through StringUtil.getNextIndex.
	 */
	private String pageindex;
	/**
	 * id starts as the logged-in user's id from preferences and is sent as salesuserid. For
	 * keepers, initSearchAttrs can overwrite it with the sales user chosen on the search screen.
	 */
	private String bysalesuserid, id;
	private String paystatus;

	private String byorderid;
	/**
	 * Set from the swiped row and read later by the refund, customer-check and delete requests,
	 * after the swipe handler has returned.
	 */
	private String rCusId, rOrderId, rCusClass;
	/**
	 * One-element array that mUserUtil.checkIntPro fills, and that the checkIntPro callback reads.
	 */
	private String[] info;

	/**
	 * Backing list shared with mOrderNewAdapter. Normal pages and fuzzy-search results both live
	 * here, so every change must be followed by notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> orderInfos;
	private List<HashMap<String, String>> searchInfos;
	/**
	 * Scratch list that receives the single re-fetched order in updateOneOrderInfo. It is reused
	 * and cleared between calls.
	 */
	private List<HashMap<String, String>> updateinfo;
	/**
	 * One-element holder for the id of the order to re-fetch. It is created once and then reused
	 * on every later update.
	 */
	private String[] uorderidArray;

	private OrderNewAdapter mOrderNewAdapter;
	private RefreshLoadMoreListView lvOrders;
	private LinearLayout llSearch;
	private EditText etSearch;

	private Superfluity mRSuperfluity, mOASuperfluity, mFailOASuperfluity,
			mModUserClassSuperfluity, mFailCheckIntProSuperfluity,
			mCheckIntProSuperfluity;
	private SuperUtil mSuperUtil;
	private OrderUtil mOrderUtil;
	private UserUtil mUserUtil;
	private SwipeListViewUtil mSwipeListViewUtil;
	private Refresh mRefresh;

	private String sortAsc, sortDesc;
	/**
	 * isSearOpen tracks whether the fuzzy-search box llSearch is shown, and it picks the request
	 * code used when opening order details.
	 */
	private boolean isSearOpen, isload;
	private int freshflag;
	private static final int REFRESH = 1, CHANGE = 0;

	private SwipeRefreshLayout srlOrder;

	private Context context;
	private SharedPreferences sp;

	// 退单信息
	private String rOrderPrice, rDes, rMode, rMoney, rMemo, rUptime;
	private String salesName, shopName;

	/**
	 * Holds the most recent dialog built here. Each show method overwrites it.
	 */
	private AlertDialog mAlertDialog;
	/**
	 * Built once in addShowSuperfluity and handed to mSuperUtil on every showOrdersByPage call, so
	 * all page loads share the same hooks.
	 */
	private Superfluity showOrderSuperfluity, failSuperfluity,
			pageSuperfluity, upDateSuperfluity;

	/**
	 * Read from the "access" extra. It chooses bysalesuserid and decides whether precise search
	 * may replace the sales-user filter.
	 */
	private boolean isKeeper;// 操作员标志位
	/**
	 * Read once from preferences in initVars and not re-read afterwards. It gates adding orders,
	 * the swipe actions and opening details.
	 */
	private boolean isAvailible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_manage);// 设置视图
		ExitApplication.getInstance().addActivity(this);// 添加退出实例

		// Must run first: initAttrs reads isKeeper, and the adapter is bound to orderInfos, which
		// initViews then attaches to the list.
		initVars();// 初始化变量属性
		initViews();// init views
		// Creates mSwipeListViewUtil and the page-load hooks. The next line and showOrdersByPage
		// use them, so moving this later would leave them null.
		initVarsAfter();// 初始化变量属性
	
		mSwipeListViewUtil.initTwoSwipListView(context, lvOrders, "退单", "删除");

		// First load, using the default or intent-supplied filters and page 1.
		showOrdersByPage();
	}

	private void initVars() {
		// The application context is used for preferences, the adapter and toasts. Dialogs and
		// popups are built on the activity itself.
		context = getApplicationContext();
		sp = this.context.getSharedPreferences("Jiancai",
				this.context.MODE_PRIVATE);

		id = sp.getString("id", "");
		salesName = sp.getString("showname", "");
		shopName = sp.getString("shopname", "");
		// The launching intent must carry extras, because the bundle is dereferenced directly to
		// read "access".
		Bundle bundle = getIntent().getExtras();
		isKeeper = bundle.getBoolean("access");
		isSearOpen = false;

		mSuperUtil = new SuperUtil();
		mOrderUtil = new OrderUtil();

		orderInfos = new ArrayList<HashMap<String, String>>();
		searchInfos = new ArrayList<HashMap<String, String>>();

		mOrderNewAdapter = new OrderNewAdapter(context, orderInfos);

		mUserUtil = new UserUtil() {
			@Override
			public void toListView(SoapObject mSoapObject, ListView listView) {

			}
		};

		initAttrs(); // 初始化属性

		// 获取网络可用状态
		isAvailible = SharedPreferencesUtil.getBooleanInfoBySp(context,
				"isavailable");
	}

	private void initAttrs() {
		// 初始化listview属性
		if (getIntent().hasExtra("orderdates")) {
			byorderdate = "1";
			orderdates = getIntent().getStringExtra("orderdates");
			orderdatee = getIntent().getStringExtra("orderdatee");
		} else {
			byorderdate = "0";
			orderdates = "2015-1-1";
			orderdatee = "2015-1-1";
		}

		if (getIntent().hasExtra("installdates")) {
			byinstalldate = "1";
			installdates = getIntent().getStringExtra("installdates");
			installdatee = getIntent().getStringExtra("installdatee");
		} else {
			byinstalldate = "0";
			installdates = "2015-1-1";
			installdatee = "2015-1-1";
		}

		// Customer, status and price filters start switched off, with an empty search key.
		bycustomerid = "0";
		customerid = "0";
		byorderstatus = "0";
		orderstatus = "0";
		searchkey = "";
		orderby = "ORDERDATE DESC";
		bytotalprice = "0";
		totalprices = "0";
		totalpricee = "0";
		pageindex = "1";

		// Keepers send "0" and others send "1", together with their own id as salesuserid in every
		// list request.
		if (isKeeper) {
			bysalesuserid = "0";
		} else {
			bysalesuserid = "1";
		}

		paystatus = "3";
	}

	private void initViews() {
		ivOrderMagBack = (ImageView) findViewById(R.id.iv_order_mag_back);
		ivOrderMagAdd = (ImageView) findViewById(R.id.iv_order_mag_add);
		ivOrderMagSearch = (ImageView) findViewById(R.id.iv_order_mag_search);
		lvOrders = (RefreshLoadMoreListView) findViewById(R.id.lv_orders);
		tvSortOrStatus = (TextView) findViewById(R.id.tv_sort_or_status);
		tvSortOrCusname = (TextView) findViewById(R.id.tv_sort_or_cusname);
		tvSortOrPredate = (TextView) findViewById(R.id.tv_sort_or_predate);
		llSearch = (LinearLayout) findViewById(R.id.ll_order_mag_search);
		etSearch = (EditText) findViewById(R.id.et_order_search);
		srlOrder = (SwipeRefreshLayout) findViewById(R.id.srl_orders);
		srlOrder.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);

		// Runs after every findViewById above, because setListeners dereferences each of those
		// views.
		setListeners();
	}

	private void setListeners() {
		ivOrderMagBack.setOnClickListener(this);
		ivOrderMagAdd.setOnClickListener(this);
		ivOrderMagSearch.setOnClickListener(this);
		tvSortOrStatus.setOnClickListener(this);
		tvSortOrCusname.setOnClickListener(this);
		tvSortOrPredate.setOnClickListener(this);
		lvOrders.setOnItemClickListener(this);
		// Registers this activity as the list's Refresh, whose RefreshData loads the next page.
		lvOrders.setRefresh(this);// 设置刷新的接口
		// The adapter is attached once. Later loads mutate orderInfos in place and notify it.
		lvOrders.setAdapter(mOrderNewAdapter);
		etSearch.addTextChangedListener(this);
		srlOrder.setOnRefreshListener(this);
	}

	private void initVarsAfter() {
		// pos and flag come from the SwipeListViewUtil base. The comments in this method pair flag
		// 0 with the refund action and flag 1 with delete, matching the button labels passed in
		// onCreate.
		mSwipeListViewUtil = new SwipeListViewUtil() {

			@Override
			protected void doSomeThingAtOne() {
				// Without network, only a toast is shown and nothing is stored.
				if (isAvailible) {
					// 模糊搜索的结果同样保存在orderInfos中
					if (isSearOpen) {
						// Both branches read orderInfos, because search results are kept there
						// too. The values are copied into fields so that the dialog callbacks can
						// still reach them later.
						rCusId = orderInfos.get(pos).get(
								"CUSTOMERID");
						rOrderId = orderInfos.get(pos).get(
								"ORDERID");
						rOrderPrice = orderInfos.get(pos).get(
								"PRICE");
					} else {
						rCusId = orderInfos.get(pos).get(
								"CUSTOMERID");
						rOrderId = orderInfos.get(pos).get(
								"ORDERID");
						rOrderPrice = orderInfos.get(pos).get(
								"PRICE");
					}

					if (flag == 0) {// 退单
						showRefundDialog();
					} else if (flag == 1) {// 删除
						showDeleteDialog();
					}
				} else {
					ToastUtil.showAvailible(context);
				}
			}
		};

		addShowSuperfluity();
	}

	private void showDeleteDialog() {
		// Confirming is wired to the negative button. The positive button has a null listener, so
		// it only dismisses the dialog.
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("删除订单").
		setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes the order whose id the last swipe stored in rOrderId.
				DeleteOrders();
			}
		}).setPositiveButton("取消", null).create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_order_mag_back:
			finish();
			break;
		case R.id.iv_order_mag_add:
			if (isAvailible) {
				Intent addIntent = new Intent(OrderMagNewActivity.this,
						OrderAddActivity.class);
				addIntent.putExtra("id", id);
				addIntent.putExtra("salesname", salesName);
				addIntent.putExtra("shopname", shopName);
				addIntent.putExtra("isKeeper", isKeeper);
				// Request code 2 is matched in onActivityResult, which reloads page one when the
				// add screen returns result code 2.
				startActivityForResult(addIntent, 2);
			} else {
				ToastUtil.showAvailible(context);
			}

			break;
		case R.id.iv_order_mag_search:
			showSearchDialog();
			break;
		case R.id.tv_sort_or_status:
			// 根据订单状态进行排序
			sortAsc = "升序";
			sortDesc = "降序";
			// Each sort header passes the column name that the popup combines with ASC or DESC
			// into orderby.
			showOrderMagPopupwindow(tvSortOrStatus, sortAsc, sortDesc,
					"ORDERSTATUS");
			break;
		case R.id.tv_sort_or_cusname:
			// 根据客户姓名进行排序
			sortAsc = "升序";
			sortDesc = "降序";
			showOrderMagPopupwindow(tvSortOrCusname, sortAsc, sortDesc,
					"CUSTOMERNAME");
			break;
		case R.id.tv_sort_or_predate:
			// 根据安装日期排序
			sortAsc = "升序";
			sortDesc = "降序";
			showOrderMagPopupwindow(tvSortOrPredate, sortAsc, sortDesc,
					"INSTALLDATE");
			break;

		default:
			break;
		}
	}

	/**
	 * 显示订单信息
	 */
	private void showOrders(final int style) {
		// attrKeys and attrValues are parallel and must stay index-aligned (25 entries each). This
		// variant sends fixed page values rather than pageindex, and it sends no paystatus.
		String[] attrKeys = new String[] { "byorderid",
				"orderid", "byorderdate",
				"orderdates", "orderdatee",
				"byinstalldate", "installdates",
				"installdatee", "bycustomerid",
				"customerid", "bysalesuserid",
				"salesuserid", "byorderstatus",
				"orderstatus", "byshopname",
				"shopname", "searchkey",
				"ispager", "pageindex",
				"pagesize", "orderby",
				"bytotalprice", "totalprices",
				"totalpricee", "isvalid" };
		String[] attrValues = new String[] { "0", "0", byorderdate, orderdates,
				orderdatee, byinstalldate, installdates, installdatee,
				bycustomerid, customerid, bysalesuserid, id, byorderstatus,
				orderstatus, "1", shopName, searchkey, "1", "9", "5", orderby,
				bytotalprice, totalprices, totalpricee, "0" };
		// Names the properties copied into each row map. Other methods read rows back by these
		// keys, for example ORDERID and PRICE.
		String[] soapKeys = new String[] { "ORDERID",
				"CUSTOMERID", "CUSTOMERNAME",
				"SALESUSERID", "SALESUSERNAME",
				"DESIGNER", "DESIGNERTEL",
				"CREATETIME", "CONTACTNAME",
				"CONTACTTEL", "ORDERMEMO",
				"UPDATETIME", "ORDERSTATUS",
				"SHOPNAME", "ORDERSERIAL",
				"ORDERDATE", "INSTALLDATE",
				"INSTALLAR", "INSTALLADDR",
				"PRICE" };
		Superfluity superfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// Style 0 only notifies the adapter, while style 1 re-attaches it to the list.
				if (style == 0) {
					mOrderNewAdapter.notifyDataSetChanged();
				} else if (style == 1) {
					lvOrders.setAdapter(mOrderNewAdapter);
				}
			}
		};
		Superfluity failSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// On failure the list is emptied and re-bound, so rows from an earlier query do
				// not stay on screen.
				orderInfos.clear();
				lvOrders.setAdapter(mOrderNewAdapter);
			}
		};
		mSuperUtil.setSuperfluity(superfluity);
		mSuperUtil.setFailSuperfluity(failSuperfluity);
		// Uses the shared mSuperUtil, so the hooks set here replace the ones set by earlier calls.
		mSuperUtil.getListNew(attrKeys, attrValues, soapKeys, orderInfos,
				"GetOrderInfoWithTotalPriceNew");
	}

	/**
	 * 显示搜索方式的对话框
	 */
	private void showSearchDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("搜索")
				.setItems(
						new String[] { "模糊搜索", "精确搜索", "查看退单" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// which is the index into the three items, in the order given
								// above.
								switch (which) {
								case 0:
									// 弹出SearchView
									if (!isSearOpen) {
										llSearch.setVisibility(View.VISIBLE);
										isSearOpen = true;
									} else {
										llSearch.setVisibility(View.GONE);
										isSearOpen = false;
									}

									break;
								case 1:
									Intent searchIntent = new Intent(
											OrderMagNewActivity.this,
											OrderSearchActivity.class);
									// Request code 1. A result code of 1 brings back a searchAttrs
									// map, which onActivityResult applies.
									startActivityForResult(searchIntent, 1);
									break;
								case 2:// 退单管理
									startActivity(new Intent(
											OrderMagNewActivity.this,
											RefundMagActivity.class));
									break;
								default:
									break;
								}
								// The dialog is dismissed after any choice, including an index not
								// listed.
								dialog.dismiss();
							}
						});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	/**
	 * 退单对话框的显示
	 */
	private void showRefundDialog() {
		// 该对话框是填写退单信息，退款金额、退款方式、退款时间、备注等信息
		// 先获取dialog的对应的view
		View dialog = LayoutInflater.from(context).inflate(
				R.layout.dialog_refund_info, null);
		final TextView tvDialogReason = (TextView) dialog
				.findViewById(R.id.tv_dialog_refund_reason);
		final TextView tvDialogMode = (TextView) dialog
				.findViewById(R.id.tv_dialog_refund_mode);
		final EditText etDialogPrice = (EditText) dialog
				.findViewById(R.id.et_dialog_refund_price);
		// The price starts at "0", which always passes the amount check, because 0 is not greater
		// than any non-negative order price.
		etDialogPrice.setText("0");
		final EditText etDialogMemo = (EditText) dialog
				.findViewById(R.id.et_dialog_refund_memo);

		// One listener serves both selectors. Each opens a list popup anchored under the tapped
		// text view.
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

		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		// As in the delete dialog, confirming is on the negative button.
		builder.setTitle("退单")
				.setView(dialog)
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The checks are chained with else-if, so only the first failing
								// check shows its toast. Any failure skips the request.
								boolean canRefund = true;// 是否允许退单的标志位
								try {
								// Worked example: a price of "1,200" against an order price of
								// "1000". StringToFloat strips the comma, 1200 > 1000, so the
								// refund is blocked. An empty price, or a null rOrderPrice, skips
								// the comparison. Text such as "abc" throws NumberFormatException,
								// which the catch below turns into a format-error toast.
								if (!"".equals(etDialogPrice.getText().toString()
										.trim())
										&& rOrderPrice != null
										&& StringToFloat(etDialogPrice
												.getText().toString().trim()) > StringToFloat(rOrderPrice)) {
									canRefund = false;
									Toast.makeText(context, "退款金额大于订单金额",
											Toast.LENGTH_SHORT).show();
								} else if (Pattern.compile("['‘’]+")
										.matcher(
												etDialogMemo.getText()
														.toString()).find()) {
									canRefund = false;
									Toast.makeText(context, "请不要输入特殊字符",
											Toast.LENGTH_SHORT).show();
								} else if (Pattern.compile("['‘’]+")
										.matcher(
												etDialogPrice.getText()
														.toString()).find()) {
									canRefund = false;
									Toast.makeText(context, "请不要输入特殊字符",
											Toast.LENGTH_SHORT).show();
								}
								} catch (NumberFormatException e) {
									canRefund = false;
									Toast.makeText(context, "金额格式不正确",
											Toast.LENGTH_SHORT).show();
								}

								if (canRefund) {
									// A selector whose text still equals 请选择 sends an empty value
									// instead of the placeholder.
									if ("请选择".equals(tvDialogReason.getText())) {
										rDes = "";
									} else {
										rDes = tvDialogReason.getText()
												.toString().trim();
									}
									if ("请选择".equals(tvDialogMode.getText())) {
										rMode = "";
									} else {
										rMode = tvDialogMode.getText()
												.toString().trim();
									}
									rMoney = etDialogPrice.getText().toString()
											.trim();
									rMemo = etDialogMemo.getText().toString()
											.trim();
									// Calendar date in year-month-day form, from getNowTime.
									rUptime = getNowTime();
									// Sends the order id, reason, amount, mode and memo gathered
									// above.
									refundOrderNew();
								}

							}
						});

		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	/**
	 * 获取当前的系统时间
	 * 
	 * @return
	 */
	private String getNowTime() {
		// Calendar.MONTH is zero-based, hence the +1. No zero padding is added, so the fifth day
		// of the third month gives year-3-5.
		Calendar calendar = Calendar.getInstance();

		return Integer.toString(calendar.get(Calendar.YEAR)) + "-"
				+ Integer.toString(calendar.get(Calendar.MONTH) + 1) + "-"
				+ Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 退单对话框的popupwindow
	 * 
	 * @param tv
	 * @param dialogFlag
	 */
	private void showDialogPopupwindow(final TextView tv,
			final String dialogFlag) {
		// Popup listing the fixed choices for whichever selector was tapped.
		View mPopUpWindowView = getLayoutInflater().inflate(
				R.layout.order_search_popupwindow, null, false);
		final ListView lv = (ListView) mPopUpWindowView
				.findViewById(R.id.lv_order_search_popupwidow);
		switch (dialogFlag) {
		case "reason":
			String[] reasons = new String[] { "以后再买", "其他" };
			lv.setAdapter(new OrderSearchPopAdapter(reasons, false, context));
			break;
		case "mode":
			String[] modes = new String[] { "银行卡转账", "现金" };
			lv.setAdapter(new OrderSearchPopAdapter(modes, false, context));
			break;

		default:
			break;
		}

		// The width equals the anchor's measured width, so the list lines up under the text view
		// it fills.
		final PopupWindow pw = new PopupWindow(mPopUpWindowView,
				tv.getMeasuredWidth(), LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(mPopUpWindowView);
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		pw.setFocusable(true);
		pw.setOutsideTouchable(false);
		pw.showAsDropDown(tv);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Writes the chosen label into the anchor, which the refund dialog's confirm
				// handler later reads. The switch cases below add nothing.
				tv.setText(lv.getItemAtPosition(position).toString());
				switch (dialogFlag) {
				case "reason":

					break;
				case "mode":

					break;

				default:
					break;
				}
				pw.dismiss();
			}
		});
	}

	/**
	 * 点击排序选项弹出的popupwindow的实现
	 * 
	 * @param tvPopUp
	 *            弹出Popupwindow的位置
	 * @param sortAsc
	 *            升序
	 * @param sortDesc
	 *            降序
	 * @param tag
	 *            排序的属性标志
	 */
	private void showOrderMagPopupwindow(final TextView tvPopUp,
			final String sortAsc, final String sortDesc, final String tag) {
		// A new popup view is inflated each time, and the asc/desc fields are re-pointed at its
		// text views.
		View mPopUpWindowView = getLayoutInflater().inflate(
				R.layout.order_mag_popupwindow, null, false);
		tvOrMagPopupAsc = (TextView) mPopUpWindowView
				.findViewById(R.id.tv_ormag_popup_asc);
		tvOrMagPopupDesc = (TextView) mPopUpWindowView
				.findViewById(R.id.tv_ormag_popup_desc);
		tvOrMagPopupAsc.setText(sortAsc);
		tvOrMagPopupDesc.setText(sortDesc);
		final PopupWindow pw = new PopupWindow(mPopUpWindowView,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(mPopUpWindowView);
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		pw.setFocusable(false);
		pw.setOutsideTouchable(true);
		pw.showAsDropDown(tvPopUp);

		tvOrMagPopupAsc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 当选着升序的时候，设置

				// Example: tag "CUSTOMERNAME" gives "CUSTOMERNAME ASC". The reload restarts at
				// page one, so rows in the old order are discarded.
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 先判断是否是可用的
		if (isAvailible) {
			Intent intent = new Intent(OrderMagNewActivity.this,
					OrderDetailActivity.class);
			// The new map is immediately replaced by the clicked row. Both branches read
			// orderInfos.
			HashMap<String, String> hashMap = new HashMap<>();
			if (isSearOpen) {
				hashMap = orderInfos.get(position);
			} else {
				hashMap = orderInfos.get(position);
			}

			intent.putExtra("orderId", hashMap.get("ORDERID"));
			intent.putExtra("isKeeper", isKeeper);
			intent.putExtra("orderserial",
					hashMap.get("ORDERSERIAL"));
			intent.putExtra("salesid",
					hashMap.get("SALESUSERID"));
			intent.putExtra("salesname",
					hashMap.get("SALESUSERNAME"));
			intent.putExtra("orderprice", hashMap.get("PRICE"));
			// Either request code can reach the single-order refresh in onActivityResult, which
			// tests only for result code 3.
			if (isSearOpen) {
				startActivityForResult(intent, 4);
			} else {
				startActivityForResult(intent, 3);
			}
		} else {
			ToastUtil.showAvailible(context);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit starts a fresh page-one request with the box's whole text as searchkey.
		searchkey = s.toString();
		getInfoFromFirstPage();
	}

	/**
	 * dp转换为像素
	 * 
	 * @param dp
	 * @return
	 */
	private int dp2px(int dp) {
		// Converts using the screen density: 10 dp at density 2.0 gives 20 px, and the int cast
		// truncates any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// initSearchAttrs rebuilds every filter field from the returned map before page one is
		// reloaded.
		if (requestCode == 1 && resultCode == 1) {
			initSearchAttrs(data);
			getInfoFromFirstPage();
		}

		if (requestCode == 2 && resultCode == 2) {
			getInfoFromFirstPage();
		}

		// 获取修改的订单的orderid，根据orderid获取内存中该信息的位置，重新获取该订单的数据，并显示在现实列表中
		if (resultCode == 3 && resultCode == 3) {
			// The holder is created on first use. data must be non-null and carry "orderid".
			if (uorderidArray == null) {
				uorderidArray = new String[1];
			}
			uorderidArray[0] = data.getStringExtra("orderid");
			updateOneOrderInfo(uorderidArray);
		}
	}

	private void initSearchAttrs(Intent data) {
		// Resets the fields to their defaults first, re-reading the intent extras. A key missing
		// from the map then leaves its field null.
		initAttrs();
		HashMap<String, String> hashMap = (HashMap<String, String>) data
				.getSerializableExtra("searchAttrs");
		byorderdate = "1";
		orderdates = hashMap.get("orderdates");
		orderdatee = hashMap.get("orderdatee");

		byinstalldate = "1";
		installdates = hashMap.get("installdates");
		installdatee = hashMap.get("installdatee");

		bycustomerid = hashMap.get("bycustomerid");
		customerid = hashMap.get("customerid");

		byorderstatus = hashMap.get("byorderstatus");
		orderstatus = hashMap.get("orderstatus");

		searchkey = hashMap.get("searchkey");

		bytotalprice = "1";
		totalprices = hashMap.get("totalprices");
		totalpricee = hashMap.get("totalpricee");

		// Only keepers may change the sales-user filter. For others, id stays their own.
		if (isKeeper) {
			bysalesuserid = hashMap.get("bysalesuserid");
			id = hashMap.get("salesuserid");
		}

		paystatus = hashMap.get("paystatus");
	}

	/**
	 * 退单的步骤 
	 * 1.判断退单次数 
	 * 2.调用退单接口进行退单
	 */
	private void refund() {
		// Refunding starts with the customer order check, whose callback decides whether the
		// dialog opens directly.
		checkOrderAccout();
	}

	/**
	 * 判断退单的次数
	 */
	private void checkOrderAccout() {
		String[] attrKeys = { "customerid", "shopname" };
		String[] attrValues = { rCusId, shopName };
		SuperfluityWithInfo superfluityWithInfo = new SuperfluityWithInfo() {

			@Override
			public void doMoreThingsWithSoap(String Info) {
				// "ok" opens the refund dialog at once. Any other answer goes through the
				// intent-customer check, which reaches the dialog only after modifyCusClass
				// succeeds.
				if ("ok".equals(Info)) {
					showRefundDialog();
				} else {
					checkIntPro();// 判断客户是否是意向客户
				}
			}
		};
		Superfluity failSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
			}
		};
		// A separate SuperUtil, so these hooks do not replace the list hooks on mSuperUtil.
		SuperUtil superUtil = new SuperUtil();
		superUtil.setSuperfluityWithInfo(superfluityWithInfo);
		superUtil.setFailSuperfluity(failSuperfluity);
		superUtil.getInfoNew(attrKeys, attrValues,
				"CheckCustomerOrderNew");

	}

	/**
	 * 退单
	 */
	private void refundOrder() {
		// OrderUtil.refund receives two maps: one keyed with orderid, memo and uptime, the other
		// with the refund details.
		HashMap<String, String> delAttrs = new HashMap<>();
		delAttrs.put("orderid", rOrderId);
		delAttrs.put("memo", rMemo);
		delAttrs.put("uptime", rUptime);

		HashMap<String, String> addAttrs = new HashMap<>();
		addAttrs.put("orderid", rOrderId);
		addAttrs.put("des", rDes);
		addAttrs.put("remoney", rMoney);
		addAttrs.put("mode", rMode);
		addAttrs.put("memo", rMemo);

		Superfluity superfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				showOkDialog();
			}
		};
		mOrderUtil.setSuperfluity(superfluity);
		mOrderUtil.refund(context, delAttrs, addAttrs);
	}
	
	private void refundOrderNew(){
		// Keys and values are index-aligned, five each.
		String[] attrKeys = { "orderid", "des",
				"remoney", "mode", "memo" };
		String[] attrValues = { rOrderId, rDes, rMoney, rMode, rMemo };
		Superfluity superfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				showOkDialog();
			}
		};
		// Empty failure hook: a failed refund leaves the list and dialogs as they are.
		Superfluity failSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
			}
		};
		SuperUtil superUtil = new SuperUtil();
		superUtil.setSuperfluity(superfluity);
		superUtil.setFailSuperfluity(failSuperfluity);
		superUtil.getOkInfoNew(attrKeys, attrValues,
				"ReturnOrderNew");	
	}

	/**
	 * 检查客户是否是意向客户，解决意向客户退单的问题
	 */
	private void checkIntPro() {
		// A fresh array is created per call, so the callback reads only this call's answer.
		info = new String[1];
		HashMap<String, String> attrs = new HashMap<>();
		attrs.put("cusId", rCusId);
		attrs.put("shopname", shopName);
		Superfluity superfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// "ok" sets class "0", and an answer containing 不是意向客户 sets "2". Both then update
				// the customer, and any other answer does nothing.
				if ("ok".equals(info[0])) {
					rCusClass = "0";
					modifyCusClass();// 记录修改客户类型的次数，修改客户类型
				} else if (info[0].contains("不是意向客户")) {
					rCusClass = "2";
					modifyCusClass();// 记录修改客户类型的次数，修改客户类型
				}

			}
		};

		Superfluity failSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
			}
		};
		mUserUtil.setSuperfluity(superfluity);
		mUserUtil.setFailSuperfluity(failSuperfluity);
		mUserUtil.checkIntPro(context, attrs, info);
	}

	/**
	 * 修改客户的性质
	 */
	private void modifyCusClass() {
		// Sends the customer id, shop and the class chosen in checkIntPro. On success the refund
		// dialog opens.
		String[] attrKeys = new String[] { "cusId",
				"shopname", "pclass" };
		String[] attrValues = { rCusId, shopName, rCusClass };
		Superfluity superfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				showRefundDialog();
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
		superUtil.getOkInfoNew(attrKeys, attrValues,
				"UpdateCustomerClassNew");
	}

	/**
	 * string转float
	 * 
	 * @param string
	 * @return
	 */
	private float StringToFloat(String string) {
		// Example: "1,234.5" becomes "1234.5" and then 1234.5f. Other non-numeric text throws
		// NumberFormatException to the caller.
		String tempString = string.replaceAll(",", "");
		return Float.parseFloat(tempString);
	}

	/**
	 * 退单的成功显示
	 */
	private void showOkDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		// Confirming reloads page one, so the refunded order shows its new state.
		builder.setTitle("已退单")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 刷新订单列表
						getInfoFromFirstPage();
					}
				});

		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	@Override
	public void onRefresh() {
		// Swipe-down reuses the full page-one reload.
		getInfoFromFirstPage();
	}

	/**
	 * 26 parallel keys and values. Unlike showOrders, this sends pageindex with a page size of
	 * "10", plus paystatus.
	 */
	private void showOrdersByPage() {// 分页获取订单信息
		String[] attrKeys = new String[] { "byorderid",
				"orderid", "byorderdate",
				"orderdates", "orderdatee",
				"byinstalldate", "installdates",
				"installdatee", "bycustomerid",
				"customerid", "bysalesuserid",
				"salesuserid", "byorderstatus",
				"orderstatus", "byshopname",
				"shopname", "searchkey",
				"ispager", "pageindex",
				"pagesize", "orderby",
				"bytotalprice", "totalprices",
				"totalpricee", "isvalid",
				"paystatus" };
		String[] attrValues = new String[] { "0", "0", byorderdate, orderdates,
				orderdatee, byinstalldate, installdates, installdatee,
				bycustomerid, customerid, bysalesuserid, id, byorderstatus,
				orderstatus, "1", shopName, searchkey, "1", pageindex, "10",
				orderby, bytotalprice, totalprices, totalpricee, "0", paystatus };
		// Adds PAYSTATUS and PAYSTATUS1 to the row keys that showOrders copies.
		String[] soapKeys = new String[] { "ORDERID",
				"CUSTOMERID", "CUSTOMERNAME",
				"SALESUSERID", "SALESUSERNAME",
				"DESIGNER", "DESIGNERTEL",
				"CREATETIME", "CONTACTNAME",
				"CONTACTTEL", "ORDERMEMO",
				"UPDATETIME", "ORDERSTATUS",
				"SHOPNAME", "ORDERSERIAL",
				"ORDERDATE", "INSTALLDATE",
				"INSTALLAR", "INSTALLADDR",
				"PRICE", "PAYSTATUS",
				"PAYSTATUS1" };
		// mSuperUtil is shared. updateOneOrderInfo replaces only its success hook, so setting all
		// three here restores the list hooks before each page load.
		mSuperUtil.setSuperfluity(showOrderSuperfluity);
		mSuperUtil.setFailSuperfluity(failSuperfluity);
		mSuperUtil.setmPageSuperfluity(pageSuperfluity);
		// Rows accumulate in orderInfos across pages, because only getInfoFromFirstPage clears it.
		mSuperUtil.getListNewByPage(attrKeys, attrValues, soapKeys, orderInfos,
				"GetOrderInfoWithTotalPriceNew1");
	}

	private void addShowSuperfluity() {
		showOrderSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// 通知adapter数据发生改变
				srlOrder.setRefreshing(false);// 关闭刷新进度条
				mOrderNewAdapter.notifyDataSetChanged();
				// Assumes a page size of 10. With 25 rows the remainder is 5, so the footer goes.
				// With 20 rows, or with none, the remainder is 0 and the footer stays.
				if ((orderInfos.size() % 10) != 0) {// 如果所有数据都已经显示，移除footerview
					lvOrders.removeFooterview();
				}
			}
		};

		failSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// Stops the refresh spinner even when the load fails.
				srlOrder.setRefreshing(false);
			}
		};

		pageSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				lvOrders.removeFooterview();// 如果重试，移除foot
			}
		};
	}

	@Override
	public void RefreshData() {
		// Called by the list when more rows are wanted. The page index advances before the
		// request.
		pageindex = StringUtil.getNextIndex(pageindex);
		showOrdersByPage();
	}

	private void getInfoFromFirstPage() {// 获取第一页的数据
		// Order matters: reset the page, empty the list, restore the footer a short last page may
		// have removed, and notify so the list empties before new rows arrive.
		pageindex = "1";// 重置pageIndex
		orderInfos.clear();
		lvOrders.addFooterview();// 添加footerview
		mOrderNewAdapter.notifyDataSetChanged();
		showOrdersByPage();
	}

	/**
	 * 根据orderid，更新显示内存中的数据列表
	 * 
	 * @param uorderidArray
	 */
	private void updateOneOrderInfo(final String[] uorderidArray) {
		// The same list object is reused, because the hook below reads updateinfo by field.
		if (updateinfo == null) {
			updateinfo = new ArrayList<HashMap<String, String>>();
		} else {
			updateinfo.clear();
		}

		String[] attrKeys = new String[] { "byorderid",
				"orderid", "byorderdate",
				"orderdates", "orderdatee",
				"byinstalldate", "installdates",
				"installdatee", "bycustomerid",
				"customerid", "bysalesuserid",
				"salesuserid", "byorderstatus",
				"orderstatus", "byshopname",
				"shopname", "searchkey",
				"ispager", "pageindex",
				"pagesize", "orderby",
				"bytotalprice", "totalprices",
				"totalpricee", "isvalid",
				"paystatus" };
		// byorderid "1" with the target id selects one order. The other filters and paging are
		// off, and shopName and paystatus are kept.
		String[] attrValues = new String[] { "1", uorderidArray[0], "0",
				"2015-1-1", "2015-1-1", "0", "2015-1-1", "2015-1-1", "0", "0",
				"0", "0", "0", "0", "1", shopName, "", "0", "0", "0", "", "0",
				"0", "0", "0", paystatus };
		String[] soapKeys = new String[] { "ORDERID",
				"CUSTOMERID", "CUSTOMERNAME",
				"SALESUSERID", "SALESUSERNAME",
				"DESIGNER", "DESIGNERTEL",
				"CREATETIME", "CONTACTNAME",
				"CONTACTTEL", "ORDERMEMO",
				"UPDATETIME", "ORDERSTATUS",
				"SHOPNAME", "ORDERSERIAL",
				"ORDERDATE", "INSTALLDATE",
				"INSTALLAR", "INSTALLADDR",
				"PRICE", "PAYSTATUS",
				"PAYSTATUS1" };

		// The hook is created once and captures the array passed on that first call. It stays
		// correct only because onActivityResult always passes the same uorderidArray field, with
		// its slot rewritten.
		if (upDateSuperfluity == null) {
			upDateSuperfluity = new Superfluity() {

				@Override
				public void doMoreThings() {
					// Linear search by ORDERID. The first match is swapped for the fetched row,
					// and with no match nothing changes before the notify.
					int len = orderInfos.size();
					for (int i = 0; i < len; i++) {
						if (uorderidArray[0].equals(orderInfos.get(i).get(
								"ORDERID"))) {
							orderInfos.set(i, updateinfo.get(0));// 更新内存中的数据
							break;
						}
					}
					mOrderNewAdapter.notifyDataSetChanged();
				}
			};
		}

		// Only the success hook is replaced. The failure and page hooks from the last
		// showOrdersByPage call remain set on mSuperUtil.
		mSuperUtil.setSuperfluity(upDateSuperfluity);
		mSuperUtil.getListNewByPage(attrKeys, attrValues, soapKeys, updateinfo,
				"GetOrderInfoWithTotalPriceNew1");
	}
	
	/**
	 * 删除订单
	 */
	private void DeleteOrders() {
		// Sends the swiped order's id. On success, page one is reloaded, and no failure hook is
		// set on this SuperUtil.
		String[] attrKeys = new String[] { "orderid" };
		String[] attrValues = new String[] { rOrderId };
		SuperUtil superUtil = new SuperUtil();
		Superfluity superfluity = new Superfluity() {
			
			@Override
			public void doMoreThings() {
				getInfoFromFirstPage();
			}
		};
		superUtil.setSuperfluity(superfluity);
		superUtil.getOkInfoNew(attrKeys, attrValues,
				"DropOrder");
	}
}
