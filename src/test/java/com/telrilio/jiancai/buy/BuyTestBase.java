/*
 * Shared steps for the buy tests. buy signs in and walks the management tab, shop screen, buy
 * button and agent screen to the buying screen of the expected class. choose picks a row in the
 * latest drop-down popup, prepayRenewal sets up a three-month renewal and clicks pay, and meTab
 * opens the Me tab. The @After hook puts ZhifubaoUtil's paid flag back to false, so a paid setting
 * does not carry into the next test.
 */
package com.telrilio.jiancai.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telrilio.jiancai.JobTest;
import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.ForumActivity;
import com.telrilio.jiancai.activity.MainActivity;
import com.telrilio.jiancai.activity.buy.BuyMagActivity;
import com.telrilio.jiancai.activity.buy.BuyUpgradeAcrivity;
import com.telrilio.jiancai.activity.buy.BuyingAgentActivity;
import com.telrilio.jiancai.activity.buy.PayFailedActivity;
import com.telrilio.jiancai.activity.buy.PaySucessActivity;
import com.telrilio.jiancai.activity.buy.PrePayActivity;
import com.telrilio.jiancai.activity.shop.ShopHelpActivity;
import com.telrilio.jiancai.activity.shop.ShopStartActivity;
import com.telrilio.jiancai.util.Zhifubao.ZhifubaoUtil;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the buy tests share: the way to the buying screens, drop-down choices, a renewal paid with Alipay */
public abstract class BuyTestBase extends JobTest {

	@After
	public void unpaid() {
		ZhifubaoUtil.setPaidForTest(false);
	}

	/**
	 * Throws if the id is missing or the view is not a TextView; the displayed text is returned as
	 * a String for comparison.
	 */
	protected static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Management tab -> 商铺管理 -> 购买 -> 代理商 -> 下一步 */
	protected <T extends android.app.Activity> T buy(Class<T> expected) {
		MainActivity main = signIn();
		waitUntil(() -> main.findViewById(R.id.mag_shangpu) != null);
		main.findViewById(R.id.mag_shangpu).performClick();
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		ShopStartActivity shop = next(main, ShopStartActivity.class);
		// Waits for the user count ending in " 人" so the shop screen has loaded its credit before
		// buy is clicked.
		waitUntil(() -> text(shop, R.id.tv_shop_start_authuser).endsWith(" 人"));
		shop.findViewById(R.id.tv_shop_start_buy).performClick();
		BuyingAgentActivity agent = next(shop, BuyingAgentActivity.class);
		// The agent screen must show its no-agent text before next is clicked.
		assertEquals("该地区暂无代理商", text(agent, R.id.tv_buy_agent_name));
		agent.findViewById(R.id.bt_buy_agent_next).performClick();
		// The class passed in decides which screen is expected; next must find that activity
		// started by the agent screen.
		return next(agent, expected);
	}

	/** clicks the row of the drop-down list last shown */
	protected void choose(int position) {
		// Only the most recent popup is looked at, so choose must follow the click that opened the
		// drop-down it is meant for.
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) pw.getContentView().findViewById(R.id.lv_order_search_popupwidow);
		// A row view is built from the adapter, and position is passed both as the position and as
		// the id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** upgrade: renew three months (300 yuan for up to 5 users), then pay with Alipay */
	protected PrePayActivity prepayRenewal() {
		BuyUpgradeAcrivity up = buy(BuyUpgradeAcrivity.class);   // testshop: 3 users, so not a first buy
		// Waiting for "3 人" makes sure the credit is shown before the drop-downs are used.
		waitUntil(() -> text(up, R.id.tv_buy_upgrade_credituser).equals("3 人"));
		up.findViewById(R.id.tv_buy_upgrade_class).performClick();
		choose(0);                                                 // 续费时间
		up.findViewById(R.id.tv_buy_upgrade_account).performClick();
		choose(0);                                                 // 三个月
		waitUntil(() -> text(up, R.id.tv_buy_upgrade_totalprice).equals("300"));
		up.findViewById(R.id.bt_buy_upgrade_buy).performClick();
		PrePayActivity pre = next(up, PrePayActivity.class);
		assertEquals("三个月", text(pre, R.id.tv_buy_prebuy_creditdate));
		// The payment method is picked before the buy click; without it PrePayActivity refuses
		// with a toast, as BuyRuleTest checks.
		pre.findViewById(R.id.iv_zhifubao).performClick();
		pre.findViewById(R.id.bt_buy_prebuy_buy).performClick();
		return pre;
	}

	/** Me tab, then one of its buttons */
	protected MainActivity meTab() {
		MainActivity main = signIn();
		((FragmentTabHost) main.findViewById(R.id.fth_bottom)).setCurrentTab(1);
		// The Me tab's fragment is built after the switch, so its forum button is awaited before
		// returning.
		waitUntil(() -> main.findViewById(R.id.forum) != null);
		return main;
	}
}
