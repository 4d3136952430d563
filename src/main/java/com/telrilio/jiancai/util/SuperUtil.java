/*
 * Runs ksoap2 web-service calls off the main thread and reports each outcome through listener
 * objects held in fields. Every public method builds a parameter map from parallel key and value
 * arrays, and the methods ending in New or NewByPage first pass it through SECRET.setSecret. Each
 * then starts an AsyncTask on the shared thread pool whose background step calls
 * SoapSuper.getSoap. When the task finishes, onPostExecute parses the response on the main thread,
 * fills any caller-supplied map or list, and calls the success, fail, info or last-page listener.
 * Listeners are read from the fields at completion time, so all requests on one instance share
 * them.
 */
package com.telrilio.jiancai.util;

import android.os.AsyncTask;
import android.util.Log;

import com.telrilio.jiancai.soap.SoapSuper;

import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 通用方法工具类
 *
 */
public class SuperUtil {

	/**
	 * Success listener, called after an "ok" info, a filled map or a filled list; when null, a
	 * success is silently dropped.
	 */
	private Superfluity mSuperfluity;
	/**
	 * Failure listener, called on a null response, on a RuntimeException while reading, or on an
	 * info result that no info listener takes.
	 */
	private Superfluity mFailSuperfluity;
	/**
	 * Receives the trimmed info text; in the list methods it takes precedence over
	 * mFailSuperfluity when the server sends a message instead of rows.
	 */
	private SuperfluityWithInfo mSuperfluityWithInfo;
	/**
	 * Read only by getListNewByPage, when the info text equals "lastpage".
	 */
	private Superfluity mPageSuperfluity;

	public void setSuperfluity(Superfluity mSuperfluity) {
		this.mSuperfluity = mSuperfluity;
	}

	public void setFailSuperfluity(Superfluity mFailSuperfluity) {
		this.mFailSuperfluity = mFailSuperfluity;
	}

	public void setSuperfluityWithInfo(SuperfluityWithInfo mSuperfluityWithInfo) {
		this.mSuperfluityWithInfo = mSuperfluityWithInfo;
	}

	public void setmPageSuperfluity(Superfluity mPageSuperfluity) {
		this.mPageSuperfluity = mPageSuperfluity;
	}

