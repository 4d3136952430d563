/*
 * Drives the account screens end to end under Robolectric: signing out from the main screen,
 * registering a new shop, resetting a forgotten password and editing personal details. Each test
 * clicks and types into real views, moves between screens with next and waits with waitUntil for
 * background work. It passes dialog texts to confirm and takes codes and passwords for a phone
 * number from lastSms. Results are checked against the "Jiancai" preferences and the rows in db().
 */
package com.telrilio.jiancai.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.TextView;

import com.telrilio.jiancai.JobTest;
import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.MainActivity;
import com.telrilio.jiancai.activity.ModityPersonalActivity;
import com.telrilio.jiancai.activity.buy.BuyingAgentActivity;
import com.telrilio.jiancai.activity.login.LoginActivity;
import com.telrilio.jiancai.activity.register.ProvisionActivity;
import com.telrilio.jiancai.activity.register.RegisterActivity;
import com.telrilio.jiancai.activity.register.RegisterForgetPasswordActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign out, register, forgotten password, personal info */
public class AccountJobTest extends AccountTestBase {

	@Test
	public void signOutGoesBackToLogin() {
		MainActivity main = signIn();
		((FragmentTabHost) main.findViewById(R.id.fth_bottom)).setCurrentTab(1);
		// The exit button is on tab 1 and exists only once that tab's content is attached, hence
		// the wait.
		waitUntil(() -> main.findViewById(R.id.exit) != null);
		main.findViewById(R.id.exit).performClick();
		next(main, LoginActivity.class);
		// An empty id means the signed-in user has been cleared from the preferences.
		assertEquals("", main.getSharedPreferences("Jiancai", Context.MODE_PRIVATE).getString("id", ""));
	}

	@Test
	public void registerNewShopAfterAgreeingThenSignIn() {
		seedShop();
		LoginActivity login = login();
		login.findViewById(R.id.tv_login_register).performClick();
		RegisterActivity reg = next(login, RegisterActivity.class);
		type(reg, R.id.et_register_shop, "newshop");
		type(reg, R.id.et_register_username, "owner");
		type(reg, R.id.et_register_password, "pw1");
		type(reg, R.id.et_register_commitpassword, "pw1");
		type(reg, R.id.et_register_showname, "店主");
		type(reg, R.id.et_register_phone, "13912345678");
		reg.findViewById(R.id.bt_register_vercode).performClick();
		// lastSms for the same number supplies the code that the screen asked to send.
		confirm("验证码已发送到您手机");
		type(reg, R.id.et_register_vercode, lastSms("13912345678"));

		reg.findViewById(R.id.tv_register_provision).performClick();
		ProvisionActivity prov = next(reg, ProvisionActivity.class);
		prov.findViewById(R.id.tv_register_provision_agree).performClick();
		// Agreeing closes the provision screen; the test then hands its result code back to the
		// register screen itself.
		assertTrue(prov.isFinishing());
		shadowOf(reg).receiveResult(new Intent(reg, ProvisionActivity.class), shadowOf(prov).getResultCode(), null);

		reg.findViewById(R.id.bt_register).performClick();
		confirm("注册成功");
		// Waits for the register screen to start its next screen, then checks that this screen's
		// intent carries isFirstBuy as true.
		waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);
		Intent agent = shadowOf(reg).peekNextStartedActivity();
		assertTrue(agent.getBooleanExtra("isFirstBuy", false));
		next(reg, BuyingAgentActivity.class);
		// Registering must not leave a password in the preferences either.
		assertFalse(reg.getSharedPreferences("Jiancai", Context.MODE_PRIVATE).contains("password"));

		// Signing in as the new owner shows that the account was created with the typed shop.
		MainActivity main = signInAs("owner", "pw1");
		assertEquals("newshop", main.getSharedPreferences("Jiancai", Context.MODE_PRIVATE).getString("shopname", ""));
	}

	@Test
	public void resetForgottenPasswordThenSignIn() {
		seedShop();
		LoginActivity login = login();
		login.findViewById(R.id.tv_login_forgetpassword).performClick();
		RegisterForgetPasswordActivity fpwd = next(login, RegisterForgetPasswordActivity.class);
		type(fpwd, R.id.et_register_fpwd_username, "boss");
		type(fpwd, R.id.et_register_fpwd_phone, "13800000000");
		fpwd.findViewById(R.id.bt_register_fpwd_ok).performClick();
		confirm("密码已发送到您手机");
		// After the confirm the screen returns to login; the text sent by SMS must equal the new
		// stored password, and that password then signs in.
		next(fpwd, LoginActivity.class);
		String pwd = lastSms("13800000000");
		assertEquals(pwd, db().first("USERS", "USERNAME", "boss").get("USERPWD"));
		signInAs("boss", pwd);
	}

	@Test
	public void changeShowName() {
		ModityPersonalActivity mod = openPersonal(signIn());
		type(mod, R.id.et_user_modify_showname, "大老板");
		mod.findViewById(R.id.tv_user_modify).performClick();
		// Saving finishes the screen and starts another with frommodify set to true;
		// getNextStartedActivity reads that intent.
		waitUntil(mod::isFinishing);
		Intent back = shadowOf(mod).getNextStartedActivity();
		assertTrue(back.getBooleanExtra("frommodify", false));
		assertEquals("大老板", db().first("USERS", "USERNAME", "boss").get("SHOWNAME"));
	}

	@Test
	public void bindNewPhoneAndChangePassword() {
		seedShop();
		// Clearing the stored phone makes boss start with no bound number.
		db().first("USERS", "USERNAME", "boss").put("PHONENUMBER", "");
		ModityPersonalActivity mod = openPersonal(signIn());
		type(mod, R.id.et_user_modify_phone, "13911112222");
		mod.findViewById(R.id.tv_user_modify_phone).performClick();
		confirm("验证码发送成功");
		type(mod, R.id.et_user_modify_vercode, lastSms("13911112222"));
		mod.findViewById(R.id.tv_user_modify_vercode).performClick();
		confirm("绑定成功!");
		assertEquals("13911112222", db().first("USERS", "USERNAME", "boss").get("PHONENUMBER"));

		// 123456 must be boss's current password for the change to succeed; the new password is
		// then checked in the USERS row.
		type(mod, R.id.et_user_modify_oldpassword, "123456");
		type(mod, R.id.et_user_modify_newpassword, "654321");
		mod.findViewById(R.id.tv_user_modify).performClick();
		waitUntil(mod::isFinishing);
		assertEquals("654321", db().first("USERS", "USERNAME", "boss").get("USERPWD"));
	}
}
