/*
 * Tests install records through their screens: adding one for an order by picking products and a
 * warehouse and taking stock out, searching by installer, opening, modifying and deleting one. It
 * also covers the unpaid-account block, the stock-out amount checks, and the refusal to delete an
 * install that has a service record. Each test seeds a shop with an order through the install and
 * stock base class, stores warehouses and rows directly, then drives the screens and checks list
 * columns, warehouse amounts and database rows. Control returns from each child screen through
 * back(child, parent). Dialogs are answered through dialogButton, whose negative button confirms.
 */
package com.telrilio.jiancai.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.install.InstallAddActivity;
import com.telrilio.jiancai.activity.install.InstallAddChoiceOrderActivity;
import com.telrilio.jiancai.activity.install.InstallChoiceStockActivity;
import com.telrilio.jiancai.activity.install.InstallDetailActivity;
import com.telrilio.jiancai.activity.install.InstallMagActivity;
import com.telrilio.jiancai.activity.install.InstallSearchActivity;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** installs: add one for an order taking stock out, search, open / modify / delete */
public class InstallJobTest extends InstallStockBase {

	/** an install of the order's product by 李师傅, with its stock-out record */
	Map<String, String> install(String installer, Map<String, String> house) {
		// Stores an install row for the seeded order product, recorded and last updated by boss,
		// with fee 50 and status "1".
		Map<String, String> ins = db().insert("INSTALLS", "IRECORDID", row("RECORDTIME", DAY, "SALESUSERID", boss,
				"INSTALLTIME", DAY, "INSTALLER", installer, "INSTALLERTEL", "13900000000", "ORDERID",
				order.get("ORDERID"), "ORDERPRODID", orderProduct.get("ORDERPRODID"), "OPSERIAL", "", "INSTALLMEMO", "",
				"INSTALLFEE", "50", "INSTALLSTATUS", "1", "UPDATEUSERID", boss, "UPDATETIME", DAY, "SHOPNAME", "testshop"));
		// When a warehouse is given, a matching stock-out record of 3 is also stored. It is tied
		// to the install by RELINSTALLRID and to the order product, and AMOUNT1 holds the signed
		// change of -3. Without a warehouse, the install has no stock record.
		if (house != null) {
			db().insert("STOCKRECORDS", "RECORDID", row("SHOPNAME", "testshop", "OPUSERID", boss, "SHOPPRODID",
					product.get("SHOPPRODUCTID"), "STOCKID", house.get("STOCKID"), "PRODSTOCKID",
					db().first("PRODSTOCK", "STOCKID", house.get("STOCKID")).get("PRODSTOCKID"), "STOCKDATE", DAY,
					"CREATETIME", DAY, "RMEMO", "", "STYLE", "出库", "AMOUNT", "3", "AMOUNT1", "-3", "RECORDMODE", "0",
					"RELORDERID", order.get("ORDERID"), "RELORDERPRODID", orderProduct.get("ORDERPRODID"),
					"RELINSTALLRID", ins.get("IRECORDID"), "RELSERVICERID", "0"));
		}
		return ins;
	}

