// Part of the stand-in for the shop's web service DataWebService.asmx (a server that can't be had):
// customers and their follow-ups (tracks). Tables (owned here): CUSTOMERS (CUSTOMERID, CUSTOMERCLASS "0" intent /
// "1" order / "3" given up, CUSTOMERNAME, CUSTOMERTEL, CUSTOMERADDR, CUSTOMERAR, SALESUSERID, INTPRODUCT, CMEMO,
// RELCUSTOMERID, CREATETIME, CREATEUSERID, FTIME, INTTIME, SHOPNAME, IDCARD, CSOURCE), TRACKS (TRACKID, CUSTOMERID,
// SALESUSERID, TRACKDESCRIPTION, TRACKMEMO, TRACKTIME, CREATEUSERID, CREATETIME, SHOPNAME).
// Dates are kept as .NET sends them: 2015-07-01T00:00:00+08:00.
package org.tempuri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Customers {

	static final String[] FIELDS = { "customername", "customertel", "customeraddr", "customerar", "salesuserid",
			"intproduct", "cmemo", "idcard", "csource", "customerclass", "ftime", "inttime", "shopname",
			"createuserid" };

	/** a date "2015-7-1" (or already .NET form) as .NET sends it; now when empty or unreadable */
	static String day(String d) {
		Date date = new Date();
		try {
			date = new SimpleDateFormat("yyyy-M-d").parse(d.trim());
		} catch (ParseException e) {
			// keeps today
		}
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date) + "+08:00";
	}

	static String showName(Call c, String userId) {
		Map<String, String> user = c.db.first("USERS", "USERID", userId);
		return user == null ? "" : user.get("SHOWNAME");
	}

	/** a customer row as the lists read it: the stored columns plus orders, tracks and names */
	static Map<String, String> listRow(Call c, Map<String, String> cus) {
		Map<String, String> row = new LinkedHashMap<String, String>(cus);
		String id = cus.get("CUSTOMERID");
		int amount = 0;
		String maxDate = "", maxId = "";
		for (Map<String, String> order : c.db.where("ORDERS", "CUSTOMERID", id)) {
			amount++;
			String date = order.get("ORDERDATE") == null ? "" : order.get("ORDERDATE");
			if (date.compareTo(maxDate) >= 0) {
				maxDate = date;
				maxId = order.get("ORDERID");
			}
		}
		row.put("AMOUNT", Integer.toString(amount));
		row.put("MAXID", maxId);
		row.put("MAXDATE", maxDate);
		row.put("SALESNAME", showName(c, cus.get("SALESUSERID")));
		row.put("CREATENAME", showName(c, cus.get("CREATEUSERID")));
		List<Map<String, String>> tracks = c.db.where("TRACKS", "CUSTOMERID", id);
		row.put("TRACKAMOUNT", Integer.toString(tracks.size()));
		String maxTrack = "", trackUser = "";
		for (Map<String, String> t : tracks) {
			if (t.get("TRACKTIME").compareTo(maxTrack) >= 0) {
				maxTrack = t.get("TRACKTIME");
				trackUser = showName(c, t.get("SALESUSERID"));
			}
		}
		row.put("MAXTRACKTIME", maxTrack);
		row.put("TRACKUSER", trackUser);
		row.put("HAVETRACKDATE", tracks.isEmpty() ? "0" : "1");
		return row;
	}

	/** rows sorted by "COLUMN ASC|DESC" */
	static void sort(List<Map<String, String>> rows, String orderby) {
		final String[] parts = orderby.trim().split("\\s+");
		if (parts[0].isEmpty()) {
			return;
		}
		Comparator<Map<String, String>> by = new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				String x = a.get(parts[0]) == null ? "" : a.get(parts[0]);
				String y = b.get(parts[0]) == null ? "" : b.get(parts[0]);
				return x.compareTo(y);
			}
		};
		Collections.sort(rows, parts.length > 1 && "DESC".equalsIgnoreCase(parts[1]) ? Collections.reverseOrder(by) : by);
	}

	static boolean between(String date, String start, String end) {
		String d = day(date == null ? "" : date.substring(0, Math.min(10, date.length()))).substring(0, 10);
		return d.compareTo(day(start).substring(0, 10)) >= 0 && d.compareTo(day(end).substring(0, 10)) <= 0;
	}

	/** the customers the parameters ask for; a page of them when ispager is 1 ("lastpage" past the end) */
	public static Reply GetCustomerInfoNew(Call c) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		String key = c.p("searchkey");
		for (Map<String, String> cus : c.db.table("CUSTOMERS")) {
			if ("1".equals(c.p("byuserid")) && !c.p("userid").equals(cus.get("SALESUSERID"))
					|| "1".equals(c.p("bycustomerclass")) && !c.p("customerclass").equals(cus.get("CUSTOMERCLASS"))
					|| "1".equals(c.p("byshopname")) && !c.p("shopname").equals(cus.get("SHOPNAME"))
					|| "1".equals(c.p("byftime")) && !between(cus.get("FTIME"), c.p("startftime"), c.p("endftime"))
					|| "1".equals(c.p("byinttime")) && !between(cus.get("INTTIME"), c.p("startinttime"), c.p("endinttime"))) {
				continue;
			}
			if (!key.isEmpty() && !(cus.get("CUSTOMERNAME") + cus.get("CUSTOMERTEL") + cus.get("CUSTOMERADDR")
					+ cus.get("CUSTOMERAR") + cus.get("INTPRODUCT")).contains(key)) {
				continue;
			}
			found.add(listRow(c, cus));
		}
		return Installs.page(c, found);
	}

	public static Reply GetCustomerInfoByCustomerIDForListRefresh(Call c) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> cus : c.db.where("CUSTOMERS", "CUSTOMERID", c.p("customerid"))) {
			found.add(listRow(c, cus));
		}
		return Reply.rows(found);
	}

	/** one customer with the show name of its sales person */
	public static Reply GetCutomerInfoByCustomerIDNew(Call c) {
		Map<String, String> cus = c.db.first("CUSTOMERS", "CUSTOMERID", c.p("customerid"));
		if (cus == null) {
			return Reply.rows(new ArrayList<Map<String, String>>());
		}
		Map<String, String> row = new LinkedHashMap<String, String>(cus);
		row.put("SALESUSERSHOWNAME", showName(c, cus.get("SALESUSERID")));
		return Reply.row(row);
	}

	/** the customer of an order */
	public static Reply GetCustomerInfoByOrderIDNew(Call c) {
		Map<String, String> order = c.db.first("ORDERS", "ORDERID", c.p("orderid"));
		c.params.put("customerid", order == null ? "" : order.get("CUSTOMERID"));
		return GetCutomerInfoByCustomerIDNew(c);
	}

	/** info = the new customer's id */
	public static Reply CreateCustomerNew(Call c) {
		if (c.p("customername").trim().isEmpty()) {
			return Reply.info("客户姓名不能为空");
		}
		Map<String, String> cus = new LinkedHashMap<String, String>();
		for (String f : FIELDS) {
			cus.put(f.toUpperCase(), c.p(f));
		}
		cus.put("FTIME", day(c.p("ftime")));
		cus.put("INTTIME", day(c.p("inttime")));
		cus.put("RELCUSTOMERID", "");
		cus.put("CREATETIME", day(""));
		return Reply.info(c.db.insert("CUSTOMERS", "CUSTOMERID", cus).get("CUSTOMERID"));
	}

	/** sets the columns whose parameters are sent */
	public static Reply UpdateCustomerInfoByCustomerIDNew(Call c) {
		Map<String, String> cus = c.db.first("CUSTOMERS", "CUSTOMERID", c.p("customerid"));
		if (cus == null) {
			return Reply.info("客户不存在");
		}
		synchronized (c.db) {
			for (String f : FIELDS) {
				if (c.params.containsKey(f)) {
					cus.put(f.toUpperCase(), f.endsWith("time") ? day(c.p(f)) : c.p(f));
				}
			}
		}
		return Reply.info("ok");
	}

	/** pclass: 0 intent, 1 order, 3 given up */
	public static Reply UpdateCustomerClassNew(Call c) {
		Map<String, String> cus = c.db.first("CUSTOMERS", "CUSTOMERID", c.p("cusId"));
		if (cus == null) {
			return Reply.info("客户不存在");
		}
		cus.put("CUSTOMERCLASS", c.p("pclass"));
		return Reply.info("ok");
	}

	/** ok when the customer came in as an intent customer (has an intent product) */
	public static Reply CheckCustomerIntProductNew(Call c) {
		Map<String, String> cus = c.db.first("CUSTOMERS", "CUSTOMERID", c.p("cusId"));
		return Reply.info(cus != null && !cus.get("INTPRODUCT").replace(",", "").trim().isEmpty() ? "ok" : "该客户不是意向客户");
	}

	/** a track row with the show names the screens read */
	static Map<String, String> trackRow(Call c, Map<String, String> t) {
		Map<String, String> row = new LinkedHashMap<String, String>(t);
		Map<String, String> cus = c.db.first("CUSTOMERS", "CUSTOMERID", t.get("CUSTOMERID"));
		Map<String, String> user = c.db.first("USERS", "USERID", t.get("SALESUSERID"));
		row.put("CUSTOMERNAME", cus == null ? "" : cus.get("CUSTOMERNAME"));
		row.put("USERNAME", user == null ? "" : user.get("USERNAME"));
		row.put("SHOWNAME", user == null ? "" : user.get("SHOWNAME"));
		row.put("SALESUSHOWNAME", row.get("SHOWNAME"));
		return row;
	}

	public static Reply GetCustomerTrackByCustomerIDNew(Call c) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> t : c.db.where("TRACKS", "CUSTOMERID", c.p("customerid"))) {
			found.add(trackRow(c, t));
		}
		sort(found, c.p("orderby"));
		return Reply.rows(found);
	}

	public static Reply DeleteCustomerTrackInfoByTrackIDNew(Call c) {
		synchronized (c.db) {
			for (Iterator<Map<String, String>> it = c.db.table("TRACKS").iterator(); it.hasNext();) {
				if (c.p("trackid").equals(it.next().get("TRACKID"))) {
					it.remove();
					return Reply.info("ok");
				}
			}
		}
		return Reply.info("回访不存在");
	}

	/** tracks by customerid, salesID, createID ("0" = any), shopname and searchkey, latest first */
	public static Reply GetCustomerTrackInfoNew(Call c) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		String[][] by = { { "customerid", "CUSTOMERID" }, { "salesID", "SALESUSERID" }, { "createID", "CREATEUSERID" } };
		for (Map<String, String> t : c.db.where("TRACKS", "SHOPNAME", c.p("shopname"))) {
			Map<String, String> row = trackRow(c, t);
			boolean match = (row.get("TRACKDESCRIPTION") + row.get("TRACKMEMO") + row.get("CUSTOMERNAME")).contains(c.p("searchkey"));
			for (String[] b : by) {
				match &= "0".equals(c.p(b[0])) || c.p(b[0]).isEmpty() || c.p(b[0]).equals(t.get(b[1]));
			}
			if (match) {
				found.add(row);
			}
		}
		sort(found, "TRACKTIME DESC");
		return Reply.rows(found);
	}

	public static Reply GetCustomerTrackInfoByTrackIDNew(Call c) {
		Map<String, String> t = c.db.first("TRACKS", "TRACKID", c.p("trackid"));
		return t == null ? Reply.rows(new ArrayList<Map<String, String>>()) : Reply.row(trackRow(c, t));
	}

	/** a follow-up of a stored customer */
	public static Reply CreateCustomerTrackInfoNew(Call c) {
		if (c.db.first("CUSTOMERS", "CUSTOMERID", c.p("customerid")) == null) {
			return Reply.info("客户不存在");
		}
		Map<String, String> t = new LinkedHashMap<String, String>();
		for (String f : new String[] { "customerid", "salesuserid", "trackdescription", "trackmemo", "createuserid", "shopname" }) {
			t.put(f.toUpperCase(), c.p(f));
		}
		t.put("TRACKTIME", day(c.p("tracktime")));
		t.put("CREATETIME", day(""));
		c.db.insert("TRACKS", "TRACKID", t);
		return Reply.info("ok");
	}
}
