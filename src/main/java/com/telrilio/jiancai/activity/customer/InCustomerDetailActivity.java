/*
 * Shows one intended customer's details and follow-up visit records, and opens screens that edit
 * the customer, add a visit or add an order. onCreate reads the customer ID and keeper flag from
 * the launching intent and binds the views. It then has two SuperUtil instances fetch the customer
 * record into cusInfo and the visit rows into trackInfos; each fetch has callbacks that either
 * fill the views or show a toast. The popup and the modify button start child screens with request
 * codes 1, 2 and 3, and onActivityResult refreshes the matching part or records whether an order
 * was added. Leaving by the back icon or the Back key returns RESULT_OK with either that order
 * flag or the customer ID.
 */
package com.telrilio.jiancai.activity.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.CusDetailTrackAdapter;
import com.telrilio.jiancai.util.AccessUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.TimeUtil;
import com.telrilio.jiancai.view.BelowWhiteTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 客户详情
 */
public class InCustomerDetailActivity extends Activity implements
		OnClickListener {

	/**
	 * Application context, used for the toasts and for the visit list adapter.
	 */
	private Context context;
	private boolean access;// 客户权限

	private String cusId;
	private SuperUtil mSuperUtil;
	/**
	 * Keeps the visit query's callbacks on their own instance, apart from the ones the detail
	 * query registers on mSuperUtil.
	 */
	private SuperUtil mTrackSuperUtil;
	/**
	 * Filled by getItemNew under the soapKeys names. The same map is read by the display callback
	 * and the popup actions, and it is passed whole to the edit and order screens.
	 */
	private HashMap<String, String> cusInfo;
	/**
	 * Visit rows keyed by the track soapKeys, handed to CusDetailTrackAdapter.
	 */
	private List<HashMap<String, String>> trackInfos;// 回访记录信息
	private Superfluity mShowSuperfluity;
	private Superfluity mFailShowSuperfluity;

	private ImageView ivInCusDetBack;
	private ImageView ivInCusDetAdd;
	private Button btModify;

	private TextView tvIncusdName;
	private TextView tvIncusdPhone;
	private TextView tvIncusdAddr;
	private TextView tvIncusdAr;
	private TextView tvIncusdInshop;
	private TextView tvIncusdInproTime;
	private TextView tvIncusdInpro;
	private TextView tvIncusdCharge;
	private TextView tvBirth;
	private ListView lvTrack;

	private String[] inCusDetail = new String[13];
	private boolean isKeeper;// 该客户是否为其管理员

	/**
	 * Set only from a request-3 result; it decides which extra the two back paths return.
	 */
	private boolean isAddOrder;// 跳到新增页面了,标记是否新增了订单
	// 弹出窗口
	private TextView tvAddOrder;// 新增订单
	private BelowWhiteTextView bwtvAddRevisit;// 新增回访

	private AccessUtil au;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incus_detail);
		ExitApplication.getInstance().addActivity(this);
		initVars();
		initViews();
		// The popup actions read cusInfo, so they depend on this detail fetch having filled it.
		showInCusDetail();
		showInCusTrack();
	}

	private void initVars() {
		context = this.getApplicationContext();
		// getExtras() is dereferenced directly, so the launching intent must carry extras; "cusId"
		// keys both server queries.
		cusId = this.getIntent().getExtras().getString("cusId");// 意向客户ID
		mSuperUtil = new SuperUtil();
		mTrackSuperUtil = new SuperUtil();
		cusInfo = new HashMap<String, String>();// 意向客户明细信息
		trackInfos = new ArrayList<HashMap<String, String>>();
		// The "access" extra lands in isKeeper, which is forwarded as "access" to the edit screen
		// and as "isKeeper" to the order screen.
		isKeeper = getIntent().getExtras().getBoolean("access");
	}

	private void initViews() {
		ivInCusDetBack = (ImageView) findViewById(R.id.iv_incusd_back);
		ivInCusDetAdd = (ImageView) findViewById(R.id.iv_incusd_addnew);
		btModify = (Button) findViewById(R.id.bt_incus_modify);
		tvIncusdName = (TextView) findViewById(R.id.tv_incusd_name);
		tvIncusdPhone = (TextView) findViewById(R.id.tv_incusd_phone);
		tvIncusdAddr = (TextView) findViewById(R.id.tv_incusd_addr);
		tvIncusdAr = (TextView) findViewById(R.id.tv_incusd_ar);
		tvIncusdInshop = (TextView) findViewById(R.id.tv_incusd_inshop);
		tvIncusdInproTime = (TextView) findViewById(R.id.tv_incusd_inpro_time);
		tvIncusdInpro = (TextView) findViewById(R.id.tv_incusd_inpro);
		tvIncusdCharge = (TextView) findViewById(R.id.tv_incusd_charge);
		tvBirth = (TextView) findViewById(R.id.tv_incusd_birth);
		lvTrack = (ListView) findViewById(R.id.listView1);
		ivInCusDetBack.setOnClickListener(this);
		btModify.setOnClickListener(this);
		ivInCusDetAdd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_incusd_back:
			Intent intent = new Intent();
			// Only one extra is set: after an added order the caller gets isAddOrder=true and no
			// customerid.
			if (isAddOrder) {
				intent.putExtra("isAddOrder", true);
			} else {
				intent.putExtra("customerid", cusId);
			}
			this.setResult(RESULT_OK, intent);
			this.finish();
			break;
		case R.id.iv_incusd_addnew:
			showIncusAddPopupwindow();
			break;
		case R.id.bt_incus_modify:
			Intent modifyIntent = new Intent(this,
					AddIntentCustomerActivity.class);
			modifyIntent.putExtra("modify", cusInfo);
			modifyIntent.putExtra("isfromIncusDetail", true);
			modifyIntent.putExtra("access", isKeeper);
			// Request code 1; onActivityResult reloads the details only when the edit screen
			// answers with result code 1.
			startActivityForResult(modifyIntent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeats the back icon's result, so both exits give the caller the same extras.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			if (isAddOrder) {
				intent.putExtra("isAddOrder", true);
			} else {
				intent.putExtra("customerid", cusId);
			}
			this.setResult(RESULT_OK, intent);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code has its own expected result code (1→1, 2→2, 3→2); any other result is
		// ignored.
		if (requestCode == 1) {// 意向客户详情修改返回状态
			if (resultCode == 1) {
				// 修改后的活动页面
				showInCusDetail();
			}
		} else if (requestCode == 2) {// 意向客户新增回访返回状态
			if (resultCode == 2) {
				showInCusTrack();
			}

		} else if (requestCode == 3) {// 意向客户新增订单返回状态
			if (resultCode == 2) {
				// Reassigned on every request-3 answer with result code 2, so a later order screen
				// returning without the flag clears an earlier true.
				if (data.hasExtra("isAddOrder")
						&& data.getBooleanExtra("isAddOrder", false)) {
					isAddOrder = true;
				} else {
					isAddOrder = false;
				}
			}
		}
	}

	/**
	 * 显示pop窗
	 */
	private void showIncusAddPopupwindow() {
		// A new view and popup are built on each tap, and the listeners below close over that
		// popup.
		View mPopUpWindowView = this.getLayoutInflater().inflate(
				R.layout.cus_add_popupwidow, null, false);
		bwtvAddRevisit = (BelowWhiteTextView) mPopUpWindowView
				.findViewById(R.id.bwtv_add_revisit);
		tvAddOrder = (TextView) mPopUpWindowView
				.findViewById(R.id.tv_add_order);
		final PopupWindow pw = new PopupWindow(mPopUpWindowView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(mPopUpWindowView);
		// A background drawable, even one wrapping a null bitmap, lets PopupWindow close on
		// outside touches together with setOutsideTouchable.
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		// Overrides the focusable=true passed to the constructor.
		pw.setFocusable(false);
		pw.setOutsideTouchable(true);
		pw.showAsDropDown(ivInCusDetAdd);
		bwtvAddRevisit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent tIntent = new Intent(InCustomerDetailActivity.this,
						CusAddTrackActivity.class);
				// If the detail fetch has not yet filled CUSTOMERID and CUSTOMERNAME, get returns
				// null and trim() throws.
				tIntent.putExtra("cusId", cusInfo.get("CUSTOMERID").trim());
				tIntent.putExtra("cusName", cusInfo.get("CUSTOMERNAME").trim());
				startActivityForResult(tIntent, 2);
				pw.dismiss();
			}
		});
		tvAddOrder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent tIntent = new Intent(InCustomerDetailActivity.this,
						IncusAddOrderActivity.class);
				tIntent.putExtra("intentCus", cusInfo);
				tIntent.putExtra("isKeeper", isKeeper);
				// Request code 3; only a result code 2 answer is read back, to set isAddOrder.
				startActivityForResult(tIntent, 3);
				pw.dismiss();
			}
		});
	}

	/**
	 * 显示客户基本信息
	 */
	private void showInCusDetail() {
		final String[] attrKeys = { "customerid" };
		final String[] attrValues = { cusId };
		// Field names used to read the server reply into cusInfo; the display callback uses only a
		// subset of them.
		final String[] soapKeys = { "CUSTOMERID", "CUSTOMERCLASS",
				"CUSTOMERNAME", "CUSTOMERTEL", "CUSTOMERADDR", "CUSTOMERAR",
				"SALESUSERID", "INTPRODUCT", "CMEMO", "CREATETIME",
				"CREATEUSERID", "FTIME", "INTTIME", "SHOPNAME", "IDCARD",
				"CSOURCE", "SALESUSERSHOWNAME" };
		mShowSuperfluity = new Superfluity() {
			public void doMoreThings() {
				tvIncusdName.setText(cusInfo.get("CUSTOMERNAME").trim());
				tvIncusdPhone.setText(cusInfo.get("CUSTOMERTEL").trim());
				tvIncusdAr.setText(cusInfo.get("CUSTOMERAR").trim());
				tvIncusdAddr.setText(cusInfo.get("CUSTOMERADDR").trim());
				// Keeps the first ten characters, the date part of a value shaped like "yyyy-MM-dd
				// HH:mm:ss"; a shorter value makes substring throw.
				tvIncusdInshop.setText(cusInfo.get("FTIME").trim()
						.substring(0, 10));
				tvIncusdInproTime.setText(cusInfo.get("INTTIME").trim()
						.substring(0, 10));
				String inpro = cusInfo.get("INTPRODUCT").trim();
				// Multiple products arrive comma-separated, so "A,B,C" is shown as "A-B-C".
				tvIncusdInpro.setText(inpro.replaceAll(",", "-"));
				tvIncusdCharge.setText(cusInfo.get("SALESUSERSHOWNAME").trim());
				// The birthday text comes from TimeUtil working on the ID card number, not from
				// this class's getBirthday.
				String birth = TimeUtil.getBirthday(cusInfo.get("IDCARD").trim());
				tvBirth.setText(birth);
			}
		};
		mFailShowSuperfluity = new Superfluity() {
			public void doMoreThings() {
				Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
			}
		};
		// New callbacks are registered on each call, so a reload after editing fills the same
		// views from the same map.
		mSuperUtil.setSuperfluity(mShowSuperfluity);
		mSuperUtil.setFailSuperfluity(mFailShowSuperfluity);
		mSuperUtil.getItemNew(attrKeys, attrValues, soapKeys, cusInfo,
				"GetCutomerInfoByCustomerIDNew");
	}

	/**
	 * 显示回访信息
	 */
	private void showInCusTrack() {
		final String[] attrKeys = { "customerid" ,"orderby"};
		// Asks the server for visits newest first by TRACKTIME.
		final String[] attrValues = { cusId, "TRACKTIME DESC" };
		final String[] soapKeys = { "SALESUSHOWNAME", "TRACKDESCRIPTION",
				"TRACKMEMO", "TRACKTIME" };
		Superfluity trackSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				// 设置适配器
				lvTrack.setAdapter(new CusDetailTrackAdapter(context,
						trackInfos));
			}
		};
		Superfluity failtrackShowSuperfluity = new Superfluity() {
			public void doMoreThings() {
				Toast.makeText(context, "暂无回访", Toast.LENGTH_SHORT).show();
			}
		};
		mTrackSuperUtil.setSuperfluity(trackSuperfluity);
		mTrackSuperUtil.setFailSuperfluity(failtrackShowSuperfluity);
		// The success callback sets a new adapter over the shared trackInfos list, so a refresh
		// after adding a visit redraws the whole list.
		mTrackSuperUtil.getListNew(attrKeys, attrValues, soapKeys, trackInfos,
				"GetCustomerTrackByCustomerIDNew");
	}

	/**
	 * Turns a "-"-separated date into year/month/day text, falling back to the default "不详" for
	 * the exact placeholder or for input with too few parts.
	 */
	private String getBirthday(String date) {
		String[] datestrs = date.split("-");
		String result = "不详";
		try {
			if ("yyyy-mm-dd".equals(date)) {
				result = "不详";
			} else if ("yyyy".equals(datestrs[0])) {
				result = datestrs[1] + "月" + datestrs[2] + "日";
			} else {
				result = datestrs[0] + "年" + datestrs[1] + "月" + datestrs[2]
						+ "日";
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// 格式不全时保持"不详"
		}
		return result;
	}
}
