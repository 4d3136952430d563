/*
 * Wraps the shop back end's SOAP web service for user and product data. Every method builds a
 * SoapObject request with named parameters, sends it through HttpTransportSE in a .NET-style VER10
 * envelope, and walks the reply by fixed property positions into UserInfoTo or ShopDuctTo objects.
 * Three methods block the calling thread and return or fill their results directly. The rest wrap
 * the call in an AsyncTask: doInBackground does the network work, and onPostExecute, on the UI
 * thread, updates a ListView, the caller's list or a Toast. The static sp field and the private
 * "Jiancai" preferences file carry state between calls: the ID-based getAllUserInfo saves
 * "shopname", which the Context-based getAllUserInfo reads, and AddNewUser saves "cuid", which
 * setUserOp reads, so each pair must run in that order.
 */
package com.telrilio.jiancai.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.telrilio.jiancai.activity.AddUserActivity;
import com.telrilio.jiancai.activity.shop.ShopMagActivity;
import com.telrilio.jiancai.adapter.ShopInfoAdapter;
import com.telrilio.jiancai.adapter.UserInfoAdapter;
import com.telrilio.jiancai.entity.ShopDuctTo;
import com.telrilio.jiancai.entity.UserInfoTo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only static members and is used without creating an instance.
 */
public class UserManage {
	/**
	 * Shared handle to the "Jiancai" preferences file. Several methods reassign it from their own
	 * Context just before use, so it holds whatever the most recent call stored.
	 */
	public static SharedPreferences sp;

	// 从后台获取用户信息
	public static UserInfoTo getUserInfo(String id) {
		// Blocks the calling thread for one GetUserInfoByUserID round trip, so it must not run on
		// the Android UI thread. Returns a filled UserInfoTo when the reply's first data field is
		// numeric. Returns null when that field is not numeric, or when the call or parsing throws
		// IOException or XmlPullParserException. Other runtime exceptions, such as a
		// ClassCastException from an unexpected reply shape, are not caught and reach the caller.
		UserInfoTo UserInfo = new UserInfoTo();
		String methodname = "GetUserInfoByUserID";
		String action = "http://tempuri.org/GetUserInfoByUserID";
		// PATH.NAMEPACE and PATH.PATH supply the namespace and endpoint used by every request in
		// this class. The action string is sent as the SOAP action together with this method name.
		SoapObject request = new SoapObject(PATH.NAMEPACE, methodname);
		request.addProperty("uid", id);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = request;
		// dotNet makes ksoap2 serialize the parameters in the form a .NET service expects. bodyOut
		// and setOutputSoapObject both set the same outgoing body.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE ht = new HttpTransportSE(PATH.PATH);

		try {
			ht.call(action, envelope);
			// The reply is navigated by position: the body, its first property, that object's
			// second property, then two more levels of first properties. This lands on the record
			// whose fields are read by name below. A different reply layout breaks these casts.
			SoapObject result = (SoapObject) envelope.bodyIn;
			SoapObject detail = (SoapObject) result.getProperty(0);
			SoapObject userInfo = (SoapObject) detail.getProperty(1);
			SoapObject ErrContain = (SoapObject) userInfo.getProperty(0);
			SoapObject data = (SoapObject) ErrContain.getProperty(0);
			String userinfo = data.getProperty(0).toString();
			Log.i("info_----info", userinfo);
			// The first field is tested against [0-9]*, so a value such as "37" leads to the full
			// copy below and any other text returns null. The star also lets an empty string pass.
			Pattern pattern=Pattern.compile("[0-9]*"); 
			boolean b= pattern.matcher(userinfo).matches(); //判断是否接到的是用户id
			if(b){
				// Fields are read with toString(), and none is given a default here, unlike
				// PRODUCTDES in getShopInfo.
				UserInfo.setUSERID(data.getProperty("USERID").toString());
				UserInfo.setUSERNAME(data.getProperty("USERNAME").toString());
				UserInfo.setUSERPWD(data.getProperty("USERPWD").toString());
				UserInfo.setSHOWNAME(data.getProperty("SHOWNAME").toString());
				UserInfo.setUSERSTATUS(data.getProperty("USERSTATUS").toString());
				UserInfo.setCREATEUSERID(data.getProperty("CREATEUSERID").toString());
				UserInfo.setCREATETIME(data.getProperty("CREATETIME").toString());
				UserInfo.setUPDATEUSERID(data.getProperty("UPDATEUSERID").toString());
				UserInfo.setUPDATETIME(data.getProperty("UPDATETIME").toString());
				UserInfo.setSHOPNAME(data.getProperty("SHOPNAME").toString());
				UserInfo.setUSERROLE(data.getProperty("USERROLE").toString());
				UserInfo.setUSERMEMO(data.getProperty("USERMEMO").toString());
				return UserInfo;
			}else{
				return null;
			}
			
		} catch (IOException | XmlPullParserException e) {
			e.printStackTrace();
		}

		// Reached only after one of the caught exceptions.
		return null;

	}

