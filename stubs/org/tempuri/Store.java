// Part of the stand-in for the shop's web service DataWebService.asmx (a server that can't be had):
// in-memory tables, name -> rows of UPPERCASE columns as the app reads them back.
package org.tempuri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
	private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();

	/** the rows of a table, created empty when absent */
	public synchronized List<Map<String, String>> table(String name) {
		List<Map<String, String>> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<Map<String, String>>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** sets row[idColumn] to a new id (largest numeric id of the table + 1), adds the row and returns it */
	public synchronized Map<String, String> insert(String table, String idColumn, Map<String, String> row) {
		long max = 0;
		for (Map<String, String> r : table(table)) {
			try {
				max = Math.max(max, Long.parseLong(r.get(idColumn)));
			} catch (NumberFormatException e) {
				// not a number: not counted
			}
		}
		row.put(idColumn, Long.toString(max + 1));
		table(table).add(row);
		return row;
	}

	/** empties every table (a test's fresh start) */
	public synchronized void clear() {
		tables.clear();
	}

	/** rows whose column equals value */
	public synchronized List<Map<String, String>> where(String table, String column, String value) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : table(table)) {
			if (value != null && value.equals(r.get(column))) {
				found.add(r);
			}
		}
		return found;
	}

	/** the first row whose column equals value, or null */
	public synchronized Map<String, String> first(String table, String column, String value) {
		List<Map<String, String>> found = where(table, column, value);
		return found.isEmpty() ? null : found.get(0);
	}
}
