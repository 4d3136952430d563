/*
 * Loads one install record, chosen by the "irecordid" intent extra, into a form, lets the user
 * edit it and sends it back. onCreate first runs an access check for the user id stored in the
 * "Jiancai" preferences, and its callback builds the whole screen. That callback starts three
 * requests: the record itself, its detail rows with product names, and its stock-out rows. Each
 * request takes a Superfluity callback that reads the list or map it was handed. installInfo is
 * the shared record: the first request fills it, the date dialog, the charger popup and the edit
 * fields change it, and submit sends it.
 */
package com.telrilio.jiancai.activity.install;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.telrilio.jiancai.util.AccessUtil;
import com.telrilio.jiancai.util.CheckUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.InstallUtil;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.UserUtil;
import com.telrilio.jiancai.view.BelowTriTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * A single onClick serves every clickable view on the screen and dispatches on the view id.
 */
public class InstallDetailActivity extends Activity implements OnClickListener{
	//成员变量
	private String	shopName,irecordid, flag,salesuserid;
	/**
	 * Runs parallel to the charger popup list, so a clicked list position indexes the matching
	 * user id here.
	 */
	private List<String> userIds;
	private InstallUtil mInstallUtil;
	/**
	 * stockInfos holds the GetRelInstallForStockOut rows and installInfos the GetInsInfoByInsid
	 * rows.
	 */
	private List<HashMap<String, String>> stockInfos, installInfos, installInfoList;
	/**
	 * The record being edited, keyed by uppercase field names such as INSTALLER or SALESUSERID.
	 */
	private HashMap<String, String> installInfo;
	//实例对象
	private Context context;
	private SharedPreferences sp;
	private TextView tvInstallDate, tvModify, tvInstallAddr, tvSerialNum,
			tvInstallAr, tvCusName, tvContactTel, tvProName;
	private BelowTriTextView bttvCharger;
	private TextView tvUpdatePeople, tvUpdateTime;
	private EditText etInstaller, etInstallerTel, etInstallerPrice, etSequNum,
			etInstallerMemo;
	private ImageView ivBack;
	private DateDialog mDateDialog;
	private AccessUtil au;
	/**
	 * Set only in the access callback, before initViews unboxes it.
	 */
	private Boolean isKeeper;
	private LinearLayout llstock, llProName,llAsynOut;
	/**
	 * There are two instances so the stock request and the detail request each keep their own
	 * success and fail callbacks.
	 */
	private SuperUtil mSuperUtil,mSuperUtil1;
	private TextView tvShopName,tvChoice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install_detail);
		ExitApplication.getInstance().addActivity(this);

		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", MODE_PRIVATE);
		salesuserid = sp.getString("id", "");
		// Apart from the layout, nothing is set up until this callback runs; a null result closes
		// the screen and shows a retry toast.
		au = new AccessUtil(context) {
			@Override
			public void finishForAccess(Boolean access) {
				if (access != null) {
					isKeeper = access;
					// initVars must create the lists and maps before the requests fill them, and
					// initViews needs isKeeper set; the requests start last because their
					// callbacks write into the views.
					initVars();
					initViews();
					initVarsAfter();
					showInstallInfo();
					showInstallInfoNew();
					showStocks();
				} else {
					InstallDetailActivity.this.finish();
					Toast.makeText(InstallDetailActivity.this.context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		au.isKeeper(salesuserid);
	}
	private void initVarsAfter() {
		// After the base handling, the dialog's date string goes both to the label and to
		// INSTALLTIME, so the picked date is included in the submit.
		mDateDialog = new DateDialog(this){
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				super.onDateSet(view, year, monthOfYear, dayOfMonth);
				tvInstallDate.setText(date);
				installInfo.put("INSTALLTIME", date);
			}
		};
	}

	private void initVars() {
		// getExtras() returns null when the intent has no extras, so the launching intent must
		// supply "irecordid".
		irecordid = getIntent().getExtras().getString("irecordid");
		shopName = sp.getString("shopname", "");
		userIds = new ArrayList<String>();
		mInstallUtil = new InstallUtil();
		stockInfos = new ArrayList<HashMap<String, String>>();
		mSuperUtil = new SuperUtil();
		mSuperUtil1 = new SuperUtil();
		installInfos = new ArrayList<HashMap<String,String>>();
		installInfo = new HashMap<String, String>();
	}

	private void initObjects() {
		
	}
	
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_install_detail__back);
		tvInstallDate = (TextView) findViewById(R.id.tv_install_detail_installdate);
		tvModify = (TextView) findViewById(R.id.tv_install_detail_modify_submit);
		tvSerialNum = (TextView) findViewById(R.id.tv_install_detail_serialnum);
		tvInstallAr = (TextView) findViewById(R.id.tv_install_detail_installar);
		tvCusName = (TextView) findViewById(R.id.tv_install_detail_cusname);
		tvContactTel = (TextView) findViewById(R.id.tv_install_detail_contacttel);
		tvChoice = (TextView) findViewById(R.id.et_install_detail_installerchoice);
		bttvCharger = (BelowTriTextView) findViewById(R.id.bttv_install_detail_charger);
		// Users who are not keepers see the charger as plain black text, and because the view is
		// disabled its click listener never fires.
		if(!isKeeper){
			bttvCharger.setEnabled(false);
			bttvCharger.setTextColor(Color.BLACK);
			bttvCharger.setBackground(null);
		}
		etInstaller = (EditText) findViewById(R.id.et_install_detail_installer);
		etInstallerTel = (EditText) findViewById(R.id.et_install_detail_installertel);
		etInstallerPrice = (EditText) findViewById(R.id.et_install_detail_installerprice);
		etSequNum = (EditText) findViewById(R.id.et_install_detail_seqnum);

		llstock = (LinearLayout) findViewById(R.id.ll_install_detail_stock);
		llProName = (LinearLayout) findViewById(R.id.ll_install_detail_proname);
		llAsynOut = (LinearLayout) findViewById(R.id.ll_install_detail_asynout);
		// This call has to come after the lookups above because it attaches listeners to those
		// views.
		setListeners();
	}

	private void setListeners() {
		tvInstallDate.setOnClickListener(this);
		tvModify.setOnClickListener(this);
		bttvCharger.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		tvChoice.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_install_detail__back:
			finish();
			break;
		case R.id.tv_install_detail_modify_submit:
			// canSubmit shows its own toast on failure. modifyInstallInfo must run before
			// getAttrs, or the request would carry the installer fields as they were loaded rather
			// than as edited.
			if (canSubmit()) {
				modifyInstallInfo();
				mInstallUtil.updateOrderInstallInfo(getAttrs(installInfo),
						InstallDetailActivity.this.installInfo,
						InstallDetailActivity.this);
			}
			break;
		case R.id.tv_install_detail_installdate:
			mDateDialog.showDataPickerDialog(tvInstallDate);
			break;
		case R.id.bttv_install_detail_charger:
			flag = "charger";
			showPopupwindow(flag, context, bttvCharger);
			break;
		case R.id.et_install_detail_installerchoice:
			// The request code 1 is handled in onActivityResult.
			startActivityForResult(new Intent(this, ChoiceInstallerActivity.class),1);
			break;
		}
	}

	/**
	 * 显示出货情况
	 */
	private void showStocks() {
		// The stock-out rows are looked up by the install record id, sent as "insrid".
		String[] attrKeys = { "insrid" };
		String[] attrValues = { irecordid };
		String[] soapKeys = { "RECORDID", "SHOPNAME", "OPUSERID", "SHOPPRODID",
				"OUTAMOUNT", "OUTSTOCKDATE", "STOCKID", "CREATETIME", "RMEMO",
				"RELINSTALLRID", "RELSERVICERID", "PRODSTOCKID",
				"RELORDERPRODID", "RECORDMODE", "STOCKNAME", "PRODUCTNAME" };
		// On success, rows are appended to llstock; on failure, the whole stock-out section is
		// hidden.
		Superfluity superfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				addToLinearLayout();
			}
		};
		Superfluity failSuperfluity = new Superfluity() {
			
			@Override
			public void doMoreThings() {
				llAsynOut.setVisibility(View.GONE);
			}
		};
		mSuperUtil.setSuperfluity(superfluity);;
		mSuperUtil.setFailSuperfluity(failSuperfluity);
		mSuperUtil.getListNew(attrKeys, attrValues, soapKeys, stockInfos,
				"GetRelInstallForStockOut");
	}

	/**
	 * 显示出货名称
	 */
	private void addToLinearLayout() {
		llstock.setOrientation(LinearLayout.VERTICAL);
		for (HashMap<String, String> stock : stockInfos) {
			// Only an OUTAMOUNT that is exactly "0" is skipped, because the comparison runs before
			// trim.
			if(!"0".equals(stock.get("OUTAMOUNT"))){
				TextView tv = new TextView(context);
				tv.setTextSize(13);
				tv.setPadding(20, 0, 0, 0);
				// For example, PRODUCTNAME "Tap", STOCKNAME "Main" and OUTAMOUNT "3" give "Tap
				// Main 出 3". Each of the three fields must be present, since trim is called on it.
				tv.setText(stock.get("PRODUCTNAME").trim() + "     "
						+ stock.get("STOCKNAME").trim() + " 出 "
						+ stock.get("OUTAMOUNT").trim());
				tv.setTextColor(Color.RED);
				tv.setGravity(Gravity.LEFT);
				llstock.addView(tv);
				
			}
		}
	}

	/**
	 * 更新installInfo
	 */
	private void modifyInstallInfo() {
		// keys[i] is paired with ets[i], so both arrays must keep the same order.
		String[] keys = new String[] { "INSTALLER", "INSTALLERTEL",
				"INSTALLFEE", "OPSERIAL" };
		EditText[] ets = new EditText[] { etInstaller, etInstallerTel,
				etInstallerPrice, etSequNum };
		for (int i = 0; i < keys.length; i++) {
			installInfo.put(keys[i], ets[i].getText().toString());
		}
	}

	/**
	 * 返回采购单安装信息attr
	 * 
	 * @param installInfo
	 * @return
	 */
	private HashMap<String, String> getAttrs(HashMap<String, String> installInfo) {
		// Each lowercase attribute name takes the installInfo value at the same index, and a key
		// that is absent gives null. updateuserid is then overwritten with the current user's id.
		HashMap<String, String> result = new HashMap<String, String>();
		String[] keys = new String[] { "irecordid", "salesuserid",
				"installtime", "installer", "installertel", "opserial",
				"installmemo", "installfee", "updateuserid" };
		String[] values = new String[] { "IRECORDID", "SALESUSERID",
				"INSTALLTIME", "INSTALLER", "INSTALLERTEL", "OPSERIAL",
				"INSTALLMEMO", "INSTALLFEE", "UPDATEUSERID" };
		for (int i = 0; i < keys.length; i++) {
			result.put(keys[i], installInfo.get(values[i]));
		}
		result.put("updateuserid", sp.getString("id", ""));
		return result;
	}

	/**
	 * 去选择日期
	 * 
	 * @param requstcode
	 * @param title
	 * @param tv
	 */
	private void toCalendar(int requstcode, String title, TextView tv) {
		Intent intent = new Intent(this, CalendarActivity.class);
		intent.putExtra("title", title);
		if (!tv.getText().equals("")) {
			intent.putExtra("initDate", tv.getText());
		} else {
			intent.putExtra("initDate", "");
		}
		startActivityForResult(intent, requstcode);
	}

	/**
	 * 显示安装信息
	 */
	private void showInstallInfo() {
		// Paired by index: CONTACTTEL goes to tvContactTel, SALESUSERNAME to bttvCharger,
		// CONTACTNAME to tvCusName and INSTALLAR to tvInstallAr.
		String[] keys = new String[] { "CONTACTTEL", "SALESUSERNAME",
				"CONTACTNAME", "INSTALLAR" };
		TextView[] textViews = new TextView[] { tvContactTel, bttvCharger,
				tvCusName, tvInstallAr };
		String[] soapKeys = new String[] { "IRECORDID", "RECORDTIME",
				"SALESUSERID", "SALESUSERNAME", "PNAME", "PRODUCTBRAND",
				"PRODUCTMODEL", "PRODUCTNAME", "INSTALLTIME", "INSTALLER",
				"INSTALLERTEL", "ORDERID", "ORDERSERIAL", "CONTACTNAME",
				"CONTACTTEL", "INSTALLADDR", "INSTALLAR", "ORDERPRODID",
				"OPSERIAL", "INSTALLMEMO", "INSTALLFEE", "INSTALLSTATUS",
				"UPDATEUSERID", "UPDATETIME","SHOPNAME" };
		HashMap<String, String> addSoPorHm = new HashMap<String, String>();
		// Keys and values are paired by index into addSoPorHm; byirecordid is the only "by" entry
		// set to "1", alongside irecordid.
		String[] inSoapKeys = new String[] { "byirecordid", "irecordid",
				"bysalesuserid", "salesuserid", "byinstalltime",
				"installtimes", "installtimee", "byorderid", "orderid",
				"byorderprodid", "orderprodid", "byshopname", "shopname",
				"searchkey", "ispager", "pagesize", "pageindex", "orderby" };
		String[] inSoapValues = new String[] { "1", irecordid, "0", "0", "0",
				"2015-1-1", "2015-1-1", "0", "0", "0", "0", "0", "", "", "0",
				"0", "0", "" };
		for (int i = 0; i < inSoapKeys.length; i++) {
			addSoPorHm.put(inSoapKeys[i], inSoapValues[i]);
		}
		InstallUtil installUtil = new InstallUtil();
		// Once the record is in installInfo, its ORDERID is used to fetch the customer name, which
		// replaces the CONTACTNAME text shown in tvCusName.
		Superfluity superfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				String orderId = installInfo.get("ORDERID");
				getCustomer(orderId);
			}
		};
		installUtil.setSuperfluity(superfluity);
		installUtil.getInstallWithUpdateNameInfoToTextView(
				addSoPorHm,
				textViews, 
				installInfo, 
				keys, 
				soapKeys, 
				context);
	}
	
	/*
	 * 显示安装信息
	 */
	private void showInstallInfoNew() {
		// The detail rows are requested by the install id together with the shop name from
		// preferences.
		String[] attrKeys = {
				"insid",
				"shopname"
		};
		String[] attrValues = {
				irecordid,
				shopName
		};
		String[] soapKeys = { 
				"IRECORDID", 
				"RECORDTIME",
				"SALESUSERID",  
				"INSTALLTIME", 
				"INSTALLER",
				"INSTALLERTEL", 
				"ORDERID", 
				"ORDERPRODID",
				"OPSERIAL", 
				"INSTALLMEMO", 
				"INSTALLFEE", 
				"INSTALLSTATUS",
				"UPDATEUSERID", 
				"UPDATETIME", 
				"SHOPNAME",
				"SHOPPRODUCTID",
				"PRODAMOUNT",
				"OPID",
				"INSTALLDATE",
				"UPDATEDATE",
				"ORDERSERIAL",
				"product"
		};
		// On success, the form fields and product names are filled; the empty fail callback leaves
		// the views as they were.
		Superfluity superfluity = new Superfluity() {
			
			@Override
			public void doMoreThings() {
				addInfoToViews();
				addProName();
			}
		};
		Superfluity failSuperfluity = new Superfluity() {
			
			@Override
			public void doMoreThings() {
				
			}
		};
		mSuperUtil1.setSuperfluity(superfluity);
		mSuperUtil1.setFailSuperfluity(failSuperfluity);
		mSuperUtil1.getListNew(attrKeys, 
				attrValues, 
				soapKeys, 
				installInfos, 
				"GetInsInfoByInsid");
	}
	
	/**
	 * 往ll线性布局中添加proname
	 */
	private void addProName() {
		// Adds one black label per detail row, taken from that row's "product" value, which must
		// be present.
		for (HashMap<String, String> install : installInfos) {
			TextView tv = new TextView(context);
			tv.setText(install.get("product").trim());
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.LEFT);
			tv.setPadding(0, 10, 0, 10);
			llProName.addView(tv);
		}
	}
	
	/**
	 * 往相应的视图中添加信息
	 */
	private void addInfoToViews() {
		// The installer widgets are EditTexts, which are TextViews, so one array covers all five
		// targets and pairs them with keys by index.
		String[] keys = new String[] {  
				"ORDERSERIAL", 
				"INSTALLER",
				"INSTALLERTEL", 
				"INSTALLFEE",
				"OPSERIAL"
		};
		TextView[] textViews = new TextView[] { 
				tvSerialNum, 
				etInstaller,
				etInstallerTel, 
				etInstallerPrice, 
				etSequNum,
		};
		int length = keys.length;
		// Only the first row is read, so installInfos must be non-empty and every key must be
		// present.
		HashMap<String, String> info = installInfos.get(0);
		for (int i = 0; i < length; i++) {
			textViews[i].setText(info.get(keys[i]).trim());
		}
		// Keeps only the first ten characters of INSTALLTIME, so a shorter value throws.
		tvInstallDate.setText(info.get("INSTALLTIME").trim().substring(0, 10));
	}

	/**
	 * 获取客户信息
	 * 
	 * @param orderId
	 */
	private void getCustomer(String orderId) {
		// Declared final so the callback can read it after getItemNew has filled CUSTOMERNAME.
		final HashMap<String, String> cusInfo = new HashMap<String, String>();
		String[] attrKeys = { "orderid" };
		String[] attrValues = { orderId };
		String[] soapKeys = { "CUSTOMERNAME" };
		Superfluity superfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				tvCusName.setText(cusInfo.get("CUSTOMERNAME"));
			}
		};
		SuperUtil superUtil = new SuperUtil();
		superUtil.setSuperfluity(superfluity);
		superUtil.getItemNew(attrKeys, attrValues, soapKeys, cusInfo,
				"GetCustomerInfoByOrderIDNew");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 1 is handled. The installer picker must return its extras "installer"
		// and "installertel"; these reach installInfo only on submit, through modifyInstallInfo.
		if (resultCode == 1) {
			switch (requestCode) {
			case 1:
				etInstaller.setText(data.getExtras().getString("installer"));
				etInstallerTel.setText(data.getExtras().getString("installertel"));
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 显示弹出菜单
	 * 
	 * @param flag
	 * @param context
	 * @param tv
	 */
	private void showPopupwindow(final String flag, Context context,
			final TextView tv) {
		View mPopUpWindowView = getLayoutInflater().inflate(
				R.layout.order_search_popupwindow, null, false);
		final ListView lv = (ListView) mPopUpWindowView
				.findViewById(R.id.lv_order_search_popupwidow);
		// The switch runs on a String value; only "charger" fills the list.
		switch (flag) {
		case "charger":
			// toListView is left empty; getUsersToPopupWindow fills lv and userIds, and their
			// positions must match for the click handler.
			UserUtil userUtil = new UserUtil() {

				@Override
				public void toListView(SoapObject soapObject, ListView lv) {
				}
			};
			userUtil.getUsersToPopupWindow(shopName, userIds, lv, context);
			break;
		}


		// The popup takes the anchor's measured width, is focusable so it receives touches, and
		// shows below the anchor.
		final PopupWindow pw = new PopupWindow(mPopUpWindowView,
				tv.getMeasuredWidth(), LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(mPopUpWindowView);
		pw.setBackgroundDrawable(new BitmapDrawable(this.getResources(),
				(Bitmap) null));
		pw.setFocusable(true);
		pw.setOutsideTouchable(false);
		pw.showAsDropDown(tv);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen name is shown and stored as SALESUSERNAME, and the id at the same
				// position in userIds becomes SALESUSERID.
				tv.setText(lv.getItemAtPosition(position).toString());
				switch (flag) {
				case "charger":
					installInfo.put("SALESUSERNAME", lv.getItemAtPosition(position)
							.toString());
					installInfo.put("SALESUSERID",
							userIds.get(position));
					break;
				}
				pw.dismiss();
			}
		});
	}

	/**
	 * 检查安装信息是否完整、格式是否正确
	 * 
	 * @return
	 */
	private boolean canSubmit() {
		// There are two checks: a true result from checkHasQution fails at once, otherwise the
		// installer, phone and fee must not be empty. The serial number may be left empty, and
		// only the first empty field gets a toast.
		boolean result = true;
		EditText[] editTexts = new EditText[] { etInstaller, etInstallerTel,etInstallerPrice, etSequNum };
		String[] names = new String[] { "安装人员", "安装电话", "安装费用", "序列编号"};
		boolean hasQution = CheckUtil.checkHasQution(context, editTexts, names);
		if (!hasQution) {
			EditText[] editTextsEmpty = new EditText[] { etInstaller, etInstallerTel, etInstallerPrice };
			String[] namesEmpty = new String[] { "安装人员", "安装电话", "安装费用"};
			for (int i = 0, stepEm = editTextsEmpty.length; i < stepEm; i++) {
				if ("".equals(editTextsEmpty[i].getText().toString())) {
					Toast.makeText(context, namesEmpty[i] + "不能为空", Toast.LENGTH_SHORT)
							.show();

					result = false;
					break;
				}

			}

		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 得到now date
	 * 
	 * @return
	 */
	private String getNowTime() {
		Calendar calendar = Calendar.getInstance();
		String year = Integer.toString(calendar.get(Calendar.YEAR));
		String month = Integer.toString(calendar.get(Calendar.MONTH) + 1);
		String day = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
		return year + "-" + month + "-" + day;
	}
 
}