	// 从后台获取所有用户名
	public static List<UserInfoTo> getAllUserName(String shopname) {
		// Blocking call that returns the users of the named shop as a new list. It returns null on
		// IOException or XmlPullParserException, so callers must check for null before using the
		// result.
		final List<UserInfoTo> user = new ArrayList<UserInfoTo>();
		final String shname = shopname;
		String methodname = "LoadAllUserInfoByShopName";
		String action = "http://tempuri.org/LoadAllUserInfoByShopName";
		SoapObject request = new SoapObject(PATH.NAMEPACE, methodname);
		request.addProperty("shname", shname);
		// odstr is sent as "SHOWNAME". The async loaders further down differ from one another only
		// in sending "USERSTATUS" or "CREATETIME" here.
		request.addProperty("odstr", "SHOWNAME");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE ht = new HttpTransportSE(PATH.PATH);

		user.clear();
		try {
			ht.call(action, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;
			SoapObject detail = (SoapObject) result.getProperty(0);
			SoapObject user1 = (SoapObject) detail.getProperty(1);
			SoapObject user2 = (SoapObject) user1.getProperty(0);
			// count is the number of user records under the list node, and the loop reads each
			// one. user3, the first record, is used only to log its field count.
			int count = user2.getPropertyCount();
			SoapObject user3 = (SoapObject) user2.getProperty(0);
			Log.i("list", "" + user3.getPropertyCount());

			for (int i = 0; i < count; i++) {
				SoapObject user4 = (SoapObject) user2.getProperty(i);
				UserInfoTo ui = new UserInfoTo();
				// Prefixing with "" converts each property through string concatenation. A null
				// value therefore becomes the text "null" rather than throwing, as toString()
				// would.
				ui.setUSERID("" + user4.getProperty("USERID"));
				ui.setUSERNAME("" + user4.getProperty("USERNAME"));
				ui.setUSERPWD("" + user4.getProperty("USERPWD"));
				ui.setSHOWNAME("" + user4.getProperty("SHOWNAME"));
				ui.setUSERROLE("" + user4.getProperty("USERROLE"));
				ui.setUSERMEMO("" + user4.getProperty("USERMEMO"));
				ui.setUSERSTATUS("" + user4.getProperty("USERSTATUS"));
				ui.setCREATEUSERID("" + user4.getProperty("CREATEUSERID"));
				ui.setCREATETIME("" + user4.getProperty("CREATETIME"));
				ui.setUPDATEUSERID("" + user4.getProperty("UPDATEUSERID"));
				ui.setUPDATETIME("" + user4.getProperty("UPDATETIME"));
				ui.setSHOPNAME("" + user4.getProperty("SHOPNAME"));
				user.add(ui);
			}
		} catch (IOException | XmlPullParserException e) {
			e.printStackTrace();
			// Failure yields null rather than an empty list.
			return null;
		}

		return user;
	}

	// 从后台获取店铺用户信息
	public static void getAllUserInfo(Context ctx, final List<UserInfoTo> userlist,
			String id) {
		// Blocking variant that fills the caller's userlist in place for the shop name saved under
		// "shopname" by the ID-based getAllUserInfo. If nothing was saved yet, the request goes
		// out with an empty shop name.
		sp = ctx.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		final String shname = sp.getString("shopname", "");
		String methodname = "LoadAllUserInfoByShopName";
		String action = "http://tempuri.org/LoadAllUserInfoByShopName";
		SoapObject request = new SoapObject(PATH.NAMEPACE, methodname);
		request.addProperty("shname", shname);
		request.addProperty("odstr", "SHOWNAME");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE ht = new HttpTransportSE(PATH.PATH);

		try {
			ht.call(action, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;
			SoapObject detail = (SoapObject) result.getProperty(0);
			SoapObject user1 = (SoapObject) detail.getProperty(1);
			SoapObject user2 = (SoapObject) user1.getProperty(0);
			int count = user2.getPropertyCount();
			SoapObject user3 = (SoapObject) user2.getProperty(0);
			Log.i("list", "" + user3.getPropertyCount());
			// The list is cleared only after the reply has been navigated. A failed network call
			// or parse therefore leaves the caller's previous contents untouched.
			userlist.clear();

			for (int i = 0; i < count; i++) {
				SoapObject user4 = (SoapObject) user2.getProperty(i);
				UserInfoTo ui = new UserInfoTo();
				ui.setUSERID("" + user4.getProperty("USERID"));
				ui.setUSERNAME("" + user4.getProperty("USERNAME"));
				ui.setUSERPWD("" + user4.getProperty("USERPWD"));
				ui.setSHOWNAME("" + user4.getProperty("SHOWNAME"));
				ui.setUSERSTATUS("" + user4.getProperty("USERSTATUS"));
				ui.setCREATEUSERID("" + user4.getProperty("CREATEUSERID"));
				ui.setCREATETIME("" + user4.getProperty("CREATETIME"));
				ui.setUPDATEUSERID("" + user4.getProperty("UPDATEUSERID"));
				ui.setUPDATETIME("" + user4.getProperty("UPDATETIME"));
				ui.setSHOPNAME("" + user4.getProperty("SHOPNAME"));
				userlist.add(ui);
			}
		} catch (IOException | XmlPullParserException e) {
			// Failure is only logged. The caller can notice it only because the list is unchanged.
			e.printStackTrace();
		}
	}
	
	// 从后台获取店铺用户信息 AsyncTask
		public static void getAllUserInfo(final ShopMagActivity shopMagActivity,
				final UserInfoAdapter useradapter, final List<UserInfoTo> userlist,
				final ListView lv2, final String id, final Context ctx) {
			// Runs two requests in sequence on a background thread. First, GetUserInfoByUserID
			// learns the shop name for id and saves it under "shopname" for the Context-based
			// getAllUserInfo. Then LoadAllUserInfoByShopName loads that shop's users.
			// onPostExecute then replaces userlist and lv2's adapter on the UI thread.
			AsyncTask<Void, Void, List<UserInfoTo>> aTask = new AsyncTask<Void, Void, List<UserInfoTo>>() {

				@Override
				protected List<UserInfoTo> doInBackground(Void... arg0) {
					// Stays empty if the lookup fails or returns non-numeric data. In that case
					// the list request below still runs, with an empty shop name.
					String shname = "";
					sp = ctx.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
					// 通过账号id获取店铺名
					String methodname = "GetUserInfoByUserID";
					String action = "http://tempuri.org/GetUserInfoByUserID";
					SoapObject request = new SoapObject(PATH.NAMEPACE, methodname);
					request.addProperty("uid", id);
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER10);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					HttpTransportSE ht = new HttpTransportSE(PATH.PATH);

					try {
						ht.call(action, envelope);
						SoapObject result = (SoapObject) envelope.bodyIn;
						SoapObject detail = (SoapObject) result.getProperty(0);
						SoapObject userInfo = (SoapObject) detail.getProperty(1);
						SoapObject ErrContain = (SoapObject) userInfo.getProperty(0);
						SoapObject data = (SoapObject) ErrContain.getProperty(0);
						String userinfo = data.getProperty(0).toString();
						Log.i("info_----info", userinfo);
						Pattern pattern=Pattern.compile("[0-9]*"); 
						boolean b= pattern.matcher(userinfo).matches(); //判断是否接到的是用户id
						// Only a numeric first field counts as a real user record. Its SHOPNAME is
						// then saved with commit(), which writes synchronously; this is acceptable
						// because doInBackground runs off the UI thread.
						if(b){
							shname = data.getProperty("SHOPNAME").toString();
							// 将店铺名保存到Sharedpreferences
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("shopname", shname);
							editor.commit();
						}
						
					} catch (IOException | XmlPullParserException e) {
						e.printStackTrace();
					}
					
					String methodname1 = "LoadAllUserInfoByShopName";
					String action1 = "http://tempuri.org/LoadAllUserInfoByShopName";
					SoapObject request1 = new SoapObject(PATH.NAMEPACE, methodname1);
					request1.addProperty("shname", shname);
					request1.addProperty("odstr", "SHOWNAME");
					SoapSerializationEnvelope envelope1 = new SoapSerializationEnvelope(
							SoapEnvelope.VER10);
					envelope1.bodyOut = request1;
					envelope1.dotNet = true;
					envelope1.setOutputSoapObject(request1);
					HttpTransportSE ht1 = new HttpTransportSE(PATH.PATH);
					// Stays null on failure, so onPostExecute leaves both the list and the
					// ListView as they were.
					List<UserInfoTo> response1 = null;
					try {
						ht1.call(action1, envelope1);
						SoapObject result = (SoapObject) envelope1.bodyIn;
						SoapObject detail = (SoapObject) result.getProperty(0);
						SoapObject user1 = (SoapObject) detail.getProperty(1);
						SoapObject user2 = (SoapObject) user1.getProperty(0);
						int count = user2.getPropertyCount();
						SoapObject user3 = (SoapObject) user2.getProperty(0);
						Log.i("list", "" + user3.getPropertyCount());
						// Records are collected into a fresh list rather than userlist, so the
						// caller's list is only touched in onPostExecute on the UI thread.
						List<UserInfoTo> fresh = new ArrayList<UserInfoTo>();
						for (int i = 0; i < count; i++) {
							SoapObject user4 = (SoapObject) user2.getProperty(i);
							UserInfoTo ui = new UserInfoTo();
							ui.setUSERID("" + user4.getProperty("USERID"));
							ui.setUSERNAME("" + user4.getProperty("USERNAME"));
							ui.setUSERPWD("" + user4.getProperty("USERPWD"));
							ui.setSHOWNAME("" + user4.getProperty("SHOWNAME"));
							ui.setUSERSTATUS("" + user4.getProperty("USERSTATUS"));
							ui.setCREATEUSERID("" + user4.getProperty("CREATEUSERID"));
							ui.setCREATETIME("" + user4.getProperty("CREATETIME"));
							ui.setUPDATEUSERID("" + user4.getProperty("UPDATEUSERID"));
							ui.setUPDATETIME("" + user4.getProperty("UPDATETIME"));
							ui.setSHOPNAME("" + user4.getProperty("SHOPNAME"));
							fresh.add(ui);
						}
						response1 = fresh;
					} catch (IOException | XmlPullParserException e) {
						e.printStackTrace();
						response1 = null;
					}
					
					return response1;

				}

				@Override
				protected void onPostExecute(List<UserInfoTo> result) {
					super.onPostExecute(result);
					// A null result from a failed request changes nothing on screen. Otherwise
					// userlist is refilled with the same records, and a new UserInfoAdapter over
					// result is attached to lv2, replacing any adapter it had.
					if (result != null) {
						userlist.clear();
						userlist.addAll(result);
						UserInfoAdapter useradapter = new UserInfoAdapter(
								shopMagActivity, result);
						useradapter.setList(result);
						lv2.setAdapter(useradapter);
					}
				}

			};
			// execute() returns at once. The list and ListView change later, when onPostExecute
			// runs.
			aTask.execute();
		}
	
	// 从后台获取店铺用户信息 AsyncTask
	public static void getAllUserInfo(final ShopMagActivity shopMagActivity,
			final UserInfoAdapter useradapter, final String shname,
			final List<UserInfoTo> userlist2, final ListView lv2) {
		// Same background load as the previous method, but for a shop name the caller already
		// knows. It skips the ID lookup and leaves preferences untouched. Results reach userlist2
		// and lv2 only in onPostExecute.
		AsyncTask<Void, Void, List<UserInfoTo>> aTask = new AsyncTask<Void, Void, List<UserInfoTo>>() {

			@Override
			protected List<UserInfoTo> doInBackground(Void... arg0) {
				String methodname = "LoadAllUserInfoByShopName";
				String action = "http://tempuri.org/LoadAllUserInfoByShopName";
				SoapObject request = new SoapObject(PATH.NAMEPACE, methodname);
				request.addProperty("shname", shname);
				request.addProperty("odstr", "SHOWNAME");
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER10);
				envelope.bodyOut = request;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE ht = new HttpTransportSE(PATH.PATH);
				List<UserInfoTo> response = null;
				try {
					ht.call(action, envelope);
					SoapObject result = (SoapObject) envelope.bodyIn;
					SoapObject detail = (SoapObject) result.getProperty(0);
					SoapObject user1 = (SoapObject) detail.getProperty(1);
					SoapObject user2 = (SoapObject) user1.getProperty(0);
					int count = user2.getPropertyCount();
					SoapObject user3 = (SoapObject) user2.getProperty(0);
					Log.i("list", "" + user3.getPropertyCount());
					List<UserInfoTo> fresh = new ArrayList<UserInfoTo>();
					for (int i = 0; i < count; i++) {
						SoapObject user4 = (SoapObject) user2.getProperty(i);
						UserInfoTo ui = new UserInfoTo();
						ui.setUSERID("" + user4.getProperty("USERID"));
						ui.setUSERNAME("" + user4.getProperty("USERNAME"));
						ui.setUSERPWD("" + user4.getProperty("USERPWD"));
						ui.setSHOWNAME("" + user4.getProperty("SHOWNAME"));
						ui.setUSERSTATUS("" + user4.getProperty("USERSTATUS"));
						ui.setCREATEUSERID("" + user4.getProperty("CREATEUSERID"));
						ui.setCREATETIME("" + user4.getProperty("CREATETIME"));
						ui.setUPDATEUSERID("" + user4.getProperty("UPDATEUSERID"));
						ui.setUPDATETIME("" + user4.getProperty("UPDATETIME"));
						ui.setSHOPNAME("" + user4.getProperty("SHOPNAME"));
						fresh.add(ui);
					}
					response = fresh;
				} catch (IOException | XmlPullParserException e) {
					e.printStackTrace();
					response = null;
				}
				return response;

			}

			@Override
			protected void onPostExecute(List<UserInfoTo> result) {
				super.onPostExecute(result);
				// On success, userlist2 holds the same records in the same order as the list given
				// to the new adapter.
				if (result != null) {
					userlist2.clear();
					userlist2.addAll(result);
					UserInfoAdapter useradapter = new UserInfoAdapter(
							shopMagActivity, result);
					useradapter.setList(result);
					lv2.setAdapter(useradapter);
				}
			}

		};
		aTask.execute();
	}
	
