package com.telrilio.jiancai.install;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telrilio.jiancai.JobTest;
import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the install, service and stock tests share: an order to work on, stock, the way in from sign-in */
public abstract class InstallStockBase extends JobTest {
	public static final String DAY = "2026-01-05T00:00:00+08:00";

	protected String boss;
	protected Map<String, String> product, order, orderProduct;

	/**
	 * Takes column, value pairs; an odd count throws ArrayIndexOutOfBoundsException on the last
	 * key. LinkedHashMap keeps the columns in the order given.
	 */
	protected static Map<String, String> row(String... kv) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			r.put(kv[i], kv[i + 1]);
		}
		return r;
	}

	/** the shop, a non-customized product 地板 大自然 A1, and order DD001 of customer 张三 holding 3 of it */
	protected void seedOrder() {
		seedShop();
		// USERID of the user "boss"; the rows below use it as the sales and creating user.
		boss = db().first("USERS", "USERNAME", "boss").get("USERID");
		product = db().insert("SPRODUCTS", "SHOPPRODUCTID", row("PRODUCTNAME", "地板", "PRODUCTBRAND", "大自然",
				"PRODUCTMODEL", "A1", "PRODUCTCLASS", "1", "UNITOFMEASURE", "平米", "PRODUCTMEMO", "", "SHOPNAME",
				"testshop", "ISVALID", "1", "STOCKLIMITL", "0", "STOCKLIMITU", "100"));
		Map<String, String> cus = db().insert("CUSTOMERS", "CUSTOMERID", row("CUSTOMERCLASS", "1", "CUSTOMERNAME",
				"张三", "CUSTOMERTEL", "13800000001", "CUSTOMERADDR", "建设路1号", "CUSTOMERAR", "城东", "SALESUSERID",
				boss, "INTPRODUCT", "", "CMEMO", "", "RELCUSTOMERID", "", "CREATETIME", DAY, "CREATEUSERID", boss, "FTIME",
				DAY, "INTTIME", DAY, "SHOPNAME", "testshop", "IDCARD", "", "CSOURCE", "自然进店"));
		order = db().insert("ORDERS", "ORDERID", row("CUSTOMERID", cus.get("CUSTOMERID"), "SALESUSERID", boss,
				"DESIGNER", "", "DESIGNERTEL", "", "CREATETIME", DAY, "CONTACTNAME", "张三", "CONTACTTEL", "13800000001",
				"ORDERMEMO", "", "UPDATETIME", DAY, "ORDERSTATUS", "0", "SHOPNAME", "testshop", "ORDERSERIAL", "DD001",
				"ORDERDATE", DAY, "INSTALLDATE", DAY, "INSTALLAR", "城东", "INSTALLADDR", "建设路1号", "ISVALID", "0"));
		// The order holds 3 at 100 each, so its total is 300.
		orderProduct = db().insert("ORDERPRODUCTS", "ORDERPRODID", row("ORDERID", order.get("ORDERID"), "SHOPPRODID",
				product.get("SHOPPRODUCTID"), "PRODAMOUNT", "3", "OPPRICE", "100", "SHOPNAME", "testshop", "OPMEMO", ""));
	}

	/** a stock house in use; with amount > 0 also that many of the product in it */
	protected Map<String, String> stock(String house, int amount) {
		Map<String, String> h = db().insert("STOCKHOUSES", "STOCKID", row("SHOPNAME", "testshop", "STOCKNAME", house,
				"SMEMO", "", "STOCKSTATUS", "1"));
		// With amount 0 or less there is no PRODSTOCK row, and amountIn then gives 0.
		if (amount > 0) {
			db().insert("PRODSTOCK", "PRODSTOCKID", row("SHOPNAME", "testshop", "SHOPPRODID",
					product.get("SHOPPRODUCTID"), "STOCKID", h.get("STOCKID"), "STOCKAMOUNT", Integer.toString(amount),
					"STOCKMEMO", "", "STOCKDES", ""));
		}
		return h;
	}

	/**
	 * The amount of the first PRODSTOCK row of the house, or 0 when it has none; later rows are
	 * never counted.
	 */
	protected int amountIn(Map<String, String> house) {
		for (Map<String, String> ps : db().where("PRODSTOCK", "STOCKID", house.get("STOCKID"))) {
			return Integer.parseInt(ps.get("STOCKAMOUNT"));
		}
		return 0;
	}

	/** signs in, sets whether the shop is a paid one (only a test sets it) and opens an entry of 管理 */
	protected <T extends Activity> T open(int entry, Class<T> screen, boolean paid) {
		final MainActivity main = signIn();
		// commit writes synchronously, so the flag is in place before the entry is clicked.
		RuntimeEnvironment.getApplication().getSharedPreferences("Jiancai", Context.MODE_PRIVATE).edit()
				.putBoolean("isavailable", paid).commit();
		main.findViewById(entry).performClick();
		// The entry's screen must have been started before next is asked for it.
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		return next(main, screen);
	}

	/** hands the result of the finished callee back to the caller that started it */
	protected void back(Activity callee, Activity caller) {
		// A callee still running has no result to hand back, so fail with its name.
		assertTrue(callee.getClass().getSimpleName() + " not finished", callee.isFinishing());
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
	}

	/** the values of a column in a list */
	protected static List<String> column(ListView lv, String key) {
		List<String> values = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		// A null adapter gives an empty list. Rows that are not maps are skipped, so a list of
		// plain strings yields nothing.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof Map) {
				// A missing key adds null; a non-String value throws ClassCastException.
				values.add((String) ((Map<?, ?>) a.getItem(i)).get(key));
			}
		}
		return values;
	}

	protected static int count(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** the list of the drop-down shown last (R.id.lv_order_search_popupwidow, lv_items_stock ...) */
	protected static ListView popupList(int id) {
		// Only the latest popup window can be read; an earlier one is out of reach.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** clicks the button of the dialog shown last */
	protected static void dialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Runs the work the click posted to the main looper before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static boolean dialogTitled(String title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// False when no dialog was shown or the last one is dismissed.
		return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle().toString());
	}

	/** clicks the swipe-menu item of a list row */
	protected static void swipeMenu(ListView lv, int row, int item) {
		// Builds a fresh row view from the adapter rather than taking the one on screen. The cast
		// expects rows wrapped in SwipeMenuLayout.
		View v = lv.getAdapter().getView(row, null, lv);
		((com.telrilio.swipemenulistview.SwipeMenuLayout) v).getMenuView().getChildAt(item).performClick();
	}
}
