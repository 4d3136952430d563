/*
 * Robolectric tests that drive the stock-management screens and check each result both in the
 * on-screen lists and in the database. Each test first seeds data through the base class, using
 * seedShop or seedOrder and then stock. It then opens StockMagActivity or the stock-house screen
 * and clicks, types and picks from dialogs and popups the way a user would. The helpers here
 * (openStock, products, pickHouse, houseDialog, openDetail) wait on lists that fill after a screen
 * starts, so the steps must run in order. Shared fixtures such as product, order, orderProduct,
 * boss and DAY come from InstallStockBase.
 */
package com.telrilio.jiancai.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.ChoiceNoCustomizedProActivity;
import com.telrilio.jiancai.activity.shop.ShopStartActivity;
import com.telrilio.jiancai.activity.stock.ChoiceOrderByShopProIdActivity;
import com.telrilio.jiancai.activity.stock.StockAddStockActivity;
import com.telrilio.jiancai.activity.stock.StockAddStockByProActivity;
import com.telrilio.jiancai.activity.stock.StockAddStockHouseActivity;
import com.telrilio.jiancai.activity.stock.StockChangeStockActivity;
import com.telrilio.jiancai.activity.stock.StockIorecordDetailActivity;
import com.telrilio.jiancai.activity.stock.StockMagActivity;
import com.telrilio.jiancai.activity.stock.StockOutActivity;
import com.telrilio.jiancai.activity.stock.StockProDetailActivity;
import com.telrilio.jiancai.install.InstallStockBase;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** stock: stock houses, stock in, detail, moving stock, stock out for an order, in/out records */
public class StockJobTest extends InstallStockBase {

	StockMagActivity openStock() {
		// Opens the stock-management screen from the mag_kucun entry. Most tests start here only
		// after seeding, because the screen lists what is already in the database.
		return open(R.id.mag_kucun, StockMagActivity.class, true);
	}

	/** the stock list once it shows n products */
	ListView products(StockMagActivity mag, int n) {
		final ListView lv = mag.findViewById(R.id.smlv_stock_pro);
		// The list fills after the activity starts, so this blocks until the STOCKAMOUNT column
		// has exactly n entries. Callers pass the number of products they seeded.
		waitUntil(() -> column(lv, "STOCKAMOUNT").size() == n);
		return lv;
	}

	/** picks the i-th stock house of the drop-down shown last: lv_items_stock, or lv_items (所有仓库 of StockMagActivity) */
	void pickHouse(int list, int i) {
		final ListView houses = popupList(list);
		// Waits for more than i rows so the click at index i never hits a list that is still
		// empty. i is passed as both position and id.
		waitUntil(() -> count(houses) > i);
		houses.performItemClick(null, i, i);
	}

	/** a record of the product in a stock house */
	void record(Map<String, String> house, String style, String amount, String memo) {
		// Writes the record straight into STOCKRECORDS, bypassing the UI. PRODSTOCKID comes from
		// the first PRODSTOCK row of the house, so stock() must have run for that house first.
		// AMOUNT and AMOUNT1 get the same value, and the four RELxxx ids are "0", unlike the out
		// record that takeStockOutForAnOrder checks, which carries the order's ids.
		db().insert("STOCKRECORDS", "RECORDID", row("SHOPNAME", "testshop", "OPUSERID", boss, "SHOPPRODID",
				product.get("SHOPPRODUCTID"), "STOCKID", house.get("STOCKID"), "PRODSTOCKID",
				db().first("PRODSTOCK", "STOCKID", house.get("STOCKID")).get("PRODSTOCKID"), "STOCKDATE", DAY,
				"CREATETIME", DAY, "RMEMO", memo, "STYLE", style, "AMOUNT", amount, "AMOUNT1", amount, "RECORDMODE", "0",
				"RELORDERID", "0", "RELORDERPRODID", "0", "RELINSTALLRID", "0", "RELSERVICERID", "0"));
	}

