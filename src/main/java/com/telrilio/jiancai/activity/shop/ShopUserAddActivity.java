/*
 * Collects a new user's name, display name, password, email, memo and a set of permission
 * checkboxes, then sends them through mUserUtil.addUser together with the shop id, the shop name
 * and the id read from the "Jiancai" preferences. onCreate loads those stored values, binds the
 * views and then builds two Superfluity callbacks. A tap on the add text disables it, and
 * checkValues decides whether addUser runs. The callback given to setSuperfluity shows a dialog
 * that sets result code 1 and finishes the screen. The one given to setFailSuperfluity re-enables
 * the add text so the form can be sent again.
 */
package com.telrilio.jiancai.activity.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.UserUtil;

import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

/**
 * 方法
 * 起始页
 * 返回键
 * 添加用户
 *
 */
public class ShopUserAddActivity extends Activity implements View.OnClickListener {
	/**
	 * 变量
	 * Context
	 * 参数配置
	 * 用户id
	 * 父店铺名
	 * 父店铺id
	 * 用户名
	 * 显示名
	 * 密码
	 * email
	 * 备注
	 * 
	 */
	private Context context;
	private SharedPreferences sp;
	/**
	 * Read from the preference key "id" and sent as the cuid field of the new user; it is an empty
	 * string when the key is absent, as are shopname and shopid.
	 */
	private String cuid;
	private String shopname;
	private String shopid;
	private EditText etUserName,etShowName,etPassword,etEmail,etUserMemo;
	private FlatCheckBox fcbAdminMag,fcbOrderMag,fcbCustomerMag,fcbShopMag,fcbInstallMag,fcbServiceMag,fcbStockMag,fcbStatisticsMag;
	/**
	 * Trimmed copies of the text fields, assigned only by setValuesForAdd at the start of each
	 * addUser call.
	 */
	private String username,showname,password,email,usermemo;
	/**
	 * sub_view
	 * 返回键
	 * 添加按钮
	 */
	private ImageView ivBack;
	private TextView tvAdd;
	/**
	 * utils
	 * 用户工具类
	 * 弹出窗口
	 * Superfluity
	 * Superfluity
	 */
	private UserUtil mUserUtil;
	private AlertDialog mAlertDialog;
	/**
	 * Both are built in initVarsAfter and attached to mUserUtil again on every addUser call,
	 * before the request is made.
	 */
	private Superfluity mSuperfluity,mFailSuperfluity;
	/**
	 * 起始页
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_shop_user_add);
	        ExitApplication.getInstance().addActivity(this);
	        FlatUI.initDefaultValues(this);
	        initVars();
	        initViews();
	        initVarsAfter();
	}
	/**
	 * 变量
	 * 缓存
	 * 用户id
	 * 父店铺名
	 * 父店铺id
	 */
	private void initVars(){
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", MODE_PRIVATE);
		cuid = sp.getString("id", "");
		shopname = sp.getString("shopname", "");
		shopid = sp.getString("shopid", "");
 		
 		// toListView is left empty: this screen has no ListView and only calls addUser.
 		mUserUtil = new UserUtil(){
			@Override
			public void toListView(SoapObject result, ListView lv) {
				//暂无处理
			}
        };
	}
	/**
	 * 控件
	 */
	private void initViews(){
		ivBack = (ImageView) findViewById(R.id.iv_shop_user_add_back);ivBack.setOnClickListener(this);
		etUserName = (EditText) findViewById(R.id.et_shop_user_add_username);
		etShowName = (EditText) findViewById(R.id.et_shop_user_add_showname);
		etPassword = (EditText) findViewById(R.id.et_shop_user_add_password);
		etEmail = (EditText) findViewById(R.id.et_shop_user_add_email);
		etUserMemo = (EditText) findViewById(R.id.et_shop_user_add_usermemo);
		fcbAdminMag = (FlatCheckBox) findViewById(R.id.fcb_shop_user_add_admin_mag);
		// The listener reads fcbOrderMag and the other boxes when it fires, not when it is
		// registered, so they must be assigned below before the admin box is ever checked. Ticking
		// admin checks the other seven boxes; unchecking it leaves them as they are.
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
		fcbOrderMag = (FlatCheckBox) findViewById(R.id.fcb_shop_user_add_order_mag);
		fcbCustomerMag = (FlatCheckBox) findViewById(R.id.fcb_shop_user_add_customer_mag);
		fcbShopMag = (FlatCheckBox) findViewById(R.id.fcb_shop_user_add_shop_mag);
		fcbInstallMag = (FlatCheckBox) findViewById(R.id.fcb_shop_user_add_install_mag);
		fcbServiceMag = (FlatCheckBox) findViewById(R.id.fcb_shop_user_add_service_mag);
		fcbStockMag = (FlatCheckBox) findViewById(R.id.fcb_shop_user_add_stock_mag);
		fcbStatisticsMag = (FlatCheckBox) findViewById(R.id.fcb_shop_user_add_statistics_mag);
		// The form opens with every permission unchecked. For the admin box this fires with
		// isChecked false, so its listener changes nothing.
		fcbAdminMag.setChecked(false);
		fcbOrderMag.setChecked(false);
		fcbCustomerMag.setChecked(false);
		fcbShopMag.setChecked(false);
		fcbInstallMag.setChecked(false);
		fcbServiceMag.setChecked(false);
		fcbStockMag.setChecked(false);
		fcbStatisticsMag.setChecked(false);
		// Each tag is the exact label text that getAccessString joins into the oplist value.
		fcbAdminMag.setTag("店长管理");
		fcbOrderMag.setTag("订单管理");
		fcbCustomerMag.setTag("客户管理");
		fcbShopMag.setTag("商铺管理");
		fcbInstallMag.setTag("安装管理");
		fcbServiceMag.setTag("售后管理");
		fcbStockMag.setTag("库存管理");
		fcbStatisticsMag.setTag("统计报表");
		
		tvAdd = (TextView) findViewById(R.id.tv_shop_user_add_user);tvAdd.setOnClickListener(this);
	}
	/**
	 * 点击事件
	 * 根据id分发
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_shop_user_add_back:
				this.finish();
				break;
			case R.id.tv_shop_user_add_user:
				// The add text is disabled before validation so repeated taps can't start a second
				// request. It is re-enabled right here when validation fails, or later by
				// mFailSuperfluity. It stays disabled when mSuperfluity runs, because that dialog
				// finishes the screen.
				tvAdd.setSelected(true);
				tvAdd.setClickable(false);
				if(checkValues()){
					addUser();		
				}else{
					tvAdd.setSelected(false);
					tvAdd.setClickable(true);
				}
				break;
		}
	}
	/**
	 * 变量 - on onCreate()-after()
	 */
	private void initVarsAfter(){
		mSuperfluity = new Superfluity(){
			@Override
			public void doMoreThings() {
				showOkDialog();
			}
		};
		
		mFailSuperfluity = new Superfluity(){
			@Override
			public void doMoreThings() {
				tvAdd.setSelected(false);
				tvAdd.setClickable(true);
			}
		};
	}
	/**
	 * 成功弹出框
	 */
	private void showOkDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(ShopUserAddActivity.this, 
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("成功")
				.setNegativeButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Result code 1 is set before finish, so a caller that started this screen
						// for a result receives it.
						ShopUserAddActivity.this.setResult(1);
						ShopUserAddActivity.this.finish();
					}
		});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}
	/**
	 * 清空viewValue
	 */
	private void clearViewsValue(){
		EditText[] views = {etUserName,etShowName,etPassword,etEmail,etUserMemo};
		for(EditText view : views){
			view.setText("");
		}
		FlatCheckBox[] cbviews = {fcbAdminMag,fcbOrderMag,fcbCustomerMag,fcbShopMag,fcbInstallMag,
				fcbServiceMag,fcbStockMag,fcbStatisticsMag};
		for(FlatCheckBox cbview : cbviews){
			cbview.setChecked(false);
		}
	}
	/**
	 * add
	 */
	private void setValuesForAdd(){
		username = etUserName.getText().toString().trim();
		showname = etShowName.getText().toString().trim();
		password = etPassword.getText().toString().trim();
		email = etEmail.getText().toString().trim();
		usermemo = etUserMemo.getText().toString().trim();
	}
	/**
	 * 返回操作权限
	 * @return
	 */
	private String getAccessString(){
		// Appends the tag of each checked box, with a comma after each, in the array order, then
		// drops the last character. Example: with only order and stock checked it builds
		// "订单管理,库存管理," and returns "订单管理,库存管理". It needs at least one checked box, which
		// checkValues requires.
		String result = "";
		FlatCheckBox[] cbviews = {fcbAdminMag,fcbOrderMag,fcbCustomerMag,fcbShopMag,fcbInstallMag,
				fcbServiceMag,fcbStockMag,fcbStatisticsMag};
		for(FlatCheckBox cbview : cbviews){
			if(cbview.isChecked()){
				result = result + (String)cbview.getTag() + ",";
			}
		}
		return result.substring(0, result.length()-1);
	}
	/**
	 * 添加新用户
	 */
	private void addUser(){
		setValuesForAdd();
		HashMap<String,String> overSoapAttrs = new HashMap<String,String>();
		overSoapAttrs.put("shopid", shopid);
		
		HashMap<String,String> userSoapAttrs = new HashMap<String,String>();
		// Keys and values are paired by index, so both arrays must keep the same length and order.
		// urole and phone are sent as empty strings, and mode is sent as "1".
		String[] overSoapKeys = {"uname","upwd","ushowname","urole","umemo","cuid","sname","phone","mail","mode"};
		String[] overSoapValues = {username,password,showname,"",usermemo,cuid,shopname,"",email,"1"};
		for(int i=0; i<overSoapKeys.length; i++){
			userSoapAttrs.put(overSoapKeys[i], overSoapValues[i]);
		}
		
		HashMap<String,String> accessSoapAttrs = new HashMap<String,String>();
		String[] accessSoapKeys = {"oplist"};
		String[] accessSoapValues = {getAccessString()};
		for(int i=0; i<accessSoapKeys.length; i++){
			accessSoapAttrs.put(accessSoapKeys[i], accessSoapValues[i]);
		}
		
		mUserUtil.setSuperfluity(mSuperfluity);
		mUserUtil.setFailSuperfluity(mFailSuperfluity);
		mUserUtil.addUser(overSoapAttrs, userSoapAttrs, accessSoapAttrs, context);
	}
	/**
	 * 验证
	 * @return
	 */
	private Boolean checkValues(){
		// The checks run in order: username, display name, password, then permissions. Only the
		// first failure is shown as a Toast. Text is trimmed first, so input of only spaces counts
		// as empty; email and memo may be blank.
		Boolean result = true;
		if("".equals(etUserName.getText().toString().trim())){
			result = false;
			Toast.makeText(context, "请输入用户名", Toast.LENGTH_SHORT).show();
		}else if("".equals(etShowName.getText().toString().trim())){
			result = false;
			Toast.makeText(context, "请输入显示名", Toast.LENGTH_SHORT).show();
		}else if("".equals(etPassword.getText().toString().trim())){
			result = false;
			Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
		}else {
			FlatCheckBox[] cbviews = {fcbAdminMag,fcbOrderMag,fcbCustomerMag,fcbShopMag,fcbInstallMag,
					fcbServiceMag,fcbStockMag,fcbStatisticsMag};
			// At least one permission must be checked, which keeps getAccessString from working on
			// an empty string.
			Boolean allEmpty = true;
			for(int i=0; i<cbviews.length; i++){
				if(cbviews[i].isChecked()){
					allEmpty = false;
					break;
				}
			}
			if(allEmpty){
				result = false;
				Toast.makeText(context, "请至少选择一个权限", Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}
}