	/**
	 * 根据key,value查看是否有info:ok信息反馈
	 *
	 * @param key    所取属性的键值
	 * @param value  所取属性的值
	 * @param method 接口名称
	 */
	public void getOkInfo(final String[] key, final String[] value, final String method) {

		// Pairs key[i] with value[i]; the loop runs over key.length, so a shorter value array
		// throws ArrayIndexOutOfBoundsException on the calling thread before any request starts,
		// and a repeated key keeps its last value.
		final HashMap<String, String> attr = new HashMap<String, String>();
		for (int i = 0, length = key.length; i < length; i++) {
			attr.put(key[i], value[i]);
		}
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SoapSuper soapSuper = new SoapSuper();
				// The single-result methods pass false as the third argument; the list methods
				// pass true.
				return soapSuper.getSoap(method, attr, false);
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					try {
						String info = result.getProperty("info").toString().trim();
						// The match is exact and case-sensitive after trimming: " ok " succeeds,
						// while "OK" or any other text goes to the fail listener.
						if ("ok".equals(info)) {
							if (mSuperfluity != null) {
								mSuperfluity.doMoreThings();
							}
						} else {
							if (mFailSuperfluity != null) {
								mFailSuperfluity.doMoreThings();
							}
						}
					} catch (RuntimeException e) {
						// Any RuntimeException thrown while reading info is reported as a failure
						// instead of escaping onPostExecute on the main thread.
						if (mFailSuperfluity != null) {
							mFailSuperfluity.doMoreThings();
						}
					}
				} else {        // 未获得返回数据
					if (mFailSuperfluity != null) {
						mFailSuperfluity.doMoreThings();
					}
				}
			}
		};

		// Runs on the shared pool, so several requests can be in flight at once and their
		// listeners may fire in any order.
		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 根据key,value查看是否有info:ok信息反馈
	 *
	 * @param key    所取属性的键值（需添加secret）
	 * @param value  所取属性的值
	 * @param method 接口名称
	 */
	public void getOkInfoNew(final String[] key, final String[] value, final String method) {

		final HashMap<String, String> attr = new HashMap<String, String>();
		for (int i = 0, length = key.length; i < length; i++) {
			attr.put(key[i], value[i]);
		}
		// Runs after the caller's pairs are in attr and before the task reads it, so whatever it
		// puts into attr is sent with the request.
		SECRET.setSecret(attr);
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap(method, attr, false);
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
							// Logs the non-ok text under the tag "info" before failing; apart from
							// this log, result handling matches getOkInfo.
							Log.i("info", info);
							if (mFailSuperfluity != null) {
								mFailSuperfluity.doMoreThings();
							}
						}
					} catch (RuntimeException e) {
						if (mFailSuperfluity != null) {
							mFailSuperfluity.doMoreThings();
						}
					}
				} else {        // 未获得返回数据
					if (mFailSuperfluity != null) {
						mFailSuperfluity.doMoreThings();
					}
				}
			}
		};

		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 根据key,value获得info信息反馈
	 *
	 * @param key    所取属性的键值
	 * @param value  所取属性的值
	 * @param method 接口名称
	 */
	public void getInfoNew(final String[] key, final String[] value, final String method) {

		final HashMap<String, String> attr = new HashMap<String, String>();
		for (int i = 0, length = key.length; i < length; i++) {
			attr.put(key[i], value[i]);
		}
		SECRET.setSecret(attr);
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap(method, attr, false);
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					try {
						String info = result.getProperty("info").toString().trim();
						// No value counts as success here: any info text, "ok" included, goes to
						// mSuperfluityWithInfo, and with that listener unset nothing is called.
						if (mSuperfluityWithInfo != null) {
							mSuperfluityWithInfo.doMoreThingsWithSoap(info);
						}
					} catch (RuntimeException e) {
						if (mFailSuperfluity != null) {
							mFailSuperfluity.doMoreThings();
						}
					}
				} else {        // 未获得返回数据
					if (mFailSuperfluity != null) {
						mFailSuperfluity.doMoreThings();
					}
				}
			}
		};

		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 根据key,value获得方法调用后属性值
	 *
	 * @param akey   参数属性的键值
	 * @param avalue 参数属性的值
	 * @param ikey   所取属性的键值（用于参数信息比较、显示数据信息）
	 * @param info   结果属性的值
	 * @param method 接口名称
	 */
	public void getItem(final String[] akey, final String[] avalue, final String[] ikey, final HashMap<String, String> info, final String method) {

		final HashMap<String, String> attr = new HashMap<String, String>();
		for (int i = 0, length = akey.length; i < length; i++) {
			attr.put(akey[i], avalue[i]);
		}
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap(method, attr, false);
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				// Cleared on the main thread only when the response arrives, so until then the
				// caller still sees the previous contents; on every failure path it stays empty.
				info.clear();
				if (result != null) {// 是否由返回值信息
					if (!result.hasProperty("info")) {// 主要针对info属性的判断
						for (int i = 0, length = ikey.length; i < length; i++) {
							// 异常情况
							try {
								// Every ikey entry gets a value: for ikey {"name","price"} and a
								// response holding only name, the map becomes {name: trimmed name,
								// price: ""}.
								info.put(ikey[i], result.getProperty(ikey[i]).toString()
										.trim());
							} catch (RuntimeException e) {
								info.put(ikey[i], "");
							}
						}
						// Signalled only after the map is complete, so the listener can read every
						// ikey.
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {    // info为提示内容
						// The text of the info property is not read here; its presence alone
						// counts as failure.
						if (mFailSuperfluity != null) {
							mFailSuperfluity.doMoreThings();
						}
					}
				} else {        // 未获得返回数据
					if (mFailSuperfluity != null) {
						mFailSuperfluity.doMoreThings();
					}
				}
			}
		};

		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 根据key,value获得方法调用后属性值
	 *
	 * @param akey   参数属性的键值（需添加secret）
	 * @param avalue 参数属性的值
	 * @param ikey   所取属性的键值（用于参数信息比较、显示数据信息）
	 * @param info   结果属性的值
	 * @param method 接口名称
	 */
	public void getItemNew(final String[] akey, final String[] avalue, final String[] ikey, final HashMap<String, String> info, final String method) {

		final HashMap<String, String> attr = new HashMap<String, String>();
		for (int i = 0, length = akey.length; i < length; i++) {
			attr.put(akey[i], avalue[i]);
		}
		// Same map handling as getItem; only the pass through SECRET.setSecret differs.
		SECRET.setSecret(attr);
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap(method, attr, false);
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				info.clear();
				if (result != null) {// 是否由返回值信息
					if (!result.hasProperty("info")) {// 主要针对info属性的判断
						for (int i = 0, length = ikey.length; i < length; i++) {
							// 异常情况
							try {
								info.put(ikey[i], result.getProperty(ikey[i]).toString()
										.trim());
							} catch (RuntimeException e) {
								info.put(ikey[i], "");
							}
						}
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {    // info为提示内容
						if (mFailSuperfluity != null) {
							mFailSuperfluity.doMoreThings();
						}
					}
				} else {        // 未获得返回数据
					if (mFailSuperfluity != null) {
						mFailSuperfluity.doMoreThings();
					}
				}
			}
		};

		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 根据key,value获得list列表
	 *
	 * @param akey   参数属性的键值
	 * @param avalue 参数属性的值
	 * @param ikey   所取属性的键值
	 * @param infos  存放结果的list列表
	 * @param method 接口名称
	 */
	public void getList(final String[] akey, final String[] avalue, final String[] ikey, final List<HashMap<String, String>> infos, final String method) {

		final HashMap<String, String> attr = new HashMap<String, String>();
		for (int i = 0, length = akey.length; i < length; i++) {
			attr.put(akey[i], avalue[i]);
		}
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap(method, attr, true);
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				// Cleared before parsing, so the list holds only this response's rows, or nothing
				// after a failure.
				infos.clear();
				if (result != null) {// 是否由返回值信息
					// Precondition: the response holds a SoapObject property named result, since
					// this lookup and cast sit outside any try.
					SoapObject soapObject = (SoapObject) result.getProperty("result");
					if (!soapObject.hasProperty("info")) {// 判断是否为数据列表，若不是为提示信息，类似：未连接到数据库
						// Rows are read from the top-level properties of result, not from
						// soapObject; each one is cast to SoapObject and becomes one map with
						// every ikey present, missing ones as "".
						for (int i = 0, length = result.getPropertyCount(); i < length; i++) {
							SoapObject soapItem = (SoapObject) result.getProperty(i);
							HashMap<String, String> item = new HashMap<String, String>();
							for (int j = 0, ll = ikey.length; j < ll; j++) {
								// 异常情况
								try {
									item.put(ikey[j], soapItem
											.getProperty(ikey[j]).toString().trim());
								} catch (RuntimeException e) {
									item.put(ikey[j], "");
								}
							}
							infos.add(item);
						}
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						String info = soapObject.getProperty("info").toString().trim();
						// Exactly one listener handles a message: the info listener if set,
						// otherwise the fail listener, never both.
						if (mSuperfluityWithInfo != null) {
							mSuperfluityWithInfo.doMoreThingsWithSoap(info);
						} else if (mFailSuperfluity != null) {
							mFailSuperfluity.doMoreThings();
						}
					}
				} else {        // 未获得返回数据
					if (mFailSuperfluity != null) {
						mFailSuperfluity.doMoreThings();
					}
				}
			}
		};

		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 根据key,value获得list列表
	 *
	 * @param akey   参数属性的键值（需添加secret）
	 * @param avalue 参数属性的值
	 * @param ikey   所取属性的键值
	 * @param infos  存放结果的list列表
	 * @param method 接口名称
	 */
	public void getListNew(final String[] akey, final String[] avalue, final String[] ikey, final List<HashMap<String, String>> infos, final String method) {

		final HashMap<String, String> attr = new HashMap<String, String>();
		for (int i = 0, length = akey.length; i < length; i++) {
			attr.put(akey[i], avalue[i]);
		}
		// Same parsing as getList; only the pass through SECRET.setSecret on attr differs.
		SECRET.setSecret(attr);
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap(method, attr, true);
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				infos.clear();
				if (result != null) {// 是否由返回值信息
					SoapObject soapObject = (SoapObject) result.getProperty("result");
					if (!soapObject.hasProperty("info")) {// 判断是否为数据列表，若不是为提示信息，类似：未连接到数据库
						for (int i = 0, length = result.getPropertyCount(); i < length; i++) {
							SoapObject soapItem = (SoapObject) result.getProperty(i);
							HashMap<String, String> item = new HashMap<String, String>();
							for (int j = 0, ll = ikey.length; j < ll; j++) {
								// 异常情况
								try {
									item.put(ikey[j], soapItem
											.getProperty(ikey[j]).toString().trim());
								} catch (RuntimeException e) {
									item.put(ikey[j], "");
								}
							}
							infos.add(item);
						}
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						String info = soapObject.getProperty("info").toString().trim();
						if (mSuperfluityWithInfo != null) {
							mSuperfluityWithInfo.doMoreThingsWithSoap(info);
						} else if (mFailSuperfluity != null) {
							mFailSuperfluity.doMoreThings();
						}
					}
				} else {        // 未获得返回数据
					if (mFailSuperfluity != null) {
						mFailSuperfluity.doMoreThings();
					}
				}
			}
		};

		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 根据key,value获得分页list列表
	 *
	 * @param akey   参数属性的键值（需添加secret）
	 * @param avalue 参数属性的值
	 * @param ikey   所取属性的键值
	 * @param infos  存放结果的list列表
	 * @param method 接口名称
	 */
	public void getListNewByPage(final String[] akey, final String[] avalue, final String[] ikey, final List<HashMap<String, String>> infos, final String method) {

		final HashMap<String, String> attr = new HashMap<String, String>();
		for (int i = 0, length = akey.length; i < length; i++) {
			attr.put(akey[i], avalue[i]);
		}
		SECRET.setSecret(attr);
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap(method, attr, true);
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				// 分页加载时保留已有数据，不清空列表
				if (result != null) {// 是否由返回值信息
					SoapObject soapObject = (SoapObject) result.getProperty("result");
					if (!soapObject.hasProperty("info")) {// 判断是否为数据列表，若不是为提示信息，类似：未连接到数据库
						// New rows are appended after the existing ones: with 20 items already in
						// infos and a page of 10 rows, the list grows to 30.
						for (int i = 0, length = result.getPropertyCount(); i < length; i++) {
							SoapObject soapItem = (SoapObject) result.getProperty(i);
							HashMap<String, String> item = new HashMap<String, String>();
							for (int j = 0, ll = ikey.length; j < ll; j++) {
								// 异常情况
								try {
									item.put(ikey[j], soapItem
											.getProperty(ikey[j]).toString().trim());
								} catch (RuntimeException e) {
									item.put(ikey[j], "");
								}
							}
							infos.add(item);
						}
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						String info = soapObject.getProperty("info").toString().trim();
						// "lastpage" triggers mPageSuperfluity first and then still continues to
						// the info or fail listener below, so two listeners fire for one response.
						if ("lastpage".equals(info)) {
							if (mPageSuperfluity != null)
								mPageSuperfluity.doMoreThings();
						}
						if (mSuperfluityWithInfo != null) {
							mSuperfluityWithInfo.doMoreThingsWithSoap(info);
						} else if (mFailSuperfluity != null) {
							mFailSuperfluity.doMoreThings();
						}
					}
				} else {        // 未获得返回数据
					if (mFailSuperfluity != null) {
						mFailSuperfluity.doMoreThings();
					}
				}
			}
		};

		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
