/*
 * Holds three fixed values and copies them into a request map under sign1, sign2 and sign3,
 * overwriting any entries already there.
 */
package com.telrilio.jiancai.util;

import java.util.HashMap;

/**
 * WebService 接口的签名（sign1、sign2、sign3），带 New 的接口都要附上
 */
public class SECRET {
	public static String secret1 = "jiancai-sign-1";
	public static String secret2 = "jiancai-sign-2";
	public static String secret3 = "jiancai-sign-3";

	/**
	 * 给参数表加上签名
	 */
	public static void setSecret(HashMap<String, String> soapAttrs) {
		soapAttrs.put("sign1", secret1);
		soapAttrs.put("sign2", secret2);
		soapAttrs.put("sign3", secret3);
	}
}
