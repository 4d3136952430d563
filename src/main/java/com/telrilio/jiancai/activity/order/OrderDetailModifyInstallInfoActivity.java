/*
 * Shows and edits one installation record, identified by the "irecordid" extra. onCreate binds the
 * views and then starts three fetches. InstallUtil fills the contact, salesperson, customer and
 * area labels. mSuperUtil1 loads the record by id and, on success, fills the editable fields and
 * the product list. mSuperUtil loads the related stock-out rows, listing non-zero ones or hiding
 * llAsynOut on failure. The date dialog, salesperson popup, installer picker and edit texts all
 * write into the shared installInfo map, which submit turns into a lowercase-keyed request for
 * InstallUtil.
 */
package com.telrilio.jiancai.activity.order;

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
import android.view.ViewGroup.LayoutParams;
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
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.UserUtil;
import com.telrilio.jiancai.view.BelowTriTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 
 * 修改订单安装信息
 * 
 */
public class OrderDetailModifyInstallInfoActivity extends Activity  implements
		View.OnClickListener {

	/**
	 * Application context, used to create the dynamic TextViews, show toasts, read preferences and
	 * pass to the util classes.
	 */
	private Context context;
	// orderdetail
	private TextView tvInstallCusname, tvSerialNum, tvInstallDate,
			tvInstallAr, tvModify, tvContactTel, tvInstallerChoice,tvUpdateTime,tvUpdatePeople;

	private ImageView ivBack;

	private BelowTriTextView bttvCharger;

	private EditText etInstaller, etInstallerTel, etInstallerMemo,
			etInstallerPrice, etSequNum;

	private LinearLayout llstock, llProName, llAsynOut;

	/**
	 * Shared map keyed by uppercase field names. The date dialog writes INSTALLTIME, the popup
	 * writes SALESUSERNAME and SALESUSERID, and modifyInstallInfo writes the edit-text fields;
	 * getAttrs reads it on submit.
	 */
	private HashMap<String, String> installInfo;
	
    private String irecordid;
	/**
	 * Two instances because each one keeps its own success and failure callbacks: mSuperUtil
	 * serves the stock query and mSuperUtil1 serves the record query.
	 */
	private SuperUtil mSuperUtil,mSuperUtil1;
	/**
	 * Filled by UserUtil together with the popup list; the list position is used as an index into
	 * it, so both must stay in the same order.
	 */
	private List<String> userIds;
	private String flag;
	/**
	 * installInfos holds the rows returned by GetInsInfoByInsid, and stockInfos holds the rows
	 * returned by GetRelInstallForStockOut.
	 */
	private List<HashMap<String, String>> installInfos, stockInfos;
	// sp
	private SharedPreferences sp;
	private String shopName;
	// dialog
	private DateDialog mDateDialog;
	/**
	 * Read from the extras; when it is false, the salesperson selector is disabled in initViews.
	 */
	private Boolean isKeeper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_modify_installinfo);
		ExitApplication.getInstance().addActivity(this);

		// Order matters: initViews reads isKeeper set by initVars, and the date dialog must exist
		// before any click reaches onClick.
		initVars();
		initObjects();
		initViews();
		initVarsAfter();
		
		showInstallInfo();
		showInstallInfoNew();
		showStocks();
	}

	@SuppressWarnings("unchecked")
	private void initVars() {
		// Both values come from the launching Intent's extras bundle; getExtras() is dereferenced
		// directly, so the extras must be present.
		irecordid=getIntent().getExtras().getString("irecordid");
		   isKeeper=getIntent().getExtras().getBoolean("isKeeper");
		installInfo = new HashMap<String, String>();
		context = getApplicationContext();
		// The "Jiancai" preferences supply shopname here and the "id" used as updateuserid in
		// getAttrs.
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		shopName = sp.getString("shopname", "");
		userIds = new ArrayList<String>();
		installInfos = new ArrayList<HashMap<String, String>>();
		stockInfos = new ArrayList<HashMap<String, String>>();
		mSuperUtil = new SuperUtil();
		mSuperUtil1=new SuperUtil();

	}

	private void initObjects() {

	}

	private void initViews() {

		ivBack = (ImageView) findViewById(R.id.iv_order_detail_moinstallinfo_back);
		
		// 安装日期
		tvInstallDate = (TextView) findViewById(R.id.tv_order_detail_mb_installdate);
		// 修改
		tvModify = (TextView) findViewById(R.id.tv_order_detail_moinstallinfo_submit);
		// 修改
		tvModify = (TextView) findViewById(R.id.tv_order_detail_moinstallinfo_submit);
		//序列号
		tvSerialNum=(TextView) findViewById(R.id.tv_order_detail_moin_serialnum);
		// 联系电话
		tvContactTel=(TextView) findViewById(R.id.tv_order_detail_moin_contacttel);
		//安装区域
		tvInstallAr=(TextView) findViewById(R.id.tv_order_detail_moin_installar);
		// 客户名称
		tvInstallCusname = (TextView) findViewById(R.id.tv_order_detail_moin_cusname);

		// 安装人员选择
		tvInstallerChoice = (TextView) findViewById(R.id.et_order_detail_mb_installerchoice);

		// 负责业务员
		bttvCharger = (BelowTriTextView) findViewById(R.id.bttv_order_detail_mb_charger);
		
		// For non-keepers the charger view is made non-clickable and styled as plain black text.
		// The background is cleared only on API 16 and above because View.setBackground exists
		// only from that level.
		if(!isKeeper){
			bttvCharger.setEnabled(false);
			bttvCharger.setTextColor(Color.BLACK);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
				bttvCharger.setBackground(null);
			}
		}
		// 安装人员
		etInstaller = (EditText) findViewById(R.id.et_order_detail_mb_installer);

		// 安装人员电话
		etInstallerTel = (EditText) findViewById(R.id.et_order_detail_mb_installertel);

		// 安装备注
		etInstallerMemo = (EditText) findViewById(R.id.et_order_detail_mb_installermemo);

		// 安装费用
		etInstallerPrice = (EditText) findViewById(R.id.et_order_detail_mb_installerprice);

		// 序列编号
		etSequNum = (EditText) findViewById(R.id.et_order_detail_mb_seqnum);

		// 出库
		llstock = (LinearLayout) findViewById(R.id.ll_order_detail_mb_stock);


		// 商品
		llProName = (LinearLayout) findViewById(R.id.ll_order_detail_mb_proname);
		
		llAsynOut = (LinearLayout) findViewById(R.id.ll_order_detail_mb_asynout);
		
		setListeners();
	}

	private void setListeners() {
		tvInstallDate.setOnClickListener(this);
		tvModify.setOnClickListener(this);
		bttvCharger.setOnClickListener(this);
		
		ivBack.setOnClickListener(this);
		tvInstallerChoice.setOnClickListener(this);

	}

	private void initVarsAfter() {
		// After the superclass handles the pick, the inherited date string is shown and stored
		// under INSTALLTIME, so the next submit sends the picked date.
		mDateDialog = new DateDialog(OrderDetailModifyInstallInfoActivity.this) {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				super.onDateSet(view, year, monthOfYear, dayOfMonth);
				// 将显示时间字符串给文本框显示

				tvInstallDate.setText(date);
				installInfo.put("INSTALLTIME", date);
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_order_detail_moinstallinfo_back:
			finish();
			break;

		case R.id.tv_order_detail_moinstallinfo_submit:
			// modifyInstallInfo must run before getAttrs; otherwise the request would carry the
			// values from before the edits.
			if(canSubmit()){
				modifyInstallInfo();
				InstallUtil installUtil=new InstallUtil();
				installUtil.updateOrderInstallInfo(getAttrs(installInfo), installInfo, this);
			}
			break;

		case R.id.tv_order_detail_mb_installdate:
			mDateDialog.showDataPickerDialog(tvInstallDate);
			break;
			
		case R.id.bttv_order_detail_mb_charger:
			flag="charger";
			showPopupwindow(flag,context,bttvCharger);
			break;
			
		case R.id.et_order_detail_mb_installerchoice:
			// Request code 1 is the case handled in onActivityResult.
			startActivityForResult(new Intent(this,ChoiceInstallerActivity.class), 1);
			break;

		default:
			break;
		}
	}

	// 修改安装信息
	private void modifyInstallInfo() {

		
		
		// Keys are paired index-wise with ets below, so both arrays must keep the same length and
		// order.
		String[] keys = {
				"INSTALLER",//安装人员
				"INSTALLERTEL", //联系电话
				
				"INSTALLMEMO",//安装备注
				"INSTALLFEE", //安装费用
				 "OPSERIAL" //序列编号
		};

		EditText[] ets = { etInstaller, etInstallerTel, etInstallerMemo,
				etInstallerPrice, etSequNum};

		 
		for (int i = 0; i < keys.length; i++) {

			installInfo.put(keys[i], ets[i].getText().toString());
		}

	}
	/**
	 * Copies each uppercase value into its lowercase request key at the same index, for example
	 * INSTALLFEE into "installfee". A key absent from the map yields null. The parameter shadows
	 * the field of the same name.
	 */
	private HashMap<String, String> getAttrs(HashMap<String, String>installInfo){
		HashMap<String, String> result = new HashMap<String, String>();
		String[] keys1 = { "irecordid", "salesuserid","installtime", "installer","installertel",
				"opserial","installmemo","installfee","updateuserid"};
		String[] keys2={"IRECORDID","SALESUSERID","INSTALLTIME","INSTALLER","INSTALLERTEL","OPSERIAL","INSTALLMEMO","INSTALLFEE","UPDATEUSERID"};
		
		for(int i=0;i<keys1.length;i++){
			result.put(keys1[i], installInfo.get(keys2[i]));
		}
		// Overwrites the value copied from UPDATEUSERID with the logged-in user id from
		// preferences, defaulting to "".
		result.put("updateuserid", sp.getString("id", ""));
		return result;
	}
	/**
	 * Opens CalendarActivity with the given title, passing the label's current text as initDate or
	 * "" when it is empty.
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

	// 修改订单，安装部分信息
	@SuppressWarnings("unchecked")

	private void showInstallInfo(){
		// keys and textViews are paired index-wise; soapKeys names the response fields to read.
		String []  keys={ 
				"CONTACTTEL", //联系电话
				"SALESUSERNAME", //负责业务人员
				   "CONTACTNAME", //客户名称
				   "INSTALLAR" //安装区域
				   };
		TextView[] textViews={tvContactTel,bttvCharger,tvInstallCusname,tvInstallAr};
		String[] soapKeys={"IRECORDID","RECORDTIME","SALESUSERID","SALESUSERNAME","PNAME","PRODUCTBRAND","PRODUCTMODEL","PRODUCTNAME",
				"INSTALLTIME","INSTALLER","INSTALLERTEL","ORDERID","ORDERSERIAL","CONTACTNAME","CONTACTTEL","INSTALLADDR",
				"INSTALLAR","ORDERPRODID","OPSERIAL","INSTALLMEMO","INSTALLFEE","INSTALLSTATUS","UPDATEUSERID","UPDATETIME",
				"SHOPNAME","CUSTOMERNAME"};
	     HashMap<String, String> addSoPorHm=new HashMap<String, String>();
	     String[] inSoapKeys={"byirecordid", "irecordid", "bysalesuserid", "salesuserid", "byinstalltime", "installtimes", "installtimee",
				"byorderid", "orderid", "byorderprodid", "orderprodid", "byshopname", "shopname", "searchkey", "ispager", "pagesize",
				 "pageindex","orderby"};
	     // Values are paired index-wise with inSoapKeys. Only the byirecordid filter is set to
	     // "1", with this record's id, while every other by-flag and ispager is "0".
	     String[] inSoapValues={"1",irecordid,"0","0","0","2015-1-1","2015-1-1","0","0","0","0","0","","","0","0","0",
				""};
		 for(int i=0;i<inSoapKeys.length;i++){
			 addSoPorHm.put(inSoapKeys[i], inSoapValues[i]);
		 }
			InstallUtil installUtil = new InstallUtil();
			installUtil.getInstallWithUpdateNameInfoToTextView(addSoPorHm, textViews, installInfo, keys, soapKeys, context);
	}
	
	
	private void showInstallInfoNew() {
          String[] attrKeys={"insid","shopname"};
          String[] attrValues={irecordid,shopName};
          String[] soapKeys={"IRECORDID","RECORDTIME","SALESUSERID","INSTALLTIME","INSTALLER","INSTALLERTEL","ORDERID","ORDERPRODID","OPSERIAL",
  				"INSTALLMEMO","INSTALLFEE","INSTALLSTATUS","UPDATEUSERID","UPDATETIME","SHOPNAME","SHOPPRODUCTID",
  				"PRODAMOUNT","OPID","INSTALLDATE","UPDATEDATE","ORDERSERIAL","product"};

		// On success the editable fields are filled first, then one label per product is added;
		// the failure callback leaves the fields empty.
		Superfluity superfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				addInfoToViews();
				addProName();
			}
		};
		Superfluity failSuperfluity=new Superfluity() {
			@Override
			public void doMoreThings() {
			}
		};
		mSuperUtil1.setSuperfluity(superfluity);
		mSuperUtil1.setFailSuperfluity(failSuperfluity);
		mSuperUtil1.getListNew(attrKeys, attrValues, soapKeys, installInfos, "GetInsInfoByInsid");
	}

	private void addProName() {
		for (HashMap<String, String> install : installInfos) {
			TextView tv = new TextView(context);
			// Each returned row adds one black, left-aligned product label to llProName.
			tv.setText(install.get("product").trim());
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.LEFT);
			tv.setPadding(0, 10, 0, 10);
			llProName.addView(tv);

		}
	}

	/**
	 * Reads only the first returned row, so at least one row must be present. The text
	 * "anyType{}", which ksoap2 produces for an empty SOAP value, is shown as an empty field.
	 */
	private void addInfoToViews() {
		String[] keys = { "ORDERSERIAL", "INSTALLMEMO",
				"INSTALLER", "INSTALLERTEL", "INSTALLFEE", "OPSERIAL" };
		TextView[] textViews = { tvSerialNum,etInstallerMemo, etInstaller,
				etInstallerTel, 
				etInstallerPrice, etSequNum };

		int length = keys.length;
		HashMap<String, String> info = installInfos.get(0);
		for (int i = 0; i < length; i++) {
			String value = info.get(keys[i]).trim();
			textViews[i].setText("anyType{}".equals(value) ? "" : value);
		}

		// Displays only the first ten characters of INSTALLTIME.
		tvInstallDate.setText(info.get("INSTALLTIME").trim().substring(0, 10));
		
	}
	
	/**
	 * 获取异/超卖出库信息
	 */
	private void showStocks() {
		// Queries stock-out records linked to this installation id, passed as "insrid".
		String[] attrKeys={"insrid"};
		String[] attrValues={irecordid};
		String[] soapKeys={"RECORDID", "SHOPNAME", "OPUSERID", "SHOPPRODID", "OUTAMOUNT", "OUTSTOCKDATE", "STOCKID",
				"CREATETIME", "RMEMO", "RELINSTALLRID", "RELSERVICERID", "PRODSTOCKID", "RELORDERPRODID", "RECORDMODE",
				"STOCKNAME", "PRODUCTNAME"};
		
		Superfluity superfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				addToLinearLayout();

			}
		};
		Superfluity failSuperfluity=new Superfluity() {
			@Override
			public void doMoreThings() {
				// On failure the whole linked stock-out section is hidden.
				llAsynOut.setVisibility(View.GONE);
			}
		};
		mSuperUtil.setSuperfluity(superfluity);
		mSuperUtil.setFailSuperfluity(failSuperfluity);
		mSuperUtil.getListNew(attrKeys, attrValues, soapKeys, stockInfos, "GetRelInstallForStockOut");
	}

	// 给线性布局添加文本
	private void addToLinearLayout() {
		// Rows are stacked vertically. The OUTAMOUNT check runs on the untrimmed value, so only an
		// exact "0" is skipped. For example, product "A", stock "B" and amount "3" produce the red
		// line "A     B 出 3".
		llstock.setOrientation(LinearLayout.VERTICAL);
		for (HashMap<String, String> stock : stockInfos) {

			if(!"0".equals(stock.get("OUTAMOUNT"))){
				TextView tv = new TextView(context);
				tv.setTextSize(13);
				tv.setPadding(20, 0, 0, 0);
				tv.setText(stock.get("PRODUCTNAME").trim() + "     "
						+ stock.get("STOCKNAME").trim() + " 出 "
						+ stock.get("OUTAMOUNT").trim());
				tv.setTextColor(Color.RED);
				tv.setGravity(Gravity.LEFT);
				llstock.addView(tv);
				
			}
			
		}

	}



	// 接收活动返回结果
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 1 is handled, and within it only request code 1, the installer picker,
		// whose extras supply the installer name and phone.
		if (resultCode == 1) {

			switch (requestCode) {
			case 1:

				etInstallerTel.setText(data.getExtras()
						.getString("installertel"));

				etInstaller
						.setText(data.getExtras().getString("installer"));

				break;

			
			default:
				break;
			}
		}
	}
	
	// 下拉列表
	private void showPopupwindow(final String flag,Context context,final TextView tv) {
		// UserUtil fills the list and userIds for the current shop. The popup takes the anchor's
		// measured width, is focusable, and gets a BitmapDrawable background built from a null
		// bitmap.
		View mPopUpWindowView = getLayoutInflater().inflate(
				R.layout.order_search_popupwindow, null, false);
		final ListView lv=(ListView) mPopUpWindowView
				.findViewById(R.id.lv_order_search_popupwidow);
		
		switch (flag) {
		case "charger":
			new UserUtil(){

				@Override
				public void toListView(SoapObject soapObject, ListView lv) {
					
				}
			}.getUsersToPopupWindow(shopName, userIds, lv, context);
			break;

		}
		
		final PopupWindow pw = new PopupWindow(mPopUpWindowView,
				tv.getMeasuredWidth(),
				LayoutParams.WRAP_CONTENT, true);

		pw.setContentView(mPopUpWindowView);
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		
		pw.setFocusable(true);
		pw.setOutsideTouchable(false);
		
		pw.showAsDropDown(tv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen name is shown on the anchor and stored with the id at the same
				// position in userIds, so a later submit sends that salesperson.
				tv.setText(lv.getItemAtPosition(position).toString());
				switch (flag) {
				case "charger":
					installInfo.put("SALESUSERNAME", lv.getItemAtPosition(position).toString());
					installInfo.put("SALESUSERID", userIds.get(position));
					break;
				default:
					break;
				}
			
				pw.dismiss();
			}
		});
	}

	// 判定能否提交
	private boolean canSubmit() {
		// When CheckUtil.checkHasQution returns true for the five fields, submission is refused
		// with no toast from this method. Otherwise installer, phone and fee must be non-empty:
		// the first empty one shows "<name>不能为空" and stops the check. Memo and serial number may
		// stay empty.
		boolean result = true;

		EditText[] editTexts = {  etInstaller,
				etInstallerTel, etInstallerMemo, etInstallerPrice,
				etSequNum };
		String[] names = {  "安装人员",
				"安装电话", "安装备注", "安装费用","序列编号" };
		
		if (!CheckUtil.checkHasQution(context, editTexts, names)) {
			EditText[] editTextsEmpty = {  etInstaller,
					etInstallerTel,  etInstallerPrice};
			String[] namesEmpty = {  "安装人员",
					"安装电话", "安装费用" };
			for (int i = 0, step = editTextsEmpty.length; i < step; i++) {
				if ("".equals(editTextsEmpty[i].getText().toString())) {
					Toast.makeText(context, namesEmpty[i] + "不能为空", Toast.LENGTH_SHORT).show();
					result = false;
					break;
				}
			}
			
		}else {
			result = false;
		}

		return result;
	}
}
