/*
 * Checks the shop screens' refusals through Robolectric: each test signs in with the paid flag it
 * needs, reaches ShopMagActivity, fills forms with type and waits for the expected toast. It then
 * checks through db() that the refused step left the stored rows unchanged.
 */
package com.telrilio.jiancai.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.cengalabs.flatui.views.FlatCheckBox;
import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.shop.ShopMagActivity;
import com.telrilio.jiancai.activity.shop.ShopProAddActivity;
import com.telrilio.jiancai.activity.shop.ShopStartActivity;
import com.telrilio.jiancai.activity.shop.ShopUserAddActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** the rules the shop's jobs rest on and their error paths */
public class ShopRuleTest extends ShopTestBase {

	/**
	 * Opens the start screen with the paid flag set, clicks the given entry button and returns the
	 * ShopMagActivity that click started.
	 */
	private ShopMagActivity mag(boolean paid, int entry) {
		ShopStartActivity start = openShop(paid);
		start.findViewById(entry).performClick();
		return next(start, ShopMagActivity.class);
	}

	/**
	 * Waits rather than asserts, since the toast may show later. Each wait in one test expects a
	 * different text, so an earlier toast can't satisfy a later wait.
	 */
	private void toast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void productFormRefusesMissingFieldsAndRepeats() {
		seedShop();
		product("瓷砖", "东鹏", "C3", "1", "1");
		ShopMagActivity mag = mag(true, R.id.bt_shop_start_promag);
		mag.findViewById(R.id.iv_shop_mag_add).performClick();
		ShopProAddActivity add = next(mag, ShopProAddActivity.class);

		add.findViewById(R.id.tv_shop_pro_add_submit).performClick();
		toast("请输入产品名称");
		type(add, R.id.et_shop_pro_add_proname, "瓷砖");
		type(add, R.id.et_shop_pro_add_probrand, "东鹏");
		type(add, R.id.et_shop_pro_add_promodel, "C3");
		type(add, R.id.et_shop_pro_add_prounit, "块");
		add.findViewById(R.id.tv_shop_pro_add_submit).performClick();
		// Name, brand, model and unit all match the seeded row, so the save is refused as a
		// duplicate and the form stays open.
		toast("该商品已存在");
		assertFalse(add.isFinishing());
		assertEquals(1, db().table("SPRODUCTS").size());

		// a customized product needs its features
		add.findViewById(R.id.tv_shop_pro_add_proclass).performClick();
		// Picks the first row of the class popup; the new name, brand and model keep the duplicate
		// check from answering first.
		popupPick(R.id.lv_order_search_popupwidow, 0);
		type(add, R.id.et_shop_pro_add_proname, "木门");
		type(add, R.id.et_shop_pro_add_probrand, "TATA");
		type(add, R.id.et_shop_pro_add_promodel, "M1");
		type(add, R.id.et_shop_pro_add_prounit, "樘");
		add.findViewById(R.id.tv_shop_pro_add_submit).performClick();
		toast("请输入商品特征");
		assertEquals(1, db().table("SPRODUCTS").size());
	}

	@Test
	public void newUserNeedsRightsAFreeNameAndRoomInTheLicence() {
		ShopMagActivity mag = mag(true, R.id.bt_shop_start_usermag);
		mag.findViewById(R.id.iv_shop_mag_add).performClick();
		ShopUserAddActivity add = next(mag, ShopUserAddActivity.class);
		type(add, R.id.et_shop_user_add_username, "boss");
		type(add, R.id.et_shop_user_add_showname, "另一个");
		type(add, R.id.et_shop_user_add_password, "1");
		add.findViewById(R.id.tv_shop_user_add_user).performClick();
		// The rights toast comes even though boss is already taken, so the rights check is reached
		// before the name check.
		toast("请至少选择一个权限");

		((FlatCheckBox) add.findViewById(R.id.fcb_shop_user_add_stock_mag)).setChecked(true);
		add.findViewById(R.id.tv_shop_user_add_user).performClick();
		toast("该用户名已存在");

		// Lowers the shop's licensed user count to 1 in the stored CREDIT row; with boss already
		// counted, any new user exceeds it.
		db().first("CREDIT", "SHOPID", "1").put("USERLIMIT", "1");
		type(add, R.id.et_shop_user_add_username, "xiaoli");
		add.findViewById(R.id.tv_shop_user_add_user).performClick();
		toast("当前用户超过授权人数");
		assertNull(db().first("USERS", "USERNAME", "xiaoli"));
		assertEquals(1, db().table("USERS").size());
	}

	@Test
	public void ownerCannotStopHimselfAndAnExpiredAccountOnlyLooks() {
		ShopStartActivity start = openShop(false);
		start.findViewById(R.id.bt_shop_start_usermag).performClick();
		ShopMagActivity mag = next(start, ShopMagActivity.class);
		ListView users = (ListView) mag.findViewById(R.id.lv_shop_usermag);
		waitUntil(() -> count(users) == 1);
		mag.findViewById(R.id.iv_shop_mag_add).performClick();
		// The expired account still lists its user, but adding is refused and no activity starts.
		toast("账号已过期，请购买后使用");
		assertNull(shadowOf(mag).getNextStartedActivity());

		// Flips the stored flag and reopens from the same start screen, so the new ShopMagActivity
		// opens under the paid state.
		paid(true);
		start.findViewById(R.id.bt_shop_start_usermag).performClick();
		ShopMagActivity paidMag = next(start, ShopMagActivity.class);
		ListView list = (ListView) paidMag.findViewById(R.id.lv_shop_usermag);
		waitUntil(() -> count(list) == 1);
		// The first swipe-menu button on the owner's row is refused, and his USERSTATUS stays "1".
		swipeMenu(list, 0, 0);
		toast("此用户不能被修改");
		assertEquals("1", db().first("USERS", "USERNAME", "boss").get("USERSTATUS"));
	}
}
