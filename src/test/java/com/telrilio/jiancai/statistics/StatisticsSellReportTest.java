/*
 * Checks the sales reports against seedOrders: four orders this year, one of them marked invalid
 * afterwards, and one order last year. Each report is opened through the sales group of the report
 * list. The expected figures show which rows a report keeps: the year, achievement, product,
 * source and area reports drop both the invalid order and last year's, while the refund report
 * counts only the invalid one. Two tests also step the page or the period and check that the chart
 * follows.
 */
package com.telrilio.jiancai.statistics;

import static org.junit.Assert.assertEquals;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.statistics.StatisticsSellAchievementActivity;
import com.telrilio.jiancai.activity.statistics.StatisticsSellArActivity;
import com.telrilio.jiancai.activity.statistics.StatisticsSellNofinorderActivity;
import com.telrilio.jiancai.activity.statistics.StatisticsSellOrderResourceActivity;
import com.telrilio.jiancai.activity.statistics.StatisticsSellProActivity;
import com.telrilio.jiancai.activity.statistics.StatisticsSellRefundActivity;
import com.telrilio.jiancai.activity.statistics.StatisticsSellYearActivity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** the sales reports, each opened from the report list, counting and summing the stored orders */
public class StatisticsSellReportTest extends StatisticsTestBase {

	final int month = Calendar.getInstance().get(Calendar.MONTH) + 1;

	/** this year: 3 orders of boss (地板 2x100, 地板 1x100, 瓷砖 3x50), one refunded 瓷砖 order; one order last year */
	void seedOrders() {
		seedShop();
		String floor = product("地板"), tile = product("瓷砖");
		String c1 = customer("1", TODAY, "城东", "自然进店", "");
		String c2 = customer("1", TODAY, "城西", "朋友介绍", "");
		order(c1, TODAY, TODAY, "0", "城东", floor, 2, 100);
		order(c1, TODAY, TODAY, "1", "城东", floor, 1, 100);
		order(c2, TODAY, TODAY, "3", "城西", tile, 3, 50);
		// Stores the order, then sets ISVALID to "1" in its stored row; that flag marks it as the
		// refunded order in the reports below.
		db().first("ORDERS", "ORDERID", order(c2, TODAY, TODAY, "0", "城西", tile, 1, 50)).put("ISVALID", "1");
		order(c2, LAST_YEAR, LAST_YEAR, "0", "城西", tile, 9, 50);
	}

	<T extends android.app.Activity> T open(int entry, Class<T> screen) {
		return openReport(R.id.bt_statistics_sell_info, entry, screen);
	}

	@Test
	public void yearReportCountsAndSumsOrdersByMonth() {
		seedOrders();
		final StatisticsSellYearActivity a = open(R.id.ll_statis_detail_sell_year, StatisticsSellYearActivity.class);
		waitUntil(() -> bars(a, R.id.bc_statis_sell_year_order_accout) != null && bars(a, R.id.bc_statis_sell_year_order_price) != null);
		assertEquals(month + "=3", bars(a, R.id.bc_statis_sell_year_order_accout));
		// 200 + 100 + 150 = 450; the invalid order and last year's 9 x 50 order are left out.
		assertEquals(month + "=450", bars(a, R.id.bc_statis_sell_year_order_price));
	}

	@Test
	public void unfinishedReportCountsValidOrdersByStatus() {
		seedOrders();
		final StatisticsSellNofinorderActivity a = open(R.id.ll_statis_detail_sell_nofinorder, StatisticsSellNofinorderActivity.class);
		waitUntil(() -> legend(a, R.id.lv_statistics_sell_nofin_order, "Status") != null && bars(a, R.id.bc_statis_sell_nofinorder) != null);
		// The shares are 2/3 and 1/3, rounded to one decimal. The legend and the bar chart must
		// agree on the counts.
		assertEquals("已下单=2(66.7%) 已测量=1(33.3%)", legend(a, R.id.lv_statistics_sell_nofin_order, "Status"));
		assertEquals("已下单=2 已测量=1", bars(a, R.id.bc_statis_sell_nofinorder));
	}

	@Test
	public void achievementReportCountsAndSumsBySalesPerson() {
		seedOrders();
		final StatisticsSellAchievementActivity a = open(R.id.ll_statis_detail_sell_achievement, StatisticsSellAchievementActivity.class);
		waitUntil(() -> bars(a, R.id.bc_statis_sell_achievement_price) != null);
		// Every seeded order belongs to boss, shown as 老板, so the figures repeat the year report's
		// 3 and 450.
		assertEquals("老板=3", bars(a, R.id.bc_statis_sell_achievement_account));
		assertEquals("老板=450", bars(a, R.id.bc_statis_sell_achievement_price));
	}

