/*
 * Shows one customer's details and visit-track list, both fetched by the customer id passed in the
 * launching Intent. onCreate reads the extras, binds the views, then starts two requests through
 * separate SuperUtil instances whose success callbacks fill the text fields and the track list.
 * The header add icon opens a popup that launches the add-track or add-order screen, and the
 * modify button launches the edit screen. onActivityResult re-runs only the matching query when a
 * child screen reports success, and leaving by the header back icon or the back key returns the
 * customer id as a RESULT_OK result.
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
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.view.BelowWhiteTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 订单客户详情
 *
 */
public class CustomerDetailActivity extends Activity implements OnClickListener {

	// Other
	private Context context;
	/**
	 * Two utilities are kept so that the detail and track requests, both started in onCreate, each
	 * hold their own success and failure callbacks instead of one request's setters replacing the
	 * other's.
	 */
	private SuperUtil mSuperUtil;// 客户详情
	private SuperUtil mTrackSuperUtil;// 轨迹

	// 客户数据
	private HashMap<String, String> cusInfo;
	private String cusId;
	/**
	 * Read from the "access" extra and forwarded unchanged, as "access" to the edit screen and as
	 * "isKeeper" to the add-track and add-order screens.
	 */
	private boolean access;

	// 客户详情数据
	private String[] inCusDetail = new String[13];

	// 轨迹信息
	private List<HashMap<String, String>> trackInfos;

	// View
	// top
	private TextView tvTag;
	private ImageView ivInCusDetBack;
	private ImageView ivInCusDetAdd;
	private Button btModify;
	// 客户信息
	private TextView tvIncusdName;
	private TextView tvIncusdPhone;
	private TextView tvIncusdAddr;
	private TextView tvIncusdAr;
	private TextView tvBirth;
	private TextView tvIncusdInproTime;
	private TextView tvCusfrom;
	private TextView tvIncusdCharge;
	// 轨迹列表
	private ListView lvTrack;

	// Superfluity
	private Superfluity mShowSuperfluity;
	private Superfluity mFailShowSuperfluity;

	// InCusAddNew-- PopupWindow

