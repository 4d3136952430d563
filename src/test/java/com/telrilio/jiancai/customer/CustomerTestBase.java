/*
 * Shared setup for the customer tests. customer writes a full CUSTOMERS row for boss in testshop;
 * open signs in once per test, sets the paid flag and opens a 管理 entry; and column, text and type
 * read and fill views. The main field keeps the signed-in MainActivity, so later opens in the same
 * test reuse it.
 */
package com.telrilio.jiancai.customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telrilio.jiancai.JobTest;
import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.MainActivity;
import com.telrilio.jiancai.activity.customer.CustomerMagActivity;
import com.telrilio.jiancai.entity.OrderCustomer;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** what the customer and follow-up tests share: stored customers, the way in, list and text reading */
abstract class CustomerTestBase extends JobTest {
	/**
	 * In-shop, intent and creation time for every customer, unless a test passes a different
	 * in-shop time.
	 */
	static final String DAY = "2026-01-05T00:00:00+08:00";

	/** a customer of boss in testshop: class "0" intent, "1" order */
	Map<String, String> customer(String name, String cls, String ftime) {
		// Needs boss in USERS; returns the inserted row, from which tests read the new CUSTOMERID.
		Map<String, String> r = new LinkedHashMap<String, String>();
		String boss = db().first("USERS", "USERNAME", "boss").get("USERID");
		String[][] cols = { { "CUSTOMERCLASS", cls }, { "CUSTOMERNAME", name }, { "CUSTOMERTEL", "13800000000" },
				{ "CUSTOMERADDR", "建设路1号" }, { "CUSTOMERAR", "城东" }, { "SALESUSERID", boss },
				{ "INTPRODUCT", "地板,大自然,A1" }, { "CMEMO", "" }, { "RELCUSTOMERID", "" }, { "CREATETIME", DAY },
				{ "CREATEUSERID", boss }, { "FTIME", ftime }, { "INTTIME", DAY }, { "SHOPNAME", "testshop" },
				{ "IDCARD", "1980-5-6" }, { "CSOURCE", "自然进店" } };
		for (String[] c : cols) {
			r.put(c[0], c[1]);
		}
		return db().insert("CUSTOMERS", "CUSTOMERID", r);
	}

	MainActivity main;

	/** signs in, sets whether the account is a paid one (only a test sets it) and opens a 管理 entry */
	<T extends Activity> T open(int entry, Class<T> screen, boolean paid) {
		// Signs in only on the first open in a test; later calls reuse the same main screen.
		if (main == null) {
			main = signIn();
		}
		// Written on every call after sign-in, so it overrides the isavailable value that
		// LoginActivity stored while signing in.
		RuntimeEnvironment.getApplication().getSharedPreferences("Jiancai", Context.MODE_PRIVATE).edit()
				.putBoolean("isavailable", paid).commit();
		main.findViewById(entry).performClick();
		// Waits until the entry has started a screen before moving to it.
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		return next(main, screen);
	}

	CustomerMagActivity openCustomers(boolean paid) {
		return open(R.id.mag_kehu, CustomerMagActivity.class, paid);
	}

	static List<String> column(ListView lv, String key) {
		List<String> values = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		// A missing adapter gives an empty list; rows that are neither maps nor OrderCustomer are
		// skipped, and OrderCustomer rows give their name whatever key is asked.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof Map) {
				values.add((String) ((Map<?, ?>) a.getItem(i)).get(key));
			} else if (a.getItem(i) instanceof OrderCustomer) {          // rows of the older list loads: their names
				values.add(((OrderCustomer) a.getItem(i)).getName());
			}
		}
		return values;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

}
