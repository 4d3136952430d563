/*
 * Shows the current user's follow-up records for their shop in a swipe-to-delete list. It keeps
 * two row lists: the full list and the last search result. The isSearch flag picks which list is
 * reloaded, opened on tap and deleted from. TrackSearchActivity sends search criteria back as
 * result 1 for request 1, and TrackAddActivity's result 2 for request 2 reloads whichever list is
 * showing. A delete calls the server through SuperUtil, and only its success callback reloads the
 * list.
 */
package com.telrilio.jiancai.activity.track;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.TrackMagAdapter;
import com.telrilio.jiancai.entity.OrderDetail;
import com.telrilio.jiancai.util.AccessUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.SharedPreferencesUtil;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.SwipeListViewUtil;
import com.telrilio.jiancai.util.ToastUtil;
import com.telrilio.jiancai.util.TrackUtil;
import com.telrilio.jiancai.view.BelowTagTextView;
import com.telrilio.jiancai.view.ShortRightTextView;
import com.telrilio.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 功能：跟踪信息管理
 */
public class TrackMagActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Context context;
	private SharedPreferences sp;
	private SuperUtil mSuperUtil;
	private String salesuserid;// 当前操作人id
	private String shopName; // 公司名
	private List<HashMap<String, String>> TrackInfoList;
	private List<HashMap<String, String>> searchTrackInfoList;
	private TrackUtil mTrackUtil;
	private ImageView ivTrackMagBack, ivTrackMagAdd, ivTrackMagSearch;
	private SwipeListViewUtil mSwipeLisetViewUtil;
	private TextView tvOrMagPopupAsc, tvOrMagPopupDesc;
	private BelowTagTextView bttvTrackPrice;// 成交价
	private ShortRightTextView srtvTrackDate;// 成交日期
	private ShortRightTextView srtvTrackOrserial;// 订单编号
	private HashMap<String, String> searchAttrs;// 搜索条件
	private Boolean isSearch;// 是否有搜索记录
	private SwipeMenuListView mListView;
	private Boolean isKeeper;
	private AccessUtil au;
	private List<OrderDetail> orderDetails;
	private String salesName;
	private boolean isAvailible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_track_mag);
		ExitApplication.getInstance().addActivity(this);
		context = getApplicationContext();
		// The "Jiancai" preferences hold the user "id" and "shopname", read the same way by
		// TrackSearchActivity.
		sp = context.getSharedPreferences("Jiancai", MODE_PRIVATE);
		salesuserid = sp.getString("id", "");
		mTrackUtil = new TrackUtil();
		shopName = sp.getString("shopname", "");
		TrackInfoList = new ArrayList<HashMap<String, String>>();
		searchTrackInfoList = new ArrayList<HashMap<String, String>>();
		mSuperUtil = new SuperUtil();

		// Starts in the unfiltered mode, so the first load, taps and deletes use TrackInfoList.
		isSearch = false;
		initViews();
		initVarsAfter();
		showTrackInfo();
		mSwipeLisetViewUtil.initOneSwipListView(context, mListView, "删除");

		// Read after the first load; it gates the add button and row taps but not search or swipe
		// delete.
		isAvailible = SharedPreferencesUtil
				.getBooleanInfoBySp(context, "isavailable");

	}

	private void initVarsAfter() {
		mSwipeLisetViewUtil = new SwipeListViewUtil() {

			@Override
			protected void doSomeThingAtOne() {
				List<HashMap<String, String>> orderlist = new ArrayList<HashMap<String, String>>();
				// isSearch is read at swipe time, not at creation, so the list chosen always
				// matches the one last loaded into mListView and pos points at the same row.
				if (isSearch) {
					orderlist = searchTrackInfoList;
				} else {
					orderlist = TrackInfoList;
				}
				deleteTrack(pos, orderlist);
			}
		};

	}

	private void initViews() {
		ivTrackMagBack = (ImageView) findViewById(R.id.iv_track_mag_back);
		ivTrackMagAdd = (ImageView) findViewById(R.id.iv_track_mag_add);
		ivTrackMagSearch = (ImageView) findViewById(R.id.iv_track_mag_search);
		mListView = (SwipeMenuListView) findViewById(R.id.lv_track_mag);

		ivTrackMagBack.setOnClickListener(this);
		ivTrackMagAdd.setOnClickListener(this);
		ivTrackMagSearch.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent addIntent, searchIntent;
		switch (v.getId()) {
		case R.id.iv_track_mag_back:
			finish();
			break;
		case R.id.iv_track_mag_add:
			if (isAvailible) {
				addIntent = new Intent(this, TrackAddActivity.class);
				startActivityForResult(addIntent, 2);
			} else {
				ToastUtil.showAvailible(context);
			}
			break;
		case R.id.iv_track_mag_search:
			searchIntent = new Intent(this, TrackSearchActivity.class);
			startActivityForResult(searchIntent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the search screen's submit sets result 1; pressing back there leaves the default
		// canceled result, so the current list stays.
		if (resultCode == 1) {// 搜索接口
			if (requestCode == 1) {
				searchAttrs = (HashMap<String, String>) data
						.getSerializableExtra("searchAttrs");
				// Defaults to true when the extra is missing, so any result 1 switches to search
				// mode.
				isSearch = data.getBooleanExtra("isSearch", true);
				showSearchTrackInfo();
			}
		} else if (resultCode == 2) {
			if (requestCode == 2) {
				if (isSearch) {
					showSearchTrackInfo();
				} else {
					showTrackInfo();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (isAvailible) {
			Intent intent = new Intent(TrackMagActivity.this,
					TrackDetailActivity.class);
			// The null check is defensive; isSearch is set to false in onCreate.
			if (isSearch != null && isSearch) {
				intent.putExtra("trackid",
						searchTrackInfoList.get(position).get("TRACKID"));
			} else {
				intent.putExtra("trackid",
						TrackInfoList.get(position).get("TRACKID"));
			}
			startActivityForResult(intent, 3);
		} else {
			ToastUtil.showAvailible(context);
		}

	}

	/**
	 * 功能：直接展示跟踪信息
	 */
	private void showTrackInfo() {

		// Column names pulled from each returned record; the same twelve are used in every loader
		// in this file.
		String[] soapKeys = { "TRACKID", "CUSTOMERID", "SALESUSERID",
				"TRACKDESCRIPTION", "TRACKMEMO", "TRACKTIME", "CREATEUSERID",
				"CREATETIME", "SHOPNAME", "CUSTOMERNAME", "USERNAME",
				"SHOWNAME" };
		HashMap<String, String> addSoPorHm = new HashMap<String, String>();

		String[] inSoapKeys = { "customerid", "salesID", "createID",
				"searchkey", "shopname" };
		// Filters only by this salesperson and shop; "0" is the same value TrackSearchActivity
		// sends when nothing is picked.
		String[] inSoapValues = { "0", salesuserid, "0", "", shopName };
		for (int i = 0; i < inSoapKeys.length; i++) {
			addSoPorHm.put(inSoapKeys[i], inSoapValues[i]);
		}
		// A new adapter wraps the same TrackInfoList on every reload.
		TrackMagAdapter adapter = new TrackMagAdapter(context, TrackInfoList);
		mTrackUtil.getTrackInfoToListView(addSoPorHm, mListView, TrackInfoList,
				soapKeys, context, adapter);

	}

	/**
	 * 功能：将搜索结果展示在列表上
	 */
	private void showSearchTrackInfo() {
		String[] soapKeys = { "TRACKID", "CUSTOMERID", "SALESUSERID",
				"TRACKDESCRIPTION", "TRACKMEMO", "TRACKTIME", "CREATEUSERID",
				"CREATETIME", "SHOPNAME", "CUSTOMERNAME", "USERNAME",
				"SHOWNAME" };
		HashMap<String, String> addSoPorHm = new HashMap<String, String>();
		// createID is the one request key the search screen does not supply. The searchAttrs
		// entries are copied over it, so any key sent back wins. For example, {searchkey:"abc",
		// customerid:"0", salesID:"12", shopname:s} gives a five-key request.
		addSoPorHm.put("createID", "0");
		// Precondition: searchAttrs is non-null. It is only set together with isSearch in
		// onActivityResult, and this method runs only when isSearch is true.
		Iterator iter = searchAttrs.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			String val = (String) entry.getValue();
			addSoPorHm.put(key, val);
		}
		TrackMagAdapter adapter = new TrackMagAdapter(context,
				searchTrackInfoList);
		mTrackUtil.getTrackInfoToListView(addSoPorHm, mListView,
				searchTrackInfoList, soapKeys, context, adapter);
	}

	/**
	 * 删除跟踪记录
	 * 
	 * @param pos
	 */
	private void deleteTrack(int pos, List<HashMap<String, String>> orderlist) {
		// The row's TRACKID is the only parameter sent to the delete service.
		String trackid = orderlist.get(pos).get("TRACKID");
		String[] attrKerys = { "trackid" };
		String[] attrValue = { trackid };

		// Success reloads the current list so the deleted row disappears. Failure does nothing, so
		// the row stays on screen.
		Superfluity superfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				if (isSearch) {
					showSearchTrackInfo();
				} else {
					showTrackInfo();
				}
			}
		};
		Superfluity failSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {

			}
		};
		// Both callbacks are set on the shared SuperUtil before the request is started.
		mSuperUtil.setSuperfluity(superfluity);
		mSuperUtil.setFailSuperfluity(failSuperfluity);
		mSuperUtil.getOkInfoNew(attrKerys, attrValue,
				"DeleteCustomerTrackInfoByTrackIDNew");
	}

	/**
	 * 功能：分页展示跟踪列表
	 */
	@SuppressWarnings("unused")
	private void showTrackInfoByPage() {

		String[] soapKeys = { "TRACKID", "CUSTOMERID", "SALESUSERID",
				"TRACKDESCRIPTION", "TRACKMEMO", "TRACKTIME", "CREATEUSERID",
				"CREATETIME", "SHOPNAME", "CUSTOMERNAME", "USERNAME",
				"SHOWNAME" };
		HashMap<String, String> addSoPorHm = new HashMap<String, String>();

		String[] inSoapKeys = { "customerid", "salesID", "createID",
				"searchkey", "shopname" };
		// Builds exactly the same request as showTrackInfo.
		String[] inSoapValues = { "0", salesuserid, "0", "", shopName };
		for (int i = 0; i < inSoapKeys.length; i++) {
			addSoPorHm.put(inSoapKeys[i], inSoapValues[i]);
		}
		TrackMagAdapter adapter = new TrackMagAdapter(context, TrackInfoList);
		mTrackUtil.getTrackInfoToListView(addSoPorHm, mListView, TrackInfoList,
				soapKeys, context, adapter);
	}

}
