/*
 * Runs the shop-management flows end to end under Robolectric. Each test stores rows in the test
 * database, opens the shop start screen and moves between screens with next and back. It then
 * checks both what the screens show and what was written to the tables. Figures and lists fill in
 * after background loading, so checks first wait with waitUntil for the expected text or row
 * count. Dialogs are answered in the order they appear with confirm, by their message.
 */
package com.telrilio.jiancai.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.cengalabs.flatui.views.FlatCheckBox;
import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.customer.CustomerMagActivity;
import com.telrilio.jiancai.activity.shop.ChoiceProNameActivity;
import com.telrilio.jiancai.activity.shop.ShopMagActivity;
import com.telrilio.jiancai.activity.shop.ShopNouseProActivity;
import com.telrilio.jiancai.activity.shop.ShopProAddActivity;
import com.telrilio.jiancai.activity.shop.ShopProDetailActivity;
import com.telrilio.jiancai.activity.shop.ShopStartActivity;
import com.telrilio.jiancai.activity.shop.ShopUserAddActivity;
import com.telrilio.jiancai.activity.shop.ShopUserResetActivity;
import com.telrilio.jiancai.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** the shop's jobs, from sign-in through 管理 -> 商铺管理 */
public class ShopJobsTest extends ShopTestBase {

