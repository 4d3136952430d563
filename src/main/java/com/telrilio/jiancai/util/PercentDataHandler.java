/*
 * Strips every percent sign from a value, so 12.5% becomes 12.5.
 */
package com.telrilio.jiancai.util;

public class PercentDataHandler implements DataHandler {

	@Override
	public String handlerData(String val) {
		return val.contains("%") ? val.replaceAll("%", "") : val;
	}

}
