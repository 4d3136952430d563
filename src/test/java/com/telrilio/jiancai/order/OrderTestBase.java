/*
 * Gives the order tests their shared setup and screen helpers. Products and customers are written
 * straight into the test database, while orders go through static methods of Orders, called by
 * name through reflection. The screen helpers drive the app under Robolectric: openOrders signs in
 * once and keeps the main screen in main, then openDetail and addProduct move from screen to
 * screen with next, pick and dialog. Lists, popups and dialogs fill in after background work, so
 * most steps first wait with waitUntil.
 */
package com.telrilio.jiancai.order;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telrilio.jiancai.JobTest;
import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.MainActivity;
import com.telrilio.jiancai.activity.order.OrderAddActivity;
import com.telrilio.jiancai.activity.order.OrderAddProductActivity;
import com.telrilio.jiancai.activity.order.OrderDetailActivity;
import com.telrilio.jiancai.activity.order.OrderMagNewActivity;
import com.telrilio.swipemenulistview.SwipeMenuLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.tempuri.Call;
import org.tempuri.Orders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** what the order tests share: stored products, customers and orders, the way in, lists, popups and dialogs */
abstract class OrderTestBase extends JobTest {
	/**
	 * Signed-in main screen, kept across openOrders calls so a test signs in only once; null until
	 * the first call.
	 */
	MainActivity main;

	/**
	 * Looked up anew on each call; customer and order stamp this id as creator and salesperson.
	 */
	String boss() {
		return db().first("USERS", "USERNAME", "boss").get("USERID");
	}

	/** a shop product; a customized one ("0") has the feature 颜色 */
	String product(String name, String brand, String model, String cls) {
		// LinkedHashMap keeps the columns in the order of cols.
		Map<String, String> p = new LinkedHashMap<String, String>();
		String[][] cols = { { "SHOPNAME", "testshop" }, { "PRODUCTCLASS", cls }, { "PRODUCTNAME", name },
				{ "PRODUCTBRAND", brand }, { "PRODUCTMODEL", model }, { "UNITOFMEASURE", "件" },
				{ "PRODUCTMEMO", "" }, { "ISVALID", "1" }, { "STOCKLIMITU", "100" }, { "STOCKLIMITL", "1" } };
		for (String[] c : cols) {
			p.put(c[0], c[1]);
		}
		// insert returns the stored row, and its SHOPPRODUCTID is what the feature row below
		// points to.
		String id = db().insert("SPRODUCTS", "SHOPPRODUCTID", p).get("SHOPPRODUCTID");
		// This compares against the stored class code, not the 定制 label that addProduct picks; any
		// other code gets no feature row.
		if ("0".equals(cls)) {
			Map<String, String> f = new LinkedHashMap<String, String>();
			f.put("SHOPPRODUCTID", id);
			f.put("SHOPNAME", "testshop");
			f.put("FEATURENAME", "颜色");
			f.put("FEATUREDES", "");
			db().insert("PRODFEATURES", "FEATUREID", f);
		}
		return id;
	}

