/*
 * Drives the after-sale service screens end to end. Each test seeds the shop and order DD001 with
 * seedOrder, then opens the service list from the 管理 entry with the shop marked paid. It then
 * clicks and types through the screens and checks both the list adapter's rows and the rows in the
 * test database. addWithOrder takes the add screen through choosing the order and filling the
 * worker fields, and leaves the product choice and submit to the caller. service inserts rows
 * directly, so search, edit and delete start from existing data, and back carries each finished
 * child screen's result to the list.
 */
package com.telrilio.jiancai.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.widget.ListView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.ChoiceServiceOrderActivity;
import com.telrilio.jiancai.activity.service.ServiceAddActivity;
import com.telrilio.jiancai.activity.service.ServiceDetailActivity;
import com.telrilio.jiancai.activity.service.ServiceMagActivity;
import com.telrilio.jiancai.activity.service.ServiceSearchActivity;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** after-sale services: add one for an order, search, open / modify / delete */
public class ServiceJobTest extends InstallStockBase {

	/**
	 * Inserts a service row tied to the seeded order and its single order product, so seedOrder
	 * must run first; before it, order and orderProduct are still null. Worker and content vary by
	 * call, while the fee is fixed at 20 and the status at 1.
	 */
	Map<String, String> service(String worker, String content) {
		return db().insert("SERVICES", "SRECORDID", row("SERVICETIME", DAY, "CREATETIME", DAY, "SALESUSERID", boss,
				"SERVICEWORKER", worker, "WORKERTEL", "13700000000", "SERVICECONTENT", content, "SERVICEFEE", "20",
				"SERVICEDESC", "", "ORDERID", order.get("ORDERID"), "ORDERPRODID", orderProduct.get("ORDERPRODID"),
				"SRECORDSTATUS", "1", "UPDATETIME", DAY, "UPDATEUSERID", boss, "SERVICEMEMO", "", "SHOPNAME", "testshop"));
	}

	/** ServiceAddActivity with order DD001 chosen */
	ServiceAddActivity addWithOrder(ServiceMagActivity mag) {
		mag.findViewById(R.id.iv_service_mag_add).performClick();
		final ServiceAddActivity add = next(mag, ServiceAddActivity.class);
		// A click on a view without a listener does nothing, so the test waits until the add
		// screen has set one on the order field before clicking it.
		waitUntil(() -> add.findViewById(R.id.tv_service_add_orderserial).hasOnClickListeners());
		add.findViewById(R.id.tv_service_add_orderserial).performClick();
		ChoiceServiceOrderActivity choice = next(add, ChoiceServiceOrderActivity.class);
		final ListView orders = choice.findViewById(R.id.lv_choice_pro);
		// Only DD001 is seeded, so the chooser holds exactly one row once it has loaded, and row 0
		// is that order.
		waitUntil(() -> count(orders) == 1);
		orders.performItemClick(null, 0, 0);
		// Passes the chooser's result to the add screen; the serial is only filled in from that
		// result.
		back(choice, add);
		assertEquals("DD001", text(add, R.id.tv_service_add_orderserial));
		type(add, R.id.et_service_add_servicer, "周师傅");
		type(add, R.id.et_service_add_servicertel, "13700000000");
		type(add, R.id.et_service_add_servicecontent, "补胶");
		type(add, R.id.et_service_add_serviceprice, "20");
		return add;
	}

	@Test
	public void addServiceForOrderProduct() {
		seedOrder();
		final ServiceMagActivity mag = open(R.id.mag_shouh, ServiceMagActivity.class, true);
		final ListView lv = mag.findViewById(R.id.lv_service_mag);
		final ServiceAddActivity add = addWithOrder(mag);
		add.findViewById(R.id.bttv_service_add_orderproduct).performClick();    // 需服务的商品
		// The product choice is a drop-down whose list holds the order's one product line, 3 of 地板
		// 大自然 A1.
		final ListView pros = popupList(R.id.lv_order_search_popupwidow);
		waitUntil(() -> count(pros) == 1);
		pros.performItemClick(null, 0, 0);
		// The add screen shows the chosen product as name, brand and model joined with no
		// separator.
		assertEquals("地板大自然A1", text(add, R.id.bttv_service_add_orderproduct));
		add.findViewById(R.id.tv_service_add_submit).performClick();
		// Submit finishes the add screen, and back then hands its result to the list so that it
		// reloads.
		waitUntil(add::isFinishing);
		back(add, mag);
		// The list must hold exactly one service, and its order serial and product name come from
		// the order it belongs to.
		waitUntil(() -> column(lv, "SERVICECONTENT").equals(Arrays.asList("补胶")));
		assertEquals("DD001", column(lv, "ORDERSERIAL").get(0));
		assertEquals("地板", column(lv, "PNAME").get(0));
	}

