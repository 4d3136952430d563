/*
 * Wraps the app's account-related SOAP requests: login, fetching user and credit data, verify
 * codes, registration and its cleanup, validity checks, password reset and phone binding. Each
 * request method runs its calls inside an AsyncTask, mostly through a SoapSuper helper. It then
 * reads the reply's "info" property on the main thread to pick an outcome. A reply of "ok", or an
 * all-digit string for calls that return an id, fires the callback set with setSuperfluity. Other
 * replies usually show a toast and fire the one set with setFailSuperfluity. Several methods also
 * write results into maps or one-element arrays the caller passes in, while the static
 * getLoginInfo builds its own envelope on a plain thread and opens MainActivity on success.
 */
package com.telrilio.jiancai.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.telrilio.jiancai.activity.MainActivity;
import com.telrilio.jiancai.activity.login.LoginActivity;
import com.telrilio.jiancai.soap.SoapSuper;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One instance holds one set of callbacks, so overlapping requests made through the same instance
 * all report to the same callbacks.
 */
public class LoginUtil {

	/**
	 * Success callback, run on the main thread from onPostExecute; every use checks it for null,
	 * so leaving it unset just skips the follow-up step.
	 */
	private Superfluity mSuperfluity;
	/**
	 * Failure callback, run after a toast when the reply is null, missing "info", unreadable or
	 * not the success value; login, loginAndGetUserInfo and getCreditInfo never call it.
	 */
	private Superfluity mFailSuperfluity;
	/**
	 * Used only by login, which hands it the raw non-null reply so the caller can parse it;
	 * nothing is called for a null reply.
	 */
	private SuperfluityWithSoapobject mSuperfluityWithSoapobject;

	/**
	 * Setters only store the reference; each task reads the field when its onPostExecute runs, so
	 * the callback in place at completion is the one used.
	 */
	public void setSuperfluity(Superfluity s) {
		this.mSuperfluity = s;
	}

	public void setFailSuperfluity(Superfluity s) {
		this.mFailSuperfluity = s;
	}

	public void setSuperfluityWithSoapobject(SuperfluityWithSoapobject s) {
		this.mSuperfluityWithSoapobject = s;
	}

	/**
	 * Logs in on a new thread and, when the server's info is all digits, opens MainActivity with
	 * the username and password as the "name" and "password" extras; any other outcome is only
	 * logged, so the caller gets no callback.
	 */
	public static void getLoginInfo(final LoginActivity loginActivity,
			final String username, final String password) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String SERVICE_NS = "http://tempuri.org/";
				String SERVICE_NAME = "UserLogin";
				String SERVICE_URL = "https://192.168.1.100/jct/DataWebService.asmx";

				String SOAP_ACTION = "http://tempuri.org/UserLogin";

				SoapObject rpc = new SoapObject(SERVICE_NS, SERVICE_NAME);
				rpc.addProperty("username", username);
				rpc.addProperty("password", password);

				SoapSerializationEnvelope envelope;
				envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
				envelope.bodyOut = rpc;
				// Enables ksoap2's .NET mode for how the request parameters are encoded.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc);

				HttpTransportSE transport;
				transport = new HttpTransportSE(SERVICE_URL);
				// Transport and parse failures are only printed; the parsing below still runs on
				// whatever envelope.bodyIn holds afterwards.
				try {
					transport.call(SOAP_ACTION, envelope);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}