	@Test
	public void startPageShowsTodaysFigures() {
		seedShop();
		// Only this order falls on today, and the install and service records below point to it;
		// the next order is dated in the past, so each of today's figures expects 1.
		String order = row("ORDERS", "ORDERID", "SHOPNAME", "testshop", "ORDERDATE", NOW, "INSTALLDATE", NOW)
				.get("ORDERID");
		row("ORDERS", "ORDERID", "SHOPNAME", "testshop", "ORDERDATE", "2016-01-04T09:00:00", "INSTALLDATE", "2016-01-09T09:00:00");
		// Two customers are added at NOW, but only one in testshop, so the new-customer figure
		// expects 1, not 2.
		row("CUSTOMERS", "CUSTOMERID", "SHOPNAME", "testshop", "FTIME", NOW);
		row("CUSTOMERS", "CUSTOMERID", "SHOPNAME", "othershop", "FTIME", NOW);
		row("INSTALLS", "INSTALLID", "ORDERID", order, "INSTALLTIME", NOW);
		row("SERVICES", "SERVICEID", "ORDERID", order, "SERVICETIME", NOW);

		ShopStartActivity start = openShop(true);
		// Waiting for the first digit keeps the exact checks from running on text that has not
		// loaded yet.
		waitUntil(() -> text(start, R.id.tv_shop_start_newcus).startsWith("1"));
		assertEquals("1 人", text(start, R.id.tv_shop_start_newcus));
		assertEquals("1 单", text(start, R.id.tv_shop_start_neworder));
		assertEquals("1 单", text(start, R.id.tv_shop_start_newpreinstall));
		assertEquals("1 次", text(start, R.id.tv_shop_start_install));
		assertEquals("1 次", text(start, R.id.tv_shop_start_service));

		// 今日新增客户 -> the customer list of today
		start.findViewById(R.id.tv_shop_start_newcus).performClick();
		// Tapping the figure starts the customer list, with today's date in the startftime extra.
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(CustomerMagActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(TimeUtil.getToday(), intent.getStringExtra("startftime"));
	}

	@Test
	public void addProductWithFeaturesAndSeeItListed() {
		seedShop();
		product("踢脚线", "大自然", "T1", "1", "1");  // 非定制, added before the customized one
		product("踢脚线", "德尔", "T2", "1", "1");
		product("地板", "大自然", "A1", "0", "1", "颜色");
		ShopStartActivity start = openShop(true);
		start.findViewById(R.id.bt_shop_start_promag).performClick();
		ShopMagActivity mag = next(start, ShopMagActivity.class);
		ListView list = (ListView) mag.findViewById(R.id.lv_shop_promag);
		// Three stored products give three rows; the add button is used only after the list has
		// loaded.
		waitUntil(() -> count(list) == 3);

		mag.findViewById(R.id.iv_shop_mag_add).performClick();
		ShopProAddActivity add = next(mag, ShopProAddActivity.class);
		add.findViewById(R.id.tv_shop_pro_add_proclass).performClick();
		popupPick(R.id.lv_order_search_popupwidow, 0);  // 定制
		assertEquals("定制", text(add, R.id.tv_shop_pro_add_proclass));

		// the name picker offers the shop's names of customized products and hands the picked one back
		add.findViewById(R.id.tv_shop_pro_add_proname_choice).performClick();
		ChoiceProNameActivity names = next(add, ChoiceProNameActivity.class);
		ListView lvNames = (ListView) names.findViewById(R.id.lv_choice_customizedpro);
		waitUntil(() -> count(lvNames) > 0);
		assertEquals(1, count(lvNames));                // not 踢脚线, a name of the other class
		clickRow(lvNames, 0);
		back(add, names);
		// After back, the add screen's name field is expected to hold the picked name.
		assertEquals("地板", text(add, R.id.et_shop_pro_add_proname));

		type(add, R.id.et_shop_pro_add_probrand, "圣象");
		type(add, R.id.et_shop_pro_add_promodel, "B2");
		type(add, R.id.et_shop_pro_add_prounit, "平方");
		add.findViewById(R.id.iv_shop_pro_add_feature).performClick();
		// Each tap on the feature icon opens one 添加产品特征 dialog; two taps should store two
		// PRODFEATURES rows.
		featureDialog("添加产品特征", "颜色");
		add.findViewById(R.id.iv_shop_pro_add_feature).performClick();
		featureDialog("添加产品特征", "尺寸");
		add.findViewById(R.id.tv_shop_pro_add_submit).performClick();
		waitUntil(add::isFinishing);
		// The add screen is expected to finish with result code 2.
		assertEquals(2, shadowOf(add).getResultCode());

		back(mag, add);
		waitUntil(() -> count(list) == 4);
		// Index 3 is the fourth SPRODUCTS row, the one just added after the three seeded ones; it
		// must be class 0 with both features stored.
		Map<String, String> p = db().table("SPRODUCTS").get(3);
		assertEquals("圣象", p.get("PRODUCTBRAND"));
		assertEquals("0", p.get("PRODUCTCLASS"));
		assertEquals(2, db().where("PRODFEATURES", "SHOPPRODUCTID", p.get("SHOPPRODUCTID")).size());
		assertEquals("圣象", shown(list, 3, R.id.tv_shop_mag_probrand));
	}

	@Test
	public void modifyAndStopAProductThenSeeTheStoppedOnes() {
		seedShop();
		// The checks on brand and ISVALID read p after the screens save, so they expect this map
		// to reflect the stored row.
		Map<String, String> p = product("地板", "大自然", "A1", "0", "1", "颜色");
		ShopStartActivity start = openShop(true);
		start.findViewById(R.id.bt_shop_start_promag).performClick();
		ShopMagActivity mag = next(start, ShopMagActivity.class);
		ListView list = (ListView) mag.findViewById(R.id.lv_shop_promag);
		waitUntil(() -> count(list) == 1);

		clickRow(list, 0);
		ShopProDetailActivity detail = next(mag, ShopProDetailActivity.class);
		ListView features = (ListView) detail.findViewById(R.id.lv_shop_pro_detail_feature);
		// The product starts with one feature; adding 尺寸 in the detail screen should make two.
		waitUntil(() -> count(features) == 1);
		assertEquals("大自然", text(detail, R.id.et_shop_pro_detail_probrand));
		type(detail, R.id.et_shop_pro_detail_probrand, "圣象");
		detail.findViewById(R.id.iv_shop_pro_detail_add).performClick();
		featureDialog("添加产品特征", "尺寸");
		detail.findViewById(R.id.tv_shop_pro_detail_submit).performClick();
		confirm("成功");
		// The detail screen is expected to report result code 3 once the save is confirmed.
		assertEquals(3, shadowOf(detail).getResultCode());
		back(mag, detail);
		waitUntil(() -> "圣象".equals(shown(list, 0, R.id.tv_shop_mag_probrand)));
		assertEquals("圣象", p.get("PRODUCTBRAND"));
		assertEquals(2, db().where("PRODFEATURES", "SHOPPRODUCTID", p.get("SHOPPRODUCTID")).size());

		// 停用 from the swipe menu
		swipeMenu(list, 0, 0);
		// Stopping asks for confirmation first and then reports success, so the two dialogs are
		// answered in this order.
		confirm("确定停用?");
		confirm("已成功");
		// A stopped product leaves the active list and is expected in the list of stopped
		// products.
		waitUntil(() -> count(list) == 0);
		assertEquals("0", p.get("ISVALID"));

		mag.findViewById(R.id.tv_shop_mag_nouse).performClick();
		ShopNouseProActivity nouse = next(mag, ShopNouseProActivity.class);
		ListView stopped = (ListView) nouse.findViewById(R.id.lv_shop_nouse_pro);
		waitUntil(() -> count(stopped) == 1);
		assertEquals("地板", shown(stopped, 0, R.id.tv_shop_mag_proname));
	}

	@Test
	public void addStaffUserResetRightsAndPasswordThenDisable() {
		ShopStartActivity start = openShop(true);
		start.findViewById(R.id.bt_shop_start_usermag).performClick();
		ShopMagActivity mag = next(start, ShopMagActivity.class);
		ListView users = (ListView) mag.findViewById(R.id.lv_shop_usermag);
		// Only one user exists before the add.
		waitUntil(() -> count(users) == 1);

		mag.findViewById(R.id.iv_shop_mag_add).performClick();
		ShopUserAddActivity add = next(mag, ShopUserAddActivity.class);
		type(add, R.id.et_shop_user_add_username, "xiaowang");
		type(add, R.id.et_shop_user_add_showname, "小王");
		type(add, R.id.et_shop_user_add_password, "654321");
		((FlatCheckBox) add.findViewById(R.id.fcb_shop_user_add_order_mag)).setChecked(true);
		((FlatCheckBox) add.findViewById(R.id.fcb_shop_user_add_customer_mag)).setChecked(true);
		add.findViewById(R.id.tv_shop_user_add_user).performClick();
		confirm("成功");
		back(mag, add);
		waitUntil(() -> count(users) == 2);
		Map<String, String> wang = db().first("USERS", "USERNAME", "xiaowang");
		assertEquals("testshop", wang.get("SHOPNAME"));
		// Two boxes are checked, giving two ACCESS rows, listed in the order rights reads them.
		assertEquals("[订单管理, 客户管理]", rights(wang).toString());

		// the list is ordered by show name, descending: 老板, 小王
		int pos = "小王".equals(shown(users, 0, R.id.tv_show_name)) ? 0 : 1;
		// pos finds the new user's row whatever the sort, and is used again after the search.
		clickRow(users, pos);
		ShopUserResetActivity reset = next(mag, ShopUserResetActivity.class);
		FlatCheckBox order = (FlatCheckBox) reset.findViewById(R.id.fcb_order_mag);
		// Rights load after the screen opens; the order box being checked shows they have arrived
		// before they are changed.
		waitUntil(order::isChecked);
		order.setChecked(false);
		((FlatCheckBox) reset.findViewById(R.id.fcb_stock_mag)).setChecked(true);
		reset.findViewById(R.id.tv_shop_user_reset_access).performClick();
		confirm("已成功");
		// The reset replaces the rights: order management is dropped, stock management added and
		// customer management kept.
		assertEquals("[客户管理, 库存管理]", rights(wang).toString());
		type(reset, R.id.et_shop_user_reset_password, "111111");
		reset.findViewById(R.id.tv_shop_user_resetpassword).performClick();
		confirm("已成功");
		// As with the rights, the password is read back from the stored user row after the reset.
		assertEquals("111111", wang.get("USERPWD"));

		// 修改 (status) from the swipe menu of the searched list stops that user
		mag.findViewById(R.id.iv_shop_mag_search).performClick();
		type(mag, R.id.et_shop_search, "小王");
		// The search filters the list at once, with no wait, down to the one matching user.
		assertEquals(1, count(users));
		swipeMenu(users, 0, 0);
		confirm("确定修改用户状态?");
		confirm("已成功");
		// The first swipe button changes the status; 0 is expected here and shows as 无效 in the
		// list.
		assertEquals("0", wang.get("USERSTATUS"));
		// pos, taken before the search, still finds the new user once the full list is back.
		waitUntil(() -> count(users) == 2 && "无效".equals(shown(users, pos, R.id.tv_user_status)));   // the whole list again
	}

	/**
	 * Collects the OPNAME of each ACCESS row for the user's USERID, in the order db().where
	 * returns them; a user without rights gives an empty list.
	 */
	private List<String> rights(Map<String, String> user) {
		List<String> ops = new ArrayList<String>();
		for (Map<String, String> r : db().where("ACCESS", "USERID", user.get("USERID"))) {
			ops.add(r.get("OPNAME"));
		}
		return ops;
	}
}
