/*
 * Shows one order's details as eight collapsible sections (basic data, customer, products,
 * measurement, pictures, payments, installs and after-sales service), loading each section through
 * a util helper when its header button is tapped. Add icons and row taps start other activities
 * for a result, and onActivityResult dispatches first on the result code and then on the request
 * code to reload the affected section. Swipe-to-delete on the five lists goes through
 * SwipeListViewUtil subclasses whose doSomeThingAtOne calls this class's delete methods.
 * Superfluity objects handed to the helpers carry the follow-up step, usually a reload of a list.
 * When opened with the refund flag, a refund panel is filled in and the listeners that lead to
 * editing are not attached.
 */
package com.telrilio.jiancai.activity.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.OrderDetailInstallAdapter;
import com.telrilio.jiancai.adapter.OrderDetailPayAdapter;
import com.telrilio.jiancai.adapter.OrderDetailProAdapter;
import com.telrilio.jiancai.adapter.OrderDetailProductPicAdapter;
import com.telrilio.jiancai.adapter.OrderDetailServiceAdapter;
import com.telrilio.jiancai.util.CustomerUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.InstallUtil;
import com.telrilio.jiancai.util.MeasureUtil;
import com.telrilio.jiancai.util.NewProductUtil;
import com.telrilio.jiancai.util.OrderUtil;
import com.telrilio.jiancai.util.PayUtil;
import com.telrilio.jiancai.util.ProductPicUtil;
import com.telrilio.jiancai.util.ServiceUtil;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.SuperfluityWithInfo;
import com.telrilio.jiancai.util.SwipeListViewUtil;
import com.telrilio.jiancai.view.myListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Handles clicks for both the header buttons and the add icons, and row clicks for the lists, with
 * one switch on the view id in each callback.
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	// 成员变量
	private Context context;
	/**
	 * Preferences file the shop name is read from; the shop name is sent as a filter in the
	 * install, service and payment queries.
	 */
	private SharedPreferences sp;
	private Boolean isKeeper;
	private String shopName;

	/**
	 * Each swipe helper is bound to one list in onCreate and, on its delete action, calls the
	 * matching delete method with the swiped row position.
	 */
	private SwipeListViewUtil slvuPay;
	private SwipeListViewUtil slvuService;
	private SwipeListViewUtil slvuInstall;
	private SwipeListViewUtil slvuPic;
	private SwipeListViewUtil slvuPro;

	/**
	 * The order fields below come from the launching intent in initVars and are passed on to the
	 * add and modify activities.
	 */
	private String orderId;
	private String salesId;
	private String salesName;
	private String orderprice;
	private String orderserial;
	/**
	 * Starts true and nothing in this class changes or reads it; product deletion is decided by
	 * checkCanDeletePro instead.
	 */
	private boolean canDeletePro = true;

	// 控件变量
	private ImageView ivBack; // 返回按钮
	private Button btOrderDetailBasicInfo, btOrderDetailCusInfo, btOrderDetailProInfo,
			btOrderDetailMeasureInfo, btOrderDetailPicInfo,
			btOrderDetailPayInfo, btOrderDetailInstallInfo,
			btOrderDetailServiceInfo;
	// 各个信息分类的展开按钮
	private LinearLayout llOrderDetailBasicInfo, llOrderDetailCusInfo,
			llOrderDetailProInfo, llOrderDetailMeasureInfo,
			llOrderDetailPicInfo, llOrderDetailPayInfo,
			llOrderDetailInstallInfo, llOrderDetailServiceInfo; // 点击按钮展开的详细信息
	private TextView tvOrderDate, tvPreDate, tvDesigner, tvDesignerTel, tvSales,
			tvContact, tvContactTel, tvStatus, tvInstallAr, tvInstallAddr,
			tvOrderMemo; // 基本信息部分
	private TextView tvCusName, tvCustel, tvCusAr, tvCusAddr, tvCusMemo, tvIdCard; // 客户信息部分
	private myListView mlvPro; // 商品
	private ImageView ivProAdd;

	private TextView tvMeasureDate, tvMeasurePeople, tvMeasureContent, tvMeasureMemo; // 测量信息部分
	private ImageView ivMeasureAdd;

	private myListView mlvPic;
	private ImageView ivAddPicInfo;

	private myListView mlvPay; // 付款记录
	private TextView tvTotalPrice; // 总金额
	private TextView tvOwePrice; // 欠款金额
	private ImageView ivAddPayInfo; // 用于添加付款信息的图片(ImageView)

	private myListView mlvInstall;
	private ImageView ivInstallAdd;

	private myListView mlvService;
	private ImageView ivService;

	private LayoutInflater layoutInflater;

	/**
	 * Open or closed flag per section, keyed by the strings showContent receives; every key is put
	 * in initVars so the lookup never returns null.
	 */
	private HashMap<String, Boolean> hsIsOpen;
	private HashMap<String, String> basicInfoHm;
	private HashMap<String, String> cusInfoHm;
	private HashMap<String, String> measureInfoHm;// 测量信息
	private List<HashMap<String, String>> installInfoList;
	private List<HashMap<String, String>> serviceInfoList;// 售后服务
	private List<HashMap<String, String>> payInfoList;
	private List<HashMap<String, String>> picInfoList;
	private List<HashMap<String, String>> proInfoList;
	/**
	 * Filled by the totals query in showPayInfo with TOTALPRICE and YFK; payfinish and
	 * getPayStatus read those two entries.
	 */
	private HashMap<String, String> payedInfo; // 在payInfo里获取总金额和欠款金额，用此Map来保存，以备之后使用
	/**
	 * One-element arrays are passed to the helpers and the callbacks read element 0, so a count
	 * reaches the callback through the shared array instead of a return value.
	 */
	private int[] orderProNum; // 用来得到该订单的商品数量，判断是否所有商品都安装完成了
	private int[] installNum; // 用来获取安装数量

	/**
	 * Callbacks kept as fields because checkCanAddInstall, checkCanAddService and showRefunderInfo
	 * hand the same instance to a new helper each time.
	 */
	private Superfluity mCheckInsSuperfluity;
	private Superfluity mCheckSerSuperfluity;
	private Superfluity mReSuperfluity;

	// 退款管理
	private Boolean isFromRefund;
	private LinearLayout llRefund;
	private HashMap<String, String> refundInfo;
	private TextView tvReDate;
	private TextView tvReReason;
	private TextView tvRePrice;
	private TextView tvReMemo;
	private TextView tvReMode;

	/**
	 * Shared helper for the payment, service and product deletions; each of those methods sets its
	 * callbacks on it right before its request, so the callbacks in place are those of the latest
	 * deletion started.
	 */
	private SuperUtil mSuperUtil;
	private InstallUtil mInstallUtil;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initVars must run before initViews because initViews reads isFromRefund,
		// and initVarsAfter must run before the swipe helpers below are bound, since it creates
		// them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		ExitApplication.getInstance().addActivity(this);
		initVars();
		initObjects();
		initViews();
		initVarsAfter();
		setListener();
		// Binds each list to its swipe helper with a single right-side action labelled "删除"
		// (delete).
		slvuPic.initOneSwipListView(context, mlvPic, "删除");
		slvuPay.initOneSwipListView(context, mlvPay, "删除");
		slvuService.initOneSwipListView(context, mlvService, "删除");
		slvuInstall.initOneSwipListView(context, mlvInstall, "删除");
		slvuPro.initOneSwipListView(context, mlvPro, "删除");
	}

	/**
	 * Builds the swipe helpers and the two add-check callbacks; nothing here sends a request.
	 */
	private void initVarsAfter() {

		slvuPay = new SwipeListViewUtil() {
			@Override
			protected void doSomeThingAtOne() {
				// 点击右侧删除后想要进行的操作
				deletePayInfo(pos);
			}
		};
		slvuService = new SwipeListViewUtil() {
			@Override
			protected void doSomeThingAtOne() {
				// 点击右侧删除后想要进行的操作
				deleteServiceInfo(pos);
			}
		};
		slvuInstall = new SwipeListViewUtil() {
			@Override
			protected void doSomeThingAtOne() {
				// 点击右侧删除后想要进行的操作
				deleteInstallInfo(pos);
			}
		};
		slvuPic = new SwipeListViewUtil() {
			@Override
			protected void doSomeThingAtOne() {
				// 点击右侧删除后想要进行的操作
				showDeletePicDialog(context, pos);
			}
		};
		slvuPro = new SwipeListViewUtil() {
			@Override
			protected void doSomeThingAtOne() {
				// 点击右侧删除后想要进行的操作
				deletePro(pos);
			}
		};

		mCheckInsSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// installInfoList is the list as last loaded by showInstallInfo, so the comparison
				// uses that snapshot; for example 2 install rows against a product count of 3
				// opens the add screen, 3 against 3 shows the toast.
				if (installInfoList.size() < orderProNum[0]) { // 安装记录数少于商品数时才能继续添加
					Intent addInstallIntent = new Intent(
							OrderDetailActivity.this,
							OrderDetailAddInstallInfoNewActivity.class);
					addInstallIntent.putExtra("orderId", orderId);
					addInstallIntent.putExtra("orderserial", orderserial);
					addInstallIntent.putExtra("salesId", salesId);
					addInstallIntent.putExtra("salesName", salesName);
					addInstallIntent.putExtra("isKeeper", isKeeper);
					// Request code 2 is what onActivityResult treats as an add; a result code of 1
					// or 7 for it reloads the install list.
					startActivityForResult(addInstallIntent, 2);
				} else {
					Toast.makeText(context, "所有商品都已安装", Toast.LENGTH_SHORT)
							.show();
				}
			}
		};

		mCheckSerSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// installNum[0] holds the install count for this order that checkCanAddService
				// asked for; zero blocks adding an after-sales record.
				if (installNum[0] == 0) {
					Toast.makeText(context, "没有安装记录，无法添加售后记录",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent addServiceIntent = new Intent(
							OrderDetailActivity.this,
							OrderDetailAddServiceInfoActivity.class);
					addServiceIntent.putExtra("orderId", orderId);
					addServiceIntent.putExtra("orderserial", orderserial);
					addServiceIntent.putExtra("salesId", salesId);
					addServiceIntent.putExtra("salesName", salesName);
					addServiceIntent.putExtra("isKeeper", isKeeper);
					startActivityForResult(addServiceIntent, 2);
				}
			}
		};
	}

	private void initVars() {
		// The application context is used for toasts and helpers; dialogs are built with the
		// activity itself.
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		hsIsOpen = new HashMap<String, Boolean>();
		hsIsOpen.put("isOpenBasicInfo", false);
		hsIsOpen.put("isOpenCusInfo", false);
		hsIsOpen.put("isOpenProInfo", false);
		hsIsOpen.put("isOpenMeasureInfo", false);
		hsIsOpen.put("isOpenPicInfo", false);
		hsIsOpen.put("isOpenPayInfo", false);
		hsIsOpen.put("isOpenInstallInfo", false);
		hsIsOpen.put("isOpenServiceInfo", false);

		// Each of these extras is read with get(...).toString(), so the caller must supply
		// orderId, orderserial, salesid, salesname and orderprice, or this throws a
		// NullPointerException; note that the sales keys here are lowercase while the extras sent
		// onward use salesId and salesName.
		orderId = getIntent().getExtras().get("orderId").toString();
		isKeeper = getIntent().getExtras().getBoolean("isKeeper");// 登录人是否是管家
		orderserial = getIntent().getExtras().get("orderserial").toString();
		salesId = getIntent().getExtras().get("salesid").toString();
		salesName = getIntent().getExtras().get("salesname").toString();
		orderserial = getIntent().getExtras().get("orderserial").toString();
		orderprice = getIntent().getExtras().get("orderprice").toString();
		// The hasExtra check makes a missing flag mean false rather than relying on getBoolean's
		// default.
		if (getIntent().hasExtra("isfromrefund")
				&& getIntent().getExtras().getBoolean("isfromrefund")) {
			isFromRefund = true;
		} else {
			isFromRefund = false;
		}

		// An empty string when the preference was never saved; that empty value is then sent as
		// the shop filter.
		shopName = sp.getString("shopname", "");

		basicInfoHm = new HashMap<String, String>();
		cusInfoHm = new HashMap<String, String>();
		measureInfoHm = new HashMap<String, String>();
		installInfoList = new ArrayList<HashMap<String, String>>();
		serviceInfoList = new ArrayList<HashMap<String, String>>();
		payInfoList = new ArrayList<HashMap<String, String>>();
		picInfoList = new ArrayList<HashMap<String, String>>();
		proInfoList = new ArrayList<HashMap<String, String>>();
		refundInfo = new HashMap<String, String>();

		// Element 0 starts at 0 until a helper writes a count into it.
		orderProNum = new int[1];
		installNum = new int[1];

		payedInfo = new HashMap<String, String>();

		mSuperUtil = new SuperUtil();
		mInstallUtil = new InstallUtil();
		

	}

	private void initObjects() {
	}

	/**
	 * Finds every view; the refund views are only looked up and filled when the activity was
	 * opened from the refund flow.
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_order_detail_back);
		btOrderDetailBasicInfo = (Button) findViewById(R.id.bt_order_basic_info);
		btOrderDetailCusInfo = (Button) findViewById(R.id.bt_order_cus_info);
		btOrderDetailProInfo = (Button) findViewById(R.id.bt_order_pro_info);
		btOrderDetailMeasureInfo = (Button) findViewById(R.id.bt_order_measure_info);
		btOrderDetailPicInfo = (Button) findViewById(R.id.bt_order_pic_info);
		btOrderDetailPayInfo = (Button) findViewById(R.id.bt_order_pay_info);
		btOrderDetailInstallInfo = (Button) findViewById(R.id.bt_order_install_info);
		btOrderDetailServiceInfo = (Button) findViewById(R.id.bt_order_service_info);

		llOrderDetailBasicInfo = (LinearLayout) findViewById(R.id.layout_basic_info);
		llOrderDetailCusInfo = (LinearLayout) findViewById(R.id.layout_cus_info);
		llOrderDetailProInfo = (LinearLayout) findViewById(R.id.layout_pro_info);
		llOrderDetailMeasureInfo = (LinearLayout) findViewById(R.id.layout_measure_info);
		llOrderDetailPicInfo = (LinearLayout) findViewById(R.id.layout_pic_info);
		llOrderDetailPayInfo = (LinearLayout) findViewById(R.id.layout_pay_info);
		llOrderDetailInstallInfo = (LinearLayout) findViewById(R.id.layout_install_info);
		llOrderDetailServiceInfo = (LinearLayout) findViewById(R.id.layout_service_info);

		tvOrderDate = (TextView) findViewById(R.id.tv_order_detail_ordate);
		tvPreDate = (TextView) findViewById(R.id.tv_order_detail_predate);
		tvDesigner = (TextView) findViewById(R.id.tv_order_detail_designer);
		tvDesignerTel = (TextView) findViewById(R.id.tv_order_detail_designer_tel);
		tvSales = (TextView) findViewById(R.id.tv_order_detail_sales);
		tvContact = (TextView) findViewById(R.id.tv_order_detail_contact);
		tvContactTel = (TextView) findViewById(R.id.tv_order_detail_contact_tel);
		tvStatus = (TextView) findViewById(R.id.tv_order_detail_status);
		tvInstallAr = (TextView) findViewById(R.id.tv_order_detail_install_ar);
		tvInstallAddr = (TextView) findViewById(R.id.tv_order_detail_install_addr);
		tvOrderMemo = (TextView) findViewById(R.id.tv_order_detail_memo);

		tvCusName = (TextView) findViewById(R.id.tv_order_detail_cusname);
		tvCustel = (TextView) findViewById(R.id.tv_order_detail_custel);
		tvCusAr = (TextView) findViewById(R.id.tv_order_detail_cusar);
		tvCusAddr = (TextView) findViewById(R.id.tv_order_detail_cusaddr);
		tvCusMemo = (TextView) findViewById(R.id.tv_order_detail_cusmemo);
		tvIdCard = (TextView) findViewById(R.id.tv_order_detail_idcard);

		mlvPro = (myListView) findViewById(R.id.mlv_order_detail_pro); // 商品
		ivProAdd = (ImageView) findViewById(R.id.iv_order_detail_pro_add);

		tvMeasureDate = (TextView) findViewById(R.id.tv_order_detail_meadate);
		tvMeasurePeople = (TextView) findViewById(R.id.tv_order_detail_meapeople);
		tvMeasureContent = (TextView) findViewById(R.id.tv_order_detail_meacontent);
		tvMeasureMemo = (TextView) findViewById(R.id.tv_order_detail_meamemo);
		ivMeasureAdd = (ImageView) findViewById(R.id.iv_order_detail_measure_add);

		mlvPic = (myListView) findViewById(R.id.mlv_order_detail_pic);
		ivAddPicInfo = (ImageView) findViewById(R.id.iv_order_detail_pic_add);

		mlvPay = (myListView) findViewById(R.id.mlv_order_detail_pay); // 付款记录
		tvTotalPrice = (TextView) findViewById(R.id.tv_order_detail_total_price);
		tvOwePrice = (TextView) findViewById(R.id.tv_order_detail_owe_price);
		ivAddPayInfo = (ImageView) findViewById(R.id.iv_order_detail_pay_add);

		mlvInstall = (myListView) findViewById(R.id.mlv_order_detail_install);
		ivInstallAdd = (ImageView) findViewById(R.id.iv_order_detail_install_add);

		mlvService = (myListView) findViewById(R.id.mlv_order_detail_service);
		ivService = (ImageView) findViewById(R.id.iv_order_detail_service_add);

		if (isFromRefund) {
			llRefund = (LinearLayout) findViewById(R.id.layout_refunder_info);
			tvReDate = (TextView) findViewById(R.id.tv_refunder_detail_refunderdate);
			tvReReason = (TextView) findViewById(R.id.tv_refunder_detail_refunderreason);
			tvRePrice = (TextView) findViewById(R.id.tv_refunder_detail_refunderprice);
			tvReMemo = (TextView) findViewById(R.id.tv_refunder_detail_refundermemo);
			tvReMode = (TextView) findViewById(R.id.tv_refunder_detail_refundermode);
			// Fills the refund panel from refundInfo; RETURNDATE is cut to its first 10
			// characters, so a value shorter than 10 characters or a missing one would throw here.
			mReSuperfluity = new Superfluity() {

				@Override
				public void doMoreThings() {
					tvReDate.setText(refundInfo.get("RETURNDATE").substring(0,
							10));
					tvReMemo.setText(refundInfo.get("RETURNMEMO"));
					tvReMode.setText(refundInfo.get("RETMODE"));
					tvRePrice.setText(refundInfo.get("RETMONEY"));
					tvReReason.setText(refundInfo.get("RETURNDES"));
				}
			};
			llRefund.setVisibility(View.VISIBLE);
			// mReSuperfluity is created just above, so the callback exists before the request that
			// uses it is sent.
			showRefunderInfo();
		}

	}

	/**
	 * Header buttons and add icons always get listeners; the detail layouts and lists only get
	 * them outside the refund flow, which keeps the modify screens unreachable from there.
	 */
	private void setListener() {
		ivBack.setOnClickListener(this);
		btOrderDetailBasicInfo.setOnClickListener(this);
		btOrderDetailCusInfo.setOnClickListener(this);
		btOrderDetailProInfo.setOnClickListener(this);
		btOrderDetailMeasureInfo.setOnClickListener(this);
		btOrderDetailPicInfo.setOnClickListener(this);
		btOrderDetailPayInfo.setOnClickListener(this);
		btOrderDetailInstallInfo.setOnClickListener(this);
		btOrderDetailServiceInfo.setOnClickListener(this);

		ivAddPayInfo.setOnClickListener(this);
		ivInstallAdd.setOnClickListener(this);
		ivService.setOnClickListener(this);
		ivMeasureAdd.setOnClickListener(this);
		ivAddPicInfo.setOnClickListener(this);
		ivProAdd.setOnClickListener(this);

		if (!isFromRefund) {
			llOrderDetailBasicInfo.setOnClickListener(this);
			llOrderDetailMeasureInfo.setOnClickListener(this);
			mlvPro.setOnItemClickListener(this);
			mlvPay.setOnItemClickListener(this);
			mlvInstall.setOnItemClickListener(this);
			mlvService.setOnItemClickListener(this);
			mlvPic.setOnItemClickListener(this);
		}
	}

	/**
	 * Toggles one section: a closed section becomes visible with its button selected, an open one
	 * is hidden; the flag in hsIsOpen is flipped to match.
	 */
	private void showContent(String hsAttr, Button button, LinearLayout layout) {
		// Unboxes the stored Boolean, so hsAttr must be one of the keys put in initVars.
		if (hsIsOpen.get(hsAttr) == false) {
			layout.setVisibility(View.VISIBLE);
			button.setSelected(true);
			hsIsOpen.put(hsAttr, true);
		} else {
			layout.setVisibility(View.GONE);
			button.setSelected(false);
			hsIsOpen.put(hsAttr, false);
		}
	}

	/**
	 * Requests the refund fields for this order into refundInfo, with mReSuperfluity attached so
	 * the panel can be filled from that map.
	 */
	private void showRefunderInfo() {
		String[] soapKeys = new String[] { "RETURNDATE", "RETURNDES",
				"RETMONEY", "RETURNMEMO", "RETMODE" };
		OrderUtil orderUtil = new OrderUtil();
		HashMap<String, String> attrs = new HashMap<String, String>();
		attrs.put("orderid", orderId);
		orderUtil.setSuperfluity(mReSuperfluity);
		orderUtil.getRefunderByOrderId(context, attrs, soapKeys, refundInfo);
	}

	/**
	 * Result codes seen here are 1, 3, 4, 5, 6, 7 and 8; request code 1 is used by the modify
	 * screens and the picture add, 2 by the install, service, measurement and payment adds, and 3
	 * by the product add.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 1) {
			if (requestCode == 1) {
				// The returned map replaces basicInfoHm, so later reads see the edited values;
				// data must not be null for these casts.
				basicInfoHm = (HashMap<String, String>) data
						.getSerializableExtra("modifiedBasicInfo");
				TextView[] textViews = new TextView[] { tvOrderDate,
						tvPreDate, tvDesigner, tvDesignerTel, tvSales,
						tvContact, tvContactTel, tvStatus, tvInstallAr,
						tvInstallAddr, tvOrderMemo };
				// keys and textViews are paired by index, eleven each.
				String[] keys = new String[] { "ORDERDATE", "INSTALLDATE",
						"DESIGNER", "DESIGNERTEL", "SALESUSERNAME",
						"CONTACTNAME", "CONTACTTEL", "ORDERSTATUS",
						"INSTALLAR", "INSTALLADDR", "ORDERMEMO" };
				for (int i = 0; i < textViews.length; i++) {
					if (keys[i].equals("ORDERSTATUS")) {
						// A switch on a null String throws, so the returned map must contain
						// ORDERSTATUS; codes 0 to 3 pick a status label and any other code leaves
						// the status text as it was.
						switch (basicInfoHm.get(keys[i])) {
						case "0":
							tvStatus.setText("已下单");
							break;
						case "1":
							tvStatus.setText("已测量");
							break;
						case "2":
							tvStatus.setText("已到货");
							break;
						case "3":
							tvStatus.setText("已安装");
							break;
						default:
							break;
						}
					} else {
						textViews[i].setText(basicInfoHm.get(keys[i]));
					}

				}
			} else if (requestCode == 2) {// 安装记录添加
				showInstallInfo();
			}
		} else if (resultCode == 6) {// 付款记录
			if (requestCode == 1) {
				showPayInfo();
			}
			if (requestCode == 2) {
				showPayInfo();
			}
		} else if (resultCode == 7) {// 安装记录
			if (requestCode == 1) {
				showInstallInfo();
			}

			if (requestCode == 2) {
				showInstallInfo();
			}
		} else if (resultCode == 8) {

			if (requestCode == 1) {
				showServiceInfo();
			}

			if (requestCode == 2) {
				showServiceInfo();
			}
		} else if (resultCode == 4) {

			if (requestCode == 1) {
				measureInfoHm = (HashMap<String, String>) data
						.getSerializableExtra("modifiedMeasureInfo");
				TextView[] textViews = new TextView[] { tvMeasureDate,
						tvMeasurePeople, tvMeasureContent, tvMeasureMemo };
				String[] keys = new String[] { "MEASUREDATE", "MEASUREWORKER",
						"MEASUREINFO", "MEASUREMEMO" };
				for (int i = 0; i < textViews.length; i++) {
					textViews[i].setText(measureInfoHm.get(keys[i]));
				}
			} else if (requestCode == 2) {// 测量信息添加
				ivMeasureAdd.setVisibility(View.GONE);// 只能添加一次
				measureInfoHm = (HashMap<String, String>) data
						.getSerializableExtra("addMeasureInfo");
				TextView[] textViews = new TextView[] { tvMeasureDate,
						tvMeasurePeople, tvMeasureContent, tvMeasureMemo };
				String[] keys = new String[] { "MEASUREDATE", "MEASUREWORKER",
						"MEASUREINFO", "MEASUREMEMO" };
				for (int i = 0; i < textViews.length; i++) {
					textViews[i].setText(measureInfoHm.get(keys[i]));
				}
			}
		} else if (resultCode == 3) {
			if (requestCode == 1) {
				showProductInfoWithPayChange();
			} else if (requestCode == 2) {
				showServiceInfo();
			} else if (requestCode == 3) {
				// 添加商品之后订单总金额会改变，所以需要刷新一下付款记录
				showProductInfoWithPayChange();
			}

		} else if (resultCode == 5) {
			if (requestCode == 1) {
				showPicInfo();
			}
		}
	}

	/**
	 * Back returns result code 3 with the order id to the caller, the same as the on-screen back
	 * icon.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下键盘上返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("orderid", orderId);
			setResult(3, intent);
			finish();
		}
		// The super call still runs after finish for every key.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Add icons stay hidden in the refund flow, since only this method makes them visible when a
	 * section is opened.
	 */
	private void showAddIv(ImageView iv) {
		if (!isFromRefund) {
			iv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {

		// Header buttons toggle a section and reload its data each time, opened or closed; add
		// icons and layouts start other activities.
		switch (v.getId()) {
		case R.id.iv_order_detail_back:
			Intent intent = new Intent();
			intent.putExtra("orderid", orderId);
			setResult(3, intent);
			finish();
			break;
		case R.id.bt_order_basic_info:
			showContent("isOpenBasicInfo", btOrderDetailBasicInfo,
					llOrderDetailBasicInfo);
			showBasicInfo();
			break;
		case R.id.layout_basic_info:
			Intent lBaInfoIntent = new Intent(this,
					OrderDetailModifyBasicInfoActivity.class);
			lBaInfoIntent.putExtra("orderId", orderId);
			lBaInfoIntent.putExtra("isKeeper", isKeeper);
			startActivityForResult(lBaInfoIntent, 1); // "回头"的信息是修改了基本信息
			break;
		case R.id.bt_order_cus_info:
			showContent("isOpenCusInfo", btOrderDetailCusInfo,
					llOrderDetailCusInfo);
			showCusInfo();
			break;
		case R.id.bt_order_pro_info:
			showAddIv(ivProAdd);
			showContent("isOpenProInfo", btOrderDetailProInfo,
					llOrderDetailProInfo);
			showProductInfo();
			break;
		case R.id.iv_order_detail_pro_add:
			Intent addProIntent = new Intent(this, OrderAddProductActivity.class);
			addProIntent.putExtra("orderId", orderId);
			startActivityForResult(addProIntent, 3);
			break;
		case R.id.bt_order_measure_info:
			showAddIv(ivMeasureAdd);
			showContent("isOpenMeasureInfo", btOrderDetailMeasureInfo,
					llOrderDetailMeasureInfo);
			showMeasureInfo();
			break;

		case R.id.iv_order_detail_measure_add:
			Intent addMeasureIntent = new Intent(this,
					OrderDetailAddMeasureInfoActivity.class);
			addMeasureIntent.putExtra("orderId", orderId);
			addMeasureIntent.putExtra("orderserial", orderserial);
			startActivityForResult(addMeasureIntent, 2);
			break;
		case R.id.layout_measure_info:
			Intent lMeInfoIntent = new Intent(this,
					OrderDetailModifyMeasureInfoActivity.class);
			lMeInfoIntent.putExtra("orderId", orderId);
			lMeInfoIntent.putExtra("orderserial", orderserial);
			startActivityForResult(lMeInfoIntent, 1);
			break;
		case R.id.bt_order_pic_info:
			showAddIv(ivAddPicInfo);
			showContent("isOpenPicInfo", btOrderDetailPicInfo, llOrderDetailPicInfo);
			showPicInfo();
			break;
		case R.id.iv_order_detail_pic_add:
			Intent addPicIntent = new Intent(this,
					OrderDetailAddPicInfoActivity.class);
			addPicIntent.putExtra("orderId", orderId);
			startActivityForResult(addPicIntent, 1);
			break;
		case R.id.bt_order_pay_info:
			showAddIv(ivAddPayInfo);
			showContent("isOpenPayInfo", btOrderDetailPayInfo, llOrderDetailPayInfo);
			showPayInfo();
			break;

		case R.id.iv_order_detail_pay_add:
			// Only opens the add-payment screen while payfinish reports the order unpaid;
			// payedInfo holds whatever the last showPayInfo loaded.
			if (!payfinish()) {
				Intent addPayIntent = new Intent(this,
						OrderDetailAddPayInfoActivity.class);
				addPayIntent.putExtra("orderId", orderId);
				addPayIntent.putExtra("orderserial", orderserial);
				addPayIntent.putExtra("salesId", salesId);
				addPayIntent.putExtra("salesName", salesName);
				addPayIntent.putExtra("isKeeper", isKeeper);
				startActivityForResult(addPayIntent, 2);
			} else {
				Toast.makeText(context, "此订单已付清！", Toast.LENGTH_SHORT).show();
			}

			break;
		
		case R.id.bt_order_install_info:
			showAddIv(ivInstallAdd);
			showContent("isOpenInstallInfo", btOrderDetailInstallInfo, llOrderDetailInstallInfo);
			showInstallInfo();
			break;

		case R.id.iv_order_detail_install_add:
			// The add-install decision is made in mCheckInsSuperfluity once the product count is
			// known.
			checkCanAddInstall();
			break;
		case R.id.bt_order_service_info:
			showAddIv(ivService);
			showContent("isOpenServiceInfo", btOrderDetailServiceInfo, llOrderDetailServiceInfo);
			showServiceInfo();
			break;
		case R.id.iv_order_detail_service_add:
			// The add-service decision is made in mCheckSerSuperfluity once the install count is
			// known.
			checkCanAddService();
		default:
			break;
		}
	}

	/**
	 * Returns true only when payment rows exist and TOTALPRICE minus YFK is zero or less; for
	 * example TOTALPRICE "300" and YFK "300" give 0, so true, while "300" and "120" give 180, so
	 * false.
	 */
	private boolean payfinish() {
		boolean result = false;
		// Any empty list or missing total counts as not paid, which keeps the add icon usable
		// before payments are loaded.
		if (payInfoList == null || payInfoList.size() == 0
				|| payedInfo.get("TOTALPRICE") == null
				|| payedInfo.get("YFK") == null) {
			result = false;
		} else {
			String totalPrice = payedInfo.get("TOTALPRICE").trim();
			String yfk = payedInfo.get("YFK").trim();
			// Float.parseFloat throws on text that is not a number, so both values must be numeric
			// strings.
			if (Float.parseFloat(totalPrice) - Float.parseFloat(yfk) <= 0) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Builds the same install query as showInstallInfo, filtered by this order and the shop name,
	 * and asks the helper to put the number of install records into installNum.
	 */
	private void checkCanAddService() {

		HashMap<String, String> addSoPorHm = new HashMap<String, String>();
		String[] inSoapKeys = new String[] { "byirecordid", "irecordid",
				"bysalesuserid", "salesuserid", "byinstalltime",
				"installtimes", "installtimee", "byorderid", "orderid",
				"byorderprodid", "orderprodid", "byshopname", "shopname",
				"searchkey", "ispager", "pagesize", "pageindex", "orderby" };

		// Values are paired with inSoapKeys by index, so the two arrays must stay the same length
		// and order.
		String[] inSoapValues = new String[] { "0", "0", "0", "0", "0",
				"2015-1-1", "2015-1-1", "1", orderId, "0", "0", "1", shopName,
				"", "0", "0", "0", "" };
		for (int i = 0; i < inSoapKeys.length; i++) {
			addSoPorHm.put(inSoapKeys[i], inSoapValues[i]);
		}

		InstallUtil installUtil = new InstallUtil();
		installUtil.setSuperfluity(mCheckSerSuperfluity);
		installUtil.checkCanAddService(context, addSoPorHm, installNum);
	}

	/**
	 * Asks for this order's product count into orderProNum, with mCheckInsSuperfluity attached to
	 * compare it with the install list.
	 */
	private void checkCanAddInstall() {
		HashMap<String, String> attrs = new HashMap<String, String>();
		attrs.put("orderid", orderId);

		OrderUtil orderUtil = new OrderUtil();
		orderUtil.setSuperfluity(mCheckInsSuperfluity);
		orderUtil.checkCanAddInstall(attrs, orderProNum);

	}

	/**
	 * Loads the order's basic data into the eleven basic-info views and basicInfoHm; the
	 * positional soapValues end with isvalid, which is "1" in the refund flow and "0" otherwise.
	 */
	private void showBasicInfo() {
		String isvalid = "0";
		if (isFromRefund) {
			isvalid = "1";
		}
		String[] soapValues = new String[] { "1", orderId, "0", "2015-1-1",
				"2015-1-1", "0", "2015-1-1", "2015-1-1", "0", "0", "0", "0",
				"0", "0", "0", "", "", "0", "0", "0", "", "0", "0", "0",
				isvalid };

		String[] keys = new String[] { "ORDERDATE", "INSTALLDATE", "DESIGNER",
				"DESIGNERTEL", "SALESUSERNAME", "CONTACTNAME", "CONTACTTEL",
				"ORDERSTATUS", "INSTALLAR", "INSTALLADDR", "ORDERMEMO" };
		// soapKeys has two entries more than keys, SALESUSERID and ORDERSERIAL; keys and textViews
		// are the index-paired part.
		String[] soapKeys = new String[] { "ORDERDATE", "INSTALLDATE",
				"DESIGNER", "DESIGNERTEL", "SALESUSERNAME", "CONTACTNAME",
				"CONTACTTEL", "ORDERSTATUS", "INSTALLAR", "INSTALLADDR",
				"ORDERMEMO", "SALESUSERID", "ORDERSERIAL" };
		TextView[] textViews = new TextView[] { tvOrderDate, tvPreDate,
				tvDesigner, tvDesignerTel, tvSales, tvContact, tvContactTel,
				tvStatus, tvInstallAr, tvInstallAddr, tvOrderMemo };

		OrderUtil orderUtil = new OrderUtil();
		orderUtil.getOrderInfoToTextView(soapValues, orderId, textViews,
				basicInfoHm, keys, soapKeys);
	}

	/**
	 * Loads the customer of this order into the customer views and cusInfoHm; the six keys and six
	 * views are paired by index, and soapKeys adds CUSTOMERID.
	 */
	private void showCusInfo() {
		// 按订单id查询客户信息
		String[] keys = new String[] { "CUSTOMERNAME", "CUSTOMERTEL",
				"CUSTOMERAR", "CUSTOMERADDR", "CMEMO", "IDCARD" };
		String[] soapKeys = new String[] { "CUSTOMERNAME", "CUSTOMERTEL",
				"CUSTOMERAR", "CUSTOMERADDR", "CMEMO", "IDCARD", "CUSTOMERID" };

		TextView[] textViews = new TextView[] { tvCusName, tvCustel, tvCusAr,
				tvCusAddr, tvCusMemo, tvIdCard };

		// The three overridden methods are empty, so those hooks do nothing for this call.
		CustomerUtil customerUtil = new CustomerUtil() {

			@Override
			public void toListView(SoapObject SelectCustomersNewResult,
					ListView mListView) {

			}

			@Override
			public void setSearchAttrs(String[] soapKeys, List<String> attrs) {

			}

			@Override
			public void finishThings(SoapObject soapObject) {

			}
		};
		customerUtil.getOrCusInfoToTextViewWithBirthday(orderId, textViews,
				cusInfoHm, keys, soapKeys, context);
	}

	/**
	 * Loads this order's products into proInfoList and mlvPro through a new adapter built on that
	 * same list.
	 */
	private void showProductInfo() {
		String[] soapKeys = new String[] { "ORDERPRODID", "ORDERID",
				"SHOPPRODID", "PRODAMOUNT", "OPPRICE", "SHOPNAME", "OPMEMO",
				"SHOPPRODUCTID", "SHOPNAME1", "PRODUCTCLASS", "PRODUCTNAME",
				"PRODUCTBRAND", "PRODUCTMODEL", "UNITOFMEASURE",
				"PRODUCTMEMO", "ISVALID", "STOCKLIMITU", "STOCKLIMITL",
				"FEATURENAME", "FEATUREVALUE" };
		HashMap<String, String> addSoPorHm = new HashMap<String, String>();

		String[] inSoapKeys = new String[] { "orderid" };
		String[] inSoapValues = new String[] { orderId };
		for (int i = 0; i < inSoapKeys.length; i++) {
			addSoPorHm.put(inSoapKeys[i], inSoapValues[i]);
		}
		NewProductUtil newProductUtil = new NewProductUtil();
		OrderDetailProAdapter adapter = new OrderDetailProAdapter(context,
				proInfoList);
		newProductUtil.getProInfoToListView(addSoPorHm, mlvPro, proInfoList,
				soapKeys, context, adapter);

	}

	/**
	 * Same product load as showProductInfo, with a callback attached that reloads payments.
	 */
	private void showProductInfoWithPayChange() {
		String[] soapKeys = new String[] { "ORDERPRODID", "ORDERID",
				"SHOPPRODID", "PRODAMOUNT", "OPPRICE", "SHOPNAME", "OPMEMO",
				"SHOPPRODUCTID", "SHOPNAME1", "PRODUCTCLASS", "PRODUCTNAME",
				"PRODUCTBRAND", "PRODUCTMODEL", "UNITOFMEASURE",
				"PRODUCTMEMO", "ISVALID", "STOCKLIMITU", "STOCKLIMITL",
				"FEATURENAME", "FEATUREVALUE" };
		HashMap<String, String> addSoPorHm = new HashMap<String, String>();

		String[] inSoapKeys = new String[] { "orderid" };
		String[] inSoapValues = new String[] { orderId };
		for (int i = 0; i < inSoapKeys.length; i++) {
			addSoPorHm.put(inSoapKeys[i], inSoapValues[i]);
		}

		Superfluity superfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				showPayInfo();
			}
		};

		NewProductUtil newProductUtil = new NewProductUtil();
		OrderDetailProAdapter adapter = new OrderDetailProAdapter(context,
				proInfoList);
		newProductUtil.setSuperfluity(superfluity);
		newProductUtil.getProInfoToListView(addSoPorHm, mlvPro, proInfoList,
				soapKeys, context, adapter);

	}

	/**
	 * The display keys and the response keys are the same four names, paired by index with the
	 * four measurement views; the add icon and the section layout are also given to the helper.
	 */
	private void showMeasureInfo() {
		String[] keys = new String[] { "MEASUREDATE", "MEASUREWORKER",
				"MEASUREINFO", "MEASUREMEMO" };

		String[] soapKeys = new String[] { "MEASUREDATE", "MEASUREWORKER",
				"MEASUREINFO", "MEASUREMEMO" };
		TextView[] textViews = new TextView[] { tvMeasureDate,
				tvMeasurePeople, tvMeasureContent, tvMeasureMemo };
		MeasureUtil measureUtil = new MeasureUtil();

		HashMap<String, String> addSoProHm = new HashMap<String, String>();
		addSoProHm.put("orderid", orderId);
		measureUtil.checkMeasureInfoToShowImageView("GetMeasureInfoNew",
				addSoProHm, false, textViews, measureInfoHm, keys, soapKeys,
				context, ivMeasureAdd, llOrderDetailMeasureInfo);

	}

	/**
	 * Returns false when any loaded install row has an OPID equal to the product's ORDERPRODID;
	 * for example ORDERPRODID "12" and an install row with OPID "12" give false, so the product
	 * cannot be deleted.
	 */
	private boolean checkCanDeletePro(int[] pos) {
		boolean result = true;
		// Only element 0 of the array is read; a product row without ORDERPRODID would throw on
		// equals.
		String orderprodid = proInfoList.get(pos[0]).get("ORDERPRODID");
		for (HashMap<String, String> map : installInfoList) {
			String opid = map.get("OPID");
			if (orderprodid.equals(opid)) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Loads this order's install records into installInfoList; OPID is among the response keys
	 * because checkCanDeletePro matches on it.
	 */
	private void showInstallInfo() {
		String[] soapKeys = new String[] { "IRECORDID", "RECORDTIME",
				"SALESUSERID", "SALESUSERNAME", "PNAME", "PRODUCTBRAND",
				"PRODUCTMODEL", "PRODUCTNAME", "INSTALLTIME", "INSTALLER",
				"INSTALLERTEL", "ORDERID", "ORDERSERIAL", "CUSTOMERID",
				"CUSTOMERNAME", "CONTACTNAME", "CONTACTTEL", "INSTALLADDR",
				"INSTALLAR", "ORDERPRODID", "OPSERIAL", "INSTALLMEMO",
				"INSTALLFEE", "INSTALLSTATUS", "UPDATEUSERID", "UPDATETIME",
				"SHOPNAME", "OPID" };

		HashMap<String, String> addSoPorHm = new HashMap<String, String>();
		String[] inSoapKeys = new String[] { "byirecordid", "irecordid",
				"bysalesuserid", "salesuserid", "byinstalltime",
				"installtimes", "installtimee", "byorderid", "orderid",
				"byorderprodid", "orderprodid", "byshopname", "shopname",
				"searchkey", "ispager", "pagesize", "pageindex", "orderby" };

		// Values are paired with inSoapKeys by index; the order and shop filters are on and the
		// other by-flags are 0.
		String[] inSoapValues = new String[] { "0", "0", "0", "0", "0",
				"2015-1-1", "2015-1-1", "1", orderId, "0", "0", "1", shopName,
				"", "0", "0", "0", "" };
		for (int i = 0; i < inSoapKeys.length; i++) {
			addSoPorHm.put(inSoapKeys[i], inSoapValues[i]);
		}
		InstallUtil installUtil = new InstallUtil();
		OrderDetailInstallAdapter adapter = new OrderDetailInstallAdapter(
				context, installInfoList);
		installUtil.getInstallInfoToListView(addSoPorHm, mlvInstall,
				installInfoList, soapKeys, context, adapter);
	}

	/**
	 * Loads this order's after-sales records into serviceInfoList; SRECORDID is kept for row taps
	 * and deletion.
	 */
	private void showServiceInfo() {
		String[] soapKeys = new String[] { "SERVICETIME", "PNAME",
				"SERVICEWORKER", "WORKERTEL", "SERVICECONTENT", "SERVICEFEE",
				"SERVICEMEMO", "SALESUSERNAME", "SALESUSERID", "SRECORDID" };

		HashMap<String, String> addSoPorHm = new HashMap<String, String>();
		String[] inSoapKeys = new String[] { "bysrecordid", "srecordid",
				"byservicetime", "servicetimes", "servicetimee",
				"bysalesuserid", "salesuserid", "byorderid", "orderid",
				"byorderprodid", "orderprodid", "byshopname", "shopname",
				"searchkey", "orderby", "ispager", "pagesize", "pageindex" };

		// This key order differs from the install query, with orderby before the paging fields, so
		// the values follow that order.
		String[] inSoapValues = new String[] { "0", "0", "0", "2015-1-1",
				"2015-1-1", "0", "0", "1", orderId, "0", "0", "1", shopName,
				"", "", "0", "0", "0" };
		for (int i = 0; i < inSoapKeys.length; i++) {
			addSoPorHm.put(inSoapKeys[i], inSoapValues[i]);
		}
		ServiceUtil serviceUtil = new ServiceUtil();
		OrderDetailServiceAdapter adapter = new OrderDetailServiceAdapter(
				context, serviceInfoList);
		serviceUtil.getServiceInfoToListView(addSoPorHm, mlvService,
				serviceInfoList, soapKeys, context, adapter);
	}

	/**
	 * Loads this order's pictures into picInfoList; the adapter also gets this activity and the
	 * helper gets the add icon.
	 */
	private void showPicInfo() {
		String[] soapKeys = new String[] { "PICID", "PICPATH", "PICDES",
				"UPLOADTIME", "UPLOADUSERID", "SHOWNAME" };

		HashMap<String, String> addSoPorHm = new HashMap<String, String>();
		String[] inSoapKeys = new String[] { "orderid" };
		String[] inSoapValues = new String[] { orderId };
		for (int i = 0; i < inSoapKeys.length; i++) {
			addSoPorHm.put(inSoapKeys[i], inSoapValues[i]);
		}
		ProductPicUtil productPicUtil = new ProductPicUtil();
		OrderDetailProductPicAdapter adapter = new OrderDetailProductPicAdapter(
				context, picInfoList, this);
		productPicUtil.getPicInfoToListView(addSoPorHm,
				mlvPic, picInfoList, soapKeys, context, adapter, ivAddPicInfo);
	}

	/**
	 * Sends two requests: one fills payInfoList and mlvPay, the other fills payedInfo and the
	 * total and owed views from TOTALPRICE and YFK.
	 */
	private void showPayInfo() {
		String[] soapKeys = new String[] { "PAYINFOID", "PAYDATE", "PAYAMOUNT",
				"PAYDES", "PAYMETHOD", "PAYMEMO", "RECUSERID", "RECUSERNAME" };

		String[] soapKeys1 = new String[] { "ORDERID", "TOTALPRICE", "YFK" };
		String[] keys = new String[] { "TOTALPRICE", "YFK" }; // 查询总金额等之用
		TextView[] textViews = new TextView[] { tvTotalPrice, tvOwePrice };

		HashMap<String, String> addSoPorHm = new HashMap<String, String>();
		String[] inSoapKeys = { "bypayinfoid", "payinfoid", "byorderid",
				"orderid" };
		String[] inSoapValues = { "0", "0", "1", orderId };
		for (int i = 0; i < inSoapKeys.length; i++) {
			addSoPorHm.put(inSoapKeys[i], inSoapValues[i]);
		}

		HashMap<String, String> addSoPorHm1 = new HashMap<String, String>();
		String inSoapKeys1[] = { "shopname", "orderid" };
		String inSoapValues1[] = { shopName, orderId };
		for (int i = 0; i < inSoapKeys1.length; i++) {
			addSoPorHm1.put(inSoapKeys1[i], inSoapValues1[i]);
		}

		PayUtil payUtil = new PayUtil();
		OrderDetailPayAdapter adapter = new OrderDetailPayAdapter(context,
				payInfoList);
		payUtil.getPayInfoToListView(addSoPorHm, mlvPay, payInfoList, soapKeys,
				context, adapter);

		// 查询失败时用订单金额填充总金额和欠款金额
		Superfluity failSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				tvTotalPrice.setText(orderprice);
				tvOwePrice.setText(orderprice);
			}
		};
		PayUtil payUtil1 = new PayUtil();
		payUtil1.setFailSuperfluity(failSuperfluity);
		payUtil1.getPayedTotalInfoToTextView(addSoPorHm1, textViews, payedInfo,
				soapKeys1, keys);
	}

	/**
	 * Starts the modify screen for the tapped row with request code 1; position indexes the list
	 * bound to that list view, so the list must not change between loading and the tap.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.mlv_order_detail_install:
			Intent inIntent = new Intent(this,
					OrderDetailModifyInstallInfoActivity.class);
			inIntent.putExtra("irecordid",
					installInfoList.get(position).get("IRECORDID"));
			inIntent.putExtra("isKeeper", isKeeper);
			startActivityForResult(inIntent, 1);
			break;

		case R.id.mlv_order_detail_pay:
			Intent payIntent = new Intent(this,
					OrderDetailModifyPayInfoActivity.class);
			payIntent.putExtra("payId",
					payInfoList.get(position).get("PAYINFOID"));
			payIntent.putExtra("orderserial", orderserial);
			payIntent.putExtra("isKeeper", isKeeper);
			startActivityForResult(payIntent, 1);

			break;
		case R.id.mlv_order_detail_pro:
			Intent proIntent = new Intent(this,
					OrderDetailModifyProductInfoActivity.class);
			proIntent.putExtra("orderprodid", proInfoList.get(position)
					.get("ORDERPRODID"));
			proIntent.putExtra("orderid", proInfoList.get(position)
					.get("ORDERID"));
			proIntent.putExtra("shopprodid", proInfoList.get(position).get(
					"SHOPPRODID"));
			proIntent.putExtra("orderproclass", proInfoList.get(position).get(
					"PRODUCTCLASS"));
			startActivityForResult(proIntent, 1);
			break;

		case R.id.mlv_order_detail_service:
			Intent seIntent = new Intent(this,
					OrderDetailModifyServiceInfoActivity.class);
			seIntent.putExtra("srecordid",
					serviceInfoList.get(position).get("SRECORDID"));
			seIntent.putExtra("isKeeper", isKeeper);
			seIntent.putExtra("orderId", orderId);
			startActivityForResult(seIntent, 1);
			break;
		default:
			// Picture rows also have this listener, but no case handles them, so a tap there does
			// nothing.
			break;
		}
	}

	/**
	 * Derives a status code from payedInfo: no entries gives "0", YFK equal to TOTALPRICE gives
	 * "0", YFK below TOTALPRICE gives "1", otherwise "2" when YFK is zero and "" if no branch
	 * matches; for example TOTALPRICE 500 and YFK 200 give "1".
	 */
	private String getPayStatus() {
		String payStatus = "";
		if (payedInfo.size() == 0) {// 没找到任何付款记录
			payStatus = "0";
		} else {
			float totalPrice = Float.parseFloat(payedInfo.get("TOTALPRICE")
					.toString().trim());
			float owePrice = Float.parseFloat(payedInfo.get("YFK").toString());
			if (owePrice == totalPrice) {
				payStatus = "0";
			} else if (owePrice < totalPrice) {
				payStatus = "1";
			} else if (owePrice == 0) {
				payStatus = "2";
			}
		}

		return payStatus;
	}

	/**
	 * Asks before deleting a picture; the confirm label sits on the negative button and the
	 * positive button, labelled cancel, only closes the dialog.
	 */
	private void showDeletePicDialog(Context context, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("删除");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				HashMap<String, String> attr = new HashMap<String, String>();
				// The position is the swiped row and is read only when confirm is tapped, so it
				// indexes picInfoList as it is at that moment.
				attr.put("picid", picInfoList.get(position).get("PICID"));

				ProductPicUtil productPicUtil = new ProductPicUtil();
				// A successful delete reloads the picture list.
				productPicUtil.setSuperfluity(new Superfluity() {

					@Override
					public void doMoreThings() {
						showPicInfo();
					}
				});
				productPicUtil.deletePic(context, attr);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	/**
	 * Deletes a payment row by PAYINFOID and reloads payments afterwards; the failure callback is
	 * empty, so a failed delete shows nothing.
	 */
	private void deletePayInfo(int pos) {
		String payinfoid = payInfoList.get(pos).get("PAYINFOID");
		String[] attrKeys = new String[] { "payinfoid" };
		String[] attrValues = new String[] { payinfoid };

		Superfluity superfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				showPayInfo();
			}
		};
		Superfluity failSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {

			}
		};
		// Both callbacks go on the shared mSuperUtil right before the request.
		mSuperUtil.setSuperfluity(superfluity);
		mSuperUtil.setFailSuperfluity(failSuperfluity);
		mSuperUtil.getOkInfoNew(attrKeys, attrValues, "DeletePayInfoNew");
	}

	/**
	 * Sends the status from getPayStatus for this order and reloads payments after; a failure
	 * shows a retry toast. Uses its own SuperUtil, so it does not replace the callbacks on
	 * mSuperUtil.
	 */
	private void UpdatePayStatus() {
		String paystatus = getPayStatus();
		String[] attrKeys = new String[] { "orderid", "paystatus" };
		String[] attrValues = new String[] { orderId, paystatus };

		Superfluity superfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				showPayInfo();
			}
		};
		Superfluity failSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				Toast.makeText(context, "网络延迟，请重试", Toast.LENGTH_SHORT).show();
			}
		};
		SuperUtil superUtil = new SuperUtil();
		superUtil.setSuperfluity(superfluity);
		superUtil.setFailSuperfluity(failSuperfluity);
		superUtil.getOkInfoNew(attrKeys, attrValues, "UpdatePayStatus");
	}

	private void deleteServiceInfo(int pos) {
		showDeleteDialog(pos);
	}

	/**
	 * Same dialog layout as the picture one: confirm is the negative button and starts
	 * deleteService with the swiped position.
	 */
	private void showDeleteDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("删除");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				deleteService(position, serviceInfoList);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Deletes a service record by its SRECORDID and reloads the service list; a failure shows a
	 * retry toast.
	 */
	private void deleteService(int pos, List<HashMap<String, String>> infos) {

		String serviceId = infos.get(pos).get("SRECORDID");
		String[] attrKerys = new String[] { "srecordid" };
		String[] attrValue = new String[] { serviceId };
		Superfluity superfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				showServiceInfo();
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
		mSuperUtil.getOkInfoNew(attrKerys, attrValue, "DeleteServiceRecordNew");
	}

	/**
	 * 删除商品
	 * 
	 * @param pos
	 */
	private void deletePro(int pos) {
		// Wrapped in an array because checkCanDeletePro takes an int array.
		int[] posArray = new int[] { pos };

		// 首先检查此商品是否可以删除（只有没有被用于安装的商品才能删除）
		if (checkCanDeletePro(posArray)) {
			deleteProduct(posArray[0]);
		} else {
			showCannotDeleteDialog();
		}
	}

	/**
	 * Sends the product id and the order id; the reply text decides the follow-up.
	 */
	private void deleteProduct(int pos) {
		String orderprodid = proInfoList.get(pos).get("ORDERPRODID");
		String[] attrKeys = new String[] { "orderprodid", "orderid" };
		String[] attrValues = new String[] { orderprodid, orderId };

		SuperfluityWithInfo superfluityWithInfo = new SuperfluityWithInfo() {

			@Override
			public void doMoreThingsWithSoap(String Info) {
				// Only the exact reply "ok" reloads products and, through the attached callback,
				// payments, since the order total changes.
				if ("ok".equals(Info)) {
					showProductInfoWithPayChange();
				} else { // 如果是其他的结果，直接吐司出来
					Toast.makeText(context, Info, Toast.LENGTH_SHORT).show();
				}
			}
		};

		mSuperUtil.setSuperfluityWithInfo(superfluityWithInfo);
		mSuperUtil.getInfoNew(attrKeys, attrValues, "DeleteOrderProductNew");
	}

	/**
	 * Information dialog shown when checkCanDeletePro finds an install record for the product; its
	 * button only closes it.
	 */
	private void showCannotDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("提示")
				.setMessage("此商品已安装，不能删除。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void deleteInstallInfo(int pos) {
		showDeleteInstallDialog(pos);

	}

	/**
	 * Confirm is again on the negative button and starts deleteInstall with the swiped position.
	 */
	private void showDeleteInstallDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("删除")
				.setMessage("确定要删除该安装记录吗？这将同时撤销相关联的出库记录（如果存在），且不可恢复。")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteInstall(position, installInfoList);
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Builds three parameter maps for the install helper: a service query for the record's order,
	 * the install id with the shop name for the delete, and the order id for the update after it.
	 */
	private void deleteInstall(int pos, List<HashMap<String, String>> list) {
		// 售后记录查询参数
		String orderId = list.get(pos).get("ORDERID");
		String[] serviceAttrKeys = new String[] { "bysrecordid", "srecordid",
				"byservicetime", "servicetimes", "servicetimee",
				"bysalesuserid", "salesuserid", "byorderid", "orderid",
				"byorderprodid", "orderprodid", "byshopname", "shopname",
				"searchkey", "orderby", "ispager", "pagesize", "pageindex" };

		// Same key and value order as the query in showServiceInfo, filtered by order and shop.
		String[] serviceAttrValues = new String[] { "0", "0", "0", "2015-1-1",
				"2015-1-1", "0", "0", "1", orderId, "0", "0", "1", shopName,
				"", "", "0", "0", "0" };
		HashMap<String, String> serviceAttr = new HashMap<String, String>();
		for (int i = 0, steps = serviceAttrKeys.length; i < steps; i++) {
			serviceAttr.put(serviceAttrKeys[i], serviceAttrValues[i]);
		}
		// 删除安装记录
		String installId = list.get(pos).get("IRECORDID");
		String[] delAttrKeys = new String[] { "irecordid", "shopname" };
		String[] delAttrValues = new String[] { installId, shopName };
		HashMap<String, String> delAttr = new HashMap<String, String>();
		for (int i = 0, steps = delAttrKeys.length; i < steps; i++) {
			delAttr.put(delAttrKeys[i], delAttrValues[i]);
		}
		// 按订单更新的参数
		String[] modifyAttrKeys = new String[] { "orderid" };
		String[] modifyAttrValues = new String[] { orderId };
		HashMap<String, String> modifyAttr = new HashMap<String, String>();
		for (int i = 0, steps = modifyAttrKeys.length; i < steps; i++) {
			modifyAttr.put(modifyAttrKeys[i], modifyAttrValues[i]);
		}

		Superfluity superfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				showInstallInfo();
			}
		};
		Superfluity failSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
			}
		};
		// mInstallUtil is shared by every install deletion, so its callbacks are set right before
		// each call; success reloads the install list.
		mInstallUtil.setSuperfluity(superfluity);
		mInstallUtil.setFailSuperfluity(failSuperfluity);
		mInstallUtil.deleteInstall(context, serviceAttr, delAttr, modifyAttr);
	}
}
