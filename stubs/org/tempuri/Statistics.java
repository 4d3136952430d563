// Part of the stand-in for the shop's web service DataWebService.asmx (a server that can't be had):
// the statistics reports. Owns no table; every figure is counted or summed from the stored rows of the shop asked
// (shopname) for the period asked: ORDERS (ORDERDATE, INSTALLDATE, INSTALLAR, ORDERSTATUS, SALESUSERID, CUSTOMERID,
// ISVALID "1" when refunded: counted only by the refund report) with ORDERPRODUCTS (SHOPPRODID, PRODAMOUNT, OPPRICE = unit price), CUSTOMERS (FTIME,
// CUSTOMERCLASS, CUSTOMERAR, INTPRODUCT, CSOURCE), INSTALLS (INSTALLTIME, INSTALLER, INSTALLFEE), SERVICES
// (SERVICETIME, SERVICEWORKER, SERVICEFEE, ORDERPRODID), SPRODUCTS and USERS for names.
// Periods: the start page sends section 0 day (begin), 1 week and 4 own range [begin, end) (end exclusive),
// 2 month (year, month), 3 year; the reports send begin..end inclusive, or a year / month by their own section codes.
package org.tempuri;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Statistics {

	// ---------------------------------------------------------------- periods

	private static final Pattern DATE = Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})");

	/** a stored or sent date as yyyymmdd (comparable), -1 when there is none */
	static int ymd(String date) {
		Matcher m = date == null ? null : DATE.matcher(date);
		if (m == null || !m.find()) {
			return -1;
		}
		return Integer.parseInt(m.group(1)) * 10000 + Integer.parseInt(m.group(2)) * 100 + Integer.parseInt(m.group(3));
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** [from, to] inclusive, as yyyymmdd */
	static int[] range(int from, int to) {
		return new int[] { from, to };
	}

	static int[] year(String year) {
		return range(num(year) * 10000 + 101, num(year) * 10000 + 1231);
	}

	static int[] month(String year, String month) {
		int base = num(year) * 10000 + num(month) * 100;
		return range(base + 1, base + 31);
	}

	/** the day before a yyyymmdd (for exclusive ends) */
	static int dayBefore(int ymd) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(ymd / 10000, ymd / 100 % 100 - 1, ymd % 100);
		cal.add(Calendar.DATE, -1);
		return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DATE);
	}

	/** the start page's period (…ForEachSectionNew) */
	static int[] startPeriod(Call c) {
		switch (c.p("section")) {
		case "0":
			return range(ymd(c.p("begin")), ymd(c.p("begin")));
		case "2":
			return month(c.p("year"), c.p("month"));
		case "3":
			return year(c.p("year"));
		default: // 1 week, 4 own range: the end is exclusive
			return range(ymd(c.p("begin")), dayBefore(ymd(c.p("end"))));
		}
	}

	/** reports whose section is 1 year, 2 month, 0 begin..end */
	static int[] sectionPeriod(Call c) {
		switch (c.p("section")) {
		case "1":
			return year(c.p("year"));
		case "2":
			return month(c.p("year"), c.p("month"));
		default:
			return between(c);
		}
	}

	/** the source reports, whose section is 0 year, 1 month, 2 begin..end */
	static int[] sourcePeriod(Call c) {
		switch (c.p("section")) {
		case "0":
			return year(c.p("year"));
		case "1":
			return month(c.p("year"), c.p("month"));
		default:
			return between(c);
		}
	}

	static int[] between(Call c) {
		return range(ymd(c.p("begin")), ymd(c.p("end")));
	}

	static boolean in(String date, int[] period) {
		int d = ymd(date);
		return d >= period[0] && d <= period[1];
	}

	// ---------------------------------------------------------------- rows of the shop

	/** the shop's rows dated in the period (all when period is null); orders only the valid ones */
	static List<Map<String, String>> rows(Call c, String table, String dateColumn, int[] period) {
		return rows(c, table, dateColumn, period, false);
	}

	static List<Map<String, String>> rows(Call c, String table, String dateColumn, int[] period, boolean withRefunded) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : c.db.table(table)) {
			if ("ORDERS".equals(table) && !withRefunded && refunded(row)) {
				continue;
			}
			if (c.p("shopname").equals(row.get("SHOPNAME")) && (period == null || in(row.get(dateColumn), period))) {
				found.add(row);
			}
		}
		return found;
	}

	static boolean refunded(Map<String, String> order) {
		return "1".equals(order.get("ISVALID"));
	}

	static String v(Map<String, String> row, String col) {
		return Installs.v(row, col);
	}

	static double price(Call c, Map<String, String> order) {
		double price = 0;
		for (Map<String, String> op : c.db.where("ORDERPRODUCTS", "ORDERID", v(order, "ORDERID"))) {
			price += dbl(v(op, "OPPRICE")) * dbl(v(op, "PRODAMOUNT"));
		}
		return price;
	}

	static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String text(double d) {
		return new BigDecimal(Double.toString(d)).stripTrailingZeros().toPlainString();
	}

	static String productName(Call c, Map<String, String> orderProduct) {
		return Installs.fullName(c, Installs.shopProdOf(orderProduct));
	}

	/** counts (and sums) by a label, in the order the labels first occur */
	static class Groups {
		final String labelCol;
		final Map<String, Map<String, String>> byLabel = new LinkedHashMap<String, Map<String, String>>();

		Groups(String labelCol) {
			this.labelCol = labelCol;
		}

		Map<String, String> row(String label) {
			Map<String, String> row = byLabel.get(label);
			if (row == null) {
				row = new LinkedHashMap<String, String>();
				row.put(labelCol, label);
				row.put("AMOUNT", "0");
				byLabel.put(label, row);
			}
			return row;
		}

		/** adds one to AMOUNT and sum to sumCol (when given) */
		Groups add(String label, String sumCol, double sum) {
			return add(label, 1, sumCol, sum);
		}

		Groups add(String label, double amount, String sumCol, double sum) {
			Map<String, String> row = row(label);
			row.put("AMOUNT", text(dbl(row.get("AMOUNT")) + amount));
			if (sumCol != null) {
				row.put(sumCol, text(dbl(v(row, sumCol)) + sum));
			}
			return this;
		}

		/** the rows, sorted by "COLUMN ASC|DESC" on the column's number when asked */
		List<Map<String, String>> list(String orderby) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>(byLabel.values());
			final String[] parts = orderby.trim().split("\\s+");
			if (!parts[0].isEmpty()) {
				Comparator<Map<String, String>> by = new Comparator<Map<String, String>>() {
					@Override
					public int compare(Map<String, String> a, Map<String, String> b) {
						return Double.compare(dbl(v(a, parts[0])), dbl(v(b, parts[0])));
					}
				};
				Collections.sort(list, parts.length > 1 && "DESC".equalsIgnoreCase(parts[1]) ? Collections.reverseOrder(by) : by);
			}
			return list;
		}
	}

	/** by month of a year: MON "1".."12" for the months that have rows */
	static Groups byMonth(String monthCol, List<Map<String, String>> rows, String dateCol, String sumCol, String valueCol) {
		Groups g = new Groups(monthCol);
		for (int m = 1; m <= 12; m++) {
			for (Map<String, String> row : rows) {
				if (ymd(row.get(dateCol)) / 100 % 100 == m) {
					g.add(Integer.toString(m), sumCol, valueCol == null ? 0 : dbl(v(row, valueCol)));
				}
			}
		}
		return g;
	}

	// ---------------------------------------------------------------- start page

	static Reply amount(int amount) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("AMOUNT", Integer.toString(amount));
		return Reply.row(row);
	}

	/** orders to install (by their planned install date) in the period */
	public static Reply StatisticsIntallDateForEachSectionNew(Call c) {
		return amount(rows(c, "ORDERS", "INSTALLDATE", startPeriod(c)).size());
	}

	/** customers who first came in the period */
	public static Reply StatisticsCustomerFtimeForEachSectionNew(Call c) {
		return amount(rows(c, "CUSTOMERS", "FTIME", startPeriod(c)).size());
	}

	public static Reply StatisticsServicetimeForEachSectionNew(Call c) {
		return amount(rows(c, "SERVICES", "SERVICETIME", startPeriod(c)).size());
	}

	public static Reply StatisticsInstalltimeForEachSectionNew(Call c) {
		return amount(rows(c, "INSTALLS", "INSTALLTIME", startPeriod(c)).size());
	}

	/** new orders: AMOUNT and TOTALPRICE */
	public static Reply StatisticsOrderForEachSectionNew(Call c) {
		double total = 0;
		List<Map<String, String>> orders = rows(c, "ORDERS", "ORDERDATE", startPeriod(c));
		for (Map<String, String> order : orders) {
			total += price(c, order);
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("AMOUNT", Integer.toString(orders.size()));
		row.put("TOTALPRICE", text(total));
		return Reply.row(row);
	}

	/** growth of a figure: row 0 against the same month a year before, row 1 against the month before (byYear 0);
	 *  both against the year before when byYear is 1. RATE as "25.0%", "--" when there was nothing before */
	static Reply rates(Call c, String table, String dateCol, boolean sumPrice) {
		String y = c.p("year"), m = c.p("month");
		int[] now, lastYear, before;
		if ("1".equals(c.p("byYear"))) {
			now = year(y);
			lastYear = before = year(Integer.toString(num(y) - 1));
		} else {
			now = month(y, m);
			lastYear = month(Integer.toString(num(y) - 1), m);
			before = num(m) == 1 ? month(Integer.toString(num(y) - 1), "12") : month(y, Integer.toString(num(m) - 1));
		}
		double value = figure(c, table, dateCol, now, sumPrice);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int[] base : new int[][] { lastYear, before }) {
			double was = figure(c, table, dateCol, base, sumPrice);
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("AMOUNT", text(value));
			row.put("RATE", was == 0 ? "--" : new BigDecimal((value - was) * 100 / was)
					.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "%");
			rows.add(row);
		}
		return Reply.rows(rows);
	}

	static double figure(Call c, String table, String dateCol, int[] period, boolean sumPrice) {
		List<Map<String, String>> rows = rows(c, table, dateCol, period);
		if (!sumPrice) {
			return rows.size();
		}
		double sum = 0;
		for (Map<String, String> order : rows) {
			sum += price(c, order);
		}
		return sum;
	}

	public static Reply MathOrderPForStatisticsNew(Call c) {
		return rates(c, "ORDERS", "ORDERDATE", true);
	}

	public static Reply MathOrderAForStatisticsNew(Call c) {
		return rates(c, "ORDERS", "ORDERDATE", false);
	}

	public static Reply MathCustomerForStatisticsNew(Call c) {
		return rates(c, "CUSTOMERS", "FTIME", false);
	}

	// ---------------------------------------------------------------- customers

	static final String[] CLASS_NAMES = { "意向客户", "订单客户", "", "放弃客户" };

	/** the customers of class cclass (0 intent, 1 order, 2 all) */
	static boolean ofClass(Call c, Map<String, String> cus) {
		String cclass = c.p("cclass");
		return "2".equals(cclass) || cclass.isEmpty() || cclass.equals(v(cus, "CUSTOMERCLASS"));
	}

	static String label(String s) {
		return s.trim().isEmpty() ? "其他" : s.trim();
	}

	/** customers by area: CUSTOMERAR, AMOUNT */
	public static Reply StatisticsByAreaNew(Call c) {
		Groups g = new Groups("CUSTOMERAR");
		for (Map<String, String> cus : rows(c, "CUSTOMERS", null, null)) {
			if (ofClass(c, cus)) {
				g.add(label(v(cus, "CUSTOMERAR")), null, 0);
			}
		}
		return Reply.rows(g.list("AMOUNT DESC"));
	}

	/** customers who came in begin..end by class: CUSTOMERCLASS, CLASS, AMOUNT */
	public static Reply StatisticsByCutomerClassNew(Call c) {
		Groups g = new Groups("CUSTOMERCLASS");
		for (Map<String, String> cus : rows(c, "CUSTOMERS", "FTIME", between(c))) {
			String cls = v(cus, "CUSTOMERCLASS");
			g.add(cls, null, 0).row(cls).put("CLASS", num(cls) < CLASS_NAMES.length && !CLASS_NAMES[num(cls)].isEmpty()
					? CLASS_NAMES[num(cls)] : "其他");
		}
		return Reply.rows(g.list(""));
	}

	/** customers who came in begin..end by the product they want: INTPRODUCT, AMOUNT */
	public static Reply StatisticsByIntProductNew(Call c) {
		Groups g = new Groups("INTPRODUCT");
		for (Map<String, String> cus : rows(c, "CUSTOMERS", "FTIME", between(c))) {
			g.add(label(v(cus, "INTPRODUCT")), null, 0);
		}
		return Reply.rows(g.list("AMOUNT DESC"));
	}

	/** customers who came in the year by month: MON, AMOUNT */
	public static Reply StatisticsByFtimeNew(Call c) {
		return Reply.rows(byMonth("MON", rows(c, "CUSTOMERS", "FTIME", year(c.p("year"))), "FTIME", null, null).list(""));
	}

	/** customers who came in begin..end by day: MD ("7-15"), AMOUNT */
	public static Reply StatisticsByFtimeDayNew(Call c) {
		List<Map<String, String>> customers = rows(c, "CUSTOMERS", "FTIME", between(c));
		Collections.sort(customers, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return ymd(a.get("FTIME")) - ymd(b.get("FTIME"));
			}
		});
		Groups g = new Groups("MD");
		for (Map<String, String> cus : customers) {
			int d = ymd(cus.get("FTIME"));
			g.add(d / 100 % 100 + "-" + d % 100, null, 0);
		}
		return Reply.rows(g.list(""));
	}

	/** customers of a class who came in the period by source: CSOURCE, AMOUNT */
	public static Reply StatisticsByCustomerSourceNew(Call c) {
		Groups g = new Groups("CSOURCE");
		for (Map<String, String> cus : rows(c, "CUSTOMERS", "FTIME", sourcePeriod(c))) {
			if (ofClass(c, cus)) {
				g.add(label(v(cus, "CSOURCE")), null, 0);
			}
		}
		return Reply.rows(g.list("AMOUNT DESC"));
	}

	// ---------------------------------------------------------------- sales

	/** orders of the year by month: MON, AMOUNT */
	public static Reply StatisticsByOrderDateNew(Call c) {
		return Reply.rows(byMonth("MON", rows(c, "ORDERS", "ORDERDATE", year(c.p("year"))), "ORDERDATE", null, null).list(""));
	}

	/** order sums of the year by month: MON, PRICES */
	public static Reply StatisticsByOrderPriceNew(Call c) {
		Groups g = new Groups("MON");
		for (Map<String, String> order : rows(c, "ORDERS", "ORDERDATE", year(c.p("year")))) {
			g.add(Integer.toString(ymd(order.get("ORDERDATE")) / 100 % 100), "PRICES", price(c, order));
		}
		List<Map<String, String>> list = g.list("");
		Collections.sort(list, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return num(a.get("MON")) - num(b.get("MON"));
			}
		});
		return Reply.rows(list);
	}

	static final String[] STATUS_NAMES = { "已下单", "已测量", "已到货" };

	/** orders not yet installed by status: ORDERSTATUS, Status, AMOUNT */
	public static Reply StatisticsByUnDoneOrderNew(Call c) {
		Groups g = new Groups("ORDERSTATUS");
		for (int s = 0; s < STATUS_NAMES.length; s++) {
			for (Map<String, String> order : c.db.where("ORDERS", "ORDERSTATUS", Integer.toString(s))) {
				if (c.p("shopname").equals(order.get("SHOPNAME")) && !refunded(order)) {
					g.add(Integer.toString(s), null, 0).row(Integer.toString(s)).put("Status", STATUS_NAMES[s]);
				}
			}
		}
		return Reply.rows(g.list(""));
	}

	/** orders by sales person: SHOWNAME, AMOUNT, PRICE */
	static Groups bySales(Call c, int[] period) {
		Groups g = new Groups("SHOWNAME");
		for (Map<String, String> order : rows(c, "ORDERS", "ORDERDATE", period)) {
			g.add(label(Customers.showName(c, v(order, "SALESUSERID"))), "PRICE", price(c, order));
		}
		return g;
	}

	/** mode 1: the month asked, else begin..end */
	public static Reply StatisticsBySalesPerformanceMAOfMonthNew(Call c) {
		int[] period = "1".equals(c.p("mode")) ? month(c.p("year"), c.p("month")) : between(c);
		return Reply.rows(bySales(c, period).list(c.p("orderby")));
	}

	public static Reply StatisticsBySalesPerformanceANew(Call c) {
		return Reply.rows(bySales(c, between(c)).list("AMOUNT DESC"));
	}

	public static Reply StatisticsBySalesPerformanceMNew(Call c) {
		return Reply.rows(bySales(c, between(c)).list("PRICE DESC"));
	}

	/** orders of begin..end by install area: INSTALLAR, AMOUNT */
	public static Reply StatisticsByInstallArANew(Call c) {
		Groups g = new Groups("INSTALLAR");
		for (Map<String, String> order : rows(c, "ORDERS", "ORDERDATE", between(c))) {
			g.add(label(v(order, "INSTALLAR")), null, 0);
		}
		return Reply.rows(g.list(c.p("orderby")));
	}

	/** orders of the period by their customer's source: CSOURCE, AMOUNT */
	public static Reply StatisticsByOrderSource(Call c) {
		Groups g = new Groups("CSOURCE");
		for (Map<String, String> order : rows(c, "ORDERS", "ORDERDATE", sourcePeriod(c))) {
			g.add(label(v(c.db.first("CUSTOMERS", "CUSTOMERID", v(order, "CUSTOMERID")), "CSOURCE")), null, 0);
		}
		return Reply.rows(g.list("AMOUNT DESC"));
	}

	/** products sold in the period (orders of an install area when byarea is 1): NAME, AMOUNT, PRICE */
	static Groups byProduct(Call c) {
		Groups g = new Groups("NAME");
		for (Map<String, String> order : rows(c, "ORDERS", "ORDERDATE", sectionPeriod(c))) {
			if ("1".equals(c.p("byarea")) && !(v(order, "INSTALLAR") + v(order, "INSTALLADDR")).contains(c.p("area"))) {
				continue;
			}
			for (Map<String, String> op : c.db.where("ORDERPRODUCTS", "ORDERID", v(order, "ORDERID"))) {
				g.add(productName(c, op), dbl(v(op, "PRODAMOUNT")), "PRICE", dbl(v(op, "OPPRICE")) * dbl(v(op, "PRODAMOUNT")));
			}
		}
		return g;
	}

	static final int PRO_PAGE = 10;

	/** a page (index, 10 a page) of the products when bypaging is 1; past the last page the .NET error text */
	public static Reply StatisticsByOrderProductMANew(Call c) {
		List<Map<String, String>> list = byProduct(c).list(c.p("orderby"));
		if ("1".equals(c.p("bypaging"))) {
			int from = (Math.max(1, num(c.p("index"))) - 1) * PRO_PAGE;
			if (from > 0 && from >= list.size()) {
				return Reply.info("索引超出了数组界限。");
			}
			list = list.subList(Math.min(from, list.size()), Math.min(list.size(), from + PRO_PAGE));
		}
		return Reply.rows(list);
	}

	public static Reply StatisticsByOrderProductANew(Call c) {
		return Reply.rows(byProduct(c).list("AMOUNT DESC"));
	}

	public static Reply StatisticsByOrderProductMNew(Call c) {
		return Reply.rows(byProduct(c).list("PRICE DESC"));
	}

	/** orders of the period by product, how many were refunded:
	 *  PRODUCTNAME, AMOUNT = DelOrder refunded, TotalOrder, resultA = refunded share "25.0%" */
	public static Reply StatisticsByDelOrderNew(Call c) {
		Groups g = new Groups("PRODUCTNAME");
		for (Map<String, String> order : rows(c, "ORDERS", "ORDERDATE", sectionPeriod(c), true)) {
			boolean refunded = refunded(order);
			List<String> counted = new ArrayList<String>();
			for (Map<String, String> op : c.db.where("ORDERPRODUCTS", "ORDERID", v(order, "ORDERID"))) {
				String name = productName(c, op);
				if (!counted.contains(name)) {
					counted.add(name);
					g.add(name, refunded ? 1 : 0, "TotalOrder", 1);
				}
			}
		}
		List<Map<String, String>> list = g.list("AMOUNT DESC");
		for (Map<String, String> row : list) {
			row.put("DelOrder", row.get("AMOUNT"));
			row.put("resultA", new BigDecimal(dbl(row.get("AMOUNT")) * 100 / dbl(row.get("TotalOrder")))
					.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "%");
		}
		return Reply.rows(list);
	}

	// ---------------------------------------------------------------- installs

	/** installs done in the year by month: MON, AMOUNT, PRICE (install fees) */
	public static Reply StatisticsByInstallDateNew(Call c) {
		return Reply.rows(byMonth("MON", rows(c, "INSTALLS", "INSTALLTIME", year(c.p("year"))), "INSTALLTIME", "PRICE",
				"INSTALLFEE").list(""));
	}

	/** orders planned to be installed in the year, by month of INSTALLDATE: MON, AMOUNT */
	public static Reply StatisticsByInstallPreDateNew(Call c) {
		return Reply.rows(byMonth("MON", rows(c, "ORDERS", "INSTALLDATE", year(c.p("year"))), "INSTALLDATE", null, null)
				.list(""));
	}

	/** installs of the period by installer: INSTALLER, AMOUNT, FEE */
	public static Reply StatisticsByWorkerForInstallNew(Call c) {
		Groups g = new Groups("INSTALLER");
		for (Map<String, String> ins : rows(c, "INSTALLS", "INSTALLTIME", sectionPeriod(c))) {
			g.add(label(v(ins, "INSTALLER")), "FEE", dbl(v(ins, "INSTALLFEE")));
		}
		return Reply.rows(g.list(c.p("orderby")));
	}

	// ---------------------------------------------------------------- services

	/** services of the year by month: SERVICEMonth, AMOUNT, FEE */
	public static Reply StatisticsByTimeForServiceNew(Call c) {
		return Reply.rows(byMonth("SERVICEMonth", rows(c, "SERVICES", "SERVICETIME", sectionPeriod(c)), "SERVICETIME",
				"FEE", "SERVICEFEE").list(""));
	}

	/** services of the period by service worker: SERVICEWORKER, AMOUNT, FEE */
	public static Reply StatisticsByWorkerForServiceNew(Call c) {
		Groups g = new Groups("SERVICEWORKER");
		for (Map<String, String> s : rows(c, "SERVICES", "SERVICETIME", sectionPeriod(c))) {
			g.add(label(v(s, "SERVICEWORKER")), "FEE", dbl(v(s, "SERVICEFEE")));
		}
		return Reply.rows(g.list(c.p("orderby")));
	}

	/** services of the period by the product serviced: PRODUCTNAME, AMOUNT, PRICE (fees) */
	public static Reply StatisticsBySerialForServiceNew(Call c) {
		Groups g = new Groups("PRODUCTNAME");
		for (Map<String, String> s : rows(c, "SERVICES", "SERVICETIME", sectionPeriod(c))) {
			Map<String, String> op = c.db.first("ORDERPRODUCTS", "ORDERPRODID", v(s, "ORDERPRODID"));
			g.add(op == null ? "其他" : label(productName(c, op)), "PRICE", dbl(v(s, "SERVICEFEE")));
		}
		return Reply.rows(g.list(c.p("orderby")));
	}
}
