/*
 * Shows the terms-of-service screen and reports the user's choice to the activity that started it
 * for a result. The back icon only finishes, which leaves the default result. The agree text sets
 * result code 1 before finishing, so the caller only has to check for 1.
 */
package com.telrilio.jiancai.activity.register;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.util.ExitApplication;

/**
 * 服务条款界面：点击同意后返回 resultCode 1，RegisterActivity 据此勾选条款
 */
public class ProvisionActivity extends Activity implements View.OnClickListener {
	private ImageView ivBack;
	private TextView tvAgree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_provision);
		ExitApplication.getInstance().addActivity(this);

		ivBack = (ImageView) findViewById(R.id.iv_register_provision_back);
		tvAgree = (TextView) findViewById(R.id.tv_register_provision_agree);
		ivBack.setOnClickListener(this);
		tvAgree.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_register_provision_back://返回，不同意
			finish();
			break;
		case R.id.tv_register_provision_agree://同意条款
			// This must be set before finish() so the caller receives 1 rather than the default
			// result.
			setResult(1);
			finish();
			break;
		default:
			break;
		}
	}
}
