/*
 * Runs the stock and warehouse SOAP requests off the UI thread and hands the results back on it.
 * Each public method builds one AsyncTask. Its doInBackground sends one request, or a short chain
 * of SoapSuper.getSoap requests. Its onPostExecute then either copies named properties into a list
 * or map the caller passed in, or checks the reply's "info" for "ok". Success and failure are
 * reported through the two Superfluity callbacks held in fields, so one instance's callbacks serve
 * every request it starts. Where a method yields data, it is written into caller-owned collections
 * in place, so the caller should read them once the callback fires.
 */
package com.telrilio.jiancai.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telrilio.jiancai.soap.SoapSuper;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

public class StockUtil {

	/**
	 * Called after a request succeeds, and in several list and detail methods after an empty or
	 * null reply too. It is read when each task finishes, so setting it later still affects
	 * requests already in flight.
	 */
	private Superfluity mSuperfluity;
	/**
	 * Called on failure only by getIoRecord, addStockHouse, changeStockHouse and
	 * getStockHouseOfPro; the other methods never touch it.
	 */
	private Superfluity mFailSuperfluity;

	public void setSuperfluity(Superfluity tempInterface) {
		mSuperfluity = tempInterface;
	}

	public void setFailSuperfluity(Superfluity tempInterface) {
		mFailSuperfluity = tempInterface;
	}

	/**
	 * Gives the reply's "info" property as text, or null when there was no reply, so chained calls
	 * can compare against "ok" without their own null check.
	 */
	private static String getInfo(SoapObject soapObject) {
		return soapObject == null ? null : soapObject.getProperty("info")
				.toString();
	}

