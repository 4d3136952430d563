// Part of the stand-in for the shop's web service DataWebService.asmx (a server that can't be had):
// sign-in, user info and rights. Tables (owned here): USERS (USERID, USERNAME, USERPWD, SHOWNAME, USERROLE,
// USERSTATUS "1" in use / "0" stopped, USERMEMO, CREATEUSERID, CREATETIME, UPDATEUSERID, UPDATETIME, SHOPNAME,
// SHOPID, PHONENUMBER, EMAIL), SHOPS (SHOPID, SHOPNAME, CREATEID, CREATETIME), ACCESS (one row per right:
// USERID, OPNAME e.g. "订单管理", "店长管理"), CREDIT (SHOPID, USERLIMIT, VALIDDATE, CREDITCLASS, PAYAMOUNT, UPDATETIME).
package org.tempuri;

import java.util.Collections;
import java.util.Map;

public class Users {

	/** info = the user id when name and password match, an error text otherwise */
	public static Reply UserLoginNew(Call c) {
		Map<String, String> user = c.db.first("USERS", "USERNAME", c.p("username"));
		if (user == null) {
			return Reply.info("用户名不存在");
		}
		if (!c.p("password").equals(user.get("USERPWD"))) {
			return Reply.info("密码错误");
		}
		if (!"1".equals(user.get("USERSTATUS"))) {
			return Reply.info("用户已被停用");
		}
		return Reply.info(user.get("USERID"));
	}

	public static Reply GetUserInfoByUserIDNew(Call c) {
		Map<String, String> user = c.db.first("USERS", "USERID", c.p("uid"));
		return user == null ? Reply.rows(Collections.<Map<String, String>>emptyList()) : Reply.row(user);
	}

	/** the rights of a user, one row (USERID, OPNAME) each */
	public static Reply LoadUserAccessByUserIDNew(Call c) {
		return Reply.rows(c.db.where("ACCESS", "USERID", c.p("uid")));
	}

	/** info ok when the user has the right opname */
	public static Reply CheckUserAccessNew(Call c) {
		for (Map<String, String> right : c.db.where("ACCESS", "USERID", c.p("uid"))) {
			if (c.p("opname").equals(right.get("OPNAME"))) {
				return Reply.info("ok");
			}
		}
		return Reply.info("没有" + c.p("opname") + "权限");
	}

	/** the licence check: always refused here */
	public static Reply MatchValidTime(Call c) {
		return Reply.info("软件使用期已过，请购买后使用");
	}

	/** the purchase check: always refused here */
	public static Reply CheckShopCredit(Call c) {
		return Reply.info("店铺尚未购买");
	}
}
