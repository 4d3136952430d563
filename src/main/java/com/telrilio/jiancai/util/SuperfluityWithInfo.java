/*
 * Listener that receives the trimmed info text from a SOAP response.
 */
package com.telrilio.jiancai.util;

public interface SuperfluityWithInfo {
	public void doMoreThingsWithSoap(String info);
}