	// 从后台获取店铺用户信息（按状态） AsyncTask
		public static void getAllUserInfoBystatus(final ShopMagActivity shopMagActivity,
				final UserInfoAdapter useradapter, final String shname,
				final List<UserInfoTo> userlist2, final ListView lv2) {
			// Identical to the preceding shop-name loader except that odstr is "USERSTATUS". A
			// null result again leaves userlist2 and lv2 unchanged.
			AsyncTask<Void, Void, List<UserInfoTo>> aTask = new AsyncTask<Void, Void, List<UserInfoTo>>() {

				@Override
				protected List<UserInfoTo> doInBackground(Void... arg0) {
					String methodname = "LoadAllUserInfoByShopName";
					String action = "http://tempuri.org/LoadAllUserInfoByShopName";
					SoapObject request = new SoapObject(PATH.NAMEPACE, methodname);
					request.addProperty("shname", shname);
					request.addProperty("odstr", "USERSTATUS");
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER10);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					HttpTransportSE ht = new HttpTransportSE(PATH.PATH);
					List<UserInfoTo> response = null;
					try {
						ht.call(action, envelope);
						SoapObject result = (SoapObject) envelope.bodyIn;
						SoapObject detail = (SoapObject) result.getProperty(0);
						SoapObject user1 = (SoapObject) detail.getProperty(1);
						SoapObject user2 = (SoapObject) user1.getProperty(0);
						int count = user2.getPropertyCount();
						SoapObject user3 = (SoapObject) user2.getProperty(0);
						Log.i("list", "" + user3.getPropertyCount());
						List<UserInfoTo> fresh = new ArrayList<UserInfoTo>();
						for (int i = 0; i < count; i++) {
							SoapObject user4 = (SoapObject) user2.getProperty(i);
							UserInfoTo ui = new UserInfoTo();
							ui.setUSERID("" + user4.getProperty("USERID"));
							ui.setUSERNAME("" + user4.getProperty("USERNAME"));
							ui.setUSERPWD("" + user4.getProperty("USERPWD"));
							ui.setSHOWNAME("" + user4.getProperty("SHOWNAME"));
							ui.setUSERSTATUS("" + user4.getProperty("USERSTATUS"));
							ui.setCREATEUSERID("" + user4.getProperty("CREATEUSERID"));
							ui.setCREATETIME("" + user4.getProperty("CREATETIME"));
							ui.setUPDATEUSERID("" + user4.getProperty("UPDATEUSERID"));
							ui.setUPDATETIME("" + user4.getProperty("UPDATETIME"));
							ui.setSHOPNAME("" + user4.getProperty("SHOPNAME"));
							fresh.add(ui);
						}
						response = fresh;
					} catch (IOException | XmlPullParserException e) {
						e.printStackTrace();
						response = null;
					}
					return response;

				}

				@Override
				protected void onPostExecute(List<UserInfoTo> result) {
					super.onPostExecute(result);
					if (result != null) {
						userlist2.clear();
						userlist2.addAll(result);
						UserInfoAdapter useradapter = new UserInfoAdapter(
								shopMagActivity, result);
						useradapter.setList(result);
						lv2.setAdapter(useradapter);
					}
				}

			};
			aTask.execute();
		}
	
	// 从后台获取店铺用户信息（按创建时间） AsyncTask
			public static void getAllUserInfoBydate(final ShopMagActivity shopMagActivity,
					final UserInfoAdapter useradapter, final String shname,
					final List<UserInfoTo> userlist2, final ListView lv2) {
				// Identical to the preceding shop-name loader except that odstr is "CREATETIME".
				AsyncTask<Void, Void, List<UserInfoTo>> aTask = new AsyncTask<Void, Void, List<UserInfoTo>>() {

					@Override
					protected List<UserInfoTo> doInBackground(Void... arg0) {
						String methodname = "LoadAllUserInfoByShopName";
						String action = "http://tempuri.org/LoadAllUserInfoByShopName";
						SoapObject request = new SoapObject(PATH.NAMEPACE, methodname);
						request.addProperty("shname", shname);
						request.addProperty("odstr", "CREATETIME");
						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
								SoapEnvelope.VER10);
						envelope.bodyOut = request;
						envelope.dotNet = true;
						envelope.setOutputSoapObject(request);
						HttpTransportSE ht = new HttpTransportSE(PATH.PATH);
						List<UserInfoTo> response = null;
						try {
							ht.call(action, envelope);
							SoapObject result = (SoapObject) envelope.bodyIn;
							SoapObject detail = (SoapObject) result.getProperty(0);
							SoapObject user1 = (SoapObject) detail.getProperty(1);
							SoapObject user2 = (SoapObject) user1.getProperty(0);
							int count = user2.getPropertyCount();
							SoapObject user3 = (SoapObject) user2.getProperty(0);
							Log.i("list", "" + user3.getPropertyCount());
							List<UserInfoTo> fresh = new ArrayList<UserInfoTo>();
							for (int i = 0; i < count; i++) {
								SoapObject user4 = (SoapObject) user2.getProperty(i);
								UserInfoTo ui = new UserInfoTo();
								ui.setUSERID("" + user4.getProperty("USERID"));
								ui.setUSERNAME("" + user4.getProperty("USERNAME"));
								ui.setUSERPWD("" + user4.getProperty("USERPWD"));
								ui.setSHOWNAME("" + user4.getProperty("SHOWNAME"));
								ui.setUSERSTATUS("" + user4.getProperty("USERSTATUS"));
								ui.setCREATEUSERID("" + user4.getProperty("CREATEUSERID"));
								ui.setCREATETIME("" + user4.getProperty("CREATETIME"));
								ui.setUPDATEUSERID("" + user4.getProperty("UPDATEUSERID"));
								ui.setUPDATETIME("" + user4.getProperty("UPDATETIME"));
								ui.setSHOPNAME("" + user4.getProperty("SHOPNAME"));
								fresh.add(ui);
							}
							response = fresh;
						} catch (IOException | XmlPullParserException e) {
							e.printStackTrace();
							response = null;
						}
						return response;

					}

					@Override
					protected void onPostExecute(List<UserInfoTo> result) {
						super.onPostExecute(result);
						if (result != null) {
							userlist2.clear();
							userlist2.addAll(result);
							UserInfoAdapter useradapter = new UserInfoAdapter(
									shopMagActivity, result);
							useradapter.setList(result);
							lv2.setAdapter(useradapter);
						}
					}

				};
				aTask.execute();
			}
		

	// 查看当前店铺产品信息 AsyncTask
	public static void getShopInfo(final ShopMagActivity userMag,
			final ShopInfoAdapter shopadapter, final String shname,
			final List<ShopDuctTo> shoplist, final ListView lv1) {
		// Loads the products of shop shname on a background thread and, on success, attaches a new
		// ShopInfoAdapter over them to lv1. Unlike the user loaders, it clears and fills the
		// caller's shoplist inside doInBackground itself.
		AsyncTask<Void, Void, List<ShopDuctTo>> aTask = new AsyncTask<Void, Void, List<ShopDuctTo>>() {

			@Override
			protected List<ShopDuctTo> doInBackground(Void... arg0) {
				String methodname = "GetSProductByShopName";
				String action = "http://tempuri.org/GetSProductByShopName";
				SoapObject request = new SoapObject(PATH.NAMEPACE, methodname);
				request.addProperty("shopname", shname);
				request.addProperty("ispaper", 0);
				request.addProperty("pageindex", 0);
				request.addProperty("pagesize", 0);
				Log.i("shopname", shname);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER10);
				envelope.bodyOut = request;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE ht = new HttpTransportSE(PATH.PATH);
				List<ShopDuctTo> response = null;
				try {
					ht.call(action, envelope);
					SoapObject result = (SoapObject) envelope.bodyIn;
					SoapObject detail = (SoapObject) result.getProperty(0);
					SoapObject shop = (SoapObject) detail.getProperty(1);
					SoapObject shop1 = (SoapObject) shop.getProperty(0);
					int shopcount = shop1.getPropertyCount();
					Log.i("count_shop", shopcount + "");
					Log.i("list1", shop1.toString() + "");
					// shoplist is cleared only after the reply has been navigated. A network or
					// parse failure therefore leaves its old contents in place.
					shoplist.clear();
					for (int i1 = 0; i1 < shopcount; i1++) {
						SoapObject shop2 = (SoapObject) shop1.getProperty(i1);

						ShopDuctTo si = new ShopDuctTo();
						si.setSHOPNAME(shop2.getProperty("SHOPNAME").toString());
						si.setPCLASS(shop2.getProperty("PRODUCTCLASS").toString());
						si.setPRODUCTNAME(shop2.getProperty("PRODUCTNAME")
								.toString());
						si.setPRODUCTMEMO(shop2.getProperty("PRODUCTMEMO")
								.toString());
						// PRODUCTDES has its own catch, so a record whose lookup throws gets an
						// empty description instead of ending the whole load. The other fields
						// have no such fallback.
						try {
							si.setPRODUCTDES(shop2.getProperty("PRODUCTDES")
									.toString());
						} catch (Exception e) {
							si.setPRODUCTDES("");
						}
						// ISVALID is turned into display text. "1" becomes 可用 (available), and any
						// other value, for example "0", becomes 不可用 (unavailable).
						String isv = shop2.getProperty("ISVALID").toString();
						if ("1".equals(isv)) {
							si.setISVALID("可用");
						} else {
							si.setISVALID("不可用");
						}
						shoplist.add(si);
					}
					// Returning shoplist itself means onPostExecute receives the caller's own
					// list, and the new adapter is built over that same object.
					response = shoplist;
				} catch (IOException e) {
					e.printStackTrace();
					response = null;
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(List<ShopDuctTo> result) {
				super.onPostExecute(result);
				// On null nothing is shown or changed. On success a fresh adapter is built from
				// result every time.
				if (result != null) {
					ShopInfoAdapter shopadapter = new ShopInfoAdapter(
							userMag, result);
					shopadapter.setList(result);
					lv1.setAdapter(shopadapter);
				}
			}

		};
		aTask.execute();
	}

	// 从生成一个新用户
	public static void AddNewUser(final AddUserActivity addUser,
			final String id, final String name, final String show,
			final String pass, final String shopname, final String usermas) {
		// Creates a user through CreateNewUserWithShopName on a background thread. id is sent as
		// cuid, the role is sent empty, and usermas is sent as the memo. The reply's info field is
		// returned, and onPostExecute treats a numeric value as the new user's ID.
		AsyncTask<Void, Void, String> aTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				String methodname = "CreateNewUserWithShopName";
				String action = "http://tempuri.org/CreateNewUserWithShopName";
				SoapObject request = new SoapObject(PATH.NAMEPACE, methodname);
				request.addProperty("uname", name);
				request.addProperty("upwd", pass);
				request.addProperty("ushowname", show);
				request.addProperty("urole", "");
				request.addProperty("umemo", usermas);
				request.addProperty("cuid", id);
				request.addProperty("sname", shopname);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER10);
				envelope.bodyOut = request;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE ht = new HttpTransportSE(PATH.PATH);
				// Stays null if the call or the navigation fails. A NullPointerException during
				// navigation is caught as well and gives the same null, in which case
				// onPostExecute shows nothing.
				String s = null;
				try {
					ht.call(action, envelope);
					SoapObject result = (SoapObject) envelope.bodyIn;
					SoapObject detail = (SoapObject) result.getProperty(0);
					SoapObject userInfo = (SoapObject) detail.getProperty(1);
					SoapObject ErrContain = (SoapObject) userInfo.getProperty(0);
					SoapObject data = (SoapObject) ErrContain.getProperty(0);
					ErrContain.getPropertyCount();
					s = data.getProperty("info").toString();
				} catch (NullPointerException | IOException | XmlPullParserException e) {
					e.printStackTrace();
				}
				return s;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result!=null) {
					Pattern pattern=Pattern.compile("[0-9]*"); 
					boolean b= pattern.matcher(result).matches(); //判断是否接到的是用户id
					// A numeric reply, for example "58", is saved under "cuid" and shown as
					// "id58". Any other reply text is shown unchanged. setUserOp reads "cuid", so
					// it must start only after this has run; otherwise it sends the previous ID or
					// an empty one.
					if(b){
						sp=addUser.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor=sp.edit();
						editor.putString("cuid", result);
						editor.commit();
						Log.i("id---", result);
						Toast.makeText(addUser, "id"+result, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(addUser, result, Toast.LENGTH_SHORT).show();
					}
				}
			}

		};
		aTask.execute();
	}

	// 设置新用户的权限
		public static void setUserOp(final AddUserActivity addUser,
				final String op, final Context ctx) {
			// Sends ResetUserAccess for the ID saved under "cuid", passing op as oplist, and
			// reports the outcome with a Toast.
			AsyncTask<Void, Void, String> aTask = new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... arg0) {
					sp = ctx.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
					// Defaults to an empty string when AddNewUser has not saved an ID yet.
					final String cuid = sp.getString("cuid", "");
					String methodname = "ResetUserAccess";
					String action = "http://tempuri.org/ResetUserAccess";
					SoapObject request = new SoapObject(PATH.NAMEPACE, methodname);
					request.addProperty("uid", cuid);
					request.addProperty("oplist", op);
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER10);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					HttpTransportSE ht = new HttpTransportSE(PATH.PATH);
					String s = null;
					try {
						ht.call(action, envelope);
						SoapObject result = (SoapObject) envelope.bodyIn;
						SoapObject detail = (SoapObject) result.getProperty(0);
						SoapObject userInfo = (SoapObject) detail.getProperty(1);
						SoapObject ErrContain = (SoapObject) userInfo.getProperty(0);
						SoapObject data = (SoapObject) ErrContain.getProperty(0);
						int count = ErrContain.getPropertyCount();
						s = data.getProperty("info").toString();
						Log.i("count_", count + "");
						Log.i("list-", ErrContain.toString() + "");
					} catch (IOException | XmlPullParserException e) {
						e.printStackTrace();
					}
					return s;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (result!=null) {
						// Only the exact reply "ok" counts as success (创建成功, created). Any other
						// text shows 创建失败 (creation failed). A null reply from a failed request
						// shows nothing.
						if("ok".equals(result)){
							Toast.makeText(addUser, "创建成功！", Toast.LENGTH_SHORT).show();
						} else 
							Toast.makeText(addUser, "创建失败！", Toast.LENGTH_SHORT).show();
					}
				}

			};
			aTask.execute();
		}

	/**
	 * Searches shop shname's users by key k with SearchUserInfoByNameLikeANDShopName on a
	 * background thread. It shows the matches in lv1, or a Toast when none come back.
	 */
	public static void searchUserInfo(final ShopMagActivity shopMagActivity,
			final UserInfoAdapter useradapter, final String k,
			final String shname, final List<UserInfoTo> userlist2,
			final ListView lv1) {
		AsyncTask<Void, Void, List<UserInfoTo>> aTask = new AsyncTask<Void, Void, List<UserInfoTo>>() {

			@Override
			protected List<UserInfoTo> doInBackground(Void... arg0) {
				String methodname = "SearchUserInfoByNameLikeANDShopName";
				String action = "http://tempuri.org/SearchUserInfoByNameLikeANDShopName";
				SoapObject request = new SoapObject(PATH.NAMEPACE, methodname);
				request.addProperty("key", k);
				request.addProperty("shopname", shname);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER10);
				envelope.bodyOut = request;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE ht = new HttpTransportSE(PATH.PATH);
				List<UserInfoTo> response = null;
				try {
					ht.call(action, envelope);
					SoapObject result = (SoapObject) envelope.bodyIn;
					SoapObject detail = (SoapObject) result.getProperty(0);
					SoapObject user1 = (SoapObject) detail.getProperty(1);
					SoapObject user2 = (SoapObject) user1.getProperty(0);
					int count = user2.getPropertyCount();
					Log.i("ss_key", k);
					Log.i("ss_shname", shname);
					Log.i("count_shop", count + "");
					List<UserInfoTo> fresh = new ArrayList<UserInfoTo>();
					SoapObject user3 = (SoapObject) user2.getProperty(0);
					// A no-match reply is recognized by its first record carrying an info
					// property; if that read succeeds, response stays null. When the record has no
					// info, the read throws, and that catch block is the normal path that builds
					// the result list.
					String ifClear="";
					try{
						// 服务端返回 info 表示没有匹配结果
						ifClear=user3.getProperty("info").toString();
						if(ifClear!=null||!"".equals(ifClear)){
							Log.i("info_user", ifClear);
						}
						response = null;
					} catch (Exception e) {
						// For example, a reply with three user records and no info field lands
						// here and yields a three-element list.
						for (int i2 = 0; i2 < count; i2++) {
							SoapObject user4 = (SoapObject) user2.getProperty(i2);
							UserInfoTo ui = new UserInfoTo();
							ui.setUSERID("" + user4.getProperty("USERID"));
							ui.setUSERNAME("" + user4.getProperty("USERNAME"));
							ui.setUSERPWD("" + user4.getProperty("USERPWD"));
							ui.setSHOWNAME("" + user4.getProperty("SHOWNAME"));
							ui.setUSERSTATUS("" + user4.getProperty("USERSTATUS"));
							ui.setCREATEUSERID("" + user4.getProperty("CREATEUSERID"));
							ui.setCREATETIME("" + user4.getProperty("CREATETIME"));
							ui.setUPDATEUSERID("" + user4.getProperty("UPDATEUSERID"));
							ui.setUPDATETIME("" + user4.getProperty("UPDATETIME"));
							ui.setSHOPNAME("" + user4.getProperty("SHOPNAME"));
							fresh.add(ui);
						}
						response = fresh;
					}
				} catch (IOException | XmlPullParserException e) {
					e.printStackTrace();
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(List<UserInfoTo> result) {
				super.onPostExecute(result);
				// Null covers both a reply with no match and a failed request, so both show
				// 没有匹配的数据 (no matching data). On a match, userlist2 and lv1 are replaced as in the
				// loaders above.
				if (result != null) {
					userlist2.clear();
					userlist2.addAll(result);
					UserInfoAdapter useradapter = new UserInfoAdapter(
							shopMagActivity, result);
					useradapter.setList(result);
					lv1.setAdapter(useradapter);
				} else {
					Toast.makeText(shopMagActivity, "没有匹配的数据！", Toast.LENGTH_SHORT).show();
				}
			}

		};
		aTask.execute();
	}
}