	/** the list of stock houses holding the product, in the dialog StockMagActivity shows */
	ListView houseDialog() {
		// All three conditions are re-read on every poll: a dialog exists, its content is a
		// ListView, and that list has rows. The latest dialog can change while the screen loads.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ListView
				&& count((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()) > 0);
		// Reads the dialog again here because the value the lambda saw is not kept.
		return (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	StockAddStockHouseActivity openStockHouses() {
		// The stock-house screen is reached from the shop start screen's stock-house button, not
		// from StockMagActivity.
		ShopStartActivity start = open(R.id.mag_shangpu, ShopStartActivity.class, true);
		start.findViewById(R.id.bt_shop_start_stockhousemag).performClick();
		return next(start, StockAddStockHouseActivity.class);
	}

	@Test
	public void addStockHouse() {
		// Only a shop is seeded, so the new house is the only row and the list must equal exactly
		// that one name.
		seedShop();
		final StockAddStockHouseActivity houses = openStockHouses();
		final ListView lv = houses.findViewById(R.id.lv_stock_addstockhouse_stockdetial);
		type(houses, R.id.et_stock_addstockhouse_stockname, "一号仓");
		type(houses, R.id.et_stock_addstockhouse_stockmemo, "城东");
		houses.findViewById(R.id.tv_stock_addstockhouse_keep).performClick();
		waitUntil(() -> dialogTitled("添加成功"));
		// The list refreshes only after the success dialog is confirmed, which is why the wait
		// below follows the button press.
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> column(lv, "STOCKNAME").equals(Arrays.asList("一号仓")));
		assertEquals("城东", column(lv, "SMEMO").get(0));
	}

	@Test
	public void stockHouseRules() {
		seedOrder();
		stock("一号仓", 5);
		final StockAddStockHouseActivity houses = openStockHouses();
		final ListView lv = houses.findViewById(R.id.lv_stock_addstockhouse_stockdetial);
		waitUntil(() -> count(lv) == 1);
		// The empty-name check answers at once, so the toast is asserted without waiting; the
		// duplicate-name check below needs a wait.
		houses.findViewById(R.id.tv_stock_addstockhouse_keep).performClick();      // 名称为空
		assertEquals("请输入仓库名称", ShadowToast.getTextOfLatestToast());
		type(houses, R.id.et_stock_addstockhouse_stockname, "一号仓");             // 重名
		houses.findViewById(R.id.tv_stock_addstockhouse_keep).performClick();
		waitUntil(() -> "仓库名称已存在".equals(ShadowToast.getTextOfLatestToast()));
		// Swipes the only house, which holds 5, and takes menu item 1.
		swipeMenu(lv, 0, 1);                                                        // 有库存的仓库不能停用
		dialogButton(AlertDialog.BUTTON_NEGATIVE);
		waitUntil(() -> "该仓库还有库存，不能设为不可用".equals(ShadowToast.getTextOfLatestToast()));
		// The refused change leaves the house's STOCKSTATUS at "1" in the database.
		assertEquals("1", db().table("STOCKHOUSES").get(0).get("STOCKSTATUS"));
	}

	@Test
	public void putProductsIntoStock() {
		seedOrder();
		// The house starts at 0, so the 5 asserted at the end can only come from this add.
		Map<String, String> house = stock("一号仓", 0);
		StockMagActivity mag = openStock();
		mag.findViewById(R.id.iv_stock_mag_add).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);        // 添加库存
		StockAddStockActivity add = next(mag, StockAddStockActivity.class);
		add.findViewById(R.id.tv_stock_addstock_stockhousename).performClick();
		pickHouse(R.id.lv_items_stock, 0);
		add.findViewById(R.id.tv_stock_addstock_proname).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);        // 非定制产品
		ChoiceNoCustomizedProActivity choice = next(add, ChoiceNoCustomizedProActivity.class);
		final ListView pros = choice.findViewById(R.id.lv_choice_pro);
		waitUntil(() -> count(pros) == 1);
		pros.performItemClick(null, 0, 0);
		// Going back from the chooser hands the picked product to the add screen before the amount
		// is typed.
		back(choice, add);
		type(add, R.id.et_stock_addstock_stockaccount, "5");
		add.findViewById(R.id.tv_stock_addstock_add).performClick();
		waitUntil(() -> dialogTitled("添加成功，是否继续添加？"));
		dialogButton(AlertDialog.BUTTON_POSITIVE);                                  // 否
		// The stock list is checked only after returning, because it reloads on return.
		back(add, mag);
		ListView lv = products(mag, 1);
		assertEquals("5", column(lv, "STOCKAMOUNT").get(0));
		assertEquals(5, amountIn(house));
	}

	@Test
	public void putStockInByProduct() {
		seedOrder();
		// Starts at 5; the entry of 2 below gives 5 + 2 = 7 in both the list and the database.
		Map<String, String> house = stock("一号仓", 5);
		StockMagActivity mag = openStock();
		ListView lv = products(mag, 1);
		swipeMenu(lv, 0, 1);                                                        // 入库
		StockAddStockByProActivity add = next(mag, StockAddStockByProActivity.class);
		assertEquals("地板-大自然-A1", text(add, R.id.tv_stock_addstockbypro_proname));
		add.findViewById(R.id.tv_stock_addstockbypro_stockhousename).performClick();
		pickHouse(R.id.lv_items_stock, 0);
		type(add, R.id.et_stock_addstockbypro_stockaccount, "2");
		add.findViewById(R.id.tv_stock_addstockbypro_add).performClick();
		waitUntil(() -> dialogTitled("添加成功"));
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		back(add, mag);
		waitUntil(() -> column(lv, "STOCKAMOUNT").equals(Arrays.asList("7")));
		assertEquals(7, amountIn(house));
	}

	/** StockProDetailActivity of the product's stock in its first stock house */
	StockProDetailActivity openDetail(StockMagActivity mag) {
		ListView lv = products(mag, 1);
		// Clicking a product opens a dialog of the houses that hold it. The first row is taken, so
		// callers must seed exactly one product with 一号仓 as its first house.
		lv.performItemClick(null, 0, 0);
		houseDialog().performItemClick(null, 0, 0);
		final StockProDetailActivity detail = next(mag, StockProDetailActivity.class);
		// Detail fields load after start, so the house-name label is the signal that the screen is
		// filled.
		waitUntil(() -> "一号仓".equals(text(detail, R.id.tv_stock_pro_detail_stockname)));
		return detail;
	}

	@Test
	public void openProductStockDetail() {
		seedOrder();
		stock("一号仓", 5);
		StockProDetailActivity detail = openDetail(openStock());
		assertEquals("非定制", text(detail, R.id.tv_stock_pro_detail_proclass));
		assertEquals("地板", text(detail, R.id.tv_stock_pro_detail_proname));
		assertEquals("大自然", text(detail, R.id.tv_stock_pro_detail_probrand));
		// The amount is shown with its unit appended, so the seeded 5 reads as "5平米".
		assertEquals("5平米", text(detail, R.id.tv_stock_pro_detail_proaccount));
	}

	@Test
	public void moveStockToAnotherHouseAndSeeTheRecords() {
		seedOrder();
		Map<String, String> one = stock("一号仓", 5);
		// Moving 2 should leave 5 − 2 = 3 in 一号仓 and 0 + 2 = 2 in 二号仓, as asserted after the move.
		Map<String, String> two = stock("二号仓", 0);
		StockMagActivity mag = openStock();
		StockProDetailActivity detail = openDetail(mag);
		detail.findViewById(R.id.tv_stock_pro_detail_targetstock).performClick();
		pickHouse(R.id.lv_items_stock, 0);                                                               // 二号仓 (一号仓 is left out)
		assertEquals("二号仓", text(detail, R.id.tv_stock_pro_detail_targetstock));
		detail.findViewById(R.id.tv_stock_pro_detail_outdate).performClick();                          // 调库日期
		// DatePicker months count from zero, so month 0 shows as 1 in the label. The record stores
		// a zero-padded form, and only its first ten characters are compared.
		pickDate(2026, 0, 6);
		waitUntil(() -> "2026-1-6".equals(text(detail, R.id.tv_stock_pro_detail_outdate)));
		type(detail, R.id.et_stock_pro_detail_changeaccount, "2");
		detail.findViewById(R.id.tv_stock_pro_detail_changestock).performClick();
		waitUntil(() -> dialogTitled("出库成功"));
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		back(detail, mag);
		assertEquals(3, amountIn(one));
		assertEquals("2026-01-06", db().first("STOCKRECORDS", "STYLE", "出库").get("STOCKDATE").substring(0, 10));
		assertEquals(2, amountIn(two));

		mag.findViewById(R.id.bt_stock_inoutrecord).performClick();              // 进出记录 -> 仓库列表 二号仓
		final ListView records = mag.findViewById(R.id.lv_stock_iorecord);
		// The move writes two records, the out half in 一号仓 and the in half in 二号仓, so the
		// unfiltered list shows 2 rows.
		waitUntil(() -> column(records, "STOCKNAME").size() == 2);
		mag.findViewById(R.id.iv_stock_mag_search).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Search option 1 opens the house popup, where index 1 narrows the list to 二号仓.
		pickHouse(R.id.lv_items, 1);
		waitUntil(() -> column(records, "STOCKNAME").equals(Arrays.asList("二号仓")));
		mag.findViewById(R.id.tv_choice_inoutrecord).performClick();             // -> 调库记录
		ListView kinds = popupList(R.id.lv_order_search_popupwidow);
		// Entry 3 of the record-kind popup opens the separate move-record screen.
		kinds.performItemClick(null, 3, 3);
		StockChangeStockActivity moves = next(mag, StockChangeStockActivity.class);
		final ListView lv = moves.findViewById(R.id.lv_stock_change);
		waitUntil(() -> count(lv) == 1);                                         // the move's half in 二号仓
		assertEquals(Arrays.asList("2"), column(lv, "AMOUNT1"));
		assertEquals(Arrays.asList("二号仓"), column(lv, "STOCKNAME"));
	}

	@Test
	public void takeStockOutForAnOrder() {
		seedOrder();
		// Ten in stock makes 11 too many, and the final out of 3 leaves 10 − 3 = 7.
		Map<String, String> house = stock("一号仓", 10);
		StockMagActivity mag = openStock();
		products(mag, 1);                                                          // shown before the tabs are used
		mag.findViewById(R.id.bt_stock_inoutrecord).performClick();              // 设置搜索方式 of 进出记录, left
		mag.findViewById(R.id.iv_stock_mag_search).performClick();
		// Dismissed without choosing, so switching back to the product tab still lists the
		// product.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		mag.findViewById(R.id.bt_stock_pro).performClick();
		final ListView lv = products(mag, 1);
		swipeMenu(lv, 0, 0);                                                        // 出库 -> 选择仓库
		houseDialog().performItemClick(null, 0, 0);
		final StockOutActivity out = next(mag, StockOutActivity.class);
		waitUntil(() -> "10平米".equals(text(out, R.id.tv_stock_out_stockaccount)));
		out.findViewById(R.id.tv_stock_out_order).performClick();                 // 关联订单
		ChoiceOrderByShopProIdActivity choice = next(out, ChoiceOrderByShopProIdActivity.class);
		final ListView orders = choice.findViewById(R.id.lv_install_add_order_choice);
		waitUntil(() -> count(orders) == 1);
		orders.performItemClick(null, 0, 0);
		back(choice, out);
		assertEquals("DD001", text(out, R.id.tv_stock_out_orderdetail));

		// A lone space is rejected as empty, the same as no input.
		type(out, R.id.et_stock_out_osaccount, " ");                               // 空
		out.findViewById(R.id.tv_stock_out_outstock).performClick();
		assertEquals("出库数量不能为空", ShadowToast.getTextOfLatestToast());
		type(out, R.id.et_stock_out_osaccount, "11");                              // 多于库存
		out.findViewById(R.id.tv_stock_out_outstock).performClick();
		assertEquals("此产品的调库数量大于已有数量", ShadowToast.getTextOfLatestToast());
		type(out, R.id.et_stock_out_osaccount, "3");
		out.findViewById(R.id.tv_stock_out_outstock).performClick();
		waitUntil(() -> dialogTitled("出库成功"));
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		back(out, mag);
		// After the out of 3 the list must show 7, matching the database.
		waitUntil(() -> column(lv, "STOCKAMOUNT").equals(Arrays.asList("7")));
		assertEquals(7, amountIn(house));
		Map<String, String> rec = db().first("STOCKRECORDS", "STYLE", "出库");
		// The out record carries the order and order-line ids chosen on the order screen.
		assertEquals(order.get("ORDERID"), rec.get("RELORDERID"));
		assertEquals(orderProduct.get("ORDERPRODID"), rec.get("RELORDERPRODID"));
	}

	@Test
	public void switchTabsAndBack() {
		seedOrder();
		// The product tab totals 5 + 2 = 7 across both houses once the house filter is cleared.
		// The two records added below give the record tab two rows.
		Map<String, String> one = stock("一号仓", 5);
		stock("二号仓", 2);
		record(one, "入库", "1", "");
		record(one, "出库", "1", "");
		StockMagActivity mag = openStock();
		final ListView pros = products(mag, 1);
		mag.findViewById(R.id.tv_choice_stock_house).performClick();             // 产品库存 of 二号仓
		pickHouse(R.id.lv_items, 1);
		waitUntil(() -> column(pros, "STOCKAMOUNT").equals(Arrays.asList("2")));
		mag.findViewById(R.id.bt_stock_inoutrecord).performClick();              // 进出记录 -> 出库记录
		final ListView records = mag.findViewById(R.id.lv_stock_iorecord);
		waitUntil(() -> column(records, "STYLE").size() == 2);
		mag.findViewById(R.id.tv_choice_inoutrecord).performClick();
		// Entry 1 of the kind popup keeps only the 出库 record.
		popupList(R.id.lv_order_search_popupwidow).performItemClick(null, 1, 1);
		waitUntil(() -> column(records, "STYLE").equals(Arrays.asList("出库")));
		mag.findViewById(R.id.bt_stock_pro).performClick();                      // each tab lists all again, once
		waitUntil(() -> column(pros, "STOCKAMOUNT").equals(Arrays.asList("7")));
		mag.findViewById(R.id.bt_stock_inoutrecord).performClick();
		waitUntil(() -> column(records, "STYLE").equals(Arrays.asList("入库", "出库")));
	}

	@Test
	public void openInOutRecord() {
		seedOrder();
		Map<String, String> house = stock("一号仓", 5);
		record(house, "入库", "5", "首批");
		StockMagActivity mag = openStock();
		mag.findViewById(R.id.bt_stock_inoutrecord).performClick();
		final ListView lv = mag.findViewById(R.id.lv_stock_iorecord);
		waitUntil(() -> column(lv, "STYLE").equals(Arrays.asList("入库")));
		lv.performItemClick(null, 0, 0);
		final StockIorecordDetailActivity detail = next(mag, StockIorecordDetailActivity.class);
		waitUntil(() -> "5".equals(text(detail, R.id.tv_stock_iorecord_detail_doaccount)));
		// The time shows the DAY value that record() wrote into STOCKDATE.
		assertEquals("2026-01-05", text(detail, R.id.tv_stock_iorecord_detail_dotime));
		assertEquals("入库", text(detail, R.id.tv_stock_iorecord_detail_doclass));
		assertEquals("一号仓", text(detail, R.id.tv_stock_iorecord_detail_stohousename));
		// OPUSERID holds boss, and the screen shows that user's name.
		assertEquals("老板", text(detail, R.id.tv_stock_iorecord_detail_doperson));
		// Name, brand and model are joined with " - " here, while StockAddStockByProActivity shows
		// them joined by "-" with no spaces.
		assertEquals("地板 - 大自然 - A1", text(detail, R.id.tv_stock_iorecord_detail_proname));
		assertEquals("首批", text(detail, R.id.tv_stock_iorecord_detail_domemo));
		// Loading the record must not close the detail screen.
		assertFalse(detail.isFinishing());
	}
}
