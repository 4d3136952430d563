// Part of the stand-in for the shop's web service DataWebService.asmx (a server that can't be had):
// the shop's start page figures, its products with their features, its staff users and their rights, and the
// pickers' lists (designers, installers, servicers). Tables (owned here): SPRODUCTS (SHOPPRODUCTID, SHOPNAME,
// PRODUCTCLASS "0" customized / "1" not, PRODUCTNAME, PRODUCTBRAND, PRODUCTMODEL, UNITOFMEASURE, PRODUCTMEMO,
// ISVALID "1" in use / "0" stopped, STOCKLIMITU, STOCKLIMITL), PRODFEATURES (FEATUREID, SHOPPRODUCTID, SHOPNAME,
// FEATURENAME, FEATUREDES). Reads and writes USERS and ACCESS with the column names of Users; reads ORDERS,
// ORDERPRODUCTS, CUSTOMERS, INSTALLS, SERVICES, PAYS with the column names of their owners.
package org.tempuri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Shop {

	private static final String[] PRODUCT_COLUMNS = { "SHOPPRODUCTID", "SHOPNAME", "PRODUCTCLASS", "PRODUCTNAME",
			"PRODUCTBRAND", "PRODUCTMODEL", "UNITOFMEASURE", "PRODUCTMEMO", "ISVALID", "STOCKLIMITU", "STOCKLIMITL" };

	// ---------------------------------------------------------------- start page

	/** today's figures of the shop, in the column order ShopStartActivity reads them */
	public static Reply SHOPINFONew(Call c) {
		String shop = c.p("shopname");
		String today = day(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		int users = 0;
		for (Map<String, String> u : c.db.where("USERS", "SHOPNAME", shop)) {
			if (!"2".equals(u.get("USERSTATUS"))) {
				users++;
			}
		}
		double price = 0, in = 0, out = 0;
		for (Map<String, String> o : todays(c, "ORDERS", "ORDERDATE", shop, today)) {
			for (Map<String, String> op : c.db.where("ORDERPRODUCTS", "ORDERID", o.get("ORDERID"))) {
				price += Statistics.dbl(op.get("PRODAMOUNT")) * Statistics.dbl(op.get("OPPRICE"));   // amount x unit price
			}
		}
		for (Map<String, String> p : todays(c, "PAYS", "PAYDATE", shop, today)) {
			double amount = Statistics.dbl(p.get("PAYAMOUNT"));
			if (amount >= 0) {
				in += amount;
			} else {
				out -= amount;
			}
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("USERAMOUNT", Integer.toString(users));
		row.put("ORDERAMOUNT", Integer.toString(todays(c, "ORDERS", "ORDERDATE", shop, today).size()));
		row.put("CUSTOMERAMOUNT", Integer.toString(todays(c, "CUSTOMERS", "FTIME", shop, today).size()));
		row.put("INSTALLAMOUNT", Integer.toString(todays(c, "ORDERS", "INSTALLDATE", shop, today).size()));
		row.put("INTSALLRECORDAMOUNT", Integer.toString(todays(c, "INSTALLS", "INSTALLTIME", shop, today).size()));
		row.put("SERVICERECORDAMOUNT", Integer.toString(todays(c, "SERVICES", "SERVICETIME", shop, today).size()));
		row.put("PRICE", money(price));
		row.put("INPAY", money(in));
		row.put("OUTPAY", money(out));
		return Reply.row(row);
	}

	/** rows of table belonging to shop whose date column falls on day */
	private static List<Map<String, String>> todays(Call c, String table, String column, String shop, String day) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : c.db.table(table)) {
			if (day.equals(day(r.get(column))) && shop.equals(shopOf(c, r))) {
				found.add(r);
			}
		}
		return found;
	}

	/** the shop a row belongs to: its own SHOPNAME, else that of its order, else that of its customer */
	private static String shopOf(Call c, Map<String, String> row) {
		if (row.get("SHOPNAME") != null) {
			return row.get("SHOPNAME");
		}
		Map<String, String> owner = row.get("ORDERID") == null ? null : c.db.first("ORDERS", "ORDERID", row.get("ORDERID"));
		if (owner == null && row.get("CUSTOMERID") != null) {
			owner = c.db.first("CUSTOMERS", "CUSTOMERID", row.get("CUSTOMERID"));
		}
		return owner == null ? null : shopOf(c, owner);
	}

	/** "2016-1-4", "2016-01-04T09:00:00" ... -> "2016-1-4"; null when not a date */
	private static String day(String date) {
		if (date == null) {
			return null;
		}
		String[] p = date.trim().split("[T /]")[0].split("-");
		try {
			return Integer.parseInt(p[0]) + "-" + Integer.parseInt(p[1]) + "-" + Integer.parseInt(p[2]);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String money(double d) {
		return d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d);
	}

	// ---------------------------------------------------------------- pickers: people named on the shop's records

	public static Reply GetDropDesignerNew(Call c) {
		return people(c, "ORDERS", "DESIGNER");
	}

	/** destel carries the designer's name */
	public static Reply GetDropDesignerTelNew(Call c) {
		return tel(c, "ORDERS", "DESIGNER", c.p("destel"), "DESIGNERTEL");
	}

	public static Reply GetDropInstallerNew(Call c) {
		return people(c, "INSTALLS", "INSTALLER");
	}

	public static Reply GetDropInstallerTelNew(Call c) {
		return tel(c, "INSTALLS", "INSTALLER", c.p("installer"), "INSTALLERTEL");
	}

	public static Reply GetDropServiceworkNew(Call c) {
		return people(c, "SERVICES", "SERVICEWORKER");
	}

	public static Reply GetDropServicerTelNew(Call c) {
		return tel(c, "SERVICES", "SERVICEWORKER", c.p("servicer"), "WORKERTEL");
	}

	/** the distinct non-empty names in column of the shop's rows of table */
	private static Reply people(Call c, String table, String column) {
		Set<String> names = new LinkedHashSet<String>();
		for (Map<String, String> r : c.db.table(table)) {
			String name = r.get(column);
			if (name != null && !name.trim().isEmpty() && c.p("shopname").equals(shopOf(c, r))) {
				names.add(name.trim());
			}
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String name : names) {
			rows.add(one(column, name));
		}
		return Reply.rows(rows);
	}

	/** the phone last recorded with that name */
	private static Reply tel(Call c, String table, String column, String name, String telColumn) {
		String tel = null;
		for (Map<String, String> r : c.db.table(table)) {
			if (name.equals(r.get(column) == null ? null : r.get(column).trim()) && c.p("shopname").equals(shopOf(c, r))) {
				tel = r.get(telColumn) == null ? "" : r.get(telColumn);
			}
		}
		return tel == null ? none() : Reply.row(one(telColumn, tel));
	}

	private static Map<String, String> one(String column, String value) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put(column, value);
		return row;
	}

	private static Reply none() {
		return Reply.rows(Collections.<Map<String, String>>emptyList());
	}

	// ---------------------------------------------------------------- products

	/** the shop's products; isvalid, when sent, filters; searchkey matches name, brand or model; ispager=1 pages */
	public static Reply GetSProductByShopNameNew(Call c) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		String key = c.p("searchkey");
		for (Map<String, String> p : c.db.where("SPRODUCTS", "SHOPNAME", c.p("shopname"))) {
			if ((!c.params.containsKey("isvalid") || c.p("isvalid").equals(p.get("ISVALID")))
					&& (p.get("PRODUCTNAME") + p.get("PRODUCTBRAND") + p.get("PRODUCTMODEL")).contains(key)) {
				rows.add(p);
			}
		}
		return Reply.page(c, rows);
	}

	/** the paged form the product lists call */
	public static Reply GetSProductByShopNameNew1(Call c) {
		return GetSProductByShopNameNew(c);
	}

	public static Reply GetSProductByProdIDNew(Call c) {
		Map<String, String> p = c.db.first("SPRODUCTS", "SHOPPRODUCTID", c.p("shopproductid"));
		return p == null ? none() : Reply.row(p);
	}

	/** ok, or why the product would repeat another of the shop (same name, brand and model) */
	public static Reply CheckSProductDupNew1(Call c) {
		for (Map<String, String> p : c.db.where("SPRODUCTS", "SHOPNAME", c.p("shopname"))) {
			if (!p.get("SHOPPRODUCTID").equals(c.p("shopproductid")) && c.p("productname").equals(p.get("PRODUCTNAME"))
					&& c.p("productbrand").equals(p.get("PRODUCTBRAND")) && c.p("productmodel").equals(p.get("PRODUCTMODEL"))) {
				return Reply.info("该商品已存在");
			}
		}
		return Reply.info("ok");
	}

	/** a new product: answers its SHOPPRODUCTID */
	public static Reply CreateSProductNew(Call c) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("SHOPPRODUCTID", "");
		p.put("SHOPNAME", c.p("shopname"));
		p.put("PRODUCTCLASS", c.p("productclass"));
		p.put("PRODUCTNAME", c.p("productname"));
		p.put("PRODUCTBRAND", c.p("productbrand"));
		p.put("PRODUCTMODEL", c.p("productmodel"));
		p.put("UNITOFMEASURE", c.p("unitofmeasure"));
		p.put("PRODUCTMEMO", c.p("productmemo"));
		p.put("ISVALID", c.p("isvalid"));
		p.put("STOCKLIMITU", c.p("max"));
		p.put("STOCKLIMITL", c.p("min"));
		c.db.insert("SPRODUCTS", "SHOPPRODUCTID", p);
		return Reply.row(one("SHOPPRODUCTID", p.get("SHOPPRODUCTID")));
	}

	/** new values of a product (by shopproductid): info = rows changed */
	public static Reply UpdateSProductInfoNew(Call c) {
		Map<String, String> p = c.db.first("SPRODUCTS", "SHOPPRODUCTID", c.p("shopproductid"));
		if (p == null) {
			return Reply.info("0");
		}
		String[] params = { "productclass", "productname", "productbrand", "productmodel", "unitofmeasure",
				"productmemo", "isvalid", "max", "min" };
		String[] columns = { "PRODUCTCLASS", "PRODUCTNAME", "PRODUCTBRAND", "PRODUCTMODEL", "UNITOFMEASURE",
				"PRODUCTMEMO", "ISVALID", "STOCKLIMITU", "STOCKLIMITL" };
		for (int i = 0; i < params.length; i++) {
			p.put(columns[i], c.p(params[i]));
		}
		return Reply.info("1");
	}

	/** sets a product in use (isvalid 1) or stops it (0): info = rows changed */
	public static Reply DeleteSProductNew1(Call c) {
		Map<String, String> p = c.db.first("SPRODUCTS", "SHOPPRODUCTID", c.p("shopprodid"));
		if (p == null || !p.get("SHOPNAME").equals(c.p("shopname"))) {
			return Reply.info("0");
		}
		p.put("ISVALID", c.p("isvalid"));
		return Reply.info("1");
	}

	/** features (comma lists featurename / featuredes) of product shopprodid: info = how many were added */
	public static Reply CreateProdFeatureNew(Call c) {
		return Reply.info(Integer.toString(addFeatures(c, c.p("shopprodid"), c.p("shopname"), c.p("featurename"), c.p("featuredes"))));
	}

	/** replaces the features of product shopprodid: info = how many it has now */
	public static Reply ResetProdFeatureNew(Call c) {
		Map<String, String> p = c.db.first("SPRODUCTS", "SHOPPRODUCTID", c.p("shopprodid"));
		if (p == null) {
			return Reply.info("商品不存在");
		}
		c.db.table("PRODFEATURES").removeAll(c.db.where("PRODFEATURES", "SHOPPRODUCTID", p.get("SHOPPRODUCTID")));
		int n = addFeatures(c, p.get("SHOPPRODUCTID"), c.p("shname"), c.p("featurename"), c.p("featuredes"));
		return Reply.info(Integer.toString(n));
	}

	private static int addFeatures(Call c, String prodId, String shop, String names, String descs) {
		if (names.isEmpty()) {
			return 0;
		}
		String[] n = names.split(",", -1);
		String[] d = descs.split(",", -1);
		for (int i = 0; i < n.length; i++) {
			Map<String, String> f = new LinkedHashMap<String, String>();
			f.put("FEATUREID", "");
			f.put("SHOPPRODUCTID", prodId);
			f.put("SHOPNAME", shop);
			f.put("FEATURENAME", n[i]);
			f.put("FEATUREDES", i < d.length ? d[i] : "");
			c.db.insert("PRODFEATURES", "FEATUREID", f);
		}
		return n.length;
	}

	public static Reply GetProdFeatureBySProductNew(Call c) {
		return Reply.rows(c.db.where("PRODFEATURES", "SHOPPRODUCTID", c.p("shopprodid")));
	}

	/** the products in use of the shop in class productclass (or pclass) */
	private static List<Map<String, String>> inClass(Call c, String productClass) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : c.db.where("SPRODUCTS", "SHOPNAME", c.p("shopname"))) {
			if ("1".equals(p.get("ISVALID")) && productClass.equals(p.get("PRODUCTCLASS"))) {
				rows.add(p);
			}
		}
		return rows;
	}

	private static List<Map<String, String>> distinct(List<Map<String, String>> rows, String column, String as) {
		Set<String> values = new LinkedHashSet<String>();
		for (Map<String, String> r : rows) {
			values.add(r.get(column));
		}
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (String v : values) {
			Map<String, String> row = one(as, v);
			out.add(row);
		}
		return out;
	}

	/** the distinct product names of a class, numbered */
	public static Reply GetProductNameByClassNew(Call c) {
		List<Map<String, String>> rows = distinct(inClass(c, c.p("productclass")), "PRODUCTNAME", "PRODUCTNAME");
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i).put("Number", Integer.toString(i + 1));
		}
		return Reply.rows(rows);
	}

	public static Reply GetProductBrandByPNameNew(Call c) {
		List<Map<String, String>> named = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : inClass(c, c.p("productclass"))) {
			if (c.p("productname").equals(p.get("PRODUCTNAME"))) {
				named.add(p);
			}
		}
		return Reply.rows(distinct(named, "PRODUCTBRAND", "PRODUCTBRAND"));
	}

	public static Reply GetProductModelByPBrandNew(Call c) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : inClass(c, c.p("productclass"))) {
			if (c.p("productname").equals(p.get("PRODUCTNAME")) && c.p("productbrand").equals(p.get("PRODUCTBRAND"))) {
				rows.add(p);
			}
		}
		return Reply.rows(rows);
	}

	/** products in use of class pclass as "name brand model" (product) with their SHOPPRODUCTID */
	public static Reply GetProNameBrandModelByclassNew(Call c) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : inClass(c, c.p("pclass"))) {
			Map<String, String> row = one("product", p.get("PRODUCTNAME") + " " + p.get("PRODUCTBRAND") + " " + p.get("PRODUCTMODEL"));
			row.put("SHOPPRODUCTID", p.get("SHOPPRODUCTID"));
			rows.add(row);
		}
		return Reply.rows(rows);
	}

	// ---------------------------------------------------------------- staff users and rights

	/** ok while the shop (shopid) has fewer users than its licence (CREDIT.USERLIMIT) allows */
	public static Reply CheckUserLimitNew(Call c) {
		Map<String, String> credit = c.db.first("CREDIT", "SHOPID", c.p("shopid"));
		int users = 0;
		for (Map<String, String> u : c.db.where("USERS", "SHOPID", c.p("shopid"))) {
			if (!"2".equals(u.get("USERSTATUS"))) {
				users++;
			}
		}
		if (credit == null || users >= (int) Statistics.dbl(credit.get("USERLIMIT"))) {
			return Reply.info("当前用户超过授权人数");
		}
		return Reply.info("ok");
	}

	/** info = the new user's id, or 该用户名已存在 */
	public static Reply CreateNewUserWithShopNameNew(Call c) {
		if (c.db.first("USERS", "USERNAME", c.p("uname")) != null) {
			return Reply.info("该用户名已存在");
		}
		Map<String, String> shop = c.db.first("SHOPS", "SHOPNAME", c.p("sname"));
		Map<String, String> u = new LinkedHashMap<String, String>();
		u.put("USERID", "");
		u.put("USERNAME", c.p("uname"));
		u.put("USERPWD", c.p("upwd"));
		u.put("SHOWNAME", c.p("ushowname"));
		u.put("USERROLE", c.p("urole"));
		u.put("USERSTATUS", "1");
		u.put("USERMEMO", c.p("umemo"));
		u.put("CREATEUSERID", c.p("cuid"));
		u.put("CREATETIME", Account.now());
		u.put("UPDATEUSERID", c.p("cuid"));
		u.put("UPDATETIME", Account.now());
		u.put("SHOPNAME", c.p("sname"));
		u.put("SHOPID", shop == null ? "" : shop.get("SHOPID"));
		u.put("PHONENUMBER", c.p("phone"));
		u.put("EMAIL", c.p("mail"));
		c.db.insert("USERS", "USERID", u);
		return Reply.info(u.get("USERID"));
	}

	/** the rights of user uid become those of the comma list oplist */
	public static Reply ResetUserAccessNew(Call c) {
		if (c.db.first("USERS", "USERID", c.p("uid")) == null) {
			return Reply.info("用户不存在");
		}
		synchronized (c.db) {
			c.db.table("ACCESS").removeAll(c.db.where("ACCESS", "USERID", c.p("uid")));
			for (String op : c.p("oplist").split(",")) {
				if (!op.trim().isEmpty()) {
					Map<String, String> right = one("USERID", c.p("uid"));
					right.put("OPNAME", op.trim());
					c.db.table("ACCESS").add(right);
				}
			}
		}
		return Reply.info("ok");
	}

	/** new password npwd of user uid, set by cuid */
	public static Reply ResetUserPwdNew(Call c) {
		return change(c, c.p("uid"), "USERPWD", c.p("npwd"), c.p("cuid"));
	}

	/** ustatus: "1" in use, "0" stopped, "2" deleted */
	public static Reply SetUserStatusNew(Call c) {
		return change(c, c.p("uid"), "USERSTATUS", c.p("ustatus"), c.p("upuid"));
	}

	private static Reply change(Call c, String uid, String column, String value, String by) {
		Map<String, String> u = c.db.first("USERS", "USERID", uid);
		if (u == null || value.isEmpty()) {
			return Reply.info("修改失败");
		}
		u.put(column, value);
		u.put("UPDATEUSERID", by);
		u.put("UPDATETIME", Account.now());
		return Reply.info("ok");
	}

	/** the shop's users (not deleted) whose user name or show name contains key, ordered by odstr ("COLUMN ASC|DESC") */
	public static Reply SearchUserInfoByNameLikeANDShopNameWithODNew(Call c) {
		return Reply.rows(users(c, c.p("shopname"), c.p("key"), c.p("odstr")));
	}

	/** all the shop's users (not deleted), ordered by odstr */
	public static Reply LoadAllUserInfoByShopNameNew(Call c) {
		return Reply.rows(users(c, c.p("shname"), "", c.p("odstr")));
	}

	private static List<Map<String, String>> users(Call c, String shop, String key, String order) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> u : c.db.where("USERS", "SHOPNAME", shop)) {
			if (!"2".equals(u.get("USERSTATUS")) && (u.get("USERNAME") + u.get("SHOWNAME")).contains(key)) {
				rows.add(u);
			}
		}
		Customers.sort(rows, order);
		return rows;
	}
}
