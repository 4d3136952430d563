// Part of the stand-in for the shop's web service DataWebService.asmx (a server that can't be had):
// stock houses, product stock and its in/out records. Tables (owned here):
// STOCKHOUSES (STOCKID, SHOPNAME, STOCKNAME, SMEMO, STOCKSTATUS "1" in use / "0" closed),
// PRODSTOCK (PRODSTOCKID, SHOPNAME, SHOPPRODID, STOCKID, STOCKAMOUNT, STOCKMEMO, STOCKDES),
// STOCKRECORDS (RECORDID, SHOPNAME, OPUSERID, SHOPPRODID, STOCKID, PRODSTOCKID, STOCKDATE, CREATETIME, RMEMO,
// STYLE "入库" / "出库", AMOUNT (how many), AMOUNT1 (signed: + in, - out), RECORDMODE "0" plain / "1" moved between
// stock houses, RELORDERID, RELORDERPRODID, RELINSTALLRID, RELSERVICERID).
// Reads SPRODUCTS (Shop), ORDERS / ORDERPRODUCTS (Orders), USERS. Dates as .NET sends them.
package org.tempuri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Stock {

	static int amount(Map<String, String> ps) {
		try {
			return Integer.parseInt(Installs.v(ps, "STOCKAMOUNT"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** the stock of a shop product in a stock house, or null */
	static Map<String, String> prodStock(Call c, String shopProdId, String stockId) {
		for (Map<String, String> ps : c.db.where("PRODSTOCK", "SHOPPRODID", shopProdId)) {
			if (stockId.equals(ps.get("STOCKID"))) {
				return ps;
			}
		}
		return null;
	}

	/** a new empty product stock (memo and des from stockMemo, stockDes) of a shop product in a stock house */
	static Map<String, String> newProdStock(Call c, String shop, String shopProdId, String stockId) {
		Map<String, String> ps = new LinkedHashMap<String, String>();
		ps.put("SHOPNAME", shop);
		ps.put("SHOPPRODID", shopProdId);
		ps.put("STOCKID", stockId);
		ps.put("STOCKAMOUNT", "0");
		ps.put("STOCKMEMO", c.p("stockMemo"));
		ps.put("STOCKDES", c.p("stockDes"));
		return c.db.insert("PRODSTOCK", "PRODSTOCKID", ps);
	}

	/** a stock record of signed amount (+ in, - out) for ps, whose amount it changes; returns the record */
	static Map<String, String> record(Call c, Map<String, String> ps, String style, int signed, String date,
			String uid, String memo, String mode) {
		synchronized (c.db) {
			ps.put("STOCKAMOUNT", Integer.toString(amount(ps) + signed));
			Map<String, String> rec = new LinkedHashMap<String, String>();
			rec.put("SHOPNAME", ps.get("SHOPNAME"));
			rec.put("OPUSERID", uid);
			rec.put("SHOPPRODID", ps.get("SHOPPRODID"));
			rec.put("STOCKID", ps.get("STOCKID"));
			rec.put("PRODSTOCKID", ps.get("PRODSTOCKID"));
			rec.put("STOCKDATE", Customers.day(date));
			rec.put("CREATETIME", Customers.day(""));
			rec.put("RMEMO", memo);
			rec.put("STYLE", style);
			rec.put("AMOUNT", Integer.toString(Math.abs(signed)));
			rec.put("AMOUNT1", Integer.toString(signed));
			rec.put("RECORDMODE", mode);
			rec.put("RELORDERID", "0");
			rec.put("RELORDERPRODID", "0");
			rec.put("RELINSTALLRID", "0");
			rec.put("RELSERVICERID", "0");
			return c.db.insert("STOCKRECORDS", "RECORDID", rec);
		}
	}

	/** a positive whole number, or -1 */
	static int count(String s) {
		try {
			int n = Integer.parseInt(s.trim());
			return n > 0 ? n : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** a product stock row with its product and stock house */
	static Map<String, String> stockRow(Call c, Map<String, String> ps) {
		Map<String, String> row = new LinkedHashMap<String, String>(ps);
		Map<String, String> p = Installs.product(c, ps.get("SHOPPRODID"));
		for (String col : new String[] { "SHOPPRODUCTID", "PRODUCTCLASS", "PRODUCTNAME", "PRODUCTBRAND",
				"PRODUCTMODEL", "UNITOFMEASURE", "PRODUCTMEMO", "STOCKLIMITU", "STOCKLIMITL" }) {
			row.put(col, Installs.v(p, col));
		}
		row.put("PNAME", Installs.v(p, "PRODUCTNAME"));
		Map<String, String> house = c.db.first("STOCKHOUSES", "STOCKID", ps.get("STOCKID"));
		for (String col : new String[] { "STOCKNAME", "SMEMO", "STOCKSTATUS" }) {
			row.put(col, Installs.v(house, col));
		}
		return row;
	}

	// ---------------------------------------------------------------- stock houses

	/** the shop's stock houses in use */
	public static Reply GetStockListInfoNew(Call c) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> h : c.db.where("STOCKHOUSES", "SHOPNAME", c.p("shopname"))) {
			if ("1".equals(h.get("STOCKSTATUS"))) {
				found.add(h);
			}
		}
		return Reply.rows(found);
	}

	/** all the shop's stock houses, closed ones too */
	public static Reply GetStockAllListInfoNew(Call c) {
		return Reply.rows(c.db.where("STOCKHOUSES", "SHOPNAME", c.p("shopname")));
	}

	static boolean nameTaken(Call c, String name, String exceptId) {
		for (Map<String, String> h : c.db.where("STOCKHOUSES", "SHOPNAME", c.p("shopname"))) {
			if (name.trim().equals(h.get("STOCKNAME")) && !h.get("STOCKID").equals(exceptId)) {
				return true;
			}
		}
		return false;
	}

	public static Reply CreateNewStockListNew(Call c) {
		synchronized (c.db) {
			if (c.p("stockname").trim().isEmpty()) {
				return Reply.info("仓库名称为空");
			}
			if (nameTaken(c, c.p("stockname"), "")) {
				return Reply.info("仓库名称已存在");
			}
			Map<String, String> h = new LinkedHashMap<String, String>();
			h.put("SHOPNAME", c.p("shopname"));
			h.put("STOCKNAME", c.p("stockname").trim());
			h.put("SMEMO", c.p("smemo"));
			h.put("STOCKSTATUS", c.p("stockstatus"));
			c.db.insert("STOCKHOUSES", "STOCKID", h);
		}
		return Reply.info("ok");
	}

	public static Reply ChangeStokInfoNew(Call c) {
		Map<String, String> h = c.db.first("STOCKHOUSES", "STOCKID", c.p("stockid"));
		if (h == null || nameTaken(c, c.p("stockname"), c.p("stockid"))) {
			return Reply.info(h == null ? "仓库不存在" : "仓库名称已存在");
		}
		h.put("STOCKNAME", c.p("stockname").trim());
		h.put("SMEMO", c.p("stockmemo"));
		return Reply.info("ok");
	}

	public static Reply ChangeStokListStatusNew(Call c) {
		for (Map<String, String> h : c.db.where("STOCKHOUSES", "SHOPNAME", c.p("shopname"))) {
			if (c.p("stockname").equals(h.get("STOCKNAME"))) {
				h.put("STOCKSTATUS", c.p("stockstatus"));
				return Reply.info("ok");
			}
		}
		return Reply.info("仓库不存在");
	}

	/** ok when the stock house holds nothing, so it may be closed */
	public static Reply CheckStockAmountNew(Call c) {
		for (Map<String, String> ps : c.db.where("PRODSTOCK", "STOCKID", c.p("stockid"))) {
			if (amount(ps) > 0) {
				return Reply.info("该仓库还有库存，不能设为不可用");
			}
		}
		return Reply.info("ok");
	}

	// ---------------------------------------------------------------- product stock

	/**
	 * the shop's products in stock: in one stock house (stockid) one row each, over all houses (stockid 0) one row
	 * per product with the amounts added up; AMOUNT = how many the shop's orders hold of it; searchkey filters.
	 */
	public static Reply GetProdStockInfoNew(Call c) {
		Map<String, Map<String, String>> byProd = new LinkedHashMap<String, Map<String, String>>();
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		boolean all = "0".equals(c.p("stockid")) || c.p("stockid").isEmpty();
		for (Map<String, String> ps : c.db.where("PRODSTOCK", "SHOPNAME", c.p("shopname"))) {
			if (!all && !c.p("stockid").equals(ps.get("STOCKID"))) {
				continue;
			}
			Map<String, String> row = stockRow(c, ps);
			if (!(row.get("PRODUCTNAME") + row.get("PRODUCTBRAND") + row.get("PRODUCTMODEL")).contains(c.p("searchkey"))) {
				continue;
			}
			Map<String, String> seen = byProd.get(ps.get("SHOPPRODID"));
			if (all && seen != null) {
				seen.put("STOCKAMOUNT", Integer.toString(amount(seen) + amount(ps)));
				continue;
			}
			int ordered = 0;
			for (Map<String, String> op : c.db.table("ORDERPRODUCTS")) {
				if (ps.get("SHOPPRODID").equals(Installs.shopProdOf(op))) {
					ordered += Math.max(count(Installs.v(op, "PRODAMOUNT")), 0);
				}
			}
			row.put("AMOUNT", Integer.toString(ordered));
			byProd.put(ps.get("SHOPPRODID"), row);
			found.add(row);
		}
		return Installs.page(c, found);
	}

	/** the stock houses holding a shop product */
	public static Reply GetProdStockInfoByProdIDNew(Call c) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> ps : c.db.where("PRODSTOCK", "SHOPPRODID", c.p("shopprodid"))) {
			if (c.p("shopname").equals(ps.get("SHOPNAME"))) {
				found.add(stockRow(c, ps));
			}
		}
		return Reply.rows(found);
	}

	public static Reply GetProdStockInfoByProdStockIDNew(Call c) {
		Map<String, String> ps = c.db.first("PRODSTOCK", "PRODSTOCKID", c.p("prodstockid"));
		return ps == null ? Reply.rows(new ArrayList<Map<String, String>>()) : Reply.row(stockRow(c, ps));
	}

	/** puts stockMount of shop product sproid into stock house stockid */
	public static Reply ProdInNew(Call c) {
		int n = count(c.p("stockMount"));
		if (n < 0) {
			return Reply.info("入库数量不正确");
		}
		synchronized (c.db) {
			Map<String, String> house = c.db.first("STOCKHOUSES", "STOCKID", c.p("stockid"));
			if (house == null || Installs.product(c, c.p("sproid")) == null) {
				return Reply.info(house == null ? "请选择仓库" : "请选择产品");
			}
			Map<String, String> ps = prodStock(c, c.p("sproid"), c.p("stockid"));
			if (ps == null) {
				ps = newProdStock(c, c.p("shopname"), c.p("sproid"), c.p("stockid"));
			}
			record(c, ps, "入库", n, c.p("stockInDate"), c.p("uid"), c.p("stockDes"), "0");
		}
		return Reply.info("ok");
	}

	/** takes stockMount of shop product sproid out of stock house stockid, for order relorderid (0: none) */
	public static Reply ProdOutNew(Call c) {
		int n = count(c.p("stockMount"));
		if (n < 0) {
			return Reply.info("出库数量不正确");
		}
		synchronized (c.db) {
			Map<String, String> ps = prodStock(c, c.p("sproid"), c.p("stockid"));
			if (ps == null || amount(ps) < n) {
				return Reply.info("库存不足");
			}
			Map<String, String> rec = record(c, ps, "出库", -n, c.p("stockoutDate"), c.p("uid"), c.p("stockDes"), "0");
			rec.put("RELORDERID", c.p("relorderid"));
			for (Map<String, String> op : c.db.where("ORDERPRODUCTS", "ORDERID", c.p("relorderid"))) {
				if (c.p("sproid").equals(Installs.shopProdOf(op))) {
					rec.put("RELORDERPRODID", op.get("ORDERPRODID"));
				}
			}
		}
		return Reply.info("ok");
	}

	/** moves stockMount of a product stock (proStockOutid) from stock house stockidout to stockidin */
	public static Reply ProdOutAndInNew(Call c) {
		int n = count(c.p("stockMount"));
		if (n < 0) {
			return Reply.info("调库数量不正确");
		}
		synchronized (c.db) {
			Map<String, String> out = c.db.first("PRODSTOCK", "PRODSTOCKID", c.p("proStockOutid"));
			if (out == null || amount(out) < n) {
				return Reply.info("库存不足");
			}
			if (c.db.first("STOCKHOUSES", "STOCKID", c.p("stockidin")) == null || c.p("stockidin").equals(out.get("STOCKID"))) {
				return Reply.info("请选择目标仓库");
			}
			Map<String, String> in = prodStock(c, out.get("SHOPPRODID"), c.p("stockidin"));
			if (in == null) {
				in = newProdStock(c, out.get("SHOPNAME"), out.get("SHOPPRODID"), c.p("stockidin"));
			}
			record(c, out, "出库", -n, c.p("stockoutDate"), c.p("uid"), c.p("stockMemo"), "1");
			record(c, in, "入库", n, c.p("stockoutDate"), c.p("uid"), c.p("stockMemo"), "1");
		}
		return Reply.info("ok");
	}

	// ---------------------------------------------------------------- in/out records

	static Map<String, String> recordRow(Call c, Map<String, String> rec) {
		Map<String, String> row = new LinkedHashMap<String, String>(rec);
		row.put("SHOWNAME", Customers.showName(c, rec.get("OPUSERID")));
		row.put("STOCKNAME", Installs.v(c.db.first("STOCKHOUSES", "STOCKID", rec.get("STOCKID")), "STOCKNAME"));
		Map<String, String> p = Installs.product(c, rec.get("SHOPPRODID"));
		row.put("PRODUCT", Installs.fullName(c, rec.get("SHOPPRODID")));
		row.put("QUANTITY", Integer.toString(amount(c.db.first("PRODSTOCK", "PRODSTOCKID", rec.get("PRODSTOCKID")))));
		row.put("UNIT", Installs.v(p, "UNITOFMEASURE"));
		row.put("PRODUCTCLASS", Installs.v(p, "PRODUCTCLASS"));
		row.put("PRODUCTMEMO", Installs.v(p, "PRODUCTMEMO"));
		return row;
	}

	/** the records of a stock house (0 all), shop product (0 all) and date span; style "入库"/"出库" or null for both */
	static List<Map<String, String>> records(Call c, String style, boolean movedOnly) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> rec : c.db.where("STOCKRECORDS", "SHOPNAME", c.p("shopname"))) {
			if (!"0".equals(c.p("stockid")) && !c.p("stockid").equals(rec.get("STOCKID"))
					|| !"0".equals(c.p("shopprodid")) && !c.p("shopprodid").equals(rec.get("SHOPPRODID"))
					|| !Customers.between(rec.get("STOCKDATE"), c.p("begin"), c.p("end"))
					|| style != null && !style.equals(rec.get("STYLE")) || movedOnly && !"1".equals(rec.get("RECORDMODE"))) {
				continue;
			}
			found.add(recordRow(c, rec));
		}
		return found;
	}

	/** bymode 0 all records, 1 the moves between stock houses */
	public static Reply GetRecordInfoNew(Call c) {
		return Installs.page(c, records(c, null, "1".equals(c.p("bymode"))));
	}

	/** bymode 2 the records in, 3 those out */
	public static Reply GetRecordInfoInAndOut(Call c) {
		return Installs.page(c, records(c, "2".equals(c.p("bymode")) ? "入库" : "出库", false));
	}

	/** one record; IsIn 0 a record in, 1 one out */
	public static Reply GetInAndOutStockInfoByRecordIDNew(Call c) {
		Map<String, String> rec = c.db.first("STOCKRECORDS", "RECORDID", c.p("recordid"));
		if (rec == null || !("0".equals(c.p("IsIn")) ? "入库" : "出库").equals(rec.get("STYLE"))) {
			return Reply.rows(new ArrayList<Map<String, String>>());
		}
		return Reply.row(recordRow(c, rec));
	}

	/** the orders that hold a shop product */
	public static Reply GetRelOrderInfo(Call c) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> op : c.db.table("ORDERPRODUCTS")) {
			Map<String, String> order = c.db.first("ORDERS", "ORDERID", Installs.v(op, "ORDERID"));
			if (order == null || !c.p("shopproductid").equals(Installs.shopProdOf(op))
					|| !Installs.v(order, "ORDERSERIAL").contains(c.p("key"))) {
				continue;
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("SERIAL", Installs.v(order, "ORDERSERIAL"));
			row.put("ORDERID", order.get("ORDERID"));
			row.put("ORDERPRODID", op.get("ORDERPRODID"));
			row.put("ORDERDATE", Installs.v(order, "ORDERDATE"));
			found.add(row);
		}
		return Reply.rows(found);
	}
}
