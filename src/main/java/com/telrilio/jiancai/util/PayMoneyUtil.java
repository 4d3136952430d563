/*
 * Runs three payment web service calls, each as an AsyncTask: the request goes out in
 * doInBackground and the response is checked in onPostExecute on the UI thread. On success the
 * parsed value is written into a caller-supplied holder, a one-element array or a map, before the
 * success callback runs, so the callback can read it. Any failure shows a retry toast and runs the
 * fail callback. Callbacks are read when the response arrives, so they must be set before then; a
 * null callback is skipped.
 */
package com.telrilio.jiancai.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telrilio.jiancai.soap.SoapSuper;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

public class PayMoneyUtil {
	private Superfluity mSuperfluity;
	private Superfluity mFailSuperfluity;
	private SuperfluityWithSoapobject mSuperfluityWithSoapobject;

	public PayMoneyUtil() {
		super();
	}

	public void setSuperfluity(Superfluity superfluity) {
		this.mSuperfluity = superfluity;
	}

	public void setFailSuperfluity(Superfluity superfluity) {
		this.mFailSuperfluity = superfluity;
	}

	public void setSuperfluityWithSoapobject(
			SuperfluityWithSoapobject superfluityWithSoapobject) {
		this.mSuperfluityWithSoapobject = superfluityWithSoapobject;
	}

	/**
	 * Success means the trimmed info property equals ok; any other text or a null response counts
	 * as failure.
	 */
	public void insertPayLog(final Context context,
			final HashMap<String, String> soapAttrs) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("CreatePayLogNew", soapAttrs, false);
			}

			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					String returnValue = result.getProperty("info").toString()
							.trim();
					if ("ok".equals(returnValue)) {
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
						if (mFailSuperfluity != null) {
							mFailSuperfluity.doMoreThings();
						}
					}
				} else {
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
					if (mFailSuperfluity != null) {
						mFailSuperfluity.doMoreThings();
					}
				}
			}

		};
		aTask.execute();
	}

	/**
	 * totalPrice is an out-parameter: only element 0 is written, and only when the reply passes
	 * the digit check.
	 */
	public void getAddPersonTotalPrice(final Context context,
			final HashMap<String, String> soapAttrs, final String[] totalPrice) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetPayNew", soapAttrs, false);
			}

			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					String returnValue = result.getProperty("info").toString()
							.trim();
					// matches needs the whole trimmed string to be digits: 350 passes, 350.5 or -1
					// fail, and an empty string also passes because the star allows zero digits.
					Pattern pattern = Pattern.compile("[0-9]*");
					if (pattern.matcher(returnValue).matches()) {
						totalPrice[0] = returnValue;
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
						if (mFailSuperfluity != null) {
							mFailSuperfluity.doMoreThings();
						}
					}
				} else {
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
					if (mFailSuperfluity != null) {
						mFailSuperfluity.doMoreThings();
					}
				}
			}

		};
		aTask.execute();
	}

	public void getPlanPrice(final Context context,
			final HashMap<String, String> soapAttrs,
			final HashMap<String, String> payInfo, final String[] soapKeys) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("RequestPurchaseNew", soapAttrs, false);
			}

			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					int len = soapKeys.length;
					// The length test is on the key array, not the response: a single-key array
					// takes the failure path without reading anything.
					if (len > 1) {
						for (int i = 0; i < len; i++) {
							// Each key's trimmed value goes into payInfo; a read that throws
							// stores an empty string instead, and the success callback still runs.
							try {
								payInfo.put(soapKeys[i], result
										.getProperty(soapKeys[i]).toString()
										.trim());
							} catch (RuntimeException e) {
								payInfo.put(soapKeys[i], "");
							}
						}
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
						if (mFailSuperfluity != null) {
							mFailSuperfluity.doMoreThings();
						}
					}
				} else {
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
					if (mFailSuperfluity != null) {
						mFailSuperfluity.doMoreThings();
					}
				}
			}

		};
		aTask.execute();
	}

}
