/*
 * Shows a form for recording an installation on an order, collects the installer details and
 * chosen products, and submits them through InstallUtil. onCreate reads the order and sales data
 * from the launching intent and from stored preferences into the shared installInfo map, fills the
 * views, then asks ProductUtil to list the order's products into llProName. The date dialog, the
 * charger popup and the installer chooser each write back into installInfo or the text fields. On
 * submit, canSubmit validates the input and modifyInstallInfo copies it into installInfo. Three
 * parameter maps derived from installInfo are then sent, and on success the caller gets result
 * code 7 and the screen closes.
 */
package com.telrilio.jiancai.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.CalendarActivity;
import com.telrilio.jiancai.activity.ChoiceInstallerActivity;
import com.telrilio.jiancai.dialog.DateDialog;
import com.telrilio.jiancai.util.CheckUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.InstallUtil;
import com.telrilio.jiancai.util.ProductUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.UserUtil;
import com.telrilio.jiancai.view.BelowTriTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class OrderDetailAddInstallInfoActivity extends Activity implements View.OnClickListener{
	private TextView tvInstallDate;/*安装日期*/
	private TextView tvAdd;/*添加*/
	private TextView tvOrderSerial; /*订单编号*/
	private EditText etInstaller;/*安装人员*/
	private EditText etInstallerTel;/*安装电话*/
	private EditText etInstallerMemo;/*安装备注*/
	private EditText etInstallerPrice;/*安装价格*/
	private EditText etSequNum; /*序列号*/
	private BelowTriTextView bttvCharger;/*负责人*/
	private ImageView ivBack;
	private LinearLayout llProName;/*安装商品清单*/
	private TextView tvInstallerChoice;/*安装人员选择*/
	private TextView tvProTag; /*所安装商品标签*/
	
	private String flag;
	private Context context;
	private Boolean isKeeper;
	/**
	 * Upper-case keyed record of the installation being built. initViews and showInstallInfo seed
	 * it, the date dialog and the popup update it, modifyInstallInfo fills it from the fields, and
	 * the three get*Attrs methods read it.
	 */
	private HashMap<String,String> installInfo;
	private String orderId, orderserial;
	private String salesId;
	private String salesName;
	private String shopName;
	private String updateUserId;
	private SharedPreferences sp;
	/**
	 * Chosen products. canSubmit requires it to be non-empty, modifyInstallInfo joins its values
	 * into ORDERPRODID, and it is handed to ProductUtil in showProductInfoToButton.
	 */
	private HashMap<String,String> addProducts;
	/**
	 * Product rows shared with ProductUtil; the product popup indexes it by list position to read
	 * ORDERPRODID.
	 */
	private List<HashMap<String,String>> products;
	/**
	 * Callbacks handed to the util classes, all built in initVarsAfter: the two Creat ones serve
	 * the submit request and the two Show ones serve the product query.
	 */
	private Superfluity mCreatSuperfluity;
	private Superfluity mFailCreatSuperfluity;
	private Superfluity mFailShowSuperfluity;
	private Superfluity mShowSuperfluity;
	private DateDialog mDateDialog;
	/**
	 * User ids loaded alongside the charger popup list; a row's position indexes into it to get
	 * SALESUSERID.
	 */
	private List<String> userIds;
	private List<String> orderProId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_add_installinfo);
		ExitApplication.getInstance().addActivity(this);
		// The order matters. initVars must run before initViews, which reads isKeeper and
		// installInfo, and showInstallInfo needs the views. initVarsAfter must create the
		// callbacks before showProductInfoToButton registers them.
		initVars();
		initObjects();
		initViews();
		initVarsAfter();
		showInstallInfo();
		showProductInfoToButton();
	}
	

	private void initVars() {
		installInfo = new HashMap<String, String>();

		// The launching intent must carry orderserial, orderId, salesId, salesName and isKeeper. A
		// missing boolean reads as false, which locks the charger field.
		orderserial = getIntent().getExtras().getString("orderserial");
		orderId = getIntent().getExtras().getString("orderId");
		salesId = getIntent().getExtras().getString("salesId");
		salesName = getIntent().getExtras().getString("salesName");
		orderserial = getIntent().getExtras().getString("orderserial");
		isKeeper = getIntent().getExtras().getBoolean("isKeeper");
		
		context = getApplicationContext();
		// The shop name and the current user's id come from the private Jiancai preferences and
		// default to empty strings when absent.
		sp = context.getSharedPreferences("Jiancai", context.MODE_PRIVATE);
		shopName = sp.getString("shopname","");
		updateUserId = sp.getString("id","");
		products = new ArrayList<HashMap<String, String>>();
		userIds = new ArrayList<String>();
		addProducts = new HashMap<String, String>();
	}
	
	private void initObjects() {
	}
	
	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_order_detail_addinstallinfo_back);
		tvInstallDate = (TextView) findViewById(R.id.tv_order_detail_add_installdate);
		tvInstallDate.setText(getNowTime());
		// Seeds INSTALLTIME with today's date, so a submit without opening the date dialog still
		// sends a time.
		installInfo.put("INSTALLTIME", tvInstallDate.getText().toString().trim());
		tvAdd = (TextView) findViewById(R.id.tv_order_detail_addinstallinfo_submit);
		tvOrderSerial = (TextView) findViewById(R.id.tv_order_detail_add_orderserial);
		tvInstallerChoice = (TextView) findViewById(R.id.et_order_detail_add_installerchoice);
		tvProTag = (TextView) findViewById(R.id.tv_order_detail_add_install_protag);
		bttvCharger = (BelowTriTextView) findViewById(R.id.bttv_order_detail_add_charger);
		if(!isKeeper){/*不是负责人不能修改负责人*/
			bttvCharger.setClickable(false);;
		}
		etInstaller = (EditText) findViewById(R.id.et_order_detail_add_installer);
		etInstallerTel = (EditText) findViewById(R.id.et_order_detail_add_installertel);
		etInstallerMemo = (EditText) findViewById(R.id.et_order_detail_add_installermemo);
		etInstallerPrice = (EditText) findViewById(R.id.et_order_detail_add_installerprice);
		etSequNum = (EditText) findViewById(R.id.et_order_detail_add_seqnum);
		llProName = (LinearLayout) findViewById(R.id.ll_order_detail_add_installpro);
		setListeners();
	}

	private void setListeners() {
		tvInstallDate.setOnClickListener(this);
		tvAdd.setOnClickListener(this);
		bttvCharger.setOnClickListener(this);
		// View.setOnClickListener makes a view clickable again, which would undo the earlier
		// setClickable(false).
		bttvCharger.setClickable(isKeeper);/*注册监听后再设置，不是负责人不能修改负责人*/
		ivBack.setOnClickListener(this);
		tvInstallerChoice.setOnClickListener(this);
	}
	
	private void initVarsAfter() {
		// The date the dialog picks, held in the inherited date field, updates both the label and
		// INSTALLTIME.
		mDateDialog = new DateDialog(OrderDetailAddInstallInfoActivity.this){
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				super.onDateSet(view, year, monthOfYear, dayOfMonth);
				tvInstallDate.setText(date);
				installInfo.put("INSTALLTIME", date);
			};
		};
		
		mShowSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
			}
		};
		
		// Fail callback of the product query in showProductInfoToButton; the tag then says that
		// every product of the order is already installed.
		mFailShowSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				tvProTag.setText("订单所有商品都已安装");
			}
		};
		
		mFailCreatSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
			}
		};
		// Success callback of createOrderInstallInfo: reports result code 7 to the caller and
		// closes this screen.
		mCreatSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				Intent intent = new Intent();
				OrderDetailAddInstallInfoActivity.this.setResult(7, intent);
				OrderDetailAddInstallInfoActivity.this.finish();
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bttv_order_detail_add_charger:
			flag = "charger";
			showPopupwindow(flag,context,bttvCharger);
			break;
		case R.id.iv_order_detail_addinstallinfo_back:
			OrderDetailAddInstallInfoActivity.this.finish();
			break;
		case R.id.tv_order_detail_addinstallinfo_submit:
			// modifyInstallInfo runs only after canSubmit passes, because its comma trimming needs
			// at least one selected product.
			if(canSubmit()){
				modifyInstallInfo();
				InstallUtil installUtil = new InstallUtil();
				installUtil.setSuperfluity(mCreatSuperfluity);
				installUtil.setFailSuperfluity(mFailCreatSuperfluity);
				// All three parameter maps are derived from installInfo after modifyInstallInfo
				// has refreshed it, and installInfo itself is passed as well.
				installUtil.createOrderInstallInfo(getAttrs(installInfo), getInstallProductAttrs(installInfo), getOrderStatusAttrs(installInfo),installInfo);
			}
			break;
		case R.id.tv_order_detail_add_installdate:
			mDateDialog.showDataPickerDialog(tvInstallDate);
			break;
		case R.id.et_order_detail_add_installerchoice:
			Intent getChoiceIntent = new Intent(OrderDetailAddInstallInfoActivity.this,ChoiceInstallerActivity.class);
			startActivityForResult(getChoiceIntent, 1);
			break;
		}
	}

	private void modifyInstallInfo() {/*提交前收集输入的安装信息和所选商品*/
		String[] keys = { "INSTALLER", "INSTALLERTEL",
				"INSTALLMEMO", "INSTALLFEE", "OPSERIAL" };
		EditText[] ets = { etInstaller, etInstallerTel, etInstallerMemo,
				etInstallerPrice, etSequNum };
		for (int i = 0; i < keys.length; i++) {
			installInfo.put(keys[i], ets[i].getText()
					.toString());
		}
		// Joins the selected product ids with commas; for example, values 12 and 15 give "12,15,"
		// before the trailing comma is cut. HashMap iteration order decides the order of the ids.
		String orderProId = "";
		Iterator<Map.Entry<String, String>> iter = addProducts.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String val = entry.getValue();
			orderProId += val + ",";
		}
		// Requires at least one entry in addProducts: with an empty map the end index would be -1
		// and substring would throw, so canSubmit rejects that case first.
		orderProId = orderProId.substring(0, orderProId.length() - 1);
		installInfo.put("ORDERPRODID", orderProId);
	}


	/**
	 * Maps the upper-case installInfo keys to the lower-case request names pairwise by index, so
	 * both arrays must stay the same length and order. A key missing from installInfo yields a
	 * null value.
	 */
	private HashMap<String, String> getAttrs(HashMap<String, String> installInfo) {
		HashMap<String, String> result = new HashMap<String, String>();
		String[] keys = { "salesuserid", "installtime", "installer", "installertel",
				"orderid", "orderprodid", "opserial", "installmemo",
				"installfee", "updateuserid",
				"shopname" };
		String[] values = { "SALESUSERID", "INSTALLTIME", "INSTALLER",
				"INSTALLERTEL", "ORDERID", "ORDERPRODID", "OPSERIAL",
				"INSTALLMEMO", "INSTALLFEE", "UPDATEUSERID",
				"SHOPNAME"};
		for (int i = 0; i < keys.length; i++) {
			result.put(keys[i], installInfo.get(values[i]));
		}
		// Replaces the copied orderprodid with "0"; the selected ids reach the request through the
		// prolist map from getInstallProductAttrs instead.
		result.put("orderprodid", "0");
		return result;
	}
	private HashMap<String, String> getInstallProductAttrs(HashMap<String, String> installInfo) {/*获取安装的商品*/
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("prolist", installInfo.get("ORDERPRODID"));
		return result;
	}
	/**
	 * Carries only the order id; this is the third map passed to createOrderInstallInfo.
	 */
	private HashMap<String, String> getOrderStatusAttrs(HashMap<String, String> installInfo) {/*修改安装的商品的安装状态*/
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("orderid", installInfo.get("ORDERID"));
		return result;
	}
	
	/**
	 * 跳转到日历界面，获取一个日期
	 * @param requstcode 跳转码
	 * @param title 界面标题
	 * @param tv 更改的tv
	 */
	private void toCalendar(int requstcode,String title,TextView tv) {
		Intent intent = new Intent(OrderDetailAddInstallInfoActivity.this, CalendarActivity.class);
		intent.putExtra("title", title);
		// If the label still shows the placeholder "请选择日期", an empty initial date is sent;
		// otherwise the label's current text becomes the calendar's starting date.
		if (!tv.getText().equals("请选择日期")) {
			intent.putExtra("initDate", tv.getText());
		} else {
			intent.putExtra("initDate", "");
		}
		startActivityForResult(intent, requstcode);
	}
	
	/**
	 * Copies the intent and preference values into installInfo under the keys getAttrs reads
	 * later, then shows the sales name on the charger field and the order serial.
	 */
	private void showInstallInfo() {
		String[] showkeys = {"SALESUSERNAME","ORDERSERIAL"};
		installInfo.put("ORDERID", orderId);
		installInfo.put("ORDERSERIAL", orderserial);
		installInfo.put("SALESUSERID", salesId);
		installInfo.put("SALESUSERNAME", salesName);
		installInfo.put("SHOPNAME", shopName);
		installInfo.put("UPDATEUSERID", updateUserId);
		
		TextView[] textViews = {bttvCharger,tvOrderSerial};
		for (int i = 0; i < textViews.length; i++) {
			textViews[i].setText(installInfo.get(showkeys[i]));
		}
		
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only result code 1 for request code 1, the installer chooser started from
		// onClick. The installer name and phone are filled from the installer and installertel
		// extras.
		if(resultCode == 1){
			switch (requestCode) {
			case 1:
				etInstaller.setText(data.getExtras().getString("installer"));
				etInstallerTel.setText(data.getExtras().getString("installertel"));
				break;
			}
		}
	}
	
	/**
	 * Inflates a list into a popup anchored below tv. For "charger", UserUtil loads the shop's
	 * users into the list and into userIds; for "product", ProductUtil loads the order's products
	 * into products. A row click writes the row text into tv and the matching fields into
	 * installInfo.
	 */
	private void showPopupwindow(final String flag,Context context,final TextView tv) {
		/*获取弹框视图,并进行弹框设置*/
		View mPopUpWindowView = getLayoutInflater().inflate(R.layout.order_search_popupwindow, null, false);
		final ListView lv = (ListView) mPopUpWindowView.findViewById(R.id.lv_order_search_popupwidow);
		switch (flag) {
		case "charger":
			UserUtil userUtil = new UserUtil(){
				@Override
				public void toListView(SoapObject soapObject, ListView lv) {
				}
			};
			userUtil.getUsersToPopupWindow(shopName, userIds, lv, context);
			break;
		case "product":
			ProductUtil productUtil = new ProductUtil(){
				@Override
				public void toListView(SoapObject soapObject, ListView lv) {

				}

				@Override
				public void finishThings(SoapObject soapObject) {
					
				}
			};
			HashMap<String, String> hashMap = new HashMap<>();
			hashMap.put("orderid", orderId);
			productUtil.getProductNameByIdToListView(hashMap, lv, products,context);
			break;
		}
		// The popup width matches the anchor's measured width, and the focusable flag lets it take
		// input.
		final PopupWindow pw = new PopupWindow(mPopUpWindowView, tv.getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(mPopUpWindowView);
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		pw.setFocusable(true);
		pw.setOutsideTouchable(false);
		pw.showAsDropDown(tv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				tv.setText(lv.getItemAtPosition(position).toString());
				switch (flag) {
				case "charger":
					installInfo.put("SALESUSERNAME", lv.getItemAtPosition(position).toString());
					// The row position is used directly as an index, so userIds must hold one id
					// per row in row order; the same holds for products below.
					installInfo.put("SALESUSERID", userIds.get(position));
					break;
				case "product":
					installInfo.put("ORDERPRODID", products.get(position).get("ORDERPRODID"));
					break;
				}
				pw.dismiss();
			}
		});
	}
	 /**
    * 获取系统的日期
    * 
    * @return yyyy-MM-dd 格式的日期
    */
   private String getNowTime() {
       // Calendar.MONTH counts from 0, so one is added. Month and day are zero-padded to two
       // digits; for example, MONTH 2 and day 5 give "-03-05" after the year.
       final Calendar c = Calendar.getInstance();
       int mYear = c.get(Calendar.YEAR);
       int mMonth = c.get(Calendar.MONTH);
       int mDay = c.get(Calendar.DAY_OF_MONTH);
      
       String mY = Integer.toString(mYear);
 
       
       String mM = "";
       if ((mMonth + 1) < 10) {
           mM = "0" + Integer.toString(mMonth + 1);
       } else {
           mM = Integer.toString(mMonth + 1);
       }
       
       String mD = "";
       if (mDay < 10) {
           mD = "0" + Integer.toString(mDay);
       } else {
           mD = Integer.toString(mDay);
       }
       
       String date = mY + "-" + mM + "-" + mD;
       return date;
   }
	
	/**
	 * Asks ProductUtil for the order's products with mode "0" and the keys ORDERPRODID, product
	 * and SHOPPRODUCTID, to show them inside llProName. products and addProducts are passed in for
	 * it to use, and on failure mFailShowSuperfluity replaces the tag text.
	 */
	private void showProductInfoToButton(){/*查询安装商品，并显示*/
		HashMap<String, String> attrs = new HashMap<String,String>();
		attrs.put("shopname", shopName);
		attrs.put("orderid", orderId);
		attrs.put("mode", "0");
		String[] keys = {"ORDERPRODID","product","SHOPPRODUCTID"};
		ProductUtil productUtil = new ProductUtil(){
			@Override
			public void toListView(SoapObject soapObject, ListView lv) {

			}

			@Override
			public void finishThings(SoapObject soapObject) {
				
			}
		};
		productUtil.setSuperfluity(mShowSuperfluity);
		productUtil.setFailSuperfluity(mFailShowSuperfluity);
		productUtil.getProductNamesByOrderIdToClickbleTextView(attrs, keys, products, addProducts, context, llProName);
	}
	
	/**
	 * Returns false at the first problem found; the empty-field and product checks show a toast
	 * before returning.
	 */
	private boolean canSubmit() {
		boolean result = true;
		EditText[] editTexts = {etInstaller,etInstallerTel,etInstallerMemo,etInstallerPrice,etSequNum};
		String[] names = {"安装人员","安装电话","安装备注","安装费用","序列编号"};
		// CheckUtil checks all five fields with their display names; a true result refuses the
		// submit without the checks below.
		boolean hasQution = CheckUtil.checkHasQution(context, editTexts, names);
		if (!hasQution) {
			// The memo is the only field allowed to be empty; the first empty one of the other
			// four gets a "cannot be empty" toast.
			EditText[] editTextsEmpty = {etInstaller,etInstallerTel,etInstallerPrice,etSequNum};
			String[] namesEmpty = {"安装人员","安装电话","安装费用","序列编号"};
			for (int i = 0,step = editTextsEmpty.length; i < step; i++) {
				if("".equals(editTextsEmpty[i].getText().toString())){
					Toast.makeText(context, namesEmpty[i]+"不能为空", Toast.LENGTH_SHORT).show();
					result = false;
					return result;
				}
			}
			// At least one product must be selected, which modifyInstallInfo relies on.
			if(addProducts.size() == 0){
				Toast.makeText(context, "请选择安装产品", Toast.LENGTH_SHORT).show();
				result = false;
				return result;
			}
			return result;
		}else {
			result = false;
			return result;
		}
	}
}
