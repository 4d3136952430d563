/*
 * Helpers for measurement records, built on SoapSuper. Two methods load a record through the
 * inherited getSoap, using a caller-chosen operation name, and copy it into views. The other two
 * send an update or a create and finish the Activity with result code 4 when the reply's info is
 * 'ok'. Every method passes its map through SECRET.setSecret and does the request in an AsyncTask.
 */
package com.telrilio.jiancai.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.soap.SoapSuper;

import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class MeasureUtil extends SoapSuper{
	
	/**
	 * Loads one record, passing methodName and isSoaps straight to getSoap. It normalizes each
	 * soapKeys field into hashMap, then shows hashMap's value for keys[i] in textViews[i]. A null
	 * reply shows a 'none yet, please add' toast.
	 */
	public void getMeasureInfoToTextView(final String methodName, final HashMap<String, String> addSoProHm, 
			final Boolean isSoaps, final TextView[] textViews, final HashMap<String, String> hashMap,
			final String[] keys, final String[] soapKeys, final Context context) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... arg0) {
				SECRET.setSecret(addSoProHm);
				SoapObject soapObject = getSoap(methodName, addSoProHm, isSoaps);
				return soapObject;
			}
			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					String date;
					for (int i = 0; i < soapKeys.length; i++) {
						// MEASUREDATE keeps its first ten characters with each '/' turned into
						// '-', so a value starting 'yyyy/MM/dd' becomes 'yyyy-MM-dd'. Any field
						// equal to ksoap2's empty-element text 'anyType{}' is stored as an empty
						// string.
						if (soapKeys[i].equals("MEASUREDATE") && !result.getProperty(soapKeys[i]).toString().equals("anyType{}")) {
							date = result.getProperty(soapKeys[i]).toString()
									.substring(0, 10).replaceAll("/", "-");
							hashMap.put(soapKeys[i], date);
						} else if (result.getProperty(soapKeys[i]).toString().equals("anyType{}")) {
							hashMap.put(soapKeys[i], "");
						} else {
							hashMap.put(soapKeys[i], result.getProperty(soapKeys[i]).toString());
						}
					}
					for (int i = 0; i < keys.length; i++) {
						textViews[i].setText(hashMap.get(keys[i]));
					}
				} else {
					Toast.makeText(context, "暂无,请添加", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.execute();
	}
	
	/**
	 * Same loading and mapping as getMeasureInfoToTextView, but a null reply makes ll unclickable
	 * instead of showing a toast.
	 */
	public void checkMeasureInfoToShowImageView(final String methodName, final HashMap<String, String> addSoProHm, 
			final Boolean isSoaps, final TextView[] textViews, final HashMap<String, String> hashMap,
			final String[] keys, final String[] soapKeys, final Context context,
			ImageView imageView, final LinearLayout ll) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... arg0) {
				SECRET.setSecret(addSoProHm);
				SoapObject soapObject = getSoap(methodName, addSoProHm, isSoaps);
				return soapObject;
			}
			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					String date;
					for (int i = 0; i < soapKeys.length; i++) {
						if (soapKeys[i].equals("MEASUREDATE") && !result.getProperty(soapKeys[i]).toString().equals("anyType{}")) {
							date = result.getProperty(soapKeys[i]).toString()
									.substring(0, 10).replaceAll("/", "-");
							hashMap.put(soapKeys[i], date);
						} else if (result.getProperty(soapKeys[i]).toString().equals("anyType{}")) {
							hashMap.put(soapKeys[i], "");
						} else {
							hashMap.put(soapKeys[i], result.getProperty(soapKeys[i]).toString());
						}
					}
					for (int i = 0; i < keys.length; i++) {
						textViews[i].setText(hashMap.get(keys[i]));
					}
				} else {
					ll.setClickable(false);
				}
			}
		};
		aTask.execute();
	}
	
	/**
	 * Sends attrs as UpdateMeasureInfoNew through a new SoapSuper rather than the inherited
	 * getSoap. On 'ok', the caller's measureInfo map is returned under the 'modifiedMeasureInfo'
	 * extra.
	 */
	public void updateOrderMeasureInfo(final HashMap<String, String> attrs,
			final HashMap<String, String> measureInfo, final Activity activity) {
		AsyncTask<Void, Void, SoapObject> aTask
		= new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(attrs);
				SoapSuper soapSuper = new SoapSuper();
				SoapObject soapObject = soapSuper.getSoap("UpdateMeasureInfoNew",
						attrs, false);
				return soapObject;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.getProperty("info").toString()
							.equals("ok")) {
						Intent intent = new Intent();
						intent.putExtra("modifiedMeasureInfo", measureInfo);
						activity.setResult(4, intent);
						activity.finish();
					} 
				}
			}
		};
		aTask.execute();
	}
	
	/**
	 * Mirrors updateOrderMeasureInfo with CreateMeasureInfoNew and the same result code 4. The two
	 * flows differ for the receiver only in the extra's key, 'addMeasureInfo'.
	 */
	public void createOrderMeasureInfo(final HashMap<String, String> attrs,
			final HashMap<String, String> measureInfo, final Activity activity) {
		AsyncTask<Void, Void, SoapObject> aTask
		= new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(attrs);
				SoapSuper soapSuper = new SoapSuper();
				SoapObject soapObject = soapSuper.getSoap("CreateMeasureInfoNew",
						attrs, false);
				return soapObject;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.getProperty("info").toString()
							.equals("ok")) {
						Intent intent = new Intent();
						intent.putExtra("addMeasureInfo", measureInfo);
						activity.setResult(4, intent);
						activity.finish();
					}
				}
			}
		};
		aTask.execute();
	}
}
