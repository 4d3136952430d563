/*
 * Wraps customer-related SOAP calls in AsyncTasks: each public method builds request parameters,
 * runs the request on a background thread, and handles the reply on the UI thread. Subclasses
 * decide how list, search and create replies are used through the three abstract hooks, while the
 * other methods write replies into TextViews, maps or lists owned by the caller. Two optional
 * Superfluity callbacks are shared by the later methods to signal success and failure. They are
 * read only when a reply arrives, so setting them after a call starts still affects that call.
 * Only getCusInfoByCusId waits for its reply and returns it; the other request methods return at
 * once.
 */
package com.telrilio.jiancai.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.soap.CustomerSoap;
import com.telrilio.jiancai.soap.SoapSuper;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

public abstract class CustomerUtil {
	
	/**
	 * Success callback, where null means no notification; it is read in onPostExecute, so it runs
	 * on the UI thread.
	 */
	private Superfluity mSuperfluity;
	/**
	 * Failure callback, invoked after the failure toast in the methods that report failure; null
	 * skips it.
	 */
	private Superfluity mFailSuperfluity;

	public void setSuperfluity(Superfluity superfluity) {
		mSuperfluity = superfluity;
	}
	
	public void setFailSuperfluity(Superfluity failSuperfluity) {
		mFailSuperfluity = failSuperfluity;
	}

	/**
	 * Receives the GetCustomerInfoNew reply on the UI thread without a null check, so
	 * implementations must cope with whatever getSoap returned.
	 */
	public abstract void toListView(SoapObject result, ListView lv);

	/**
	 * Must write search values into value in place, because the same array object is later handed
	 * to CustomerSoap.
	 */
	public abstract void setSearchAttrs(String[] value, List<String> list);

	/**
	 * Receives the CreateCustomer reply on the UI thread, unchecked for null.
	 */
	public abstract void finishThings(SoapObject result);

