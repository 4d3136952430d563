/*
 * Checks the customer reports. seedCustomers stores four customers, open reaches a report through
 * the customer group of the report list, and each test waits for the chart's legend or bars before
 * comparing their text. The totals show which customers each report counts: the class, area and
 * intended-product reports count all four, while the time and source reports count only this
 * year's three.
 */
package com.telrilio.jiancai.statistics;

import static org.junit.Assert.assertEquals;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.statistics.StatisticsCustomerArActivity;
import com.telrilio.jiancai.activity.statistics.StatisticsCustomerClassActivity;
import com.telrilio.jiancai.activity.statistics.StatisticsCustomerInproActivity;
import com.telrilio.jiancai.activity.statistics.StatisticsCustomerIntimeActivity;
import com.telrilio.jiancai.activity.statistics.StatisticsCustomerResourceActivity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** the customer reports, each opened from the report list, counting the stored customers */
public class StatisticsCustomerReportTest extends StatisticsTestBase {

	/** 3 customers this year (2 intent in 城东 from 自然进店 wanting 地板, 1 order customer), 1 order customer last year */
	void seedCustomers() {
		seedShop();
		customer("0", TODAY, "城东", "自然进店", "地板");
		customer("0", TODAY, "城东", "自然进店", "地板");
		customer("1", TODAY, "城西", "朋友介绍", "瓷砖");
		customer("1", LAST_YEAR, "城西", "朋友介绍", "瓷砖");
	}

	<T extends android.app.Activity> T open(int entry, Class<T> screen) {
		return openReport(R.id.bt_statistics_cus_info, entry, screen);
	}

	@Test
	public void classReportCountsAllCustomersByClass() {
		seedCustomers();
		final StatisticsCustomerClassActivity a = open(R.id.ll_statis_detail_cus_class, StatisticsCustomerClassActivity.class);
		waitUntil(() -> legend(a, R.id.lv_statistics_cus_class_info, "CLASS") != null);
		// Two intent and two order customers, last year's included, give 2 of 4 each, which is
		// 50.0%.
		assertEquals("意向客户=2(50.0%) 订单客户=2(50.0%)", legend(a, R.id.lv_statistics_cus_class_info, "CLASS"));
	}

	/** all customers by area; the search picks one class */
	@Test
	public void areaReportCountsByAreaAndClass() {
		seedCustomers();
		final StatisticsCustomerArActivity a = open(R.id.ll_statis_detail_cus_ar, StatisticsCustomerArActivity.class);
		waitUntil(() -> legend(a, R.id.lv_statistics_cus_ar_info, "CUSTOMERAR") != null);
		assertEquals("城东=2(50.0%) 城西=2(50.0%)", legend(a, R.id.lv_statistics_cus_ar_info, "CUSTOMERAR"));
		a.findViewById(R.id.iv_statistics_cus_ar_search).performClick();
		// Picks the second item of the search dialog, which the tag checked below shows to be
		// 订单客户. Both order customers are in 城西, so 城西 alone remains, at 100.0%.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		waitUntil(() -> legend(a, R.id.lv_statistics_cus_ar_info, "CUSTOMERAR").equals("城西=2(100.0%)"));
		assertEquals("订单客户", text(a, R.id.tv_statistics_cus_ar_tag));
	}

	@Test
	public void intendedProductReportCountsSince2015() {
		seedCustomers();
		final StatisticsCustomerInproActivity a = open(R.id.ll_statis_detail_cus_inpro, StatisticsCustomerInproActivity.class);
		waitUntil(() -> legend(a, R.id.lv_statistics_cus_inpro_info, "INTPRODUCT") != null);
		// Last year's 瓷砖 customer is counted, so 地板 and 瓷砖 have 2 each.
		assertEquals("地板=2(50.0%) 瓷砖=2(50.0%)", legend(a, R.id.lv_statistics_cus_inpro_info, "INTPRODUCT"));
	}

	/** this year's customers by month of their first visit, and by day since the year began */
	@Test
	public void inShopTimeReportCountsThisYearByMonthAndDay() {
		seedCustomers();
		final StatisticsCustomerIntimeActivity a = open(R.id.ll_statis_detail_cus_intime, StatisticsCustomerIntimeActivity.class);
		waitUntil(() -> bars(a, R.id.bc_statis_cus_intime_year) != null && bars(a, R.id.bc_statis_cus_intime_detail) != null);
		Calendar now = Calendar.getInstance();
		// Month labels are 1-based and day labels are month-day without padding, e.g. March 5
		// gives "3=3" and "3-5=3". Last year's customer is left out.
		assertEquals((now.get(Calendar.MONTH) + 1) + "=3", bars(a, R.id.bc_statis_cus_intime_year));
		assertEquals((now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE) + "=3", bars(a, R.id.bc_statis_cus_intime_detail));
	}

	@Test
	public void resourceReportCountsThisYearsCustomersBySource() {
		seedCustomers();
		final StatisticsCustomerResourceActivity a = open(R.id.ll_statis_detail_cus_resource, StatisticsCustomerResourceActivity.class);
		waitUntil(() -> legend(a, R.id.lv_statistics_cus_resource_info, "CSOURCE") != null);
		// Of this year's three, 2/3 rounds to 66.7% and 1/3 to 33.3%. Counting last year's 朋友介绍
		// customer would have made it 2 and 2.
		assertEquals("自然进店=2(66.7%) 朋友介绍=1(33.3%)", legend(a, R.id.lv_statistics_cus_resource_info, "CSOURCE"));
	}
}
