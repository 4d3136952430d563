/*
 * Shared helpers for the statistics report tests. The row helpers insert linked testshop rows
 * through db().insert and hand back the generated id, so each later row can point at an earlier
 * one: customers and products first, then orders, then installs or services. The navigation
 * helpers sign in and click through to a report screen. bars and legend then read that screen's
 * chart or legend list back as one short string for comparison. TODAY and LAST_YEAR are fixed
 * once, when the class loads.
 */
package com.telrilio.jiancai.statistics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.telrilio.jiancai.JobTest;
import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.MainActivity;
import com.telrilio.jiancai.activity.statistics.StatisticsDetailActivity;
import com.telrilio.jiancai.activity.statistics.StatisticsStartActivity;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** what the statistics tests share: stored rows of testshop, the way in, reading charts and lists */
abstract class StatisticsTestBase extends JobTest {

	/** a day counted from today, as .NET sends dates */
	static String day(int daysFromToday) {
		// Uses the current time in the default time zone; adding DATE rolls across month and year
		// ends.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, daysFromToday);
		// "%tF" gives the ISO yyyy-MM-dd date. Midnight and the +08:00 offset are always appended
		// as text, whatever the device zone.
		return String.format("%tF", cal) + "T00:00:00+08:00";
	}

	/**
	 * Evaluated once at class load, so a run that crosses midnight keeps the earlier day.
	 */
	static final String TODAY = day(0);
	/**
	 * 400 days is more than any year, so this always falls in an earlier calendar year than TODAY.
	 */
	static final String LAST_YEAR = day(-400);

	/**
	 * colsAndValues alternates column and value; an odd count throws at the i + 1 read. SHOPNAME
	 * is put last, so it replaces any SHOPNAME passed in. The map that insert returns is what
	 * callers read the id column from.
	 */
	Map<String, String> row(String table, String idColumn, String... colsAndValues) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (int i = 0; i < colsAndValues.length; i += 2) {
			r.put(colsAndValues[i], colsAndValues[i + 1]);
		}
		r.put("SHOPNAME", "testshop");
		return db().insert(table, idColumn, r);
	}

	/**
	 * CREATETIME reuses ftime, and every customer gets the same CUSTOMERNAME.
	 */
	String customer(String cls, String ftime, String area, String source, String intProduct) {
		return row("CUSTOMERS", "CUSTOMERID", "CUSTOMERCLASS", cls, "CUSTOMERNAME", "客户", "FTIME", ftime,
				"CREATETIME", ftime, "CUSTOMERAR", area, "CSOURCE", source, "INTPRODUCT", intProduct).get("CUSTOMERID");
	}

	String product(String name) {
		return row("SPRODUCTS", "SHOPPRODUCTID", "PRODUCTNAME", name, "PRODUCTBRAND", "", "PRODUCTMODEL", "")
				.get("SHOPPRODUCTID");
	}

	/** an order of boss (user 1) with one product line: amount x unit price */
	String order(String customerId, String orderDate, String installDate, String status, String area,
			String productId, int amount, int unitPrice) {
		String id = row("ORDERS", "ORDERID", "CUSTOMERID", customerId, "SALESUSERID", "1", "ORDERDATE", orderDate,
				"INSTALLDATE", installDate, "ORDERSTATUS", status, "INSTALLAR", area).get("ORDERID");
		// The single product line stores amount and unitPrice as decimal text, e.g. amount 3 and
		// unitPrice 200 become "3" and "200".
		row("ORDERPRODUCTS", "ORDERPRODID", "ORDERID", id, "SHOPPRODID", productId, "PRODAMOUNT",
				Integer.toString(amount), "OPPRICE", Integer.toString(unitPrice));
		return id;
	}

	void install(String orderId, String time, String installer, int fee) {
		row("INSTALLS", "IRECORDID", "ORDERID", orderId, "INSTALLTIME", time, "INSTALLER", installer,
				"INSTALLFEE", Integer.toString(fee));
	}

	void service(String orderId, String time, String worker, int fee) {
		// Takes the first ORDERPRODUCTS row of the order, which is the one line order() adds, so
		// order() must run first.
		String op = db().first("ORDERPRODUCTS", "ORDERID", orderId).get("ORDERPRODID");
		row("SERVICES", "SRECORDID", "ORDERID", orderId, "ORDERPRODID", op, "SERVICETIME", time,
				"SERVICEWORKER", worker, "SERVICEFEE", Integer.toString(fee));
	}

	/** signs in and opens 管理 -> 统计报表 */
	StatisticsStartActivity openStart() {
		final MainActivity main = signIn();
		main.findViewById(R.id.mag_tongji).performClick();
		// The click only records a start intent, so the test waits for it before next() is asked
		// for the start screen.
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		return next(main, StatisticsStartActivity.class);
	}

	/** start page -> 详细报表 -> opens the group and clicks its report entry */
	<T extends Activity> T openReport(int group, int entry, Class<T> screen) {
		StatisticsStartActivity start = openStart();
		start.findViewById(R.id.iv_statistics_report_submit).performClick();
		StatisticsDetailActivity detail = next(start, StatisticsDetailActivity.class);
		// The group is clicked before the entry because the entry is reached through its group.
		detail.findViewById(group).performClick();
		detail.findViewById(entry).performClick();
		return next(detail, screen);
	}

	/** a report's search -> its period item (0 year, 1 month) -> the picked year and month */
	void pickPeriod(Activity a, int searchId, int item, int year, int month) {
		a.findViewById(searchId).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		pickDate(year, month, 1);
	}

	static String text(Activity a, int id) {
		// Throws ClassCastException if the id is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** label=value of the bars that have a label */
	static String bars(Activity a, int chartId) {
		BarData data = ((BarChart) a.findViewById(chartId)).getData();
		// Null means the chart has no data at all, while "" means data with no labelled, non-zero
		// bar.
		if (data == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Only the first data set is read.
		List<BarEntry> entries = data.getDataSetByIndex(0).getYVals();
		for (int i = 0; i < entries.size(); i++) {
			// Labels are matched to entries by index, so getXVals must be at least as long as the
			// entry list.
			String label = data.getXVals().get(i);
			// Zero bars are skipped, e.g. labels [A, B] with values [3, 0] give "A=3".
			if (label != null && !label.isEmpty() && entries.get(i).getVal() != 0) {
				// The int cast truncates, so 2.7 prints as 2.
				sb.append(sb.length() == 0 ? "" : " ").append(label).append('=').append((int) entries.get(i).getVal());
			}
		}
		return sb.toString();
	}

	/** name=amount(percent%) of a pie chart's legend list */
	static String legend(Activity a, int listId, String nameKey) {
		ListAdapter adapter = ((ListView) a.findViewById(listId)).getAdapter();
		if (adapter == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each adapter item must be a Map; an absent key prints as "null".
			Map<?, ?> item = (Map<?, ?>) adapter.getItem(i);
			sb.append(i == 0 ? "" : " ").append(item.get(nameKey)).append('=').append(item.get("AMOUNT"))
					.append('(').append(item.get("percent")).append("%)");
		}
		return sb.toString();
	}
}
