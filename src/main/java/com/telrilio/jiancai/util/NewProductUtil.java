/*
 * Loads an order's product rows from the web service on a background thread, merges rows that
 * share an ORDERPRODID into the caller's list, then binds the list view. The caller's list is
 * cleared and refilled in onPostExecute on the UI thread. The adapter is attached only after that
 * fill, and then the optional success callback runs. Empty or missing responses show a retry toast
 * instead.
 */
package com.telrilio.jiancai.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.telrilio.jiancai.soap.SoapSuper;

import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class NewProductUtil extends SoapSuper {
	/**
	 * Success hook, run only after a non-empty response has been merged and the adapter attached.
	 */
	private Superfluity mSuperfluity;
	private Superfluity mFailSuperfluity;
	private SuperfluityWithInfo mSuperfluityWithInfo;
	private Superfluity mPageSuperfluity;

	public NewProductUtil() {
		super();
	}

	public void setSuperfluity(Superfluity superfluity) {
		this.mSuperfluity = superfluity;
	}

	public void setFailSuperfluity(Superfluity superfluity) {
		this.mFailSuperfluity = superfluity;
	}

	public void setSuperfluityWithInfo(SuperfluityWithInfo superfluityWithInfo) {
		this.mSuperfluityWithInfo = superfluityWithInfo;
	}

	public void setmPageSuperfluity(Superfluity mPageSuperfluity) {
		this.mPageSuperfluity = mPageSuperfluity;
	}

	/**
	 * 根据订单号获取商品信息
	 */
	private SoapObject getProInfoByOrderId(HashMap<String, String> addSoProHm) {
		// Called from doInBackground, so the blocking GetOrderDetailForIOSNew request stays off
		// the UI thread; SECRET.setSecret is given the same map that getSoap then sends.
		SECRET.setSecret(addSoProHm);
		SoapSuper soapSuper = new SoapSuper();
		return soapSuper.getSoap("GetOrderDetailForIOSNew", addSoProHm, true);
	}

	/**
	 * 删除集合中重复的商品，并整合其FEATURENAME和FEATUREVALUE属性
	 */
	public void getProInfoToListView(final HashMap<String, String> addSoProHm,
			final ListView lv,
			final List<HashMap<String, String>> proInfos,
			final String[] soapKeys, final Context context,
			final BaseAdapter baseAdapter) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			protected SoapObject doInBackground(Void... params) {
				return getProInfoByOrderId(addSoProHm);
			}

			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				// Cleared before the null check so a failed or empty response leaves the view
				// bound to an empty list rather than stale rows.
				proInfos.clear();
				if (result != null) {
					if (result.getPropertyCount() != 0) {
						// 删除重复的订单商品
						SoapObject temp = new SoapObject();
						for (int i = 0; i < result.getPropertyCount(); i++) {
							temp = (SoapObject) result.getProperty(i);
							HashMap<String, String> hashMap = new HashMap<String, String>();
							for (int j = 0; j < soapKeys.length; j++) {
								// A key the row lacks, or whose read throws, is stored as an empty
								// string, so every row map holds all soapKeys.
								try {
									hashMap.put(
											soapKeys[j],
											temp.getProperty(soapKeys[j])
													.toString().trim());
								} catch (RuntimeException e) {
									hashMap.put(soapKeys[j], "");
								}
							}
							if (proInfos.size() != 0) {
								int k;
								for (k = 0; k < proInfos.size(); k++) {
									// soapKeys must include ORDERPRODID, or get returns null and
									// equals throws. Rows with the same id are folded together:
									// rows (7, color, red) and (7, size, large) become one entry
									// with FEATURENAME color,size and FEATUREVALUE red,large.
									if (hashMap.get("ORDERPRODID").equals(
											proInfos.get(k).get("ORDERPRODID"))) {
										proInfos.get(k).put(
												"FEATURENAME",
												proInfos.get(k).get(
														"FEATURENAME")
														+ ","
														+ hashMap
																.get("FEATURENAME"));
										proInfos.get(k)
												.put("FEATUREVALUE",
														proInfos.get(k).get(
																"FEATUREVALUE")
																+ ","
																+ hashMap
																		.get("FEATUREVALUE"));
										break;
									}
								}
								// k reaches the list size only when no entry matched, so the row
								// is new and is appended.
								if (k == proInfos.size()) {
									proInfos.add(hashMap);
								}
							} else {
								proInfos.add(hashMap);
							}
						}

						lv.setAdapter(baseAdapter);
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						lv.setAdapter(baseAdapter);
						Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
					}
				} else {
					lv.setAdapter(baseAdapter);
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}

		};
		aTask.execute();
	}

	private void dealwithProInfos(List<HashMap<String, String>> proInfos) {
		int i = 1;
		while (i < proInfos.size()) {
			int j;
			for (j = 0; j < i; j++) {
				if (proInfos.get(i).get("ORDERPRODID")
						.equals(proInfos.get(j).get("ORDERPRODID"))) {
					proInfos.get(j).put("FEATURENAME",
							"," + proInfos.get(i).get("FEATURENAME"));
					proInfos.get(j).put("FEATUREVALUE",
							"," + proInfos.get(i).get("FEATUREVALUE"));
					proInfos.remove(i);
				} else {
					j++;
				}
			}
			if (j == i) {
				i++;
			}
		}
	}

}
