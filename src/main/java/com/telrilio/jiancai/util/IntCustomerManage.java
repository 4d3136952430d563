/*
 * Fetches the intended-customer list from a .NET SOAP service and shows it in a ListView. The
 * blocking method builds the request, walks the nested response down to the record rows and copies
 * them into the caller's list. The async method runs that fetch off the UI thread. When the fetch
 * finishes, it either shows a toast or sets an adapter built from the rows. The caller's list is
 * cleared and refilled in place, so it is shared with whoever passed it in.
 */
package com.telrilio.jiancai.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.telrilio.jiancai.adapter.OrderCustomerListAdapter;

import java.io.IOException;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class IntCustomerManage {

	/**
	 * Returns the same cusList object filled with one SoapObject per row. Returns null when the
	 * call throws a caught exception, the body is not a SoapObject, or the row container is empty.
	 * This is a blocking network call, so it must not run on the UI thread.
	 */
	public static List<SoapObject> getAllIntentCustomer(final String id, final String fieldName, final String sort,
			List<SoapObject>cusList, SharedPreferences sp) {
		String methodName = "GetCustomerInfoNew";
		String soapAction = "http://tempuri.org/GetCustomerInfoNew";
		SoapObject soapObject = new SoapObject(PATH.NAMEPACE, methodName);
		// When KeepAccess is true, byuserid is sent as 0; when it is false or missing, byuserid is
		// sent as 1.
		if (sp.getBoolean("KeepAccess", false)) {
			soapObject.addProperty("byuserid", "0");
		}else {
			soapObject.addProperty("byuserid", "1");
		}
		soapObject.addProperty("userid", id);
		soapObject.addProperty("bycustomerclass", "1");
		soapObject.addProperty("customerclass", "0");
		soapObject.addProperty("byshopname", "0");
		soapObject.addProperty("shopname", "");
		soapObject.addProperty("ispager", "0");
		soapObject.addProperty("pageindex", "0");
		soapObject.addProperty("pagesize", "0");
		soapObject.addProperty("searchkey", "");
		soapObject.addProperty("byftime", "0");
		soapObject.addProperty("startftime", "2015-7-22");
		soapObject.addProperty("endftime", "2015-7-22");
		soapObject.addProperty("byinttime", "0");
		soapObject.addProperty("startinttime", "2015-7-22");
		soapObject.addProperty("endinttime", "2015-7-22");
		// fieldName and sort are joined by one space, so "name" and "desc" become "name desc".
		soapObject.addProperty("orderby", fieldName + " " + sort);
		soapObject.addProperty("sign1", SECRET.secret1);
		soapObject.addProperty("sign2", SECRET.secret2);
		soapObject.addProperty("sign3", SECRET.secret3);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = soapObject;
		// 设置是否调用的是.Net开发的接口
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapObject);
		HttpTransportSE transport = new HttpTransportSE(PATH.PATH);
		try {
			transport.call(soapAction, envelope);
			// 获取返回的数据
			if (!(envelope.bodyIn instanceof SoapObject)) {
				cusList = null;
				return cusList;
			}
			SoapObject result = (SoapObject) envelope.bodyIn;
			// The rows sit three levels down: property 0 of the body, then its property 1, then
			// that object's property 0, which holds one child per row.
			SoapObject r = (SoapObject) result.getProperty(0);
			Log.i("result", r.toString());
			SoapObject r1 = (SoapObject) r.getProperty(1);
			Log.i("r1", r1.toString());
			if (r1.getPropertyCount() == 0) {
				cusList = null;
				return cusList;
			}else {
				SoapObject r2 = (SoapObject) r1.getProperty(0);
				Log.i("r2", r2.toString());
				int count = r2.getPropertyCount();
				// The list is cleared only when a non-empty response arrives, so a null return
				// leaves the caller's list with its old contents.
				cusList.clear();
				for (int i = 0; i < count; i++) {
					SoapObject r3 = (SoapObject) r2.getProperty(i);
					cusList.add(r3);
				}
			}
			return cusList;
		} catch (HttpResponseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		// Reached only after a caught HTTP, IO or XML parsing exception.
		cusList = null;
		return cusList;
	}

	/**
	 * Returns at once; lv is updated later on the UI thread.
	 */
	public static void getAllIntentCustomers(final String id,
			List<SoapObject>cusList,
			final Context context, final ListView lv, final String fieldName,
			final String sort, final SharedPreferences sp) {
		AsyncTask<Void, Void, List<SoapObject>> aTask
		= new AsyncTask<Void, Void, List<SoapObject>>() {

			@Override
			protected List<SoapObject> doInBackground(Void... params) {
				List<SoapObject> result = getAllIntentCustomer(id, fieldName, sort, cusList, sp);
				return result;
			}

			@Override
			protected void onPostExecute(List<SoapObject> result) {
				// Null stands for both no rows and a failed call, so both cases show the same
				// no-customers toast.
				if (result == null) {
					Toast.makeText(context, "暂时无意向客户", Toast.LENGTH_SHORT).show();
				} else {
					lv.setAdapter(new OrderCustomerListAdapter(context, CustomerManage.getOrderCustomers(result), false));
				}
			}

		};

		// An AsyncTask can only be executed once, so each call here builds a fresh task.
		aTask.execute();
	}

}
