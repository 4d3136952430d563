/*
 * Edits an existing intent customer, passed in as a serialized map under the "modify" extra, and
 * saves the changes through a SOAP call. onCreate reads that map and shared preferences, initViews
 * wires the widgets and picks a salesperson spinner or a fixed label, and showCusInfo fills the
 * fields. The two date buttons open CalendarActivity for a result, and onActivityResult writes the
 * chosen date back. The modify button copies every field into the modify array and then runs
 * ModifyTask off the UI thread. When the server answers "ok", the array goes back to the caller
 * and the screen closes.
 */
package com.telrilio.jiancai.activity.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.CalendarActivity;
import com.telrilio.jiancai.entity.UserInfoTo;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.PATH;
import com.telrilio.jiancai.util.SECRET;
import com.telrilio.jiancai.util.TimeUtil;
import com.telrilio.jiancai.util.UserManage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ModifyIntentCustomerActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	private Context context;
	private SharedPreferences sp;
	private HashMap<String, String> cusInfo;
	private EditText etModifyIncusName, etModifyIncusPhone, etModifyIncusAddr,
			etModifyIncusAr, etModifyIncusInpro, etModifyIncusMemo,
			etModifyIncusIdcard;
	private Button btModifyInshopDate, btModifyInproDate, btModifyIncusModify;
	private TextView tvModifyIncusCharge;
	private Spinner spModifyIncusCharge;
	private ImageView ivModifyIncusBack;
	/**
	 * Slots by index: 0 name, 1 phone, 2 address, 3 ar, 4 in-shop date, 5 intent date, 6 product,
	 * 7 sales name, 8 memo, 9 id card, 10 sales user id, 12 customer id.
	 */
	private String[] modify = new String[13];
	private String shopname;
	private String salesId;
	private String salesName;
	/**
	 * Filled on the background thread in initSnipper; spinner positions index this same list in
	 * getUserItemPosition and onItemSelected.
	 */
	private List<UserInfoTo> mUsers;
	private String SalesUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_intent_customer);

		ExitApplication.getInstance().addActivity(this);

		// The application context backs the preferences lookup and the toasts in ModifyTask.
		context = getApplication();

		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);

		Bundle mBundle = getIntent().getExtras();
		// The map must hold every key read here and in showCusInfo, because each value is trimmed
		// straight away.
		cusInfo = (HashMap<String, String>) mBundle.getSerializable("modify");

		shopname = sp.getString("shopname", "");

		// These start as the record's current salesperson; a spinner selection may replace them
		// before saving.
		salesId = cusInfo.get("SALESUSERID").trim();
		salesName = cusInfo.get("SALESUSERSHOWNAME").trim();

		// initViews must run first, because showCusInfo writes into the views it looks up.
		initViews();

		showCusInfo();

	}

	private void showCusInfo() {
		etModifyIncusName.setText(cusInfo.get("CUSTOMERNAME").trim());
		etModifyIncusPhone.setText(cusInfo.get("CUSTOMERTEL").trim());
		etModifyIncusAddr.setText(cusInfo.get("CUSTOMERADDR").trim());
		etModifyIncusAr.setText(cusInfo.get("CUSTOMERAR").trim());
		etModifyIncusInpro.setText(cusInfo.get("INTPRODUCT").trim());
		etModifyIncusMemo.setText(cusInfo.get("CMEMO").trim());
		tvModifyIncusCharge.setText(cusInfo.get("SALESUSERSHOWNAME").trim());
		etModifyIncusIdcard.setText(cusInfo.get("IDCARD").trim());
		// The raw FTIME and INTTIME values are turned into display text by TimeUtil.getDate; later
		// that text is sent back as-is.
		btModifyInshopDate.setText(TimeUtil.getDate(cusInfo.get("FTIME").trim()));
		btModifyInproDate.setText(TimeUtil.getDate(cusInfo.get("INTTIME").trim()));
	}

	private void initViews() {
		etModifyIncusName = (EditText) findViewById(R.id.et_incusd_name);
		etModifyIncusPhone = (EditText) findViewById(R.id.et_incusd_phone);
		etModifyIncusAddr = (EditText) findViewById(R.id.et_incusd_addr);
		etModifyIncusAr = (EditText) findViewById(R.id.et_incusd_ar);
		etModifyIncusInpro = (EditText) findViewById(R.id.et_incusd_product);
		etModifyIncusMemo = (EditText) findViewById(R.id.et_incusd_memo);
		tvModifyIncusCharge = (TextView) findViewById(R.id.tv_incusd_charge);
		spModifyIncusCharge = (Spinner) findViewById(R.id.sp_incusd_charge);
		// With KeepAccess set, the user can reassign the salesperson from a spinner; otherwise the
		// name appears as read-only text.
		if (sp.getBoolean("KeepAccess", false)) {
			spModifyIncusCharge.setVisibility(View.VISIBLE);
			tvModifyIncusCharge.setVisibility(View.GONE);
			// The listener is attached at once, but the spinner only gets its adapter when the
			// user list finishes loading.
			initSnipper(spModifyIncusCharge);
			spModifyIncusCharge.setOnItemSelectedListener(this);
		} else {
			spModifyIncusCharge.setVisibility(View.GONE);
			tvModifyIncusCharge.setVisibility(View.VISIBLE);
			tvModifyIncusCharge.setText(salesName);
		}
		etModifyIncusIdcard = (EditText) findViewById(R.id.et_incusd_idcard);
		btModifyInshopDate = (Button) findViewById(R.id.bt_incusd_inshop_date);
		btModifyInproDate = (Button) findViewById(R.id.bt_incusd_inpro_date);
		btModifyIncusModify = (Button) findViewById(R.id.bt_incusd_modify);
		ivModifyIncusBack = (ImageView) findViewById(R.id.iv_add_incusd_back);

		btModifyInshopDate.setOnClickListener(this);
		btModifyInproDate.setOnClickListener(this);
		btModifyIncusModify.setOnClickListener(this);
		ivModifyIncusBack.setOnClickListener(this);

	}

	public void initSnipper(final Spinner spinner) {
		AsyncTask<Void, Void, List<UserInfoTo>> aTask = new AsyncTask<Void, Void, List<UserInfoTo>>() {

			@Override
			protected void onPostExecute(List<UserInfoTo> result) {
				super.onPostExecute(result);
				if (result != null) {
					List<String> names = new ArrayList<String>();
					for (int i = 0; i < result.size(); i++) {
						names.add(result.get(i).getSHOWNAME());
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							ModifyIntentCustomerActivity.this,
							android.R.layout.simple_spinner_item, names);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// The names are added in mUsers order, so an adapter position is also an index
					// into mUsers.
					spinner.setAdapter(adapter);

					// 设置默认选择
					spinner.setSelection(
							getUserItemPosition(ModifyIntentCustomerActivity.this.salesId),
							true);
				}
			}

			@Override
			protected List<UserInfoTo> doInBackground(Void... params) {
				// Runs on a worker thread; if the result is null, onPostExecute leaves the spinner
				// without an adapter.
				mUsers = UserManage.getAllUserName(shopname);
				return mUsers;
			}
		};
		aTask.execute();
	}

	// 获取指定用户在列表中的位置，找不到时返回0
	public int getUserItemPosition(String id) {
		// Linear scan using equals on USERID, and the first match wins. For example, ids [a, b, c]
		// and id "c" give 2.
		int index = 0;
		for (int i = 0; i < mUsers.size(); i++) {
			if (mUsers.get(i).getUSERID().equals(id)) {
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes mUsers directly, because the adapter was built from that list in
		// the same order.
		salesId = mUsers.get(position).getUSERID();
		salesName = mUsers.get(position).getSHOWNAME();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		Intent shopIntent, intimeIntent;
		switch (v.getId()) {
		case R.id.iv_add_incusd_back:
			finish();
			break;
		case R.id.bt_incusd_inshop_date:
			shopIntent = new Intent(ModifyIntentCustomerActivity.this,
					CalendarActivity.class);
			shopIntent.putExtra("title", "请修改进店时间");
			// The button's current text is passed as initDate so the calendar can start from the
			// shown date.
			if (!btModifyInshopDate.getText().equals("")) {
				shopIntent.putExtra("initDate", btModifyInshopDate.getText());
			} else {
				shopIntent.putExtra("initDate", "");
			}
			// Request code 1 marks the in-shop date and 2 the intent date; onActivityResult uses
			// these codes to pick the button to update.
			startActivityForResult(shopIntent, 1); // 用startActivityForResult去启动
			break;

		case R.id.bt_incusd_inpro_date:
			intimeIntent = new Intent(ModifyIntentCustomerActivity.this,
					CalendarActivity.class);
			intimeIntent.putExtra("title", "请修改意向时间");
			if (!btModifyInproDate.getText().equals("")) {
				intimeIntent.putExtra("initDate", btModifyInproDate.getText());
			} else {
				intimeIntent.putExtra("initDate", "");
			}
			startActivityForResult(intimeIntent, 2);
			break;
		case R.id.bt_incusd_modify:

			// Must run before the task starts, because doInBackground reads only the modify array,
			// not the views.
			setModifyArray();
			ModifyTask modifyTask = new ModifyTask(context,
					ModifyIntentCustomerActivity.this);

			modifyTask.execute();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 根据上面发送过去的请求吗来区别
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 1 updates a button; any other result leaves the shown date as it was.
		if (requestCode == 1 && resultCode == 1) {
			btModifyInshopDate.setText(data.getExtras().getString("date"));
		}
		if (requestCode == 2 && resultCode == 1) {
			btModifyInproDate.setText(data.getExtras().getString("date"));
		}
	}

	class ModifyTask extends AsyncTask<Void, Void, String> {
		private Context context;
		private Activity activity;

		public ModifyTask(Context context, Activity activity) {
			this.context = context;
			this.activity = activity;
		}

		@Override
		protected String doInBackground(Void... params) {
			// The SOAP action is the namespace URL followed by the method name.
			String methodName = "UpdateCustomerInfoByCustomerIDNew";
			String SOAP_ACTION = "http://tempuri.org/" + methodName;

			SoapObject request = new SoapObject(PATH.NAMEPACE, methodName);
			// Each array slot becomes one named parameter; slot 7, the sales name, is not sent.
			request.addProperty("customerid", modify[12]);
			request.addProperty("customername", modify[0]);
			request.addProperty("customertel", modify[1]);
			request.addProperty("customeraddr", modify[2]);
			request.addProperty("customerar", modify[3]);
			request.addProperty("ftime", modify[4]);
			request.addProperty("inttime", modify[5]);
			request.addProperty("intproduct", modify[6]);
			request.addProperty("cmemo", modify[8]);
			request.addProperty("idcard", modify[9]);
			request.addProperty("salesuserid", modify[10]);
			request.addProperty("sign1", SECRET.secret1);
			request.addProperty("sign2", SECRET.secret2);
			request.addProperty("sign3", SECRET.secret3);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);

			envelope.bodyOut = request;
			// The dotNet flag makes ksoap2 serialize the envelope the way .NET web services
			// expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE transport = new HttpTransportSE(PATH.PATH);

			String str=null;
			try {
				// The reply is unwrapped along body property 0, then 1, then 0, then 0, reaching
				// the status string at the innermost property 0. A transport or parse exception
				// leaves str null.
				transport.call(SOAP_ACTION, envelope);

				SoapObject r1 = (SoapObject) envelope.bodyIn;

				SoapObject r2 = (SoapObject) r1.getProperty(0);

				SoapObject r3 = (SoapObject) r2.getProperty(1);
				Log.i("r1", r3.toString());

				SoapObject r4 = (SoapObject) r3.getProperty(0);
				Log.i("r2", r4.toString());

				SoapObject r5 = (SoapObject) r4.getProperty(0);
				Log.i("r3", r5.toString());
				str = r5.getProperty(0).toString();
				Log.i("str", str);

			} catch (HttpResponseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result and any reply other than "ok" both show the same retry toast and keep
			// the screen open.
			if(result!=null){
				if (result.equals("ok")) {
					Intent intent = new Intent();

					// Rebuilds the array from the current fields so the caller gets the values as
					// they were saved.
					setModifyArray();

					intent.putExtra("allmodify", modify);

					// Result code 1 together with the "allmodify" extra tells the calling screen
					// that the save succeeded.
					ModifyIntentCustomerActivity.this.setResult(1, intent);

					activity.finish();

				} else {
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
			}
			
		}

	}

	/**
	 * Reads the current field text and the selected salesperson into their fixed slots; the dates
	 * are taken as the display text of the buttons.
	 */
	private void setModifyArray() {
		modify[0] = etModifyIncusName.getText().toString();
		modify[1] = etModifyIncusPhone.getText().toString();
		modify[2] = etModifyIncusAddr.getText().toString();
		modify[3] = etModifyIncusAr.getText().toString();
		modify[10] = salesId;
		modify[7] = salesName;
		modify[6] = etModifyIncusInpro.getText().toString();
		modify[8] = etModifyIncusMemo.getText().toString();
		modify[4] = btModifyInshopDate.getText().toString();
		modify[5] = btModifyInproDate.getText().toString();
		modify[9] = etModifyIncusIdcard.getText().toString();
		modify[12] = cusInfo.get("CUSTOMERID");
	}

}
