/*
 * Exercises the customer management screens under Robolectric: adding intent customers, the
 * paid-account and empty-name checks, keyword and in-shop-date search, header sorting, the detail
 * and modify screens for intent and order customers, and giving a customer up. Data is seeded
 * straight into db() through customer and insert, and the screens are driven by clicks and typing.
 * Each change is confirmed both in the stored rows and in the visible list through column.
 * Activity results are handed back by the test with callOnActivityResult so that the waiting
 * screen reloads.
 */
package com.telrilio.jiancai.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telrilio.jiancai.JobTest;
import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.MainActivity;
import com.telrilio.jiancai.activity.customer.AddIntentCustomerActivity;
import com.telrilio.jiancai.activity.customer.CustomerDetailActivity;
import com.telrilio.jiancai.activity.customer.CustomerMagActivity;
import com.telrilio.jiancai.activity.customer.GiveupCustomerActivity;
import com.telrilio.jiancai.activity.customer.InCustomerDetailActivity;
import com.telrilio.jiancai.activity.customer.ModifyCustomerActivity;
import com.telrilio.jiancai.activity.customer.ModifyIntentCustomerActivity;
import com.telrilio.swipemenulistview.SwipeMenuLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** customers: add, list, search, detail, modify, give up */
public class CustomerJobsTest extends CustomerTestBase {
	@Test
	public void addIntentCustomerAndSeeItListed() {
		seedShop();
		final CustomerMagActivity mag = openCustomers(true);
		mag.findViewById(R.id.cus_addnew).performClick();
		final AddIntentCustomerActivity add = next(mag, AddIntentCustomerActivity.class);
		type(add, R.id.et_incus_name, "王五");
		type(add, R.id.et_incus_phone, "13912345678");
		add.findViewById(R.id.bt_incus_add).performClick();
		waitUntil(add::isFinishing);
		// Result code 1 is then handed to the list screen to make it reload.
		assertEquals(1, shadowOf(add).getResultCode());
		Map<String, String> row = db().first("CUSTOMERS", "CUSTOMERNAME", "王五");
		// Customers added from this screen are intent customers (class 0) in the signed-in user's
		// shop.
		assertEquals("0", row.get("CUSTOMERCLASS"));
		assertEquals("testshop", row.get("SHOPNAME"));

		shadowOf(mag).callOnActivityResult(1, 1, null);
		final ListView lv = mag.findViewById(R.id.customer_lv);
		waitUntil(() -> column(lv, "CUSTOMERNAME").contains("王五"));
	}

