// Part of the stand-in for the shop's web service DataWebService.asmx (a server that can't be had): see the class comment.
package org.tempuri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the account and message web methods of the shop's DataWebService.asmx
 * (registration, verify codes, password reset, personal info, messages, message settings).
 * Own tables: MESSAGES, MSGSETTINGS, SMS. USERS / SHOPS / CREDIT rows use the core's columns (Users).
 * The stand-in can't send an SMS: what it would send (a verify code, a new password) is kept in
 * table SMS (PHONE, KIND, CONTENT), where a test reads it. Messages are made by the real server's
 * own reminders (no web method of the app creates them), so tests seed MESSAGES rows.
 */
public class Account {

	static final Random RANDOM = new Random();

	static final String DATE = "yyyy-MM-dd'T'HH:mm:ss";
	static final String[] OWNER_RIGHTS = { "订单管理", "客户管理", "安装管理", "售后管理", "统计报表", "库存管理",
			"商铺管理", "店长管理" };

	static String now() {
		return new SimpleDateFormat(DATE).format(new Date());
	}

	static Map<String, String> row(String... kv) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			r.put(kv[i], kv[i + 1]);
		}
		return r;
	}

	/** "Sends" a text to a phone: keeps it in SMS */
	static void sms(Call c, String phone, String kind, String content) {
		c.db.insert("SMS", "SMSID", row("PHONE", phone, "KIND", kind, "CONTENT", content, "SENDTIME", now()));
	}

	static String newCode() {
		return String.format("%06d", RANDOM.nextInt(1000000));
	}

	/** The last verify code sent to the phone matches; it is used up then */
	static boolean codeMatches(Call c, String phone, String code) {
		synchronized (c.db) {
			Map<String, String> last = null;
			for (Map<String, String> s : c.db.where("SMS", "PHONE", phone)) {
				if ("code".equals(s.get("KIND"))) {
					last = s;
				}
			}
			if (last == null || code.isEmpty() || !code.equals(last.get("CONTENT"))) {
				return false;
			}
			last.put("KIND", "used");
			return true;
		}
	}

	// ---------------------------------------------------------------- register, password, phone

	/** phone, type (0: for registering) */
	public static Reply GetVerifyCodeNew(Call c) {
		String phone = c.p("phone");
		if (!phone.matches("[0-9]{11}")) {
			return Reply.info("手机号码有误");
		}
		if ("0".equals(c.p("type")) && c.db.first("USERS", "PHONENUMBER", phone) != null) {
			return Reply.info("该手机号码已注册");
		}
		sms(c, phone, "code", newCode());
		return Reply.info("ok");
	}

	/** uname, upwd, ushowname, urole, umemo, cuid, sname, phone, mail, code: a new shop with its owner */
	public static Reply RegisterNew(Call c) {
		String uname = c.p("uname"), sname = c.p("sname"), phone = c.p("phone");
		if (uname.isEmpty() || c.p("upwd").isEmpty() || sname.isEmpty()) {
			return Reply.info("注册信息不全");
		}
		if (c.db.first("USERS", "USERNAME", uname) != null) {
			return Reply.info("用户名已存在");
		}
		if (c.db.first("SHOPS", "SHOPNAME", sname) != null) {
			return Reply.info("商铺名称已存在");
		}
		if (!codeMatches(c, phone, c.p("code"))) {
			return Reply.info("验证码错误");
		}
		String time = now();
		synchronized (c.db) {
			Map<String, String> shop = c.db.insert("SHOPS", "SHOPID", row("SHOPNAME", sname, "CREATEID", "",
					"CREATETIME", time));
			String shopid = shop.get("SHOPID");
			Map<String, String> user = c.db.insert("USERS", "USERID", row("USERNAME", uname, "USERPWD", c.p("upwd"),
					"SHOWNAME", c.p("ushowname"), "USERROLE", c.p("urole"), "USERSTATUS", "1", "USERMEMO", c.p("umemo"),
					"CREATEUSERID", c.p("cuid"), "CREATETIME", time, "UPDATEUSERID", c.p("cuid"), "UPDATETIME", time,
					"SHOPNAME", sname, "SHOPID", shopid, "PHONENUMBER", phone, "EMAIL", c.p("mail")));
			String uid = user.get("USERID");
			shop.put("CREATEID", uid);
			// 店主拥有全部权限
			for (String right : OWNER_RIGHTS) {
				c.db.table("ACCESS").add(row("USERID", uid, "OPNAME", right));
			}
			// 新店试用：1人，一个月
			Calendar valid = Calendar.getInstance();
			valid.add(Calendar.MONTH, 1);
			c.db.table("CREDIT").add(row("SHOPID", shopid, "USERLIMIT", "1",
					"VALIDDATE", new SimpleDateFormat(DATE).format(valid.getTime()), "CREDITCLASS", "0",
					"PAYAMOUNT", "0", "UPDATETIME", time));
		}
		return Reply.info("ok");
	}

	/** username, phone: a new password is sent to the bound phone */
	public static Reply ResetPwdNew(Call c) {
		Map<String, String> user = c.db.first("USERS", "USERNAME", c.p("username"));
		if (user == null) {
			return Reply.info("用户不存在");
		}
		if (c.p("phone").isEmpty() || !c.p("phone").equals(user.get("PHONENUMBER"))) {
			return Reply.info("手机号码与用户绑定的号码不符");
		}
		String pwd = newCode();
		synchronized (c.db) {
			user.put("USERPWD", pwd);
			user.put("UPDATETIME", now());
		}
		sms(c, c.p("phone"), "password", pwd);
		return Reply.info("ok");
	}

	/** phone, mode (0 bind, 1 unbind): sends a verify code; a refusal comes in column RegisterCheck */
	public static Reply PhoneBindNew(Call c) {
		String phone = c.p("phone");
		Map<String, String> owner = c.db.first("USERS", "PHONENUMBER", phone);
		if (!phone.matches("[0-9]{11}")) {
			return Reply.row(row("RegisterCheck", "手机号码有误"));
		}
		if ("0".equals(c.p("mode")) && owner != null) {
			return Reply.row(row("RegisterCheck", "该手机号码已被绑定"));
		}
		if ("1".equals(c.p("mode")) && owner == null) {
			return Reply.row(row("RegisterCheck", "该手机号码未绑定"));
		}
		sms(c, phone, "code", newCode());
		return Reply.info("ok");
	}

	/** userid, phone, code, mode (1 bind, 0 unbind) */
	public static Reply UpdUserPhoneNew(Call c) {
		Map<String, String> user = c.db.first("USERS", "USERID", c.p("userid"));
		if (user == null) {
			return Reply.info("用户不存在");
		}
		if ("0".equals(c.p("mode")) && !c.p("phone").equals(user.get("PHONENUMBER"))) {
			return Reply.info("手机号码与用户绑定的号码不符");
		}
		if (!codeMatches(c, c.p("phone"), c.p("code"))) {
			return Reply.info("验证码错误");
		}
		synchronized (c.db) {
			user.put("PHONENUMBER", "1".equals(c.p("mode")) ? c.p("phone") : "");
			user.put("UPDATETIME", now());
		}
		return Reply.info("ok");
	}

	/** uid, pwd, npwd, nshowname, upuid */
	public static Reply UpdateUserInfoByUserIDAndPwdNew(Call c) {
		Map<String, String> user = c.db.first("USERS", "USERID", c.p("uid"));
		if (user == null) {
			return Reply.info("用户不存在");
		}
		if (!c.p("pwd").equals(user.get("USERPWD"))) {
			return Reply.info("原密码错误");
		}
		if (c.p("npwd").isEmpty()) {
			return Reply.info("新密码为空");
		}
		synchronized (c.db) {
			user.put("USERPWD", c.p("npwd"));
			if (!c.p("nshowname").isEmpty()) {
				user.put("SHOWNAME", c.p("nshowname"));
			}
			user.put("UPDATEUSERID", c.p("upuid"));
			user.put("UPDATETIME", now());
		}
		return Reply.info("ok");
	}

	/** uid, showname */
	public static Reply UpdateShowNameNew(Call c) {
		Map<String, String> user = c.db.first("USERS", "USERID", c.p("uid"));
		if (user == null) {
			return Reply.info("用户不存在");
		}
		if (c.p("showname").isEmpty()) {
			return Reply.info("显示名称为空");
		}
		synchronized (c.db) {
			user.put("SHOWNAME", c.p("showname"));
			user.put("UPDATETIME", now());
		}
		return Reply.info("ok");
	}

	// ---------------------------------------------------------------- messages

	/** recieveid, shopid, shopname: the receiver's messages in the shop */
	public static Reply GetMessageNew(Call c) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : c.db.where("MESSAGES", "MRECEIVERID", c.p("recieveid"))) {
			if (c.p("shopid").equals(m.get("SHOPID"))) {
				rows.add(m);
			}
		}
		return Reply.rows(rows);
	}

	/** Table whose rows a message of the class (NTCLASS) is about */
	static final String[] DETAIL_TABLES = { "", "CUSTOMERS", "CUSTOMERS", "CUSTOMERS", "ORDERS",
			"PRODSTOCK", "SERVICES", "INSTALLS", "ORDERS", "CUSTOMERS" };

	/** recieveid, shopid, shopname, type: the shop's rows the message class is about */
	public static Reply GetMessageInfoNew(Call c) {
		int type;
		try {
			type = Integer.parseInt(c.p("type"));
		} catch (NumberFormatException e) {
			return Reply.info("消息类型有误");
		}
		if (type < 1 || type >= DETAIL_TABLES.length) {
			return Reply.info("消息类型有误");
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : c.db.table(DETAIL_TABLES[type])) {
			boolean ofShop = c.p("shopid").equals(r.get("SHOPID")) || c.p("shopname").equals(r.get("SHOPNAME"));
			// 意向类消息(1,2,9)只含意向客户
			boolean intent = type != 1 && type != 2 && type != 9 || "0".equals(r.get("CUSTOMERCLASS"));
			if (ofShop && intent) {
				rows.add(detailRow(c, type, r));
			}
		}
		return Reply.rows(rows);
	}

	/** a row of the message class with the columns MessageActivity reads, joined as the areas' lists join them:
	 *  orders with their products, stock with product and house, services / installs with order and customer,
	 *  TRACKTIME the customer's latest follow-up (now while there is none) */
	static Map<String, String> detailRow(Call c, int type, Map<String, String> r) {
		Map<String, String> row = type == 4 || type == 8 ? Orders.listRow(c, r)
				: type == 5 ? Stock.stockRow(c, r) : new LinkedHashMap<String, String>(r);
		if (type == 6 || type == 7) {
			Installs.putOrder(c, row, r.get("ORDERID"));
			row.put("INSTALLDATE", Installs.v(r, "INSTALLTIME"));
		}
		Map<String, String> cus = c.db.first("CUSTOMERS", "CUSTOMERID", row.get("CUSTOMERID"));
		if (cus != null) {
			row.put("CUSTOMERTEL", cus.get("CUSTOMERTEL"));
			String track = Customers.listRow(c, cus).get("MAXTRACKTIME");
			row.put("TRACKTIME", track.isEmpty() ? Customers.day("") : track);
		}
		return row;
	}

	/** mid: marks the message read */
	public static Reply UpdateMessageStatusNew(Call c) {
		Map<String, String> m = c.db.first("MESSAGES", "MID", c.p("mid"));
		if (m == null) {
			return Reply.info("消息不存在");
		}
		synchronized (c.db) {
			m.put("MSTATUS", "1");
		}
		return Reply.info("ok");
	}

	// ---------------------------------------------------------------- message settings

	static Map<String, String> setting(Call c, String shopid, String type) {
		for (Map<String, String> s : c.db.where("MSGSETTINGS", "SHOPID", shopid)) {
			if (type.equals(s.get("NTCLASS"))) {
				return s;
			}
		}
		return null;
	}

	/** shopid, type: the shop's setting of one message class (off, 0 days, while never set) */
	public static Reply GetSettingNew(Call c) {
		Map<String, String> s = setting(c, c.p("shopid"), c.p("type"));
		if (s == null) {
			Map<String, String> shop = c.db.first("SHOPS", "SHOPID", c.p("shopid"));
			if (shop == null) {
				return Reply.info("门店不存在");
			}
			s = row("SHOPID", c.p("shopid"), "SHOPNAME", shop.get("SHOPNAME"), "NTCLASS", c.p("type"),
					"ISVALID", "0", "KEYVALUE", "0", "SMEMO", "");
		}
		return Reply.row(s);
	}

	/** shopid, shopname, type, valid, value, memo */
	public static Reply InsetMessageSettingNew(Call c) {
		if (!c.p("type").matches("[1-7]")) {
			return Reply.info("消息类型有误");
		}
		if (!c.p("value").matches("[0-9]+") || !c.p("valid").matches("[01]")) {
			return Reply.info("设置有误");
		}
		synchronized (c.db) {
			Map<String, String> s = setting(c, c.p("shopid"), c.p("type"));
			if (s == null) {
				s = c.db.insert("MSGSETTINGS", "SETID", row("SHOPID", c.p("shopid"), "SHOPNAME", c.p("shopname"),
						"NTCLASS", c.p("type")));
			}
			s.put("ISVALID", c.p("valid"));
			s.put("KEYVALUE", c.p("value"));
			s.put("SMEMO", c.p("memo"));
		}
		return Reply.info("ok");
	}
}
