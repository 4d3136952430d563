/*
 * Builds search criteria for install records and returns them as the result. Views are set up only
 * after AccessUtil reports whether the user is a keeper, and a null answer closes the screen.
 * Keepers also get a salesperson picker filled by a SOAP user query, and the chosen id goes into
 * the criteria. Submit packs the keyword, date range and optional salesperson into a map and
 * returns it with result code 1.
 */
package com.telrilio.jiancai.activity.install;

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
import com.telrilio.jiancai.adapter.OrderSearchPopAdapter;
import com.telrilio.jiancai.dialog.DateDialog;
import com.telrilio.jiancai.util.AccessUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.UserUtil;
import com.telrilio.jiancai.view.BelowTriTextView;
import com.telrilio.jiancai.view.RightTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 安装记录搜索：按关键字、负责人、安装日期，结果交回 InstallMagActivity
 */
public class InstallSearchActivity extends Activity implements View.OnClickListener{
	
	private Context context;

	/**
	 * Created in the access callback and filled by submitIntent, so it exists only once access is
	 * known.
	 */
	private HashMap<String, String> searchAttrs;

	/*Views*/
	private ImageView ivInstallSearchBack;
	private TextView tvInstallSearchSubmit;
	private EditText etInstallSearch;
	private BelowTriTextView bbtvCharger;
	private RightTextView rtvInstallSearchdates;
	private TextView tvInstallSearchdatee;
	/*Vars*/
	private DateDialog mDateDialog;
	
	/*Other Vars*/
	private AccessUtil accessUtil;
	/**
	 * Boxed and set from the access result; initViews and submitIntent unbox it, which works
	 * because both run only after finishForAccess sets it.
	 */
	private Boolean isKeeper;
	private String shopname;
	private String id;
	/**
	 * userIds[i] is the id of popup row i; the array is replaced each time the popup loads.
	 */
	private String[] userIds;
	private SharedPreferences sp;
	/**
	 * An empty string means no salesperson was picked; submitIntent then sends id "0" with the
	 * filter flag off.
	 */
	private String userId;
	private String showname;
	/**
	 * "start" or "end", set just before the date dialog opens so onDateSet knows which label
	 * receives the date.
	 */
	private String dateFlag;

	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install_mag_search);
		ExitApplication.getInstance().addActivity(this);

		context = getApplication();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		id = sp.getString("id", "");
		shopname = sp.getString("shopname", "");
		userId ="";
		
		accessUtil = new AccessUtil(context) {
			
			@Override
			public void finishForAccess(Boolean access) {
				// Null means the access check gave no answer; true or false is the keeper result.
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
		// The reply comes through finishForAccess, and all remaining setup waits for it.
		accessUtil.isKeeper(id);
	}
	
	private void initVarsAfter(){
		mDateDialog = new DateDialog(this) {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Calls the parent handler first, then copies its date field into the label chosen
				// by dateFlag.
				super.onDateSet(view, year, monthOfYear, dayOfMonth);
				switch (dateFlag) {
				case "start":
					rtvInstallSearchdates.setText(date);
					break;
				case "end":
					tvInstallSearchdatee.setText(date);
				default:
					break;
				}		
				}
		};
	}
	
	private void initViews(){
		ivInstallSearchBack = (ImageView) findViewById(R.id.iv_install_search_back);
		tvInstallSearchSubmit = (TextView) findViewById(R.id.tv_install_search_submit);
		etInstallSearch = (EditText) findViewById(R.id.et_install_search);
		bbtvCharger = (BelowTriTextView) findViewById(R.id.bttv_install_search_charger);
		// Non-keepers never see the salesperson filter, and submitIntent adds no salesperson keys
		// for them.
		if (!isKeeper) {
			bbtvCharger.setVisibility(View.GONE);
		} else {
			showname = sp.getString("showname", "");
			// Keepers first see their own display name, but userId stays empty until a row is
			// picked, so an untouched filter searches all salespeople.
			bbtvCharger.setText(showname);
		}

		rtvInstallSearchdates = (RightTextView) findViewById(R.id.rtv_install_search_dates);
		tvInstallSearchdatee = (TextView) findViewById(R.id.tv_install_search_datee);
		
		ivInstallSearchBack.setOnClickListener(this);
		tvInstallSearchSubmit.setOnClickListener(this);
		etInstallSearch.setOnClickListener(this);
		bbtvCharger.setOnClickListener(this);
		rtvInstallSearchdates.setOnClickListener(this);
		tvInstallSearchdatee.setOnClickListener(this);	
	}
	



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_install_search_back:
			finish();
			break;
		case R.id.tv_install_search_submit:
			// Returns result code 1 with the criteria map and isSearch true.
			setResult(1,submitIntent());
			finish();
			break;
		case R.id.bttv_install_search_charger:
			showOrderSearchPopupwindow(bbtvCharger);
			break;
		case R.id.rtv_install_search_dates:
			dateFlag = "start";
			mDateDialog.showDataPickerDialog(rtvInstallSearchdates);
			break;
        case R.id.tv_install_search_datee:
        	dateFlag = "end";
			mDateDialog.showDataPickerDialog(tvInstallSearchdatee);
		default:
			break;
		}
	}
	private Intent submitIntent() {
		Intent intent = new Intent(this, InstallMagActivity.class);
		// The labels keep their placeholder text "开始" or "结束" until a date is picked; a
		// placeholder becomes the wide bound 1900-1-1 or 2100-1-1, so an open end takes in every
		// date.
		if(rtvInstallSearchdates.getText().toString().equals("开始")){
			searchAttrs.put("installtimes", "1900-1-1");
		}else{
			searchAttrs.put("installtimes", rtvInstallSearchdates.getText().toString());			
		}
		if(tvInstallSearchdatee.getText().toString().equals("结束")){
			searchAttrs.put("installtimee", "2100-1-1");
		}else{
			searchAttrs.put("installtimee", tvInstallSearchdatee.getText().toString());			
		}
		// Sent as "1" on every search, so the date range is always part of the criteria.
		searchAttrs.put("byinstalltime", "1");
		searchAttrs.put("searchkey", etInstallSearch.getText().toString());
		// For keepers, nobody picked sends "0" for both the id and the flag, and a pick sends its
		// id with flag "1".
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


	/**
	 * Fills the salesperson popup row by row, storing USERID in userIds and SHOWNAME in the
	 * adapter in the same order, so a row position maps to its id; a null or empty result shows a
	 * toast instead.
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
		View mPopUpWindowView = getLayoutInflater().inflate(
				R.layout.order_search_popupwindow, null, false);
		final ListView lv = (ListView) mPopUpWindowView
				.findViewById(R.id.lv_order_search_popupwidow);
		OrderSearchUser osu = new OrderSearchUser();
		// Queries the users of the current shop and loads them into lv through
		// OrderSearchUser.toListView.
		osu.getAllUsersToListView(shopname, lv,
				"LoadAllUserInfoByShopNameNew");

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
				
				// position indexes userIds correctly because toListView builds both lists in the
				// same order.
				userId = userIds[position];
				pw.dismiss();
			}
		});
	}

	

}
