/*
 * Argument-less listener SuperUtil calls on the main thread after a request.
 */
package com.telrilio.jiancai.util;

public interface Superfluity {
	public void doMoreThings();
}
