package com.telrilio.jiancai.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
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

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the account tests share: typing, the stand-in's sent texts, dialogs, signing in as another user */
public abstract class AccountTestBase extends JobTest {

	protected static Map<String, String> row(String... kv) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			r.put(kv[i], kv[i + 1]);
		}
		return r;
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** the last text the stand-in would have sent to the phone (it can't send SMS) */
	protected String lastSms(String phone) {
		List<Map<String, String>> sent = db().where("SMS", "PHONE", phone);
		return sent.isEmpty() ? null : sent.get(sent.size() - 1).get("CONTENT");
	}

	/** waits for a new alert dialog titled so, and clicks its positive button */
	protected void confirm(final String title) {
		waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle().toString());
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();                 // the click reaches the listener through the looper
	}

	protected LoginActivity login() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** signs in through LoginActivity's UI with other credentials */
	protected MainActivity signInAs(String name, String pwd) {
		LoginActivity login = login();
		type(login, R.id.username, name);
		type(login, R.id.password, pwd);
		login.findViewById(R.id.login).performClick();
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, MainActivity.class);
	}

	/** Me tab -> 修改个人信息 */
	protected ModityPersonalActivity openPersonal(MainActivity main) {
		((FragmentTabHost) main.findViewById(R.id.fth_bottom)).setCurrentTab(1);
		waitUntil(() -> main.findViewById(R.id.tv_fragme_username) != null
				&& ((TextView) main.findViewById(R.id.tv_fragme_username)).getText().length() > 0);
		main.findViewById(R.id.Modifymymsg).performClick();
		return next(main, ModityPersonalActivity.class);
	}
}
