/*
 * Calls the SOAP service-record operations on background AsyncTasks and applies each reply on the
 * UI thread. Each task sends its request map through SECRET.setSecret and SoapSuper.getSoap. It
 * then fills lists, maps, TextViews or an Activity result supplied by the caller. The optional
 * Superfluity hooks are read only when a reply arrives: mSuperfluity after a record is shown in
 * TextViews, and mFailSuperfluity after a failed create.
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

import org.ksoap2.serialization.SoapObject;

public class ServiceUtil {
	
	private Superfluity mSuperfluity;
	private Superfluity mFailSuperfluity;
	
	public void setSuperfluity(Superfluity superfluity){
		mSuperfluity = superfluity;
	}
	
	public void setFailSuperfluity(Superfluity failSuperfluity){
		this.mFailSuperfluity = failSuperfluity;
		
	}
	
	/**
	 * This is a blocking network call, so it is used only from doInBackground. It passes true as
	 * getSoap's third argument, while the single-record read of the same GetServiceRecordNew
	 * operation passes false.
	 */
	private SoapObject getServiceInfoByOrderId(HashMap<String, String> addSoProHm){
		SECRET.setSecret(addSoProHm);
		SoapSuper soapSuper = new SoapSuper();
		return soapSuper.getSoap("GetServiceRecordNew", addSoProHm, true);
	}
	
	/**
	 * 根据订单号获取服务记录并刷新listview
	 */
	public void getServiceInfoToListView(final HashMap<String,String> addSoProHm,
			final ListView lv,final List<HashMap<String, String>> serviceInfos,
			final String[] soapKeys,final Context context,final BaseAdapter baseAdapter){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				return getServiceInfoByOrderId(addSoProHm);
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				// The list is cleared before any branch, so a null or empty reply leaves it empty.
				// Setting the adapter again makes the ListView show that empty state.
				serviceInfos.clear();
				if (result == null) {
					lv.setAdapter(baseAdapter);
				}else if (result.getPropertyCount()==0) {
					lv.setAdapter(baseAdapter);
				}else {
					SoapObject temp = new SoapObject();
					HashMap<String, String> hashMap ;
					serviceInfos.clear();
					for (int i = 0; i < result.getPropertyCount(); i++) {
						temp = (SoapObject) result.getProperty(i);
						hashMap = new HashMap<String, String>();
						for (int j = 0; j < soapKeys.length; j++) {
							// Only SERVICETIME is reformatted through TimeUtil.getDate. Every
							// other key is stored as the raw property text.
							if (soapKeys[j].equals("SERVICETIME")) {
								hashMap.put(soapKeys[j], TimeUtil.getDate(temp.getProperty(soapKeys[j]).toString()));
							}else {
								hashMap.put(soapKeys[j], temp.getProperty(soapKeys[j]).toString());
							}
						}
						serviceInfos.add(hashMap);
					}
					lv.setAdapter(baseAdapter);
				}
			}
		};
		// execute() queues the task on AsyncTask's default serial executor, so it waits behind
		// other tasks started the same way.
		aTask.execute();
	}
	/**
	 * 获取服务记录数据并显示到TextView
	 */
	public void getServiceInfoToTextView(final HashMap<String,String> addSoProHm,final TextView[] textViews,
			final HashMap<String, String> hashMap,final String[] keys,
			final String[] soapKeys,final Context context){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(addSoProHm);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetServiceRecordNew", addSoProHm, false);
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result!=null) {
					for (int i = 0; i < soapKeys.length; i++) {
						// hashMap is filled first with trimmed soapKeys values. Then keys chooses,
						// position by position, which entry goes to which TextView, so keys and
						// textViews must line up and keys.length must not exceed textViews.length.
						hashMap.put(soapKeys[i], result.getProperty(soapKeys[i]).toString().trim());
					}
					for (int i = 0; i < keys.length; i++) {
						// "anyType{}" marks an empty SOAP value here and is shown as blank. A
						// SERVICETIME holding it falls through to the blank branch below.
						if (keys[i].equals("SERVICETIME") && !hashMap.get(keys[i]).equals("anyType{}")) {
							textViews[i].setText(TimeUtil.getDate(hashMap.get(keys[i])));
						}else if (keys[i].equals("PRODUCTNAME")) {
							// PRODUCTNAME is built rather than read. For example, PNAME "Door",
							// PRODUCTBRAND "A" and PRODUCTMODEL "X1" give "Door-A-X1", so those
							// three names must be among soapKeys.
							String proName = hashMap.get("PNAME").trim()+"-"
							+hashMap.get("PRODUCTBRAND").trim()+"-"
							+hashMap.get("PRODUCTMODEL").trim();
							textViews[i].setText(proName);
						}else if (hashMap.get(keys[i]).equals("anyType{}")) {
							textViews[i].setText("");
						}else {
							textViews[i].setText(hashMap.get(keys[i]));
						}
					}
					if (mSuperfluity!=null) {
						mSuperfluity.doMoreThings();
					}
				}else {
					Toast.makeText(context, "暂无", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.execute();
	}
	/**
	 * 更新订单服务记录
	 */
	public void updateOrderServiceInfo(final HashMap<String,String> attrs,
			final HashMap<String,String> serviceInfo,final Activity activity){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(attrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("UpdateServiceRecordNew", attrs, false);
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				// Only an info value of exactly "ok" finishes the Activity, with result code 8 and
				// the record's srecordid. Any other reply, or none, leaves the screen open with no
				// message.
				if (result!=null) {
					if (result.getProperty("info").toString().equals("ok")) {
						Intent intent = new Intent();
						intent.putExtra("srecordid", attrs.get("srecordid"));
						activity.setResult(8, intent);
						activity.finish();
					}
				}
			}
		};
		aTask.execute();
	}
	
	/**
	 * 创建服务记录
	 */
	public void createOrderServiceInfo(final HashMap<String,String> attrs,
			final HashMap<String,String> serviceInfo,final Activity activity){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(attrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("CreateServiceRecordNew", attrs, false);
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				// Success finishes the Activity with result code 3 and an empty Intent. A null
				// reply or a non-ok info runs mFailSuperfluity instead.
				if (result!=null) {
					if (result.getProperty("info").toString().equals("ok")) {
						Intent intent = new Intent();
						activity.setResult(3, intent);
						activity.finish();
					}else {
						if (mFailSuperfluity!=null) {
							mFailSuperfluity.doMoreThings();
						}
					}
				}else {
					if (mFailSuperfluity!=null) {
						mFailSuperfluity.doMoreThings();
					}
				}
			}
		};
		aTask.execute();
	}
}