	@Test
	public void addInstallForOrderTakingStockOut() {
		seedOrder();
		Map<String, String> house = stock("一号仓", 10);
		// A second product is added to the order, so the product picker shows two products.
		Map<String, String> ceiling = db().insert("SPRODUCTS", "SHOPPRODUCTID", row("PRODUCTNAME", "吊顶", "PRODUCTBRAND",
				"欧派", "PRODUCTMODEL", "D1", "PRODUCTCLASS", "0", "UNITOFMEASURE", "平米", "PRODUCTMEMO", "", "SHOPNAME",
				"testshop", "ISVALID", "1", "STOCKLIMITL", "0", "STOCKLIMITU", "100"));
		db().insert("ORDERPRODUCTS", "ORDERPRODID", row("ORDERID", order.get("ORDERID"), "SHOPPRODID",
				ceiling.get("SHOPPRODUCTID"), "PRODAMOUNT", "1", "OPPRICE", "200", "SHOPNAME", "testshop", "OPMEMO", ""));
		// Removing and re-adding the floor order product moves it behind the new ceiling product
		// in the table, which fixes the view ids the picker generates.
		db().table("ORDERPRODUCTS").remove(orderProduct);                        // 定制的吊顶在前，地板在后
		db().table("ORDERPRODUCTS").add(orderProduct);
		final InstallMagActivity mag = open(R.id.mag_anz, InstallMagActivity.class, true);
		final ListView lv = mag.findViewById(R.id.lv_install_mag);

		mag.findViewById(R.id.iv_install_mag_add).performClick();
		final InstallAddActivity add = next(mag, InstallAddActivity.class);
		waitUntil(() -> add.findViewById(R.id.tv_install_add_orderserial).hasOnClickListeners());
		add.findViewById(R.id.tv_install_add_orderserial).performClick();        // 选择订单
		InstallAddChoiceOrderActivity choice = next(add, InstallAddChoiceOrderActivity.class);
		final ListView orders = choice.findViewById(R.id.lv_install_add_order_choice);
		// Exactly one order is offered: the seeded one.
		waitUntil(() -> count(orders) == 1);
		orders.performItemClick(null, 0, 0);
		back(choice, add);
		// Picking the order fills its serial into the add screen.
		assertEquals("DD001", text(add, R.id.tv_install_add_orderserial));
		final LinearLayout pros = add.findViewById(R.id.ll_install_detail_proname);
		// The product rows are built with numeric view ids only after the order is picked, so the
		// wait looks for id 1 before clicking.
		waitUntil(() -> pros.findViewById(1) != null);
		pros.findViewById(1).performClick();                                     // 选中 吊顶欧派D1
		pros.findViewById(5).performClick();                                     // 选中 地板大自然A1
		pros.findViewById(6).performClick();                                     // 选择仓库
		InstallChoiceStockActivity stock = next(add, InstallChoiceStockActivity.class);
		final ListView stocks = stock.findViewById(R.id.lv_install_choice_stock);
		waitUntil(() -> count(stocks) == 1);
		stocks.performItemClick(null, 0, 0);
		// Picking a warehouse opens a dialog whose view is the amount field, and 3 is entered in
		// it.
		AlertDialog out = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(out).getView()).setText("3");
		dialogButton(AlertDialog.BUTTON_NEGATIVE);               // 确定
		// Submitting the stock choice hands the picked amount back to the add screen.
		stock.findViewById(R.id.tv_install_choice_stock_submit).performClick();
		back(stock, add);

