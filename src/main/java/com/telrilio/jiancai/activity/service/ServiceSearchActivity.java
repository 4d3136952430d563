/*
 * Collects service-record search filters and returns them to the caller as a map inside a result
 * intent. Startup first asks AccessUtil whether the stored user id belongs to a keeper. Only a
 * non-null answer in that callback wires the views, builds the date dialog and creates the filter
 * map; a null answer closes the screen with a retry toast. Keepers also get a salesperson picker
 * whose popup list is filled by OrderSearchUser, which keeps userIds aligned with the shown names
 * so a tapped row maps back to its id. Both date fields share one DateDialog, steered by dateFlag.
 */
package com.telrilio.jiancai.activity.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.CalendarActivity;
import com.telrilio.jiancai.adapter.OrderSearchPopAdapter;
import com.telrilio.jiancai.dialog.DateDialog;
import com.telrilio.jiancai.util.AccessUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.UserUtil;
import com.telrilio.jiancai.view.BelowTriTextView;
import com.telrilio.jiancai.view.RightTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ServiceSearchActivity extends Activity implements View.OnClickListener{
	
	private Context context;

	/**
	 * Filter map sent back on submit. It is created inside the same access callback that attaches
	 * the click listeners, and each submit overwrites its keys in place.
	 */
	private HashMap<String, String> searchAttrs;

	/*Views*/
	private ImageView ivOrderSearchBack;
	private TextView tvOrderSearchSubmit;
	private EditText etOrderSearch;
	private BelowTriTextView bbtvCharger;
	private RightTextView rtvServiceSearchdates;
	private TextView tvServiceSearchdatee;
	/*Vars*/
	private DateDialog mDateDialog;
	
	/*Other Vars*/
	private AccessUtil accessUtil;
	/**
	 * Result of the access check; it decides whether the salesperson picker is shown and whether
	 * salesperson keys are added on submit.
	 */
	private Boolean isKeeper;
	private String shopname;
	private String id;
	/**
	 * Salesperson ids in the same order as the names in the popup list, so a row position indexes
	 * straight into it.
	 */
	private String[] userIds;
	private SharedPreferences sp;
	/**
	 * Id of the chosen salesperson; the empty string means none was chosen, which submit turns
	 * into salesuserid 0.
	 */
	private String userId;
	private String showname;
	/**
	 * Either start or end, set just before the date dialog opens so onDateSet knows which field to
	 * fill.
	 */
	private String dateFlag;

	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_mag_search);
		ExitApplication.getInstance().addActivity(this);

		context = getApplication();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		id = sp.getString("id", "");
		shopname = sp.getString("shopname", "");
		userId ="";
		
		accessUtil = new AccessUtil(context) {
			
			@Override
			public void finishForAccess(Boolean access) {
				if (access != null) {
					isKeeper = access;
					initViews();
					initVarsAfter();
					searchAttrs = new HashMap<String, String>();
				} else {
					finish();
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Views and listeners are not set up until finishForAccess runs, so nothing on screen
		// responds before the access check answers.
		accessUtil.isKeeper(id);
	}
	
	private void initVarsAfter(){
		mDateDialog = new DateDialog(this) {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// date is DateDialog's own field, read here after the super call.
				super.onDateSet(view, year, monthOfYear, dayOfMonth);
				switch (dateFlag) {
				case "start":
					rtvServiceSearchdates.setText(date);
					break;
				case "end":
					tvServiceSearchdatee.setText(date);
				default:
					break;
				}		
				}
		};
	}
	
	private void initViews(){
		ivOrderSearchBack = (ImageView) findViewById(R.id.iv_service_search_back);
		tvOrderSearchSubmit = (TextView) findViewById(R.id.tv_service_search_submit);
		etOrderSearch = (EditText) findViewById(R.id.et_service_search);
		bbtvCharger = (BelowTriTextView) findViewById(R.id.bttv_service_search_charger);
		// Non-keepers never see the picker, so userId stays empty for them and submit adds no
		// salesperson keys.
		if (!isKeeper) {
			bbtvCharger.setVisibility(View.GONE);
		} else {
			showname = sp.getString("showname", "");
			bbtvCharger.setText(showname);
		}

		rtvServiceSearchdates = (RightTextView) findViewById(R.id.rtv_service_search_dates);
		tvServiceSearchdatee = (TextView) findViewById(R.id.tv_service_search_datee);
		
		ivOrderSearchBack.setOnClickListener(this);
		tvOrderSearchSubmit.setOnClickListener(this);
		etOrderSearch.setOnClickListener(this);
		bbtvCharger.setOnClickListener(this);
		rtvServiceSearchdates.setOnClickListener(this);
		tvServiceSearchdatee.setOnClickListener(this);	
	}
	



	private void toCalendar(int requstcode, String title, TextView tv) {
		Intent intent = new Intent(this, CalendarActivity.class);
		intent.putExtra("title", title);
		if(tv.getText().equals("开始")||tv.getText().equals("结束")){
			intent.putExtra("initDate", "");
		}else{
			intent.putExtra("initDate", tv.getText());
		}
		startActivityForResult(intent, requstcode);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_service_search_back:
			finish();
			break;
		case R.id.tv_service_search_submit:
			setResult(1,submitIntent());
			finish();
			break;
		case R.id.bttv_service_search_charger:
			showOrderSearchPopupwindow(bbtvCharger);
			break;
		case R.id.rtv_service_search_dates:
			// Set before showing the dialog so the shared onDateSet writes to the start field
			// rather than the end field.
			dateFlag = "start";
			mDateDialog.showDataPickerDialog(rtvServiceSearchdates);
			break;
        case R.id.tv_service_search_datee:
        	dateFlag = "end";
			mDateDialog.showDataPickerDialog(tvServiceSearchdatee);
		default:
			break;
		}
	}
	/**
	 * Builds the result intent from the current fields. A start label still showing its
	 * placeholder 开始 becomes 1900-1-1, and an untouched end label 结束 becomes 2100-1-1, so leaving
	 * both alone searches an open range; byservicetime is always 1. For keepers, no picked
	 * salesperson gives salesuserid 0 and bysalesuserid 0, while picking one with id 57 gives
	 * salesuserid 57 and bysalesuserid 1.
	 */
	private Intent submitIntent() {
		Intent intent = new Intent(this, ServiceMagActivity.class);
		if(rtvServiceSearchdates.getText().toString().equals("开始")){
			searchAttrs.put("servicetimes", "1900-1-1");
		}else{
			searchAttrs.put("servicetimes", rtvServiceSearchdates.getText().toString());			
		}
		if(tvServiceSearchdatee.getText().toString().equals("结束")){
			searchAttrs.put("servicetimee", "2100-1-1");
		}else{
			searchAttrs.put("servicetimee", tvServiceSearchdatee.getText().toString());			
		}
		searchAttrs.put("byservicetime", "1");
		searchAttrs.put("searchkey", etOrderSearch.getText().toString());
		if (isKeeper) {
			if(userId.equals("")){
				searchAttrs.put("salesuserid", "0");
				searchAttrs.put("bysalesuserid", "0");
			}else{
				searchAttrs.put("salesuserid", userId);
				searchAttrs.put("bysalesuserid", "1");
			}
		}
		intent.putExtra("searchAttrs", searchAttrs);
		intent.putExtra("isSearch", true);

		return intent;

	}


	private String getNowTime() {
		Calendar ca = Calendar.getInstance();// 获得当前时间
		String nowtime = Integer.toString(ca.get(Calendar.YEAR)) + "-"
				+ Integer.toString(ca.get(Calendar.MONTH) + 1) + "-"
				+ Integer.toString(ca.get(Calendar.DATE));
		return nowtime;

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == 1) {
			switch (requestCode) {
			case 1:
				rtvServiceSearchdates.setText(data.getExtras().getString("date"));
				break;
			case 2:
				tvServiceSearchdatee.setText(data.getExtras().getString("date"));
				break;
			default:
				break;
			}
		}

	}
	

	/**
	 * Fills the salesperson popup from the SOAP reply. Each child's SHOWNAME becomes a list row
	 * and its USERID goes into userIds at the same index. A null or childless reply gives the list
	 * no adapter and shows a toast instead, and userIds is replaced only when there is at least
	 * one row.
	 */
	class OrderSearchUser extends UserUtil {
		@Override
		public void toListView(SoapObject soapObject, ListView lv) {
			List<String> names = new ArrayList<String>();
			names.clear();
			if (soapObject != null) {
				if (soapObject.getPropertyCount() != 0) {
					userIds = new String[soapObject.getPropertyCount()];
					for (int i = 0; i < soapObject.getPropertyCount(); i++) {
						SoapObject temp = (SoapObject) soapObject
								.getProperty(i);
						String name = temp.getProperty("SHOWNAME")
								.toString().trim();
						userIds[i] = temp.getProperty("USERID")
								.toString().trim();
						names.add(name);
					}
					lv.setAdapter(new OrderSearchPopAdapter(names, false,
							context));
				} else {
					Toast.makeText(context, "暂无销售人员",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "暂无销售人员",
						Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	/**
	 * 销售人员PopupWindow
	 * @param tv
	 */
	private void showOrderSearchPopupwindow(final TextView tv){
		// The list is handed to the user lookup before the popup opens, and its rows arrive
		// through toListView.
		View mPopUpWindowView = getLayoutInflater().inflate(
				R.layout.order_search_popupwindow, null, false);
		final ListView lv = (ListView) mPopUpWindowView
				.findViewById(R.id.lv_order_search_popupwidow);
		OrderSearchUser osu = new OrderSearchUser();
		osu.getAllUsersToListView(shopname, lv,
				"LoadAllUserInfoByShopNameNew");

		// Popup width matches the anchor's measured width, and focusable is true so the popup
		// takes input until it is dismissed.
		final PopupWindow pw = new PopupWindow(mPopUpWindowView,
				tv.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(mPopUpWindowView);
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		pw.setFocusable(true);
		pw.setOutsideTouchable(false);
		pw.showAsDropDown(tv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tv.setText(lv.getItemAtPosition(position)
						.toString());
				
				// position indexes userIds because the ids and the adapter's names were filled in
				// the same loop order.
				userId = userIds[position];
				pw.dismiss();
			}
		});
	}

	

}
