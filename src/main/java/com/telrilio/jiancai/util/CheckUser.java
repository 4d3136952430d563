/*
 * Asks the service, on an AsyncTask, whether a user has the "用户管理" permission. If it does, it
 * shows that label in a given TextView. The request is built by hand with ksoap2, and the result
 * is read from the first table row of the response.
 */
package com.telrilio.jiancai.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class CheckUser {

	private static SharedPreferences sp;

	public static void getUserAccessInfo(final FragmentActivity activity, final String id, final TextView mag){
		AsyncTask<Void,Void,String> aTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// The permission name is fixed, so this checks only this one permission.
				final String opname = "用户管理";
				String info = null;
				String methodName = "CheckUserAccess";
				String soapAction = "http://tempuri.org/" + methodName;
				SoapObject soapObject = new SoapObject(PATH.NAMEPACE, methodName);
				soapObject.addProperty("uid", id);
				soapObject.addProperty("opname", opname);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER10);
				envelope.bodyOut = soapObject;
				// dotNet makes ksoap2 encode parameters the way a .NET service expects.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(soapObject);
				HttpTransportSE transport = new HttpTransportSE(PATH.PATH);
				try {
					transport.call(soapAction, envelope);
					SoapObject object = (SoapObject) envelope.bodyIn;
					if (object != null) {
						// The response is walked by position: first property, then its second
						// property, then the data set, then the first table row. The layout must
						// match for the casts to succeed.
						object = (SoapObject) object.getProperty(0);// Result
						object = (SoapObject) object.getProperty(1);// diffgram
						if (object.getPropertyCount() > 0) {
							object = (SoapObject) object.getProperty(0);// New DataSet
							int count = object.getPropertyCount();
							if (count > 0) {
								SoapObject ob = (SoapObject)object.getProperty(0);//get table1
								info = ob.getProperty("info").toString();
								Log.i("count+main",count+"");
								Log.i("info_main",info);
							}
						}
					}
				} catch (IOException | XmlPullParserException e) {
					e.printStackTrace();
				}
				return info;
			}

			@Override
			protected void onPostExecute(String info) {
				// Both null and any info other than "ok" leave the TextView unchanged.
				if (info != null) {
					String accessName = "用户管理";
					if ("ok".equals(info)) {
						sp = activity.getSharedPreferences("Jiancai", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.commit();
						// The label is shown only on "ok", so it stays in whatever visibility
						// state the layout gave it otherwise.
						mag.setVisibility(View.VISIBLE);
						mag.setText(accessName);
					}
				}
			}
		};
		aTask.execute();
	}

}
