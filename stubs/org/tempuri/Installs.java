// Part of the stand-in for the shop's web service DataWebService.asmx (a server that can't be had):
// installs and after-sale services. Tables (owned here):
// INSTALLS (IRECORDID, RECORDTIME, SALESUSERID, INSTALLTIME, INSTALLER, INSTALLERTEL, ORDERID, ORDERPRODID = the
// installed order products "3,4", OPSERIAL, INSTALLMEMO, INSTALLFEE, INSTALLSTATUS, UPDATEUSERID, UPDATETIME, SHOPNAME),
// SERVICES (SRECORDID, SERVICETIME, CREATETIME, SALESUSERID, SERVICEWORKER, WORKERTEL, SERVICECONTENT, SERVICEFEE,
// SERVICEDESC, ORDERID, ORDERPRODID, SRECORDSTATUS, UPDATETIME, UPDATEUSERID, SERVICEMEMO, SHOPNAME).
// Reads ORDERS / ORDERPRODUCTS (Orders), CUSTOMERS (Customers), SPRODUCTS (Shop), USERS; an install that takes
// stock out writes PRODSTOCK / STOCKRECORDS through Stock. Dates as .NET sends them: 2015-07-01T00:00:00+08:00.
package org.tempuri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Installs {

	static String v(Map<String, String> row, String col) {
		String s = row == null ? null : row.get(col);
		return s == null ? "" : s;
	}

	/** the shop product of an order product (Orders keeps it as SHOPPRODID) */
	static String shopProdOf(Map<String, String> op) {
		return op.get("SHOPPRODID") != null ? op.get("SHOPPRODID") : v(op, "SHOPPRODUCTID");
	}

	static Map<String, String> product(Call c, String shopProdId) {
		return c.db.first("SPRODUCTS", "SHOPPRODUCTID", shopProdId);
	}

	/** "name brand model" of a shop product */
	static String fullName(Call c, String shopProdId) {
		Map<String, String> p = product(c, shopProdId);
		return (v(p, "PRODUCTNAME") + " " + v(p, "PRODUCTBRAND") + " " + v(p, "PRODUCTMODEL")).trim();
	}

	static List<String> ids(String list) {
		List<String> ids = new ArrayList<String>();
		for (String s : list.split(",")) {
			if (!s.trim().isEmpty()) {
				ids.add(s.trim());
			}
		}
		return ids;
	}

	/** rows sorted by orderby; a page of them when ispager is 1 ("lastpage" past the end) */
	static Reply page(Call c, List<Map<String, String>> rows) {
		Customers.sort(rows, c.p("orderby"));
		return Reply.page(c, rows);
	}

	/** the order's columns the install and service lists show */
	static void putOrder(Call c, Map<String, String> row, String orderId) {
		Map<String, String> order = c.db.first("ORDERS", "ORDERID", orderId);
		Map<String, String> cus = c.db.first("CUSTOMERS", "CUSTOMERID", v(order, "CUSTOMERID"));
		row.put("ORDERSERIAL", v(order, "ORDERSERIAL"));
		row.put("CUSTOMERID", v(order, "CUSTOMERID"));
		row.put("CUSTOMERNAME", v(cus, "CUSTOMERNAME"));
		row.put("CONTACTNAME", v(order, "CONTACTNAME"));
		row.put("CONTACTTEL", v(order, "CONTACTTEL"));
		row.put("INSTALLADDR", v(order, "INSTALLADDR"));
		row.put("INSTALLAR", v(order, "INSTALLAR"));
	}

	// ---------------------------------------------------------------- orders to choose

	/** an order row with its customer, sales person and total price */
	static Map<String, String> orderRow(Call c, Map<String, String> order) {
		Map<String, String> row = new LinkedHashMap<String, String>(order);
		Map<String, String> cus = c.db.first("CUSTOMERS", "CUSTOMERID", v(order, "CUSTOMERID"));
		for (String col : new String[] { "CUSTOMERNAME", "CUSTOMERTEL", "CUSTOMERADDR", "CUSTOMERAR", "CUSTOMERCLASS" }) {
			row.put(col, v(cus, col));
		}
		row.put("CUSTOMERID1", v(order, "CUSTOMERID"));
		row.put("SALESUSERNAME", Customers.showName(c, v(order, "SALESUSERID")));
		double price = 0;
		for (Map<String, String> op : c.db.where("ORDERPRODUCTS", "ORDERID", v(order, "ORDERID"))) {
			try {
				price += Double.parseDouble(v(op, "OPPRICE")) * Double.parseDouble(v(op, "PRODAMOUNT"));
			} catch (NumberFormatException e) {
				// no price
			}
		}
		row.put("PRICE", price == Math.rint(price) ? Long.toString((long) price) : Double.toString(price));
		for (String col : new String[] { "DESIGNER", "DESIGNERTEL", "CREATETIME", "CONTACTNAME", "CONTACTTEL",
				"ORDERMEMO", "UPDATETIME", "ORDERSTATUS", "SHOPNAME", "ORDERSERIAL", "ORDERDATE", "INSTALLDATE",
				"INSTALLAR", "INSTALLADDR", "PAYSTATUS", "PAYSTATUS1", "CREATEUSERID", "UPDATEUSERID", "ISVALID" }) {
			row.put(col, v(order, col));
		}
		return row;
	}

	/** the shop's orders with their customers, to add a service to (ChoiceServiceOrderActivity); key filters */
	public static Reply GetOrderSerialCusInfo1New(Call c) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> order : c.db.where("ORDERS", "SHOPNAME", c.p("shopname"))) {
			Map<String, String> row = orderRow(c, order);
			if ((v(row, "ORDERSERIAL") + v(row, "CUSTOMERNAME") + v(row, "CONTACTNAME")).contains(c.p("key"))) {
				found.add(row);
			}
		}
		return Reply.rows(found);
	}

	/** products of an order: mode 0 those not installed yet, mode 1 the non-customized ones */
	public static Reply GetProInfoByOrderidNew(Call c) {
		List<String> installed = new ArrayList<String>();
		for (Map<String, String> ins : c.db.where("INSTALLS", "ORDERID", c.p("orderid"))) {
			installed.addAll(ids(v(ins, "ORDERPRODID")));
		}
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> op : c.db.where("ORDERPRODUCTS", "ORDERID", c.p("orderid"))) {
			Map<String, String> p = product(c, shopProdOf(op));
			if ("0".equals(c.p("mode")) && installed.contains(op.get("ORDERPRODID"))
					|| "1".equals(c.p("mode")) && !"1".equals(v(p, "PRODUCTCLASS"))) {
				continue;
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("ORDERPRODID", op.get("ORDERPRODID"));
			row.put("product", fullName(c, shopProdOf(op)));
			row.put("SHOPPRODUCTID", shopProdOf(op));
			row.put("PRODAMOUNT", v(op, "PRODAMOUNT"));
			row.put("PRODUCTCLASS", v(p, "PRODUCTCLASS"));
			found.add(row);
		}
		return Reply.rows(found);
	}

	/** the order's status from its installs: 2 part installed, 3 all installed, else as measured (1) or new (0) */
	public static Reply UpdateOrdeStatusNew(Call c) {
		Map<String, String> order = c.db.first("ORDERS", "ORDERID", c.p("orderid"));
		if (order == null) {
			return Reply.info("订单不存在");
		}
		List<String> installed = new ArrayList<String>();
		for (Map<String, String> ins : c.db.where("INSTALLS", "ORDERID", c.p("orderid"))) {
			installed.addAll(ids(v(ins, "ORDERPRODID")));
		}
		List<Map<String, String>> ops = c.db.where("ORDERPRODUCTS", "ORDERID", c.p("orderid"));
		int done = 0;
		for (Map<String, String> op : ops) {
			done += installed.contains(op.get("ORDERPRODID")) ? 1 : 0;
		}
		String status = c.db.where("MEASURES", "ORDERID", c.p("orderid")).isEmpty() ? "0" : "1";
		if (done > 0) {
			status = done == ops.size() ? "3" : "2";
		}
		order.put("ORDERSTATUS", status);
		return Reply.info("ok");
	}

	// ---------------------------------------------------------------- installs

	static Map<String, String> installRow(Call c, Map<String, String> ins) {
		Map<String, String> row = new LinkedHashMap<String, String>(ins);
		row.put("SALESUSERNAME", Customers.showName(c, v(ins, "SALESUSERID")));
		putOrder(c, row, v(ins, "ORDERID"));
		List<String> names = new ArrayList<String>();
		Map<String, String> first = null;
		for (String opId : ids(v(ins, "ORDERPRODID"))) {
			Map<String, String> op = c.db.first("ORDERPRODUCTS", "ORDERPRODID", opId);
			if (op != null) {
				names.add(fullName(c, shopProdOf(op)));
				first = first == null ? product(c, shopProdOf(op)) : first;
			}
		}
		row.put("PNAME", v(first, "PRODUCTNAME"));
		row.put("OPID", ids(v(ins, "ORDERPRODID")).isEmpty() ? "" : ids(v(ins, "ORDERPRODID")).get(0));   // its (first) order product
		row.put("PRODUCTBRAND", v(first, "PRODUCTBRAND"));
		row.put("PRODUCTMODEL", v(first, "PRODUCTMODEL"));
		row.put("PRODUCTNAME", String.join("，", names));
		return row;
	}

	/** installs as the parameters ask (by record, sales person, install time, order, order product, shop, key) */
	public static Reply GetInstallRecordNew(Call c) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> ins : c.db.table("INSTALLS")) {
			if ("1".equals(c.p("byirecordid")) && !c.p("irecordid").equals(ins.get("IRECORDID"))
					|| "1".equals(c.p("bysalesuserid")) && !c.p("salesuserid").equals(ins.get("SALESUSERID"))
					|| "1".equals(c.p("byinstalltime")) && !Customers.between(ins.get("INSTALLTIME"), c.p("installtimes"), c.p("installtimee"))
					|| "1".equals(c.p("byorderid")) && !c.p("orderid").equals(ins.get("ORDERID"))
					|| "1".equals(c.p("byorderprodid")) && !ids(v(ins, "ORDERPRODID")).contains(c.p("orderprodid"))
					|| "1".equals(c.p("byshopname")) && !c.p("shopname").equals(ins.get("SHOPNAME"))) {
				continue;
			}
			Map<String, String> row = installRow(c, ins);
			String key = c.p("searchkey");
			if (!key.isEmpty() && !(v(row, "ORDERSERIAL") + v(row, "CUSTOMERNAME") + v(row, "CONTACTNAME")
					+ v(row, "CONTACTTEL") + v(row, "INSTALLER") + v(row, "INSTALLERTEL") + v(row, "INSTALLADDR")
					+ v(row, "PRODUCTNAME")).contains(key)) {
				continue;
			}
			found.add(row);
		}
		return page(c, found);
	}

	static Map<String, String> newInstall(Call c, String orderProds) {
		Map<String, String> ins = new LinkedHashMap<String, String>();
		ins.put("RECORDTIME", Customers.day(""));
		ins.put("SALESUSERID", c.p("salesuserid"));
		ins.put("INSTALLTIME", Customers.day(c.p("installtime")));
		for (String f : new String[] { "installer", "installertel", "orderid" }) {
			ins.put(f.toUpperCase(), c.p(f));
		}
		ins.put("ORDERPRODID", orderProds);
		for (String f : new String[] { "opserial", "installmemo", "installfee" }) {
			ins.put(f.toUpperCase(), c.p(f));
		}
		ins.put("INSTALLSTATUS", "1");
		ins.put("UPDATEUSERID", c.p("updateuserid"));
		ins.put("UPDATETIME", Customers.day(""));
		ins.put("SHOPNAME", c.p("shopname"));
		return ins;
	}

	static String checkInstall(Call c) {
		if (c.db.first("ORDERS", "ORDERID", c.p("orderid")) == null) {
			return "订单不存在";
		}
		try {
			Double.parseDouble(c.p("installfee"));
		} catch (NumberFormatException e) {
			return "安装费用格式不正确";
		}
		return null;
	}

	/** info = the new install's id (its products follow by CreateInsProNew) */
	public static Reply CreateInstallRecordNew(Call c) {
		String error = checkInstall(c);
		if (error != null) {
			return Reply.info(error);
		}
		return Reply.info(c.db.insert("INSTALLS", "IRECORDID", newInstall(c, "")).get("IRECORDID"));
	}

	/** the products (prolist) of the install whose id comes as orderid */
	public static Reply CreateInsProNew(Call c) {
		Map<String, String> ins = c.db.first("INSTALLS", "IRECORDID", c.p("orderid"));
		if (ins == null || ids(c.p("prolist")).isEmpty()) {
			return Reply.info("请选择订单商品");
		}
		ins.put("ORDERPRODID", String.join(",", ids(c.p("prolist"))));
		return Reply.info("ok");
	}

	/**
	 * an install of the order products in prolist that takes stock out: the i-th stock-out takes amountlist[i] of
	 * shop product shopprodidlist[shopprodidlistindex[i]] from stock house stockidlist[i]; nothing is written when
	 * a stock holds less than asked. Then the order's status follows its installs.
	 */
	public static Reply CreateInstallRecordAndStockOut(Call c) {
		String error = checkInstall(c);
		if (error == null && ids(c.p("prolist")).isEmpty()) {
			error = "请选择订单商品";
		}
		if (error != null) {
			return Reply.info(error);
		}
		List<String> prods = ids(c.p("shopprodidlist"));
		List<String> index = ids(c.p("shopprodidlistindex"));
		List<String> stocks = ids(c.p("stockidlist"));
		List<String> amounts = ids(c.p("amountlist"));
		synchronized (c.db) {
			List<Map<String, String>> outs = new ArrayList<Map<String, String>>();
			for (int i = 0; i < stocks.size(); i++) {
				String prod = prods.get(Integer.parseInt(index.get(i)));
				Map<String, String> ps = Stock.prodStock(c, prod, stocks.get(i));
				if (ps == null || Stock.amount(ps) < Integer.parseInt(amounts.get(i))) {
					return Reply.info("库存不足");
				}
				outs.add(ps);
			}
			Map<String, String> ins = c.db.insert("INSTALLS", "IRECORDID", newInstall(c, String.join(",", ids(c.p("prolist")))));
			for (int i = 0; i < outs.size(); i++) {
				String opId = "0";
				for (String id : ids(c.p("prolist"))) {
					Map<String, String> op = c.db.first("ORDERPRODUCTS", "ORDERPRODID", id);
					if (op != null && shopProdOf(op).equals(outs.get(i).get("SHOPPRODID"))) {
						opId = id;
					}
				}
				Map<String, String> rec = Stock.record(c, outs.get(i), "出库", -Integer.parseInt(amounts.get(i)),
						c.p("installtime"), c.p("updateuserid"), c.p("installmemo"), "0");
				rec.put("RELORDERID", c.p("orderid"));
				rec.put("RELORDERPRODID", opId);
				rec.put("RELINSTALLRID", ins.get("IRECORDID"));
			}
		}
		return UpdateOrdeStatusNew(c);
	}

	public static Reply UpdateInstallRecordNew(Call c) {
		Map<String, String> ins = c.db.first("INSTALLS", "IRECORDID", c.p("irecordid"));
		if (ins == null) {
			return Reply.info("安装记录不存在");
		}
		ins.put("SALESUSERID", c.p("salesuserid"));
		ins.put("INSTALLTIME", Customers.day(c.p("installtime")));
		for (String f : new String[] { "installer", "installertel", "opserial", "installmemo", "installfee", "updateuserid" }) {
			ins.put(f.toUpperCase(), c.p(f));
		}
		ins.put("UPDATETIME", Customers.day(""));
		return Reply.info("ok");
	}

	/** removes the install and takes back the stock it took out */
	public static Reply DeleteInstallRecordNew(Call c) {
		synchronized (c.db) {
			Map<String, String> ins = c.db.first("INSTALLS", "IRECORDID", c.p("irecordid"));
			if (ins == null) {
				return Reply.info("安装记录不存在");
			}
			for (Iterator<Map<String, String>> it = c.db.table("STOCKRECORDS").iterator(); it.hasNext();) {
				Map<String, String> rec = it.next();
				if (c.p("irecordid").equals(rec.get("RELINSTALLRID"))) {
					Map<String, String> ps = c.db.first("PRODSTOCK", "PRODSTOCKID", rec.get("PRODSTOCKID"));
					if (ps != null) {
						ps.put("STOCKAMOUNT", Integer.toString(Stock.amount(ps) - Integer.parseInt(rec.get("AMOUNT1"))));
					}
					it.remove();
				}
			}
			c.db.table("INSTALLS").remove(ins);
		}
		return Reply.info("ok");
	}

	/** one row per installed product of an install */
	public static Reply GetInsInfoByInsid(Call c) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		Map<String, String> ins = c.db.first("INSTALLS", "IRECORDID", c.p("insid"));
		if (ins != null) {
			for (String opId : ids(v(ins, "ORDERPRODID"))) {
				Map<String, String> op = c.db.first("ORDERPRODUCTS", "ORDERPRODID", opId);
				Map<String, String> row = new LinkedHashMap<String, String>(ins);
				row.put("SHOPPRODUCTID", op == null ? "" : shopProdOf(op));
				row.put("PRODAMOUNT", v(op, "PRODAMOUNT"));
				row.put("OPID", opId);
				row.put("INSTALLDATE", v(ins, "INSTALLTIME"));
				row.put("UPDATEDATE", v(ins, "UPDATETIME"));
				row.put("ORDERSERIAL", v(c.db.first("ORDERS", "ORDERID", v(ins, "ORDERID")), "ORDERSERIAL"));
				row.put("product", op == null ? "" : fullName(c, shopProdOf(op)));
				found.add(row);
			}
		}
		return Reply.rows(found);
	}

	/** the stock taken out by an install */
	public static Reply GetRelInstallForStockOut(Call c) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> rec : c.db.where("STOCKRECORDS", "RELINSTALLRID", c.p("insrid"))) {
			Map<String, String> row = new LinkedHashMap<String, String>(rec);
			row.put("OUTAMOUNT", rec.get("AMOUNT"));
			row.put("OUTSTOCKDATE", rec.get("STOCKDATE"));
			row.put("STOCKNAME", v(c.db.first("STOCKHOUSES", "STOCKID", rec.get("STOCKID")), "STOCKNAME"));
			row.put("PRODUCTNAME", fullName(c, rec.get("SHOPPRODID")));
			found.add(row);
		}
		return Reply.rows(found);
	}

	// ---------------------------------------------------------------- services

	static Map<String, String> serviceRow(Call c, Map<String, String> s) {
		Map<String, String> row = new LinkedHashMap<String, String>(s);
		row.put("SALESUSERNAME", Customers.showName(c, v(s, "SALESUSERID")));
		putOrder(c, row, v(s, "ORDERID"));
		Map<String, String> op = c.db.first("ORDERPRODUCTS", "ORDERPRODID", v(s, "ORDERPRODID"));
		Map<String, String> p = op == null ? null : product(c, shopProdOf(op));
		row.put("PNAME", v(p, "PRODUCTNAME"));
		row.put("PRODUCTBRAND", v(p, "PRODUCTBRAND"));
		row.put("PRODUCTMODEL", v(p, "PRODUCTMODEL"));
		row.put("PRODUCTNAME", v(p, "PRODUCTNAME"));
		return row;
	}

	/** services as the parameters ask (by record, service time, sales person, order, order product, shop, key) */
	public static Reply GetServiceRecordNew(Call c) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> s : c.db.table("SERVICES")) {
			if ("1".equals(c.p("bysrecordid")) && !c.p("srecordid").equals(s.get("SRECORDID"))
					|| "1".equals(c.p("byservicetime")) && !Customers.between(s.get("SERVICETIME"), c.p("servicetimes"), c.p("servicetimee"))
					|| "1".equals(c.p("bysalesuserid")) && !c.p("salesuserid").equals(s.get("SALESUSERID"))
					|| "1".equals(c.p("byorderid")) && !c.p("orderid").equals(s.get("ORDERID"))
					|| "1".equals(c.p("byorderprodid")) && !c.p("orderprodid").equals(s.get("ORDERPRODID"))
					|| "1".equals(c.p("byshopname")) && !c.p("shopname").equals(s.get("SHOPNAME"))) {
				continue;
			}
			Map<String, String> row = serviceRow(c, s);
			String key = c.p("searchkey");
			if (!key.isEmpty() && !(v(row, "ORDERSERIAL") + v(row, "CONTACTNAME") + v(row, "SERVICEWORKER")
					+ v(row, "WORKERTEL") + v(row, "SERVICECONTENT") + v(row, "PNAME")).contains(key)) {
				continue;
			}
			found.add(row);
		}
		return page(c, found);
	}

	static final List<String> SERVICE_FIELDS = Arrays.asList("salesuserid", "serviceworker", "workertel",
			"servicecontent", "servicefee", "servicedesc", "updateuserid", "servicememo");

	public static Reply CreateServiceRecordNew(Call c) {
		if (c.db.first("ORDERPRODUCTS", "ORDERPRODID", c.p("orderprodid")) == null) {
			return Reply.info("请选择需服务的商品");
		}
		Map<String, String> s = new LinkedHashMap<String, String>();
		s.put("SERVICETIME", Customers.day(c.p("servicetime")));
		s.put("CREATETIME", Customers.day(""));
		for (String f : SERVICE_FIELDS) {
			s.put(f.toUpperCase(), c.p(f));
		}
		s.put("ORDERID", c.p("orderid"));
		s.put("ORDERPRODID", c.p("orderprodid"));
		s.put("SRECORDSTATUS", "1");
		s.put("UPDATETIME", Customers.day(""));
		s.put("SHOPNAME", c.p("shopname"));
		c.db.insert("SERVICES", "SRECORDID", s);
		return Reply.info("ok");
	}

	public static Reply UpdateServiceRecordNew(Call c) {
		Map<String, String> s = c.db.first("SERVICES", "SRECORDID", c.p("srecordid"));
		if (s == null) {
			return Reply.info("售后记录不存在");
		}
		s.put("SERVICETIME", Customers.day(c.p("servicetime")));
		for (String f : SERVICE_FIELDS) {
			s.put(f.toUpperCase(), c.p(f));
		}
		s.put("UPDATETIME", Customers.day(""));
		return Reply.info("ok");
	}

	public static Reply DeleteServiceRecordNew(Call c) {
		Map<String, String> s = c.db.first("SERVICES", "SRECORDID", c.p("srecordid"));
		if (s == null) {
			return Reply.info("售后记录不存在");
		}
		c.db.table("SERVICES").remove(s);
		return Reply.info("ok");
	}
}
