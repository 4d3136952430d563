/*
 * Wraps calls to a SOAP web service at PATH.PATH for user operation rights, user status, shop
 * product classes, products and product features. Every public method except isHasAccess builds a
 * request SoapObject under PATH.NAMEPACE and runs ht.call inside a fresh AsyncTask's
 * doInBackground. It then walks the reply down a fixed chain of child properties and, for most
 * methods, passes a string or list to onPostExecute, which updates a TextView, Spinner, ListView
 * or adapter or shows a toast on the UI thread. The static SharedPreferences field sp is
 * reassigned from the "Jiancai" file by several methods, which read or write its "uid", "id" and
 * "newstring" keys. isHasAccess runs the same lookup as LoadUserAccessByid synchronously and
 * returns its answer directly.
 */
package com.telrilio.jiancai.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.activity.AddShopDuctActivity;
import com.telrilio.jiancai.activity.ModifyUserPassActivity;
import com.telrilio.jiancai.adapter.ShopProdAdapter;
import com.telrilio.jiancai.adapter.ShopReprodAdapter;
import com.telrilio.jiancai.adapter.UserInfoAdapter;
import com.telrilio.jiancai.entity.ProdFeatureTo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every call builds its own SoapObject, envelope and HttpTransportSE, so requests share no
 * objects; the only shared state is the static preferences field.
 */
public class UserAccessUtil {
	private Boolean[] accesses=new Boolean[7];
	/**
	 * Shared by all methods and their background tasks; each user reassigns it from the "Jiancai"
	 * file right before reading or writing, so no method relies on an earlier value.
	 */
	private static SharedPreferences sp;
	