	@Test
	public void addingNeedsAPaidAccountAndAName() {
		seedShop();
		CustomerMagActivity mag = openCustomers(false);             // as sign-in leaves it: MatchValidTime refuses
		mag.findViewById(R.id.cus_addnew).performClick();
		// With isavailable false the add button only shows a toast and starts nothing.
		assertEquals("账号已过期，请购买后使用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mag).peekNextStartedActivity());

		mag = openCustomers(true);
		mag.findViewById(R.id.cus_addnew).performClick();
		AddIntentCustomerActivity add = next(mag, AddIntentCustomerActivity.class);
		// Only the phone is filled, so the empty name is refused and no row is written.
		type(add, R.id.et_incus_phone, "13912345678");
		add.findViewById(R.id.bt_incus_add).performClick();
		assertEquals("客户姓名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertTrue(db().table("CUSTOMERS").isEmpty());
	}

	@Test
	public void searchCustomersByKeyAndInshopTime() {
		seedShop();
		// 赵一's in-shop time falls inside the range picked below and 钱二's falls after it, so the
		// range keeps only 赵一.
		customer("赵一", "0", "2026-01-05T00:00:00+08:00");
		customer("钱二", "0", "2026-03-09T00:00:00+08:00");
		CustomerMagActivity mag = openCustomers(true);
		final ListView lv = mag.findViewById(R.id.customer_lv);
		waitUntil(() -> column(lv, "CUSTOMERNAME").size() == 2);

		mag.findViewById(R.id.cus_search).performClick();            // 搜索 -> 模糊搜索
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Typing filters the list without any further click.
		type(mag, R.id.et_cus_search, "钱");
		waitUntil(() -> column(lv, "CUSTOMERNAME").equals(Arrays.asList("钱二")));

		type(mag, R.id.et_cus_search, "");
		waitUntil(() -> column(lv, "CUSTOMERNAME").size() == 2);
		mag.findViewById(R.id.cus_search).performClick();            // 搜索 -> 进店时间 2026-1-1 .. 2026-1-31
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog range = ShadowAlertDialog.getLatestAlertDialog();
		range.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // 开始时间
		// Months here are zero-based, so 0 is the first month; the range runs from its first day
		// to its last.
		pickDate(2026, 0, 1);
		range.getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // 结束时间
		pickDate(2026, 0, 31);
		waitUntil(() -> column(lv, "CUSTOMERNAME").equals(Arrays.asList("赵一")));

		shadowOf(mag).callOnActivityResult(4, 0, null);               // the older list loads show what they find
		waitUntil(() -> column(lv, "CUSTOMERNAME").equals(Arrays.asList("赵一", "钱二")));
		// The five-entry extras follow the SearchCustomersManage layout: keyword 钱 with both date
		// ranges empty, so only the keyword filters.
		Intent search = new Intent().putExtra("search", new String[] { "钱", "", "", "", "" });
		shadowOf(mag).callOnActivityResult(2, 2, search);
		waitUntil(() -> column(lv, "CUSTOMERNAME").equals(Arrays.asList("钱二")));
	}

	/** 成交日期 sorts the order list by the last order's date; the intent headers then still sort the intent list */
	@Test
	public void listHeadersSortTheirOwnList() {
		seedShop();
		// 甲 and 乙 become order customers with one order each, and 乙's order is the later one; so
		// the list starts 甲, 乙 and a descending order date puts 乙 first.
		for (String[] c : new String[][] { { "甲", "2026-02-01" }, { "乙", "2026-03-01" } }) {
			Map<String, String> o = new LinkedHashMap<String, String>();
			o.put("CUSTOMERID", customer(c[0], "1", DAY).get("CUSTOMERID"));
			o.put("ORDERDATE", c[1] + "T00:00:00+08:00");
			db().insert("ORDERS", "ORDERID", o);
		}
		// The test edits the returned map and expects the stored row to change: 丙 wants 木门, while
		// 丁 keeps the default 地板,大自然,A1.
		customer("丙", "0", DAY).put("INTPRODUCT", "木门");
		customer("丁", "0", "2026-01-08T00:00:00+08:00");
		CustomerMagActivity mag = openCustomers(true);
		mag.findViewById(R.id.cus_dingdan).performClick();
		final ListView orders = mag.findViewById(R.id.customer_lv1);
		waitUntil(() -> column(orders, "CUSTOMERNAME").equals(Arrays.asList("甲", "乙")));
		mag.findViewById(R.id.tv_cus_orderdate).performClick();       // 成交日期 倒序
		clickInPopup(R.id.tv_descend);
		waitUntil(() -> column(orders, "CUSTOMERNAME").equals(Arrays.asList("乙", "甲")));

		mag.findViewById(R.id.cus_yixiang).performClick();
		final ListView intents = mag.findViewById(R.id.customer_lv);
		// The intent list starts with the latest in-shop time: 丁 entered later than 丙.
		waitUntil(() -> column(intents, "CUSTOMERNAME").equals(Arrays.asList("丁", "丙")));
		mag.findViewById(R.id.cus_textView10).performClick();         // 进店时间 升序
		clickInPopup(R.id.tv_ascend);
		waitUntil(() -> column(intents, "CUSTOMERNAME").equals(Arrays.asList("丙", "丁")));
		mag.findViewById(R.id.cus_textView9).performClick();          // 意向产品 升序: 地板 before 木门
		clickInPopup(R.id.tv_ascend);
		waitUntil(() -> column(intents, "CUSTOMERNAME").equals(Arrays.asList("丁", "丙")));
	}

	@Test
	public void openIntentCustomerDetailWithFollowUpsAndModifyIt() {
		seedShop();
		Map<String, String> cus = customer("孙三", "0", DAY);
		// Two follow-ups; 看了样品 has the later time, so the detail lists it first.
		for (String d : new String[] { "量了尺寸", "看了样品" }) {
			Map<String, String> t = new LinkedHashMap<String, String>();
			t.put("CUSTOMERID", cus.get("CUSTOMERID"));
			t.put("SALESUSERID", cus.get("SALESUSERID"));
			t.put("TRACKDESCRIPTION", d);
			t.put("TRACKMEMO", "");
			t.put("TRACKTIME", d.startsWith("看") ? "2026-01-08T00:00:00+08:00" : DAY);
			t.put("SHOPNAME", "testshop");
			db().insert("TRACKS", "TRACKID", t);
		}
		CustomerMagActivity mag = openCustomers(true);
		final ListView lv = mag.findViewById(R.id.customer_lv);
		waitUntil(() -> column(lv, "CUSTOMERNAME").size() == 1);
		lv.performItemClick(null, 0, 0);
		final InCustomerDetailActivity detail = next(mag, InCustomerDetailActivity.class);
		final ListView tracks = detail.findViewById(R.id.listView1);
		waitUntil(() -> "孙三".equals(text(detail, R.id.tv_incusd_name)) && tracks.getAdapter() != null);
		assertEquals("看了样品", ((Map<?, ?>) tracks.getAdapter().getItem(0)).get("TRACKDESCRIPTION"));
		assertEquals(2, tracks.getAdapter().getCount());
		// The stored comma-separated intent product is shown joined with dashes.
		assertEquals("地板-大自然-A1", text(detail, R.id.tv_incusd_inpro));

		detail.findViewById(R.id.bt_incus_modify).performClick();
		final AddIntentCustomerActivity modify = next(detail, AddIntentCustomerActivity.class);
		// The add screen doubles as the modify screen and is titled 修改意向客户 when opened from the
		// detail.
		assertEquals("修改意向客户", text(modify, R.id.tv_add_incus));
		type(modify, R.id.et_incus_phone, "13700000001");
		modify.findViewById(R.id.bt_incus_add).performClick();
		waitUntil(modify::isFinishing);
		// Once the modify screen's result code is handed back, the detail reloads and shows the
		// new phone.
		shadowOf(detail).callOnActivityResult(1, shadowOf(modify).getResultCode(), null);
		waitUntil(() -> "13700000001".equals(text(detail, R.id.tv_incusd_phone)));
		// Editing the phone leaves the stored name as it was.
		assertEquals("孙三", db().first("CUSTOMERS", "CUSTOMERID", cus.get("CUSTOMERID")).get("CUSTOMERNAME"));

		// the older modify screen, handed the same details: shows the customer and saves the edit
		Intent older = new Intent(modify.getIntent()).setClass(detail, ModifyIntentCustomerActivity.class);
		ModifyIntentCustomerActivity modify2 = Robolectric.buildActivity(ModifyIntentCustomerActivity.class, older).setup().get();
		assertEquals("孙三", text(modify2, R.id.et_incusd_name));
		assertEquals("建设路1号", text(modify2, R.id.et_incusd_addr));
		type(modify2, R.id.et_incusd_addr, "解放路9号");
		modify2.findViewById(R.id.bt_incusd_modify).performClick();
		waitUntil(modify2::isFinishing);
		// cus is the stored row, so the save shows up in it: the address is new while the name and
		// in-shop time are kept.
		assertEquals("解放路9号", cus.get("CUSTOMERADDR"));
		assertEquals("孙三", cus.get("CUSTOMERNAME"));
		assertEquals(DAY, cus.get("FTIME"));
	}

	@Test
	public void modifyAnOrderCustomer() {
		seedShop();
		customer("周四", "1", DAY);
		CustomerMagActivity mag = openCustomers(true);
		mag.findViewById(R.id.cus_dingdan).performClick();
		final ListView lv = mag.findViewById(R.id.customer_lv1);
		waitUntil(() -> column(lv, "CUSTOMERNAME").size() == 1);
		lv.performItemClick(null, 0, 0);
		final CustomerDetailActivity detail = next(mag, CustomerDetailActivity.class);
		waitUntil(() -> "周四".equals(text(detail, R.id.tv_incusd_name)));
		// Order customers open a separate detail screen with its own title.
		assertEquals("订单客户详情", text(detail, R.id.tv_incusd_d));

		detail.findViewById(R.id.bt_incus_modify).performClick();
		ModifyCustomerActivity modify = next(detail, ModifyCustomerActivity.class);
		type(modify, R.id.et_incus_addr, "解放路8号");
		modify.findViewById(R.id.bt_incus_add).performClick();
		waitUntil(modify::isFinishing);
		shadowOf(detail).callOnActivityResult(1, shadowOf(modify).getResultCode(), null);
		waitUntil(() -> "解放路8号".equals(text(detail, R.id.tv_incusd_addr)));
	}

	@Test
	public void giveUpACustomerChangesItsClassAndListsItAmongGivenUp() {
		seedShop();
		Map<String, String> cus = customer("吴五", "0", DAY);
		CustomerMagActivity mag = openCustomers(true);
		final ListView lv = mag.findViewById(R.id.customer_lv);
		waitUntil(() -> column(lv, "CUSTOMERNAME").size() == 1);
		// getView builds a row so the test can reach its swipe menu without a real swipe; the
		// first menu item gives the customer up.
		SwipeMenuLayout row = (SwipeMenuLayout) lv.getAdapter().getView(0, null, lv);
		row.getMenuView().getChildAt(0).performClick();                // 放弃
		// Giving up sets class 3 and removes the customer from the intent list.
		waitUntil(() -> "3".equals(cus.get("CUSTOMERCLASS")) && column(lv, "CUSTOMERNAME").isEmpty());

		mag.findViewById(R.id.cus_textView7).performClick();
		final GiveupCustomerActivity giveup = next(mag, GiveupCustomerActivity.class);
		final ListView given = giveup.findViewById(R.id.lv_giveup);
		// The given-up screen then lists the customer.
		waitUntil(() -> column(given, "CUSTOMERNAME").contains("吴五"));
	}
}
