/*
 * Runs the forgotten-password screen: the OK tap checks that the username and phone are filled,
 * disables the button and passes both to LoginUtil.getForgetPwd. Before the request, it installs
 * two Superfluity callbacks on mLoginUtil. The one given to setSuperfluity shows a "密码已发送到您手机"
 * dialog whose OK opens LoginActivity, and the one given to setFailSuperfluity re-enables the OK
 * button.
 */
package com.telrilio.jiancai.activity.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.login.LoginActivity;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.LoginUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.HashMap;

public class RegisterForgetPasswordActivity extends Activity implements View.OnClickListener {
	// 声明变量
	private Context context;
	// 界面元素
	private EditText etUserName,etPhone;
	private ImageView ivBack;
	private Button btOk;
    /**
     * Holds the dialog last shown by showOkDialog.
     */
    private AlertDialog mAlertDialog;
    //声明工具类变量
    private LoginUtil mLoginUtil;
    //声明进程
    private Superfluity mPwdSuperfluity,mFailPwdSuperfluity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_forgetpwd);

		//Activity也会放到队列中做统一管理
		ExitApplication.getInstance().addActivity(this);

        // context and mLoginUtil are set before the views get listeners, because the click path
        // uses both.
        initVars();
		initViews();
        initVarsAfter();
	}
    /**
     * 变量初始化
     */
    private void initVars(){
        context = getApplicationContext();
        mLoginUtil = new LoginUtil();
    }

	/**
	 * 组件初始化，获得组件
	 */
	private void initViews(){
		ivBack = (ImageView) findViewById(R.id.iv_register_fpwd_back);
		etUserName = (EditText) findViewById(R.id.et_register_fpwd_username);
		etPhone = (EditText) findViewById(R.id.et_register_fpwd_phone);
		btOk = (Button) findViewById(R.id.bt_register_fpwd_ok);
		
		setListeners();
	}
	/**
	 * 添加Listener
	 */
	private void setListeners(){
		ivBack.setOnClickListener(this);
		btOk.setOnClickListener(this);
	}

    /**
     * 变量初始化
     */
    private void initVarsAfter(){
        //修改密码的Supperfluity
        mPwdSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                //弹出确定密码已发送到您手机的Dialog
                showOkDialog();
            }
        };
        //没有修改密码的Superfluity
        mFailPwdSuperfluity = new Superfluity() {
            @Override
            public void doMoreThings() {
                // Undoes the selected, unclickable state set in onClick so the request can be sent
                // again.
                btOk.setSelected(false);
                btOk.setClickable(true);
            }
        };
    }
    /**
     * 弹出确定密码已发送到您手机的Dialog
     */
    private void showOkDialog(){
        // Uses the activity, not the application context, because a dialog needs an activity
        // window.
        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterForgetPasswordActivity.this,android.app.AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("密码已发送到您手机")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    // LoginActivity is started on top; this screen is not finished and its OK
                    // button stays disabled.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //实现确定，跳转到登录界面
                        startActivity(new Intent(RegisterForgetPasswordActivity.this, LoginActivity.class));

                    }
                });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_register_fpwd_back://返回
			finish();
			break;
		case R.id.bt_register_fpwd_ok://确定
			//判断输入栏是否为空
			if(isNotEmpty()){
                // Setting the button unclickable before the request stops further taps until the
                // fail callback restores it.
                btOk.setSelected(true);
                btOk.setClickable(false);
                getForgetPwd();
            }
			break;
		default:
			break;
		}
	}
	/**
	 * 找回密码
	 */
	private void getForgetPwd(){
		String username = etUserName.getText().toString().trim();
		String phone = etPhone.getText().toString().trim();

		HashMap<String,String> soapAttrs = new HashMap<String,String>();
		// Keys and values are parallel arrays paired by index, so both must keep the same length
		// for the loop.
		String[] soapAttrsKey = { "username","phone" };
		String[] soapAttrsValue = { username,phone };
		int steps = soapAttrsKey.length;
		for(int i = 0;i<steps;i++){
			soapAttrs.put(soapAttrsKey[i], soapAttrsValue[i]);
		}

        mLoginUtil.setSuperfluity(mPwdSuperfluity);
        mLoginUtil.setFailSuperfluity(mFailPwdSuperfluity);
        mLoginUtil.getForgetPwd(context,soapAttrs);
	}
	/**
	 * 判断输入栏是否为空
	 */
	private boolean isNotEmpty(){
        // Both fields are trimmed, so spaces alone count as empty; only presence is checked, not
        // the eleven-digit phone format used on the sign-up screen.
        boolean nopass = true;
		if("".equals(etUserName.getText().toString().trim())){
			Toast.makeText(context, "请输入用户名称", Toast.LENGTH_SHORT).show();
			nopass = false;
        }else {
            if("".equals(etPhone.getText().toString().trim())){
                Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
                nopass = false;
            }
        }
        return nopass;
    }
}
