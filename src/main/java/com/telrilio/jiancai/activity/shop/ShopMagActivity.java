/*
 * Manages one shop's customer accounts and active products on a single screen, with two tab
 * buttons and pageFlag ("user" or "pro") deciding which list is live. Customers are fetched whole
 * through UserUtil, sorted by the orderby string and filtered locally as search text changes.
 * Products are fetched ten at a time through SuperUtil: they restart at page one on refresh,
 * search, tab switch or after an edit, and each load-more appends the next page. Each request is
 * given a Superfluity hook whose doMoreThings refreshes a list or shows a success dialog, and
 * onActivityResult reloads data according to the codes the child screens return.
 */
package com.telrilio.jiancai.activity.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.ShopMagProAdapter;
import com.telrilio.jiancai.adapter.ShopMagUserAdapter;
import com.telrilio.jiancai.adapter.UserInfoAdapter;
import com.telrilio.jiancai.entity.UserInfoTo;
import com.telrilio.jiancai.util.AccessUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.ProductUtil;
import com.telrilio.jiancai.util.SharedPreferencesUtil;
import com.telrilio.jiancai.util.StringUtil;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.ToastUtil;
import com.telrilio.jiancai.util.UserUtil;
import com.telrilio.jiancai.view.listview.Refresh;
import com.telrilio.jiancai.view.listview.RefreshLoadMoreListView;
import com.telrilio.swipemenulistview.SwipeMenu;
import com.telrilio.swipemenulistview.SwipeMenuCreator;
import com.telrilio.swipemenulistview.SwipeMenuItem;
import com.telrilio.swipemenulistview.SwipeMenuListView;
import com.telrilio.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.telrilio.swipemenulistview.SwipeMenuListView.OnSwipeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * The activity itself receives clicks, search text changes, row taps, pull-to-refresh and
 * load-more (Refresh), and routes them by view id or by pageFlag.
 */
