/*
 * Walks the shop's buying screens from the management tab. BuyTestBase.buy reaches a plan screen;
 * each test picks a plan, goes on to PrePayActivity and checks the shown prices, the stored
 * PAYLOGS row and the CREDIT row. Whether a payment counts as paid is set with
 * ZhifubaoUtil.setPaidForTest before the pay click, and BuyTestBase resets it after each test. The
 * last two tests open the forum web view and the help pager from the Me tab.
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

/** The shop's credit and plans, upgrading and paying, forum, shop help */
public class BuyJobTest extends BuyTestBase {

	@Test
	public void seeCreditAndPlans() {
		seedShop();
		Map<String, String> credit = db().first("CREDIT", "SHOPID", "1");
		// A user limit of 1 makes buy lead to BuyMagActivity instead of the upgrade screen reached
		// with the seeded limit of 3.
		credit.put("USERLIMIT", "1");                               // 试用：首次购买
		BuyMagActivity mag = buy(BuyMagActivity.class);
		waitUntil(() -> text(mag, R.id.tv_buy_mag_creditdate).equals("2016-02-04"));
		assertEquals("1 人", text(mag, R.id.tv_buy_mag_credituser));
		mag.findViewById(R.id.bt_two_two_price).performClick();    // 6-10人，六个月
		// The six-month plan for 6 to 10 users is expected to cost 1080 in total, and
		// PrePayActivity must show the same plan length and price.
		waitUntil(() -> text(mag, R.id.tv_buy_mag_totalprice).equals("1080"));
		mag.findViewById(R.id.bt_buy_mag_buy).performClick();
		PrePayActivity pre = next(mag, PrePayActivity.class);
		assertEquals("六个月", text(pre, R.id.tv_buy_prebuy_creditdate));
		assertEquals("1080", text(pre, R.id.tv_buy_prebuy_totalprice));
	}

	@Test
	public void unpaidPrepayShowsPayFailed() {
		PrePayActivity pre = prepayRenewal();
		waitUntil(() -> shadowOf(pre).peekNextStartedActivity() != null);
		PayFailedActivity failed = next(pre, PayFailedActivity.class);
		waitUntil(() -> text(failed, R.id.tv_buy_paifail_endtime).equals("2016-02-04"));
		// With the payment unpaid, the log row is kept with status "0" and the credit's user limit
		// stays at 3.
		assertEquals("0", db().table("PAYLOGS").get(0).get("PAYSTATUS"));
		assertEquals("3", db().first("CREDIT", "SHOPID", "1").get("USERLIMIT"));
	}

	@Test
	public void paidPrepayShowsPaySuccessWithNewCredit() {
		// This must be set before prepayRenewal, because the pay click inside it is what asks
		// whether the payment went through.
		ZhifubaoUtil.setPaidForTest(true);
		PrePayActivity pre = prepayRenewal();
		waitUntil(() -> shadowOf(pre).peekNextStartedActivity() != null);
		PaySucessActivity ok = next(pre, PaySucessActivity.class);
		waitUntil(() -> text(ok, R.id.tv_buy_paifail_money).equals("300元"));
		assertEquals("三个月", text(ok, R.id.tv_buy_paysucess_creditdate));
		// The paid renewal shows 300 yuan, three months and a user limit of 5, and the log row
		// gets status "1".
		assertEquals("5 人", text(ok, R.id.tv_buy_paysucess_credituser));
		assertEquals("1", db().table("PAYLOGS").get(0).get("PAYSTATUS"));
	}

	@Test
	public void openForum() {
		MainActivity main = meTab();
		main.findViewById(R.id.forum).performClick();
		ForumActivity forum = next(main, ForumActivity.class);
		WebView wv = (WebView) forum.findViewById(R.id.wv_forum);
		// Only part of the loaded URL is checked, the forum.php page.
		assertTrue(shadowOf(wv).getLastLoadedUrl().contains("forum.php"));
	}

	@Test
	public void pageThroughShopHelp() {
		MainActivity main = meTab();
		main.findViewById(R.id.help).performClick();
		ShopHelpActivity help = next(main, ShopHelpActivity.class);
		ViewPager vp = (ViewPager) help.findViewById(R.id.vp_shop_help);
		// Five help pages. Each step waits for the pager to settle, and page is a final copy of i
		// because the lambda cannot capture the changing loop variable.
		assertEquals(5, vp.getAdapter().getCount());
		for (int i = 1; i < 5; i++) {
			vp.setCurrentItem(i);
			final int page = i;
			waitUntil(() -> vp.getCurrentItem() == page);
		}
		// Paging to the end makes the adapter's fragment for page 4 create its view, so its image
		// can be checked for a background.
		View last = ((android.support.v4.app.Fragment) ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter())
				.getItem(4)).getView();
		assertNotNull(last);
		assertNotNull(last.findViewById(R.id.iv_shop_help_fragment).getBackground());
	}
}
