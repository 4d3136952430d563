/*
 * Exercises the order screens through the OrderTestBase helpers. Each test seeds the shop and
 * rows, opens the order list with openOrders, and drives the add, search, detail, record, delete
 * and refund screens by clicking and typing. Results of finished child screens are delivered by
 * hand with callOnActivityResult, using the request and result codes those screens use. The test
 * then waits for list adapters or text to refresh and checks both the screens and the test
 * database, so a change to stored columns or result codes shows up here.
 */
package com.telrilio.jiancai.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.order.OrderAddActivity;
import com.telrilio.jiancai.activity.order.OrderAddChoiceCusActivity;
import com.telrilio.jiancai.activity.order.OrderAddProductActivity;
import com.telrilio.jiancai.activity.order.OrderDetailActivity;
import com.telrilio.jiancai.activity.order.OrderDetailAddMeasureInfoActivity;
import com.telrilio.jiancai.activity.order.OrderDetailAddPayInfoActivity;
import com.telrilio.jiancai.activity.order.OrderDetailAddPicInfoActivity;
import com.telrilio.jiancai.activity.order.OrderDetailModifyBasicInfoActivity;
import com.telrilio.jiancai.activity.order.OrderDetailModifyMeasureInfoActivity;
import com.telrilio.jiancai.activity.order.OrderDetailModifyPayInfoActivity;
import com.telrilio.jiancai.activity.order.OrderDetailModifyProductInfoActivity;
import com.telrilio.jiancai.activity.order.OrderMagNewActivity;
import com.telrilio.jiancai.activity.order.OrderSearchActivity;
import com.telrilio.jiancai.activity.order.RefundMagActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** orders: add, search, detail with its records, delete, return */
public class OrderJobsTest extends OrderTestBase {

	@Test
	public void addOrderForNewCustomerWithCustomProductAndSeeItListedWithTotal() {
		seedShop();
		product("地板", "大自然", "A1", "0");
		OrderMagNewActivity mag = openOrders(true);
		click(mag, R.id.iv_order_mag_add);
		OrderAddActivity add = next(mag, OrderAddActivity.class);
		type(add, R.id.et_order_add_cusname, "张三");
		type(add, R.id.et_order_add_custel, "13900000000");
		type(add, R.id.et_order_add_installaddr, "幸福路2号");
		// Adds 3 at 100 as a 定制 line; the ORDERFEATURES assert below shows that a custom line also
		// stores a feature row.
		addProduct(add, "定制", "地板", "100", "3");
		click(add, R.id.tv_order_add_submit);
		waitUntil(add::isFinishing);
		// Result code 2 marks an added order, and the same code is fed back to the list below as
		// request 2, result 2.
		assertEquals(2, shadowOf(add).getResultCode());

		Map<String, String> cus = db().first("CUSTOMERS", "CUSTOMERNAME", "张三");
		// A customer typed in on a new order is stored as class 1, the class of order customers;
		// class 0 is an intent customer.
		assertEquals("1", cus.get("CUSTOMERCLASS"));
		Map<String, String> order = db().first("ORDERS", "CUSTOMERID", cus.get("CUSTOMERID"));
		Map<String, String> op = db().first("ORDERPRODUCTS", "ORDERID", order.get("ORDERID"));
		assertEquals("红色", db().first("ORDERFEATURES", "ORDERPRODID", op.get("ORDERPRODID")).get("FEATUREVALUE"));

		// The list reloads only after receiving this result, so without it the new order would not
		// appear.
		shadowOf(mag).callOnActivityResult(2, 2, shadowOf(add).getResultIntent());
		final ListView lv = mag.findViewById(R.id.lv_orders);
		waitUntil(() -> column(lv, "CUSTOMERNAME").contains("张三"));
		// The price column is amount times unit price with two decimals: 3 × 100 = 300.00.
		assertEquals("300.00", column(lv, "PRICE").get(0));
	}

