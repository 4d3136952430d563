/*
 * Contract for a handler that maps one string to another.
 */
package com.telrilio.jiancai.util;

public interface DataHandler {

	abstract String handlerData(String data);
}