	@Test
	public void serviceNeedsAProduct() {
		seedOrder();
		ServiceAddActivity add = addWithOrder(open(R.id.mag_shouh, ServiceMagActivity.class, true));
		// Submitting without a product is refused with a toast, and the add screen stays open.
		add.findViewById(R.id.tv_service_add_submit).performClick();
		assertEquals("请选择需服务的商品", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}

	@Test
	public void searchOpenModifyAndDeleteServices() {
		seedOrder();
		// Two services are seeded so that the search has one row to leave out: 换板 matches only
		// 吴师傅's.
		service("周师傅", "补胶");
		service("吴师傅", "换板");
		final ServiceMagActivity mag = open(R.id.mag_shouh, ServiceMagActivity.class, true);
		final ListView lv = mag.findViewById(R.id.lv_service_mag);
		waitUntil(() -> column(lv, "SERVICEWORKER").size() == 2);

		mag.findViewById(R.id.iv_service_mag_search).performClick();            // 搜索 "换板"
		final ServiceSearchActivity search = next(mag, ServiceSearchActivity.class);
		waitUntil(() -> search.findViewById(R.id.tv_service_search_submit).hasOnClickListeners());
		type(search, R.id.et_service_search, "换板");
		// The search screen finishes with the criteria, and back passes them to the list, which
		// reloads with only the matching row.
		search.findViewById(R.id.tv_service_search_submit).performClick();
		back(search, mag);
		waitUntil(() -> column(lv, "SERVICEWORKER").equals(Arrays.asList("吴师傅")));

		lv.performItemClick(null, 0, 0);                                         // 打开、修改
		final ServiceDetailActivity detail = next(mag, ServiceDetailActivity.class);
		// Waits for both the content and the customer name, since each field fills from its own
		// load. The product appears here with dashes between the parts, unlike on the add screen.
		waitUntil(() -> "换板".equals(text(detail, R.id.et_service_detail_servicecontent))
				&& "张三".equals(text(detail, R.id.tv_service_detail_cusname)));
		assertEquals("DD001", text(detail, R.id.tv_service_detail_serialnum));
		assertEquals("地板-大自然-A1", text(detail, R.id.tv_service_detail_proname));
		type(detail, R.id.et_service_detail_servicecontent, "换两块板");
		type(detail, R.id.et_service_detail_servicememo, "客户自备胶");
		detail.findViewById(R.id.tv_service_detail_submit).performClick();
		// Saving finishes the detail, and back makes the list show the changed content.
		waitUntil(detail::isFinishing);
		back(detail, mag);
		waitUntil(() -> column(lv, "SERVICECONTENT").equals(Arrays.asList("换两块板")));
		lv.performItemClick(null, 0, 0);                                         // 再打开：备注还在
		final ServiceDetailActivity again = next(mag, ServiceDetailActivity.class);
		waitUntil(() -> "换两块板".equals(text(again, R.id.et_service_detail_servicecontent)));
		assertEquals("客户自备胶", text(again, R.id.et_service_detail_servicememo));

		swipeMenu(lv, 0, 0);                                                     // 删除
		// The negative button confirms the delete. Only the row shown, 吴师傅, goes, and 周师傅, which
		// the search filtered out, stays in the table.
		dialogButton(AlertDialog.BUTTON_NEGATIVE);
		waitUntil(() -> db().table("SERVICES").size() == 1 && column(lv, "SERVICEWORKER").isEmpty());
		assertEquals("周师傅", db().table("SERVICES").get(0).get("SERVICEWORKER"));
	}
}
