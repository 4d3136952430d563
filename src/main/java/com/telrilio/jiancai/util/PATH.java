/*
 * Holds the web service endpoint address and namespace as shared static strings.
 */
package com.telrilio.jiancai.util;

public class PATH {
	public static String PATH = "https://webservice.example/datawebservice.asmx";
	public static String NAMEPACE = "http://tempuri.org/";
}
