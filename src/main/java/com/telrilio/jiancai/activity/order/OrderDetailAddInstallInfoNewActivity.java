/*
 * Lets a user add an installation record to an existing order: it loads the order's products,
 * shows one row per product, and collects the date, installer, fee, serial number and person in
 * charge. onCreate sets up state, then views, then the result callbacks, and only then starts the
 * product query, because the query is handed those callbacks. When the query succeeds, a ProInfo
 * is built for each product and a row is drawn for it. Tapping a product name toggles whether it
 * is selected, and the row's stock button opens a warehouse picker whose result comes back through
 * onActivityResult. Submit validates the form, then either sends one combined
 * install-and-stock-out request or builds an installInfo map for InstallUtil.
 */
package com.telrilio.jiancai.activity.order;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.CalendarActivity;
import com.telrilio.jiancai.activity.ChoiceInstallerActivity;
import com.telrilio.jiancai.activity.install.InstallChoiceStockActivity;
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

public class OrderDetailAddInstallInfoNewActivity extends Activity implements OnClickListener{
	private Context context;
	private SharedPreferences sp;
	private String shopName;
	private String showName;
	private String orderId;
	private String salesId;
	private String updateUserId;
	private DateDialog mDateDialog;
	private ImageView ivBack;
	private TextView tvInstallDate;
	private TextView tvAdd;
	private HashMap<String, String> installInfo;
	private HashMap<String, String> addInstallInfo;
	private List<HashMap<String, String>> products;
	private List<String> userIds;
	private HashMap<String, String> addProducts;
	private LinearLayout llProNameTag;  //商品名称标签
	private LinearLayout llProName;     //显示多种商品的容器布局
	private String prolist;
	private String openflag;
	private Boolean isKeeper;
	private TextView tvChoice;
	private BelowTriTextView bttvCharger;
	private TextView tvOrderSerial;
	private String orderserial;
	private EditText etInstaller;
	private EditText etInstallerTel;
	private EditText etInstallerMemo;
	private EditText etInstallerPrice;
	private LinearLayout llProSerial;
	private EditText etSequNum;
	private AccessUtil au;
	private String flag;
	/**
	 * One entry per product, in the same order as products and the rows, so a row index can be
	 * used directly as a list index.
	 */
	private List<ProInfo> addProInfos;      //多种商品的信息
	/**
	 * Set when a row's stock button is tapped and read when the picker returns, so only one picker
	 * result can be pending at a time.
	 */
	private int nowIndex;                   //当前选择的商品索引
	/**
	 * The five list fields below are comma-joined strings rebuilt by getProAttrs on each combined
	 * submit.
	 */
	private String amountlist;
	private String shopprodidlistindex;
	private String shopprodidlist;
	private String stockidlist;
	private String sellerId;
	private Superfluity mCreatSuperfluity;
	private Superfluity mShowSuperfluity;
	private Superfluity mFailCreatSuperfluity;
	private Superfluity mFailShowSuperfluity;
	private String salesName;
	private String sellerName;
	/**
	 * Selection and stock-out state for one order product, indexed like the product rows.
	 */
	class ProInfo{
		public String shopProdId;		//商品的id
		public String orderProdId;		//订单-商品表的id
		public boolean isChoice; 		//该商品是否被选中
		/**
		 * Stays null until the warehouse picker returns for this product, and is set back to null
		 * when the product is deselected.
		 */
		public List<HashMap<String, String>> stockInfos;	//出库仓库的信息
	}
	private HashMap<String, String> newAddProducts;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install_add);
		ExitApplication.getInstance().addActivity(this);
		// initVars must run first, because initViews writes into installInfo and reads showName
		// and isKeeper.
		initVars(savedInstanceState);
		initViews();
		// The callbacks must exist before showProductInfoToButton registers them, or the query
		// would be given null callbacks.
		initVarsAfter();
		showProductInfoToButton();
	}

	private void initVarsAfter() {
		mDateDialog = new DateDialog(this) {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				super.onDateSet(view, year, monthOfYear, dayOfMonth);
				// date is the DateDialog field read after super.onDateSet, and is mirrored into
				// installInfo so the InstallUtil path sends the chosen day.
				tvInstallDate.setText(date);
				installInfo.put("INSTALLTIME", date);
			}
		};
		
		// Success callback of the product query: it shows the product sections, then builds
		// ProInfo entries and rows from products, the list the query was given.
		mShowSuperfluity = new Superfluity() {
			
			@Override
			public void doMoreThings() {
				llProNameTag.setVisibility(View.VISIBLE);
				llProName.setVisibility(View.VISIBLE);
				llProSerial.setVisibility(View.VISIBLE);
				initProInfos();
				addViews(products);
			}
		};
		// Failure callback of the product query: it reports that the order is already fully
		// installed and disables submit.
		mFailShowSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				Toast.makeText(context, "订单已全部安装", Toast.LENGTH_SHORT).show();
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
		// Success of the InstallUtil path returns result code 3 to the caller and closes the
		// screen, while the combined path uses showOkDialog and code 1 instead.
		mCreatSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				Intent intent = new Intent();
				OrderDetailAddInstallInfoNewActivity.this.setResult(3, intent);
				OrderDetailAddInstallInfoNewActivity.this.finish();
			}
		};
	}

	/**
	 * Appends entries without clearing addProInfos first, so it expects to run once per loaded
	 * product list.
	 */
	private void initProInfos() {
		for (HashMap<String, String> product : products) {
			ProInfo proInfo = new ProInfo();
			proInfo.isChoice = false;
			proInfo.shopProdId = product.get("SHOPPRODUCTID");
			proInfo.orderProdId = product.get("ORDERPRODID");
			addProInfos.add(proInfo);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void addViews(List<HashMap<String,String>> infos){
		LinearLayout.LayoutParams rlParams = new  LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		rlParams.setMargins(0, 15, 0, 0);
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// On a 1080-pixel-wide screen, the name gets 540 px, the stock button gets 1080*11/48 =
		// 247 px, and the side margins are 540/4 = 135 px.
		int TVProNameWidth = dm.widthPixels*2/4; 		//商品名称
		int TVChoiceWidth = dm.widthPixels*11/48;       //选择仓库
		
		int TVStockInfoWidth = dm.widthPixels*3/4;    //仓库信息
		
		RelativeLayout.LayoutParams tvProParams = 
				new RelativeLayout.LayoutParams(TVProNameWidth,LayoutParams.WRAP_CONTENT);
		// One params object is shared by every row's name view, and likewise for the stock button,
		// so a change here affects all rows.
		tvProParams.setMargins(TVProNameWidth/4, 0, 0, 0);
		
		RelativeLayout.LayoutParams tvChoiceParams = 
				new RelativeLayout.LayoutParams(TVChoiceWidth,LayoutParams.WRAP_CONTENT);
		tvChoiceParams.setMargins(0, 0, TVProNameWidth/4, 0);
		
		LinearLayout.LayoutParams tvStockParams = 
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		tvStockParams.setMargins(TVProNameWidth/4, 3, TVProNameWidth/4, 3);
		
		int infosLen = infos.size();
		for (int i = 0; i < infosLen; i++) {
			
			int j = i*4;//relativeLayout的id
			RelativeLayout relativeLayout = new RelativeLayout(context);
			relativeLayout.setId(j);
			
			final TextView tvPro = new TextView(context);
			tvPro.setId(j+1);
			tvPro.setTag(false);    //用于TextView的点击事件
			
			// Spaces are stripped from the name, and the stripped text is shown and also passed to
			// the picker.
			final String proName = infos.get(i).get("product").replaceAll(" ", "");
			final String shopprodid = infos.get(i).get("SHOPPRODUCTID");
			final String prodamount = infos.get(i).get("PRODAMOUNT");
			tvPro.setText(proName);
			tvPro.setTextColor(Color.WHITE);
			tvPro.setTextSize(13);
			tvPro.setClickable(true);
			tvPro.setGravity(Gravity.CENTER);
			tvPro.setPadding(10, 15, 10, 15);
			tvPro.setBackgroundColor(context.getResources().getColor(R.color.blue));
			relativeLayout.addView(tvPro, tvProParams);
			
			
			final TextView tvChoice = new TextView(context);
			tvChoice.setId(j+2);
			tvChoice.setText("选择仓库");
			tvChoice.setTextColor(Color.WHITE);
			tvChoice.setTextSize(13);
			tvChoice.setClickable(true);
			tvChoice.setGravity(Gravity.CENTER);
			tvChoice.setPadding(10, 15, 10, 15);
			tvChoice.setBackground(context.getResources().getDrawable(R.drawable.tv_blue_selector));
			tvChoiceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			relativeLayout.addView(tvChoice, tvChoiceParams);
			// Products whose PRODUCTCLASS is "0" get no stock button, so they can be selected but
			// never given stock-out lines.
			if ("0".equals(products.get(i).get("PRODUCTCLASS"))) {
				tvChoice.setVisibility(View.GONE);
			}
			
			
			final LinearLayout llStock = new LinearLayout(context);
			llStock.setId(j+3);
			
			tvPro.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int tvId = tvPro.getId();
					// Reverses the id scheme: name id 9 gives (9-1)/4 = 2, the index of this
					// product in addProInfos.
					int index = (tvId-1)/4;       //商品信息对象addProInfos中对应的商品索引
					// The Boolean tag holds the toggle state, while setSelected mirrors it for
					// canSubmit, which checks isSelected on id 4i+1.
					if (!(boolean) tvPro.getTag()) {  //未被选中
						tvPro.setBackgroundColor(context.getResources().getColor(R.color.btn_blue_pressed));
						tvPro.setSelected(true);
						tvPro.setTextColor(Color.RED);
						addProInfos.get(index).isChoice = true;
						tvPro.setTag(true);
					}else {  //已被选中
						tvPro.setBackgroundColor(context.getResources().getColor(R.color.blue));
						tvPro.setSelected(false);
						// Deselecting also drops any chosen stock and hides the stock list, so
						// getProAttrs sends no stock lines for this product.
						addProInfos.get(index).isChoice = false;
						addProInfos.get(index).stockInfos = null;
						llStock.setVisibility(View.GONE);
						tvPro.setTag(false);
					};
				}
			});
			
			tvChoice.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderDetailAddInstallInfoNewActivity.this,
							InstallChoiceStockActivity.class);
					intent.putExtra("shopprodid", shopprodid);
					intent.putExtra("proname", proName);
					intent.putExtra("orderid", orderId);
					intent.putExtra("prodamount", prodamount);
					// Button id 10 gives (10-2)/4 = 2. The row's stock container is then 2*4+3 =
					// 11.
					nowIndex = (tvChoice.getId()-2)/4;
					LinearLayout ll = (LinearLayout) llProName.findViewById(nowIndex*4+3);
					int length = ll.getChildCount();
					for (int k = 0; k < length; k++) {
						TextView tv = (TextView) ll.getChildAt(k);
						ll.removeView(tv);
					}
					// Request code 3 makes onActivityResult store the returned stock list under
					// nowIndex.
					startActivityForResult(intent, 3);
				}
			});
			
			llProName.addView(relativeLayout, rlParams);
			llProName.addView(llStock, tvStockParams);
		}
	}

	@SuppressWarnings("deprecation")
	private void showStockHousePopWindow(int i,Context context,final TextView tv) {
		View mPopUpWindowView = getLayoutInflater().inflate(R.layout.order_search_popupwindow, null, false);
		List<HashMap<String, String>> stocks = addProInfos.get(i).stockInfos;
		ListView lv = (ListView) mPopUpWindowView.findViewById(R.id.lv_order_search_popupwidow);
		lv.setAdapter(new InstallAddStockAdapter(context, stocks));
	    // The popup is as wide as the view it drops down from, measured at the time of the call.
	    final PopupWindow pw = new PopupWindow(mPopUpWindowView, tv.getMeasuredWidth(), LayoutParams.WRAP_CONTENT, true);
	    pw.setContentView(mPopUpWindowView);  
	    pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
	    pw.setFocusable(true);
	    pw.setOutsideTouchable(false);
	    pw.showAsDropDown(tv);
	}

	private void initVars(Bundle savedInstanceState) {
		// The application context is used for the toasts, view creation and resources throughout.
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		shopName = sp.getString("shopname", "");
		updateUserId = sp.getString("id", "");
		// getExtras() must be non-null, and isKeeper reads as false when that extra is absent.
		isKeeper = getIntent().getExtras().getBoolean("isKeeper");
		salesId = getIntent().getExtras().getString("salesId");
		showName = getIntent().getExtras().getString("salesName");
		orderId = getIntent().getExtras().getString("orderId");
		orderserial = getIntent().getExtras().getString("orderserial");
		installInfo = new HashMap<String, String>();  //安装信息表
		addInstallInfo = new HashMap<String, String>();
		products = new ArrayList<HashMap<String,String>>();//订单中的商品信息
		userIds = new ArrayList<String>(); //负责人账号id
		addProducts = new HashMap<String, String>(); //安装商品
		addProInfos = new ArrayList<ProInfo>();
	}
	
	private void initObjects(){};

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_install_add_back);
		tvInstallDate = (TextView) findViewById(R.id.tv_install_add_installdate);
		// The default install date is today, written both to the view and to installInfo so both
		// submit paths start with a value.
		tvInstallDate.setText(getNowTime());
		installInfo.put("INSTALLTIME", getNowTime());
		tvAdd = (TextView) findViewById(R.id.tv_install_add_submit);
		tvOrderSerial = (TextView) findViewById(R.id.tv_install_add_orderserial);
		tvOrderSerial.setText(orderserial);
		tvOrderSerial.setBackground(null);
		tvOrderSerial.setTextColor(Color.BLACK);
		tvChoice = (TextView) findViewById(R.id.et_install_add_installerchoice);
		
		bttvCharger = (BelowTriTextView) findViewById(R.id.bttv_install_add_charger);
		bttvCharger.setText(showName);
		// Users who are not keepers cannot change the person in charge, so the field is shown as
		// plain black text.
		if(!isKeeper){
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
	
	private void setListeners(){
		tvInstallDate.setOnClickListener(this);
		tvAdd.setOnClickListener(this);
		bttvCharger.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		tvOrderSerial.setOnClickListener(this);
		// This must come after setOnClickListener, which makes the view clickable again.
		tvOrderSerial.setClickable(false); //订单已确定，编号不可再选
		tvChoice.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_install_add_back:
			finish();
			break;

		case R.id.tv_install_add_submit:
			if (canSubmit()) {
				tvAdd.setSelected(true);
				tvAdd.setClickable(false);
				// prolist is null until getProAttrs first runs, and "".equals(null) is false, so
				// the first submit always takes the combined install-and-stock-out request.
				if (!"".equals(prolist)) {  //需减库存
					CreateInstallRecordAndStockOut();
					return;
				}
				// installInfo has to be filled before the three attribute maps are built from it.
				modifyInstallInfo();
				
				InstallUtil installUtil = new InstallUtil();
				installUtil.setSuperfluity(mCreatSuperfluity);
				installUtil.setFailSuperfluity(mFailCreatSuperfluity);
				installUtil.createOrderInstallInfo(getAttrs(installInfo),getInstallProductAttrs(installInfo),
						getOrderStatusAttrs(installInfo), installInfo);
			}
			break;

		case R.id.tv_install_add_installdate: //安装日期
			mDateDialog.showDataPickerDialog(tvInstallDate);
			break;
		
		case R.id.bttv_install_add_charger: //负责人
			flag = "charger";
			showPopupwindow(flag,context,bttvCharger);
			break;

		case R.id.et_install_add_installerchoice://选择安装人员
			openflag = "installer";
			startActivityForResult(new Intent(this, ChoiceInstallerActivity.class), 2);
			break;
			
		case R.id.tv_install_add_orderserial:  //选择订单编号
			tvAdd.setEnabled(true);
			tvAdd.setSelected(false);
			openflag = "orderserial";
			clearTextView();
			// Request code 1 shares its handler with the date result in onActivityResult.
			Intent osIntent = new Intent(this, OrderDetailAddInstallInfoNewActivity.class);
			startActivityForResult(osIntent,1);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Removes each product row and its stock list by their ids 4i and 4i+3, using the current size
	 * of products.
	 */
	private void clearTextView(){
		if(products.size() != 0){
			int steps = products.size();
			for (int i = 0; i < steps; i++) {
				RelativeLayout rl = (RelativeLayout) llProName.findViewById(i*4);
				LinearLayout ll = (LinearLayout) llProName.findViewById(i*4+3);
				llProName.removeView(rl);
				llProName.removeView(ll);
			}
		}
	}
	
	
	/**
	 * Renames keys for the product part of the request: only prolist is produced, taken from
	 * ORDERPRODID.
	 */
	private HashMap<String,String> getInstallProductAttrs(HashMap<String, String> addInstallInfo){
		HashMap<String, String > result = new HashMap<String, String>();
		String keys[] = { "prolist" };
		String values[] = {"ORDERPRODID"};
		for (int i = 0; i < keys.length; i++) {
			result.put(keys[i], addInstallInfo.get(values[i]));
		}
		return result;
	}
	
	private HashMap<String,String> getOrderStatusAttrs(HashMap<String, String> installInfo){
		HashMap<String, String > result = new HashMap<String, String>();
		result.put("orderid", installInfo.get("ORDERID"));
		return result;
	}
	
	/**
	 * Copies the five text fields into installInfo under upper-case keys, then joins the values of
	 * addProducts into ORDERPRODID. For example, values 11 and 12 become "11,12" after the
	 * trailing comma is cut. The order follows HashMap iteration, so it is not fixed.
	 */
	private void modifyInstallInfo() {
		String keys[] = { "INSTALLER","INSTALLERTEL","INSTALLMEMO","INSTALLFEE","OPSERIAL"};
		EditText[] ets = {etInstaller, etInstallerTel, etInstallerMemo, etInstallerPrice,etSequNum};
		for (int i = 0; i < keys.length; i++) {
			installInfo.put(keys[i], ets[i].getText().toString());
		}
		String orderProId = "";
		Iterator<Map.Entry<String,String>> iter = addProducts.entrySet().iterator();  
		while (iter.hasNext()) {  
		    Map.Entry<String,String> entry = iter.next();
		    String val = entry.getValue();
		    orderProId += val + ",";
		}
		orderProId = orderProId.substring(0, orderProId.length()-1);
		installInfo.put("ORDERPRODID", orderProId);
		installInfo.put("SHOPNAME", shopName);
		installInfo.put("UPDATEUSERID", updateUserId);
		installInfo.put("ORDERID", orderId);
	}

	/**
	 * Maps installInfo's upper-case keys to the lower-case request keys by position in the two
	 * parallel arrays, so both arrays must stay the same length and in the same order.
	 */
	private HashMap<String,String> getAttrs(
			HashMap<String, String> installInfo) {
		HashMap<String, String > result = new HashMap<String, String>();
		String keys[] = { "salesuserid","installtime","installer","installertel", "orderid", 
				"orderprodid","opserial", "installmemo", "installfee","updateuserid","shopname"};
		String values[] = {"SALESUSERID","INSTALLTIME","INSTALLER","INSTALLERTEL","ORDERID","ORDERPRODID",
				"OPSERIAL","INSTALLMEMO","INSTALLFEE","UPDATEUSERID","SHOPNAME"};
		for (int i = 0; i < keys.length; i++) {
			result.put(keys[i], installInfo.get(values[i]));
		}
		// orderprodid is overwritten with "0" after the loop, so the joined ORDERPRODID reaches
		// the server only through getInstallProductAttrs.
		result.put("orderprodid", "0");
		return result;
	}

	private void toCalendar(int requstcode,String title, TextView tv) {
		Intent intent = new Intent(this, CalendarActivity.class);
		intent.putExtra("title", title);
		// A placeholder text is sent as an empty initDate, so the calendar gets no starting date.
		if (!tv.getText().equals("请选择日期")) {
			intent.putExtra("initDate", tv.getText());
		}else {
			intent.putExtra("initDate", "");
		}
		startActivityForResult(intent, requstcode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled, so a child screen that returns the standard OK or cancel
		// codes changes nothing here.
		if (resultCode == 1) { //接收返回的参数
			switch (requestCode) {
			case 1: //安装日期
				tvInstallDate.setText(data.getExtras().getString("date"));
				installInfo.put("INSTALLTIME", tvInstallDate.getText().toString());
				break;

			case 2://安装人
				etInstaller.setText(data.getExtras().getString("installer"));
				etInstallerTel.setText(data.getExtras().getString("installertel"));
				break;
			case 3:	//仓库
				@SuppressWarnings("unchecked")
				List<HashMap<String,String>> stocks = (List<HashMap<String,String>>) data.getExtras().get("stockInfos");
				addProInfos.get(nowIndex).stockInfos = stocks;
				addStockInfoToLinearLayout();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Fills the stock list of the product at nowIndex with one red line per warehouse, reading
	 * "stock name / stock out / amount". Entries whose OUTACCOUNT is "0" are skipped, so a stock
	 * list with no quantities stays visible but empty.
	 */
	private void addStockInfoToLinearLayout() {
		List<HashMap<String, String>> stocks = addProInfos.get(nowIndex).stockInfos;
		LinearLayout ll = (LinearLayout) llProName.findViewById(nowIndex*4+3);
		ll.setVisibility(View.VISIBLE);
		ll.setOrientation(LinearLayout.VERTICAL);
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int width = dm.widthPixels;
		LinearLayout.LayoutParams tvStockParams = 
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		tvStockParams.setMargins(width/4, 3, width/4, 3);
		int stockNum = stocks.size();
		for (HashMap<String, String> stock : stocks){
			if ("0".equals(stock.get("OUTACCOUNT"))) {
				continue;
			}
			final TextView tv = new TextView(context);
			tv.setText(stock.get("STOCKNAME").trim()+"      出库      "+stock.get("OUTACCOUNT").trim());
			tv.setTextColor(Color.RED);
			tv.setGravity(Gravity.CENTER);
			ll.addView(tv);
		}
	}

	//查询出的订单中的商品显示到按钮上,并存入map中
	private void showProductInfoToButton(){
		// mode "0" and the five column keys configure the product query. The results land in
		// products and addProducts, which initProInfos and modifyInstallInfo read later.
		HashMap<String, String> attrs = new HashMap<String, String>();
		attrs.put("orderid", orderId);
		attrs.put("shopname", shopName);
		attrs.put("mode", "0");
		String[] keys = new String[]{"ORDERPRODID","product","SHOPPRODUCTID",
				"PRODAMOUNT","PRODUCTCLASS"};
		ProductUtil productUtil = new ProductUtil() {
			@Override
			public void toListView(SoapObject soapObject, ListView lv) {
			}
			
			@Override
			public void finishThings(SoapObject soapObject) {
				
			}
		};
		productUtil.setSuperfluity(mShowSuperfluity);
		productUtil.setFailSuperfluity(mFailShowSuperfluity);
		productUtil.getProductNamesByOrderIdToClickbleTextView(attrs, keys, products, addProducts,context,llProName);
	}
	
	@SuppressWarnings("deprecation")
	private void showPopupwindow(final String flag,Context context,final TextView tv) {
		View mPopUpWindowView = getLayoutInflater().inflate(R.layout.order_search_popupwindow, null, false);
		final ListView lv = (ListView) mPopUpWindowView.findViewById(R.id.lv_order_search_popupwidow);
		switch (flag) {
		case "charger":
			UserUtil userUtil = new UserUtil() {
				@Override
				public void toListView(SoapObject soapObject, ListView lv) {
				}
			};
			// UserUtil fills the list view and userIds, so a list position is also the index of
			// that user's id.
			userUtil.getUsersToPopupWindow(shopName, userIds, lv, context);
			break;

		default:
			break;
		}
	    final PopupWindow pw = new PopupWindow(mPopUpWindowView, tv.getMeasuredWidth(), LayoutParams.WRAP_CONTENT, true);
	    pw.setContentView(mPopUpWindowView);  
	    pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
	    pw.setFocusable(true);
	    pw.setOutsideTouchable(false);
	    pw.showAsDropDown(tv);
	    lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tv.setText(lv.getItemAtPosition(position).toString());
				switch (flag) {
				case "charger":	//负责人
					// The chosen name and id go into installInfo, and the id also goes into
					// salesId, which the combined request sends as salesuserid.
					installInfo.put("SALESUSERNAME", lv.getItemAtPosition(position).toString());
					installInfo.put("SALESUSERID", userIds.get(position));
					salesId = userIds.get(position);
					break;
				}
				pw.dismiss();
			}
		});
	}
	
	/**
	 * The checks run in a fixed order and stop at the first one that fails, each failure showing
	 * its own message: a date check by TimeUtil, a character check by CheckUtil on five fields,
	 * required installer, phone and fee, and finally at least one selected product.
	 */
	private boolean canSubmit() {
		boolean result = true;
		String installDate = tvInstallDate.getText().toString();
		result = TimeUtil.isAfterToday(context, result, installDate, "安装日期");
		if (!result) {
			return result;
		}
		EditText[] editTexts = {etInstaller,etInstallerTel,etInstallerPrice,
				etSequNum,etInstallerMemo};
		String[] names = {"安装人员","安装电话","安装费用","序列编号","安装备注"};
		if (CheckUtil.checkHasQution(context, editTexts, names)) {
			result = false;
			return result;
		}
		EditText[] editTextsEmpty = {etInstaller,etInstallerTel,etInstallerPrice};
		String[] namesEmpty = {"安装人员","安装电话","安装费用"};
		int stepEm = editTextsEmpty.length;
		for (int i = 0; i < stepEm; i++) {
			if ("".equals(editTextsEmpty[i].getText().toString())) {
				Toast.makeText(context, namesEmpty[i]+"不能为空", Toast.LENGTH_SHORT).show();
				result = false;
				return result;
			}
		}
		int length = products.size();
		boolean empty = true;
		for (int i = 0; i < length; i++) {
			int id = i*4 + 1;
			// Looks up each name view by id 4i+1 and reads its selected state, which the row click
			// listener toggles.
			TextView tv = (TextView) llProName.findViewById(id);
			if (tv.isSelected()) {
				empty = false;
				break;
			}
		}
		if (empty) {  //未选择商品
			Toast.makeText(context, "请选择订单商品", Toast.LENGTH_SHORT).show();
			result = false;
			return result;
		}
		return result;
	}
	
	private String getNowTime(){
		Calendar calendar = Calendar.getInstance();
		String year = Integer.toString(calendar.get(Calendar.YEAR));
		// Calendar months count from 0, so 1 is added. Parts are not zero-padded, so month 3
		// becomes "3", not "03".
		String month = Integer.toString(calendar.get(Calendar.MONTH) + 1);//这里的月份必须加1
		String day = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
		String nowTime = year + "-" + month + "-" + day;
		return nowTime;
	}
	
	@SuppressWarnings("deprecation")
	private void getProAttrs(){
		prolist = "";
		shopprodidlistindex = "";
		shopprodidlist = "";
		stockidlist = "";
		amountlist = "";
		int index = 0;
		for (ProInfo proInfo : addProInfos) {
			if (proInfo.isChoice){
				prolist += proInfo.orderProdId + ",";
				shopprodidlist += proInfo.shopProdId + ",";
				if (proInfo.stockInfos != null) {
					for (HashMap<String, String> stockInfo : proInfo.stockInfos) {
						// Entries with zero out-amount add no index, stock id or amount, which
						// keeps the three stock lists aligned entry for entry.
						if (Integer.parseInt(stockInfo.get("OUTACCOUNT")) == 0) {
							continue;
						}
						String indexStr = Integer.toString(index);
						shopprodidlistindex += indexStr + ",";
						stockidlist += stockInfo.get("STOCKID") + ",";
						amountlist += stockInfo.get("OUTACCOUNT") + ",";
					}
				}
				index++;
			}
		}
		String[] strs = new String[]{prolist,shopprodidlistindex,shopprodidlist,
				stockidlist,amountlist};
		int length = strs.length;
		for (int i = 0; i < length; i++) {
			// Only non-empty lists lose their trailing comma, so a list with no entries stays "".
			if (!"".equals(strs[i])) {
				strs[i] = strs[i].substring(0, strs[i].length()-1);
			}
		}
		prolist = strs[0];
		shopprodidlistindex = strs[1];
		shopprodidlist = strs[2];
		stockidlist = strs[3];
		amountlist = strs[4];
	}
	
	private void CreateInstallRecordAndStockOut(){
		String installtime = tvInstallDate.getText().toString().trim();
		String installer = etInstaller.getText().toString().trim();
		String installertel = etInstallerTel.getText().toString().trim();
		String opserial = etSequNum.getText().toString().trim();
		String installmemo = etInstallerMemo.getText().toString().trim();
		String installfee = etInstallerPrice.getText().toString().trim();
		// getProAttrs has to run before attrValues is built, because the array copies the list
		// strings at this point.
		getProAttrs();
		// attrKeys and attrValues pair up by position, with 15 entries each, so any new field
		// needs an entry at the same place in both.
		String[] attrKeys = {"salesuserid","installtime","installer","installertel",
				"orderid","opserial","installmemo","installfee","updateuserid",
				"shopname","prolist","shopprodidlistindex","shopprodidlist","stockidlist","amountlist"};
		String[] attrValues = {salesId,installtime,installer,installertel,
		orderId,opserial,installmemo,installfee,updateUserId,shopName,prolist,
		shopprodidlistindex,shopprodidlist,stockidlist,amountlist};
		Superfluity superfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				showOkDialog();
			}
		};
		Superfluity failSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				// On failure, the submit button is made usable again after onClick disabled it.
				tvAdd.setSelected(false);
				tvAdd.setClickable(true);
			}
		};
		SuperUtil superUtil = new SuperUtil();
		superUtil.setSuperfluity(superfluity);
		superUtil.setFailSuperfluity(failSuperfluity);
		superUtil.getOkInfoNew(attrKeys, attrValues, "CreateInstallRecordAndStockOut");
		
	}
	
	private void showOkDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailAddInstallInfoNewActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("添加成功").setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Result code 1 signals the combined install-and-stock-out success to the
						// caller.
						OrderDetailAddInstallInfoNewActivity.this.setResult(1);
						OrderDetailAddInstallInfoNewActivity.this.finish();
					}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
}
