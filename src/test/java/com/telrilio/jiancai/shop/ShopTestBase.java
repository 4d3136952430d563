package com.telrilio.jiancai.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telrilio.jiancai.JobTest;
import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.MainActivity;
import com.telrilio.jiancai.activity.shop.ShopStartActivity;
import com.telrilio.swipemenulistview.SwipeMenuLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** what the shop tests share: the way in, stored rows, list, dialog and popup handling */
abstract class ShopTestBase extends JobTest {
	/**
	 * Formatted once when the class loads, so every test shares one value; it carries no zone
	 * offset.
	 */
	static final String NOW = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());

	/** signs in, sets whether the account is a paid one (only a test sets it) and opens 商铺管理 */
	ShopStartActivity openShop(boolean paid) {
		// Sign in first: the flag is written for the signed-in app, and only then is the shop
		// entry clicked.
		MainActivity main = signIn();
		paid(paid);
		main.findViewById(R.id.mag_shangpu).performClick();
		// The start is asynchronous, so wait for it before next() takes it.
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		return next(main, ShopStartActivity.class);
	}

	/**
	 * commit() writes synchronously, so the flag is stored before the app reads it again.
	 */
	static void paid(boolean paid) {
		RuntimeEnvironment.getApplication().getSharedPreferences("Jiancai", Context.MODE_PRIVATE).edit()
				.putBoolean("isavailable", paid).commit();
	}

	/** a row of table with the given column/value pairs */
	Map<String, String> row(String table, String idColumn, String... cv) {
		// Insertion order keeps the columns in the order given; an odd count of cv throws at cv[i
		// + 1].
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (int i = 0; i < cv.length; i += 2) {
			r.put(cv[i], cv[i + 1]);
		}
		// The stored row is returned, and product() reads its id column from it.
		return db().insert(table, idColumn, r);
	}

	/** a product of testshop; class "0" customized / "1" not, with its features */
	Map<String, String> product(String name, String brand, String model, String cls, String valid, String... features) {
		// Stock limits 0, empty memo and unit 块 are the same for every seeded product.
		Map<String, String> p = row("SPRODUCTS", "SHOPPRODUCTID", "SHOPNAME", "testshop", "PRODUCTCLASS", cls,
				"PRODUCTNAME", name, "PRODUCTBRAND", brand, "PRODUCTMODEL", model, "UNITOFMEASURE", "块",
				"PRODUCTMEMO", "", "ISVALID", valid, "STOCKLIMITU", "0", "STOCKLIMITL", "0");
		for (String f : features) {
			// One PRODFEATURES row per feature, linked to the product by its id.
			row("PRODFEATURES", "FEATUREID", "SHOPPRODUCTID", p.get("SHOPPRODUCTID"), "SHOPNAME", "testshop",
					"FEATURENAME", f, "FEATUREDES", "");
		}
		return p;
	}

	/** hands the result of the finished activity `to` back to `from`, which started it for a result */
	static void back(Activity from, Activity to) {
		// The request is matched by the intent `to` was started with.
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	static int count(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Footers are not data rows; a list with no adapter yet counts 0.
		return a == null ? 0 : a.getCount() - lv.getFooterViewsCount();
	}

	/** the text shown in row position (its row view's TextView id) */
	static String shown(ListView lv, int position, int id) {
		// Builds a fresh row view (no convertView), so this reads what the adapter would show, not
		// an on-screen view.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	static void clickRow(ListView lv, int position) {
		// The row id passed is simply the position.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** clicks button index of the swipe menu of row position */
	static void swipeMenu(ListView lv, int position, int index) {
		// Requires the adapter to wrap each row in a SwipeMenuLayout.
		SwipeMenuLayout row = (SwipeMenuLayout) lv.getAdapter().getView(position, null, lv);
		row.getMenuView().getChildAt(index).performClick();
	}

	/** waits for a new alert dialog titled title and returns it */
	AlertDialog dialog(String title) {
		// The title check keeps an older dialog that is still showing from being taken.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** the "确定" button (the code puts it on the negative side) of the latest dialog titled title */
	void confirm(String title) {
		AlertDialog d = dialog(title);
		ShadowAlertDialog.reset();   // before the click: what follows may open the next dialog at once
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();   // the button's click arrives as a message
	}

	/** types text into the add/modify feature dialog and confirms it */
	void featureDialog(String title, String text) {
		AlertDialog d = dialog(title);
		((EditText) shadowOf(d).getView()).setText(text);
		// Reset before the click, as in confirm().
		ShadowAlertDialog.reset();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** picks row position of the latest popup window's list */
	static void popupPick(int id, int position) {
		// The latest popup opened anywhere in the application.
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) pw.getContentView().findViewById(id);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}
}
