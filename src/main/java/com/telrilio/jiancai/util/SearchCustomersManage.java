/*
 * Queries customers through the GetCustomerInfoNew SOAP call with a keyword and optional in-shop
 * and intent date ranges, then shows them in a ListView. searchCustomer does the blocking request
 * and refills the caller's list. The two public methods run it inside an AsyncTask, one for class
 * "0" and one for class "1", and on the UI thread either set an OrderCustomerListAdapter or show a
 * toast when no result comes back.
 */
package com.telrilio.jiancai.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.Toast;

import com.telrilio.jiancai.adapter.OrderCustomerListAdapter;
import com.telrilio.jiancai.entity.OrderCustomer;
import com.telrilio.jiancai.soap.SoapSuper;

import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 按搜索条件查询客户（与CustomerManage、IntCustomerManage相同，只是带搜索条件）
 * extras: 0 关键字, 1-2 进店日期起止, 3-4 意向日期起止（空串表示不限）
 *
 */
public class SearchCustomersManage {

	/**
	 * Needs extras with at least five entries. When getSoap gives null it returns null and leaves
	 * cusList untouched; otherwise it clears cusList, adds each top-level property as a SoapObject
	 * and returns that same list. Example: extras {"钱", "", "", "", ""} sends searchkey 钱 with
	 * byftime and byinttime both set to 0.
	 */
	public static List<SoapObject> searchCustomer(String id, String customerClass,
			String fieldName, String sort, List<SoapObject> cusList,
			SharedPreferences sp, String[] extras) {
		HashMap<String, String> attr = new HashMap<String, String>();
		// KeepAccess true sends byuserid 0, and false or missing sends 1; the customer class
		// filter is always on, while the shop filter and paging are always off.
		attr.put("byuserid", sp.getBoolean("KeepAccess", false) ? "0" : "1");
		attr.put("userid", id);
		attr.put("bycustomerclass", "1");
		attr.put("customerclass", customerClass);
		attr.put("byshopname", "0");
		attr.put("shopname", "");
		attr.put("ispager", "0");
		attr.put("pageindex", "0");
		attr.put("pagesize", "0");
		attr.put("searchkey", extras[0]);
		// A range is used only when both ends are non-empty; if only one end is given, the filter
		// is off and the fixed string is sent for both bounds.
		boolean byftime = !"".equals(extras[1]) && !"".equals(extras[2]);
		attr.put("byftime", byftime ? "1" : "0");
		attr.put("startftime", byftime ? extras[1] : "2015-7-22");
		attr.put("endftime", byftime ? extras[2] : "2015-7-22");
		boolean byinttime = !"".equals(extras[3]) && !"".equals(extras[4]);
		attr.put("byinttime", byinttime ? "1" : "0");
		attr.put("startinttime", byinttime ? extras[3] : "2015-7-22");
		attr.put("endinttime", byinttime ? extras[4] : "2015-7-22");
		// For example, fieldName FTIME and sort desc give orderby "FTIME desc"; both parts are
		// joined exactly as given.
		attr.put("orderby", fieldName + " " + sort);
		// Called on the finished map, after every parameter is in place.
		SECRET.setSecret(attr);
		SoapObject result = new SoapSuper().getSoap("GetCustomerInfoNew", attr, true);
		if (result == null) {
			return null;
		}
		cusList.clear();
		for (int i = 0; i < result.getPropertyCount(); i++) {
			cusList.add((SoapObject) result.getProperty(i));
		}
		return cusList;
	}

	/**
	 * 搜索意向客户并显示在列表中
	 */
	public static void SearchIntentCustomers(final String id, final List<SoapObject> cusList,
			final Context context, final ListView lv, final String fieldName,
			final String sort, final SharedPreferences sp, final String[] extras) {
		AsyncTask<Void, Void, List<SoapObject>> aTask = new AsyncTask<Void, Void, List<SoapObject>>() {

			@Override
			protected List<SoapObject> doInBackground(Void... params) {
				// Runs off the UI thread and refills cusList there; the conversion to
				// OrderCustomer happens afterwards in onPostExecute.
				return searchCustomer(id, "0", fieldName, sort, cusList, sp, extras);
			}

			@Override
			protected void onPostExecute(List<SoapObject> result) {
				// A non-null but empty list still sets an adapter with no rows; the toast shows
				// only when the result is null.
				if (result == null) {
					Toast.makeText(context, "暂时无意向客户", Toast.LENGTH_SHORT).show();
				} else {
					lv.setAdapter(new OrderCustomerListAdapter(context, CustomerManage.getOrderCustomers(result), false));
				}
			}
		};
		aTask.execute();
	}

	/**
	 * 搜索订单客户并显示在列表中
	 */
	public static void SearchCustomers(final String id, final List<SoapObject> cusList,
			final Context context, final ListView lv, final String fieldName,
			final String sort, final SharedPreferences sp, final String[] extras) {
		AsyncTask<Void, Void, List<OrderCustomer>> aTask = new AsyncTask<Void, Void, List<OrderCustomer>>() {

			@Override
			protected List<OrderCustomer> doInBackground(Void... params) {
				// The conversion also runs in the background, so onPostExecute only chooses
				// between the adapter and the toast.
				return CustomerManage.getOrderCustomers(
						searchCustomer(id, "1", fieldName, sort, cusList, sp, extras));
			}

			@Override
			protected void onPostExecute(List<OrderCustomer> result) {
				// The toast appears when the converted list is null.
				if (result != null) {
					lv.setAdapter(new OrderCustomerListAdapter(context, result, false));
				} else {
					Toast.makeText(context, "暂时无订单客户", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.execute();
	}
}
