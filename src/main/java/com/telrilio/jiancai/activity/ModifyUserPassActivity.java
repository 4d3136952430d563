/*
 * Shows one user's name, lets the signed-in user give that user a new password, and shows and
 * edits that user's permission list. onCreate reads the signed-in id from the "Jiancai"
 * preferences, takes a UserInfoTo from the intent extra "list", saves its id as "uid", clears
 * "newstring", then starts two loads: UserAccessUtil fills the userop label and LoadUserAccess
 * fills the grid from a SOAP call. Button rep1 sends the trimmed password through setUserPwd.
 * Button rep2 passes the stored "modifystring", minus its last character, to
 * UserAccessUtil.setUserOp and saves it as "newstring". The static fields context, sp and
 * modifyGridView are set in onCreate and init before the static SOAP code uses them.
 */
package com.telrilio.jiancai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.ModifyCheckGridViewAdapter;
import com.telrilio.jiancai.entity.CheckMenuTo;
import com.telrilio.jiancai.entity.UserInfoTo;
import com.telrilio.jiancai.util.PATH;
import com.telrilio.jiancai.util.SECRET;
import com.telrilio.jiancai.util.UserAccessUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用户修改密码Activity
 * 
 */


//ModifyUserPassActivity 继承 Activity 实现 OnClickListener ，可以被继承
public class ModifyUserPassActivity extends Activity implements
		OnClickListener {

	// 用户userid
	private String uid;
	private EditText pass;
	private EditText user;
	private UserInfoTo userInfo;  //用户信息
	private ImageView back;          // 图像控件 
	private Button sub;
	private Button sub2;
	private Button sub3;
	/**
	 * Public and static, so any code can reach the same preferences once onCreate has set it.
	 */
	public static SharedPreferences sp;  // 存储内容
	/**
	 * These three are static because the static LoadUserAccess and its onPostExecute read them.
	 */
	private static ModifyCheckGridViewAdapter modifyAdapter;  // 用户修改
	private static GridView modifyGridView;
	private static Context context;
	private String status;
	private String name;
	/**
	 * Id of the signed-in user, read from key "id" (empty string if absent); it is sent as cuid
	 * when a password is reset.
	 */
	private String id;
	private LinearLayout gridview;
	private TextView userop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_modify_userpass);  //关联布局文件
		
		// The application context goes into the static field so that the static task code can
		// build the adapter and the failure toast with it.
		context = getApplication();   // 返回当前程序的 Context 对象
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);   // 获取 android.content.SharedPreferences. 对象
		id = sp.getString("id", ""); // 读取当前用户id
		// init has to run before setText and the loads below, because it binds the views they use.
		init();  // 一开始执行初始化操作
		Intent intent = getIntent();  // 获取 intent对象
		
		//  修改获取用户列表界面 加载数据
		userInfo = (UserInfoTo) intent.getExtras().getSerializable("list");   // 获取用户信息
		name = userInfo.getUSERNAME();       //获取用户名
		uid = userInfo.getUSERID();	//用户id
		Log.i("name", name + "  " + uid);
		// 设置文本。该方法用于更改控件的文本。  用户控件里面显示用户名内容
		user.setText(name);

		//设置存储空间
		Editor edit = sp.edit();  //获取Editor对象
		edit.putString("uid", uid);   // 保存用户id
		// newstring is reset on every open. If rep2 does not write it, it stays empty after this
		// screen closes.
		edit.putString("newstring", "");   // 清空 newstring
		edit.commit();   // 存储操作

		// 根据用户id获取用户权限，并显示。user后面显示的字段名称
		UserAccessUtil.LoadUserAccessByid(context, uid, userop);

		// This runs asynchronously, so the grid stays empty until the response is parsed. It also
		// stays empty if the call fails.
		LoadUserAccess();   // 加载用户权限信息
		// newstring was cleared just above, so this normally logs an empty string.
		String string = sp.getString("newstring", "");   
		Log.i("new", string);
	}
     // 控件布局
	public void init() {
		user = (EditText) findViewById(R.id.modi_user);     // 输入用户名
		pass = (EditText) findViewById(R.id.modi_pass);  //输入密码
		back = (ImageView) findViewById(R.id.modify_back);  //返回图片
		sub = (Button) findViewById(R.id.rep1);    // 确定按钮
		sub2 = (Button) findViewById(R.id.rep2);
		userop = (TextView) findViewById(R.id.userop);
		sub3 = (Button) findViewById(R.id.rep3);
		gridview = (LinearLayout) findViewById(R.id.gridview);
		modifyGridView = (GridView) findViewById(R.id.modify_gridview);
		

		back.setOnClickListener(this);     // 返回按钮
		sub.setOnClickListener(this);   
		sub2.setOnClickListener(this);
		sub3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_back:    // 返回键
			finish();
			break;
		case R.id.rep1:   
			String newpass = pass.getText().toString().trim();    // 获取Editext
			// Input made only of spaces trims to "" and gets the prompt toast instead of a
			// request.
			if (newpass == null || "".equals(newpass)) {
				Toast.makeText(context, "请输入密码！", Toast.LENGTH_SHORT).show();
			} else {
				// 执行WebService 操作    执行效果用户类修改密码界面修改密码
				setUserPwd(ModifyUserPassActivity.this, uid, newpass, id);
				// The screen closes without waiting for the server. The outcome toast appears
				// later, from onPostExecute.
				finish();
			}
			break;
		case R.id.rep2:
			// newstring is cleared first, so it stays empty when modifystring is empty.
			Editor et = sp.edit();
			et.putString("newstring", "");
			et.commit();
			String string = sp.getString("modifystring", "");
			Log.i("modify----", string);
			if (string == null || "".equals(string)) {
			} else {
				//   修改字段名称
				string = string.substring(0, string.length() - 1);
				UserAccessUtil.setUserOp(ModifyUserPassActivity.this, string,
						context);
				Editor editor = sp.edit();
				editor.putString("newstring", string);
				editor.commit();
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Starts one ResetUserPwdNew SOAP call on a background thread and reports the outcome in a
	 * toast. It needs the static context to be set already for the failure case.
	 */
	public static void setUserPwd(final ModifyUserPassActivity modifyUserPass, final String uid,
			final String newpass, final String id) {

		//   异步任务执行上传服务器操作 setUserPwd(userid,userpass,id)
		AsyncTask<Void, Void, String> aTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				final String MethodName = "ResetUserPwdNew";     //设置MethodName 又名方法名
				final String SOAP_ACTION = "http://tempuri.org/ResetUserPwdNew";
				// 包裹SOAP协议
				SoapObject soapObject = new SoapObject(PATH.NAMEPACE, MethodName);
				
				// 设置需调用WebService接口需要传入的参数。添加属性
				soapObject.addProperty("uid", uid);
				// npwd is the new password, uid is the user being changed and cuid is the
				// signed-in user.
				soapObject.addProperty("npwd", newpass);
				soapObject.addProperty("cuid", id);
				// The three sign values from SECRET go with this request and with the permission
				// load below.
				soapObject.addProperty("sign1", SECRET.secret1);
				soapObject.addProperty("sign2", SECRET.secret2);
				soapObject.addProperty("sign3", SECRET.secret3);
				SoapSerializationEnvelope   soapSerializationEnvelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER10);

				soapSerializationEnvelope.bodyOut = soapObject;  // SoapObject类型用无差错赋值
				// dotNet makes ksoap2 encode parameters the way .NET SOAP services expect.
				soapSerializationEnvelope.dotNet = true;  // .Net类型用无差错赋值
				soapSerializationEnvelope.setOutputSoapObject(soapObject);
				HttpTransportSE ht = new HttpTransportSE(PATH.PATH);

				String data=null;
				try {
					ht.call(SOAP_ACTION,
							soapSerializationEnvelope);
					// The result text is taken from bodyIn[0][1][0][0].info. A response of another
					// shape throws ClassCastException or a missing-property error, which the
					// RuntimeException catch turns into null.
					SoapObject object = (SoapObject) ((SoapObject) soapSerializationEnvelope.bodyIn)
							.getProperty(0);
					object = (SoapObject) object.getProperty(1);
					object = (SoapObject) object.getProperty(0);
					SoapObject object2 = (SoapObject) object.getProperty(0);
					// count is only logged.
					int count = object.getPropertyCount();
					data = object2.getProperty("info").toString();
					Log.i("count_", "" + count);
					Log.i("list-", "" + object.toString());
				} catch (IOException e) {
					e.printStackTrace();
					data = null;
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					data = null;
				} catch (RuntimeException e) {
					e.printStackTrace();
					data = null;
				}
				return data;
			}
			
			//doInBackground(Params... params) 后调用此方法 
			@Override
			protected void onPostExecute(String result) {
				// There are three outcomes: "ok" shows success, any other text is shown as the
				// server's message, and null (every caught exception) shows the failure toast.
				if (result != null) {
					if ("ok".equals(result)) {
						// 修改成功操作  
						Toast.makeText(modifyUserPass, "成功！", Toast.LENGTH_SHORT).show();
					} else {
						// 修改失败，显示返回信息
						Toast.makeText(modifyUserPass, result, Toast.LENGTH_SHORT).show();
					}

				} else {
					// 请求失败，提示密码未修改
					Toast.makeText(context, "修改失败！", Toast.LENGTH_SHORT).show();
				}

			}

		};
		//  传入0 个参数
		aTask.execute();

	}
     
	// 加载用户权限信息操作
	public static void LoadUserAccess() {

		// Fetches every permission name with GetAllSysAccessNew and binds them to the grid once
		// the call finishes.
		AsyncTask<Void, Void, List<CheckMenuTo>> aTask = new AsyncTask<Void, Void, List<CheckMenuTo>>() {

			@Override
			protected List<CheckMenuTo> doInBackground(Void... params) {

				final String MethodName = "GetAllSysAccessNew";    //设置MethodName 又名方法名
				final String SOAP_ACTION = "http://tempuri.org/GetAllSysAccessNew";
				// 包裹SOAP协议
				SoapObject soapObject = new SoapObject(PATH.NAMEPACE, MethodName);
				// 设置需调用WebService接口需要传入的参数。
				soapObject.addProperty("sign1", SECRET.secret1);  
				soapObject.addProperty("sign2", SECRET.secret2);
				soapObject.addProperty("sign3", SECRET.secret3);
				SoapSerializationEnvelope   soapSerializationEnvelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER10);

				soapSerializationEnvelope.bodyOut = soapObject;   // SoapObject类型用无差错赋值
				soapSerializationEnvelope.dotNet = true;    // .Net类型用无差错赋值
				soapSerializationEnvelope.setOutputSoapObject(soapObject);
				HttpTransportSE ht = new HttpTransportSE(PATH.PATH);

				List<CheckMenuTo> list = null;
				try {
					ht.call(SOAP_ACTION,
							soapSerializationEnvelope);
					SoapObject object = (SoapObject) soapSerializationEnvelope.bodyIn;
					
					// The rows are the children of bodyIn[0][1][0], one per permission, each read
					// by its OPNAME field.
					object = (SoapObject) object.getProperty(0);
					object = (SoapObject) object.getProperty(1);
					object = (SoapObject) object.getProperty(0);
					int count = object.getPropertyCount();
					list = new ArrayList<CheckMenuTo>();

					CheckMenuTo tips = null;
					for (int i = 0; i < count; i++) {

						SoapObject object2 = (SoapObject) object.getProperty(i);
						tips = new CheckMenuTo();
						// menuid is the row position 0..count-1, not an id from the server.
						tips.setMenuid(i);
						tips.setMenuText(object2.getProperty("OPNAME")
								.toString());

						Log.i("alluser" + i, object2.getProperty("OPNAME").toString());
						list.add(tips);

					}
				} catch (IOException e) {
					e.printStackTrace();
					list = null;
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					list = null;
				}
				return list;
			}

			// doInBackground(Params... params) 后调用此方法
			@Override
			protected void onPostExecute(List<CheckMenuTo> result) {
				// null leaves the grid unchanged. An empty list still installs an adapter with no
				// items.
				if (result != null) {

					 // This uses the static context and grid view set by the most recent onCreate.
					 modifyAdapter = new ModifyCheckGridViewAdapter(context, result);
					modifyGridView.setAdapter(modifyAdapter);

				}

			}

		};
		aTask.execute();

	}

}
