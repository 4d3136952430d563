// Part of the stand-in for the shop's web service DataWebService.asmx (a server that can't be had): one request.
package org.tempuri;

import java.util.Map;

public class Call {
	public final String method;
	public final Map<String, String> params;
	public final Store db;

	public Call(String method, Map<String, String> params, Store db) {
		this.method = method;
		this.params = params;
		this.db = db;
	}

	/** parameter value, "" when absent */
	public String p(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}
}
