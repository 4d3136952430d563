/*
 * Creates a new user for the current shop and sets that user's menu permissions. onCreate reads
 * the "id" and "shopname" preferences, resets the "string" preference, and starts LoadUserAccess.
 * LoadUserAccess calls the GetAllSysAccessNew SOAP service on a background thread and fills a
 * checkbox grid with one entry per access row. On submit the form values go to
 * UserManage.AddNewUser. The "string" preference is then read back, and if something has filled it
 * since onCreate, it is passed on to UserManage.setUserOp.
 */
package com.telrilio.jiancai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.CheckGridViewAdapter;
import com.telrilio.jiancai.entity.CheckMenuTo;
import com.telrilio.jiancai.util.CacheApplication;
import com.telrilio.jiancai.util.PATH;
import com.telrilio.jiancai.util.SECRET;
import com.telrilio.jiancai.util.UserManage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class AddUserActivity extends Activity implements View.OnClickListener {

	private EditText et_name,et_show,et_pass,et_shopname,et_userma;
	private Button submit;
	private ImageView back;
	public static SharedPreferences sp;
	private CacheApplication application;
	private String id,shname,string;
	private String name,show,pass,shopname,usermas;
	/**
	 * These fields are static because the static LoadUserAccess and its task have no instance to
	 * read from. They are set in onCreate and init before that task runs.
	 */
	private static GridView checkgGridView;
	private static CheckGridViewAdapter checkGridViewAdapter;
	private static Context context;
	private List<CheckMenuTo> checkList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mag_adduser);
		context = getApplication();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		this.application = (CacheApplication) getApplication();
		id = sp.getString("id", "");
		shname = sp.getString("shopname", "");
		SharedPreferences.Editor editor = sp.edit();
		// Clears any value left over from an earlier visit, so the permissions from a previous
		// user are not applied to this one.
		editor.putString("string", "");
		editor.commit();
		init();
		// Must come after init(), because onPostExecute sets the adapter on checkgGridView.
		LoadUserAccess();
	}

	public void init() {
		et_name = (EditText) findViewById(R.id.add_user);
		et_show = (EditText) findViewById(R.id.add_show);
		et_pass = (EditText) findViewById(R.id.add_pass);
		et_shopname = (EditText) findViewById(R.id.add_shopname);
		et_shopname.setText(shname);
		et_userma = (EditText) findViewById(R.id.add_rusermass);
		submit = (Button) findViewById(R.id.submit);
		back = (ImageView) findViewById(R.id.add_back);
		submit.setOnClickListener(this);
		back.setOnClickListener(this);
		checkgGridView = (GridView) findViewById(R.id.check_gridview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_back:
			finish();
			break;
		case R.id.submit:
			name = et_name.getText().toString().trim();
			show = et_show.getText().toString().trim();
 			pass = et_pass.getText().toString().trim();
			shopname = et_shopname.getText().toString().trim();
			usermas = et_userma.getText().toString().trim();
			// The trimmed field values are passed as typed. No emptiness checks are made before
			// this call.
			UserManage.AddNewUser(this,id,name,show,pass,shopname,usermas);
			string=sp.getString("string", "");
			Log.i("string",string);
			if (string!=null && !"".equals(string)){
				// Drops only the final character, so a stored value of length n is sent with its
				// first n-1 characters.
				string = string.substring(0,string.length()-1);
				UserManage.setUserOp(this, string, context);
			}
			break;
		default:
			break;
		}

	}
	/**
	 * 用户权限设置
	 */
	public static void LoadUserAccess() {
		// Runs the SOAP request off the main thread. doInBackground returns null after an IO or
		// XML parse error, and onPostExecute then leaves the grid unchanged.
		AsyncTask<Void, Void, List<CheckMenuTo>> aTask = new AsyncTask<Void, Void, List<CheckMenuTo>>() {
			
			@Override
			protected List<CheckMenuTo> doInBackground(Void... params) {
				List<CheckMenuTo> list = null;
				String methodName = "GetAllSysAccessNew";
				String soapAction = "http://tempuri.org/GetAllSysAccessNew";
				SoapObject soapObject = new SoapObject(PATH.NAMEPACE, methodName);
				// 添加参数
				soapObject.addProperty("sign1", SECRET.secret1);
				soapObject.addProperty("sign2", SECRET.secret2);
				soapObject.addProperty("sign3", SECRET.secret3);
				SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
				soapEnvelope.bodyOut = soapObject;
				// dotNet mode makes ksoap2 encode the request the way a .NET service expects. The
				// soapAction string names the same method under the tempuri.org namespace.
				soapEnvelope.dotNet = true;
				soapEnvelope.setOutputSoapObject(soapObject);
				HttpTransportSE ht = new HttpTransportSE(PATH.PATH);
				try {
					// 调用WebService
					ht.call(soapAction, soapEnvelope);
					// Walks the reply through property 0, then 1, then 0 to reach the node that
					// holds one child per access row.
					SoapObject response = (SoapObject) soapEnvelope.bodyIn;
					SoapObject soapObject1 = (SoapObject) response.getProperty(0);
					SoapObject so2 = (SoapObject) soapObject1.getProperty(1);
					SoapObject so3 = (SoapObject) so2.getProperty(0);
					int count = so3.getPropertyCount();
					Log.i("count_add",count+"");
					Log.i("list-add", so3.toString());
					list = new ArrayList<CheckMenuTo>();
					for (int i = 0; i < count; i++) {
						SoapObject so = (SoapObject) so3.getProperty(i);
						CheckMenuTo to = new CheckMenuTo();
						// The menu id is the row's position in the reply, not an id from the
						// server. The label comes from the row's OPNAME field.
						to.setMenuid(i);
						to.setMenuText(so.getProperty("OPNAME").toString());
						list.add(to);
					}
				} catch (IOException | XmlPullParserException e) {
					list = null;
					e.printStackTrace();
				}
				return list;
			}
			
			@Override
			protected void onPostExecute(List<CheckMenuTo> result) {
				if (result != null) {
					checkGridViewAdapter = new CheckGridViewAdapter(context, result);
					checkgGridView.setAdapter(checkGridViewAdapter);
				}
			}
		};
		aTask.execute();
	}
}
