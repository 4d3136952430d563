/*
 * Runs SOAP queries for shop info, a credit check, drop-down lists of designers, service workers
 * and installers, and a single-record ...TelNew lookup for each of those three. The tasks start on
 * THREAD_POOL_EXECUTOR, so several can be in flight at once. Results go into maps or lists passed
 * in by the caller, and then mSuperfluity fires as the success hook. mFailSuperfluity is used only
 * by getShopInfoOfToday on a null reply and by checkShopCredit on a non-ok answer; the other
 * failures show a short retry toast. Both hooks are read in onPostExecute, so they must be set
 * before the reply arrives.
 */
package com.telrilio.jiancai.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telrilio.jiancai.soap.SoapSuper;

import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ShopUtil {
	
	/**
	 * Success hook shared by all eight methods. With tasks running in parallel it fires once per
	 * finished task, in completion order, and gives no sign of which call finished.
	 */
	private Superfluity mSuperfluity;
	/**
	 * Failure hook, used only by getShopInfoOfToday (null reply) and checkShopCredit (info not
	 * "ok").
	 */
	private Superfluity mFailSuperfluity;
	
	public void setSuperfluity(Superfluity superfluity){
		this.mSuperfluity = superfluity;
	}
	
	public void setFailSuperfluity(Superfluity failSuperfluity){
		this.mFailSuperfluity = failSuperfluity;
		
	}
	
	/**
	 * Fills shopInfos from one SHOPINFONew reply, with one entry per soapKeys name. A key whose
	 * read throws is stored as "", so every requested key is present.
	 */
	public void getShopInfoOfToday(final HashMap<String,String> soapAttrs,final HashMap<String, String> shopInfos,
			final String[] soapKeys){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("SHOPINFONew", soapAttrs, false);
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result!=null) {
					// Cleared only on a non-null reply, so a failed call keeps whatever shopInfos
					// held before.
					shopInfos.clear();
					for (int i = 0; i < soapKeys.length; i++) {
						try {
							shopInfos.put(soapKeys[i], 
									result.getProperty(soapKeys[i]).toString());
						} catch (RuntimeException e) {
							shopInfos.put(soapKeys[i], "");
						}
					}
					if (mSuperfluity!=null) {
						mSuperfluity.doMoreThings();
					}
				}else {
					if (mFailSuperfluity!=null) {
						mFailSuperfluity.doMoreThings();
					}
				}
			}
		};
		// THREAD_POOL_EXECUTOR lets this task run alongside the others instead of waiting on the
		// serial queue used by execute().
		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * 检查店铺信用
	 */
	public void checkShopCredit(final Context context,final HashMap<String,String> soapAttrs){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				// Unlike the other methods, this one does not pass the request map through
				// SECRET.setSecret before the call.
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("CheckShopCredit", soapAttrs, false);
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result!=null) {
					// info is trimmed before the comparison, so "ok" with surrounding whitespace
					// still counts as success. A null result shows a retry toast rather than
					// running mFailSuperfluity.
					String info = result.getProperty("info").toString().trim();
					if ("ok".equals(info)) {
						if (mSuperfluity!=null) {
							mSuperfluity.doMoreThings();
						}
					}else {
						if (mFailSuperfluity!=null) {
							mFailSuperfluity.doMoreThings();
						}
					}
				}else {
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Replaces designerInfos with one map per child record of the GetDropDesignerNew reply. Like
	 * the other list methods it passes true as getSoap's third argument, while the single-record
	 * methods pass false.
	 */
	public void getDesigners(final HashMap<String,String> soapAttrs,final List<HashMap<String, String>> designerInfos,
			final String[] soapKeys,final Context context){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetDropDesignerNew", soapAttrs, true);
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result!=null) {
					int length = result.getPropertyCount();
					SoapObject temp ;
					HashMap<String,String> hash;
					// Cleared only after a non-null reply, so a failed call leaves the old entries
					// in place for the caller's view.
					designerInfos.clear();
					for (int i = 0; i < length; i++) {
						temp = (SoapObject) result.getProperty(i);
						hash = new HashMap<String, String>();
						int steps = soapKeys.length;
						for (int j = 0; j < steps; j++) {
							try {
								// A field whose read throws becomes "", so each map holds every
								// soapKeys entry. For example, soapKeys {"k1","k2"} on a record
								// with only k1 gives {k1=value, k2=""}.
								hash.put(soapKeys[j], temp.getProperty(soapKeys[j]).toString().trim());
							} catch (RuntimeException e) {
								hash.put(soapKeys[j], "");
							}
						}
						designerInfos.add(hash);
					}
					if (mSuperfluity!=null) {
						mSuperfluity.doMoreThings();
					}
				}else {
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Merges trimmed values into telInfo without clearing it first, so keys left from an earlier
	 * call survive.
	 */
	public void getDesignerTel(final HashMap<String,String> soapAttrs,final HashMap<String, String> telInfo,final String[] soapKeys,
			final Context context){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetDropDesignerTelNew", soapAttrs, false);
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result!=null) {
					int steps = soapKeys.length;
					for (int i = 0; i < steps; i++) {
						try {
							telInfo.put(soapKeys[i], result.getProperty(soapKeys[i]).toString().trim());
						} catch (RuntimeException e) {
							// A failing key shows a retry toast and is skipped, so several
							// failures can queue several toasts. mSuperfluity still fires
							// afterward.
							Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
						}
					}
					if (mSuperfluity!=null) {
						mSuperfluity.doMoreThings();
					}
				}else {
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Same flow as getDesigners, against GetDropServiceworkNew, filling servicerInfos.
	 */
	public void getServicers(final HashMap<String,String> soapAttrs,final List<HashMap<String, String>> servicerInfos,
			final String[] soapKeys,final Context context){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetDropServiceworkNew", soapAttrs, true);
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result!=null) {
					int length = result.getPropertyCount();
					SoapObject temp ;
					HashMap<String,String> hash;
					servicerInfos.clear();
					for (int i = 0; i < length; i++) {
						temp = (SoapObject) result.getProperty(i);
						hash = new HashMap<String, String>();
						int steps = soapKeys.length;
						for (int j = 0; j < steps; j++) {
							try {
								hash.put(soapKeys[j], temp.getProperty(soapKeys[j]).toString().trim());
							} catch (RuntimeException e) {
								hash.put(soapKeys[j], "");
							}
						}
						servicerInfos.add(hash);
					}
					if (mSuperfluity!=null) {
						mSuperfluity.doMoreThings();
					}
				}else {
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Same flow as getDesignerTel, against GetDropServicerTelNew; telInfo is updated in place.
	 */
	public void getServicerTel(final HashMap<String,String> soapAttrs,final HashMap<String, String> telInfo,final String[] soapKeys,
			final Context context){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetDropServicerTelNew", soapAttrs, false);
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result!=null) {
					int steps = soapKeys.length;
					for (int i = 0; i < steps; i++) {
						try {
							telInfo.put(soapKeys[i], result.getProperty(soapKeys[i]).toString().trim());
						} catch (RuntimeException e) {
							Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
						}
					}
					if (mSuperfluity!=null) {
						mSuperfluity.doMoreThings();
					}
				}else {
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Same flow as getDesigners, against GetDropInstallerNew. A reply with zero properties still
	 * clears installerInfos and fires mSuperfluity.
	 */
	public void getInstaller(final HashMap<String,String> soapAttrs,final List<HashMap<String, String>> installerInfos,
			final String[] soapKeys,final Context context){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetDropInstallerNew", soapAttrs, true);
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result!=null) {
					int length = result.getPropertyCount();
					SoapObject temp ;
					HashMap<String,String> hash;
					installerInfos.clear();
					for (int i = 0; i < length; i++) {
						temp = (SoapObject) result.getProperty(i);
						hash = new HashMap<String, String>();
						int steps = soapKeys.length;
						for (int j = 0; j < steps; j++) {
							try {
								hash.put(soapKeys[j], temp.getProperty(soapKeys[j]).toString().trim());
							} catch (RuntimeException e) {
								hash.put(soapKeys[j], "");
							}
						}
						installerInfos.add(hash);
					}
					if (mSuperfluity!=null) {
						mSuperfluity.doMoreThings();
					}
				}else {
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Same flow as getDesignerTel, against GetDropInstallerTelNew.
	 */
	public void getInstallTel(final HashMap<String,String> soapAttrs,final HashMap<String, String> telInfo,final String[] soapKeys,
			final Context context){
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetDropInstallerTelNew", soapAttrs, false);
			}


			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result!=null) {
					int steps = soapKeys.length;
					for (int i = 0; i < steps; i++) {
						try {
							// Each key is read on its own, so one failing property does not stop
							// the remaining keys from being stored.
							telInfo.put(soapKeys[i], result.getProperty(soapKeys[i]).toString().trim());
						} catch (RuntimeException e) {
							Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
						}
					}
					if (mSuperfluity!=null) {
						mSuperfluity.doMoreThings();
					}
				}else {
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Runs on the shared pool, so whether this or getInstaller completes first is not fixed.
		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
}
