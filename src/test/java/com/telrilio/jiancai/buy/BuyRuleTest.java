/*
 * Checks that buying does not go on without a chosen plan or payment method, and that an upgrade
 * costs the price difference for the months left. Each test seeds the shop and edits its CREDIT
 * row before buy opens the screens. Afterwards it confirms that no PAYLOGS row was written or that
 * the user limit did not change.
 */
package com.telrilio.jiancai.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.buy.BuyMagActivity;
import com.telrilio.jiancai.activity.buy.BuyUpgradeAcrivity;
import com.telrilio.jiancai.activity.buy.PayFailedActivity;
import com.telrilio.jiancai.activity.buy.PrePayActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** What buying rests on: a plan and a way of paying must be chosen; more users cost the difference till the valid date */
public class BuyRuleTest extends BuyTestBase {

	@Test
	public void planAndPayMethodMustBeChosen() {
		seedShop();
		// Limit 1 sends buy to the first-buy screen BuyMagActivity.
		db().first("CREDIT", "SHOPID", "1").put("USERLIMIT", "1");
		BuyMagActivity mag = buy(BuyMagActivity.class);
		mag.findViewById(R.id.bt_buy_mag_buy).performClick();
		assertEquals("请选择套餐", ShadowToast.getTextOfLatestToast());
		// The refusal shows a toast and starts no activity.
		assertNull(shadowOf(mag).getNextStartedActivity());

		mag.findViewById(R.id.bt_one_one_price).performClick();    // 1-5人，三个月
		waitUntil(() -> text(mag, R.id.tv_buy_mag_totalprice).equals("300"));
		mag.findViewById(R.id.bt_buy_mag_buy).performClick();
		PrePayActivity pre = next(mag, PrePayActivity.class);
		pre.findViewById(R.id.bt_buy_prebuy_buy).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		// A chosen plan alone is not enough: without a payment method no log row is written.
		assertTrue(db().table("PAYLOGS").isEmpty());
	}

	@Test
	public void upgradeNeedsAChoiceAndCostsTheDifferenceTillTheValidDate() {
		seedShop();
		Map<String, String> credit = db().first("CREDIT", "SHOPID", "1");
		Calendar valid = Calendar.getInstance();
		// 45 days from now, which the expected price below counts as two months left.
		valid.add(Calendar.DATE, 45);                               // 两个月内到期
		credit.put("USERLIMIT", "5");
		credit.put("CREDITCLASS", "3");
		// Stored in the same "yyyy-MM-dd'T'HH:mm:ss" form as the other seeded dates.
		credit.put("VALIDDATE", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(valid.getTime()));
		BuyUpgradeAcrivity up = buy(BuyUpgradeAcrivity.class);
		waitUntil(() -> text(up, R.id.tv_buy_upgrade_credituser).equals("5 人"));
		up.findViewById(R.id.bt_buy_upgrade_buy).performClick();
		assertEquals("请选择升级套餐", ShadowToast.getTextOfLatestToast());

		up.findViewById(R.id.tv_buy_upgrade_class).performClick();
		choose(1);                                                 // 升级人数
		up.findViewById(R.id.tv_buy_upgrade_account).performClick();
		choose(0);                                                 // 6-10人: (180-100) x 2 个月
		// 160 = (180 - 100) x 2, the monthly difference between the two plans times the two months
		// left.
		waitUntil(() -> text(up, R.id.tv_buy_upgrade_totalprice).equals("160"));
		up.findViewById(R.id.bt_buy_upgrade_buy).performClick();
		PrePayActivity pre = next(up, PrePayActivity.class);
		assertEquals("160", text(pre, R.id.tv_buy_prebuy_totalprice));
		pre.findViewById(R.id.iv_zhifubao).performClick();
		pre.findViewById(R.id.bt_buy_prebuy_buy).performClick();
		waitUntil(() -> shadowOf(pre).peekNextStartedActivity() != null);
		next(pre, PayFailedActivity.class);                        // the payment stand-in answers unpaid
		// An unpaid upgrade must leave the user limit at 5.
		assertEquals("5", credit.get("USERLIMIT"));
	}
}
