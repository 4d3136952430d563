package com.telrilio.jiancai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.telrilio.jiancai.activity.MainActivity;
import com.telrilio.jiancai.activity.login.LoginActivity;
import com.telrilio.jiancai.util.PATH;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.tempuri.DataWebService;
import org.tempuri.Store;

/** Base of the job tests: the web-service stand-in on a loopback port, emptied before each test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public abstract class JobTest {
	protected static DataWebService server;

	@Before
	public void pointAtServer() throws IOException {
		// Started once per test JVM. Every test then starts from an empty store, with the app
		// pointed at the server's URL.
		if (server == null) {
			server = new DataWebService();
			server.start();
		}
		server.store().clear();
		PATH.PATH = server.url();
	}

	protected Store db() {
		return server.store();
	}

	/** idles the main looper (AsyncTask results) until done holds; fails after ~30 s (a loaded machine is slow) */
	protected void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// Idling runs posted onPostExecute callbacks; the 20 ms sleep gives background threads
			// time between checks.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition not reached in 30 s");
	}

	/** sets the date picker shown last to the day and confirms it */
	protected void pickDate(int year, int month, int day) {
		// Idle first so the dialog opened by the last click is shown. month is 0-based, as in
		// DatePicker.
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
	}

	/** clicks the view of that id in the popup window shown last */
	protected static void clickInPopup(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** the shop "testshop" with its owner "boss"/"123456" (all rights): the rows of the stand-in's seed file */
	protected void seedShop() {
		try {
			DataWebService.load(db(), new File("stubs/org/tempuri/seed.txt"));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * signs in as "boss" through LoginActivity and returns MainActivity; the test itself then marks the account
	 * available, so that the job begins behind the expiry check (MatchValidTime), which the stand-in always refuses
	 */
	protected MainActivity signIn() {
		MainActivity main = signInExpired();
		// commit writes synchronously, so the flag is stored before the test goes on.
		main.getSharedPreferences("Jiancai", Context.MODE_PRIVATE).edit().putBoolean("isavailable", true).commit();
		return main;
	}

	/** signs in as "boss" through LoginActivity (seeding the shop when absent) and returns the started MainActivity */
	protected MainActivity signInExpired() {
		// Seeds only when boss is absent; since the store is cleared before each test, this
		// normally seeds.
		if (db().first("USERS", "USERNAME", "boss") == null) {
			seedShop();
		}
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("boss");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		// Login completes on a background reply, so wait for the start request before reading it.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, MainActivity.class);
	}

	/** builds the activity that from started last (with its intent) and returns it */
	protected <T extends Activity> T next(Activity from, Class<T> expected) {
		// This consumes the intent, so a later call sees the next started activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// Built with the started intent so its extras reach the new activity.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}
}
