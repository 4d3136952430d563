/*
 * Once an order is added, updates the customer's class on the server, then runs the normal
 * post-order handling.
 */
package com.telrilio.jiancai.activity.customer;

import android.os.AsyncTask;

import com.telrilio.jiancai.soap.CustomerSoap;

import org.ksoap2.serialization.SoapObject;

/**
 * 意向客户详情页中为该客户新增订单：订单生成后把意向客户转为订单客户
 */
public class IncusAddOrderActivity extends CusAddOrderActivity {

	@Override
	protected void onOrderAdded() {
		// The SOAP call runs off the UI thread; the parent's onOrderAdded then runs on the UI
		// thread whatever the call returns, null included.
		new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				return new CustomerSoap("UpdateCustomerClassNew", cusId, shopName).getSoap();
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				IncusAddOrderActivity.super.onOrderAdded();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
