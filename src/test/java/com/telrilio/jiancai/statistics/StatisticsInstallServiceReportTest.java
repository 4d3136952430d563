/*
 * Checks the install and after-sale reports against one seed. seed stores orders, installs and
 * services for this year plus one of each for last year, and install or service opens a report
 * from its group of the report list. Every expected figure counts only this year's rows, so last
 * year's 王 install and 赵 service show up nowhere. The product report also switches its period and
 * back.
 */
package com.telrilio.jiancai.statistics;

import static org.junit.Assert.assertEquals;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.statistics.StatisticsInstallDateActivity;
import com.telrilio.jiancai.activity.statistics.StatisticsInstallInstallerActivity;
import com.telrilio.jiancai.activity.statistics.StatisticsInstallPredateActivity;
import com.telrilio.jiancai.activity.statistics.StatisticsServiceDateActivity;
import com.telrilio.jiancai.activity.statistics.StatisticsServiceProActivity;
import com.telrilio.jiancai.activity.statistics.StatisticsServiceServicerActivity;

import java.util.Calendar;

import org.junit.Test;

/** the install and after-sale reports, counting and summing the stored installs, services and orders */
public class StatisticsInstallServiceReportTest extends StatisticsTestBase {

	/**
	 * The current month, 1-based, as the charts label it.
	 */
	final int month = Calendar.getInstance().get(Calendar.MONTH) + 1;

	/** this year: 2 orders to install, 3 installs (张 2 x 30, 王 1 x 50), 3 services (李 on 地板 2 x 20, 赵 on 瓷砖 1 x 10);
	 *  last year: one more of each */
	void seed() {
		seedShop();
		String cus = customer("1", TODAY, "城东", "", "");
		String floor = order(cus, TODAY, TODAY, "1", "城东", product("地板"), 1, 100);
		String tile = order(cus, TODAY, TODAY, "1", "城东", product("瓷砖"), 1, 100);
		String old = order(cus, LAST_YEAR, LAST_YEAR, "3", "城东", product("木门"), 1, 100);
		install(floor, TODAY, "张", 30);
		install(tile, TODAY, "张", 30);
		install(tile, TODAY, "王", 50);
		install(old, LAST_YEAR, "王", 50);
		service(floor, TODAY, "李", 20);
		service(floor, TODAY, "李", 20);
		service(tile, TODAY, "赵", 10);
		service(old, LAST_YEAR, "赵", 10);
	}

	<T extends android.app.Activity> T install(int entry, Class<T> screen) {
		return openReport(R.id.bt_statistics_install_info, entry, screen);
	}

	<T extends android.app.Activity> T service(int entry, Class<T> screen) {
		return openReport(R.id.bt_statistics_service_info, entry, screen);
	}

	@Test
	public void predateReportCountsOrdersToInstallByMonth() {
		seed();
		final StatisticsInstallPredateActivity a = install(R.id.ll_statis_detail_install_pretime, StatisticsInstallPredateActivity.class);
		waitUntil(() -> bars(a, R.id.bc_statis_install_predate) != null);
		// Only the two orders dated this year count; last year's 木门 order is left out.
		assertEquals(month + "=2", bars(a, R.id.bc_statis_install_predate));
	}

	@Test
	public void installDateReportCountsInstallsAndFeesByMonth() {
		seed();
		final StatisticsInstallDateActivity a = install(R.id.ll_statis_detail_install_date, StatisticsInstallDateActivity.class);
		waitUntil(() -> bars(a, R.id.bc_statis_install_date_year) != null && bars(a, R.id.bc_statis_install_price) != null);
		assertEquals(month + "=3", bars(a, R.id.bc_statis_install_date_year));
		// Fees sum 30 + 30 + 50 = 110.
		assertEquals(month + "=110", bars(a, R.id.bc_statis_install_price));
	}

	@Test
	public void installerReportCountsInstallsByInstaller() {
		seed();
		final StatisticsInstallInstallerActivity a = install(R.id.ll_statis_detail_installer, StatisticsInstallInstallerActivity.class);
		waitUntil(() -> bars(a, R.id.bc_statis_install_installer) != null);
		// Had last year's install been counted, 王 would read 2.
		assertEquals("张=2 王=1", bars(a, R.id.bc_statis_install_installer));
	}

	@Test
	public void serviceDateReportCountsServicesAndFeesByMonth() {
		seed();
		final StatisticsServiceDateActivity a = service(R.id.ll_statistics_detail_service_date, StatisticsServiceDateActivity.class);
		waitUntil(() -> bars(a, R.id.bc_statis_service_count) != null && bars(a, R.id.bc_statis_service_price) != null);
		assertEquals(month + "=3", bars(a, R.id.bc_statis_service_count));
		// Fees sum 20 + 20 + 10 = 50.
		assertEquals(month + "=50", bars(a, R.id.bc_statis_service_price));
	}

	@Test
	public void servicerReportCountsAndSumsByWorker() {
		seed();
		final StatisticsServiceServicerActivity a = service(R.id.ll_statis_detail_servicer, StatisticsServiceServicerActivity.class);
		waitUntil(() -> bars(a, R.id.bc_statis_service_servicer_price) != null);
		assertEquals("李=2 赵=1", bars(a, R.id.bc_statis_service_servicer_count));
		// 李 sums 2 x 20 = 40. Last year's 赵 service would have made 赵 2 and 20.
		assertEquals("李=40 赵=10", bars(a, R.id.bc_statis_service_servicer_price));
	}

	@Test
	public void serviceProductReportCountsAndSumsByProduct() {
		seed();
		final StatisticsServiceProActivity a = service(R.id.ll_statis_detail_service_product, StatisticsServiceProActivity.class);
		waitUntil(() -> bars(a, R.id.bc_statis_service_pro_price) != null);
		// Services are grouped by their order's product: the two on the 地板 order and the one on
		// the 瓷砖 order.
		assertEquals("地板=2 瓷砖=1", bars(a, R.id.bc_statis_service_pro_count));
		assertEquals("地板=40 瓷砖=10", bars(a, R.id.bc_statis_service_pro_price));
		// a month without services, then this year again: the year's services are back
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// (month + 5) % 12 lies five or six months from the current month, whichever base
		// pickPeriod counts months from, so it never picks the seeded month; e.g. month 10 gives
		// 3.
		pickPeriod(a, R.id.iv_statistics_service_pro_search, 1, year, (month + 5) % 12);
		// The wait expects an empty string for a chart without bars.
		waitUntil(() -> "".equals(bars(a, R.id.bc_statis_service_pro_count)));
		// Mode 0 with month 0 brings back this year's totals.
		pickPeriod(a, R.id.iv_statistics_service_pro_search, 0, year, 0);
		waitUntil(() -> "地板=2 瓷砖=1".equals(bars(a, R.id.bc_statis_service_pro_count)));
	}
}
