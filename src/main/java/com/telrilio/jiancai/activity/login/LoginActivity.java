/*
 * Signs a user in. login() checks the two text fields and hands the name and password to
 * LoginUtil, whose callback stores the returned user info in the "Jiancai" preferences and then
 * asks LoginUtil to check the shop's active time. That check ends in one of two callbacks, and
 * both go through toMain, which records isavailable as true or false, opens MainActivity and
 * closes this screen. The same LoginUtil instance and the userInfo map carry state across these
 * steps, so initVarsAfter must have built the callbacks before any click reaches login().
 */
package com.telrilio.jiancai.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.MainActivity;
import com.telrilio.jiancai.activity.register.RegisterActivity;
import com.telrilio.jiancai.activity.register.RegisterForgetPasswordActivity;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.LoginUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.HashMap;

/**
 * 登录界面：登录并获得用户信息，存入 SharedPreferences 后检查软件有效期，进入主界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Application context rather than the activity; used for the preferences, the toasts and the
	 * LoginUtil calls.
	 */
	private Context context;
	//界面元素
	private EditText etUserName, etPassword;
	private Button btLogin;
	private TextView tvRegister, tvForgetPassword;
	//声明工具类变量
	private LoginUtil mLoginUtil;
	//声明进程变量
	private Superfluity mLoginSuperfluity, mValidSuperfluity, mFailValidSuperfluity;
	/**
	 * The private "Jiancai" preferences, which the tests also read for the signed-in user's id and
	 * shop and for the isavailable flag.
	 */
	private SharedPreferences sp;
	/**
	 * Filled through loginAndGetUserInfo for the keys in keysSoap; the callbacks later read
	 * USERID, USERNAME, SHOPNAME, SHOPID and SHOWNAME from it, and get null for any key left
	 * unset.
	 */
	private HashMap<String, String> userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		//Activity也会放到队列中做统一管理
		ExitApplication.getInstance().addActivity(this);

		// initViews makes this activity the click listener and initVarsAfter builds the callbacks
		// a login click needs; both finish in onCreate, before any click can be handled.
		initVars();
		initViews();
		initVarsAfter();
	}

	/**
	 * 变量初始化
	 */
	private void initVars() {
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", Activity.MODE_PRIVATE);
		mLoginUtil = new LoginUtil();
		userInfo = new HashMap<String, String>();
	}

	/**
	 * 组件初始化，获得组件
	 */
	private void initViews() {
		etUserName = (EditText) findViewById(R.id.username);
		etPassword = (EditText) findViewById(R.id.password);
		btLogin = (Button) findViewById(R.id.login);
		tvRegister = (TextView) findViewById(R.id.tv_login_register);
		tvForgetPassword = (TextView) findViewById(R.id.tv_login_forgetpassword);

		btLogin.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		tvForgetPassword.setOnClickListener(this);
	}

	private void initVarsAfter() {
		//登录并获得用户信息后：存储用户信息，检查软件有效期
		mLoginSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				// Stored first, so the preferences already hold the user when either validity
				// callback opens MainActivity.
				initSharedPreferences();
				HashMap<String, String> soapAttrs = new HashMap<String, String>();
				// The active-time check is keyed only by the shop name from the login result.
				soapAttrs.put("shopname", userInfo.get("SHOPNAME"));
				mLoginUtil.setSuperfluity(mValidSuperfluity);
				mLoginUtil.setFailSuperfluity(mFailValidSuperfluity);
				mLoginUtil.checkActiveTime(context, soapAttrs);
			}
		};
		//在有效期内：可使用全部功能
		mValidSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				toMain(true);
			}
		};
		//已过期：只能查看（isavailable 为 false）
		mFailValidSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				toMain(false);
			}
		};
	}

	/**
	 * 存储用户信息
	 */
	private void initSharedPreferences() {
		// The password key is removed rather than written, so no password stays on the device even
		// if one was saved before; commit writes synchronously before the active-time check
		// starts.
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("id", userInfo.get("USERID"));
		editor.putString("username", userInfo.get("USERNAME"));
		editor.remove("password");
		editor.putString("shopname", userInfo.get("SHOPNAME"));
		editor.putString("shopid", userInfo.get("SHOPID"));
		editor.putString("showname", userInfo.get("SHOWNAME"));
		editor.commit();
	}

	/**
	 * 记录是否可用，进入主界面
	 */
	private void toMain(boolean isAvailable) {
		// commit, not apply, so the flag is on disk before MainActivity starts.
		sp.edit().putBoolean("isavailable", isAvailable).commit();
		startActivity(new Intent(LoginActivity.this, MainActivity.class));
		// finish removes the login screen, so pressing back from MainActivity does not return
		// here.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login://登录
			login();
			break;
		case R.id.tv_login_register://注册
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			break;
		case R.id.tv_login_forgetpassword://忘记密码
			startActivity(new Intent(LoginActivity.this, RegisterForgetPasswordActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 登 录
	 */
	private void login() {
		// Both values are trimmed, so input of only spaces counts as empty and is refused with a
		// toast before any request is made.
		String uname = etUserName.getText().toString().trim();
		String upwd = etPassword.getText().toString().trim();
		if ("".equals(uname)) {
			Toast.makeText(context, "用户名称为空，请输入", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("".equals(upwd)) {
			Toast.makeText(context, "密码为空，请输入", Toast.LENGTH_SHORT).show();
			return;
		}
		// Result keys requested from the login call; they match the keys that the callbacks read
		// from userInfo.
		String[] keysSoap = {
				"USERID",
				"USERNAME",
				"SHOWNAME",
				"SHOPNAME",
				"SHOPID"
		};
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		soapAttrs.put("username", uname);
		soapAttrs.put("password", upwd);

		// Must be set before every attempt, because an earlier attempt may have left the validity
		// callbacks installed on the same LoginUtil.
		mLoginUtil.setSuperfluity(mLoginSuperfluity);
		mLoginUtil.loginAndGetUserInfo(soapAttrs, context, userInfo, keysSoap);
	}
}