	@Test
	public void productReportCountsAndSumsByProduct() {
		seedOrders();
		final StatisticsSellProActivity a = open(R.id.ll_statis_detail_sell_product, StatisticsSellProActivity.class);
		waitUntil(() -> bars(a, R.id.bc_statis_sell_pro_price) != null);
		// Counts add quantities, not orders: 地板 is 2 + 1 from two orders, and 瓷砖 is the single
		// 3-unit order. The prices are 200 + 100 and 3 x 50.
		assertEquals("地板=3 瓷砖=3", bars(a, R.id.bc_statis_sell_pro_count));
		assertEquals("地板=300 瓷砖=150", bars(a, R.id.bc_statis_sell_pro_price));
	}

	/** only one page of products: the next page answers the past-the-end error, and the page after is refused */
	@Test
	public void productReportStopsAtItsLastPage() {
		seedOrders();
		final StatisticsSellProActivity a = open(R.id.ll_statis_detail_sell_product, StatisticsSellProActivity.class);
		waitUntil(() -> bars(a, R.id.bc_statis_sell_pro_price) != null);
		a.findViewById(R.id.tv_statistics_sell_pro_nextpage).performClick();
		// The first click asks for the next page and the toast arrives with the answer, so the
		// test waits for it.
		waitUntil(() -> "已经到最后一页".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.tv_statistics_sell_pro_nextpage).performClick();
		// The second click is refused at once, with no wait, and the chart keeps its first page.
		assertEquals("已经是最后一页了.", ShadowToast.getTextOfLatestToast());
		assertEquals("地板=3 瓷砖=3", bars(a, R.id.bc_statis_sell_pro_count));
	}

	@Test
	public void orderSourceReportCountsOrdersByCustomerSource() {
		seedOrders();
		final StatisticsSellOrderResourceActivity a = open(R.id.ll_statis_detail_sell_orderresource, StatisticsSellOrderResourceActivity.class);
		waitUntil(() -> legend(a, R.id.lv_statistics_sell_orresource_info, "CSOURCE") != null);
		// c1's two valid orders come from 自然进店, and c2's one valid order this year comes from
		// 朋友介绍.
		assertEquals("自然进店=2(66.7%) 朋友介绍=1(33.3%)", legend(a, R.id.lv_statistics_sell_orresource_info, "CSOURCE"));
	}

	@Test
	public void areaReportCountsOrdersByInstallArea() {
		seedOrders();
		final StatisticsSellArActivity a = open(R.id.ll_statis_detail_sell_ar, StatisticsSellArActivity.class);
		waitUntil(() -> bars(a, R.id.bc_statis_sell_ar_account) != null);
		// Orders are grouped by the area passed with each one; 城西's invalid and last-year orders
		// are not counted.
		assertEquals("城东=2 城西=1", bars(a, R.id.bc_statis_sell_ar_account));
	}

	@Test
	public void refundReportCountsRefundedOrdersByProduct() {
		seedOrders();
		final StatisticsSellRefundActivity a = open(R.id.ll_statis_detail_sell_refund, StatisticsSellRefundActivity.class);
		waitUntil(() -> bars(a, R.id.bc_statis_sell_refund_count) != null && bars(a, R.id.bc_statis_sell_refund_percent) != null);
		assertEquals("瓷砖=1", bars(a, R.id.bc_statis_sell_refund_count));
		// Only the refunded 1 x 50 order counts, so its amount is 50.
		assertEquals("瓷砖=50", bars(a, R.id.bc_statis_sell_refund_percent));
		// a month without refunds, then this year again: the year's refunds are back
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// (month + 5) % 12 never falls on the current month, e.g. month 4 gives 9, so the chart
		// empties.
		pickPeriod(a, R.id.iv_statistics_sell_refund_search, 1, year, (month + 5) % 12);
		waitUntil(() -> "".equals(bars(a, R.id.bc_statis_sell_refund_count)));
		// Mode 0 restores the whole year's view.
		pickPeriod(a, R.id.iv_statistics_sell_refund_search, 0, year, 0);
		waitUntil(() -> "瓷砖=1".equals(bars(a, R.id.bc_statis_sell_refund_count)));
	}
}
