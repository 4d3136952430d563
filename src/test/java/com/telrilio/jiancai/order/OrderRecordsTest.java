/*
 * Covers an order's install and after-sale records and adding orders from a customer's detail
 * screen. Each test seeds a shop, products and orders through helpers and drives the add and
 * modify screens by clicks, picks and typing. It then checks both the stored rows in db() and the
 * detail lists, after handing result codes back with callOnActivityResult. The request codes
 * passed back are 2 after adding and 1 after modifying on the order detail, and 3 and 6 on the
 * customer screens.
 */
package com.telrilio.jiancai.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.customer.CusAddOrderActivity;
import com.telrilio.jiancai.activity.customer.CustomerDetailActivity;
import com.telrilio.jiancai.activity.customer.CustomerMagActivity;
import com.telrilio.jiancai.activity.customer.InCustomerDetailActivity;
import com.telrilio.jiancai.activity.customer.IncusAddOrderActivity;
import com.telrilio.jiancai.activity.order.OrderDetailActivity;
import com.telrilio.jiancai.activity.order.OrderDetailAddInstallInfoNewActivity;
import com.telrilio.jiancai.activity.order.OrderDetailAddServiceInfoActivity;
import com.telrilio.jiancai.activity.order.OrderDetailModifyInstallInfoActivity;
import com.telrilio.jiancai.activity.order.OrderDetailModifyServiceInfoActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** an order's install and after-sale records; orders added from a customer's detail */
public class OrderRecordsTest extends OrderTestBase {

	@Test
	public void addAndModifyAnInstallRecord() {
		seedShop();
		String orderId = order("张三", product("瓷砖", "大自然", "A1", "1"), "3", "100");
		// A copy of boss without its id, so insert creates a second user, 小李, who can be chosen as
		// the charger.
		Map<String, String> clerk = new LinkedHashMap<String, String>(db().first("USERS", "USERNAME", "boss"));
		clerk.remove("USERID");
		clerk.put("USERNAME", "xiaoli");
		clerk.put("SHOWNAME", "小李");
		String clerkId = db().insert("USERS", "USERID", clerk).get("USERID");
		final OrderDetailActivity detail = openDetail(openOrders(true));
		click(detail, R.id.bt_order_install_info);
		click(detail, R.id.iv_order_detail_install_add);
		waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		final OrderDetailAddInstallInfoNewActivity add = next(detail, OrderDetailAddInstallInfoNewActivity.class);
		View serial = add.findViewById(R.id.tv_install_add_orderserial);          // the order is set: a tap opens nothing
		// Sent as raw touch events; idle then lets any handler run before the test checks that
		// nothing was started.
		serial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		serial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		assertNull(shadowOf(add).peekNextStartedActivity());
		// The view with id 1 is created at run time, so the test waits for it to appear.
		waitUntil(() -> add.findViewById(1) != null);                 // the order's products not yet installed
		add.findViewById(1).performClick();
		type(add, R.id.et_install_add_installer, "老王");
		type(add, R.id.et_install_add_installertel, "13700000000");
		type(add, R.id.et_install_add_installerprice, "50");
		type(add, R.id.et_install_add_installermemo, "客户自备胶");
		click(add, R.id.bttv_install_add_charger);                        // the keeper gives it to another charger
		pick("小李");
		click(add, R.id.tv_install_add_submit);
		// The success dialog must be confirmed before the screen finishes.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // 添加成功
		idle();
		assertTrue(add.isFinishing());
		Map<String, String> op = db().first("ORDERPRODUCTS", "ORDERID", orderId);
		// The install must point at the order's product row and at the chosen clerk, not at the
		// signed-in boss.
		assertEquals(op.get("ORDERPRODID"), db().first("INSTALLS", "ORDERID", orderId).get("ORDERPRODID"));
		assertEquals(clerkId, db().first("INSTALLS", "ORDERID", orderId).get("SALESUSERID"));
		assertEquals("3", db().first("ORDERS", "ORDERID", orderId).get("ORDERSTATUS"));   // 已安装
		// Request code 2 makes the detail reload its install list.
		shadowOf(detail).callOnActivityResult(2, shadowOf(add).getResultCode(), null);
		final ListView installs = detail.findViewById(R.id.mlv_order_detail_install);
		waitUntil(() -> column(installs, "INSTALLER").equals(Arrays.asList("老王")));

		// Tapping the row opens the modify screen, which loads the record and the order
		// separately.
		clickRow(installs, 0);
		final OrderDetailModifyInstallInfoActivity modify = next(detail, OrderDetailModifyInstallInfoActivity.class);
		waitUntil(() -> "老王".equals(text(modify, R.id.et_order_detail_mb_installer))
				&& "张三".equals(text(modify, R.id.tv_order_detail_moin_cusname)));   // both loads are in
		assertEquals("客户自备胶", text(modify, R.id.et_order_detail_mb_installermemo));
		type(modify, R.id.et_order_detail_mb_installer, "小赵");
		click(modify, R.id.tv_order_detail_moinstallinfo_submit);
		waitUntil(modify::isFinishing);
		// Only the installer changed, so the memo must survive the save.
		assertEquals("客户自备胶", db().first("INSTALLS", "ORDERID", orderId).get("INSTALLMEMO"));
		shadowOf(detail).callOnActivityResult(1, shadowOf(modify).getResultCode(), null);
		waitUntil(() -> column(installs, "INSTALLER").equals(Arrays.asList("小赵")));
	}

