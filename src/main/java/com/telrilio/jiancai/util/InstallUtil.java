/*
 * Wraps the install-record web service in AsyncTasks. Each public method that starts a task runs
 * one or more SoapSuper.getSoap calls on a background thread and returns at once. In onPostExecute
 * on the UI thread, it copies the reply into caller-supplied maps, lists or views, or finishes the
 * calling Activity with a result code. The two Superfluity fields are optional callbacks shared by
 * several methods. A task reads them when it finishes, not when it starts, so set them with the
 * setters before the reply can arrive.
 */
package com.telrilio.jiancai.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.soap.SoapSuper;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

public class InstallUtil {

	/**
	 * Optional success callback. It fires after the detail load with update names, after an 'ok'
	 * from the create or delete chain, and from checkCanAddService. When null, nothing runs.
	 */
	private Superfluity mSuperfluity;
	/**
	 * Optional failure callback. createOrderInstallInfo and deleteInstall fire it when their chain
	 * yields null or an info other than 'ok'.
	 */
	private Superfluity mFailSuperfluity;

	public void setSuperfluity(Superfluity mSuperfluity) {
		this.mSuperfluity = mSuperfluity;
	}

	public void setFailSuperfluity(Superfluity mFailSuperfluity) {
		this.mFailSuperfluity = mFailSuperfluity;
	}

	/**
	 * Runs the GetInstallRecordNew query with getSoap's third flag set to true and returns its
	 * reply unchanged. It is called only from doInBackground, so the request stays off the UI
	 * thread.
	 */
	private SoapObject getInstallInfoByOrderId(
			HashMap<String, String> addSoProHm) {
		SECRET.setSecret(addSoProHm);
		SoapSuper soapSuper = new SoapSuper();
		SoapObject infoSoapObject = soapSuper.getSoap("GetInstallRecordNew",
				addSoProHm, true);
		return infoSoapObject;
	}

