/*
 * Screen where the logged-in user changes the display name or password and binds or unbinds a
 * phone number. onCreate runs initVars, initViews and initVarsAfter in that order. The user id
 * comes from shared preferences, and the name and phone come from the launching intent. Each click
 * disables the pressed control, builds a map of request parameters, registers a success and a
 * failure Superfluity on LoginUtil or UserUtil, and starts the request. The callbacks either
 * re-enable the control, show a dialog, or clear stored login data and return to the login screen.
 * The "绑定"/"解绑" label text on tvPhoneStr and btPhone is what records the current binding state.
 */
package com.telrilio.jiancai.activity;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.login.LoginActivity;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.LoginUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.UserUtil;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

public class ModityPersonalActivity extends Activity implements View.OnClickListener		// 修改个人信息页
{
	private ImageView			ivBack;				// 返回按钮
	private TextView			tvModify, tvUserName, tvPhoneStr;

	private EditText			etShowName, etOldPwd, etNewPwd, etPhone, etVerCode;

	private LinearLayout		llVerCode;			// 包含验证码的 LinearLayout
	private Button				btPhone, btVerCode;	// 绑定电话按钮

	private Context				context;

	/**
	 * Preferences file "Jiancai". It is static, so other classes can reach it. The "id" read here
	 * comes from it, and the whole file is cleared after a successful modify.
	 */
	public static SharedPreferences	sp;

	/**
	 * 通过 Intent 传过来的参数
	 */
	private String				username, showname, phone, id;

	/**
	 * sendPhone holds the trimmed phone text taken when a code is requested. The later bind or
	 * unbind request reuses it, and a successful bind copies it into phone.
	 */
	private String				usname, pwd, nshowname, newpass, rnpass, sendPhone;

	/**
	 * 网络操作封装类
	 */
	private LoginUtil			mLoginUtil;
	/**
	 * toListView is overridden with an empty body, because this screen hands UserUtil no ListView.
	 */
	private UserUtil			mUserUtil;