public class ShopMagActivity extends Activity implements OnClickListener,
		TextWatcher, OnItemClickListener, OnRefreshListener, Refresh {
	private ImageView ivBack;// 返回
	private ImageView ivAdd;// 添加
	private ImageView ivSearch;// 搜索
	private Button btUser;// 用户管理
	private Button btPro;// 商品管理
	private SwipeMenuListView lvUser;// 用户列表
	private RefreshLoadMoreListView lvPro;// 产品列表
	private LinearLayout llNouse;// 已停用商品
	private TextView tvNouse;// 已停用商品文本
	private LinearLayout llTag;// 客户标签
	private LinearLayout llSearch;// 搜索框容器
	private EditText etSearch;// 搜索框
	private TextView tvShowName;// 客户名称
	private TextView tvUserStatus;// 客户状态
	private TextView tvCreatDate;// 建立时日期

	/**
	 * Opened in onCreate on the "Jiancai" preferences file, which supplies the id stored under
	 * "id" and the shop name.
	 */
	public static SharedPreferences sp;
	private Context context;
	private Superfluity pageSuperfluity;
	private Superfluity failshowSuperfluity;
	private Superfluity mDealSuperfluity;
	private Superfluity mProSuperfluity;
	private Superfluity mUserSuperfluity;
	/**
	 * Backing list of mShopMagProAdapter; page loads clear and refill it in place, so the adapter
	 * built in initVars keeps showing it.
	 */
	private List<HashMap<String, String>> proInfos;
	private List<HashMap<String, String>> userInfos;
	/**
	 * Either "user" or "pro"; the add icon, row taps and search text all branch on it.
	 */
	private String pageFlag;
	private String shopname;
	/**
	 * Sort string sent as odstr, built as a column name plus a direction, e.g. "SHOWNAME DESC".
	 */
	private String orderby;
	private String prosearchkey;
	/**
	 * Page number held as a string; set to "1" before a fresh load and advanced by
	 * StringUtil.getNextIndex on load-more.
	 */
	private String pageindex;
	private String salesuserid;
	private String ustatus;
	/**
	 * Reused map that the single-product query fills; it is cloned before going into proInfos, so
	 * the next query cannot alter a row already shown.
	 */
	private HashMap<String, String> updateinfo;
	private Superfluity showOrderSuperfluity;
	private SwipeRefreshLayout srlPro;
	private SuperUtil mSuperUtil;
	/**
	 * One-element array so the update hook, built once, reads whichever id was stored here most
	 * recently each time it runs.
	 */
	private String[] ushopproductidArray;
	private Superfluity upDateSuperfluity;

	private TextView tvMagPopupAsc;
	private TextView tvMagPopupDesc;
	private List<HashMap<String, String>> searchProInfos;
	private List<HashMap<String, String>> searchUserInfos;
	/**
	 * Points at userInfos or at searchUserInfos; swipe and tap handlers index into it so that
	 * positions match the visible rows.
	 */
	private List<HashMap<String, String>> shownUserInfos;// 当前列表展示的客户
	private ShopMagProAdapter mShopMagProAdapter;
	private ShopMagUserAdapter mShopMagUserAdapter;
	/**
	 * Flipped by the search icon to show or hide the search bar.
	 */
	private Boolean isSearOpen;
	int flag = 0;
	public UserInfoAdapter useradapter;
	private LinearLayout r2;
	private LinearLayout r3;
	private UserInfoTo userInfo;
	private AlertDialog mAlertDialog;

	private AccessUtil au;
	private ProductUtil mProductUtil;
	private UserUtil mUserUtil;
	private int White;
	private int Blue;
	/**
	 * Read from preferences at the end of onCreate; when false, add, row taps and swipe actions
	 * show a toast instead.
	 */
	private Boolean isAvailible;
	private EditText ss;
	private String dealuserid;
	private String delshopprodid;
	/**
	 * Names the action the open confirmation is for ("usermodify", "userdelete" or "prodelete");
	 * showOkDialog reads it again to choose what to reload.
	 */
	private String swipeFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_mag);
		ExitApplication.getInstance().addActivity(this);
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		// Current user's id, sent as upuid with status changes and compared to each row so that
		// user cannot change their own account.
		salesuserid = sp.getString("id", "");

		// Order matters: initVars builds the adapters and utils that setListeners attaches, and
		// initVarsAfter builds the hooks that use the views found in initViews.
		initVars();
		initViews();
		initVarsAfter();
		SwipelistUser();
		SwipelistPro();

		// The extras choose the start tab: promag switches to products and loads page one, while
		// usermag loads customers under the user tab that initViews already selected.
		if (getIntent().getExtras().getBoolean("promag")) {
			// 跳转到商品页
			pageFlag = "pro";
			llSearch.setVisibility(View.GONE);
			llNouse.setVisibility(View.VISIBLE);

			btUser.setSelected(false);
			btUser.setTextColor(Blue);
			btPro.setSelected(true);
			btPro.setTextColor(White);
			llTag.setVisibility(View.GONE);
			lvUser.setVisibility(View.GONE);
			srlPro.setVisibility(View.VISIBLE);

			initProAttrs();
			getInfoFromFirstPage();
		} else if (getIntent().getExtras().getBoolean("usermag")) {
			// 跳转到用户页
			orderby = "SHOWNAME DESC";
			showUsers();
		}

		// 判断是否可用
		isAvailible = SharedPreferencesUtil.getBooleanInfoBySp(context,
				"isavailable");
	}

	/**
	 * 初始化变量
	 */
	private void initVars() {
		White = getResources().getColor(R.color.white);
		Blue = getResources().getColor(R.color.blue);

		// Shop name sent with every user and product request.
		shopname = sp.getString("shopname", "");

		// The abstract callbacks are left empty; this screen relies on the lists it passes in and
		// on the Superfluity hooks.
		mUserUtil = new UserUtil() {

			@Override
			public void toListView(SoapObject result, ListView mLv) {
			}
		};

		mProductUtil = new ProductUtil() {

			@Override
			public void toListView(SoapObject result, ListView mLv) {
			}

			@Override
			public void finishThings(SoapObject result) {
			}
		};

		userInfos = new ArrayList<HashMap<String, String>>();
		searchUserInfos = new ArrayList<HashMap<String, String>>();
		// Starts on the full list; afterTextChanged swaps in the filtered one.
		shownUserInfos = userInfos;
		proInfos = new ArrayList<HashMap<String, String>>();
		pageFlag = "user";
		orderby = "SHOWNAME DESC";
		isSearOpen = false;
		// Adapters are bound once to lists that are later refilled in place.
		mShopMagUserAdapter = new ShopMagUserAdapter(context, userInfos);
		mShopMagProAdapter = new ShopMagProAdapter(context, proInfos);
		mSuperUtil = new SuperUtil();
	}

	/**
	 * 初始化控件
	 */
	public void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_shop_mag_back);
		ivAdd = (ImageView) findViewById(R.id.iv_shop_mag_add);
		ivSearch = (ImageView) findViewById(R.id.iv_shop_mag_search);
		btUser = (Button) findViewById(R.id.bt_shop_usermag);
		btUser.setSelected(true);
		btPro = (Button) findViewById(R.id.bt_shop_shopmag);
		lvUser = (SwipeMenuListView) findViewById(R.id.lv_shop_usermag);
		lvPro = (RefreshLoadMoreListView) findViewById(R.id.lv_shop_promag);
		llNouse = (LinearLayout) findViewById(R.id.ll_shop_mag_nouse);
		tvNouse = (TextView) findViewById(R.id.tv_shop_mag_nouse);
		llTag = (LinearLayout) findViewById(R.id.ll_shop_mag_sort);
		llSearch = (LinearLayout) findViewById(R.id.ll_shop_mag_search);
		etSearch = (EditText) findViewById(R.id.et_shop_search);
		etSearch.addTextChangedListener(this);
		// On the keyboard's done action, hides the keyboard and the search bar and returns true to
		// consume it; other actions return false and keep their default handling.
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	boolean isDone = false;
                if (actionId == EditorInfo.IME_ACTION_DONE){// 判断是否为完成
                    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(),0);//强制隐藏键盘
                    llSearch.setVisibility(View.GONE);
                    isDone = true;
                }
                return isDone;
            }
        });
		tvShowName = (TextView) findViewById(R.id.srtv_sort_shop_sname);
		tvUserStatus = (TextView) findViewById(R.id.srtv_sort_shop_userstatus);
		tvCreatDate = (TextView) findViewById(R.id.bttv_sort_shop_createdate);
		srlPro = (SwipeRefreshLayout) findViewById(R.id.srl_shop_pro);
		srlPro.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		setListeners();
	}

	/**
	 * 初始化监听器
	 */
	private void setListeners() {
		btUser.setOnClickListener(this);
		btPro.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
		tvShowName.setOnClickListener(this);
		tvUserStatus.setOnClickListener(this);
		tvCreatDate.setOnClickListener(this);
		lvUser.setOnItemClickListener(this);
		lvPro.setOnItemClickListener(this);
		lvPro.setRefresh(this);
		lvPro.setAdapter(mShopMagProAdapter);
		srlPro.setOnRefreshListener(this);
		tvNouse.setOnClickListener(this);

	}

	/**
	 * 初始化变量，第二阶段，即控件加载之后调用
	 */
	private void initVarsAfter() {
		// After a customer fetch, drops any search filter and rebinds the adapter over userInfos
		// so the new rows appear.
		mUserSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				shownUserInfos = userInfos;
				lvUser.setAdapter(mShopMagUserAdapter);
			}
		};
		// Shared by user modify, user delete and product stop; each of them only ends in a
		// confirmation that the change worked.
		mDealSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				showOkDialog();
			}
		};
		addShowSuperfluity();
	}

	/**
	 * Reloading waits until the user dismisses this dialog; swipeFlag picks the reload: customers
	 * after modify or delete, product page one after stop.
	 */
	private void showOkDialog() {
		Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("已成功").setNegativeButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (swipeFlag) {
						case "usermodify":
							showUsers();
							break;
						case "userdelete":
							showUsers();
							break;
						case "prodelete":
							initProAttrs();
							getInfoFromFirstPage();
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
	 * 设置列表滑动处相关属性
	 */
	public void SwipelistUser() {
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "modify" item
				SwipeMenuItem motifyItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				motifyItem.setBackground(new ColorDrawable(Color.rgb(
						0x1F, 0x8A, 0xCC)));
				// set item width
				motifyItem.setWidth(dp2px(90));
				// set item title
				motifyItem.setTitle("修改");
				// set item title fontsize
				motifyItem.setTitleSize(18);
				// set item title font color
				motifyItem.setTitleColor(Color.WHITE);
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(motifyItem);
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		lvUser.setMenuCreator(creator);

		// step 2. listener item click event
		lvUser.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Unboxes isAvailible, which onCreate sets before any swipe can happen.
				if (!isAvailible) {
					ToastUtil.showAvailible(context);
					return;
				}
				switch (index) {
				case 0:
					swipeFlag = "usermodify";
					HashMap<String, String> userinfo = new HashMap<String, String>();
					// Position indexes shownUserInfos, so during a search it maps to the filtered
					// row that was swiped.
					userinfo = shownUserInfos.get(position);
					// A user cannot change the status of their own account; only a toast is shown.
					if (salesuserid.equals(userinfo.get("USERID"))) {
						Toast.makeText(context, "此用户不能被修改", Toast.LENGTH_SHORT)
								.show();
					} else {
						dealuserid = userinfo.get("USERID");
						showSureDialog("修改用户状态", position);
					}
					break;
				case 1:
					swipeFlag = "userdelete";
					if (salesuserid.equals(shownUserInfos.get(position).get(
							"USERID"))) {
						Toast.makeText(context, "此用户不能被删除",
								Toast.LENGTH_SHORT).show();
					} else {
						dealuserid = shownUserInfos.get(position).get("USERID");
						showSureDialog("删除客户", position);
					}
					break;
				}
			}
		});
		// set SwipeListener
		lvUser.setOnSwipeListener(new OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
	}

	/**
	 * 设置列表滑动处相关属性
	 */
	public void SwipelistPro() {
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "停用" item
				SwipeMenuItem motifyItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				motifyItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				motifyItem.setWidth(dp2px(90));
				motifyItem.setTitle("停用");
				motifyItem.setTitleSize(18);
				motifyItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(motifyItem);
			}
		};
		// set creator
		lvPro.setMenuCreator(creator);

		// step 2. listener item click event
		lvPro.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				if (!isAvailible) {
					ToastUtil.showAvailible(context);
					return;
				}
				switch (index) {
				case 0:
					// Position is passed on and looked up in proInfos only once the user confirms.
					swipeFlag = "prodelete";
					// 添加删除（停用）功能
					showSureDialog("停用", position);
					break;
				}
			}
		});
		// set SwipeListener
		lvPro.setOnSwipeListener(new OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
	}

	/**
	 * The positive button is labelled cancel and does nothing; the negative one, labelled confirm,
	 * runs the action named by swipeFlag for the row at position.
	 */
	private void showSureDialog(String attr, final int position) {
		Builder builder = new AlertDialog.Builder(ShopMagActivity.this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("确定" + attr + "?")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (swipeFlag) {
						case "usermodify":
							String userStatus = shownUserInfos.get(position).get(
									"USERSTATUS");
							// Toggles status: "0" becomes "1" and "1" becomes "0"; for any other
							// value ustatus keeps whatever the previous action left in it.
							if ("0".equals(userStatus)) {
								ustatus = "1";
							} else if ("1".equals(userStatus)) {
								ustatus = "0";
							}
							modifyUser();
							break;
						case "userdelete":
							// Deleting a customer sends status "2" through the same status call as
							// modify; only ustatus differs between the two requests.
							ustatus = "2";
							deleteUser();
							break;
						case "prodelete":
							// Stores the product id in a field because deleteProduct reads it from
							// there.
							delshopprodid = proInfos.get(position).get("SHOPPRODUCTID");
							deleteProduct();
							break;
						}
					}
				});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	/**
	 * Scales dp by display density and truncates, e.g. at density 2.0, 90 dp gives 180 px; at 1.5
	 * it gives 135.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.iv_shop_mag_back:
			finish();
			break;
		// 添加按钮，根据页面进行跳转
		case R.id.iv_shop_mag_add:
			if (isAvailible) {
				if ("user".equals(pageFlag)) {
					startActivityForResult(new Intent(this,
							ShopUserAddActivity.class), 1);
				} else if ("pro".equals(pageFlag)) {
					startActivityForResult(new Intent(this,
							ShopProAddActivity.class), 2);
				}
			} else {
				ToastUtil.showAvailible(context);
			}
			break;
		case R.id.iv_shop_mag_search:
			// The search bar toggles open or closed on each tap of the icon.
			if (!isSearOpen) {
				llSearch.setVisibility(View.VISIBLE);
				isSearOpen = true;
			} else {
				llSearch.setVisibility(View.GONE);
				isSearOpen = false;
			}
			break;
		// 客户按钮
		case R.id.bt_shop_usermag:
			// Restores the customer tab's widgets, then refetches customers, which also clears any
			// search filter through mUserSuperfluity.
			pageFlag = "user";
			llSearch.setVisibility(View.GONE);

			btUser.setSelected(true);
			btUser.setTextColor(White);
			btPro.setSelected(false);
			btPro.setTextColor(Blue);
			llNouse.setVisibility(View.GONE);
			llTag.setVisibility(View.VISIBLE);
			ivSearch.setVisibility(View.VISIBLE);
			lvUser.setVisibility(View.VISIBLE);
			srlPro.setVisibility(View.GONE);

			showUsers();
			break;
		// Clears the product search key and page, then loads page one.
		case R.id.bt_shop_shopmag:
			pageFlag = "pro";
			llSearch.setVisibility(View.GONE);
			llNouse.setVisibility(View.VISIBLE);

			btUser.setSelected(false);
			btUser.setTextColor(Blue);
			btPro.setSelected(true);
			btPro.setTextColor(White);
			llTag.setVisibility(View.GONE);
			ivSearch.setVisibility(View.VISIBLE);
			lvUser.setVisibility(View.GONE);
			srlPro.setVisibility(View.VISIBLE);

			initProAttrs();
			getInfoFromFirstPage();
			break;
		case R.id.tv_shop_mag_nouse:
			// 商品已停用
			Intent intent = new Intent(this, ShopNouseProActivity.class);
			// Request code 4; a result of 1 means the stopped-products screen changed something,
			// so products reload.
			startActivityForResult(intent, 4);
			break;
		// Each sort header passes its column name; the popup then chooses the direction.
		case R.id.srtv_sort_shop_sname:
			showSortPopupwindow(tvShowName, "SHOWNAME");
			break;
		case R.id.srtv_sort_shop_userstatus:
			showSortPopupwindow(tvUserStatus, "USERSTATUS");
			break;
		case R.id.bttv_sort_shop_createdate:
			showSortPopupwindow(tvCreatDate, "CREATETIME");
			break;
		}
	}

	/**
	 * 展示用户
	 */
	private void showUsers() {
		// Field names read from each result row into the maps of userInfos.
		String[] soapKeys = { "USERID", "USERNAME", "USERPWD", "SHOWNAME",
				"USERROLE", "USERSTATUS", "USERMEMO", "CREATEUSERID",
				"CREATETIME", "UPDATEUSERID", "UPDATETIME", "SHOPNAME" };

		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] addSoapKeys = { "key", "shopname", "odstr" };
		String[] addValues = { "", shopname, orderby };
		for (int i = 0; i < addSoapKeys.length; i++) {
			soapAttrs.put(addSoapKeys[i], addValues[i]);
		}
		// 重新设置superfluity
		mUserUtil.setSuperfluity(mUserSuperfluity);
		mUserUtil.getStockPro(soapAttrs, userInfos, soapKeys);
	}

	/**
	 * 初始化网络查询参数
	 */
	private void initProAttrs() {
		// Resets the search text and page before a fresh product load.
		prosearchkey = "";
		pageindex = "1";
	}

	/**
	 * 展示商品
	 */
	private void showProduct() {
		String[] soapKeys = { "SHOPPRODUCTID", "SHOPNAME", "PRODUCTCLASS",
				"PRODUCTNAME", "PRODUCTBRAND", "PRODUCTMODEL",
				"UNITOFMEASURE", "PRODUCTMEMO", "ISVALID", "STOCKLIMITU",
				"STOCKLIMITL" };

		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] addSoapKeys = { "shopname", "ispager", "pageindex",
				"pagesize", "searchkey", "isvalid" };
		String[] addValues = { shopname, "0", "0", "0", prosearchkey, "1" };
		for (int i = 0; i < addSoapKeys.length; i++) {
			soapAttrs.put(addSoapKeys[i], addValues[i]);
		}
		mProductUtil.setSuperfluity(mProSuperfluity);
		mProductUtil.getProOfShopName(context, soapAttrs, proInfos, soapKeys);
	}

	// 展示排序选项
	private void showSortPopupwindow(TextView tv, final String tag) {
		// 显示排序popupwindow
		View mPopUpWindowView = getLayoutInflater().inflate(
				R.layout.order_mag_popupwindow, null, false);
		tvMagPopupAsc = (TextView) mPopUpWindowView
				.findViewById(R.id.tv_ormag_popup_asc);
		tvMagPopupDesc = (TextView) mPopUpWindowView
				.findViewById(R.id.tv_ormag_popup_desc);
		tvMagPopupAsc.setSelected(true);
		tvMagPopupAsc.setText("升序");
		tvMagPopupDesc.setText("降序");
		final PopupWindow pw = new PopupWindow(mPopUpWindowView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(mPopUpWindowView);
		// A background drawable is set so the outside-touch setting can close the popup.
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		pw.setFocusable(false);
		pw.setOutsideTouchable(true);
		pw.showAsDropDown(tv);
		// 点击事件
		tvMagPopupAsc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				orderby = tag + " ASC";
				showUsers();
				pw.dismiss();
			}
		});
		tvMagPopupDesc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				orderby = tag + " DESC";
				showUsers();
				pw.dismiss();
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Customers are filtered locally by a substring match against USERNAME, SHOWNAME and
	 * CREATETIME joined together, so a match can span the join, e.g. "bc" matches a name ending
	 * "b" followed by one starting "c"; products are fetched again from page one on each change,
	 * using the text as searchkey.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if ("user".equals(pageFlag)) {
			searchUserInfos.clear();
			for (int i = 0; i < userInfos.size(); i++) {
				HashMap<String, String> info = userInfos.get(i);
				String user = info.get("USERNAME") + info.get("SHOWNAME")
						+ info.get("CREATETIME");
				Boolean isContain = user.contains(s);
				if (isContain) {
					searchUserInfos.add(info);
				}
			}
			// shownUserInfos is set along with the adapter, so swipe and tap positions refer to
			// the filtered rows.
			shownUserInfos = searchUserInfos;
			lvUser.setAdapter(new ShopMagUserAdapter(context, searchUserInfos));
		} else if ("pro".equals(pageFlag)) {
			prosearchkey = s.toString();
			getInfoFromFirstPage();
		}
	}

	/**
	 * Stops a product by setting isvalid to "0"; product pages only ask for isvalid "1", so it
	 * leaves the list on the next reload.
	 */
	private void deleteProduct() {
		String[] soapKeys = { "info" };

		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] addSoapKeys = { "shopname", "shopprodid", "isvalid" };
		String[] addValues = { shopname, delshopprodid, "0" };
		for (int i = 0; i < addSoapKeys.length; i++) {
			soapAttrs.put(addSoapKeys[i], addValues[i]);
		}
		// 重新设置superfluity
		mProductUtil.setSuperfluity(mDealSuperfluity);
		mProductUtil.deleteProOfShop(context, soapAttrs);
	}

	/**
	 * Sends the target id, new status and acting user; the result goes to mDealSuperfluity.
	 */
	private void deleteUser() {
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] addSoapKeys = { "uid", "ustatus", "upuid" };
		String[] addValues = { dealuserid, ustatus, salesuserid };
		for (int i = 0; i < addSoapKeys.length; i++) {
			soapAttrs.put(addSoapKeys[i], addValues[i]);
		}
		// 重新设置superfluity
		mUserUtil.setSuperfluity(mDealSuperfluity);
		mUserUtil.setUserStatusOfShop(context, soapAttrs);
	}

	/**
	 * Same request as deleteUser, with the toggled status chosen in showSureDialog.
	 */
	private void modifyUser() {
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] addSoapKeys = { "uid", "ustatus", "upuid" };
		String[] addValues = { dealuserid, ustatus, salesuserid };
		for (int i = 0; i < addSoapKeys.length; i++) {
			soapAttrs.put(addSoapKeys[i], addValues[i]);
		}
		// 重新设置superfluity
		mUserUtil.setSuperfluity(mDealSuperfluity);
		mUserUtil.setUserStatusOfShop(context, soapAttrs);
	}

	/**
	 * Customer taps open the reset screen with id and display name (request 1); product taps open
	 * the detail screen with id and class (request 2).
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (isAvailible) {
			if (pageFlag == "user") {
				Intent intent = new Intent(this, ShopUserResetActivity.class);
				// 传递一个该用户id
				intent.putExtra("userid", shownUserInfos.get(position).get("USERID"));
				intent.putExtra("showname", shownUserInfos.get(position).get(
						"SHOWNAME"));
				startActivityForResult(intent, 1);
			} else if (pageFlag == "pro") {
				Intent intent = new Intent(this, ShopProDetailActivity.class);
				intent.putExtra("shopproductid", proInfos.get(position).get(
						"SHOPPRODUCTID"));
				intent.putExtra("proclass", proInfos.get(position).get(
						"PRODUCTCLASS"));
				startActivityForResult(intent, 2);// 2表示跳转到商品控制页面
			}
		} else {
			ToastUtil.showAvailible(context);
		}

	}

	/**
	 * 添加/删除客户、更新、停用商品后，刷新数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matched pairs: (1,1) refetches customers; (2,2) reloads products from page one; (2,3)
		// refreshes one product in place; (4,1) reloads products.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == 1) {
				showUsers();
			}
		} else if (requestCode == 2) {
			if (resultCode == 2) {
				// 更新列表
				initProAttrs();
				getInfoFromFirstPage();
			} else if (resultCode == 3) {
				// 更新单个商品信息
				if (ushopproductidArray == null) {
					ushopproductidArray = new String[1];
				}
				// Only result 3 reads the returned product id, so detail screens return data only
				// with that code.
				ushopproductidArray[0] = data.getStringExtra("shopproductid");
				updateOneProInfo(ushopproductidArray);
			}
		} else if (requestCode == 4) {
			if (resultCode == 1) {
				initProAttrs();
				getInfoFromFirstPage();
			}
		}
	}

	/**
	 * 展示商品，根据页码
	 */
	private void showProductByPage() {
		// Requests the current page with paging on ("1") and ten rows per page, appending into
		// proInfos; success, failure and last-page hooks are installed first because mSuperUtil is
		// also used by updateOneProInfo.
		String[] soapKeys = { "SHOPPRODUCTID", "SHOPNAME", "PRODUCTCLASS",
				"PRODUCTNAME", "PRODUCTBRAND", "PRODUCTMODEL",
				"UNITOFMEASURE", "PRODUCTMEMO", "ISVALID", "STOCKLIMITU",
				"STOCKLIMITL" };

		String[] attrKeys = { "shopname", "ispager", "pageindex", "pagesize",
				"searchkey", "isvalid" };
		String[] attrValues = { shopname, "1", pageindex, "10", prosearchkey,
				"1" };
		mSuperUtil.setSuperfluity(showOrderSuperfluity);
		mSuperUtil.setFailSuperfluity(failshowSuperfluity);
		mSuperUtil.setmPageSuperfluity(pageSuperfluity);
		mSuperUtil.getListNewByPage(attrKeys, attrValues, soapKeys, proInfos,
				"GetSProductByShopNameNew1");
	}

	/**
	 * 刷新展示商品添加相关内容
	 */
	private void addShowSuperfluity() {
		// 展示成功
		showOrderSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				srlPro.setRefreshing(false);
				mShopMagProAdapter.notifyDataSetChanged();
				// A row count that is not a multiple of ten, or zero, marks the last page: 23 rows
				// gives 23 % 10 = 3, so the footer goes; 20 rows keeps it, and the next load-more
				// may hit pageSuperfluity.
				if (proInfos.size() % 10 != 0 || proInfos.size() == 0) {
					// 当前页最后一页
					lvPro.removeFooterview();
				}
			}
		};
		// 展示失败
		failshowSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// Stops the spinner so a failed pull-to-refresh does not keep spinning.
				srlPro.setRefreshing(false);
			}
		};
		// 到达最后一页
		pageSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// Removes the load-more footer so no further pages are requested.
				lvPro.removeFooterview();
			}
		};
	}

	/**
	 * Pull-to-refresh reloads from page one but keeps the current search key, unlike a tab switch,
	 * which calls initProAttrs first.
	 */
	@Override
	public void onRefresh() {
		pageindex = "1";
		getInfoFromFirstPage();
	}

	/**
	 * Load-more from the list footer: advances the page and appends its rows.
	 */
	@Override
	public void RefreshData() {
		pageindex = StringUtil.getNextIndex(pageindex);
		showProductByPage();
	}

	/**
	 * Clears rows and notifies the adapter before requesting, so old rows vanish at once; re-adds
	 * the footer that a previous last page may have removed.
	 */
	private void getInfoFromFirstPage() {
		pageindex = "1";
		proInfos.clear();
		lvPro.addFooterview();
		mShopMagProAdapter.notifyDataSetChanged();
		showProductByPage();
	}

	/**
	 * 更新单个商品信息
	 * 
	 * @param ushopproductidArray 首项为要更新的商品id
	 */
	private void updateOneProInfo(final String[] ushopproductidArray) {
		if (updateinfo == null) {
			updateinfo = new HashMap<String, String>();
		}
		String[] soapKeys = { "SHOPPRODUCTID", "SHOPNAME", "PRODUCTCLASS",
				"PRODUCTNAME", "PRODUCTBRAND", "PRODUCTMODEL",
				"UNITOFMEASURE", "PRODUCTMEMO", "ISVALID", "STOCKLIMITU",
				"STOCKLIMITL" };

		String[] attrKeys = { "shopproductid" };
		String[] attrValues = { ushopproductidArray[0] };
		// Built once and kept; it captures the array passed on the first call, which is the
		// ushopproductidArray field, so later ids stored there are still seen.
		if (upDateSuperfluity == null) {
			upDateSuperfluity = new Superfluity() {

				@Override
				public void doMoreThings() {
					// Clone so the row keeps its own map while updateinfo is reused by the next
					// fetch.
					HashMap<String, String> updateinfoclone = (HashMap<String, String>) updateinfo
							.clone();
					int len = proInfos.size();
					for (int i = 0; i < len; i++) {
						if (ushopproductidArray[0].equals(proInfos.get(i).get(
								"SHOPPRODUCTID"))) {
							proInfos.set(i, updateinfoclone);
							break;
						}
					}
					// 更新adapter，即展示出来
					mShopMagProAdapter.notifyDataSetChanged();
				}
			};
		}
		// mSuperUtil's success hook is switched here; showProductByPage switches it back before
		// every page load.
		mSuperUtil.setSuperfluity(upDateSuperfluity);
		mSuperUtil.getItemNew(attrKeys, attrValues, soapKeys, updateinfo,
				"GetSProductByProdIDNew");
	}
}
