/*
 * Checks the statistics start screen's period pages. Each test seeds rows dated today, a year back
 * or on fixed days, opens the screen, moves its pager where needed and waits for the page's text
 * before comparing it. yearAgo and nextDay build the boundary dates that the period rules are
 * tested against.
 */
package com.telrilio.jiancai.statistics;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.statistics.StatisticsStartActivity;
import com.telrilio.jiancai.fragment.statistics.StatisticsStartUserdefineFragment;

import java.util.Calendar;

import org.junit.Test;

/** the start page: the period's order, customer, install and service figures, and its period rules */
public class StatisticsStartTest extends StatisticsTestBase {

	/**
	 * Today's date one year back as yyyy-MM-dd, plus midnight and a +08:00 offset, so the row
	 * lands in this month of last year for the 同比 figures.
	 */
	static String yearAgo() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, -1);
		return String.format("%tF", cal) + "T00:00:00+08:00";
	}

	/** today: 2 new customers, 2 orders (250 元), 1 to install, 1 install, 1 service; older rows not counted */
	void seedToday() {
		seedShop();
		String p = product("地板");
		String cus = customer("0", TODAY, "城东", "自然进店", "地板");
		customer("1", TODAY, "城西", "朋友介绍", "地板");
		customer("0", LAST_YEAR, "城东", "自然进店", "地板");
		String o1 = order(cus, TODAY, TODAY, "0", "城东", p, 2, 100);
		// Its first date is today but its second is last year, so it counts as a new order but not
		// as one to install today.
		order(cus, TODAY, LAST_YEAR, "1", "城东", p, 1, 50);
		String old = order(cus, yearAgo(), yearAgo(), "3", "城西", p, 1, 80);
		install(o1, TODAY, "张师傅", 30);
		install(old, LAST_YEAR, "张师傅", 30);
		service(o1, TODAY, "李师傅", 20);
		service(old, LAST_YEAR, "李师傅", 20);
	}

	@Test
	public void dayAndMonthShowThePeriodsFigures() {
		seedToday();
		final StatisticsStartActivity start = openStart();
		waitUntil(() -> !text(start, R.id.tv_statistics_start_day_insrecord).isEmpty());
		assertEquals("1 单", text(start, R.id.tv_statistics_start_day_preinsorder));
		assertEquals("2 人", text(start, R.id.tv_statistics_start_day_newintent));
		// 200 + 50 = 250 元 from the two orders dated today.
		assertEquals("2 单, 共250 元", text(start, R.id.tv_statistics_start_day_neworder));
		assertEquals("1 次", text(start, R.id.tv_statistics_start_day_insrecord));
		assertEquals("1 次", text(start, R.id.tv_statistics_start_day_servicrecord));

		((ViewPager) start.findViewById(R.id.vp_statistics_start)).setCurrentItem(2);
		// The month page's views exist only once its fragment is built, so the wait first checks
		// that the view is there.
		waitUntil(() -> start.findViewById(R.id.tv_statistics_start_month_cgorprice) != null
				&& !text(start, R.id.tv_statistics_start_month_cgorprice).isEmpty()
				&& !text(start, R.id.tv_statistics_start_month_ybyoraccount).isEmpty());
		assertEquals("2 单, 共250 元", text(start, R.id.tv_statistics_start_month_neworder));
		// 同比: 2 orders against 1 the same month a year ago; 环比: nothing the month before
		assertEquals("100.0%", text(start, R.id.tv_statistics_start_month_ybyoraccount));
		// (250 - 80) / 80 = 212.5%, the year-ago order being 80 元.
		assertEquals("212.5%", text(start, R.id.tv_statistics_start_month_ybyorprice));
		assertEquals("--", text(start, R.id.tv_statistics_start_month_cgoraccount));
	}

	/** the week counts its first to its shown last day; the next Monday (the query's exclusive end) is not in it */
	@Test
	public void weekEndsTheDayBeforeItsExclusiveEnd() {
		seedShop();
		final StatisticsStartActivity start = openStart();
		waitUntil(() -> !text(start, R.id.tv_statistics_start_week_insrecord).isEmpty());
		// The shown range is split at " ~ " into its first and last day, which are used as install
		// dates below.
		String[] shown = text(start, R.id.tv_statistics_start_week).split(" ~ ");
		String p = product("地板");
		String o = order(customer("0", TODAY, "", "", ""), TODAY, TODAY, "0", "", p, 1, 1);
		install(o, shown[0], "张", 0);
		install(o, shown[1], "张", 0);
		// The day after the shown end must be left out of the week's count.
		install(o, nextDay(shown[1]), "张", 0);
		// The installs were stored after the page loaded, so stepping a week back and then forth
		// reloads the same week.
		start.findViewById(R.id.tv_statistics_start_week_last).performClick();
		start.findViewById(R.id.tv_statistics_start_week_next).performClick();
		waitUntil(() -> text(start, R.id.tv_statistics_start_week_insrecord).equals("2 次"));
	}

	/** a user-defined range includes its picked end day, not the day after */
	@Test
	public void userDefinedRangeIncludesItsEndDay() {
		seedShop();
		String p = product("地板");
		String cus = customer("0", "2026-3-1", "", "", "");
		order(cus, "2026-3-1", "2026-3-1", "0", "", p, 1, 10);
		order(cus, "2026-3-31", "2026-3-31", "0", "", p, 1, 20);
		order(cus, "2026-4-1", "2026-4-1", "0", "", p, 1, 40);
		final StatisticsStartActivity start = openStart();
		ViewPager vp = (ViewPager) start.findViewById(R.id.vp_statistics_start);
		vp.setCurrentItem(4);
		waitUntil(() -> start.findViewById(R.id.tv_statistics_start_ud_start) != null);
		StatisticsStartUserdefineFragment ud = (StatisticsStartUserdefineFragment) ((FragmentPagerAdapter) vp.getAdapter()).getItem(4);
		start.findViewById(R.id.tv_statistics_start_ud_start).performClick();
		// onDateSet takes a 0-based month, as a DatePickerDialog gives it, so 2 is March. Clicking
		// the start or end text first selects which bound it sets.
		ud.onDateSet(null, 2026, 2, 1);
		start.findViewById(R.id.tv_statistics_start_ud_end).performClick();
		ud.onDateSet(null, 2026, 2, 31);
		waitUntil(() -> text(start, R.id.tv_statistics_start_ud_neworder).startsWith("2 单"));
		// 10 + 20 = 30 from the orders on March 1 and 31; the April 1 order's 40 stays out.
		assertEquals("2 单, 共30 元", text(start, R.id.tv_statistics_start_ud_neworder));
		assertEquals("2026-3-1~2026-3-31", text(start, R.id.tv_statistics_start_ud));
	}

	/** the month page never steps past the current month, and steps back over a year's start */
	@Test
	public void monthPageStaysWithinThePast() {
		seedShop();
		final StatisticsStartActivity start = openStart();
		((ViewPager) start.findViewById(R.id.vp_statistics_start)).setCurrentItem(2);
		waitUntil(() -> start.findViewById(R.id.tv_statistics_start_month) != null);
		Calendar now = Calendar.getInstance();
		String thisMonth = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1);
		assertEquals(thisMonth, text(start, R.id.tv_statistics_start_month));
		start.findViewById(R.id.tv_statistics_start_month_next).performClick();
		assertEquals(thisMonth, text(start, R.id.tv_statistics_start_month));
		// MONTH is 0-based, so MONTH + 1 steps back from the current month reach December of last
		// year, e.g. three steps from March: February, January, December.
		for (int i = 0; i <= now.get(Calendar.MONTH); i++) {
			start.findViewById(R.id.tv_statistics_start_month_last).performClick();
		}
		assertEquals((now.get(Calendar.YEAR) - 1) + "-12", text(start, R.id.tv_statistics_start_month));
	}

	static String nextDay(String ymd) {
		// Parses year, month and day, padded or not, and sets them with the 0-based month. Adding
		// one day rolls over month and year ends, and %tF returns the result zero-padded.
		String[] p = ymd.split("-");
		Calendar cal = Calendar.getInstance();
		cal.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
		cal.add(Calendar.DATE, 1);
		return String.format("%tF", cal);
	}
}
