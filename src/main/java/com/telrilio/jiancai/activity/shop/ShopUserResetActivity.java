/*
 * Shows one user's display name and permissions and lets the operator send a new password or a new
 * permission list for that user, both keyed by the userid passed in the starting Intent. The
 * arrays accesses and flatCheckBoxes are parallel: index i links a permission label to its
 * checkbox. setFCBTags turns that link into tags, and initFCBHashMap turns it into a
 * label-to-checkbox map. onCreate ends with showFlatCheckBoxs, whose callback ticks the box for
 * each returned OPNAME. The password and permission actions each attach their own callback, which
 * sets dialogFlag and opens a confirmation dialog.
 */
package com.telrilio.jiancai.activity.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cengalabs.flatui.FlatUI;
import com.cengalabs.flatui.views.FlatCheckBox;
import com.telrilio.jiancai.R;
import com.telrilio.jiancai.util.AccessUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 *  方法
 * 起始页
 * 接参
 * 返回键
 * 重置密码
 * 重置权限
 * 业务操作
 * 		显示权限
 * 		重置密码
 * 		重置权限
 *
 */
public class ShopUserResetActivity extends Activity implements View.OnClickListener{
	/**
	 * 变量
	 * Context
	 * 用户id
	 * 参数配置
	 * 用户id
	 * 显示名
	 * 新密码
	 * 弹窗
	 * 缓存 HashMap 变量
	 */
	private Context context;
	/**
	 * Read from the preference key "id" and sent as the cuid field of a password reset; it is an
	 * empty string when absent.
	 */
	private String cuid;
	private SharedPreferences sp;
	private Intent mIntent;
	private String userid;
	private String showname;
	private String npwd;
	private AlertDialog mAlertDialog;
	/**
	 * Set to "password" or "access" by the callback that opens the dialog, so the dialog's button
	 * knows which input to reset.
	 */
	private String dialogFlag;
	/**
	 * Maps each label in accesses to its checkbox, so the show callback can find a box from an
	 * OPNAME value.
	 */
	private HashMap<String,FlatCheckBox> fcbHashMap;
	/**
	 * Passed to getAccessById; the show callback reads the OPNAME entry of each row left in it.
	 */
	private List<HashMap<String, String>> accessInfos;
	/**
	 * sub_view
	 * 返回键
	 * 显示名
	 * 密码
	 * 重置权限
	 */
	private ImageView ivBack;
	private TextView tvShowName;
	private EditText etPassword;
	private TextView tvPassword;
	private TextView tvAccess;
	/**
	 * 操作权限view
	 */
	private FlatCheckBox fcbAdminMag,fcbOrderMag,fcbCustomerMag,fcbShopMag,fcbInstallMag,fcbServiceMag,fcbStockMag,fcbStatisticsMag;
	private FlatCheckBox[] flatCheckBoxes;
	private String[] accesses;
	/**
	 * utils
	 * 权限工具类
	 * 用户工具类
	 * Superfluity
	 * Superfluity
	 * Superfluity
	 */
	private AccessUtil mAccessUtil;
	private UserUtil mUserUtil;
	private Superfluity mAccessShowSuperfluity,mUserSuperfluity,mAccessResetSuperfluity;
	/**
	 * 起始页
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_shop_user_reset);
	        ExitApplication.getInstance().addActivity(this);
	        FlatUI.initDefaultValues(this);
	        initVars();
	        initViews();
	        // initVarsAfter needs flatCheckBoxes from initViews to build fcbHashMap.
	        // showFlatCheckBoxs must run after initVarsAfter so that mAccessShowSuperfluity is not
	        // null when it is attached.
	        initVarsAfter();
	        
	        showFlatCheckBoxs();
	}
	/**
	 * 变量
	 */
	private void initVars(){
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", MODE_PRIVATE);
		cuid = sp.getString("id", "");
		mIntent = getIntent();
		// The starting Intent must carry extras holding "userid" and "showname". showname is
		// trimmed in initViews, so it must not be null.
		userid = mIntent.getExtras().getString("userid");
		showname = mIntent.getExtras().getString("showname");
		fcbHashMap = new HashMap<String,FlatCheckBox>();
		accessInfos = new ArrayList<HashMap<String, String>>();
		
		mAccessUtil = new AccessUtil(context) {
			@Override
			public void finishForAccess(Boolean access) {
			}
		};
		
		mUserUtil = new UserUtil(){
			@Override
			public void toListView(SoapObject result, ListView lv) {	
			}
		};
		
		accesses = new String[]{"安装管理","店长管理","订单管理","客户管理","库存管理","商铺管理","售后管理","统计报表"};
	}
	/**
	 * 控件
	 */
	private void initViews(){
		ivBack = (ImageView) findViewById(R.id.iv_shop_user_reset_back);
		tvShowName = (TextView) findViewById(R.id.tv_shop_user_reset_showname);
		tvShowName.setText(showname.trim());
		etPassword = (EditText) findViewById(R.id.et_shop_user_reset_password);
		tvPassword = (TextView) findViewById(R.id.tv_shop_user_resetpassword);
		
		tvAccess = (TextView) findViewById(R.id.tv_shop_user_reset_access);
		fcbAdminMag = (FlatCheckBox) findViewById(R.id.fcb_admin_mag);
		// Ticking admin checks the other seven boxes, while unchecking it leaves them alone. The
		// fields are read when the event fires, after they are assigned below.
		fcbAdminMag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					fcbOrderMag.setChecked(true);
					fcbCustomerMag.setChecked(true);
					fcbShopMag.setChecked(true);
					fcbInstallMag.setChecked(true);
					fcbServiceMag.setChecked(true);
					fcbStockMag.setChecked(true);
					fcbStatisticsMag.setChecked(true);
				}
			}
		});
		fcbOrderMag = (FlatCheckBox) findViewById(R.id.fcb_order_mag);
		fcbCustomerMag = (FlatCheckBox) findViewById(R.id.fcb_customer_mag);
		fcbShopMag = (FlatCheckBox) findViewById(R.id.fcb_shop_mag);
		fcbInstallMag = (FlatCheckBox) findViewById(R.id.fcb_install_mag);
		fcbServiceMag = (FlatCheckBox) findViewById(R.id.fcb_service_mag);
		fcbStockMag = (FlatCheckBox) findViewById(R.id.fcb_stock_mag);
		fcbStatisticsMag = (FlatCheckBox) findViewById(R.id.fcb_statistics_mag);

		// This order must match accesses: fcbInstallMag pairs with "安装管理" at index 0, fcbAdminMag
		// with "店长管理" at index 1, and so on up to fcbStatisticsMag at index 7. Reordering only one
		// of the two arrays mislinks the labels and the boxes.
		flatCheckBoxes = new FlatCheckBox[]{fcbInstallMag,fcbAdminMag,fcbOrderMag,
				fcbCustomerMag,fcbStockMag,fcbShopMag,fcbServiceMag,fcbStatisticsMag};
		setFCBTags();
		setListeners();
	}
	/**
	 * 添加复选框tag[操作权限]
	 */
	private void setFCBTags(){
		for(int i=0; i<flatCheckBoxes.length; i++){
			flatCheckBoxes[i].setTag(accesses[i]);
		}
	}
	/**
	 * 添加复选框和权限对应关系-HashMap
	 * 
	 */
	private void initFCBHashMap(){
		for(int i=0; i<accesses.length; i++){
			fcbHashMap.put(accesses[i],flatCheckBoxes[i]);
		}
	}
	/**
	 * 添加点击事件监听
	 */
	private void setListeners(){
		ivBack.setOnClickListener(this);
		tvPassword.setOnClickListener(this);
		tvAccess.setOnClickListener(this);
	}
	/**
	 * 点击事件分发
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.iv_shop_user_reset_back:
				this.finish();
				break;
			case R.id.tv_shop_user_resetpassword:
				// The password is trimmed before the check, so one made only of spaces is rejected
				// with a Toast and no request is made.
				npwd = etPassword.getText().toString().trim();
				if("".equals(npwd)){
					Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
				}else{
					resetPassword();
				}
				break;
			case R.id.tv_shop_user_reset_access:
				resetAccess();
				break;
			default:
				break;
		}
	}
	/**
	 * 显示用户权限
	 */
	private void showFlatCheckBoxs(){
		// mKeys names the columns USERID and OPNAME that the show callback expects in each row of
		// accessInfos; the request itself carries only uid.
		String[] mKeys = new String[]{"USERID","OPNAME"};
		HashMap<String,String> soapAttrs = new HashMap<String,String>();
		String[] overSoapKeys = new String[]{"uid"};
		String[] overSoapValues = new String[]{userid};
		for(int i=0; i<overSoapKeys.length; i++){
			soapAttrs.put(overSoapKeys[i], overSoapValues[i]);
		}
		
		mAccessUtil.setSuperfluity(mAccessShowSuperfluity);
		mAccessUtil.getAccessById(context, soapAttrs, accessInfos, mKeys);
	}
	/**
	 * 成功弹出框
	 */
	private void showOkDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this, 
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("已成功")
				.setNegativeButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Both callbacks set dialogFlag before calling showOkDialog, so this
						// String switch never gets null. After a password reset the field is
						// cleared; after an access reset the boxes keep their new state.
						switch(dialogFlag){
							case "password":
								etPassword.setText("");
								break;
							case "access":
								//默认不改变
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
	 * 变量 - on - after()
	 */
	private void initVarsAfter(){
		initFCBHashMap();
		mAccessShowSuperfluity = new Superfluity(){
			@Override
			public void doMoreThings() {
				// Each OPNAME must be one of the eight labels in accesses, since fcbHashMap holds
				// only those keys. If the admin label is present, its listener also checks the
				// other seven boxes.
				int size = accessInfos.size();
				for(int i=0; i<size; i++){
					String key = accessInfos.get(i).get("OPNAME");
					fcbHashMap.get(key).setChecked(true);
				}
			}
		};
		
		mUserSuperfluity = new Superfluity(){
			@Override
			public void doMoreThings() {
				dialogFlag = "password";
				showOkDialog();
			}
		};
		
		mAccessResetSuperfluity = new Superfluity(){
			@Override
			public void doMoreThings() {
				dialogFlag = "access";
				showOkDialog();
			}
		};
		
	}
	/**
	 * 重置密码
	 */
	private void resetPassword(){
		HashMap<String,String> soapAttrs = new HashMap<String,String>();
		// Keys are paired with the values below by index.
		String[] overSoapKeys = new String[]{"uid","npwd","cuid"};
		String[] overSoapValues = new String[]{userid,npwd,cuid};
		for(int i=0; i<overSoapKeys.length; i++){
			soapAttrs.put(overSoapKeys[i], overSoapValues[i]);
		}
		mUserUtil.setSuperfluity(mUserSuperfluity);
		mUserUtil.resetPassword(soapAttrs, context);
	}
	/**
	 * 重置权限
	 */
	private void resetAccess(){
		HashMap<String,String> soapAttrs = new HashMap<String,String>();
		String[] overSoapKeys = new String[]{"uid","oplist"};
		String[] overSoapValues = new String[]{userid,getAccessString()};
		for(int i=0; i<overSoapKeys.length; i++){
			soapAttrs.put(overSoapKeys[i], overSoapValues[i]);
		}
		mAccessUtil.setSuperfluity(mAccessResetSuperfluity);
		mAccessUtil.resetAccess(soapAttrs, context);
	}
	/**
	 * 返回操作权限
	 * @return
	 */
	private String getAccessString(){
		// Joins the tags of the checked boxes in flatCheckBoxes order, with commas between them.
		// Example: with order and stock checked it returns "订单管理,库存管理". With nothing checked it
		// returns "", and resetAccess sends an empty oplist.
		String result = "";
		for(int i=0; i<flatCheckBoxes.length; i++){
			if(flatCheckBoxes[i].isChecked()){
				result = result + (String)flatCheckBoxes[i].getTag() + ",";
			}
		}
		result = result.length()==0?"":result.substring(0, result.length()-1);
		return result;
	}
}
