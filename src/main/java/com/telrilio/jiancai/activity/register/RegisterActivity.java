/*
 * Drives a sign-up screen: the user requests an SMS verification code for a phone number, fills in
 * and checks the form, and submits it. After a success dialog the user is logged in automatically,
 * the returned profile is saved to preferences, and BuyingAgentActivity opens with isFirstBuy set.
 * Every network call goes through one shared LoginUtil, and each caller first installs a success
 * and a failure Superfluity on it, so the hooks belong to the request just started. The phone
 * number is captured when the code is requested and reused at registration. The trimmed username
 * and password stored by register() are reused for the automatic login.
 */
package com.telrilio.jiancai.activity.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cengalabs.flatui.views.FlatCheckBox;
import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.buy.BuyingAgentActivity;
import com.telrilio.jiancai.activity.login.LoginActivity;
import com.telrilio.jiancai.util.CheckUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.LoginUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity implements View.OnClickListener{
	//声明变量
	private Context context;
	//界面元素
	private EditText etUserName,etPassword,etCommitPassword,etShowName,etEmail,etPhone,etVerCode,etShop;
	private ImageView ivBack;
	private Button btVerCode,btResister;
	private TextView tvProvision;
	private FlatCheckBox fcbAgree;
    /**
     * Holds whichever dialog was shown last; each show method replaces it.
     */
    private AlertDialog mAlertDialog;
    //声明工具类变量
    private LoginUtil mLoginUtil;
    //声明进程变量
    private Superfluity mVerCodeSuperfluity,mFailVerCodeSuperfluity,mFailResigsterSuperfluity;
    private Superfluity mRegisterSuperfluity,mloginSuperfluity,mFailLoginSuperfluity;
    private Superfluity mAutoSuperfluity,mTryoutSuperfluity,mCATSuperfluity,mCreatSuperfluity,mDelSuperfity,mRRecordSuperfluity;
    //声明SharedPreferences
    private SharedPreferences sp;
    //声明全局变量
    private String[] userId,shopId;
    /**
     * Passed to loginAndGetUserInfo together with the expected keys; initSharedPreferences later
     * reads USERID, USERNAME, SHOPNAME, SHOPID and SHOWNAME from it when the login success hook
     * runs.
     */
    private HashMap<String, String> userInfo;
    //注册各项的值
    private String uname,upwd,ushowname,sname,mail,phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		//Activity也会放到队列中做统一管理
		ExitApplication.getInstance().addActivity(this);

        // initVars runs first because it creates the context and mLoginUtil that the click
        // handlers and hooks rely on; the hooks built in initVarsAfter touch the buttons found in
        // initViews.
        initVars();
		initViews();
        initVarsAfter();
	}
    /**
     * 变量初始化
     */
    private void initVars(){
        context = getApplicationContext();
        // The login success hook writes the signed-in profile into this private preferences file.
        sp = context.getSharedPreferences("Jiancai", Activity.MODE_PRIVATE);
        // One LoginUtil serves verification, registration and login; its hooks are swapped before
        // each call.
        mLoginUtil = new LoginUtil();
        userId = new String[1];
        shopId = new String[1];
        userInfo = new HashMap<String, String>();
    }
	/**
	 * 组件初始化，获得组件
	 */
	private void initViews(){
		ivBack = (ImageView) findViewById(R.id.iv_register_back);
		//EditText获得
		etUserName = (EditText) findViewById(R.id.et_register_username);
		etPassword = (EditText) findViewById(R.id.et_register_password);
		etCommitPassword = (EditText) findViewById(R.id.et_register_commitpassword);
		etShowName = (EditText) findViewById(R.id.et_register_showname);
		etEmail = (EditText) findViewById(R.id.et_register_email);
		etPhone = (EditText) findViewById(R.id.et_register_phone);
		etVerCode = (EditText) findViewById(R.id.et_register_vercode);
		etShop = (EditText) findViewById(R.id.et_register_shop);
		btVerCode = (Button) findViewById(R.id.bt_register_vercode);
		tvProvision = (TextView) findViewById(R.id.tv_register_provision);
		btResister = (Button)findViewById(R.id.bt_register);
		fcbAgree = (FlatCheckBox) findViewById(R.id.fcb_register_agree);
		
		setListeners();
	}
	/**
	 * 添加Listener
	 */
	private void setListeners(){
		ivBack.setOnClickListener(this);
		btVerCode.setOnClickListener(this);
		tvProvision.setOnClickListener(this);
		btResister.setOnClickListener(this);
	}

    /**
     * 变量初始化
     */
    private void initVarsAfter(){
        //获得验证码的Superfluity
        mVerCodeSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                //弹出已发送到您手机的Dialog
                showOkDialog();
            }
        };
        //没有获得验证码的Superfluity
        mFailVerCodeSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                // Re-enables the code button after a failed request so the user can try again;
                // onClick disabled it before sending.
                btVerCode.setSelected(false);
                btVerCode.setClickable(true);
            }
        };

        //没有注册成功的Superfluity
        mFailResigsterSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                // Re-enables the register button after a failed registration, undoing the lock set
                // in onClick.
                btResister.setSelected(false);
                btResister.setClickable(true);
            }
        };
        //注册成功的Superfluity
        mRegisterSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                //弹出注册成功的Dialog，点击确定时，自动登录
                showOkRegisterDialog();
            }
        };
        //登录进程
        mloginSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                //存储用户信息
                initSharedPreferences(sp);
                // Opens the purchase screen with isFirstBuy true once the profile is saved; this
                // activity is not finished here.
                Intent intent = new Intent(RegisterActivity.this, BuyingAgentActivity.class);
                intent.putExtra("isFirstBuy",true);
                startActivity(intent);
            }
        };
        //登录失败的进程
        mFailLoginSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                //跳转到LoginActivity界面
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
            }
        };
    }
    /**
     * 弹出已发送到您手机的Dialog
     */
    private void showOkDialog(){
        // The code button is re-enabled only when the user presses OK, not when the dialog first
        // appears.
        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this,android.app.AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("验证码已发送到您手机")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {

                        //实现确定
                        btVerCode.setSelected(false);
                        btVerCode.setClickable(true);
                    }
                });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }
    /**
     * 弹出注册成功的Dialog
     */
    private void showOkRegisterDialog(){
        // Login starts only from the OK button of this dialog, so the user sees the success
        // message before being signed in.
        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this,android.app.AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("注册成功")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {

                        //点击确定后，自动登录
                        LoginAndGetUserInfo();
                    }
                });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }
    /**
     * 自动登录
     * 该方法后来的作用为：自动登录 + 获得UserInfo
     */
    private void LoginAndGetUserInfo(){
        //声明方法变量
        String[] keysSoap = {
                "USERID",
                "USERNAME",
                "USERPWD",
                "SHOWNAME",
                "USERROLE",
                "USERSTATUS",
                "USERMEMO",
                "CREATEUSERID",
                "CREATETIME",
                "UPDATEUSERID",
                "UPDATETIME",
                "SHOPNAME",
                "SHOPID",
                "PHONENUMBER",
                "EMAIL"
        };

        // Uses uname and upwd as stored by the last register() call, that is, trimmed field text
        // rather than the current field contents.
        HashMap<String,String> soapAttrs = new HashMap<String,String>();
        soapAttrs.put("username",uname);
        soapAttrs.put("password",upwd);

        // Hooks are set before the call so the login result reaches the login handlers instead of
        // the registration ones left over from register().
        mLoginUtil.setSuperfluity(mloginSuperfluity);
        mLoginUtil.setFailSuperfluity(mFailLoginSuperfluity);
        mLoginUtil.loginAndGetUserInfo(soapAttrs,context,userInfo,keysSoap);
    }
    /**
     * 存储用户信息
     */
    private void initSharedPreferences(SharedPreferences sp){
        // The password is removed rather than stored, so only id, username, shop name, shop id and
        // display name are kept from this sign-up.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("id", userInfo.get("USERID"));
        editor.putString("username",userInfo.get("USERNAME"));
        editor.remove("password");
        editor.putString("shopname", userInfo.get("SHOPNAME"));
        editor.putString("shopid", userInfo.get("SHOPID"));
        editor.putString("showname", userInfo.get("SHOWNAME"));
        // commit writes synchronously before BuyingAgentActivity starts, so the next screen can
        // read these values.
        editor.commit();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_register_back://返回
			finish();
			break;
		case R.id.bt_register_vercode://获取验证码
            //判断手机号码是否符合格式
			if(canPhoneNumber()){
                // The button is marked selected and made unclickable so repeated taps cannot send
                // several code requests; the failure hook or the OK dialog undoes this.
                btVerCode.setSelected(true);
                btVerCode.setClickable(false);
                getVerCode();
            }
			break;
		case R.id.tv_register_provision://服务条款
			Intent proviIntent = new Intent(RegisterActivity.this,ProvisionActivity.class);
			// Request code 1 is the one matched in onActivityResult.
			startActivityForResult(proviIntent, 1);
			break;
		case R.id.bt_register://注册
			//判断输入项是否合法
			if(isNotEmpty()){
                // Same lock for registration; the failure hook re-enables the button.
                btResister.setSelected(true);
                btResister.setClickable(false);
                register();
            }
			break;
		default:
			break;
		}
	}
	/**
	 * 服务条款结果回调函数，同意后勾选条款
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the pair 1/1 ticks the agreement box; any other result leaves it as it is, and
		// nothing here unticks it.
		if(requestCode == 1 && resultCode == 1){
			fcbAgree.setChecked(true);
		}
	}
	/**
	 * 注 册
	 */
	private void register(){
		//获取注册各项
		uname = etUserName.getText().toString().trim();
		// Values are kept in fields because LoginAndGetUserInfo later logs in with uname and upwd.
		upwd = etPassword.getText().toString().trim();
		ushowname = etShowName.getText().toString().trim();
		sname = etShop.getText().toString().trim();
		mail = etEmail.getText().toString().trim();
		String code = etVerCode.getText().toString().trim();
		
		//电话号码是成员变量
		
		HashMap<String,String> soapAttrs = new HashMap<String,String>();
        // Keys and values are parallel arrays: SoapKeys[i] is sent with SoapValues[i], so both
        // must keep the same length and order. Role and memo are sent empty and cuid as "0".
        String[] SoapKeys = {
                "uname",
                "upwd",
                "ushowname",
                "urole",
                "umemo",
                "cuid",
                "sname",
                "phone",
                "mail",
                "code" };
        // phone is the number captured by getVerCode, not the field's current text; if no code was
        // requested on this screen it is still null.
        String[] SoapValues = {
                uname,
                upwd,
                ushowname,
                "",
                "",
                "0",
                sname,
                phone,
                mail,
                code };

        // Ten pairs in all; for example, i = 7 puts "phone" with the stored phone number.
        int steps = SoapKeys.length;
		for(int i = 0;i<steps;i++){
			soapAttrs.put(SoapKeys[i],SoapValues[i]);
		}

        mLoginUtil.setSuperfluity(mRegisterSuperfluity);
        mLoginUtil.setFailSuperfluity(mFailResigsterSuperfluity);
        mLoginUtil.register(context,soapAttrs);

	}
	/**
	 * 判断输入栏是否为空
	 */
	private boolean isNotEmpty(){
        // Checks run in a fixed order and stop at the first failure, so only that one toast is
        // shown.
        String userName = etUserName.getText().toString().trim();
        boolean nopass = false;

		if("".equals(userName)){
			Toast.makeText(context, "用户名称为空，请输入", Toast.LENGTH_SHORT).show();
			nopass = false;
		}else {
            // Rejects names made only of digits: "12345" fails and "abc123" passes; the empty case
            // is already handled above.
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher b = pattern.matcher(userName);
            if(b.matches()){
                Toast.makeText(context, "用户名不能全是数字", Toast.LENGTH_SHORT).show();
                nopass = false;
            }else {
                // Unlike the username, the password fields are checked and compared untrimmed, so
                // "ab " and "ab" count as different.
                if("".equals(etPassword.getText().toString())){
                    Toast.makeText(context, "密码为空，请输入", Toast.LENGTH_SHORT).show();
                    nopass = false;
                }else if("".equals(etCommitPassword.getText().toString())){
                    Toast.makeText(context, "确认密码为空，请输入", Toast.LENGTH_SHORT).show();
                    nopass = false;
                }else if(!(etPassword.getText().toString().equals(etCommitPassword.getText().toString()))){
                    Toast.makeText(context, "密码不一致", Toast.LENGTH_SHORT).show();
                    nopass = false;
                }else if("".equals(etShowName.getText().toString())){
                    Toast.makeText(context, "显示名称为空，请输入", Toast.LENGTH_SHORT).show();
                    nopass = false;
                }else if(!canPhoneNumber()){
                    nopass = false;
                }else if("".equals(etVerCode.getText().toString())){
                    Toast.makeText(context, "验证信息为空，请输入", Toast.LENGTH_SHORT).show();
                    nopass = false;
                }else if("".equals(etShop.getText().toString())){
                    Toast.makeText(context, "商铺名称为空，请输入", Toast.LENGTH_SHORT).show();
                    nopass = false;
                }else if(!fcbAgree.isChecked()){
                    Toast.makeText(context,"您还没有同意条款",Toast.LENGTH_SHORT).show();
                    nopass = false;
                }else {
                    // Final pass over six fields, each with the label at the same index; when
                    // CheckUtil.checkHasQution returns true the form is rejected. The confirm
                    // password and email fields are not in this list.
                    EditText[] editTexts = {
                            etUserName,etPassword,etShowName,
                            etVerCode,etPhone,etShop
                    };
                    String[] strings = {
                            "用户名称","用户密码","显示名称",
                            "验证码","电话号码","商铺名称"};
                    if(CheckUtil.checkHasQution(context,editTexts,strings))
                        nopass = false;
                    else
                        nopass = true;
                }
            }
        }
		return nopass;
	}
	/**
	 * 当时当验证获取时判断手机号输入栏是否为空，格式是否正确
	 */
	private boolean canPhoneNumber(){
        // Starts true and is cleared by either check. A non-empty number must be exactly eleven
        // ASCII digits after trimming, so "1380013800" (ten digits) or "138-0013-8000" fails.
        boolean nopass = true;
		String phoneNumber = etPhone.getText().toString().trim();
		Pattern pattern = Pattern.compile("[0-9]{11}");
		if("".equals(phoneNumber)){
			Toast.makeText(context, "手机号码为空，请输入手机号", Toast.LENGTH_SHORT).show();
			nopass = false;
		}else {
            if(!pattern.matcher(phoneNumber).matches()){
                Toast.makeText(context, "手机号码有误", Toast.LENGTH_SHORT).show();
                nopass = false;
            }
        }
        return nopass;
	}
	/**
	 * 获取验证码
	 */
	private void getVerCode(){
		//获取用户的电话号码，由于是成员变量，所以不需要传到方法中
		phone = etPhone.getText().toString().trim();
		String[] attrs = {"CODE","SMSID","MSG"};
		HashMap<String,String> soapAttrs = new HashMap<String,String>();
		// The trimmed number was stored in the phone field, which register() later sends; this
		// request carries only phone and type "0".
		soapAttrs.put("phone",phone);
		soapAttrs.put("type","0");

        mLoginUtil.setSuperfluity(mVerCodeSuperfluity);
        mLoginUtil.setFailSuperfluity(mFailVerCodeSuperfluity);
        mLoginUtil.getVerCode(context,soapAttrs);
	}
	/**
	 * 生成n位随机数字串
	 */
	private String creatRandomNumber(int n){
		// Appends one digit per pass: (int)(Math.random() * 10.0) truncates a value in [0, 10) to
		// 0 through 9, so n = 4 gives a four-character string such as "0382", and n of zero or
		// less returns "".
		String result = "";
		for(int i = 0;i<n;i++){
			result = result + Integer.toString((int) (Math.random() * 10.0));
		}
		return result;
	}
}