	private BelowWhiteTextView bwtvAddRevisit;
	private TextView tvAddOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_detail);
		ExitApplication.getInstance().addActivity(this);// 入栈

		initVars();
		initViews();

		showInCusDetail();
		showInCusTrack();
	}

	// 定位变量
	private void initVars() {
		context = getApplicationContext();
		// getExtras() returns null when the Intent carries no extras, so the launching screen must
		// always supply cusId and access.
		cusId = this.getIntent().getExtras().getString("cusId");
		access = this.getIntent().getExtras().getBoolean("access");
		mSuperUtil = new SuperUtil();
		mTrackSuperUtil = new SuperUtil();
		// cusInfo is passed to the detail query to be filled, then read by the display callback
		// and handed whole to the edit and add-order screens.
		cusInfo = new HashMap<String, String>();
		trackInfos = new ArrayList<HashMap<String, String>>();
	}

	// 定位控件
	private void initViews() {
		// top
		tvTag = (TextView) findViewById(R.id.tv_incusd_d);
		tvTag.setText("订单客户详情");
		ivInCusDetBack = (ImageView) findViewById(R.id.iv_incusd_back);
		ivInCusDetAdd = (ImageView) findViewById(R.id.iv_incusd_addnew);
		btModify = (Button) findViewById(R.id.bt_incus_modify);

		// 客户信息
		tvIncusdName = (TextView) findViewById(R.id.tv_incusd_name);
		tvIncusdPhone = (TextView) findViewById(R.id.tv_incusd_phone);
		tvIncusdAddr = (TextView) findViewById(R.id.tv_incusd_addr);
		tvIncusdAr = (TextView) findViewById(R.id.tv_incusd_ar);
		tvBirth = (TextView) findViewById(R.id.tv_incusd_inshop);
		tvIncusdInproTime = (TextView) findViewById(R.id.tv_incusd_inpro_time);
		tvCusfrom = (TextView) findViewById(R.id.tv_incusd_birth);
		tvIncusdCharge = (TextView) findViewById(R.id.tv_incusd_charge);
		// 轨迹列表
		lvTrack = (ListView) findViewById(R.id.listView1);

		// 监听
		ivInCusDetBack.setOnClickListener(this);
		btModify.setOnClickListener(this);
		ivInCusDetAdd.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_incusd_back:// 返回
			Intent intent = new Intent();
			intent.putExtra("customerid", cusId);
			// The caller gets back the same customer id it passed in, under the key "customerid".
			setResult(RESULT_OK, intent); // 成功
			finish();
			break;
		case R.id.iv_incusd_addnew:// 添加
			showIncusAddPopupwindow();
			break;
		case R.id.bt_incus_modify:// 修改
			Intent modifyIntent = new Intent(this,
					ModifyCustomerActivity.class);
			modifyIntent.putExtra("modify", cusInfo);
			modifyIntent.putExtra("isfromIncusDetail", true);
			modifyIntent.putExtra("access", access);// 修改
			startActivityForResult(modifyIntent, 1);
			break;
		}
	}

	// 监听手机返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Gives the same result as the header back icon; super.onKeyDown still runs afterwards for
		// every key, including back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("customerid", cusId);
			setResult(RESULT_OK, intent); // 成功
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 接收修改客户及添加回访的返回值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the edit screen and request 2 the add-track screen; each refreshes only
		// when it returns its own number as resultCode. Results for request 3, the add-order
		// screen, trigger no refresh.
		if (requestCode == 1) {
			if (resultCode == 1) {
				showInCusDetail();
			}
		} else if (requestCode == 2) {
			if (resultCode == 2) {
				showInCusTrack();
			}
		}
	}

	/**
	 * 编辑-添加菜单
	 */
	private void showIncusAddPopupwindow() {
		// Each tap inflates a new popup and rebinds bwtvAddRevisit and tvAddOrder to its views.
		View mPopUpWindowView = this.getLayoutInflater().inflate(
				R.layout.cus_add_popupwidow, null, false);

		bwtvAddRevisit = (BelowWhiteTextView) mPopUpWindowView
				.findViewById(R.id.bwtv_add_revisit);
		tvAddOrder = (TextView) mPopUpWindowView
				.findViewById(R.id.tv_add_order);

		final PopupWindow pw = new PopupWindow(mPopUpWindowView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(mPopUpWindowView);
		// A background drawable, even one with a null bitmap, is what lets setOutsideTouchable
		// close the popup on an outside touch on older platform versions.
		pw.setBackgroundDrawable(new BitmapDrawable(this.getResources(), (Bitmap) null));
		// This overrides the focusable value of true passed to the constructor.
		pw.setFocusable(false);
		pw.setOutsideTouchable(true);
		// The popup is anchored just below the add icon.
		pw.showAsDropDown(ivInCusDetAdd);

		bwtvAddRevisit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent tIntent = new Intent(CustomerDetailActivity.this,
						CusAddTrackActivity.class);
				// cusInfo must already hold CUSTOMERID and CUSTOMERNAME from a finished detail
				// query; before that, get returns null and trim throws.
				tIntent.putExtra("cusId", cusInfo.get("CUSTOMERID").trim());
				tIntent.putExtra("cusName", cusInfo.get("CUSTOMERNAME").trim());
				tIntent.putExtra("isKeeper", access);
				startActivityForResult(tIntent, 2);
				pw.dismiss();
			}
		});

		tvAddOrder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent tIntent = new Intent(CustomerDetailActivity.this,
						CusAddOrderActivity.class);
				tIntent.putExtra("intentCus", cusInfo);
				tIntent.putExtra("isKeeper", access);
				// Started for a result with request code 3, which onActivityResult does not act
				// on.
				startActivityForResult(tIntent, 3);
				pw.dismiss();
			}
		});
	}

	/**
	 * 客户详情资料
	 */
	private void showInCusDetail() {
		// query pair
		String[] attrKeys = { "customerid" };
		// attrKeys and attrValues are parallel arrays, so the query sends customerid equal to
		// cusId; soapKeys names the result fields to collect into cusInfo.
		String[] attrValues = { cusId };
		// result strings
		String[] soapKeys = { "CUSTOMERID", "CUSTOMERCLASS", "CUSTOMERNAME",
				"CUSTOMERTEL", "CUSTOMERADDR", "CUSTOMERAR", "SALESUSERID",
				"INTPRODUCT", "CMEMO", "CREATETIME", "CREATEUSERID", "FTIME",
				"INTTIME", "SHOPNAME", "IDCARD", "CSOURCE", "SALESUSERSHOWNAME" };

		// Runs after a successful detail query and reads cusInfo; every field it reads is trimmed,
		// so each must be present. INTTIME keeps only its first ten characters, the yyyy-MM-dd
		// part of a longer timestamp, and CSOURCE commas become hyphens, so "a,b" shows as "a-b".
		mShowSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				// 客户姓名
				tvIncusdName.setText(cusInfo.get("CUSTOMERNAME").trim());

				// 客户电话
				tvIncusdPhone.setText(cusInfo.get("CUSTOMERTEL").trim());

				// 客户邮箱
				tvIncusdAr.setText(cusInfo.get("CUSTOMERAR").trim());

				// 家庭地址
				tvIncusdAddr.setText(cusInfo.get("CUSTOMERADDR").trim());

				// 生日
				String birth = getBirthday(cusInfo.get("IDCARD").trim());
				tvBirth.setText(birth);

				// 意向录入时间
				tvIncusdInproTime.setText(cusInfo.get("INTTIME").trim()
						.substring(0, 10));

				// 客户来源
				tvCusfrom.setText(cusInfo.get("CSOURCE").trim().replaceAll(",",
						"-"));

				// 交易客服
				tvIncusdCharge.setText(cusInfo.get("SALESUSERSHOWNAME").trim());
			}
		};
		mFailShowSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
			}
		};

		mSuperUtil.setSuperfluity(mShowSuperfluity);
		mSuperUtil.setFailSuperfluity(mFailShowSuperfluity);

		// The same call runs again from onActivityResult after an edit, installing fresh callbacks
		// on the same util and reusing the same map.
		mSuperUtil
				.getItemNew(attrKeys, attrValues, soapKeys, cusInfo,
						"GetCutomerInfoByCustomerIDNew");
	}

	/**
	 * 轨迹
	 */
	private void showInCusTrack() {
		String[] attrKeys = { "customerid", "orderby" };
		// Asks for tracks ordered by TRACKTIME descending, newest first.
		String[] attrValues = { cusId, "TRACKTIME DESC" };
		// result strings
		String[] soapKeys = { "SALESUSHOWNAME", "TRACKDESCRIPTION",
				"TRACKMEMO", "TRACKTIME" };

		// show pair
		Superfluity trackSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				// A new adapter is built from trackInfos on every successful load, so a refresh
				// after adding a track redraws the whole list.
				lvTrack.setAdapter(new CusDetailTrackAdapter(context,
						trackInfos));
			}
		};
		Superfluity failtrackShowSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				Toast.makeText(context, "暂无回访", Toast.LENGTH_SHORT).show();
			}
		};

		mTrackSuperUtil.setSuperfluity(trackSuperfluity);
		mTrackSuperUtil.setFailSuperfluity(failtrackShowSuperfluity);
		mTrackSuperUtil
				.getListNew(attrKeys, attrValues, soapKeys, trackInfos,
						"GetCustomerTrackByCustomerIDNew");

	}

	/**
	 * Expects three dash-separated parts. The exact text "yyyy-mm-dd" gives "不详"; a "yyyy" year
	 * keeps month and day, so "yyyy-05-12" becomes "05月12日"; otherwise all three are used, so
	 * "1990-05-12" becomes "1990年05月12日". Fewer than three parts throws an index error.
	 */
	private String getBirthday(String date) {
		String result = "";
		String[] datestrs = date.split("-");
		if ("yyyy-mm-dd".equals(date)) {
			result = "不详";
		} else if ("yyyy".equals(datestrs[0])) {
			result = datestrs[1] + "月" + datestrs[2] + "日";
		} else {
			result = datestrs[0] + "年" + datestrs[1] + "月" + datestrs[2] + "日";

		}

		return result;
	}
}