	/**
	 * Fetches the operation names granted to user uid, shows them comma-separated in userop, and
	 * caches the same text under the "newstring" preference. The network call runs in
	 * doInBackground, while the TextView and preferences are touched only in onPostExecute on the
	 * UI thread, so this must be called from the UI thread.
	 */
	public static void LoadUserAccessByid(final Context context,final String uid,final TextView userop){
		AsyncTask<Void, Void, String> aTask= new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				// 新建SoapObject对象 
				String methodName="LoadUserAccessByUserID";
				// The SOAP action is a fixed prefix followed by methodName, and the same
				// methodName names the request element, so both change together when the method
				// name changes.
				String ss="http://tempuri.org/"+methodName;
				SoapObject soapObject=new SoapObject(PATH.NAMEPACE, methodName);
				soapObject.addProperty("uid", uid);
				Log.i("uid------", uid);
				//实例化SoapSerializationEnvelop，传入的参数代表soap的协议版本号 
					SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);  
					//调用的是.Net的WebServices
					soapSerializationEnvelope.dotNet=true;
					//设置envelop的bodyout为请求的SOAPObject
					soapSerializationEnvelope.bodyOut=soapObject;
					soapSerializationEnvelope.setOutputSoapObject(soapObject);
					//实例化HttpTransportSE，参数为要访问的服务器地址
					HttpTransportSE ht = new HttpTransportSE(PATH.PATH); 
					SoapObject sp_0;
					// Starts empty and rows are appended to it; it is returned as "" when the row
					// table has no rows.
					String newstring="";
					try {
						// Blocks the background thread until the server replies; an IOException or
						// XmlPullParserException is printed and the task ends with null.
						ht.call(ss, soapSerializationEnvelope);
						//获取服务器响应返回的SoapObject  
						sp_0=(SoapObject) soapSerializationEnvelope.bodyIn;
						// The reply is walked by position: the first child of bodyIn, then its
						// second child (sp_D), then the first child of sp_D, whose children are
						// one row each with named fields.
						SoapObject so_01=(SoapObject) sp_0.getProperty(0);
						SoapObject sp_D=(SoapObject) so_01.getProperty(1);
						
						// Any exception from here on, such as sp_D having no row table, is
						// swallowed and control falls to the final return null, so onPostExecute
						// leaves userop and the cached text unchanged.
						try{
							SoapObject sp_01=(SoapObject) sp_D.getProperty(0);
							int count_shop=sp_01.getPropertyCount();
							Log.i("list-add", ""+sp_01.toString());
							// Each OPNAME is appended with a trailing comma: rows "A" and "B" give
							// "A,B,". An empty table returns "", which onPostExecute treats the
							// same as null.
							for(int i=0;i<count_shop;i++){
								SoapObject so_shop=(SoapObject)sp_01.getProperty(i);
								String opname=so_shop.getProperty("OPNAME").toString();
								if(null!=opname||!"".equals(opname)){
									newstring+=opname+",";
								}
							}
							return newstring;
						}catch(Exception s){}
					} catch (IOException e) {
	
						e.printStackTrace();
					} catch (XmlPullParserException e) {
							e.printStackTrace();
					}
					// Reached after an IOException, an XmlPullParserException or an exception
					// swallowed by the inner catch.
					return null;
			}

			@Override
			protected void onPostExecute(String res) {
				// Both null (failed call) and "" (no rows) skip the update, so the earlier text in
				// userop and in the "newstring" preference stays as it was.
				if(res!=null&&!"".equals(res)){
					//去掉末尾的逗号
					try{res=res.substring(0,res.length()-1);
					 userop.setText(res);
					}catch(Exception n){}
					// Runs even if setText threw, storing the trimmed text; commit writes the
					// preference synchronously on the UI thread.
					sp=context.getSharedPreferences("Jiancai",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor=sp.edit();
					editor.putString("newstring", res);
					editor.commit();
				}
				
				
			}
			
		};
		// execute must be called from the UI thread; a new task object is built on every call
		// because an AsyncTask instance can run only once.
		aTask.execute();
	}
	
	/**
	 * Sends modifystring as the new operation list for the user whose id is stored under the "uid"
	 * preference, not an id from the caller, together with the three sign values from SECRET. The
	 * outcome is reported as a toast on modifyUserPass.
	 */
	public static void setUserOp(final ModifyUserPassActivity modifyUserPass,final String modifystring,final Context context){
		AsyncTask<Void, Void, String> aTask= new AsyncTask<Void, Void, String>() {
			String result;
			@Override
			protected String doInBackground(Void... arg0) {
				// Preferences are read on the background thread; a missing "uid" key sends an
				// empty string as the user id.
				sp=context.getSharedPreferences("Jiancai",Context.MODE_PRIVATE);
				String cuid=sp.getString("uid", "");
				// 新建SoapObject对象 
				String methodName="ResetUserAccessNew";
				String ss="http://tempuri.org/"+methodName;
				SoapObject soapObject=new SoapObject(PATH.NAMEPACE, methodName);
				soapObject.addProperty("uid",cuid);
				soapObject.addProperty("oplist", modifystring);
				Log.i("-----------", modifystring);
				soapObject.addProperty("sign1", SECRET.secret1);
				soapObject.addProperty("sign2", SECRET.secret2);
				soapObject.addProperty("sign3", SECRET.secret3);
				//实例化SoapSerializationEnvelop，传入的参数代表soap的协议版本号 
					SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);  
					//调用的是.Net的WebServices
					soapSerializationEnvelope.dotNet=true;
					//设置envelop的bodyout为请求的SOAPObject
					soapSerializationEnvelope.bodyOut=soapObject;
					soapSerializationEnvelope.setOutputSoapObject(soapObject);
					//实例化HttpTransportSE，参数为要访问的服务器地址
					HttpTransportSE ht = new HttpTransportSE(PATH.PATH); 
					SoapObject sp_0;
					try {
						ht.call(ss, soapSerializationEnvelope);
						//获取服务器响应返回的SoapObject  
						sp_0=(SoapObject) soapSerializationEnvelope.bodyIn;
						// Same positional walk as in LoadUserAccessByid, but only the first row is
						// read and its "info" field becomes the result; any further rows are
						// ignored.
						SoapObject so_01=(SoapObject) sp_0.getProperty(0);
						SoapObject sp_D=(SoapObject) so_01.getProperty(1);
						SoapObject sp_01=(SoapObject) sp_D.getProperty(0);
						SoapObject so_shop=(SoapObject)sp_01.getProperty(0);
						int count_shop=sp_01.getPropertyCount();
						
						result=so_shop.getProperty("info").toString();
						Log.i("list-reset", ""+sp_01.toString());
						Log.i("-reset",result);
					} catch (IOException e) {
	
						e.printStackTrace();
					} catch (XmlPullParserException e) {
							e.printStackTrace();
					}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// A null result from a failed call shows no toast at all. Only the exact text "ok"
				// counts as success; any other reply shows the failure toast.
				if(result!=null){
				if("ok".equals(result.toString())){
					// On success the reply text itself ("ok") is written under "newstring", the
					// key LoadUserAccessByid fills with the operation list.
					sp=context.getSharedPreferences("Jiancai",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor=sp.edit();
					editor.putString("newstring", result.toString());
					editor.commit();
					Toast.makeText(modifyUserPass,"成功！",Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(modifyUserPass,"失败！",Toast.LENGTH_SHORT).show();
				}
				}
			
			}
			
		};
		aTask.execute();
		
	}
	
	/**
	 * Sets status usstatus for user uid and sends the id stored under the "id" preference as
	 * upuid. On "ok" it calls notifyDataSetChanged on useradapter, which redraws from whatever
	 * data the adapter already holds, since nothing here changes that data.
	 */
	public static void setUserStatus(final String uid,final String usstatus,final Context context,final UserInfoAdapter useradapter){
		AsyncTask<Void, Void, String> aTask= new AsyncTask<Void, Void, String>() {
			String result;
			@Override
			protected String doInBackground(Void... arg0) {
				sp=context.getSharedPreferences("Jiancai",Context.MODE_PRIVATE);
				String id=sp.getString("id", "");
				// 新建SoapObject对象 
				String methodName="SetUserStatus";
				String ss="http://tempuri.org/"+methodName;
				SoapObject soapObject=new SoapObject(PATH.NAMEPACE, methodName);
				soapObject.addProperty("uid",uid);
				soapObject.addProperty("ustatus", usstatus);
				soapObject.addProperty("upuid", id);
				// Logs the target user, the new status and the acting id as one comma-joined line.
				Log.i("user status", uid+","+usstatus+","+id);
				//实例化SoapSerializationEnvelop，传入的参数代表soap的协议版本号 
					SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);  
					//调用的是.Net的WebServices
					soapSerializationEnvelope.dotNet=true;
					//设置envelop的bodyout为请求的SOAPObject
					soapSerializationEnvelope.bodyOut=soapObject;
					soapSerializationEnvelope.setOutputSoapObject(soapObject);
					//实例化HttpTransportSE，参数为要访问的服务器地址
					HttpTransportSE ht = new HttpTransportSE(PATH.PATH); 
					SoapObject sp_0;
					try {
						ht.call(ss, soapSerializationEnvelope);
						//获取服务器响应返回的SoapObject  
						sp_0=(SoapObject) soapSerializationEnvelope.bodyIn;
						SoapObject so_01=(SoapObject) sp_0.getProperty(0);
						SoapObject sp_D=(SoapObject) so_01.getProperty(1);
						SoapObject sp_01=(SoapObject) sp_D.getProperty(0);
						SoapObject so_shop=(SoapObject)sp_01.getProperty(0);
						
						result=so_shop.getProperty("info").toString();
						Log.i("left-list", ""+sp_01.toString());
						Log.i("-status",result);
					} catch (IOException e) {
	
						e.printStackTrace();
					} catch (XmlPullParserException e) {
							e.printStackTrace();
					}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if(result!=null){
				if("ok".equals(result.toString())){
					useradapter.notifyDataSetChanged();//刷新适配器
					Toast.makeText(context,"成功！",Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context,"失败！",Toast.LENGTH_SHORT).show();
				}
				}
			
			}
			
		};
		aTask.execute();
		
	}
	
	/**
	 * Fills spinner with the product class names of shop shname, led by a placeholder entry. The
	 * spinner adapter is built in onPostExecute on addShopDuct with the platform simple spinner
	 * layouts.
	 */
	public static void getClassList(final AddShopDuctActivity addShopDuct,final String shname,final Context context, 
			final ArrayAdapter<String> adapter,final Spinner spinner){
		AsyncTask<Void, Void, List<String>> aTask= new AsyncTask<Void, Void, List<String>>() {

			@Override
			protected List<String> doInBackground(Void... arg0) {
				// 新建SoapObject对象 
				String methodName="GetPClassListByShop";
				String ss="http://tempuri.org/"+methodName;
				SoapObject soapObject=new SoapObject(PATH.NAMEPACE, methodName);
				soapObject.addProperty("shname", shname);
				//实例化SoapSerializationEnvelop，传入的参数代表soap的协议版本号 
					SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);  
					//调用的是.Net的WebServices
					soapSerializationEnvelope.dotNet=true;
					//设置envelop的bodyout为请求的SOAPObject
					soapSerializationEnvelope.bodyOut=soapObject;
					soapSerializationEnvelope.setOutputSoapObject(soapObject);
					//实例化HttpTransportSE，参数为要访问的服务器地址
					HttpTransportSE ht = new HttpTransportSE(PATH.PATH); 
					SoapObject sp_0;
					List<String> puclist;
					try {
						ht.call(ss, soapSerializationEnvelope);
						//获取服务器响应返回的SoapObject  
						sp_0=(SoapObject) soapSerializationEnvelope.bodyIn;
						SoapObject so_01=(SoapObject) sp_0.getProperty(0);
						SoapObject sp_D=(SoapObject) so_01.getProperty(1);
						// Unlike the fixed walk in the update methods, an empty sp_D gives
						// count_shop 0 instead of an exception, so a shop with no classes still
						// gets a list holding only the placeholder.
						SoapObject sp_01=sp_D.getPropertyCount()>0?(SoapObject) sp_D.getProperty(0):null;
						int count_shop=sp_01!=null?sp_01.getPropertyCount():0;
						puclist=new ArrayList<String>();
						String puct;
						// The placeholder sits at index 0, so reply class i lands at index i+1;
						// with two classes the spinner shows three entries.
						puclist.add("请选择");
						for(int i=0;i<count_shop;i++){
							SoapObject so_shop=(SoapObject)sp_01.getProperty(i);
							 puct=so_shop.getProperty("PCLASS").toString();
							puclist.add(puct);
							Log.i("list-puct", ""+sp_01.toString());
							Log.i("-putc",puct);
						}
					} catch (IOException e) {
						// On a network or parse failure null is returned and the spinner keeps its
						// current adapter.
						puclist=null;
						e.printStackTrace();
					} catch (XmlPullParserException e) {
							e.printStackTrace();
							puclist=null;
					}
				return puclist;
			}

			@Override
			protected void onPostExecute(List<String> result) {
				if(result!=null){
					// This local adapter replaces whatever adapter the spinner had, so the list is
					// rebuilt on every call.
					ArrayAdapter<String> adapter=new ArrayAdapter<String>(addShopDuct,android.R.layout.simple_spinner_item,result);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(adapter);
				}
			
			}
			
		};
		aTask.execute();
	}
	
	/**
	 * Creates product duname with description dudes under class type in shop shname, always
	 * sending isv as "1" plus the three sign values. It toasts on context according to the "info"
	 * field of the first reply row.
	 */
	public static void addShopDuct(final String shname,final String type,final String duname,final String dudes,final Context context){
		AsyncTask<Void, Void, String> aTask= new AsyncTask<Void, Void, String>() {
			String result;
			@Override
			protected String doInBackground(Void... arg0) {
				// 新建SoapObject对象 
				String methodName="CreateSProductNew";
				String ss="http://tempuri.org/"+methodName;
				SoapObject soapObject=new SoapObject(PATH.NAMEPACE, methodName);
				soapObject.addProperty("shname",shname);
				soapObject.addProperty("pcl",type);
				soapObject.addProperty("prname", duname);
				soapObject.addProperty("prdes", dudes);
				soapObject.addProperty("isv", "1");
				soapObject.addProperty("sign1", SECRET.secret1);
				soapObject.addProperty("sign2", SECRET.secret2);
				soapObject.addProperty("sign3", SECRET.secret3);
				//实例化SoapSerializationEnvelop，传入的参数代表soap的协议版本号 
					SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);  
					//调用的是.Net的WebServices
					soapSerializationEnvelope.dotNet=true;
					//设置envelop的bodyout为请求的SOAPObject
					soapSerializationEnvelope.bodyOut=soapObject;
					soapSerializationEnvelope.setOutputSoapObject(soapObject);
					//实例化HttpTransportSE，参数为要访问的服务器地址
					HttpTransportSE ht = new HttpTransportSE(PATH.PATH); 
					SoapObject sp_0;
					try {
						ht.call(ss, soapSerializationEnvelope);
						//获取服务器响应返回的SoapObject  
						sp_0=(SoapObject) soapSerializationEnvelope.bodyIn;
						SoapObject so_01=(SoapObject) sp_0.getProperty(0);
						SoapObject sp_D=(SoapObject) so_01.getProperty(1);
						SoapObject sp_01=(SoapObject) sp_D.getProperty(0);
						SoapObject so_shop=(SoapObject)sp_01.getProperty(0);
						
						result=so_shop.getProperty("info").toString();
						Log.i("-stat",result);
					} catch (IOException e) {
	
						e.printStackTrace();
					} catch (XmlPullParserException e) {
							e.printStackTrace();
					}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// A failed call (null) shows no toast; "ok" is the only value treated as success.
				if(result!=null){
				if("ok".equals(result.toString())){
					Toast.makeText(context,"成功！",Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context,"失败！",Toast.LENGTH_SHORT).show();
				}
				}
			
			}
			
		};
		aTask.execute();
	}
	
	/**
	 * Renames product oldame in class type of shop shname to newname and sets its description to
	 * proddesc, with the sign values attached. The reply is only logged and onPostExecute does
	 * nothing, so callers get no result or notice.
	 */
	public static void updateShopDuct(final String shname, final String type,final String oldame,final String newname,final String proddesc,final Context context){
		AsyncTask<Void, Void, String> aTask= new AsyncTask<Void, Void, String>() {
			String result;
			@Override
			protected String doInBackground(Void... arg0) {
				// 新建SoapObject对象 
				String methodName="UpdateSProductInfoNew";
				String ss="http://tempuri.org/"+methodName;
				SoapObject soapObject=new SoapObject(PATH.NAMEPACE, methodName);
				soapObject.addProperty("shname",shname);
				soapObject.addProperty("pcl",type);
				soapObject.addProperty("prname", oldame);
				soapObject.addProperty("nprname", newname);
				soapObject.addProperty("nprdes", proddesc);
				soapObject.addProperty("sign1", SECRET.secret1);
				soapObject.addProperty("sign2", SECRET.secret2);
				soapObject.addProperty("sign3", SECRET.secret3);
				
					SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);  
					//调用的是.Net的WebServices
					soapSerializationEnvelope.dotNet=true;
					//设置envelop的bodyout为请求的SOAPObject
					soapSerializationEnvelope.bodyOut=soapObject;
					soapSerializationEnvelope.setOutputSoapObject(soapObject);
					//实例化HttpTransportSE，参数为要访问的服务器地址
					HttpTransportSE ht = new HttpTransportSE(PATH.PATH); 
					SoapObject sp_0;
					try {
						ht.call(ss, soapSerializationEnvelope);
						//获取服务器响应返回的SoapObject  
						sp_0=(SoapObject) soapSerializationEnvelope.bodyIn;
						SoapObject so_01=(SoapObject) sp_0.getProperty(0);
						SoapObject sp_D=(SoapObject) so_01.getProperty(1);
						SoapObject sp_01=(SoapObject) sp_D.getProperty(0);
						SoapObject so_shop=(SoapObject)sp_01.getProperty(0);
						
						// Here the whole first row is turned into text instead of reading its
						// "info" field.
						result=so_shop.toString();
						Log.i("-update_info",result);
					} catch (IOException e) {
	
						e.printStackTrace();
					} catch (XmlPullParserException e) {
							e.printStackTrace();
					}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				
			
			}
			
		};
		aTask.execute();
	}
	
	/**
	 * Sends feature names tz and descriptions des for product duname as the ftnamelist and
	 * ftdeslist fields of CreateProdFeatureNew. The first row's "info" value is only logged,
	 * because onPostExecute is empty.
	 */
	public static void addProdFeature(final String shname,final String type,final String duname,final String tz,final String des,final Context context){
		AsyncTask<Void, Void, String> aTask= new AsyncTask<Void, Void, String>() {
			String result;
			@Override
			protected String doInBackground(Void... arg0) {
				// 新建SoapObject对象 
				String methodName="CreateProdFeatureNew";
				String ss="http://tempuri.org/"+methodName;
				SoapObject soapObject=new SoapObject(PATH.NAMEPACE, methodName);
				soapObject.addProperty("shname",shname);
				soapObject.addProperty("pcl",type);
				soapObject.addProperty("prname", duname);
				soapObject.addProperty("ftnamelist", tz);
				soapObject.addProperty("ftdeslist", des);
				soapObject.addProperty("sign1", SECRET.secret1);
				soapObject.addProperty("sign2", SECRET.secret2);
				soapObject.addProperty("sign3", SECRET.secret3);
				//实例化SoapSerializationEnvelop，传入的参数代表soap的协议版本号 
					SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);  
					//调用的是.Net的WebServices
					soapSerializationEnvelope.dotNet=true;
					//设置envelop的bodyout为请求的SOAPObject
					soapSerializationEnvelope.bodyOut=soapObject;
					soapSerializationEnvelope.setOutputSoapObject(soapObject);
					//实例化HttpTransportSE，参数为要访问的服务器地址
					HttpTransportSE ht = new HttpTransportSE(PATH.PATH); 
					SoapObject sp_0;
					try {
						ht.call(ss, soapSerializationEnvelope);
						//获取服务器响应返回的SoapObject  
						sp_0=(SoapObject) soapSerializationEnvelope.bodyIn;
						SoapObject so_01=(SoapObject) sp_0.getProperty(0);
						SoapObject sp_D=(SoapObject) so_01.getProperty(1);
						SoapObject sp_01=(SoapObject) sp_D.getProperty(0);
						SoapObject so_shop=(SoapObject)sp_01.getProperty(0);
						
						result=so_shop.getProperty("info").toString();
						Log.i("-prod",result);
					} catch (IOException e) {
	
						e.printStackTrace();
					} catch (XmlPullParserException e) {
							e.printStackTrace();
					}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				
			
			}
			
		};
		aTask.execute();
	}
	
	/**
	 * Takes the same request fields as addProdFeature but calls ResetProdFeatureNew; the reply's
	 * "info" is only logged and nothing reaches the caller or the UI.
	 */
	public static void motifyProdFeature(final String shname,final String type,final String duname,final String tz,final String des,final Context context){
		AsyncTask<Void, Void, String> aTask= new AsyncTask<Void, Void, String>() {
			String result;
			@Override
			protected String doInBackground(Void... arg0) {
				// 新建SoapObject对象 
				String methodName="ResetProdFeatureNew";
				String ss="http://tempuri.org/"+methodName;
				SoapObject soapObject=new SoapObject(PATH.NAMEPACE, methodName);
				soapObject.addProperty("shname",shname);
				soapObject.addProperty("pcl",type);
				soapObject.addProperty("prname", duname);
				soapObject.addProperty("ftnamelist", tz);
				soapObject.addProperty("ftdeslist", des);
				soapObject.addProperty("sign1", SECRET.secret1);
				soapObject.addProperty("sign2", SECRET.secret2);
				soapObject.addProperty("sign3", SECRET.secret3);
				//实例化SoapSerializationEnvelop，传入的参数代表soap的协议版本号 
					SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);  
					//调用的是.Net的WebServices
					soapSerializationEnvelope.dotNet=true;
					//设置envelop的bodyout为请求的SOAPObject
					soapSerializationEnvelope.bodyOut=soapObject;
					soapSerializationEnvelope.setOutputSoapObject(soapObject);
					//实例化HttpTransportSE，参数为要访问的服务器地址
					HttpTransportSE ht = new HttpTransportSE(PATH.PATH); 
					SoapObject sp_0;
					try {
						ht.call(ss, soapSerializationEnvelope);
						//获取服务器响应返回的SoapObject  
						sp_0=(SoapObject) soapSerializationEnvelope.bodyIn;
						SoapObject so_01=(SoapObject) sp_0.getProperty(0);
						SoapObject sp_D=(SoapObject) so_01.getProperty(1);
						SoapObject sp_01=(SoapObject) sp_D.getProperty(0);
						SoapObject so_shop=(SoapObject)sp_01.getProperty(0);
						
						result=so_shop.getProperty("info").toString();
						Log.i("list-reprod", ""+sp_01.toString());
						Log.i("-reprod",result);
					} catch (IOException e) {
	
						e.printStackTrace();
					} catch (XmlPullParserException e) {
							e.printStackTrace();
					}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				
			
			}
			
		};
		aTask.execute();
	}
	
	/**
	 * Loads the feature rows of product duname in class type of shop shname into a fresh list and
	 * shows them in lv through a new ShopProdAdapter built on context in onPostExecute.
	 */
	public static void getProdFeature(final String shname,final String type,final String duname,final Context context,final ShopProdAdapter myadapter,final ListView lv) {
		AsyncTask<Void, Void, List<ProdFeatureTo>> aTask= new AsyncTask<Void, Void, List<ProdFeatureTo>>() {
			 // Held on the task object; it ends as a new list after a reply, or as null after a
			 // network or parse error.
			 List<ProdFeatureTo> prodlist;
			@Override
			protected List<ProdFeatureTo> doInBackground(Void... arg0) {
				// 新建SoapObject对象 
				String methodName="GetProdFeatureBySProduct";
				String ss="http://tempuri.org/"+methodName;
				SoapObject soapObject=new SoapObject(PATH.NAMEPACE, methodName);
				soapObject.addProperty("shname", shname);
				soapObject.addProperty("pcl",type);
				soapObject.addProperty("prname", duname);
				
				//实例化SoapSerializationEnvelop，传入的参数代表soap的协议版本号 
					SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);  
					//调用的是.Net的WebServices
					soapSerializationEnvelope.dotNet=true;
					//设置envelop的bodyout为请求的SOAPObject
					soapSerializationEnvelope.bodyOut=soapObject;
					soapSerializationEnvelope.setOutputSoapObject(soapObject);
					//实例化HttpTransportSE，参数为要访问的服务器地址
					HttpTransportSE ht = new HttpTransportSE(PATH.PATH); 
					SoapObject sp_0;
					
					try {
						ht.call(ss, soapSerializationEnvelope);
						//获取服务器响应返回的SoapObject  
						sp_0=(SoapObject) soapSerializationEnvelope.bodyIn;
						SoapObject so_01=(SoapObject) sp_0.getProperty(0);
						SoapObject sp_D=(SoapObject) so_01.getProperty(1);
						// A reply with no row table gives an empty list, so lv receives an adapter
						// with no rows instead of keeping its old one.
						SoapObject sp_01=sp_D.getPropertyCount()>0?(SoapObject) sp_D.getProperty(0):null;
						int count_shop=sp_01!=null?sp_01.getPropertyCount():0;
						prodlist=new ArrayList<ProdFeatureTo>();
						for(int i=0;i<count_shop;i++){
							SoapObject so_shop=(SoapObject)sp_01.getProperty(i);
							ProdFeatureTo pt=new ProdFeatureTo();
							
							// A row missing any of the five fields throws inside this try and is
							// skipped. With three rows where the second lacks FEATUREDES, the list
							// holds two entries.
							try{
								 pt.setShopname(so_shop.getProperty("SHOPNAME").toString());
								 pt.setPclass(so_shop.getProperty("PCLASS").toString());
								 pt.setProdname(so_shop.getProperty("PRODUCTNAME").toString());
								 pt.setFeaturename(so_shop.getProperty("FEATURENAME").toString());
								 pt.setFeaturedesc(so_shop.getProperty("FEATUREDES").toString());
								 Log.i("shname",so_shop.getProperty("SHOPNAME").toString());
								 prodlist.add(pt);
							 }catch(Exception t){}
							
							
						}
					} catch (IOException e) {
						prodlist=null;
						e.printStackTrace();
					} catch (XmlPullParserException e) {
							e.printStackTrace();
							prodlist=null;
					}
				return prodlist;
			}

			@Override
			protected void onPostExecute(List<ProdFeatureTo> result) {
				if(result!=null){
					for(int i=0;i<result.size();i++){
						Log.i("result", result.get(i).getFeaturename());
					}
					// The new adapter replaces whatever lv showed; it receives result both through
					// its constructor and through setList.
					ShopProdAdapter myadapter1=new ShopProdAdapter(context,result);
					myadapter1.setList(result);
					 lv.setAdapter(myadapter1);
				}
			
			}
			
		};
		aTask.execute();
	}
	
	/**
	 * Works like the overload above but writes the rows into the caller's prodlist, which is
	 * cleared and refilled on the background thread, and shows them in dectlistview through a new
	 * ShopReprodAdapter. A caller holding prodlist sees its contents change before onPostExecute
	 * runs.
	 */
	public static void getProdFeature(final String shname,final String type,final String name,final Context context,final ShopReprodAdapter myadapter,final ListView dectlistview,final List<ProdFeatureTo> prodlist) {
		AsyncTask<Void, Void, List<ProdFeatureTo>> aTask= new AsyncTask<Void, Void, List<ProdFeatureTo>>() {
			
			@Override
			protected List<ProdFeatureTo> doInBackground(Void... arg0) {
				// 新建SoapObject对象 
				String methodName="GetProdFeatureBySProduct";
				String ss="http://tempuri.org/"+methodName;
				SoapObject soapObject=new SoapObject(PATH.NAMEPACE, methodName);
				soapObject.addProperty("shname", shname);
				soapObject.addProperty("pcl",type);
				soapObject.addProperty("prname", name);
				
				//实例化SoapSerializationEnvelop，传入的参数代表soap的协议版本号 
					SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);  
					//调用的是.Net的WebServices
					soapSerializationEnvelope.dotNet=true;
					//设置envelop的bodyout为请求的SOAPObject
					soapSerializationEnvelope.bodyOut=soapObject;
					soapSerializationEnvelope.setOutputSoapObject(soapObject);
					//实例化HttpTransportSE，参数为要访问的服务器地址
					HttpTransportSE ht = new HttpTransportSE(PATH.PATH); 
					SoapObject sp_0;
					
					try {
						ht.call(ss, soapSerializationEnvelope);
						//获取服务器响应返回的SoapObject  
						sp_0=(SoapObject) soapSerializationEnvelope.bodyIn;
						SoapObject so_01=(SoapObject) sp_0.getProperty(0);
						SoapObject sp_D=(SoapObject) so_01.getProperty(1);
						// cc is the number of children of sp_D; zero means the reply carries no
						// row table.
						int cc=sp_D.getPropertyCount();
						Log.i("tezhang", cc+"");
						// Outcomes: with cc 0, null is returned and prodlist is untouched. With a
						// table of zero rows, prodlist is cleared, control falls out of the if,
						// null is returned and the list view is not updated. With one or more
						// rows, prodlist itself is returned.
						if(cc>0){
							SoapObject sp_01=(SoapObject) sp_D.getProperty(0);
							int count_shop=sp_01.getPropertyCount();
							Log.i("tezhang2", count_shop+"");
							prodlist.clear();
							if(count_shop>0){
							for(int i=0;i<count_shop;i++){
								SoapObject so_shop=(SoapObject)sp_01.getProperty(i);
								ProdFeatureTo pt=new ProdFeatureTo();
								
								try{
									 pt.setShopname(so_shop.getProperty("SHOPNAME").toString());
									 pt.setPclass(so_shop.getProperty("PCLASS").toString());
									 pt.setProdname(so_shop.getProperty("PRODUCTNAME").toString());
									 pt.setFeaturename(so_shop.getProperty("FEATURENAME").toString());
									 pt.setFeaturedesc(so_shop.getProperty("FEATUREDES").toString());
									 Log.i("shname",so_shop.getProperty("SHOPNAME").toString());
									 prodlist.add(pt);
								 }catch(Exception t){}
								
								
							}
							// The returned object is the caller's own list, so the adapter built
							// in onPostExecute shares it with the caller.
							return prodlist;
						} }
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
							e.printStackTrace();
							
					}
				return null;
			}

			@Override
			protected void onPostExecute(List<ProdFeatureTo> result) {
				if(result!=null){
					for(int i=0;i<result.size();i++){
						Log.i("result", result.get(i).getFeaturename());
						Log.i("result_desc", result.get(i).getFeaturedesc());
					}
					ShopReprodAdapter myadapter1=new ShopReprodAdapter(context,result);
					myadapter1.setList(result);
					 dectlistview.setAdapter(myadapter1);
				}
			
			}
			
		};
		aTask.execute();
	}
	
	
	
	
	
	// 同步查询，需在非主线程调用；出错时返回null
	public static Boolean isHasAccess(final String id,final String access){
				// 新建SoapObject对象 
				String methodName="LoadUserAccessByUserID";
				// Sends the same LoadUserAccessByUserID request as LoadUserAccessByid, but
				// searches the returned names for access instead of joining them.
				String ss="http://tempuri.org/"+methodName;
				SoapObject soapObject=new SoapObject(PATH.NAMEPACE, methodName);
				soapObject.addProperty("uid", id);
				Log.i("uid------", id);
				//实例化SoapSerializationEnvelop，传入的参数代表soap的协议版本号 
					SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);  
					//调用的是.Net的WebServices
					soapSerializationEnvelope.dotNet=true;
					//设置envelop的bodyout为请求的SOAPObject
					soapSerializationEnvelope.bodyOut=soapObject;
					soapSerializationEnvelope.setOutputSoapObject(soapObject);
					//实例化HttpTransportSE，参数为要访问的服务器地址
					HttpTransportSE ht = new HttpTransportSE(PATH.PATH); 
					SoapObject sp_0;
					// Starts false, so a user whose table has zero rows gets false, not null.
					boolean ishas=false;
					try {
						ht.call(ss, soapSerializationEnvelope);
						//获取服务器响应返回的SoapObject  
						sp_0=(SoapObject) soapSerializationEnvelope.bodyIn;
						SoapObject so_01=(SoapObject) sp_0.getProperty(0);
						SoapObject sp_D=(SoapObject) so_01.getProperty(1);
						
						// Once sp_01 is read, this try always returns true or false. The null at
						// the end is reached only after a network or parse error, or an exception
						// in here such as a reply without a row table.
						try{
							SoapObject sp_01=(SoapObject) sp_D.getProperty(0);
							int count_shop=sp_01.getPropertyCount();
							Log.i("list-add", ""+sp_01.toString());
							for(int i=0;i<count_shop;i++){
								SoapObject so_shop=(SoapObject)sp_01.getProperty(i);
								// Names are trimmed before an exact, case-sensitive equals, so "
								// read " matches access "read" but "Read" does not; access itself
								// is not trimmed.
								String opname=so_shop.getProperty("OPNAME").toString().trim();
								if(null!=opname||!"".equals(opname)){
									if(opname.equals(access)){
										ishas=true;
										// Stops at the first match, so repeated names do not
										// change the result.
										break;
									}
								}
							}
							if(ishas==true){
								return true;
							}else if(ishas==false){
								return false;
							}
						
						}catch(Exception s){}
					} catch (IOException e) {
	
						e.printStackTrace();
					} catch (XmlPullParserException e) {
							e.printStackTrace();
					}
					return null;
	}
}