	/**
	 * Loads install records and rebinds lv. installInfos is cleared and refilled with one map per
	 * returned record, each holding the soapKeys fields as trimmed strings. The adapter is set in
	 * every outcome, so an empty or null reply shows an empty list. New rows appear only if
	 * baseAdapter reads from installInfos.
	 */
	public void getInstallInfoToListView(final HashMap<String, String> addSoProHm,
			final ListView lv, final List<HashMap<String, String>> installInfos,
			final String[] soapKeys, final Context context,
			final BaseAdapter baseAdapter) {

		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SoapObject soapObject = getInstallInfoByOrderId(addSoProHm);
				return soapObject;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				// Clearing before the null check means a failed request also empties the list.
				installInfos.clear();
				if (result != null) {
					if (result.getPropertyCount() == 0) {
						lv.setAdapter(baseAdapter);
					} else {
						SoapObject temp = new SoapObject();
						for (int i = 0; i < result.getPropertyCount(); i++) {
							// Each child property is one record. For example, with two children
							// and soapKeys of length three, installInfos ends with two maps of
							// three entries each.
							temp = (SoapObject) result.getProperty(i);
							HashMap<String, String> hashMap = new HashMap<String, String>();
							for (int j = 0; j < soapKeys.length; j++) {
								// Each soapKeys name is read from every record, and the value is
								// converted with toString and trimmed without a null check.
								hashMap.put(soapKeys[j], temp.getProperty(
										soapKeys[j]).toString().trim());
							}
							installInfos.add(hashMap);
						}
						lv.setAdapter(baseAdapter);
					}
				} else {
					lv.setAdapter(baseAdapter);
				}
			}

		};
		aTask.execute();
	}

	/**
	 * Sends the edited record with UpdateInstallRecordNew. On an 'ok' info it finishes activity
	 * with result code 7 and an Intent carrying attrs' irecordid. A null or other reply leaves the
	 * activity open with no message.
	 */
	public void updateOrderInstallInfo(final HashMap<String, String> attrs,
			final HashMap<String, String> installInfo, final Activity activity) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				// As with every ...New operation in this class, the map goes through
				// SECRET.setSecret before the request; the operations without that suffix skip
				// this step.
				SECRET.setSecret(attrs);
				SoapSuper soapSuper = new SoapSuper();
				SoapObject soapObject = soapSuper.getSoap("UpdateInstallRecordNew",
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
						intent.putExtra("irecordid", attrs.get("irecordid"));
						activity.setResult(7, intent);
						activity.finish();
					}
				}
			}
		};
		aTask.execute();
	}

	/**
	 * Fetches one record with GetInstallRecord. Every soapKeys field is copied, trimmed, into
	 * hashMap; then textViews[i] receives the value for keys[i]. So textViews needs at least as
	 * many entries as keys, and each key must be in hashMap. A null reply shows a 'none yet'
	 * toast.
	 */
	public void getInstallInfoToTextView(final HashMap<String, String> addSoProHm,
			final TextView[] textViews, final HashMap<String, String> hashMap,
			final String[] keys, final String[] soapKeys, final Context context) {

		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SoapSuper soapSuper = new SoapSuper();
				SoapObject soapObject = soapSuper.getSoap(
						"GetInstallRecord", addSoProHm,
						false);
				return soapObject;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					for (int i = 0; i < soapKeys.length; i++) {
						hashMap.put(soapKeys[i], result.getProperty(
								soapKeys[i]).toString().trim());
					}
					for (int i = 0; i < keys.length; i++) {
						// The two time fields show only their first ten characters. A 19-character
						// value is cut to 10, and anything shorter than 10 shows as blank.
						if (keys[i].equals("INSTALLTIME")
								|| keys[i].equals("UPDATETIME")) {
							String time = hashMap.get(keys[i]);
							textViews[i].setText(time.length() >= 10 ? time
									.substring(0, 10) : "");
						} else {
							// 'anyType{}' is how ksoap2 renders an empty element, so it is shown
							// as blank text.
							if (hashMap.get(keys[i]).equals("anyType{}")) {
								textViews[i].setText("");
							} else {
								textViews[i].setText(hashMap.get(keys[i]));
							}
						}
					}
				}else {
					Toast.makeText(context, "暂无", Toast.LENGTH_SHORT).show();
				}
			}

		};
		aTask.execute();
	}
	
	/**
	 * Same display flow as getInstallInfoToTextView, but it calls GetInstallRecordNew after
	 * SECRET.setSecret and does no time-field cutting. It runs mSuperfluity after the views are
	 * filled, when hashMap already holds the record.
	 */
	public void getInstallWithUpdateNameInfoToTextView(final HashMap<String, String> addSoProHm,
			final TextView[] textViews, final HashMap<String, String> hashMap,
			final String[] keys, final String[] soapKeys, final Context context) {

		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(addSoProHm);
				SoapSuper soapSuper = new SoapSuper();
				SoapObject soapObject = soapSuper.getSoap(
						"GetInstallRecordNew", addSoProHm,
						false);
				return soapObject;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					for (int i = 0; i < soapKeys.length; i++) {
						hashMap.put(soapKeys[i], result.getProperty(
								soapKeys[i]).toString().trim());
					}
					for (int i = 0; i < keys.length; i++) {
						if (hashMap.get(keys[i]).equals("anyType{}")) {
							textViews[i].setText("");
						} else {
							textViews[i].setText(hashMap.get(keys[i]));
						}
					}
					if (mSuperfluity != null) {
						mSuperfluity.doMoreThings();
					}
				} else {
					Toast.makeText(context, "暂无", Toast.LENGTH_SHORT).show();
				}
			}

		};
		aTask.execute();
	}


	/**
	 * Creates an install record with three chained calls on one background thread:
	 * CreateInstallRecordNew with attrs, CreateInsProNew with productAttrs, then
	 * UpdateOrdeStatusNew with statusAttrs. Each step runs only if the previous one succeeded.
	 * Only an 'ok' from the status update reaches mSuperfluity; every other outcome goes to
	 * mFailSuperfluity.
	 */
	public void createOrderInstallInfo(final HashMap<String, String> attrs,
			final HashMap<String, String> productAttrs,
			final HashMap<String, String> statusAttrs,
			final HashMap<String, String> installInfo) {

		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(attrs);
				SECRET.setSecret(productAttrs);
				SECRET.setSecret(statusAttrs);
				// result stays null unless the chain reaches the status update, so any early stop
				// is routed to the failure callback.
				SoapObject result = null;
				SoapSuper soapSuper = new SoapSuper();
				SoapObject soapObject = soapSuper.getSoap("CreateInstallRecordNew",
						attrs, false);
				if (soapObject == null) {
					return result;
				}
				// The first reply's info must be all digits. For example, '125' passes and is
				// stored under productAttrs' orderid key, while 'ok' or an empty string ends the
				// chain. orderid is added after productAttrs has already gone through
				// SECRET.setSecret.
				Pattern pattern = Pattern.compile("[0-9]+");
				String info = soapObject.getProperty("info").toString().trim();
				if (pattern.matcher(info).matches()) {
					productAttrs.put("orderid", info);
					soapObject = soapSuper.getSoap("CreateInsProNew",
							productAttrs, false);
					if (soapObject != null
							&& "ok".equals(soapObject.getProperty("info").toString()
							.trim())) {
						result = soapSuper.getSoap("UpdateOrdeStatusNew",
								statusAttrs, false);
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if ("ok".equals(result.getProperty("info").toString()
							.trim())) {
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					}else {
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
	 * Create flow without SECRET.setSecret. CreateInstallRecord runs first; when its info matches
	 * the digit pattern, a second task sends CreateInsPro with that value and moreAttrs' prolist.
	 * An 'ok' from the second call finishes activity with result code 3; other outcomes leave it
	 * open silently.
	 */
	public void createOrderInstall(final HashMap<String, String> attrs,
			final HashMap<String, String> moreAttrs, final Activity activity) {

		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SoapSuper soapSuper = new SoapSuper();
				SoapObject soapObject = soapSuper.getSoap("CreateInstallRecord",
						attrs, false);
				return soapObject;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					Pattern pattern = Pattern.compile("[0-9]*");
					final String info = result.getProperty("info").toString();
					if (pattern.matcher(info).matches()) {
						// The second task is started from onPostExecute on the UI thread, and its
						// network call again runs in doInBackground. info is a final local so the
						// inner class can read it.
						AsyncTask<Void, Void, SoapObject> task
						= new AsyncTask<Void, Void, SoapObject>() {

							@Override
							protected SoapObject doInBackground(Void... params) {
								// A fresh map is built, so only orderid and prolist are sent.
								HashMap<String, String> newAttrs = new HashMap<String, String>();
								newAttrs.put("orderid", info);
								newAttrs.put("prolist",
										moreAttrs.get("prolist"));
								SoapSuper soapSuper = new SoapSuper();
								SoapObject soapObject = soapSuper.getSoap(
										"CreateInsPro", newAttrs, false);
								return soapObject;

							}

							@Override
							protected void onPostExecute(
									SoapObject result) {
								super.onPostExecute(result);
								if (result != null) {
									if (result.getProperty("info").toString()
											.equals("ok")) {
										Intent intent = new Intent();
										activity.setResult(3, intent);
										activity.finish();
									}
								}
							}
						};
						task.execute();
					}
				}
			}
		};
		aTask.execute();
	}

	/**
	 * Counts existing install records and reports the count through installNum[0], a one-element
	 * array used as an out parameter. A reply carrying an info property is treated as an error:
	 * the count stays 0, a 'please retry' toast shows, and mSuperfluity is skipped. A null reply
	 * also yields 0 but still fires the callback.
	 */
	public void checkCanAddService(final Context context, final HashMap<String, String> addSoPorHm, final int[] installNum) {
		AsyncTask<Void, Void, SoapObject> aTask
		= new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(addSoPorHm);
				SoapSuper soapSuper = new SoapSuper();
				SoapObject soapObject = soapSuper.getSoap(
						"GetInstallRecordNew", addSoPorHm,
						true);	
				return soapObject;
			}
			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					// Reset first, so the info branch leaves 0 rather than a previous count.
					installNum[0] = 0;
					if (!result.hasProperty("info")) {
						// Each top-level property is one record, so three returned records give
						// installNum[0] == 3.
						int length = result.getPropertyCount();
						installNum[0] = length;
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					}else {
						Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
					}
				} else {
					installNum[0] = 0;
					if (mSuperfluity != null) {
						mSuperfluity.doMoreThings();
					}
				}
			}
		};
		aTask.execute();
	}

	/**
	 * Deletes an install record only when the service lookup returns null. In that case
	 * DeleteInstallRecordNew runs, followed by UpdateOrdeStatusNew when the delete says 'ok'. A
	 * non-null service reply is passed through as the task result instead.
	 */
	public void deleteInstall(final Context context,
			final HashMap<String, String> serviceAttr,
			final HashMap<String, String> delAttr,
			final HashMap<String, String> modifyAttr) {
		AsyncTask<Void, Void, SoapObject> aTask
		= new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... arg0) {
				SECRET.setSecret(serviceAttr);
				SECRET.setSecret(delAttr);
				SECRET.setSecret(modifyAttr);
				SoapSuper soapSuper = new SoapSuper();
				// Starts as an empty SoapObject, so a delete whose info is not 'ok' returns an
				// object with no info property.
				SoapObject soapObject = new SoapObject();
				SoapObject serviceSoapObject = soapSuper.getSoap(
						"GetServiceRecordNew", serviceAttr,
						false);
				// A null reply from GetServiceRecordNew is the only path that reaches the delete.
				if (serviceSoapObject == null) {
					SoapObject delSoapObject = soapSuper.getSoap(
							"DeleteInstallRecordNew", delAttr,
							false);
					if (delSoapObject == null) {
						return null;
					}
					if (delSoapObject.hasProperty("info")
							&& "ok".equals(delSoapObject
									.getProperty("info").toString().trim())) {
						soapObject = soapSuper.getSoap(
								"UpdateOrdeStatusNew", modifyAttr,
								false);		
					}
				}else {
					soapObject = serviceSoapObject;
				}
				return soapObject;
			}
			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					// Replies without info show the 'after-sales records exist, cannot delete'
					// toast. That covers a service reply without info, and the empty object left
					// by a delete that did not return 'ok'.
					if (result.hasProperty("info")) {
						String info = result.getProperty("info").toString().trim();
						if ("ok".equals(info)) {
							if (mSuperfluity != null) {
								mSuperfluity.doMoreThings();
							}
						}else {
							if (mFailSuperfluity != null) {
								mFailSuperfluity.doMoreThings();
							}
						}
					}else {
						Toast.makeText(context, "还有售后记录，无法删除", Toast.LENGTH_SHORT).show();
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