	/** 获得产品库存集合 */
	public void getStockPro(final HashMap<String, String> soapAttrs,
			final List<HashMap<String, String>> stockInfos,
			final String[] soapKeys) {

		// Fetches the product stock list. Every outcome ends in mSuperfluity, so an empty or
		// missing reply reaches the caller as an empty list rather than as a failure.
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				// 产品库存新接口
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				// The third argument is true for every list request in this class and false for
				// every single-record and write request.
				return soapSuper.getSoap("GetProdStockInfoNew", soapAttrs, true);
			}

			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if (soapObject != null) {
					if (soapObject.getPropertyCount() != 0) {
						SoapObject temp = new SoapObject();
						// Cleared only once a reply is in hand, so the old rows stay in the list
						// while the request runs.
						stockInfos.clear();
						for (int i = 0; i < soapObject.getPropertyCount(); i++) {
							// Each top-level property is one row, itself a SoapObject holding the
							// fields named in soapKeys.
							temp = (SoapObject) soapObject.getProperty(i);
							HashMap<String, String> hashMap = new HashMap<String, String>();
							// A key whose lookup throws is stored as an empty string, so every row
							// map holds all soapKeys. Example: keys {"name","amount"} and a row
							// lacking amount give {name=..., amount=""}.
							for (int j = 0; j < soapKeys.length; j++) {
								try {
									hashMap.put(soapKeys[j],
											temp.getProperty(soapKeys[j])
													.toString());
								} catch (RuntimeException e) {
									hashMap.put(soapKeys[j], "");
								}
							}
							stockInfos.add(hashMap);
						}
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						// An empty reply and a null reply both leave an empty list and still
						// report through mSuperfluity.
						stockInfos.clear();
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					}
				} else {
					stockInfos.clear();
					if (mSuperfluity != null) {
						mSuperfluity.doMoreThings();
					}
				}
			}
		};
		// execute must be called on the UI thread; onPostExecute then runs there too, so the list
		// is filled and the callback fires where views can be updated.
		aTask.execute();
	}

	/** 获得进出记录集合 */
	public void getIoRecord(final HashMap<String, String> soapAttrs,
			final List<HashMap<String, String>> iorecordInfos,
			final String[] soapKeys) {

		// Fetches in/out records with the same row copying as getStockPro, except that an empty or
		// null reply clears the list and calls mFailSuperfluity instead.
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper
						.getSoap("GetRecordInfoNew", soapAttrs, true);
			}

			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if (soapObject != null) {
					if (soapObject.getPropertyCount() != 0) {
						SoapObject temp = new SoapObject();
						iorecordInfos.clear();
						for (int i = 0; i < soapObject.getPropertyCount(); i++) {
							temp = (SoapObject) soapObject.getProperty(i);
							HashMap<String, String> hashMap = new HashMap<String, String>();
							for (int j = 0; j < soapKeys.length; j++) {
								try {
									hashMap.put(soapKeys[j],
											temp.getProperty(soapKeys[j])
													.toString());
								} catch (RuntimeException e) {
									hashMap.put(soapKeys[j], "");
								}
							}
							iorecordInfos.add(hashMap);
						}
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						iorecordInfos.clear();
						if (mFailSuperfluity != null) {
							mFailSuperfluity.doMoreThings();
						}
					}
				} else {
					iorecordInfos.clear();
					if (mFailSuperfluity != null) {
						mFailSuperfluity.doMoreThings();
					}
				}
			}
		};
		aTask.execute();
	}

	/** 获取仓库集合 */
	public void getStockHouse(final Context context,
			final HashMap<String, String> soapAttrs,
			final List<HashMap<String, String>> StockHouseInfos,
			final String[] soapKeys) {

		// Fetches the warehouse list. Unlike getStockPro, an empty or null reply leaves
		// StockHouseInfos untouched, shows a retry toast and calls no callback.
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetStockListInfoNew", soapAttrs,
						true);
			}

			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if (soapObject != null) {
					if (soapObject.getPropertyCount() != 0) {
						SoapObject temp = new SoapObject();
						StockHouseInfos.clear();
						for (int i = 0; i < soapObject.getPropertyCount(); i++) {
							temp = (SoapObject) soapObject.getProperty(i);
							HashMap<String, String> hashMap = new HashMap<String, String>();
							for (int j = 0; j < soapKeys.length; j++) {
								try {
									hashMap.put(soapKeys[j],
											temp.getProperty(soapKeys[j])
													.toString());
								} catch (RuntimeException e) {
									hashMap.put(soapKeys[j], "");
								}
							}
							StockHouseInfos.add(hashMap);
						}
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.execute();
	}

	/** 获取所有仓库集合 */
	public void getAllStockHouse(final Context context,
			final HashMap<String, String> soapAttrs,
			final List<HashMap<String, String>> StockHouseInfos,
			final String[] soapKeys) {

		// Fetches all warehouses without a property-count check. A reply with zero properties
		// therefore clears the list and still calls mSuperfluity; only a null reply shows the
		// toast.
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetStockAllListInfoNew", soapAttrs,
						true);
			}

			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if (soapObject != null) {
					SoapObject temp = new SoapObject();
					StockHouseInfos.clear();
					for (int i = 0; i < soapObject.getPropertyCount(); i++) {
						temp = (SoapObject) soapObject.getProperty(i);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						for (int j = 0; j < soapKeys.length; j++) {
							try {
								hashMap.put(soapKeys[j], temp.getProperty(
										soapKeys[j]).toString());
							} catch (RuntimeException e) {
								hashMap.put(soapKeys[j], "");
							}
						}
						StockHouseInfos.add(hashMap);
					}
					if (mSuperfluity != null) {
						mSuperfluity.doMoreThings();
					}
				} else {
					Toast.makeText(context, "暂无仓库", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.execute();
	}

	/** 获得进出记录详情 */
	public void getIorecordDetail(final HashMap<String, String> soapAttrs,
			final HashMap<String, String> iorecordDetailInfos,
			final String[] soapKeys) {

		// Fetches one in/out record into the caller's map, reading the fields straight off the
		// reply object instead of from nested rows.
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetInAndOutStockInfoByRecordIDNew",
						soapAttrs, false);
			}

			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if (soapObject != null) {
					// Cleared only for a non-null reply. On a null reply the map keeps its earlier
					// contents and mSuperfluity still runs, so the callback alone does not tell
					// the two cases apart.
					iorecordDetailInfos.clear();
					for (int i = 0; i < soapKeys.length; i++) {
						try {
							iorecordDetailInfos.put(soapKeys[i], soapObject
									.getProperty(soapKeys[i]).toString());
						} catch (RuntimeException e) {
							iorecordDetailInfos.put(soapKeys[i], "");
						}
					}
					if (mSuperfluity != null) {
						mSuperfluity.doMoreThings();
					}
				} else {
					if (mSuperfluity != null) {
						mSuperfluity.doMoreThings();
					}
				}
			}
		};
		aTask.execute();
	}

	/** 获得产品库存详情 */
	public void getProDetail(final HashMap<String, String> soapAttrs,
			final HashMap<String, String> proDetailInfos,
			final String[] soapKeys) {

		// Same flow as getIorecordDetail for one product stock record, filling proDetailInfos.
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetProdStockInfoByProdStockIDNew",
						soapAttrs, false);
			}

			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if (soapObject != null) {
					proDetailInfos.clear();
					for (int i = 0; i < soapKeys.length; i++) {
						try {
							proDetailInfos.put(soapKeys[i], soapObject
									.getProperty(soapKeys[i]).toString());
						} catch (RuntimeException e) {
							proDetailInfos.put(soapKeys[i], "");
						}
					}
					if (mSuperfluity != null) {
						mSuperfluity.doMoreThings();
					}
				} else {
					if (mSuperfluity != null) {
						mSuperfluity.doMoreThings();
					}
				}
			}
		};
		aTask.execute();
	}

	/** 新建仓库 */
	public void addStockHouse(final Context context,
			final HashMap<String, String> soapAttrs, final String[] result) {

		// Creates a warehouse. result is a one-element out array that receives the trimmed "info"
		// text of the reply.
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("CreateNewStockListNew", soapAttrs,
						false);
			}

			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if (soapObject != null) {
					// Trimming lets a reply padded with whitespace around "ok" still count as
					// success.
					result[0] = soapObject.getProperty("info").toString()
							.trim();
					if ("ok".equals(result[0])) {
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						// Any info other than "ok" is shown verbatim as the toast before
						// mFailSuperfluity runs.
						Toast.makeText(context, result[0], Toast.LENGTH_SHORT).show();
						if (mFailSuperfluity != null) {
							mFailSuperfluity.doMoreThings();
						}
					}
				} else {
					// On a null reply result[0] is not written, so it keeps whatever the caller
					// put there.
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
					if (mFailSuperfluity != null) {
						mFailSuperfluity.doMoreThings();
					}
				}
			}
		};
		aTask.execute();
	}

	/** 录入新增 */
	public void addStock(final HashMap<String, String> checkAttrs,
			final HashMap<String, String> updateAttrs,
			final HashMap<String, String> insertAttrs,
			final HashMap<String, String> creatAttrs, final Context context) {

		// Records incoming stock with up to three chained calls, all on the background thread so
		// each can depend on the previous answer.
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SoapObject resultSoapObject = null;
				SoapSuper soapSuper = new SoapSuper();
				SoapObject checkSoapObject = soapSuper.getSoap("CheckStock",
						checkAttrs, false);
				if (checkSoapObject == null) {
					return null;
				}
				// An "ok" check leads to inserting a new product stock and then its in-record. Any
				// other check answer updates the existing stock with updateAttrs instead.
				if ("ok".equals(checkSoapObject.getProperty("info").toString())) {
					SoapObject insertSoapObject = soapSuper.getSoap(
							"InsertProdStock", insertAttrs, false);
					// a numeric info is the id of the inserted product stock
					Pattern pattern = Pattern.compile("[0-9]*");
					String info = getInfo(insertSoapObject);
					// Example: an insert info of "57" matches, so creatAttrs gets prodstockid=57
					// before CreatePstockInInfo. An info such as "fail" skips that call, and the
					// task returns null.
					if (info != null && pattern.matcher(info).matches()) {
						creatAttrs.put("prodstockid", info);
						resultSoapObject = soapSuper.getSoap("CreatePstockInInfo", creatAttrs, false);
					}
				} else {
					resultSoapObject = soapSuper.getSoap("UpdateStockInfo", updateAttrs, false);
				}
				return resultSoapObject;
			}

			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if (soapObject != null) {
					// Only an "ok" reply triggers mSuperfluity; any other info ends with no toast
					// and no callback.
					if ("ok".equals(soapObject.getProperty("info").toString())) {
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					}
				} else {
					// Reached when the check gets no reply, when the insert info is not numeric,
					// or when the final call returns nothing.
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.execute();
	}

	public void changeStockHouse(final Context context,
			final HashMap<String, String> outSoapAttrs,
			final HashMap<String, String> outRecordSoapAttrs,
			final HashMap<String, String> checkSoapAttrs,
			final HashMap<String, String> insertSoapAttrs,
			final HashMap<String, String> inSoapAttrs,
			final HashMap<String, String> inRecordSoapAttrs) {

		// Moves stock between warehouses as one background chain. It lowers the source stock and
		// logs the out-record, then either updates the target stock or inserts it and logs the
		// in-record.
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				// All six maps go through SECRET.setSecret before the first request, whether or
				// not the later steps run.
				SECRET.setSecret(outSoapAttrs);
				SECRET.setSecret(outRecordSoapAttrs);
				SECRET.setSecret(checkSoapAttrs);
				SECRET.setSecret(insertSoapAttrs);
				SECRET.setSecret(inSoapAttrs);
				SECRET.setSecret(inRecordSoapAttrs);
				// Starts as an empty SoapObject rather than null. If the out steps fail or the
				// insert id is not numeric, this empty object is returned, and onPostExecute's
				// lookup of "info" ends in its catch branch.
				SoapObject resultSoapObject = new SoapObject();
				SoapSuper soapSuper = new SoapSuper();
				// && short-circuits, so the out-record is created only after the stock update
				// answers "ok".
				if ("ok".equals(getInfo(soapSuper.getSoap("UpdateProdStockInfoNew",
						outSoapAttrs, false)))
						&& "ok".equals(getInfo(soapSuper.getSoap("CreatePStockOutNew",
								outRecordSoapAttrs, false)))) {
					String checkInfo = getInfo(soapSuper.getSoap("CheckStockNew",
							checkSoapAttrs, false));
					// A missing check reply returns null, which onPostExecute handles like any
					// lost reply: retry toast and mFailSuperfluity.
					if (checkInfo == null) {
						return null;
					}
					// As in addStock, an "ok" check leads to insert plus in-record, and any other
					// answer leads to UpdateStockInfoNew with inSoapAttrs.
					if (!"ok".equals(checkInfo)) {
						resultSoapObject = soapSuper.getSoap(
								"UpdateStockInfoNew", inSoapAttrs,
								false);
					} else {
						SoapObject insertSoapObject = soapSuper.getSoap(
								"InsertProdStockNew", insertSoapAttrs, false);
						// a numeric info is the id of the inserted product stock
						Pattern pattern = Pattern.compile("[0-9]*");
						String info = getInfo(insertSoapObject);
						// The numeric insert info becomes prodstockid in inRecordSoapAttrs; for
						// example "57" gives prodstockid=57.
						if (info != null && pattern.matcher(info).matches()) {
							inRecordSoapAttrs.put("prodstockid", info);
							resultSoapObject = soapSuper.getSoap("CreatePstockInInfoNew", inRecordSoapAttrs, false);
						}
					}
				}
				return resultSoapObject;
			}

			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if (soapObject != null) {
					// A reply that has an info property other than "ok" ends with neither toast
					// nor callback.
					try {
						String info = soapObject.getProperty("info").toString();
						if ("ok".equals(info)) {
							if (mSuperfluity != null)
								mSuperfluity.doMoreThings();
						}
					} catch (RuntimeException e) {
						// Reached when the reply has no "info" property, including the empty
						// object returned after a failed step.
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

	public void outStock(final Context context,
			final HashMap<String, String> outSoapAttrs,
			final HashMap<String, String> outRecordSoapAttrs) {

		// Takes stock out of one warehouse. The out-record is written only after
		// UpdateProdStockInfo answers "ok"; otherwise the task returns null and a retry toast
		// appears.
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SoapObject resultSoapObject = null;
				SoapSuper soapSuper = new SoapSuper();
				if ("ok".equals(getInfo(soapSuper.getSoap("UpdateProdStockInfo",
						outSoapAttrs, false)))) {
					resultSoapObject = soapSuper.getSoap("CreatePStockOut",
							outRecordSoapAttrs, false);
				}
				return resultSoapObject;
			}

			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if (soapObject != null) {
					// An info other than "ok" ends with no toast and no callback.
					if ("ok".equals(soapObject.getProperty("info").toString())) {
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					}
				} else {
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.execute();
	}

	public void getStockHouseOfPro(final Context context,
			final HashMap<String, String> soapAttrs,
			final List<HashMap<String, String>> Infos, final String[] soapKeys) {

		// Lists the warehouses holding one product, copying rows as getStockPro does. An empty or
		// null reply keeps the old list, shows the toast and calls mFailSuperfluity.
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetProdStockInfoByProdIDNew",
						soapAttrs, true);
			}

			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if (soapObject != null) {
					if (soapObject.getPropertyCount() != 0) {
						SoapObject temp = new SoapObject();
						Infos.clear();
						for (int i = 0; i < soapObject.getPropertyCount(); i++) {
							temp = (SoapObject) soapObject.getProperty(i);
							HashMap<String, String> hashMap = new HashMap<String, String>();
							for (int j = 0; j < soapKeys.length; j++) {
								try {
									hashMap.put(soapKeys[j],
											temp.getProperty(soapKeys[j])
													.toString());
								} catch (RuntimeException e) {
									hashMap.put(soapKeys[j], "");
								}
							}
							Infos.add(hashMap);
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

	public void changeStockHouseClose(final Context context,
			final HashMap<String, String> changeSoapAttrs,
			final HashMap<String, String> checkSoapAttrs) {

		// Changes a warehouse's status only after CheckStockAmountNew answers "ok".
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(changeSoapAttrs);
				SECRET.setSecret(checkSoapAttrs);
				SoapObject resultSoapObject = new SoapObject();
				SoapSuper soapSuper = new SoapSuper();
				SoapObject outSoapObject = soapSuper.getSoap(
						"CheckStockAmountNew", checkSoapAttrs, false);

				if ("ok".equals(getInfo(outSoapObject))) {
					resultSoapObject = soapSuper.getSoap("ChangeStokListStatusNew",
							changeSoapAttrs, false);
				} else {
					// Otherwise the check reply itself is returned, so its info text becomes the
					// toast; a null check reply gives null and the retry toast.
					resultSoapObject = outSoapObject;
				}

				return resultSoapObject;
			}

			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if (soapObject != null) {
					String info = soapObject.getProperty("info").toString()
							.trim();
					if ("ok".equals(info)) {
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.execute();
	}

	public void changeStockHouseOpen(final Context context,
			final HashMap<String, String> changeSoapAttrs) {

		// Sends the same ChangeStokListStatusNew call as changeStockHouseClose, but without the
		// amount check; any answer other than "ok" only shows the retry toast.
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(changeSoapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("ChangeStokListStatusNew",
						changeSoapAttrs, false);
			}

			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if (soapObject != null) {
					String info = soapObject.getProperty("info").toString()
							.trim();
					if ("ok".equals(info)) {
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.execute();
	}

	/** 修改仓库 */
	public void modifyStockHouse(final Context context,
			final HashMap<String, String> soapAttrs) {

		// Sends one ChangeStokInfoNew update. Only a trimmed "ok" calls mSuperfluity; anything
		// else, including a null reply, shows the retry toast.
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("ChangeStokInfoNew", soapAttrs, false);
			}

			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if (soapObject != null) {
					String info = soapObject.getProperty("info").toString()
							.trim();
					if ("ok".equals(info)) {
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.execute();
	}
}