	/** an order customer of boss */
	String customer(String name) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		String[][] cols = { { "CUSTOMERCLASS", "1" }, { "CUSTOMERNAME", name }, { "CUSTOMERTEL", "13800000000" },
				{ "CUSTOMERADDR", "建设路1号" }, { "CUSTOMERAR", "城东" }, { "SALESUSERID", boss() },
				{ "INTPRODUCT", "" }, { "CMEMO", "" }, { "RELCUSTOMERID", "" }, { "CREATETIME", "2026-01-05T00:00:00+08:00" },
				{ "CREATEUSERID", boss() }, { "FTIME", "2026-01-05T00:00:00+08:00" }, { "INTTIME", "2026-01-05T00:00:00+08:00" },
				{ "SHOPNAME", "testshop" }, { "IDCARD", "1980-5-6" }, { "CSOURCE", "自然进店" } };
		for (String[] c : cols) {
			r.put(c[0], c[1]);
		}
		// Each call stores a new customer, even for a name already stored.
		return db().insert("CUSTOMERS", "CUSTOMERID", r).get("CUSTOMERID");
	}

	/**
	 * Calls the Orders method of that name, which must take a single Call, and returns info from
	 * the first row of its reply. keyValues holds name/value pairs: ("orderid", "7") becomes
	 * orderid=7. A later duplicate name overwrites an earlier one, and an odd count throws
	 * ArrayIndexOutOfBoundsException before any call.
	 */
	String call(String method, String... keyValues) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		try {
			Object reply = Orders.class.getMethod(method, Call.class).invoke(null, new Call(method, params, db()));
			// getDeclaredField with setAccessible reads rows even when it is private, but only if
			// the reply's own class declares it.
			java.lang.reflect.Field rows = reply.getClass().getDeclaredField("rows");
			rows.setAccessible(true);
			return ((List<Map<String, String>>) rows.get(reply)).get(0).get("info");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** an order of customer name with amount x price of a shop product, stored as the stand-in stores it */
	String order(String name, String productId, String amount, String price) {
		// The info of CreateOrderNew is taken as the new order id; each call also stores a fresh
		// customer, so two orders for one name belong to two customers.
		String id = call("CreateOrderNew", "customerid", customer(name), "salesuserid", boss(), "createuserid", boss(),
				"shopname", "testshop", "orderdate", "2026-1-5", "installdate", "2026-1-20", "designer", "王设计",
				"contactname", name, "contacttel", "13800000000", "installaddr", "幸福路2号");
		// The reply of this call is not checked.
		call("AddNewProductForOrder", "orderid", id, "shopproductid", productId, "sclass", "1", "shopname",
				"testshop", "amount", amount, "money", price, "memo", "");
		return id;
	}

	/** in the add-product screen: class, name, brand, model, then price and amount; returns its result to add */
	void addProduct(OrderAddActivity add, String cls, String name, String price, String num) {
		click(add, R.id.tv_order_add_addproduct);
		OrderAddProductActivity pro = next(add, OrderAddProductActivity.class);
		click(pro, R.id.ttv_order_addpro_proclass);
		// Each pick waits for the popup that the click just before it opened, so the click and
		// pick pairs must stay in this order.
		pick(cls);
		click(pro, R.id.ttv_order_addpro_proname);
		pick(name);
		click(pro, R.id.ttv_order_addpro_probrand);
		// Brand and model are fixed, so the product stored under name must carry this brand and
		// model A1, or the pick waits for a choice that never appears.
		pick("大自然");
		click(pro, R.id.ttv_order_addpro_promodel);
		pick("A1");
		if ("定制".equals(cls)) {
			final ListView features = pro.findViewById(R.id.lv_order_add_profeature);
			// Exactly one feature row is expected, the single feature that product stores for a
			// class-0 product.
			waitUntil(() -> features.getAdapter() != null && features.getAdapter().getCount() == 1);
			clickRow(features, 0);
			AlertDialog d = dialog();
			((EditText) shadowOf(d).getView()).setText("红色");
			d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// Lets the dialog's click handling run before price and amount are typed.
			idle();
		}
		type(pro, R.id.et_order_addpro_proprice, price);
		type(pro, R.id.et_order_addpro_pronum, num);
		click(pro, R.id.tv_order_addpro_submit);
		assertTrue(pro.isFinishing());
		// Robolectric does not pass a finished activity's result to its caller, so the result code
		// and intent go to the add screen by hand, under request code 3.
		shadowOf(add).callOnActivityResult(3, shadowOf(pro).getResultCode(), shadowOf(pro).getResultIntent());
	}

	/** signs in, sets whether the account is a paid one (only a test sets it) and opens 订单管理 */
	OrderMagNewActivity openOrders(boolean paid) {
		if (main == null) {
			main = signIn();
		}
		// commit writes synchronously, so the flag is stored before the click below.
		RuntimeEnvironment.getApplication().getSharedPreferences("Jiancai", Context.MODE_PRIVATE).edit()
				.putBoolean("isavailable", paid).commit();
		main.findViewById(R.id.mag_dingd).performClick();
		// The screen may be started only after background work; peek leaves the started intent in
		// place for next.
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		return next(main, OrderMagNewActivity.class);
	}

	/** opens the detail of the only listed order */
	OrderDetailActivity openDetail(OrderMagNewActivity mag) {
		final ListView lv = mag.findViewById(R.id.lv_orders);
		// count leaves out footers, so this waits for exactly one order row and keeps waiting
		// while there are more.
		waitUntil(() -> count(lv) == 1);
		clickRow(lv, 0);
		return next(mag, OrderDetailActivity.class);
	}

	static List<String> column(ListView lv, String key) {
		List<String> values = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		// A list without an adapter gives an empty list; items that are not Maps, such as footer
		// data, are skipped.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof Map) {
				values.add((String) ((Map<?, ?>) a.getItem(i)).get(key));
			}
		}
		return values;
	}

	static int count(ListView lv) {
		// The adapter's count includes footer views: 3 rows plus a load-more footer gives 4 - 1 =
		// 3.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** clicks row i of a list */
	static void clickRow(ListView lv, int i) {
		// The row view is built fresh from the adapter, and the position also serves as the item
		// id, so a listener reading the id gets i rather than getItemId.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	/** clicks the swipe-menu button index of row i */
	static void clickMenu(ListView lv, int i, int index) {
		SwipeMenuLayout row = (SwipeMenuLayout) lv.getAdapter().getView(i, null, lv);
		// The rows must be SwipeMenuLayout views; index counts the menu buttons from 0.
		row.getMenuView().getChildAt(index).performClick();
	}

	/** picks the item whose text is choice in the latest popup list (waits for it to load) */
	void pick(final String choice) {
		// The latest popup the application showed, so the click that opens it must come right
		// before.
		final PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final ListView lv = (ListView) pw.getContentView().findViewById(R.id.lv_order_search_popupwidow);
		waitUntil(() -> lv.getAdapter() != null && items(lv).contains(choice));
		// indexOf takes the first item with that text, so when texts repeat only the first is
		// clicked.
		clickRow(lv, items(lv).indexOf(choice));
	}

	static List<String> items(ListView lv) {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Compares each item's toString, so the adapter must be set and its items non-null.
			values.add(lv.getAdapter().getItem(i).toString());
		}
		return values;
	}

	/** the latest alert dialog (after idling) */
	AlertDialog dialog() {
		// The one-element array lets the lambda store what it finds; a dialog already shown is
		// returned at once, without waiting.
		final AlertDialog[] latest = { ShadowAlertDialog.getLatestAlertDialog() };
		if (latest[0] == null) {                                   // idling could show a later (progress) dialog
			waitUntil(() -> (latest[0] = ShadowAlertDialog.getLatestAlertDialog()) != null);
		}
		return latest[0];
	}

	static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// Throws NullPointerException if the screen has no view with that id.
		v.performClick();
	}
}