	@Test
	public void addOrderForAnExistingCustomer() {
		seedShop();
		product("瓷砖", "大自然", "A1", "1");
		String cusId = customer("老客户");
		OrderMagNewActivity mag = openOrders(true);
		click(mag, R.id.iv_order_mag_add);
		final OrderAddActivity add = next(mag, OrderAddActivity.class);
		click(add, R.id.tv_order_add_choicecustomer);
		OrderAddChoiceCusActivity choice = next(add, OrderAddChoiceCusActivity.class);
		final ListView cus = choice.findViewById(R.id.lv_order_add_choice);
		// One customer is seeded, so the chooser holds one row once it has loaded.
		waitUntil(() -> cus.getAdapter() != null && cus.getAdapter().getCount() == 1);
		clickRow(cus, 0);
		// The chooser's result goes back under request code 1, which fills the chosen customer's
		// name into the add form.
		shadowOf(add).callOnActivityResult(1, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		waitUntil(() -> "老客户".equals(text(add, R.id.et_order_add_cusname)));
		addProduct(add, "非定制", "瓷砖", "50", "2");
		click(add, R.id.tv_order_add_submit);
		waitUntil(add::isFinishing);
		// There is still one customer, so choosing an existing one adds no duplicate, and the
		// order points at that customer's id.
		assertEquals(1, db().table("CUSTOMERS").size());
		assertEquals(cusId, db().table("ORDERS").get(0).get("CUSTOMERID"));
	}

	@Test
	public void searchOrdersExactlyAndFuzzily() {
		seedShop();
		String tile = product("瓷砖", "大自然", "A1", "1");
		order("张三", tile, "2", "50");
		order("李四", tile, "1", "80");
		final OrderMagNewActivity mag = openOrders(true);
		final ListView lv = mag.findViewById(R.id.lv_orders);
		waitUntil(() -> count(lv) == 2);

		click(mag, R.id.iv_order_mag_search);
		// The search button opens a menu dialog: item 0 is fuzzy search, item 1 exact search and
		// item 2 the refund list.
		shadowOf(dialog()).clickOnItem(1);                          // 精确搜索
		OrderSearchActivity search = next(mag, OrderSearchActivity.class);
		waitUntil(() -> search.findViewById(R.id.tv_order_search_submit).hasOnClickListeners());
		type(search, R.id.et_order_search, "李四");
		click(search, R.id.tv_order_search_submit);
		// The search screen finishes with result 1 and the criteria, and the list applies them
		// when given request 1, result 1.
		assertEquals(1, shadowOf(search).getResultCode());
		shadowOf(mag).callOnActivityResult(1, 1, shadowOf(search).getResultIntent());
		waitUntil(() -> column(lv, "CUSTOMERNAME").equals(java.util.Arrays.asList("李四")));

		click(mag, R.id.iv_order_mag_search);
		// Fuzzy search opens no new screen; it filters in place as text is typed into a field on
		// the list screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // 模糊搜索
		type(mag, R.id.et_order_search, "张三");
		waitUntil(() -> column(lv, "CUSTOMERNAME").equals(java.util.Arrays.asList("张三")));
	}

	@Test
	public void openDetailThenModifyBasicInfoAndAProduct() {
		seedShop();
		String orderId = order("张三", product("瓷砖", "大自然", "A1", "1"), "3", "100");
		final OrderDetailActivity detail = openDetail(openOrders(true));
		click(detail, R.id.bt_order_basic_info);
		waitUntil(() -> "王设计".equals(text(detail, R.id.tv_order_detail_designer)));
		assertEquals("2026-01-20", text(detail, R.id.tv_order_detail_predate));
		click(detail, R.id.bt_order_pay_info);
		// The pay tab shows the order total, 3 × 100 = 300.00元, with the unit 元 appended.
		waitUntil(() -> "300.00元".equals(text(detail, R.id.tv_order_detail_total_price)));

		click(detail, R.id.layout_basic_info);
		final OrderDetailModifyBasicInfoActivity basic = next(detail, OrderDetailModifyBasicInfoActivity.class);
		waitUntil(() -> "王设计".equals(text(basic, R.id.et_order_detail_mb_designer)));
		type(basic, R.id.et_order_detail_mb_designer, "赵设计");
		click(basic, R.id.tv_order_detail_mobainfo_submit);
		waitUntil(basic::isFinishing);
		// The modify screen writes the table before it finishes, but the detail shows the change
		// only after the result is passed with codes 1, 1.
		assertEquals("赵设计", db().first("ORDERS", "ORDERID", orderId).get("DESIGNER"));
		shadowOf(detail).callOnActivityResult(1, 1, shadowOf(basic).getResultIntent());
		assertEquals("赵设计", text(detail, R.id.tv_order_detail_designer));

		click(detail, R.id.bt_order_pro_info);
		final ListView pros = detail.findViewById(R.id.mlv_order_detail_pro);
		waitUntil(() -> count(pros) == 1);
		clickRow(pros, 0);
		final OrderDetailModifyProductInfoActivity pro = next(detail, OrderDetailModifyProductInfoActivity.class);
		// The modify screen loads the line's stored amount of 3 before editing; amount and memo
		// are then checked on the stored row.
		waitUntil(() -> "3".equals(text(pro, R.id.et_order_detail_modify_pronum)));
		type(pro, R.id.et_order_detail_modify_pronum, "5");
		type(pro, R.id.et_order_detail_modify_promemo, "加急");
		click(pro, R.id.tv_order_detail_modifyproinfo_submit);
		waitUntil(pro::isFinishing);
		Map<String, String> op = db().first("ORDERPRODUCTS", "ORDERID", orderId);
		assertEquals("5", op.get("PRODAMOUNT"));
		assertEquals("加急", op.get("OPMEMO"));
	}

	@Test
	public void addAndModifyMeasureAndPayment() {
		seedShop();
		String orderId = order("张三", product("瓷砖", "大自然", "A1", "1"), "3", "100");
		final OrderDetailActivity detail = openDetail(openOrders(true));
		click(detail, R.id.iv_order_detail_measure_add);
		OrderDetailAddMeasureInfoActivity measure = next(detail, OrderDetailAddMeasureInfoActivity.class);
		type(measure, R.id.et_order_detail_add_measurepeople, "小李");
		type(measure, R.id.et_order_detail_add_measurecontent, "客厅30平");
		click(measure, R.id.tv_order_detail_addmeasureinfo_submit);
		waitUntil(measure::isFinishing);
		// Adding a measure moves the order's status to 1.
		assertEquals("1", db().first("ORDERS", "ORDERID", orderId).get("ORDERSTATUS"));    // 已测量
		click(detail, R.id.layout_measure_info);
		final OrderDetailModifyMeasureInfoActivity mmeasure = next(detail, OrderDetailModifyMeasureInfoActivity.class);
		waitUntil(() -> "小李".equals(text(mmeasure, R.id.et_order_detail_mb_measurepeople)));
		type(mmeasure, R.id.et_order_detail_mb_measurecontent, "客厅35平");
		click(mmeasure, R.id.tv_order_detail_momeasureinfo_submit);
		waitUntil(mmeasure::isFinishing);
		assertEquals("客厅35平", db().first("MEASURES", "ORDERID", orderId).get("MEASUREINFO"));

		click(detail, R.id.iv_order_detail_pay_add);
		OrderDetailAddPayInfoActivity pay = next(detail, OrderDetailAddPayInfoActivity.class);
		click(pay, R.id.bttv_order_detail_add_payclass);
		pick("订金");
		click(pay, R.id.bttv_order_detail_add_paymethod);
		pick("现金");
		type(pay, R.id.et_order_detail_add_paytotal, ".");                  // no number: refused
		click(pay, R.id.tv_order_detail_addpayinfo_submit);
		// On the add screen an amount with no digits is treated as zero, whereas the modify screen
		// below reports the same input as a format error.
		assertEquals("支付不能为0元", ShadowToast.getTextOfLatestToast());
		type(pay, R.id.et_order_detail_add_paytotal, "100");
		click(pay, R.id.tv_order_detail_addpayinfo_submit);
		waitUntil(pay::isFinishing);
		// Result 6, delivered under request 2, makes the detail reload the payments; 300 total
		// minus 100 paid leaves 200.00元 owed.
		assertEquals(6, shadowOf(pay).getResultCode());
		shadowOf(detail).callOnActivityResult(2, 6, null);
		final ListView pays = detail.findViewById(R.id.mlv_order_detail_pay);
		waitUntil(() -> count(pays) == 1 && "200.00元".equals(text(detail, R.id.tv_order_detail_owe_price)));

		clickRow(pays, 0);
		final OrderDetailModifyPayInfoActivity mpay = next(detail, OrderDetailModifyPayInfoActivity.class);
		waitUntil(() -> "100".equals(text(mpay, R.id.et_order_detail_mb_paytotal)));
		type(mpay, R.id.et_order_detail_mb_paytotal, ".");
		click(mpay, R.id.tv_order_detail_mopayinfo_submit);
		assertEquals("支付金额格式不正确", ShadowToast.getTextOfLatestToast());
		type(mpay, R.id.et_order_detail_mb_paytotal, "400");               // more than the order's 300: refused
		click(mpay, R.id.tv_order_detail_mopayinfo_submit);
		// The refusal shows only as a toast, so any toast is awaited; the stored amount stays 100
		// because 400 exceeds the 300 total.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("100", db().first("PAYS", "ORDERID", orderId).get("PAYAMOUNT"));
		type(mpay, R.id.et_order_detail_mb_paytotal, "300");
		click(mpay, R.id.tv_order_detail_mopayinfo_submit);
		waitUntil(mpay::isFinishing);
		// 300 covers 3 × 100 exactly, so the list reopened below reports the order as fully paid.
		assertEquals("300", db().first("PAYS", "ORDERID", orderId).get("PAYAMOUNT"));
		final ListView orders = openOrders(true).findViewById(R.id.lv_orders);
		waitUntil(() -> column(orders, "PAYSTATUS").equals(java.util.Arrays.asList("2")));   // 已付清
	}

	@Test
	public void addAPictureRecord() {
		seedShop();
		String orderId = order("张三", product("瓷砖", "大自然", "A1", "1"), "3", "100");
		OrderDetailActivity detail = openDetail(openOrders(true));
		click(detail, R.id.iv_order_detail_pic_add);
		OrderDetailAddPicInfoActivity pic = next(detail, OrderDetailAddPicInfoActivity.class);
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// The picture arrives as a Bitmap in the data extra with RESULT_OK, the form a camera
		// capture result takes.
		shadowOf(pic).callOnActivityResult(1, Activity.RESULT_OK, photo);                  // the camera's picture
		// Receiving the picture opens a dialog whose view is the text field for its description,
		// and its negative button accepts the text.
		AlertDialog d = dialog();
		((EditText) shadowOf(d).getView()).setText("客厅效果");
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		click(pic, R.id.tv_order_detail_addpicinfo_submit);
		waitUntil(pic::isFinishing);
		// Result 5, delivered under request 1, makes the detail reload the pictures.
		assertEquals(5, shadowOf(pic).getResultCode());
		assertEquals("客厅效果", db().first("PICS", "ORDERID", orderId).get("PICDES"));
		shadowOf(detail).callOnActivityResult(1, 5, null);
		final ListView pics = detail.findViewById(R.id.mlv_order_detail_pic);
		waitUntil(() -> column(pics, "PICDES").contains("客厅效果"));
	}

	@Test
	public void deleteAnOrderProductAndAnOrder() {
		seedShop();
		String tile = product("瓷砖", "大自然", "A1", "1");
		String orderId = order("张三", tile, "3", "100");
		// A second line, 1 at 20, is added straight through the backend call, so the order has two
		// product lines to choose between.
		call("AddNewProductForOrder", "orderid", orderId, "shopproductid", tile, "sclass", "1", "shopname",
				"testshop", "amount", "1", "money", "20", "memo", "");
		OrderMagNewActivity mag = openOrders(true);
		OrderDetailActivity detail = openDetail(mag);
		click(detail, R.id.bt_order_pro_info);
		final ListView pros = detail.findViewById(R.id.mlv_order_detail_pro);
		waitUntil(() -> count(pros) == 2);
		// Menu item 0 on a product row deletes that line without asking.
		clickMenu(pros, 1, 0);                                         // 删除
		waitUntil(() -> count(pros) == 1);
		assertEquals(1, db().where("ORDERPRODUCTS", "ORDERID", orderId).size());

		final ListView lv = mag.findViewById(R.id.lv_orders);
		// On the order list, menu item 1 deletes and asks first, while item 0 returns the order.
		clickMenu(lv, 0, 1);                                           // 删除
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 确定
		idle();
		waitUntil(() -> db().table("ORDERS").isEmpty() && count(lv) == 0);
		// Deleting the order also removes its remaining product line.
		assertTrue(db().table("ORDERPRODUCTS").isEmpty());
	}

	@Test
	public void returnAnOrderAndSeeItInRefunds() {
		seedShop();
		String orderId = order("张三", product("瓷砖", "大自然", "A1", "1"), "3", "100");
		OrderMagNewActivity mag = openOrders(true);
		final ListView lv = mag.findViewById(R.id.lv_orders);
		waitUntil(() -> count(lv) == 1);
		clickMenu(lv, 0, 0);                                           // 退单
		AlertDialog refund = dialog();
		((EditText) refund.findViewById(R.id.et_dialog_refund_price)).setText("500");   // more than the order
		// A refund of 500 exceeds the order's 3 × 100 = 300, so it is refused and ISVALID stays 0.
		refund.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(ShadowToast.showedToast("退款金额大于订单金额"));
		assertEquals("0", db().first("ORDERS", "ORDERID", orderId).get("ISVALID"));

		clickMenu(lv, 0, 0);
		refund = dialog();
		((EditText) refund.findViewById(R.id.et_dialog_refund_price)).setText("200");
		((EditText) refund.findViewById(R.id.et_dialog_refund_memo)).setText("不要了");
		refund.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// 200 is accepted: ISVALID becomes 1 for a returned order, and RETMONEY keeps the amount.
		waitUntil(() -> "1".equals(db().first("ORDERS", "ORDERID", orderId).get("ISVALID")));
		assertEquals("200", db().first("ORDERS", "ORDERID", orderId).get("RETMONEY"));

		final AlertDialog asked = refund;                           // the app's "refund ok" dialog comes after
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != asked);
		// Clears the record of dialogs shown so far, so the next dialog found is the search menu
		// and not the refund confirmation.
		ShadowAlertDialog.reset();
		click(mag, R.id.iv_order_mag_search);
		shadowOf(dialog()).clickOnItem(2);                          // 查看退单
		RefundMagActivity refunds = next(mag, RefundMagActivity.class);
		final ListView rl = refunds.findViewById(R.id.lv_refund_mag);
		waitUntil(() -> column(rl, "RETMONEY").contains("200"));
		assertEquals("张三", column(rl, "CUSTOMERNAME").get(0));
		ShadowAlertDialog.reset();
		click(refunds, R.id.iv_refund_mag_search);
		shadowOf(dialog()).clickOnItem(0);                          // 模糊搜索, nothing typed yet
		clickRow(rl, 0);
		// A refund row opens the order it belongs to and passes the id as the orderId extra.
		assertEquals(orderId, shadowOf(refunds).getNextStartedActivity().getStringExtra("orderId"));
	}

	@Test
	public void addingNeedsAPaidAccountACustomerAndProducts() {
		seedShop();
		OrderMagNewActivity mag = openOrders(false);                   // as sign-in leaves it: not paid
		click(mag, R.id.iv_order_mag_add);
		// With an unpaid shop, adding is refused with a toast and no screen starts.
		assertEquals("账号已过期，请购买后使用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mag).peekNextStartedActivity());

		mag = openOrders(true);
		click(mag, R.id.iv_order_mag_add);
		OrderAddActivity add = next(mag, OrderAddActivity.class);
		click(add, R.id.tv_order_add_submit);
		// The name is checked first, then that there is at least one product; nothing is stored
		// and the form stays open.
		assertEquals("客户姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_order_add_cusname, "张三");
		type(add, R.id.et_order_add_custel, "13900000000");
		click(add, R.id.tv_order_add_submit);
		assertEquals("请添加商品", ShadowToast.getTextOfLatestToast());
		assertTrue(db().table("ORDERS").isEmpty() && !add.isFinishing());
	}
}