	/**
	 * 发送验证码、绑定或解绑电话成功的 AlertDialog
	 */
	private AlertDialog			mAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moditymym);
		ExitApplication.getInstance().addActivity(this);
		// initVars must come first: setPhoneStrAndPhone inside initViews reads phone, and setPhone
		// normalises phone before that.
		initVars();								// 初始化全局变量
		initViews();							// 初始化控件 + 传值给控件
		initVarsAfter();						// 初始化 Superfluity 回调
	}

	/******************************************************************************
	 * 方法的实现
	 ******************************************************************************/

	/**
	 * ① 初始化全局变量
	 */
	private void initVars()
	{
		// The application context serves preferences and toasts. Dialogs are built with the
		// activity instead, because an AlertDialog needs an activity window.
		context = getApplication();// 获取应用上下文环境
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		// Falls back to "" when no id is stored. The value is sent as userid or uid in every
		// request.
		id = sp.getString("id", "");

		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		showname = intent.getStringExtra("showname");
		phone = intent.getStringExtra("phone");

		setPhone();

		mLoginUtil = new LoginUtil();// 工具
		mUserUtil = new UserUtil()
		{
			@Override
			public void toListView(SoapObject result, ListView lv)
			{
			}
		};
	}

	/**
	 * ① 初始化全局变量 检测 phone 是否为数字
	 */
	private void setPhone()
	{
		// matches() requires the whole string to be digits, and "[0-9]*" also accepts the empty
		// string. So "" stays "", "13800000000" is kept, and "+86 138" becomes "", which then
		// shows as unbound.
		Pattern pattern = Pattern.compile("[0-9]*"); // 判断是否为数字
		if (!pattern.matcher(phone).matches())
		{
			phone = "";
		}
	}

	/**
	 * ② 初始化控件 + 传值给控件
	 */
	private void initViews()
	{
		// 控件
		ivBack = (ImageView) findViewById(R.id.iv_user_modify_back);
		tvModify = (TextView) findViewById(R.id.tv_user_modify);
		tvUserName = (TextView) findViewById(R.id.tv_user_modify_username);
		tvPhoneStr = (TextView) findViewById(R.id.tv_user_modify_phonestr);
		etShowName = (EditText) findViewById(R.id.et_user_modify_showname);
		etOldPwd = (EditText) findViewById(R.id.et_user_modify_oldpassword);
		etNewPwd = (EditText) findViewById(R.id.et_user_modify_newpassword);
		etPhone = (EditText) findViewById(R.id.et_user_modify_phone);
		btPhone = (Button) findViewById(R.id.tv_user_modify_phone);
		btVerCode = (Button) findViewById(R.id.tv_user_modify_vercode);
		// Placed after the lookups of tvPhoneStr, btPhone and etPhone, which this call writes to.
		setPhoneStrAndPhone();
		// 传值
		tvUserName.setText(username);
		etShowName.setText(showname);
		etPhone.setText(phone);

		// The code box keeps its layout visibility until the phone button is pressed; that press
		// makes it visible.
		llVerCode = (LinearLayout) findViewById(R.id.ll_user_modify_vercode);
		etVerCode = (EditText) findViewById(R.id.et_user_modify_vercode);

		ivBack.setOnClickListener(this);		// 监听
		tvModify.setOnClickListener(this);
		btPhone.setOnClickListener(this);
		btVerCode.setOnClickListener(this);
	}

	/**
	 * ② 初始化控件 + 传值给控件
	 * 设置 phone String 的值 + 设置 etPhone 是否可编辑
	 */
	private void setPhoneStrAndPhone()
	{
		// 如果 phone == "" 没有绑定电话
		if ("".equals(phone))
		{
			// An empty phone means unbound, so the field is editable for typing a new number.
			tvPhoneStr.setText("绑定");
			btPhone.setText("绑定");
			etPhone.setEnabled(true);
		}
		else
		{
			tvPhoneStr.setText("解绑");
			btPhone.setText("解绑");
			// When bound, the field is locked, so the code request and the unbinding use the
			// stored number.
			etPhone.setEnabled(false);
		}
	}

	/**
	 * ③ 初始化 Superfluity
	 */
	private void initVarsAfter()
	{
		// Both code-sending successes show the same dialog, whose OK button re-enables btPhone.
		// The failure callback re-enables btPhone at once.
		mSendBindSuperfluity = new Superfluity()
		{

			@Override
			public void doMoreThings()
			{
				showOkSendDialog();
			}
		};
		mSendUnBindSuperfluity = new Superfluity()
		{

			@Override
			public void doMoreThings()
			{
				showOkSendDialog();
			}
		};
		mFailSendBindSuperfluity = new Superfluity()
		{

			@Override
			public void doMoreThings()
			{
				btPhone.setSelected(false);
				btPhone.setClickable(true);
			}
		};

		// The label passed in becomes the dialog title. The failure callback only re-enables
		// btVerCode so the user can retry.
		mBindSuperfluity = new Superfluity()
		{

			@Override
			public void doMoreThings()
			{
				showOkBindDialog("绑定");
			}
		};
		mUnBindSuperfluity = new Superfluity()
		{

			@Override
			public void doMoreThings()
			{
				showOkBindDialog("解绑");
			}
		};
		mFailBindSuperfluity = new Superfluity()
		{

			@Override
			public void doMoreThings()
			{
				btVerCode.setSelected(false);
				btVerCode.setClickable(true);
			}
		};

		// After a password change, the app opens LoginActivity with the username, clears every
		// saved preference including id with a synchronous commit, and finishes this screen.
		mModifyPwdSuperfluity = new Superfluity()
		{

			@Override
			public void doMoreThings()
			{
				tvModify.setSelected(false);
				tvModify.setClickable(true);

				Intent intent = new Intent(ModityPersonalActivity.this, LoginActivity.class);	// 跳转到登录页面
				intent.putExtra("frommodify", true);
				intent.putExtra("unamefm", username);
				startActivity(intent);

				// 清除保存的登录信息
				sp.edit().clear().commit();

				finish();
			}
		};
		mFailModifyPwdSuperfluity = new Superfluity()
		{

			@Override
			public void doMoreThings()
			{
				tvModify.setSelected(false);
				tvModify.setClickable(true);
			}
		};

		// A display-name change ends the same way as a password change: back to login with saved
		// data cleared.
		mModifySnSuperfluity = new Superfluity()
		{

			@Override
			public void doMoreThings()
			{
				tvModify.setSelected(false);
				tvModify.setClickable(true);

				Intent intent = new Intent(ModityPersonalActivity.this, LoginActivity.class);	// 跳转到登录页面
				intent.putExtra("frommodify", true);
				intent.putExtra("unamefm", username);
				startActivity(intent);

				// 清除保存的登录信息
				sp.edit().clear().commit();

				finish();
			}
		};
		mFailModifySnSuperfluity = new Superfluity()
		{

			@Override
			public void doMoreThings()
			{
				tvModify.setSelected(false);
				tvModify.setClickable(true);
			}
		};
	}

	/**
	 * 发送验证码成功的回调
	 */
	private void showOkSendDialog()
	{
		// btPhone stays disabled until the user presses OK.
		AlertDialog.Builder builder = new AlertDialog.Builder(ModityPersonalActivity.this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("验证码发送成功")
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						btPhone.setSelected(false);
						btPhone.setClickable(true);
					}
				});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	/**
	 * 绑定或解绑电话成功的回调
	 */
	private void showOkBindDialog(String attr)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ModityPersonalActivity.this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(attr + "成功!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						btVerCode.setSelected(false);
						btVerCode.setClickable(true);

						// tvPhoneStr still shows the state from before the request. "解绑" means an
						// unbinding just succeeded, so the fields and phone are emptied; otherwise
						// a bind succeeded and phone takes sendPhone. setPhoneStrAndPhone then
						// flips the labels and editability.
						if ("解绑".equals(tvPhoneStr.getText().toString().trim()))
						{
							etPhone.setText("");
							etVerCode.setText("");
							phone = "";
						}
						else
						{
							phone = sendPhone;
						}
						setPhoneStrAndPhone();
					}
				});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	/**
	 * 实现 OnClickListener 接口使用到的方法
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			/*****************************************************************************
			 * 返回主页
			 *****************************************************************************/
			case R.id.iv_user_modify_back:
				// Opens MainActivity with isfrombuy set; this activity is not finished here.
				Intent intent = new Intent(ModityPersonalActivity.this, MainActivity.class);
				intent.putExtra("isfrombuy", true);
				startActivity(intent);
				break;
			/*****************************************************************************
			 * 编辑 or 保存
			 *****************************************************************************/
			case R.id.tv_user_modify:
				// An empty display name stops the save before any request.
				if (!isShownameNotEmpty())
				{
					return;
				}
				// With both password fields empty only the name is saved. Otherwise canModifyPwd
				// must pass, e.g. old "a" with new "" shows a toast and sends nothing. tvModify is
				// disabled only once a request is actually sent.
				if (isPwdEmpty())
				{
					tvModify.setSelected(true);
					tvModify.setClickable(false);

					modifyUserShowname();		// 修改显示名的方法
				}
				else
				{
					if (canModifyPwd())
					{
						tvModify.setSelected(true);
						tvModify.setClickable(false);

						modifyUserPassword();		// 修改密码的方法
					}
				}
				break;
			/*****************************************************************************
			 * ** 获取短信验证码
			 *****************************************************************************/
			case R.id.tv_user_modify_phone:
				btPhone.setSelected(true);
				btPhone.setClickable(false);

				// The code box is shown even when the empty-phone check below sends nothing.
				llVerCode.setVisibility(View.VISIBLE);		// +验证码框

				// In unbind mode etPhone is disabled and holds the bound number, so that number is
				// the one sent.
				sendPhone = etPhone.getText().toString().trim();
				if ("解绑".equals(btPhone.getText().toString().trim()))
				{
					// 发送解绑电话 1 se
					sendUnBindToPhone();
				}
				else if ("绑定".equals(btPhone.getText().toString().trim()))
				{
					if (!"".equals(etPhone.getText().toString().trim()))
					{
						// 发送绑定电话 0 se
						sendBindToPhone();
					}
					else
					{
						btPhone.setSelected(false);
						btPhone.setClickable(true);
						Toast.makeText(context, "请输入电话", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			/*****************************************************************************
			 * 解绑 or 绑定
			 *****************************************************************************/
			case R.id.tv_user_modify_vercode:
				btVerCode.setSelected(true);
				btVerCode.setClickable(false);

				// btVerCode is disabled first and re-enabled right away when the code is empty.
				// tvPhoneStr always holds one of the two labels, because setPhoneStrAndPhone sets
				// it during initViews.
				if (!"".equals(etVerCode.getText().toString().trim()))
				{
					if ("解绑".equals(tvPhoneStr.getText().toString().trim()))
					{
						unBindToPhone();
					}
					else if ("绑定".equals(tvPhoneStr.getText().toString().trim()))
					{
						BindToPhone();
					}
				}
				else
				{
					btVerCode.setSelected(false);
					btVerCode.setClickable(true);
					Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * 使用到的 逻辑方法
	 */
	private boolean canModifyPwd()
	{
		boolean result = true;
		// Fails when exactly one field is filled. It is only called after isPwdEmpty returned
		// false, so a true result here means both fields are filled.
		if (!"".equals(etOldPwd.getText().toString().trim()) && "".equals(etNewPwd.getText().toString().trim()))
		{
			Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
			result = false;
		}
		else if (!"".equals(etNewPwd.getText().toString().trim()) && "".equals(etOldPwd.getText().toString().trim()))
		{
			Toast.makeText(context, "请输入旧密码", Toast.LENGTH_SHORT).show();
			result = false;
		}
		return result;
	}

	/**
	 * 使用到的 逻辑方法
	 */
	private boolean isPwdEmpty()
	{
		// True only when both trimmed password fields are empty.
		boolean result = true;
		if (!"".equals(etOldPwd.getText().toString().trim()))
		{
			result = false;
		}
		else if (!"".equals(etNewPwd.getText().toString().trim()))
		{
			result = false;
		}
		return result;
	}

	private boolean isShownameNotEmpty()
	{
		boolean result = true;
		if ("".equals(etShowName.getText().toString().trim()))
		{
			Toast.makeText(context, "请输入显示名", Toast.LENGTH_SHORT).show();
			result = false;
		}
		return result;
	}

	/**
	 * These are assigned in initVarsAfter. Each request method registers its success and failure
	 * pair on the shared util object just before sending.
	 */
	private Superfluity	mSendBindSuperfluity;
	private Superfluity	mSendUnBindSuperfluity;
	private Superfluity	mFailSendBindSuperfluity;
	private Superfluity	mBindSuperfluity;
	private Superfluity	mUnBindSuperfluity;
	private Superfluity	mFailBindSuperfluity;
	private Superfluity	mModifyPwdSuperfluity;
	private Superfluity	mFailModifyPwdSuperfluity;
	private Superfluity	mModifySnSuperfluity;
	private Superfluity	mFailModifySnSuperfluity;

	/**
	 * 发送绑定电话的验证码
	 */
	private void sendBindToPhone()
	{
		// The code request for binding sends mode "0"; the unbinding code request sends "1".
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		soapAttrs.put("phone", sendPhone);	// 电话
		soapAttrs.put("mode", "0");		// 0 绑定 1 解绑

		mLoginUtil.setSuperfluity(mSendBindSuperfluity);
		mLoginUtil.setFailSuperfluity(mFailSendBindSuperfluity);
		mLoginUtil.sendBindToPhone(context, soapAttrs);
	}

	private void BindToPhone()
	{
		String code = etVerCode.getText().toString().trim();
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		soapAttrs.put("userid", id);
		soapAttrs.put("phone", sendPhone);
		soapAttrs.put("code", code);
		// The bind request itself sends mode "1", together with the user id, the phone and the
		// trimmed code.
		soapAttrs.put("mode", "1");		// 0 解绑 1 绑定

		mLoginUtil.setSuperfluity(mBindSuperfluity);
		mLoginUtil.setFailSuperfluity(mFailBindSuperfluity);
		mLoginUtil.bindToPhone(context, soapAttrs);
	}

	/**
	 * 发送解绑电话的验证码
	 */
	private void sendUnBindToPhone()
	{
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		soapAttrs.put("phone", sendPhone);	// 电话
		soapAttrs.put("mode", "1");		// 0 绑定 1 解绑

		mLoginUtil.setSuperfluity(mSendUnBindSuperfluity);
		// This shares the bind-send failure callback, since both failures only need btPhone
		// re-enabled.
		mLoginUtil.setFailSuperfluity(mFailSendBindSuperfluity);
		mLoginUtil.sendBindToPhone(context, soapAttrs);
	}

	private void unBindToPhone()
	{
		String code = etVerCode.getText().toString().trim();
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		soapAttrs.put("userid", id);
		soapAttrs.put("phone", sendPhone);
		soapAttrs.put("code", code);
		// The unbind request sends mode "0" and, on success, hands control to mUnBindSuperfluity.
		soapAttrs.put("mode", "0");		// 0 解绑 1 绑定

		mLoginUtil.setSuperfluity(mUnBindSuperfluity);
		mLoginUtil.setFailSuperfluity(mFailBindSuperfluity);
		mLoginUtil.bindToPhone(context, soapAttrs);
	}

	/**
	 * 网络操作
	 */
	private void modifyUserPassword()
	{
		// Sends id as both uid and upuid, and includes the current display name, so a name edit is
		// saved along with the password.
		String pwd = etOldPwd.getText().toString().trim();
		String npwd = etNewPwd.getText().toString().trim();
		String nshowname = etShowName.getText().toString().trim();

		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		soapAttrs.put("uid", id);
		soapAttrs.put("pwd", pwd);
		soapAttrs.put("npwd", npwd);
		soapAttrs.put("nshowname", nshowname);
		soapAttrs.put("upuid", id);

		mUserUtil.setSuperfluity(mModifyPwdSuperfluity);
		mUserUtil.setFailSuperfluity(mFailModifyPwdSuperfluity);
		mUserUtil.modifyUser(context, soapAttrs);
	}

	/**
	 * 网络操作
	 */
	private void modifyUserShowname()
	{
		// Sends only uid and the trimmed display name.
		String showname = etShowName.getText().toString().trim();

		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		soapAttrs.put("uid", id);
		soapAttrs.put("showname", showname);

		mUserUtil.setSuperfluity(mModifySnSuperfluity);
		mUserUtil.setFailSuperfluity(mFailModifySnSuperfluity);
		mUserUtil.modifyUserShowName(context, soapAttrs);
	}
}