	@Test
	public void addAndModifyAServiceRecord() {
		seedShop();
		String orderId = order("张三", product("瓷砖", "大自然", "A1", "1"), "3", "100");
		Map<String, String> ins = new LinkedHashMap<String, String>();     // installed already
		String[][] cols = { { "SALESUSERID", boss() }, { "INSTALLTIME", "2026-01-06T00:00:00+08:00" },
				{ "INSTALLER", "老王" }, { "ORDERID", orderId },
				{ "ORDERPRODID", db().first("ORDERPRODUCTS", "ORDERID", orderId).get("ORDERPRODID") },
				{ "SHOPNAME", "testshop" } };
		for (String[] c : cols) {
			ins.put(c[0], c[1]);
		}
		// With this install row stored, the service screen offers the order's product.
		db().insert("INSTALLS", "IRECORDID", ins);
		final OrderDetailActivity detail = openDetail(openOrders(true));
		click(detail, R.id.bt_order_service_info);
		click(detail, R.id.iv_order_detail_service_add);
		waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		OrderDetailAddServiceInfoActivity add = next(detail, OrderDetailAddServiceInfoActivity.class);
		click(add, R.id.bttv_order_detail_add_serviceproduct);
		// Products are picked by the three product() values run together.
		pick("瓷砖大自然A1");
		type(add, R.id.et_order_detail_add_servicer, "小李");
		type(add, R.id.et_order_detail_add_servicertel, "13600000000");
		type(add, R.id.et_order_detail_add_servicecontent, "地砖空鼓");
		type(add, R.id.et_order_detail_add_serviceprice, "30");
		type(add, R.id.et_order_detail_add_servicememo, "下周二上门");
		click(add, R.id.tv_order_detail_addserviceinfo_submit);
		waitUntil(add::isFinishing);
		assertEquals("下周二上门", db().first("SERVICES", "ORDERID", orderId).get("SERVICEMEMO"));
		shadowOf(detail).callOnActivityResult(2, shadowOf(add).getResultCode(), null);
		final ListView services = detail.findViewById(R.id.mlv_order_detail_service);
		waitUntil(() -> column(services, "SERVICECONTENT").equals(Arrays.asList("地砖空鼓")));

		clickRow(services, 0);
		final OrderDetailModifyServiceInfoActivity modify = next(detail, OrderDetailModifyServiceInfoActivity.class);
		waitUntil(() -> "地砖空鼓".equals(text(modify, R.id.et_order_detail_ms_servicecontent)));
		type(modify, R.id.et_order_detail_ms_servicecontent, "地砖已重铺");
		click(modify, R.id.tv_order_detail_moserviceinfo_submit);
		waitUntil(modify::isFinishing);
		shadowOf(detail).callOnActivityResult(1, shadowOf(modify).getResultCode(), null);
		waitUntil(() -> column(services, "SERVICECONTENT").equals(Arrays.asList("地砖已重铺")));
		// Editing the content keeps the fee that was first entered.
		assertEquals("30", db().first("SERVICES", "ORDERID", orderId).get("SERVICEFEE"));
	}

