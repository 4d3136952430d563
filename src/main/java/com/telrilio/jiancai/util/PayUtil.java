/*
 * Reads and writes an order's payment records through the web service, each call as an AsyncTask
 * whose result is applied to caller-owned views and maps on the UI thread. Reads fill a list for a
 * ListView, one payment's fields for TextViews, or totals formatted as yuan amounts. Writes create
 * or update a payment and report through the shared success and fail callbacks. Returned values
 * equal to anyType{} become empty strings, and PAYDATE values go through cutDate.
 */
package com.telrilio.jiancai.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.soap.SoapSuper;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class PayUtil extends SoapSuper {
	private Superfluity mSuperfluity;
	private Superfluity mFailSuperfluity;

	public PayUtil() {
		super();
	}

	public void setSuperfluity(Superfluity superfluity) {
		this.mSuperfluity = superfluity;
	}

	public void setFailSuperfluity(Superfluity failsuperfluity) {
		this.mFailSuperfluity = failsuperfluity;
	}

	/**
	 * date must be non-null; anyType{} maps to an empty string and any other text is passed to
	 * TimeUtil.getDate untrimmed.
	 */
	private static String cutDate(String date) {
		if (date.equals("anyType{}")) {
			return "";
		}
		return TimeUtil.getDate(date);
	}

	/**
	 * 根据订单号获取付款信息
	 */
	private SoapObject getPayInfoByOrderId(HashMap<String, String> addSoProHm) {
		// Used by the list loader; it sends GetPayInfoNew with true, while getPayedInfoByPayId
		// sends the same operation with false.
		SECRET.setSecret(addSoProHm);
		SoapSuper soapSuper = new SoapSuper();
		return soapSuper.getSoap("GetPayInfoNew", addSoProHm, true);
	}

	private SoapObject getPayedInfoByOrderId(HashMap<String, String> addSoProHm) {
		SECRET.setSecret(addSoProHm);
		SoapSuper soapSuper = new SoapSuper();
		return soapSuper.getSoap("GetAllPayInfoNew1", addSoProHm, false);
	}

	private SoapObject getPayedInfoByPayId(HashMap<String, String> addSoProHm) {
		SECRET.setSecret(addSoProHm);
		SoapSuper soapSuper = new SoapSuper();
		return soapSuper.getSoap("GetPayInfoNew", addSoProHm, false);
	}

	/**
	 * 将结果赋值给了 textViews、payedInfos
	 * 
	 */
	public void getPayedTotalInfoToTextView(
			final HashMap<String, String> addSoProHm,
			final TextView[] textViews,
			final HashMap<String, String> payedInfos, final String[] soapKeys,
			final String[] keys) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			protected SoapObject doInBackground(Void... params) {
				return getPayedInfoByOrderId(addSoProHm);
			}

			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					// payedInfos is cleared only once a response exists, so a null response keeps
					// its previous contents and runs the fail callback instead.
					payedInfos.clear();
					// isOk turns false if any key read throws; then the views are left as they
					// were and no callback runs.
					Boolean isOk = true;
					int i;
					for (i = 0; i < soapKeys.length; i++) {
						try {
							payedInfos.put(soapKeys[i],
									result.getProperty(soapKeys[i]).toString()
											.trim());
						} catch (RuntimeException e) {
							payedInfos.put(soapKeys[i], "");
							isOk = false;
						}
					}
					if (isOk) {
						// Only the first two slots are computed: keys needs at least two entries
						// whose values parse as floats, and textViews may not be longer than keys.
						// With keys[0] at 100 and keys[1] at 30 the views show 100.00元 and 70.00元;
						// further slots stay 0.
						float[] priceKindsF = new float[keys.length];
						priceKindsF[0] = Float.parseFloat(payedInfos
								.get(keys[0]));
						priceKindsF[1] = Float
								.parseFloat(payedInfos.get(keys[0]))
								- Float.parseFloat(payedInfos.get(keys[1]));
						for (i = 0; i < textViews.length; i++) {
							// The .00 pattern forces two decimals but no integer digit, so 0.5
							// prints as .50.
							DecimalFormat decimalFormat = new DecimalFormat(
									".00");
							textViews[i].setText(decimalFormat
									.format(priceKindsF[i]) + "元");
						}
					}
				} else {
					if (mFailSuperfluity != null) {
						mFailSuperfluity.doMoreThings();
					}
				}
			}

		};
		aTask.execute();
	}

	/**
	 * 将解析得来的结果放入payInfos
	 */
	public void getPayInfoToListView(final HashMap<String, String> addSoProHm,
			final ListView lv, final List<HashMap<String, String>> payInfos,
			final String[] soapKeys, final Context context,
			final BaseAdapter baseAdapter) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			protected SoapObject doInBackground(Void... params) {
				return getPayInfoByOrderId(addSoProHm);
			}

			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				// payInfos is cleared first and the adapter is attached on both paths, so a null
				// response shows an empty list with no toast or callback.
				payInfos.clear();
				if (result != null) {
					SoapObject temp = new SoapObject();
					for (int i = 0; i < result.getPropertyCount(); i++) {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						temp = (SoapObject) result.getProperty(i);
						for (int j = 0; j < soapKeys.length; j++) {

							// PAYDATE goes through cutDate untrimmed, other anyType{} values
							// become empty strings, and everything else is trimmed; each row map
							// thus holds every soapKey.
							if (soapKeys[j].equals("PAYDATE")) {
								hashMap.put(
										soapKeys[j],
										cutDate(temp.getProperty(soapKeys[j])
												.toString()));
							} else if (temp.getProperty(soapKeys[j]).toString()
									.equals("anyType{}")) {
								hashMap.put(soapKeys[j], "");
							} else {
								hashMap.put(soapKeys[j],
										temp.getProperty(soapKeys[j])
												.toString().trim());
							}

						}
						payInfos.add(hashMap);
					}
					lv.setAdapter(baseAdapter);
				} else {
					lv.setAdapter(baseAdapter);
				}
			}

		};
		aTask.execute();
	}

	/**
	 * 将付款明细赋值给TEXTVIEW
	 */
	public void getPayInfoToTextView(final HashMap<String, String> addSoProHm,
			final TextView[] textViews, final HashMap<String, String> payInfo,
			final String[] keys, final String[] soapKeys, final Context context) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			protected SoapObject doInBackground(Void... params) {
				return getPayedInfoByPayId(addSoProHm);
			}

			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					// Values here are stored untrimmed; a null response shows a toast and leaves
					// payInfo and the views untouched.
					for (int i = 0; i < soapKeys.length; i++) {
						if (soapKeys[i].equals("PAYDATE")) {
							payInfo.put(soapKeys[i],
									cutDate(result.getProperty(soapKeys[i]).toString()));
						} else if (result.getProperty(soapKeys[i]).toString()
								.equals("anyType{}")) {
							payInfo.put(soapKeys[i], "");
						} else {
							payInfo.put(soapKeys[i],
									result.getProperty(soapKeys[i]).toString());
						}

					}
					// textViews[i] shows payInfo's value for keys[i], so textViews must be at
					// least as long as keys.
					for (int i = 0; i < keys.length; i++) {
						textViews[i].setText(payInfo.get(keys[i]));
					}
				} else {
					Toast.makeText(context, "暂无", Toast.LENGTH_SHORT).show();
				}
			}

		};
		aTask.execute();
	}

	public void updateOrderPayInfo(final HashMap<String, String> addSoProHm,
			Activity activity) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(addSoProHm);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("UpdatePayInfoNew", addSoProHm, false);
			}

			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					// info is compared untrimmed, so only an exact ok counts as success; anything
					// else, or a null response, runs the fail callback.
					String returnValue = result.getProperty("info").toString();
					if (returnValue.equals("ok")) {
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						if (mFailSuperfluity != null) {
							mFailSuperfluity.doMoreThings();
						}
					}
				} else {
					if (mFailSuperfluity != null) {
						mFailSuperfluity.doMoreThings();
					}
				}
			}

		};
		aTask.execute();
	}

	/**
	 * Same outcome rules as updateOrderPayInfo, but sends CreatePayInfoNew.
	 */
	public void addOrderPayInfo(final HashMap<String, String> addSoProHm,
			Activity activity) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(addSoProHm);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("CreatePayInfoNew", addSoProHm, false);
			}

			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					String returnValue = result.getProperty("info").toString();
					if (returnValue.equals("ok")) {
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						if (mFailSuperfluity != null) {
							mFailSuperfluity.doMoreThings();
						}
					}
				} else {
					if (mFailSuperfluity != null) {
						mFailSuperfluity.doMoreThings();
					}
				}
			}

		};
		aTask.execute();
	}

}
