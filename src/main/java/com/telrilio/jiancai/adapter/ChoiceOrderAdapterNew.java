/*
 * Turns the service's row maps into OrderDetail objects once, at construction, and then shows them
 * with the ChoiceOrderAdapter rows.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;

import com.telrilio.jiancai.entity.OrderDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择订单的列表，数据为接口返回的 HashMap 列表
 */
public class ChoiceOrderAdapterNew extends ChoiceOrderAdapter {

	public ChoiceOrderAdapterNew(List<HashMap<String, String>> infos, boolean isEmpty, Context context) {
		// toOrders builds a new list, so rows added to infos later do not appear in this adapter.
		super(toOrders(infos), isEmpty, context);
	}

	private static List<OrderDetail> toOrders(List<HashMap<String, String>> infos) {
		List<OrderDetail> orders = new ArrayList<OrderDetail>();
		// Each map becomes one OrderDetail in the same order. A missing key leaves that field
		// null.
		for (HashMap<String, String> info : infos) {
			OrderDetail order = new OrderDetail();
			order.setCustomerName(info.get("CUSTOMERNAME"));
			order.setOrderSerial(info.get("ORDERSERIAL"));
			order.setOrderDate(info.get("ORDERDATE"));
			order.setInstallDate(info.get("INSTALLDATE"));
			order.setOrderStatus(info.get("ORDERSTATUS"));
			order.setSalesUserName(info.get("SALESUSERNAME"));
			orders.add(order);
		}
		return orders;
	}
}