	/** 管理 -> 客户管理 */
	CustomerMagActivity openCustomers() {
		// Signs in once per test and then reuses main; unlike the paid opens, isavailable is left
		// as sign-in stored it.
		if (main == null) {
			main = signIn();
		}
		main.findViewById(R.id.mag_kehu).performClick();
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		return next(main, CustomerMagActivity.class);
	}

	/** in a customer's detail: + -> 新增订单 */
	void addOrderFromDetail() {
		clickInPopup(R.id.tv_add_order);
	}

	@Test
	public void addAnOrderForAnIntentCustomerMakesItAnOrderCustomer() {
		seedShop();
		product("瓷砖", "大自然", "A1", "1");
		String cusId = customer("孙三");
		// Made an intent customer by editing the stored row that first returns.
		db().first("CUSTOMERS", "CUSTOMERID", cusId).put("CUSTOMERCLASS", "0");   // an intent customer
		CustomerMagActivity mag = openCustomers();
		final ListView lv = mag.findViewById(R.id.customer_lv);
		waitUntil(() -> column(lv, "CUSTOMERNAME").size() == 1);
		lv.performItemClick(null, 0, 0);
		final InCustomerDetailActivity detail = next(mag, InCustomerDetailActivity.class);
		waitUntil(() -> "孙三".equals(text(detail, R.id.tv_incusd_name)));
		click(detail, R.id.iv_incusd_addnew);
		addOrderFromDetail();
		IncusAddOrderActivity add = next(detail, IncusAddOrderActivity.class);
		assertEquals("孙三", text(add, R.id.et_order_add_cusname));
		addProduct(add, "非定制", "瓷砖", "50", "2");
		click(add, R.id.tv_order_add_submit);
		waitUntil(add::isFinishing);
		// Ordering turns the intent customer into an order customer (class 1) without adding a
		// second customer row.
		assertEquals("1", db().first("CUSTOMERS", "CUSTOMERID", cusId).get("CUSTOMERCLASS"));
		assertEquals(1, db().table("CUSTOMERS").size());
		// Request 3 passes the add screen's result and data to the detail; request 6 then passes
		// the detail's result to the list, which drops the customer.
		shadowOf(detail).callOnActivityResult(3, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		click(detail, R.id.iv_incusd_back);                             // back in the list: no longer an intent customer
		shadowOf(mag).callOnActivityResult(6, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		waitUntil(() -> column(lv, "CUSTOMERNAME").isEmpty());
		final ListView orders = openOrders(true).findViewById(R.id.lv_orders);
		waitUntil(() -> column(orders, "CUSTOMERNAME").equals(Arrays.asList("孙三")));
		// 100.00 is 50 times 2 from the addProduct call, shown with two decimals.
		assertEquals("100.00", column(orders, "PRICE").get(0));
	}

	@Test
	public void addAnOrderFromAnOrderCustomersDetail() {
		seedShop();
		product("瓷砖", "大自然", "A1", "1");
		String first = order("周四", product("地砖", "大自然", "A1", "1"), "1", "20");
		String cusId = db().first("ORDERS", "ORDERID", first).get("CUSTOMERID");
		CustomerMagActivity mag = openCustomers();
		mag.findViewById(R.id.cus_dingdan).performClick();
		final ListView lv = mag.findViewById(R.id.customer_lv1);
		waitUntil(() -> column(lv, "CUSTOMERNAME").contains("周四"));
		lv.performItemClick(null, 0, 0);
		final CustomerDetailActivity detail = next(mag, CustomerDetailActivity.class);
		waitUntil(() -> "周四".equals(text(detail, R.id.tv_incusd_name)));
		click(detail, R.id.iv_incusd_addnew);
		addOrderFromDetail();
		CusAddOrderActivity add = next(detail, CusAddOrderActivity.class);
		addProduct(add, "非定制", "瓷砖", "80", "1");
		click(add, R.id.tv_order_add_submit);
		waitUntil(add::isFinishing);
		// The new order joins the customer's existing one, giving two orders.
		assertEquals(2, db().where("ORDERS", "CUSTOMERID", cusId).size());
		final ListView orders = openOrders(true).findViewById(R.id.lv_orders);
		// Both totals appear in the order list: the seeded 20 and the added 80.
		waitUntil(() -> column(orders, "PRICE").containsAll(Arrays.asList("20.00", "80.00")));
	}
}
