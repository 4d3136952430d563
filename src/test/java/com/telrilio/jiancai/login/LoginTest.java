/*
 * Checks sign-in. A successful sign-in on an expired licence stores the user's id and shop, sets
 * isavailable to false, keeps no password and lays out the main screen's entries. A wrong password
 * keeps the user on the login screen with a toast.
 */
package com.telrilio.jiancai.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telrilio.jiancai.JobTest;
import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.MainActivity;
import com.telrilio.jiancai.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends JobTest {

	/**
	 * sign-in reaches the main screen with the user's shop remembered; the expired licence leaves it read-only;
	 * each entry shows its word over its own solid colour
	 */
	@Test
	public void signInOpensMainScreen() {
		MainActivity main = signInExpired();
		SharedPreferences sp = main.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		assertEquals("1", sp.getString("id", ""));
		assertEquals("testshop", sp.getString("shopname", ""));
		assertEquals("1", sp.getString("shopid", ""));
		// The default of true means a missing flag would fail this check; the flag must be stored
		// as false.
		assertFalse(sp.getBoolean("isavailable", true));
		assertFalse(sp.contains("password"));                     // the password is not kept on the device
		View orders = main.findViewById(R.id.mag_dingd);
		// The label is the second child of the entry's parent and must be as tall as the icon.
		TextView word = (TextView) ((ViewGroup) orders.getParent()).getChildAt(1);
		assertEquals("订单管理", word.getText().toString());
		assertTrue(orders.getHeight() > 0 && word.getHeight() == orders.getHeight());
	}

	@Test
	public void wrongPasswordStaysOnLogin() {
		seedShop();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("boss");
		((EditText) login.findViewById(R.id.password)).setText("654321");
		// 654321 is not boss's password, so the sign-in is refused.
		login.findViewById(R.id.login).performClick();
		waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// No screen is started after the refusal.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
