// Part of the stand-in for the shop's web service DataWebService.asmx (a server that can't be had):
// orders, their products and features, measures, payments, pictures and refunds. Tables (owned here):
// ORDERS (ORDERID, CUSTOMERID, SALESUSERID, DESIGNER, DESIGNERTEL, CONTACTNAME, CONTACTTEL, ORDERMEMO, ORDERSTATUS
// "0" ordered / "1" measured / "2" partly installed / "3" done, SHOPNAME, ORDERSERIAL, ORDERDATE, INSTALLDATE,
// INSTALLADDR, INSTALLAR, ISVALID "0" valid / "1" returned, RETURNDES, RETMONEY, RETMODE, RETURNDATE, RETURNMEMO,
// CREATEUSERID, CREATETIME, UPDATETIME), ORDERPRODUCTS (ORDERPRODID, ORDERID, SHOPPRODID, PRODAMOUNT, OPPRICE unit
// price, OPMEMO, SHOPNAME, OPSERIAL), ORDERFEATURES (OFID, ORDERPRODID, FEATURENAME, FEATUREVALUE), MEASURES
// (MEASUREID, ORDERID, MEASUREDATE, MEASUREWORKER, MEASUREINFO, MEASUREMEMO), PAYS (PAYINFOID, ORDERID, PAYDATE,
// RECUSERID, PAYAMOUNT, PAYDES, PAYMETHOD, PAYMEMO, CREATEUSERID, CREATETIME), PICS (PICID, ORDERID, PICPATH, PICDES,
// UPLOADTIME, UPLOADUSERID). Reads CUSTOMERS, USERS, SPRODUCTS (SHOPPRODUCTID, PRODUCTCLASS, PRODUCTNAME, PRODUCTBRAND,
// PRODUCTMODEL, UNITOFMEASURE, ...) and INSTALLS (ORDERID, ORDERPRODID as "3,4"). An order's total is the sum of amount x unit price.
package org.tempuri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Orders {

	static String money(double d) {
		return String.format("%.2f", d);
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s.replace(",", "").trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static String s(Map<String, String> row, String col) {
		return Installs.v(row, col);
	}

	static double total(Call c, String orderId) {
		double t = 0;
		for (Map<String, String> p : c.db.where("ORDERPRODUCTS", "ORDERID", orderId)) {
			t += num(p.get("PRODAMOUNT")) * num(p.get("OPPRICE"));
		}
		return t;
	}

	static double paid(Call c, String orderId) {
		double t = 0;
		for (Map<String, String> p : c.db.where("PAYS", "ORDERID", orderId)) {
			t += num(p.get("PAYAMOUNT"));
		}
		return t;
	}

	/** 0 unpaid, 1 partly paid, 2 paid up */
	static String payStatus(Call c, String orderId) {
		double total = total(c, orderId), paid = paid(c, orderId);
		return paid <= 0 ? "0" : paid < total ? "1" : "2";
	}

	/** an order as the lists read it: stored columns plus customer, sales name, price and pay status */
	static Map<String, String> listRow(Call c, Map<String, String> order) {
		Map<String, String> row = new LinkedHashMap<String, String>(order);
		Map<String, String> cus = c.db.first("CUSTOMERS", "CUSTOMERID", order.get("CUSTOMERID"));
		for (String col : new String[] { "CUSTOMERNAME", "CUSTOMERTEL", "CUSTOMERADDR", "CUSTOMERAR", "IDCARD", "CMEMO" }) {
			row.put(col, s(cus, col));
		}
		row.put("SALESUSERNAME", Customers.showName(c, order.get("SALESUSERID")));
		double total = total(c, order.get("ORDERID"));
		row.put("PRICE", money(total));
		row.put("OTPRICE", money(total));
		row.put("PAYSTATUS", payStatus(c, order.get("ORDERID")));
		String names = "";
		for (Map<String, String> p : c.db.where("ORDERPRODUCTS", "ORDERID", order.get("ORDERID"))) {
			names += (names.isEmpty() ? "" : ",") + s(c.db.first("SPRODUCTS", "SHOPPRODUCTID", p.get("SHOPPRODID")), "PRODUCTNAME");
		}
		row.put("PRODUCTNAME", names);
		return row;
	}

	static boolean on(Call c, String flag) {
		return "1".equals(c.p(flag));
	}

	/** the orders the parameters ask for; a page of them when ispager is 1 ("lastpage" past the end) */
	public static Reply GetOrderInfoWithTotalPriceNew(Call c) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		String key = c.p("searchkey").trim();
		for (Map<String, String> order : new ArrayList<Map<String, String>>(c.db.table("ORDERS"))) {
			Map<String, String> row = listRow(c, order);
			if (on(c, "byorderid") && !c.p("orderid").equals(row.get("ORDERID"))
					|| on(c, "byshopname") && !c.p("shopname").equals(row.get("SHOPNAME"))
					|| on(c, "bycustomerid") && !c.p("customerid").equals(row.get("CUSTOMERID"))
					|| on(c, "bysalesuserid") && !c.p("salesuserid").equals(row.get("SALESUSERID"))
					|| on(c, "byorderstatus") && !c.p("orderstatus").equals(row.get("ORDERSTATUS"))
					|| on(c, "byorderdate") && !Customers.between(row.get("ORDERDATE"), c.p("orderdates"), c.p("orderdatee"))
					|| on(c, "byinstalldate") && !Customers.between(row.get("INSTALLDATE"), c.p("installdates"), c.p("installdatee"))
					|| on(c, "bytotalprice") && (num(row.get("PRICE")) < num(c.p("totalprices")) || num(row.get("PRICE")) > num(c.p("totalpricee")))
					|| !c.p("isvalid").isEmpty() && !c.p("isvalid").equals(row.get("ISVALID"))
					|| !c.p("paystatus").isEmpty() && !"3".equals(c.p("paystatus")) && !c.p("paystatus").equals(row.get("PAYSTATUS"))) {
				continue;
			}
			if (!key.isEmpty()) {
				String text = "";
				for (String col : new String[] { "CUSTOMERNAME", "CUSTOMERTEL", "ORDERSERIAL", "CONTACTNAME", "CONTACTTEL",
						"DESIGNER", "INSTALLAR", "INSTALLADDR", "ORDERMEMO", "SALESUSERNAME", "PRODUCTNAME" }) {
					text += s(row, col) + " ";
				}
				if (!text.contains(key)) {
					continue;
				}
			}
			found.add(row);
		}
		return Installs.page(c, found);
	}

	/** the same list, also filtered by paystatus (3 = all) */
	public static Reply GetOrderInfoWithTotalPriceNew1(Call c) {
		return GetOrderInfoWithTotalPriceNew(c);
	}

	/** info = the new order's id */
	public static Reply CreateOrderNew(Call c) {
		if (c.db.first("CUSTOMERS", "CUSTOMERID", c.p("customerid")) == null) {
			return Reply.info("客户不存在");
		}
		Map<String, String> order = new LinkedHashMap<String, String>();
		for (String f : new String[] { "customerid", "salesuserid", "designer", "designertel", "contactname",
				"contacttel", "ordermemo", "shopname", "installaddr", "installar", "createuserid" }) {
			order.put(f.toUpperCase(), c.p(f));
		}
		order.put("ORDERDATE", Customers.day(c.p("orderdate")));
		order.put("INSTALLDATE", Customers.day(c.p("installdate")));
		order.put("ORDERSTATUS", "0");
		order.put("ISVALID", "0");
		order.put("CREATETIME", Customers.day(""));
		order.put("UPDATETIME", Customers.day(""));
		synchronized (c.db) {
			c.db.insert("ORDERS", "ORDERID", order);
			order.put("ORDERSERIAL", order.get("ORDERDATE").substring(0, 10).replace("-", "")
					+ String.format("%04d", Integer.parseInt(order.get("ORDERID"))));
		}
		return Reply.info(order.get("ORDERID"));
	}

	/** sets the basic columns whose parameters are sent */
	public static Reply UpdateOrderInfoByOrderIDNew(Call c) {
		Map<String, String> order = c.db.first("ORDERS", "ORDERID", c.p("orderid"));
		if (order == null) {
			return Reply.info("订单不存在");
		}
		synchronized (c.db) {
			for (String f : new String[] { "orderdate", "installdate", "designer", "designertel", "salesuserid",
					"contactname", "contacttel", "orderstatus", "installar", "installaddr", "ordermemo" }) {
				if (c.params.containsKey(f)) {
					order.put(f.toUpperCase(), f.endsWith("date") ? Customers.day(c.p(f)) : c.p(f));
				}
			}
			order.put("UPDATETIME", Customers.day(""));
		}
		return Reply.info("ok");
	}

	/** deletes an order with all that hangs on it */
	public static Reply DropOrder(Call c) {
		String id = c.p("orderid");
		if (c.db.first("ORDERS", "ORDERID", id) == null) {
			return Reply.info("订单不存在");
		}
		synchronized (c.db) {
			for (Map<String, String> p : c.db.where("ORDERPRODUCTS", "ORDERID", id)) {
				c.db.table("ORDERFEATURES").removeAll(c.db.where("ORDERFEATURES", "ORDERPRODID", p.get("ORDERPRODID")));
			}
			for (String t : new String[] { "ORDERS", "ORDERPRODUCTS", "MEASURES", "PAYS", "PICS" }) {
				c.db.table(t).removeAll(c.db.where(t, "ORDERID", id));
			}
		}
		return Reply.info("ok");
	}

	/** returns (invalidates) an order and keeps the refund: des, remoney, mode, memo */
	public static Reply ReturnOrderNew(Call c) {
		Map<String, String> order = c.db.first("ORDERS", "ORDERID", c.p("orderid"));
		if (order == null || "1".equals(order.get("ISVALID"))) {
			return Reply.info("订单不存在或已退单");
		}
		if (num(c.p("remoney")) < 0 || num(c.p("remoney")) > total(c, order.get("ORDERID"))) {
			return Reply.info("退款金额有误");
		}
		synchronized (c.db) {
			order.put("ISVALID", "1");
			order.put("UPDATETIME", Customers.day(""));
			putReturn(c, order);
		}
		return Reply.info("ok");
	}

	/** keeps the refund (today, des, remoney, mode, memo) on a returned order */
	static void putReturn(Call c, Map<String, String> order) {
		order.put("RETURNDATE", Customers.day(""));
		order.put("RETURNDES", c.p("des"));
		order.put("RETMONEY", c.p("remoney"));
		order.put("RETMODE", c.p("mode"));
		order.put("RETURNMEMO", c.p("memo"));
	}

	/** first step of the older refund: invalidates the order */
	public static Reply DeleteOrderNew(Call c) {
		Map<String, String> order = c.db.first("ORDERS", "ORDERID", c.p("orderid"));
		if (order == null || "1".equals(order.get("ISVALID"))) {
			return Reply.info("订单不存在或已退单");
		}
		order.put("ISVALID", "1");
		order.put("RETURNMEMO", c.p("memo"));
		order.put("UPDATETIME", Customers.day(c.p("uptime")));
		return Reply.info("ok");
	}

	/** second step of the older refund: keeps the refund of an invalidated order */
	public static Reply CreateOrderReturnNew(Call c) {
		Map<String, String> order = c.db.first("ORDERS", "ORDERID", c.p("orderid"));
		if (order == null || !"1".equals(order.get("ISVALID"))) {
			return Reply.info("订单未退");
		}
		putReturn(c, order);
		return Reply.info("ok");
	}

	/** the refund of a returned order */
	public static Reply GetReturnOrderInfoNew(Call c) {
		Map<String, String> order = c.db.first("ORDERS", "ORDERID", c.p("orderid"));
		if (order == null || !"1".equals(order.get("ISVALID"))) {
			return Reply.info("暂无退单信息");
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (String col : new String[] { "ORDERID", "RETURNDATE", "RETURNDES", "RETMONEY", "RETURNMEMO", "RETMODE" }) {
			row.put(col, s(order, col));
		}
		return Reply.row(row);
	}

	/** ok when the customer keeps other valid orders after one is returned */
	public static Reply CheckCustomerOrderNew(Call c) {
		int valid = 0;
		for (Map<String, String> o : c.db.where("ORDERS", "CUSTOMERID", c.p("customerid"))) {
			if ("0".equals(o.get("ISVALID"))) {
				valid++;
			}
		}
		return Reply.info(valid > 1 ? "ok" : "客户只有这一个订单");
	}

	// ----------------------------------------- order products -----------------------------------------

	/** an order product joined with its shop product */
	static Map<String, String> proRow(Call c, Map<String, String> p) {
		Map<String, String> row = new LinkedHashMap<String, String>(p);
		Map<String, String> sp = c.db.first("SPRODUCTS", "SHOPPRODUCTID", p.get("SHOPPRODID"));
		row.put("SHOPPRODUCTID", p.get("SHOPPRODID"));
		row.put("SHOPNAME1", s(sp, "SHOPNAME"));
		for (String col : new String[] { "PRODUCTCLASS", "PRODUCTNAME", "PRODUCTBRAND", "PRODUCTMODEL", "UNITOFMEASURE",
				"PRODUCTMEMO", "ISVALID", "STOCKLIMITU", "STOCKLIMITL" }) {
			row.put(col, s(sp, col));
		}
		row.put("product", s(sp, "PRODUCTNAME") + " " + s(sp, "PRODUCTBRAND") + " " + s(sp, "PRODUCTMODEL"));
		return row;
	}

	static List<Map<String, String>> features(Call c, String orderProdId) {
		return c.db.where("ORDERFEATURES", "ORDERPRODID", orderProdId);
	}

	static void setFeatures(Call c, String orderProdId, String names, String values) {
		c.db.table("ORDERFEATURES").removeAll(features(c, orderProdId));
		if (names.trim().isEmpty()) {
			return;
		}
		String[] n = names.split(","), v = values.split(",", -1);
		for (int i = 0; i < n.length; i++) {
			Map<String, String> f = new LinkedHashMap<String, String>();
			f.put("ORDERPRODID", orderProdId);
			f.put("FEATURENAME", n[i]);
			f.put("FEATUREVALUE", i < v.length ? v[i] : "");
			c.db.insert("ORDERFEATURES", "OFID", f);
		}
	}

	/** adds a shop product (amount x unit price money, custom features) to an order */
	public static Reply AddNewProductForOrder(Call c) {
		Map<String, String> order = c.db.first("ORDERS", "ORDERID", c.p("orderid"));
		if (order == null) {
			return Reply.info("订单不存在");
		}
		if (c.db.first("SPRODUCTS", "SHOPPRODUCTID", c.p("shopproductid")) == null) {
			return Reply.info("商品不存在");
		}
		if (num(c.p("amount")) <= 0 || num(c.p("money")) < 0) {
			return Reply.info("商品数量或价格有误");
		}
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("ORDERID", c.p("orderid"));
		p.put("SHOPPRODID", c.p("shopproductid"));
		p.put("PRODAMOUNT", c.p("amount"));
		p.put("OPPRICE", c.p("money"));
		p.put("OPMEMO", c.p("memo"));
		p.put("SHOPNAME", c.p("shopname"));
		synchronized (c.db) {
			c.db.insert("ORDERPRODUCTS", "ORDERPRODID", p);
			p.put("OPSERIAL", order.get("ORDERSERIAL") + "-" + p.get("ORDERPRODID"));
			if ("0".equals(c.p("sclass"))) {
				setFeatures(c, p.get("ORDERPRODID"), c.p("featurename"), c.p("featurevalue"));
			}
		}
		return Reply.info("ok");
	}

	/** an order's products, one row each, features comma-joined */
	public static Reply GetOrderDetailForIOSNew(Call c) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : c.db.where("ORDERPRODUCTS", "ORDERID", c.p("orderid"))) {
			Map<String, String> row = proRow(c, p);
			String names = "", values = "";
			List<Map<String, String>> fs = features(c, p.get("ORDERPRODID"));
			for (int i = 0; i < fs.size(); i++) {
				names += (i == 0 ? "" : ",") + fs.get(i).get("FEATURENAME");
				values += (i == 0 ? "" : ",") + fs.get(i).get("FEATUREVALUE");
			}
			row.put("FEATURENAME", names);
			row.put("FEATUREVALUE", values);
			rows.add(row);
		}
		return Reply.rows(rows);
	}

	/** one order product, a row for each of its features (one row without features for others) */
	public static Reply GetOrderProductByOrderProdIDNew(Call c) {
		Map<String, String> p = c.db.first("ORDERPRODUCTS", "ORDERPRODID", c.p("orderprodid"));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (p == null) {
			return Reply.rows(rows);
		}
		for (Map<String, String> f : features(c, p.get("ORDERPRODID"))) {
			Map<String, String> row = proRow(c, p);
			row.put("FEATURENAME", f.get("FEATURENAME"));
			row.put("FEATUREVALUE", f.get("FEATUREVALUE"));
			rows.add(row);
		}
		if (rows.isEmpty()) {
			rows.add(proRow(c, p));
		}
		return Reply.rows(rows);
	}

	/** an order's products (for choosing one) */
	public static Reply GetOrderProductByOrderIDNew(Call c) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : c.db.where("ORDERPRODUCTS", "ORDERID", c.p("orderid"))) {
			rows.add(proRow(c, p));
		}
		return Reply.rows(rows);
	}

	/** the custom products of an order with the order serial */
	public static Reply GetProInfoBySerial(Call c) {
		Map<String, String> order = c.db.first("ORDERS", "ORDERID", c.p("orderid"));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : c.db.where("ORDERPRODUCTS", "ORDERID", c.p("orderid"))) {
			Map<String, String> row = proRow(c, p);
			if ("0".equals(row.get("PRODUCTCLASS"))) {
				row.put("ORDERSERIAL", s(order, "ORDERSERIAL"));
				rows.add(row);
			}
		}
		return Reply.rows(rows);
	}

	/** sets amount, unit price, memo and features of an order product */
	public static Reply UpdateOrderProductInfoWithFeatureNew(Call c) {
		Map<String, String> p = c.db.first("ORDERPRODUCTS", "ORDERPRODID", c.p("orderprodid"));
		if (p == null) {
			return Reply.info("商品不存在");
		}
		if (num(c.p("prodamount")) <= 0 || num(c.p("opprice")) < 0) {
			return Reply.info("商品数量或价格有误");
		}
		synchronized (c.db) {
			p.put("PRODAMOUNT", c.p("prodamount"));
			p.put("OPPRICE", c.p("opprice"));
			p.put("OPMEMO", c.p("opmemo"));
			if (!features(c, p.get("ORDERPRODID")).isEmpty()) {
				setFeatures(c, p.get("ORDERPRODID"), c.p("featurename"), c.p("featurevalue"));
			}
		}
		return Reply.info("ok");
	}

	/** removes an order product that has not been installed */
	public static Reply DeleteOrderProductNew(Call c) {
		String id = c.p("orderprodid");
		Map<String, String> p = c.db.first("ORDERPRODUCTS", "ORDERPRODID", id);
		if (p == null) {
			return Reply.info("商品不存在");
		}
		for (Map<String, String> ins : c.db.where("INSTALLS", "ORDERID", p.get("ORDERID"))) {
			if (java.util.Arrays.asList(s(ins, "ORDERPRODID").split(",")).contains(id)) {
				return Reply.info("此商品已安装，不能删除");
			}
		}
		synchronized (c.db) {
			c.db.table("ORDERFEATURES").removeAll(features(c, id));
			c.db.table("ORDERPRODUCTS").remove(p);
		}
		return Reply.info("ok");
	}

	// ----------------------------------------- measures -----------------------------------------

	static final String[] MEASURE = { "measuredate", "measureworker", "measureinfo", "measurememo" };

	/** the measure of an order */
	public static Reply GetMeasureInfoNew(Call c) {
		Map<String, String> m = c.db.first("MEASURES", "ORDERID", c.p("orderid"));
		return m == null ? Reply.rows(new ArrayList<Map<String, String>>()) : Reply.row(m);
	}

	/** an order's one measure; a new order becomes measured */
	public static Reply CreateMeasureInfoNew(Call c) {
		Map<String, String> order = c.db.first("ORDERS", "ORDERID", c.p("orderid"));
		if (order == null) {
			return Reply.info("订单不存在");
		}
		if (c.db.first("MEASURES", "ORDERID", c.p("orderid")) != null) {
			return Reply.info("该订单已有测量信息");
		}
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("ORDERID", c.p("orderid"));
		for (String f : MEASURE) {
			m.put(f.toUpperCase(), f.endsWith("date") ? Customers.day(c.p(f)) : c.p(f));
		}
		synchronized (c.db) {
			c.db.insert("MEASURES", "MEASUREID", m);
			if ("0".equals(order.get("ORDERSTATUS"))) {
				order.put("ORDERSTATUS", "1");
			}
		}
		return Reply.info("ok");
	}

	public static Reply UpdateMeasureInfoNew(Call c) {
		Map<String, String> m = c.db.first("MEASURES", "ORDERID", c.p("orderid"));
		if (m == null) {
			return Reply.info("暂无测量信息");
		}
		synchronized (c.db) {
			for (String f : MEASURE) {
				if (c.params.containsKey(f)) {
					m.put(f.toUpperCase(), f.endsWith("date") ? Customers.day(c.p(f)) : c.p(f));
				}
			}
		}
		return Reply.info("ok");
	}

	// ----------------------------------------- payments -----------------------------------------

	static final String[] PAY = { "paydate", "recuserid", "payamount", "paydes", "paymethod", "paymemo", "createuserid" };

	/** payments by payinfoid or by order */
	public static Reply GetPayInfoNew(Call c) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : new ArrayList<Map<String, String>>(c.db.table("PAYS"))) {
			if (on(c, "bypayinfoid") && !c.p("payinfoid").equals(p.get("PAYINFOID"))
					|| on(c, "byorderid") && !c.p("orderid").equals(p.get("ORDERID"))) {
				continue;
			}
			Map<String, String> row = new LinkedHashMap<String, String>(p);
			row.put("RECUSERNAME", Customers.showName(c, p.get("RECUSERID")));
			rows.add(row);
		}
		Customers.sort(rows, "PAYDATE ASC");
		return Reply.rows(rows);
	}

	/** an order's total price and what has been paid (YFK) */
	public static Reply GetAllPayInfoNew1(Call c) {
		Map<String, String> order = c.db.first("ORDERS", "ORDERID", c.p("orderid"));
		if (order == null) {
			return Reply.rows(new ArrayList<Map<String, String>>());
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("ORDERID", order.get("ORDERID"));
		row.put("TOTALPRICE", money(total(c, order.get("ORDERID"))));
		row.put("YFK", money(paid(c, order.get("ORDERID"))));
		return Reply.row(row);
	}

	static String checkPay(Call c, double others) {
		double amount = num(c.p("payamount"));
		if (amount <= 0) {
			return "支付金额有误";
		}
		if (others + amount > total(c, c.p("orderid")) + 0.001) {
			return "支付金额大于欠款金额";
		}
		return null;
	}

	public static Reply CreatePayInfoNew(Call c) {
		if (c.db.first("ORDERS", "ORDERID", c.p("orderid")) == null) {
			return Reply.info("订单不存在");
		}
		String wrong = checkPay(c, paid(c, c.p("orderid")));
		if (wrong != null) {
			return Reply.info(wrong);
		}
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("ORDERID", c.p("orderid"));
		for (String f : PAY) {
			p.put(f.toUpperCase(), f.endsWith("date") ? Customers.day(c.p(f)) : c.p(f));
		}
		p.put("CREATETIME", Customers.day(""));
		c.db.insert("PAYS", "PAYINFOID", p);
		return Reply.info("ok");
	}

	public static Reply UpdatePayInfoNew(Call c) {
		Map<String, String> p = c.db.first("PAYS", "PAYINFOID", c.p("payinfoid"));
		if (p == null) {
			return Reply.info("付款记录不存在");
		}
		c.params.put("orderid", p.get("ORDERID"));
		String wrong = checkPay(c, paid(c, p.get("ORDERID")) - num(p.get("PAYAMOUNT")));
		if (wrong != null) {
			return Reply.info(wrong);
		}
		synchronized (c.db) {
			for (String f : PAY) {
				if (c.params.containsKey(f)) {
					p.put(f.toUpperCase(), f.endsWith("date") ? Customers.day(c.p(f)) : c.p(f));
				}
			}
		}
		return Reply.info("ok");
	}

	public static Reply DeletePayInfoNew(Call c) {
		Map<String, String> p = c.db.first("PAYS", "PAYINFOID", c.p("payinfoid"));
		if (p == null) {
			return Reply.info("付款记录不存在");
		}
		c.db.table("PAYS").remove(p);
		return Reply.info("ok");
	}

	/** the pay status follows the payments; ok for an existing order */
	public static Reply UpdatePayStatus(Call c) {
		return Reply.info(c.db.first("ORDERS", "ORDERID", c.p("orderid")) == null ? "订单不存在" : "ok");
	}

	// ----------------------------------------- pictures -----------------------------------------

	/** an order's pictures with the uploader's name (the picture itself is not sent back) */
	public static Reply GetPicInfoNew(Call c) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> pic : c.db.where("PICS", "ORDERID", c.p("orderid"))) {
			Map<String, String> row = new LinkedHashMap<String, String>(pic);
			row.remove("PICDATA");
			row.put("SHOWNAME", Customers.showName(c, pic.get("UPLOADUSERID")));
			rows.add(row);
		}
		return Reply.rows(rows);
	}

	/** one picture (picstr: the JPEG in Base64) with its description */
	public static Reply CreatePicInfoNew(Call c) {
		if (c.db.first("ORDERS", "ORDERID", c.p("orderid")) == null) {
			return Reply.info("订单不存在");
		}
		try {
			java.util.Base64.getDecoder().decode(c.p("picstr"));
		} catch (IllegalArgumentException e) {
			return Reply.info("图片有误");
		}
		Map<String, String> pic = new LinkedHashMap<String, String>();
		pic.put("ORDERID", c.p("orderid"));
		pic.put("PICDES", c.p("picdes"));
		pic.put("UPLOADUSERID", c.p("userid"));
		pic.put("UPLOADTIME", Customers.day(""));
		pic.put("PICDATA", c.p("picstr"));
		synchronized (c.db) {
			c.db.insert("PICS", "PICID", pic);
			pic.put("PICPATH", "orderpic/" + pic.get("ORDERID") + "_" + pic.get("PICID") + ".jpg");
		}
		return Reply.info("ok");
	}

	public static Reply DeletePicInfoNew(Call c) {
		Map<String, String> pic = c.db.first("PICS", "PICID", c.p("picid"));
		if (pic == null) {
			return Reply.info("图片不存在");
		}
		c.db.table("PICS").remove(pic);
		return Reply.info("ok");
	}
}
