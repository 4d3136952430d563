/*
 * Wraps the follow-up record web calls in AsyncTasks. getTrackList does the synchronous list query
 * and is shared by two tasks: one refills a ListView's backing list, the other collects distinct
 * salespeople and customers for search pickers and sets a flag when done. Two more tasks load one
 * record into TextViews and create a new record, finishing the activity with result 2 on success.
 * Each request map is signed through SECRET.setSecret before SoapSuper.getSoap sends it.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 回访（跟踪）记录工具类
 *
 */
public class TrackUtil {

	/**
	 * 按条件取回访记录列表（customerid, salesID, createID, searchkey, shopname）
	 */
	private List<HashMap<String, String>> getTrackList(HashMap<String, String> addSoProHm,
			String[] soapKeys) {
		// Blocks on the network, so it must be called from doInBackground. Signing writes into the
		// caller's map.
		SECRET.setSecret(addSoProHm);
		SoapSuper soapSuper = new SoapSuper();
		SoapObject result = soapSuper.getSoap("GetCustomerTrackInfoNew", addSoProHm, true);
		if (result == null) {
			return null;
		}
		// Returns null when the call fails and an empty list when no records come back, so callers
		// can tell the two apart.
		List<HashMap<String, String>> trackInfos = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < result.getPropertyCount(); i++) {
			SoapObject temp = (SoapObject) result.getProperty(i);
			HashMap<String, String> hashMap = new HashMap<String, String>();
			for (int j = 0; j < soapKeys.length; j++) {
				String value = temp.getProperty(soapKeys[j]).toString().trim();
				// Timestamp fields are cut to their first ten characters through TimeUtil.getDate.
				if (soapKeys[j].equals("TRACKTIME") || soapKeys[j].equals("CREATETIME")) {
					value = TimeUtil.getDate(value);
				}
				hashMap.put(soapKeys[j], value);
			}
			trackInfos.add(hashMap);
		}
		return trackInfos;
	}

	/**
	 * 获取回访记录并刷新listview
	 */
	public void getTrackInfoToListView(final HashMap<String, String> addSoProHm,
			final ListView lv, final List<HashMap<String, String>> trackInfos,
			final String[] soapKeys, final Context context,
			final BaseAdapter baseAdapter) {
		AsyncTask<Void, Void, List<HashMap<String, String>>> aTask = new AsyncTask<Void, Void, List<HashMap<String, String>>>() {

			@Override
			protected List<HashMap<String, String>> doInBackground(Void... params) {
				return getTrackList(addSoProHm, soapKeys);
			}

			@Override
			protected void onPostExecute(List<HashMap<String, String>> result) {
				super.onPostExecute(result);
				// Cleared before adding, so a failed call leaves the list empty rather than stale.
				trackInfos.clear();
				if (result != null) {
					trackInfos.addAll(result);
				}
				lv.setAdapter(baseAdapter);
			}
		};
		aTask.execute();
	}

	/**
	 * 获取回访记录中的业务员和客户（供搜索选择），取到后isGetTrackInfos[0]为true
	 */
	public void getTrackInfos(final Context context, final Boolean[] isGetTrackInfos,
			final List<HashMap<String, String>> trackerInfoList,
			final List<HashMap<String, String>> cusInfoList,
			final HashMap<String, String> addSoProHm, final String[] soapKeys) {
		// isGetTrackInfos is a one-element array so the task can report back to the caller. When
		// the call fails it keeps its old value and both lists are left untouched.
		AsyncTask<Void, Void, List<HashMap<String, String>>> aTask = new AsyncTask<Void, Void, List<HashMap<String, String>>>() {

			@Override
			protected List<HashMap<String, String>> doInBackground(Void... params) {
				return getTrackList(addSoProHm, soapKeys);
			}

			@Override
			protected void onPostExecute(List<HashMap<String, String>> result) {
				super.onPostExecute(result);
				if (result == null) {
					return;
				}
				trackerInfoList.clear();
				cusInfoList.clear();
				// Keeps the first record for each SALESUSERID and each CUSTOMERID, in reply order.
				// For example, records (s1,c1), (s1,c2), (s2,c1) give trackers from the first and
				// third records and customers from the first and second.
				List<String> trackerIds = new ArrayList<String>();
				List<String> cusIds = new ArrayList<String>();
				for (HashMap<String, String> track : result) {
					if (!trackerIds.contains(track.get("SALESUSERID"))) {
						trackerIds.add(track.get("SALESUSERID"));
						trackerInfoList.add(track);
					}
					if (!cusIds.contains(track.get("CUSTOMERID"))) {
						cusIds.add(track.get("CUSTOMERID"));
						cusInfoList.add(track);
					}
				}
				isGetTrackInfos[0] = true;
			}
		};
		aTask.execute();
	}

	/**
	 * 获取一条回访记录（trackid）并显示到TextView
	 */
	public void getTrackInfoToTextView(final HashMap<String, String> addSoProHm,
			final TextView[] textViews, final HashMap<String, String> hashMap,
			final String[] keys, final String[] soapKeys, final Context context) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(addSoProHm);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetCustomerTrackInfoByTrackIDNew", addSoProHm, false);
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					// Fills hashMap with every field in soapKeys first; keys then selects the
					// fields to show, with textViews[i] taking keys[i]. keys must therefore name
					// fields present in hashMap, and textViews must be at least as long as keys.
					for (int i = 0; i < soapKeys.length; i++) {
						hashMap.put(soapKeys[i], result.getProperty(soapKeys[i]).toString().trim());
					}
					for (int i = 0; i < keys.length; i++) {
						String value = hashMap.get(keys[i]);
						if (keys[i].equals("TRACKTIME") || keys[i].equals("CREATETIME")) {
							textViews[i].setText(TimeUtil.getDate(value));
						} else if (value.equals("anyType{}")) {
							textViews[i].setText("");
						} else {
							textViews[i].setText(value);
						}
					}
				} else {
					Toast.makeText(context, "暂无", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.execute();
	}

	/**
	 * 新增回访记录，成功后返回结果2并关闭页面
	 */
	public void createOrderTrackInfo(final HashMap<String, String> attrs,
			final HashMap<String, String> trackInfo, final Activity activity) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(attrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("CreateCustomerTrackInfoNew", attrs, false);
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				// Success requires the info property to read ok; result code 2 is handed back to
				// the calling activity.
				if (result != null && "ok".equals(result.getProperty("info").toString())) {
					activity.setResult(2, new Intent());
					activity.finish();
				} else {
					Toast.makeText(activity, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.execute();
	}
}