	/**
	 * Managers get flag "0" in the first slot and others get "1"; isManeger is unboxed, so a null
	 * Boolean throws NullPointerException.
	 */
	public void getAllCustomerToListView(final ListView lv, String uId, 
			Boolean isManeger, String customClass,String searchStr) {
		String byuserid;
		if (isManeger) {
			byuserid = "0";
		} else {
			byuserid = "1";
		}
		// Seventeen positional parameters; compared with the search request, this one puts "1" in
		// the fifth slot, the search text in the sixth and CUSTOMERNAME DESC in the last.
		final String[] values = { byuserid, uId, customClass, "1", "1", searchStr,
				"0", "0", "0", "", "0", "2015-1-1", "2015-1-1", "0",
				"2015-1-1", "2015-1-1", "CUSTOMERNAME DESC" };
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				CustomerSoap us = new CustomerSoap("GetCustomerInfoNew", values);
				SoapObject result = us.getSoap();
				return result;
			}
			
			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				toListView(result, lv);
			}
		};
		// execute() uses AsyncTask's default executor rather than THREAD_POOL_EXECUTOR, so this
		// request can wait behind other tasks queued the same way.
		aTask.execute();
	}

	public void searchCustomerToListView(final ListView lv, String uId, 
			Boolean isManeger, String customClass,List<String> list) {
		String byuserid;
		if (isManeger) {
			byuserid = "0";
		} else {
			byuserid = "1";
		}
		// Same layout as the list-all request, but the fifth slot is "0" and the sixth and last
		// slots are empty, left for setSearchAttrs to fill from list.
		final String[] values = { byuserid, uId, customClass, "1", "0", "",
				"0", "0", "0", "", "0", "2015-1-1", "2015-1-1", "0",
				"2015-1-1", "2015-1-1", "" };
		// Must run before the task starts, because doInBackground reads this same array.
		setSearchAttrs(values, list);
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				CustomerSoap us = new CustomerSoap("GetCustomerInfoNew", values);
				SoapObject result = us.getSoap();
				return result;
			}
			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				toListView(result, lv);
			}
		};
		aTask.execute();
	}

	/**
	 * Blocks the calling thread until the lookup finishes and returns the reply; on
	 * InterruptedException or ExecutionException it prints the trace and returns null.
	 * THREAD_POOL_EXECUTOR keeps it from queuing behind tasks started with execute().
	 */
	public SoapObject getCusInfoByCusId(final String cusId) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				CustomerSoap us = new CustomerSoap("GetCutomerInfoByCustomerID",
						cusId);
				SoapObject result = us.getSoap();
				return result;
			}
		};
		try {
			return aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Sends hValues as the CreateCustomer request and hands the reply to finishThings.
	 */
	public void creatOrderCustomers(final HashMap<String, String> hValues) {
		AsyncTask<Void, Void, SoapObject> saTask = new AsyncTask<Void, Void, SoapObject>() {
			@Override
			protected SoapObject doInBackground(Void... params) {
				SoapObject result;
				CustomerSoap cs = new CustomerSoap("CreateCustomer", hValues);
				result = cs.getSoap();
				return result;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				finishThings(result);
			}

		};
		saTask.execute();
	}

	/**
	 * Works like getOrCusInfoToTextView, except that hashMap is passed to SECRET.setSecret before
	 * the request, a null reply shows nothing, and the last entry of keys is shown through
	 * getBirthday. textViews needs at least keys.length entries.
	 */
	public void getOrCusInfoToTextViewWithBirthday(final String orderId,
			final TextView[] textViews, final HashMap<String, String> hashMap,
			final String[] keys, final String[] soapKeys, final Context context) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(hashMap);
				CustomerSoap cs = new CustomerSoap("GetCustomerInfoByOrderIDNew", orderId);
				SoapObject result = cs.getSoap();
				return result;
			}
			
			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					// Copies each requested reply property into hashMap, so keys can name either
					// these properties or entries the caller put in hashMap beforehand.
					for (int i = 0; i < soapKeys.length; i++) {
						hashMap.put(soapKeys[i], result.getProperty(soapKeys[i])
								.toString());
					}
					for (int i = 0; i < keys.length; i++) {
						if(i == keys.length-1){
							// The birthday value is trimmed before formatting, and getBirthday
							// needs at least three dash-separated parts.
							String birth = hashMap.get(keys[i]).trim();
							String birthday = getBirthday(birth);
							textViews[i].setText(birthday);
						}else{
							textViews[i].setText(hashMap.get(keys[i]));
						}
					}
				}
			}

		};
		
		aTask.execute();
	}

	/**
	 * Formats a dash-separated date. The exact placeholder "yyyy-mm-dd" gives "不详"; a year part of
	 * "yyyy" drops the year, so "yyyy-03-05" becomes "03月05日"; and "1990-03-05" becomes
	 * "1990年03月05日". Fewer than three parts throws ArrayIndexOutOfBoundsException.
	 */
	private String getBirthday(String date) {
		String result;
		String[] datestrs = date.split("-");
		if ("yyyy-mm-dd".equals(date)) {
			result="不详";
		}else if ("yyyy".equals(datestrs[0])) {
			result=datestrs[1]+"月"+datestrs[2]+"日";
		}else{
			result=datestrs[0]+"年"+datestrs[1]+"月"+datestrs[2]+"日";
		}
		return result;
	}

	/**
	 * Fills textViews from hashMap after copying the requested reply properties into it; on a null
	 * reply it only shows the "暂无" toast.
	 */
	public void getOrCusInfoToTextView(final String orderId,
			final TextView[] textViews, final HashMap<String, String> hashMap,
			final String[] keys, final String[] soapKeys, final Context context) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				CustomerSoap cs = new CustomerSoap("GetCustomerInfoByOrderIDNew", orderId);
				SoapObject result = cs.getSoap();
				return result;
			}
			
			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if (result != null) {
					for (int i = 0; i < soapKeys.length; i++) {
						hashMap.put(soapKeys[i], result.getProperty(soapKeys[i])
								.toString());
					}
					for (int i = 0; i < keys.length; i++) {
						textViews[i].setText(hashMap.get(keys[i]));
					}
				} else {
					Toast.makeText(context, "暂无", Toast.LENGTH_SHORT).show();
				}
			}

		};
		
		aTask.execute();
	}

	
	/**
	 * Sends soapAttrs as given and appends one map per reply child to cusInfos without clearing it
	 * first, so repeated calls accumulate rows.
	 */
	public void getAllCustomers(final Context context,final HashMap<String, String> soapAttrs,
			final List<HashMap<String, String>> cusInfos,final String[] soapKeys) {
		AsyncTask<Void,Void,SoapObject> aSoapObject = new AsyncTask<Void,Void,SoapObject>() {
			
			@Override
			protected SoapObject doInBackground(Void... params) {
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetCustomerInfo", soapAttrs, true);
			}
			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if(result != null){
					int length = result.getPropertyCount();
					for (int i = 0; i < length; i++) {
						// Each child is cast to SoapObject, and a child of another type throws
						// ClassCastException.
						SoapObject temp = (SoapObject) result.getProperty(i);
						HashMap<String, String> hashMap = new HashMap<String,String>();
						int steps = soapKeys.length;
						for(int i1 = 0;i1 < steps ; i1++){
							// A property that cannot be read is stored as an empty string, so
							// every row map holds all soapKeys.
							try{
								hashMap.put(soapKeys[i1], temp.getProperty(soapKeys[i1]).toString().trim());
							}catch(RuntimeException e){
								hashMap.put(soapKeys[i1], "");
							}
						}
						cusInfos.add(hashMap);
						// The success callback fires once per appended row, not once per call; an
						// empty reply fires it zero times and shows no toast.
						if(mSuperfluity != null){ mSuperfluity.doMoreThings();}
					}
				}else{
					Toast.makeText(context, "网络错误，请重试", Toast.LENGTH_SHORT).show();
					if(mFailSuperfluity != null){mFailSuperfluity.doMoreThings();}
				}
			}
		};
		aSoapObject.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
	}

	/**
	 * Looks up one customer and fills cusInfo in place; keys not listed in soapKeys keep their
	 * earlier values.
	 */
	public void getCusByCusId(final Context context,final String cusId,
			final HashMap<String, String> cusInfo,final String[] soapKeys) {
		AsyncTask<Void,Void,SoapObject> aSoapObject = new AsyncTask<Void,Void,SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				HashMap<String, String> soapAttrs = new HashMap<String, String>();
				soapAttrs.put("customerid", cusId);
				SECRET.setSecret(soapAttrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetCutomerInfoByCustomerIDNew", soapAttrs, false);
			}
			
			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if(result != null){
					int steps = result.getPropertyCount();
					// A reply with exactly one property is treated as failure and shows the "请重试"
					// toast; any other count, including zero, is parsed as the customer record.
					if(steps != 1){
						for(int i = 0; i < soapKeys.length; i++){
							try{
								cusInfo.put(soapKeys[i], result.getProperty(soapKeys[i]).toString().trim());
							}catch(RuntimeException e){
								cusInfo.put(soapKeys[i], "");
							}
						}
						if(mSuperfluity != null){ mSuperfluity.doMoreThings();}
					}else{
						Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
						if(mFailSuperfluity != null){mFailSuperfluity.doMoreThings();}
					}
				}else{
					Toast.makeText(context, "网络错误，请重试", Toast.LENGTH_SHORT).show();
					if(mFailSuperfluity != null){mFailSuperfluity.doMoreThings();}
				}
			}
		};
		aSoapObject.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
	}

	/**
	 * Unlike getAllCustomers, this clears cusInfos before filling it and calls the success
	 * callback exactly once in every outcome: rows parsed, an info reply, or a null reply. The
	 * failure callback is never used.
	 */
	public void showAllCustomers(final Context context,final HashMap<String, String> attrs,
			final String[] soapKeys,final List<HashMap<String, String>> cusInfos) {
		AsyncTask<Void,Void,SoapObject> aTask = new AsyncTask<Void,Void,SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(attrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetCustomerInfoNew", attrs, true);
			}
			
			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				// Clearing here, on the UI thread, means a null reply or an info reply leaves the
				// list empty.
				cusInfos.clear();
				if (result != null) {
					// A reply holding an info property is treated as carrying no rows.
					if(!result.hasProperty("info")){
						int length = result.getPropertyCount();
						for (int i = 0; i < length; i++) {
							SoapObject temp = (SoapObject) result .getProperty(i);
							HashMap<String, String> hashMap = new HashMap<String,String>();
							int steps = soapKeys.length;
							for(int i1 = 0;i1 < steps ; i1++){
								try{
									hashMap.put(soapKeys[i1], temp.getProperty(soapKeys[i1]).toString().trim());
								}catch(RuntimeException e){
									hashMap.put(soapKeys[i1], "");
								}
							}
							cusInfos.add(hashMap);
						}
						if(mSuperfluity != null){ mSuperfluity.doMoreThings();}
					}else{
						if(mSuperfluity != null){ mSuperfluity.doMoreThings();}
					}
				} else {
					if(mSuperfluity != null){ mSuperfluity.doMoreThings();}
				}
			}
		};
		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
	}

	/**
	 * Success requires the trimmed info property to be all digits, so "123" succeeds while "" or
	 * "error" fails; a missing info property throws and is caught as a failure.
	 */
	public void creatCustomers(final Context context,final HashMap<String, String> attrs) {
		AsyncTask<Void,Void,SoapObject> aTask = new AsyncTask<Void,Void,SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(attrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("CreateCustomerNew", attrs, false);
			}
			
			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if(result != null){
					try{
						String info = result.getProperty("info").toString().trim();
						Pattern pattern = Pattern.compile("[0-9]+");
						if(pattern.matcher(info).matches()){
							if(mSuperfluity != null){ mSuperfluity.doMoreThings();}
						}else{
							Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
							if(mFailSuperfluity != null){mFailSuperfluity.doMoreThings();}
						}
					}catch(RuntimeException e){
						Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
						if(mFailSuperfluity != null){mFailSuperfluity.doMoreThings();}
					}
				}else{
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
					if(mFailSuperfluity != null){mFailSuperfluity.doMoreThings();}
				}
			}
		};
		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
	}

	/**
	 * Same flow as creatCustomers, but success requires the trimmed info to equal "ok"; "OK" fails
	 * because the comparison is case-sensitive.
	 */
	public void modifyCustomers(final Context context,final HashMap<String, String> attrs) {
		AsyncTask<Void,Void,SoapObject> aTask = new AsyncTask<Void,Void,SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(attrs);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("UpdateCustomerInfoByCustomerIDNew", attrs, false);
			}
			
			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				if(result != null){
					try{
						String info = result.getProperty("info").toString().trim();
						if("ok".equals(info)){
							if(mSuperfluity != null){ mSuperfluity.doMoreThings();}
						}else{
							Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
							if(mFailSuperfluity != null){mFailSuperfluity.doMoreThings();}
						}
					}catch(RuntimeException e){
						Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
						if(mFailSuperfluity != null){mFailSuperfluity.doMoreThings();}
					}
				}else{
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
					if(mFailSuperfluity != null){mFailSuperfluity.doMoreThings();}
				}
			}
		};
		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
	}
}
