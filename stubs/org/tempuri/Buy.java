// Part of the stand-in for the shop's web service DataWebService.asmx (a server that can't be had): see the class comment.
package org.tempuri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Stand-in for the purchase web methods of the shop's DataWebService.asmx: plans and prices,
 * pay logs and the shop's credit (CREDIT rows with the core's columns, see Users).
 * Own table: PAYLOGS. A credit is only raised for a pay log the app made before paying (CreatePayLogNew),
 * once; the payment itself is the payment stand-ins' (ZhifubaoUtil answers unpaid unless a test says paid).
 */
public class Buy {

	/** user limits of the three tiers and their price a month (yuan) */
	static final String[] LIMITS = { "5", "10", "9999" };
	static final int[] MONTHLY = { 100, 180, 300 };
	static final String[] MONTHS = { "3", "6", "12" };
	static final String[] MONTH_NAMES = { "三个月", "六个月", "十二个月" };

	static int tier(String userlimit) {
		for (int i = 0; i < LIMITS.length; i++) {
			if (LIMITS[i].equals(userlimit)) {
				return i;
			}
		}
		return 0; // 试用(1人)按最低档计
	}

	static Date parse(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(date.substring(0, 10));
		} catch (ParseException | RuntimeException e) {
			return new Date();
		}
	}

	/** months added to the later of today and the old valid date */
	static String validAfter(String oldValid, int months) {
		Calendar cal = Calendar.getInstance();
		Date old = parse(oldValid);
		if (old.after(cal.getTime())) {
			cal.setTime(old);
		}
		cal.add(Calendar.MONTH, months);
		return new SimpleDateFormat(Account.DATE).format(cal.getTime());
	}

	/** shopid: the shop's credit */
	public static Reply GetCreditInfoNew(Call c) {
		Map<String, String> credit = c.db.first("CREDIT", "SHOPID", c.p("shopid"));
		return credit == null ? Reply.info("无购买信息") : Reply.row(credit);
	}

	/**
	 * uid, shopid, plan: price of a plan. 1-9: tier (plan-1)/3 for months (plan-1)%3;
	 * 10-12: renewing 3/6/12 months at the shop's tier; 13/14: raising the limit to 10/9999 till the valid date.
	 */
	public static Reply RequestPurchaseNew(Call c) {
		Map<String, String> credit = c.db.first("CREDIT", "SHOPID", c.p("shopid"));
		if (credit == null) {
			return Reply.info("无购买信息");
		}
		int plan;
		try {
			plan = Integer.parseInt(c.p("plan"));
		} catch (NumberFormatException e) {
			return Reply.info("套餐不存在");
		}
		int tier, col;
		String amount, valid, month, des;
		if (plan >= 1 && plan <= 9) {
			tier = (plan - 1) / 3;
			col = (plan - 1) % 3;
		} else if (plan >= 10 && plan <= 12) {
			tier = tier(credit.get("USERLIMIT"));
			col = plan - 10;
		} else if (plan == 13 || plan == 14) {
			int oldTier = tier(credit.get("USERLIMIT"));
			tier = plan - 12;
			if (oldTier >= tier) {
				return Reply.info("当前人数已不低于该套餐");
			}
			long days = (parse(credit.get("VALIDDATE")).getTime() - System.currentTimeMillis()) / 86400000L;
			if (days <= 0) {
				return Reply.info("套餐已过期，请先续费");
			}
			long months = (days + 29) / 30;
			amount = Long.toString((MONTHLY[tier] - MONTHLY[oldTier]) * months);
			return Reply.row(Account.row("SHOPID", c.p("shopid"), "USERID", c.p("uid"), "PAYAMOUNT", amount,
					"DES", "升级至" + (tier == 1 ? "6-10人" : "10人以上"), "VALIDDATE", credit.get("VALIDDATE"),
					"USERLIMIT", LIMITS[tier], "MONTH", credit.get("CREDITCLASS")));
		} else {
			return Reply.info("套餐不存在");
		}
		int m = Integer.parseInt(MONTHS[col]);
		amount = Integer.toString(MONTHLY[tier] * m);
		valid = validAfter(credit.get("VALIDDATE"), m);
		month = MONTHS[col];
		des = MONTH_NAMES[col];
		return Reply.row(Account.row("SHOPID", c.p("shopid"), "USERID", c.p("uid"), "PAYAMOUNT", amount,
				"DES", des, "VALIDDATE", valid, "USERLIMIT", LIMITS[tier], "MONTH", month));
	}

	/** userid, shopid, payamount, paymethod, uid (the order id), paymemo, paymonth, payuserlimit */
	public static Reply CreatePayLogNew(Call c) {
		if (c.db.first("SHOPS", "SHOPID", c.p("shopid")) == null) {
			return Reply.info("门店不存在");
		}
		if (!c.p("payamount").matches("[0-9]+(\\.[0-9]+)?") || c.p("uid").isEmpty()) {
			return Reply.info("支付信息有误");
		}
		if (c.db.first("PAYLOGS", "ORDERID", c.p("uid")) != null) {
			return Reply.info("订单号重复");
		}
		c.db.insert("PAYLOGS", "PAYLOGID", Account.row("ORDERID", c.p("uid"), "USERID", c.p("userid"),
				"SHOPID", c.p("shopid"), "PAYAMOUNT", c.p("payamount"), "PAYMETHOD", c.p("paymethod"),
				"PAYMEMO", c.p("paymemo"), "PAYMONTH", c.p("paymonth"), "PAYUSERLIMIT", c.p("payuserlimit"),
				"PAYSTATUS", "0", "CREATETIME", Account.now()));
		return Reply.info("ok");
	}

	/** mode, shopid, userlimit, validdate, creditclass, uid (the order id), memo, payamount: credit after paying */
	public static Reply CreateCreditNew(Call c) {
		synchronized (c.db) {
			Map<String, String> log = c.db.first("PAYLOGS", "ORDERID", c.p("uid"));
			if (log == null || !c.p("shopid").equals(log.get("SHOPID"))
					|| !c.p("payamount").equals(log.get("PAYAMOUNT"))) {
				return Reply.info("无此支付记录");
			}
			if ("1".equals(log.get("PAYSTATUS"))) {
				return Reply.info("该支付已入账");
			}
			Map<String, String> credit = c.db.first("CREDIT", "SHOPID", c.p("shopid"));
			if (credit == null) {
				return Reply.info("无购买信息");
			}
			log.put("PAYSTATUS", "1");
			credit.put("USERLIMIT", c.p("userlimit"));
			credit.put("VALIDDATE", c.p("validdate"));
			credit.put("CREDITCLASS", c.p("creditclass"));
			credit.put("PAYAMOUNT", c.p("payamount"));
			credit.put("UPDATETIME", Account.now());
		}
		return Reply.info("ok");
	}
}
