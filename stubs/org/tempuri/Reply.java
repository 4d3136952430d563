// Part of the stand-in for the shop's web service DataWebService.asmx (a server that can't be had):
// an answer as a .NET DataSet (rows "result" in NewDataSet, inside a diffgram after an xs:schema).
package org.tempuri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Reply {
	final List<Map<String, String>> rows;

	private Reply(List<Map<String, String>> rows) {
		this.rows = rows;
	}

	/** a DataSet of rows (empty list -> empty DataSet, as .NET sends) */
	public static Reply rows(List<Map<String, String>> rows) {
		List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : rows) {
			copy.add(new LinkedHashMap<String, String>(r));
		}
		return new Reply(copy);
	}

	/** one-row DataSet */
	public static Reply row(Map<String, String> row) {
		return rows(Collections.singletonList(row));
	}

	/** one row with column "info": "ok", a new id, or an error text */
	public static Reply info(String text) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("info", text);
		return row(row);
	}

	/** the rows, or a page of them when ispager is 1 (pageindex from 1, pagesize rows); "lastpage" past the end */
	static Reply page(Call c, List<Map<String, String>> rows) {
		if ("1".equals(c.p("ispager"))) {
			int size, from;
			try {
				size = (int) Double.parseDouble(c.p("pagesize").trim());
				from = ((int) Double.parseDouble(c.p("pageindex").trim()) - 1) * size;
			} catch (NumberFormatException e) {
				return info("lastpage");
			}
			if (size <= 0 || from < 0 || from >= rows.size()) {
				return info("lastpage");
			}
			rows = rows.subList(from, Math.min(rows.size(), from + size));
		}
		return rows(rows);
	}

	/** the SOAP 1.1 envelope of the answer to method */
	String toXml(String method) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>");
		sb.append('<').append(method).append("Response xmlns=\"http://tempuri.org/\"><").append(method).append("Result>");
		sb.append("<xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\">");
		sb.append("<xs:element name=\"NewDataSet\" msdata:IsDataSet=\"true\" msdata:UseCurrentLocale=\"true\" /></xs:schema>");
		sb.append("<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"");
		if (rows.isEmpty()) {
			sb.append(" />");
		} else {
			sb.append("><NewDataSet xmlns=\"\">");
			for (int i = 0; i < rows.size(); i++) {
				sb.append("<result diffgr:id=\"result").append(i + 1).append("\" msdata:rowOrder=\"").append(i).append("\">");
				for (Map.Entry<String, String> c : rows.get(i).entrySet()) {
					if (c.getValue() == null) {
						continue;        // DBNull: .NET leaves the column out
					}
					if (c.getValue().isEmpty()) {
						sb.append('<').append(c.getKey()).append(" />");
					} else {
						sb.append('<').append(c.getKey()).append('>').append(escape(c.getValue())).append("</").append(c.getKey()).append('>');
					}
				}
				sb.append("</result>");
			}
			sb.append("</NewDataSet></diffgr:diffgram>");
		}
		sb.append("</").append(method).append("Result></").append(method).append("Response></soap:Body></soap:Envelope>");
		return sb.toString();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
