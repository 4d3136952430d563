/*
 * Checks the refusals of register, password reset and personal info: each test fills a form,
 * clicks, waits for the expected toast and then confirms in db() that nothing was written or
 * changed. filledRegister leaves the agreement box unchecked and the code as "000000", so register
 * attempts are refused until a test repairs the fields. register clears old toasts so each wait
 * only matches the toast of its own click. Wrong codes are made by changing the last character of
 * the code actually sent.
 */
package com.telrilio.jiancai.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.telrilio.jiancai.R;
import android.support.v4.app.FragmentTabHost;

import com.telrilio.jiancai.activity.MainActivity;
import com.telrilio.jiancai.activity.ModityPersonalActivity;
import com.telrilio.jiancai.activity.login.LoginActivity;
import com.telrilio.jiancai.activity.register.RegisterActivity;
import com.telrilio.jiancai.activity.register.RegisterForgetPasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The checks register, password reset and personal info rest on */
public class AccountRuleTest extends AccountTestBase {

	/**
	 * Seeds the shop and goes through LoginActivity's register link, so the form belongs to a
	 * fresh RegisterActivity whose agree box is not yet checked.
	 */
	RegisterActivity filledRegister(String user, String shop, String phone) {
		seedShop();
		LoginActivity login = login();
		login.findViewById(R.id.tv_login_register).performClick();
		RegisterActivity reg = next(login, RegisterActivity.class);
		type(reg, R.id.et_register_shop, shop);
		type(reg, R.id.et_register_username, user);
		type(reg, R.id.et_register_password, "pw1");
		type(reg, R.id.et_register_commitpassword, "pw1");
		type(reg, R.id.et_register_showname, "店主");
		type(reg, R.id.et_register_phone, phone);
		type(reg, R.id.et_register_vercode, "000000");
		return reg;
	}

	void register(RegisterActivity reg, String expectedToast) {
		// Without the reset, a toast with the same text left from an earlier click would satisfy
		// the wait before this click had been handled.
		ShadowToast.reset();
		reg.findViewById(R.id.bt_register).performClick();
		waitUntil(() -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerIsRefusedUntilEverythingHolds() {
		// The refusals are met in this order: password mismatch, missing agreement, wrong code,
		// taken username, taken shop name. Each step fixes the previous cause so that the next
		// check is reached.
		RegisterActivity reg = filledRegister("owner", "newshop", "13912345678");
		type(reg, R.id.et_register_commitpassword, "other");
		register(reg, "密码不一致");
		type(reg, R.id.et_register_commitpassword, "pw1");
		register(reg, "您还没有同意条款");
		((com.cengalabs.flatui.views.FlatCheckBox) reg.findViewById(R.id.fcb_register_agree)).setChecked(true);
		reg.findViewById(R.id.bt_register_vercode).performClick();
		confirm("验证码已发送到您手机");
		String sent = lastSms("13912345678");
		// Only the sixth character is changed, so the typed code never equals the sent one:
		// "482910" becomes "482911" and "482915" becomes "482910". This needs a sent code of at
		// least six characters.
		type(reg, R.id.et_register_vercode, sent.substring(0, 5) + (sent.charAt(5) == '0' ? "1" : "0"));
		register(reg, "验证码错误");                       // not the code that was sent
		type(reg, R.id.et_register_username, "boss");
		register(reg, "用户名已存在");
		type(reg, R.id.et_register_username, "owner");
		type(reg, R.id.et_register_shop, "testshop");
		register(reg, "商铺名称已存在");
		// After every refusal no USERS row for owner may exist.
		assertNull(db().first("USERS", "USERNAME", "owner"));
	}

	@Test
	public void verifyCodeIsRefusedForAPhoneAlreadyRegistered() {
		// 13800000000 is the number the seeded boss is expected to hold, so asking for a code must
		// be refused and no SMS row written, which lastSms reports as null.
		RegisterActivity reg = filledRegister("owner", "newshop", "13800000000");
		reg.findViewById(R.id.bt_register_vercode).performClick();
		waitUntil(() -> "该手机号码已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(lastSms("13800000000"));
	}

	@Test
	public void passwordIsResetOnlyForTheBoundPhone() {
		seedShop();
		LoginActivity login = login();
		login.findViewById(R.id.tv_login_forgetpassword).performClick();
		RegisterForgetPasswordActivity fpwd = next(login, RegisterForgetPasswordActivity.class);
		type(fpwd, R.id.et_register_fpwd_username, "boss");
		type(fpwd, R.id.et_register_fpwd_phone, "13999999999");
		fpwd.findViewById(R.id.bt_register_fpwd_ok).performClick();
		// First the user exists but the phone differs, then the user is unknown; after both
		// attempts the seeded password must still be 123456.
		waitUntil(() -> "手机号码与用户绑定的号码不符".equals(ShadowToast.getTextOfLatestToast()));
		type(fpwd, R.id.et_register_fpwd_username, "nobody");
		fpwd.findViewById(R.id.bt_register_fpwd_ok).performClick();
		waitUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("123456", db().first("USERS", "USERNAME", "boss").get("USERPWD"));
	}

	@Test
	public void personalInfoNeedsAValidLicence() {
		MainActivity main = signInExpired();                         // MatchValidTime refuses: not usable
		((FragmentTabHost) main.findViewById(R.id.fth_bottom)).setCurrentTab(1);
		waitUntil(() -> main.findViewById(R.id.Modifymymsg) != null);
		main.findViewById(R.id.Modifymymsg).performClick();
		// The click is refused on the spot, so the toast is checked without waiting and no
		// activity may have been started.
		assertTrue(ShadowToast.showedToast("账号已过期，请购买后使用"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void personalInfoRefusesWrongOldPasswordAndWrongCode() {
		ModityPersonalActivity mod = openPersonal(signIn());
		type(mod, R.id.et_user_modify_oldpassword, "wrong");
		type(mod, R.id.et_user_modify_newpassword, "654321");
		mod.findViewById(R.id.tv_user_modify).performClick();
		// A wrong old password is rejected after an asynchronous check, so the toast is awaited;
		// the stored password stays 123456.
		waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("123456", db().first("USERS", "USERNAME", "boss").get("USERPWD"));

		type(mod, R.id.et_user_modify_oldpassword, "");
		type(mod, R.id.et_user_modify_newpassword, "654321");
		mod.findViewById(R.id.tv_user_modify).performClick();
		// An empty old password is refused at once on the click, so the latest toast is read
		// immediately; without that, the earlier "原密码错误" toast would still be the latest.
		assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());

		mod.findViewById(R.id.tv_user_modify_phone).performClick(); // 解绑: a code is sent
		confirm("验证码发送成功");
		String sent = lastSms("13800000000");
		// Same one-character change as in the register test; the bound number must survive the
		// failed unbind.
		type(mod, R.id.et_user_modify_vercode, sent.substring(0, 5) + (sent.charAt(5) == '0' ? "1" : "0"));
		mod.findViewById(R.id.tv_user_modify_vercode).performClick();
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13800000000", db().first("USERS", "USERNAME", "boss").get("PHONENUMBER"));
	}
}