				SoapObject bodyIn = (SoapObject) envelope.bodyIn;
				// Walks a fixed nesting of the reply (property 0, then 1, then 0, then 0) to reach
				// the object carrying "info"; a reply of another shape makes these casts or
				// indexes throw out of run().
				SoapObject soap0 = (SoapObject) bodyIn.getProperty(0);
				SoapObject soap1 = (SoapObject) soap0.getProperty(1);
				SoapObject soap2 = (SoapObject) soap1.getProperty(0);
				SoapObject soap3 = (SoapObject) soap2.getProperty(0);
				String ff = soap3.toString();
				String info = soap3.getProperty("info").toString();
				Log.i("info", info);
				if (ff == "") {
				} else {
					// matches() needs the whole string to fit, so "1024" passes and "1024a" fails;
					// an empty info also passes because * allows zero digits.
					String regEx = "[0-9]*";
					Pattern p = Pattern.compile(regEx);
					Log.i("ff", ff);
					Matcher m = p.matcher(info);
					if (m.matches()) {
						Intent intent = new Intent(loginActivity,
								MainActivity.class);
						intent.putExtra("name", username);
						intent.putExtra("password", password);
						loginActivity.startActivity(intent);
					} else {
						Log.i("info1", info);
					}
				}
			}
		}).start();
	}

	/**
	 * Sends UserLoginNew with the caller's attributes and passes any non-null reply to
	 * mSuperfluityWithSoapobject; a null reply only shows a retry toast.
	 */
	public void login(final HashMap<String, String> soapAttrs,
			final Context context) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {

				// SECRET.setSecret is called on the same map right before it is sent, the same
				// order the other methods that use it follow.
				SECRET.setSecret(soapAttrs);

				SoapSuper soapSuper = new SoapSuper();
				SoapObject loginBackSoapObject = soapSuper.getSoap(
						"UserLoginNew", soapAttrs, false);

				return loginBackSoapObject;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);

				if (result != null) {
					// do More
					if (mSuperfluityWithSoapobject != null) {
						mSuperfluityWithSoapobject.doMoreThingsWithSoap(result);
					}

				} else {
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Plain execute() runs on AsyncTask's default serial executor rather than
		// THREAD_POOL_EXECUTOR, which the other methods use.
		aTask.execute();

	}

	/**
	 * Logs in and, if that yields a numeric user id, fetches the user's info with it; fetched
	 * values are copied into userProperty_key_value under each key of userProperty_keys before
	 * mSuperfluity runs.
	 */
	public void loginAndGetUserInfo(final HashMap<String, String> soapAttrs,
			final Context context,
			final HashMap<String, String> userProperty_key_value,
			final String[] userProperty_keys) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				// 加密
				SECRET.setSecret(soapAttrs);

				SoapObject loginBackSoapObject = new SoapObject();
				SoapSuper soapSuper = new SoapSuper();
				loginBackSoapObject = soapSuper.getSoap("UserLoginNew",
						soapAttrs, false);

				SoapObject getUserSoapObject = new SoapObject();

				// A login reply that is null or lacks "info" throws inside this block and is
				// caught, so the task returns the login reply itself (possibly null) instead of
				// failing.
				try {
					String info = loginBackSoapObject.getProperty("info")
							.toString();
					String regEx = "[0-9]*";
					Pattern p = Pattern.compile(regEx);
					Matcher m = p.matcher(info);
					// Example: info "57" triggers GetUserInfoByUserIDNew with uid "57" and returns
					// its reply; a text reply skips this and the login reply is returned.
					if (m.matches()) {
						HashMap<String, String> getUserSoapAttrs = new HashMap<>();
						getUserSoapAttrs.put("uid", info);
						// The second request's map also goes through SECRET.setSecret before it is
						// sent.
						SECRET.setSecret(getUserSoapAttrs);
						getUserSoapObject = soapSuper.getSoap("GetUserInfoByUserIDNew", getUserSoapAttrs, false);
						return getUserSoapObject;
					}
				} catch (RuntimeException e) {
					return loginBackSoapObject;
				}

				return loginBackSoapObject;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);

				if (result != null) {
					// The two outcomes are told apart by "info": the user-info reply is expected
					// to lack it, while a login reply that stopped early carries it as a message
					// to show.
					if (!result.hasProperty("info")) {
						int len = userProperty_keys.length;
						for (int i = 0; i < len; i++) {
							// Each key is read on its own, so a missing property stores "" for
							// that key instead of ending the loop; found values are trimmed.
							try {
								userProperty_key_value.put(
										userProperty_keys[i], result
												.getProperty(
														userProperty_keys[i])
												.toString().trim());
							} catch (RuntimeException e) {
								userProperty_key_value.put(
										userProperty_keys[i], "");
							}
						}
						// after login and get userinfo, do more things
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						String un = result.getProperty("info").toString().trim();
						Toast.makeText(context, un, Toast.LENGTH_SHORT).show();
					}

				} else {
					// A null result arrives here only when the login reply or the user-info reply
					// was null.
					Toast.makeText(context, "当前网络不可用, 请检查网络设置，再重试",
							Toast.LENGTH_SHORT).show();
				}

			}

		};

		aTask.execute();

	}

	/**
	 * Requests a verify code.
	 * 
	 * @param context
	 * @param soapAttrs
	 */
	public void getVerCode(final Context context,
			final HashMap<String, String> soapAttrs) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				SoapObject soapObject = soapSuper.getSoap("GetVerifyCodeNew",
						soapAttrs, false);
				return soapObject;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				// Outcomes: "ok" runs mSuperfluity; other info text is toasted, then
				// mFailSuperfluity runs; a reply without "info", a read error or a null reply
				// shows a fixed message, then mFailSuperfluity runs.
				if (result != null) {
					if (result.hasProperty("info")) {
						try {
							String info = result.getProperty("info").toString()
									.trim();
							if ("ok".equals(info)) {
								if (mSuperfluity != null) {
									mSuperfluity.doMoreThings();
								}
							} else {
								Toast.makeText(context, info,
										Toast.LENGTH_SHORT).show();
								if (mFailSuperfluity != null) {
									mFailSuperfluity.doMoreThings();
								}
							}
						} catch (RuntimeException e) {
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
				} else {
					Toast.makeText(context, "网络错误,请重试", Toast.LENGTH_SHORT)
							.show();
					if (mFailSuperfluity != null) {
						mFailSuperfluity.doMoreThings();
					}
				}

			}
		};

		// The thread pool lets this request overlap with others started from this class.
		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Deletes the apply record of the user. If that succeeds, the register
	 * record is deleted too.
	 * 
	 * @param context
	 * @param delApplySoapAttrs
	 * @param delReSoapAttrs
	 */
	public void delApplyRecord(final Context context,
			final HashMap<String, String> delApplySoapAttrs,
			final HashMap<String, String> delReSoapAttrs) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				// Unlike most methods here, both maps are sent without SECRET.setSecret.
				SoapObject back = new SoapObject();
				SoapSuper soapSuper = new SoapSuper();
				SoapObject soapObject = soapSuper.getSoap("DelApplyRecord",
						delApplySoapAttrs, false);
				// A null first reply gives a null info, which fails the "ok" test below.
				String info = soapObject == null ? null
						: soapObject.getProperty("info").toString().trim();
				// The register record is deleted only after the apply record reports "ok";
				// otherwise the first reply (or null) becomes the result, so onPostExecute sees
				// the first step's failure.
				if ("ok".equals(info)) {
					back = soapSuper.getSoap("DelRegister", delReSoapAttrs, false);
				} else {
					back = soapObject;
				}

				return back;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					String info = result.getProperty("info").toString().trim();
					if ("ok".equals(info)) {
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						Toast.makeText(context, "请重试", Toast.LENGTH_SHORT)
								.show();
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

		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * To judge the version info active(valid) or not
	 * 
	 * @param context
	 * @param soapAttrs
	 */
	public void checkActiveTime(final Context context,
			final HashMap<String, String> soapAttrs) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SoapSuper soapSuper = new SoapSuper();
				SoapObject soapObject = soapSuper.getSoap("MatchValidTime",
						soapAttrs, false);
				return soapObject;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				// A non-"ok" info is shown to the user as the server sent it.
				if (result != null) {
					String info = result.getProperty("info").toString().trim();
					if ("ok".equals(info)) {
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						Toast.makeText(context, info, Toast.LENGTH_SHORT)
								.show();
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

		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Creates a user, then resets its access, then creates its shop list, each step starting only
	 * after the previous one succeeds; index 0 of the two one-element arrays receives the new user
	 * id and the new shop id.
	 */
	public void createRegister(final Context context,
			final HashMap<String, String> userInfoProperty,
			final HashMap<String, String> accessProperty,
			final HashMap<String, String> shopInfoProperty,
			final String[] singleHolderId_loseString,
			final String[] singleHolder_shopId_loseString) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SoapObject back = new SoapObject();
				SoapSuper soapSuper = new SoapSuper();
				SoapObject userInfoReturn = soapSuper.getSoap(
						"CreateNewUserWithShopName", userInfoProperty, false);
				// No reply from the first step ends the chain at once, and onPostExecute then
				// shows the retry toast.
				if (userInfoReturn == null) {
					return null;
				}
				String uid = userInfoReturn.getProperty("info").toString()
						.trim();
				String regEx = "[0-9]*";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(uid);
				// A numeric info is the new user id, for example "812"; it goes into
				// singleHolderId_loseString[0] and into the caller's accessProperty as "uid", and
				// later into shopInfoProperty as "createid".
				if (m.matches()) {
					singleHolderId_loseString[0] = uid;
					accessProperty.put("uid", uid);

					SoapObject resetAccessInfo = soapSuper.getSoap(
							"ResetUserAccess", accessProperty, false);
					String access = resetAccessInfo == null ? null
							: resetAccessInfo.getProperty("info").toString().trim();
					// Only an exact "ok" from ResetUserAccess lets the shop list be created; any
					// other reply, including null, becomes the result.
					if ("ok".equals(access)) {
						shopInfoProperty.put("createid", uid);
						SoapObject soapObject = soapSuper.getSoap(
								"CreateShopList", shopInfoProperty, false);
						back = soapObject;
					} else {
						back = resetAccessInfo;
					}
				} else {
					// A non-numeric first reply, such as a server message, is passed on so
					// onPostExecute can show it.
					back = userInfoReturn;
				}

				return back;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					String info = result.getProperty("info").toString().trim();
					String regEx = "[0-9]*";
					Pattern p = Pattern.compile(regEx);
					Matcher m = p.matcher(info);
					// Success again means a numeric info, now the shop id from CreateShopList; for
					// example "35" is stored in singleHolder_shopId_loseString[0] before
					// mSuperfluity runs.
					if (m.matches()) {
						singleHolder_shopId_loseString[0] = info;
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						Toast.makeText(context, info, Toast.LENGTH_SHORT)
								.show();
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

		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void createRegisterRecord(final Context context,
			final HashMap<String, String> soapAttrs) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SoapSuper soapSuper = new SoapSuper();
				SoapObject soapObject = soapSuper.getSoap(
						"CreateRecordHistory", soapAttrs, false);
				return soapObject;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				// Server text is not shown here; any non-"ok" reply gets the same fixed toast as a
				// null one.
				if (result != null) {
					String info = result.getProperty("info").toString().trim();
					if ("ok".equals(info)) {
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						Toast.makeText(context, "请重试", Toast.LENGTH_SHORT)
								.show();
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

		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void getTryoutCredit(final Context context,
			final HashMap<String, String> soapAttrs) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SoapSuper soapSuper = new SoapSuper();
				// Sends CreateCredit with the map as given, without SECRET.setSecret.
				SoapObject soapObject = soapSuper.getSoap("CreateCredit",
						soapAttrs, false);
				return soapObject;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {

					String info = result.getProperty("info").toString().trim();
					if ("ok".equals(info)) {
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						Toast.makeText(context, "请重试", Toast.LENGTH_SHORT)
								.show();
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

		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Fetches credit info and copies each requested key's trimmed value into propertyKey_value,
	 * storing "" for keys the reply lacks.
	 */
	public void getCreditInfo(final Context context,
			final HashMap<String, String> soapAttrs,
			final HashMap<String, String> propertyKey_value,
			final String[] propertyKeys) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);

				SoapSuper soapSuper = new SoapSuper();
				SoapObject soapObject = soapSuper.getSoap("GetCreditInfoNew",
						soapAttrs, false);
				return soapObject;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {

					// A reply with at most one property counts as no credit data: nothing is
					// stored, no toast is shown and no callback runs; mFailSuperfluity is not used
					// here even for a null reply.
					if (result.getPropertyCount() > 1) {
						int len = propertyKeys.length;
						for (int i = 0; i < len; i++) {
							try {
								propertyKey_value.put(
										propertyKeys[i],
										result.getProperty(propertyKeys[i])
												.toString().trim());
							} catch (RuntimeException e) {
								propertyKey_value.put(propertyKeys[i], "");
							}
						}

						// after get creditInfo, do more things
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					}
				} else {
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};

		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void UploadCreditInfo(final Context context,
			final HashMap<String, String> soapAttrs) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);

				SoapSuper soapSuper = new SoapSuper();
				SoapObject soapObject = soapSuper.getSoap("CreateCreditNew",
						soapAttrs, false);
				return soapObject;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {

					// hasProperty guards the read, so a reply without "info" takes the failure
					// branch; both failure branches show the same payment-check message.
					if (result.hasProperty("info")
							&& "ok".equals(result.getProperty("info")
									.toString().trim())) {
						// after execute upload, do more things
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						Toast.makeText(context, "网络有误，请查看是否已经付款",
								Toast.LENGTH_SHORT).show();
						if (mFailSuperfluity != null) {
							mFailSuperfluity.doMoreThings();
						}
					}
				} else {
					Toast.makeText(context, "网络有误，请查看是否已经付款",
							Toast.LENGTH_SHORT).show();
					if (mFailSuperfluity != null) {
						mFailSuperfluity.doMoreThings();
					}
				}
			}
		};

		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void register(final Context context,
			final HashMap<String, String> soapAttrs) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);

				SoapSuper soapSuper = new SoapSuper();
				SoapObject soapObject = soapSuper.getSoap("RegisterNew",
						soapAttrs, false);
				return soapObject;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					// A non-"ok" info is shown as sent; only a null reply gets the fixed message.
					String info = result.getProperty("info").toString().trim();
					if ("ok".equals(info)) {
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						Toast.makeText(context, info, Toast.LENGTH_SHORT)
								.show();
						if (mFailSuperfluity != null) {
							mFailSuperfluity.doMoreThings();
						}
					}

				} else {
					Toast.makeText(context, "网络有误，请查看是否已经付款",
							Toast.LENGTH_SHORT).show();
					if (mFailSuperfluity != null) {
						mFailSuperfluity.doMoreThings();
					}
				}
			}
		};

		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void getForgetPwd(final Context context,
			final HashMap<String, String> soapAttrs) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);

				SoapSuper soapSuper = new SoapSuper();
				SoapObject forgetPwdSoapObject = soapSuper.getSoap("ResetPwdNew",
						soapAttrs, false);
				return forgetPwdSoapObject;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					// The read is wrapped so a reply without "info" becomes a retry toast followed
					// by mFailSuperfluity.
					try {
						String info = result.getProperty("info").toString().trim();
						if ("ok".equals(info)) {
							if (mSuperfluity != null) {
								mSuperfluity.doMoreThings();
							}
						} else {
							Toast.makeText(context, info, Toast.LENGTH_SHORT)
									.show();
							if (mFailSuperfluity != null) {
								mFailSuperfluity.doMoreThings();
							}
						}
					} catch (RuntimeException e) {
						Toast.makeText(context, "请重试",
								Toast.LENGTH_SHORT).show();
						if (mFailSuperfluity != null) {
							mFailSuperfluity.doMoreThings();
						}
					}
					

				} else {
					Toast.makeText(context, "网络有误", Toast.LENGTH_SHORT).show();
					if (mFailSuperfluity != null) {
						mFailSuperfluity.doMoreThings();
					}
				}
			}
		};

		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void sendBindToPhone(final Context context,
			final HashMap<String, String> soapAttrs) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);

				SoapSuper soapSuper = new SoapSuper();
				SoapObject soapObject = soapSuper.getSoap("PhoneBindNew",
						soapAttrs, false);
				return soapObject;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					try {
						String info = result.getProperty("info").toString().trim();
						if ("ok".equals(info)) {
							if (mSuperfluity != null) {
								mSuperfluity.doMoreThings();
							}
						} else {
							Toast.makeText(context, info, Toast.LENGTH_SHORT)
									.show();
							if (mFailSuperfluity != null) {
								mFailSuperfluity.doMoreThings();
							}
						}
					} catch (RuntimeException e) {
						// When "info" cannot be read, the reply's "RegisterCheck" property is
						// shown as the message instead.
						Toast.makeText(context, result.getProperty("RegisterCheck").toString().trim(),
								Toast.LENGTH_SHORT).show();
						if (mFailSuperfluity != null) {
							mFailSuperfluity.doMoreThings();
						}
					}	

				} else {
					Toast.makeText(context, "网络有误", Toast.LENGTH_SHORT).show();
					if (mFailSuperfluity != null) {
						mFailSuperfluity.doMoreThings();
					}
				}
			}
		};

		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void bindToPhone(final Context context,
			final HashMap<String, String> soapAttrs) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);

				SoapSuper soapSuper = new SoapSuper();
				SoapObject bindSoapObject = soapSuper.getSoap("UpdUserPhoneNew",
						soapAttrs, false);
				return bindSoapObject;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					// Same mapping as register: "ok" runs mSuperfluity, other text is toasted
					// before mFailSuperfluity, and a null reply shows the network message.
					String info = result.getProperty("info").toString().trim();
					if ("ok".equals(info)) {
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						Toast.makeText(context, info, Toast.LENGTH_SHORT)
								.show();
						if (mFailSuperfluity != null) {
							mFailSuperfluity.doMoreThings();
						}
					}

				} else {
					Toast.makeText(context, "网络有误", Toast.LENGTH_SHORT).show();
					if (mFailSuperfluity != null) {
						mFailSuperfluity.doMoreThings();
					}
				}
			}
		};

		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