		type(add, R.id.et_install_add_installer, "李师傅");
		type(add, R.id.et_install_add_installertel, "13900000000");
		type(add, R.id.et_install_add_installerprice, "50");
		add.findViewById(R.id.tv_install_add_submit).performClick();
		// A successful add shows a dialog titled 添加成功, which is closed with its positive button
		// before returning to the list.
		waitUntil(() -> dialogTitled("添加成功"));
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		back(add, mag);
		// After returning, the list shows only the new install by 李师傅.
		waitUntil(() -> column(lv, "INSTALLER").equals(Arrays.asList("李师傅")));
		assertEquals("DD001", column(lv, "ORDERSERIAL").get(0));
		assertEquals(7, amountIn(house));                                        // 10 - 3 出库
		assertEquals("3", db().first("ORDERS", "ORDERID", order.get("ORDERID")).get("ORDERSTATUS")); // 全部完成
	}

	@Test
	public void searchInstallsByKey() {
		seedOrder();
		// Both installs are stored without stock records.
		install("李师傅", null);
		install("王师傅", null);
		final InstallMagActivity mag = open(R.id.mag_anz, InstallMagActivity.class, true);
		final ListView lv = mag.findViewById(R.id.lv_install_mag);
		waitUntil(() -> column(lv, "INSTALLER").size() == 2);

		mag.findViewById(R.id.iv_install_mag_search).performClick();
		final InstallSearchActivity search = next(mag, InstallSearchActivity.class);
		waitUntil(() -> search.findViewById(R.id.tv_install_search_submit).hasOnClickListeners());
		type(search, R.id.et_install_search, "王");
		// The keyword 王 matches only 王师傅.
		search.findViewById(R.id.tv_install_search_submit).performClick();
		back(search, mag);
		waitUntil(() -> column(lv, "INSTALLER").equals(Arrays.asList("王师傅")));
	}

	@Test
	public void openModifyAndDeleteInstall() {
		seedOrder();
		// The warehouse holds 7, the amount left after the install's stock-out of 3.
		Map<String, String> house = stock("一号仓", 7);
		// Starting from user "0" lets the later check show that saving a change records the
		// signed-in boss instead.
		install("李师傅", house).put("UPDATEUSERID", "0");                       // last changed by someone else
		final InstallMagActivity mag = open(R.id.mag_anz, InstallMagActivity.class, true);
		final ListView lv = mag.findViewById(R.id.lv_install_mag);
		waitUntil(() -> column(lv, "INSTALLER").size() == 1);

		lv.performItemClick(null, 0, 0);
		final InstallDetailActivity detail = next(mag, InstallDetailActivity.class);
		// The detail loads its fields and stock rows after opening; one stock row matches the
		// single stock-out record.
		waitUntil(() -> "李师傅".equals(text(detail, R.id.et_install_detail_installer))
				&& "张三".equals(text(detail, R.id.tv_install_detail_cusname))
				&& ((LinearLayout) detail.findViewById(R.id.ll_install_detail_stock)).getChildCount() == 1);
		assertEquals("DD001", text(detail, R.id.tv_install_detail_serialnum));
		// The stored time is shown as a plain date.
		assertEquals("2026-01-05", text(detail, R.id.tv_install_detail_installdate));
		assertEquals("城东", text(detail, R.id.tv_install_detail_installar));    // the order's area, not the installer
		type(detail, R.id.et_install_detail_installer, "赵师傅");
		detail.findViewById(R.id.tv_install_detail_modify_submit).performClick();
		// Saving the change closes the detail screen.
		waitUntil(detail::isFinishing);
		assertEquals(boss, db().first("INSTALLS", "INSTALLER", "赵师傅").get("UPDATEUSERID"));
		back(detail, mag);
		waitUntil(() -> column(lv, "INSTALLER").equals(Arrays.asList("赵师傅")));

		swipeMenu(lv, 0, 0);                                                     // 删除
		dialogButton(AlertDialog.BUTTON_NEGATIVE);                               // 确定
		// Deleting waits for both the list and the install table to empty.
		waitUntil(() -> column(lv, "INSTALLER").isEmpty() && db().table("INSTALLS").isEmpty());
		assertEquals(10, amountIn(house));                                       // 出库已撤销
		// The stock-out record tied to the install is removed with it, and its 3 go back to the
		// warehouse: 7 + 3 = 10.
		assertTrue(db().table("STOCKRECORDS").isEmpty());
	}

	@Test
	public void unpaidShopCannotAddInstall() {
		seedOrder();
		InstallMagActivity mag = open(R.id.mag_anz, InstallMagActivity.class, false);
		mag.findViewById(R.id.iv_install_mag_add).performClick();
		// Without a paid account, the add button starts no screen and shows the expired-account
		// toast.
		assertEquals(null, shadowOf(mag).peekNextStartedActivity());
		assertEquals("账号已过期，请购买后使用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stockOutMustMatchStockAndOrderedAmount() {
		seedOrder();
		// The two warehouses hold 2 and 5, and the order product needs 3.
		stock("一号仓", 2);
		stock("二号仓", 5);
		InstallMagActivity mag = open(R.id.mag_anz, InstallMagActivity.class, true);
		mag.findViewById(R.id.iv_install_mag_add).performClick();
		final InstallAddActivity add = next(mag, InstallAddActivity.class);
		waitUntil(() -> add.findViewById(R.id.tv_install_add_orderserial).hasOnClickListeners());
		add.findViewById(R.id.tv_install_add_orderserial).performClick();
		InstallAddChoiceOrderActivity choice = next(add, InstallAddChoiceOrderActivity.class);
		final ListView orders = choice.findViewById(R.id.lv_install_add_order_choice);
		waitUntil(() -> count(orders) == 1);
		orders.performItemClick(null, 0, 0);
		back(choice, add);
		final LinearLayout pros = add.findViewById(R.id.ll_install_detail_proname);
		// No product is added in this test, so the view ids differ from the add test, and id 2
		// opens the stock choice directly.
		waitUntil(() -> pros.findViewById(2) != null);
		pros.findViewById(2).performClick();
		InstallChoiceStockActivity stock = next(add, InstallChoiceStockActivity.class);
		final ListView stocks = stock.findViewById(R.id.lv_install_choice_stock);
		// Both warehouses are offered.
		waitUntil(() -> count(stocks) == 2);

		stocks.performItemClick(null, 0, 0);                                     // 一号仓只有 2
		AlertDialog out = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(out).getView()).setText("3");
		dialogButton(AlertDialog.BUTTON_NEGATIVE);
		// Asking for 3 from a warehouse holding 2 is refused with a toast.
		assertEquals("出库数量大于库存数量", ShadowToast.getTextOfLatestToast());

		stocks.performItemClick(null, 1, 1);                                     // 二号仓出 4，剩 1
		out = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(out).getView()).setText("4");
		dialogButton(AlertDialog.BUTTON_NEGATIVE);
		// The list shows what remains after the pick: 5 - 4 = 1.
		assertEquals("1", column(stocks, "STOCKAMOUNT").get(1));
		stocks.performItemClick(null, 1, 1);                                     // 改为出 2，少于订货 3
		out = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(out).getView()).setText("2");
		dialogButton(AlertDialog.BUTTON_NEGATIVE);
		// Picking the same warehouse again replaces the earlier amount rather than adding to it.
		// The remainder is worked out from the original 5, so 5 - 2 = 3.
		assertEquals("3", column(stocks, "STOCKAMOUNT").get(1));
		stock.findViewById(R.id.tv_install_choice_stock_submit).performClick();
		// A total stock-out of 2 is below the ordered 3, so submit is refused and the stock screen
		// stays open.
		assertEquals("出库数量小于订货数量", ShadowToast.getTextOfLatestToast());
		assertFalse(stock.isFinishing());
	}

	@Test
	public void installWithServiceRecordIsNotDeleted() {
		seedOrder();
		install("李师傅", null);
		// A service record on the same order and order product blocks deleting the install.
		db().insert("SERVICES", "SRECORDID", row("SERVICETIME", DAY, "CREATETIME", DAY, "SALESUSERID", boss,
				"SERVICEWORKER", "周师傅", "WORKERTEL", "", "SERVICECONTENT", "补胶", "SERVICEFEE", "0", "SERVICEDESC", "",
				"ORDERID", order.get("ORDERID"), "ORDERPRODID", orderProduct.get("ORDERPRODID"), "SRECORDSTATUS", "1",
				"UPDATETIME", DAY, "UPDATEUSERID", boss, "SERVICEMEMO", "", "SHOPNAME", "testshop"));
		final InstallMagActivity mag = open(R.id.mag_anz, InstallMagActivity.class, true);
		final ListView lv = mag.findViewById(R.id.lv_install_mag);
		waitUntil(() -> column(lv, "INSTALLER").size() == 1);
		swipeMenu(lv, 0, 0);
		dialogButton(AlertDialog.BUTTON_NEGATIVE);
		// The delete is refused with a toast, and the install row stays.
		waitUntil(() -> "还有售后记录，无法删除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, db().table("INSTALLS").size());
	}
}
