/*
 * Search form for follow-up records. On start it sends one shop-wide request through TrackUtil,
 * passing the salesperson and customer lists and a one-slot flag array. The two dropdowns are
 * built from those lists, and each pick stores the matching id in trackerId or cusId. Submit packs
 * the keyword, both ids and the shop into searchAttrs and returns them with result 1, which
 * TrackMagActivity handles for request 1.
 */
package com.telrilio.jiancai.activity.track;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.OrderSearchPopAdapter;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.TrackUtil;
import com.telrilio.jiancai.view.BelowTriTextView;
import com.telrilio.jiancai.view.RightTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：信息跟踪页面，按联系人、业务员、关键字搜索
 */
public class TrackSearchActivity extends Activity implements View.OnClickListener {
	private Context context;
	private RightTextView rtvTrackSearchdates;
	private TextView tvTrackSearchdatee;
	private TextView tvOrderSearchSubmit;
	private BelowTriTextView bbtvTracker, bbtvCusname;// 业务员，联系人
	private ImageView ivOrderSearchBack;
	private EditText etOrderSearch;
	private SharedPreferences sp;
	private HashMap<String, String> searchAttrs;
	private List<HashMap<String, String>> cusInfoList, trackerInfoList;
	private List<String> cusList, cusIdList, trackerList, trackerIdList;
	private Boolean[] isGetTrackInfos;
	private TrackUtil mTrackUtil;
	private String shopname;
	private String[] userIds;
	private String id;
	private String cusId;// 当前选中客户id
	private String trackerId;// 当前选中业务员id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_track_search);
		ExitApplication.getInstance().addActivity(this);
		context = getApplication();
		sp = context.getSharedPreferences("Jiancai", MODE_PRIVATE);
		id = sp.getString("id", "");
		shopname = sp.getString("shopname", "");
		// "0" is sent for a filter the user never picks.
		cusId = "0";
		trackerId = "0";
		initViews();

		trackerList = new ArrayList<String>();
		cusInfoList = new ArrayList<HashMap<String, String>>();
		// Replaced again in getTrackInfos; only the array created there is handed to TrackUtil.
		isGetTrackInfos = new Boolean[1];
		searchAttrs = new HashMap<String, String>();// 搜索属性
		cusList = new ArrayList<String>();
		cusIdList = new ArrayList<String>();
		trackerIdList = new ArrayList<String>();
		trackerInfoList = new ArrayList<HashMap<String, String>>();
		getTrackInfos();
	}

	private void getTrackInfos() {
		String[] soapKeys = { "TRACKID", "CUSTOMERID", "SALESUSERID",
				"TRACKDESCRIPTION", "TRACKMEMO", "TRACKTIME", "CREATEUSERID",
				"CREATETIME", "SHOPNAME", "CUSTOMERNAME", "USERNAME",
				"SHOWNAME" };
		// A one-element array lets TrackUtil set the loaded flag in slot 0 so this activity can
		// see it.
		isGetTrackInfos = new Boolean[1];
		mTrackUtil = new TrackUtil();
		HashMap<String, String> addSoAttr = new HashMap<String, String>();
		String[] inSoapKeys = { "customerid", "salesID", "createID",
				"searchkey", "shopname" };
		// salesID is "0" here, unlike TrackMagActivity's list, which sends the user's own id.
		String[] inSoapValues = { "0", "0", "0", "", shopname };

		for (int i = 0; i < inSoapKeys.length; i++) {
			addSoAttr.put(inSoapKeys[i], inSoapValues[i]);
		}
		mTrackUtil.getTrackInfos(context, isGetTrackInfos, trackerInfoList,
				cusInfoList, addSoAttr, soapKeys);
	}

	/**
	 * The dropdown lists are rebuilt on each open, and only once slot 0 is TRUE. Null (not loaded
	 * yet) or false shows a retry toast. The popup still opens with the previous contents, which
	 * are empty the first time.
	 */
	private void initPopupList(String listName) {
		// 数据尚未加载完成时标志为空
		if (Boolean.TRUE.equals(isGetTrackInfos[0])) {
			switch (listName) {
			case "cusList":// 消费者
				// Names and ids are cleared and filled together so their indexes line up. For
				// example, with three rows in cusInfoList, tapping position 1 shows cusList.get(1)
				// and stores cusIdList.get(1).
				cusList.clear();
				cusIdList.clear();
				for (int i = 0; i < cusInfoList.size(); i++) {
					String cusName = cusInfoList.get(i).get("CUSTOMERNAME");
					String cusId = cusInfoList.get(i).get("CUSTOMERID");
					cusList.add(cusName);
					cusIdList.add(cusId);
				}
				break;
			case "trackerList":// 业务员
				trackerList.clear();
				trackerIdList.clear();
				for (int i = 0; i < trackerInfoList.size(); i++) {
					String trackerName = trackerInfoList.get(i).get("SHOWNAME");
					// This local trackerId shadows the field; the field changes only when an item
					// is tapped in the popup.
					String trackerId = trackerInfoList.get(i).get("SALESUSERID");
					trackerList.add(trackerName);
					trackerIdList.add(trackerId);
				}
				break;
			default:
				break;
			}
		} else {
			Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
		}
	}

	private void initViews() {

		ivOrderSearchBack = (ImageView) findViewById(R.id.iv_track_search_back);
		tvOrderSearchSubmit = (TextView) findViewById(R.id.tv_track_search_submit);
		etOrderSearch = (EditText) findViewById(R.id.et_track_search);
		bbtvTracker = (BelowTriTextView) findViewById(R.id.bttv_track_search_tracker);
		bbtvCusname = (BelowTriTextView) findViewById(R.id.bttv_track_search_cusname);
		ivOrderSearchBack.setOnClickListener(this);
		tvOrderSearchSubmit.setOnClickListener(this);
		etOrderSearch.setOnClickListener(this);
		bbtvTracker.setOnClickListener(this);
		bbtvCusname.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_track_search_back:
			finish();
			break;
		case R.id.tv_track_search_submit:// 1－标注搜索页面
			// Result code 1 is the value TrackMagActivity treats as a search result.
			setResult(1, submitIntent());
			finish();
			break;
		case R.id.bttv_track_search_tracker:
			showPopupwindow(bbtvTracker, "trackerList");
			break;
		case R.id.bttv_track_search_cusname:
			showPopupwindow(bbtvCusname, "cusList");
			break;
		default:
			break;
		}
	}

	/**
	 * 功能：提交意图 1－标注搜索页面
	 */
	private Intent submitIntent() {
		// The intent only carries extras back through setResult; it is never started.
		Intent intent = new Intent(TrackSearchActivity.this,
				TrackMagActivity.class);
		// searchAttrs is reused, so each submit overwrites the same four keys.
		searchAttrs.put("searchkey", etOrderSearch.getText().toString());
		searchAttrs.put("customerid", cusId);
		searchAttrs.put("salesID", trackerId);
		searchAttrs.put("shopname", shopname);
		// HashMap is Serializable; TrackMagActivity reads it back with getSerializableExtra.
		intent.putExtra("searchAttrs", searchAttrs);
		intent.putExtra("isSearch", true);
		return intent;
	}

	/**
	 * A new popup is inflated on each tap, sized to the anchor's measured width.
	 */
	private void showPopupwindow(TextView tv, final String listName) {
		// 加载弹出框的布局
		View mPopUpWindowView = getLayoutInflater().inflate(
				R.layout.order_search_popupwindow, null, false);
		final ListView lv = (ListView) mPopUpWindowView
				.findViewById(R.id.lv_order_search_popupwidow);
		switch (listName) {
		case "cusList":
			initPopupList(listName);
			lv.setAdapter(new OrderSearchPopAdapter(cusList, false, context));
			break;
		case "trackerList":
			initPopupList(listName);
			lv.setAdapter(new OrderSearchPopAdapter(trackerList, false, context));
			
			break;
		default:
			break;
		}

		// 声明 弹出框
		final PopupWindow pw = new PopupWindow(mPopUpWindowView,
				tv.getMeasuredWidth(), WindowManager.LayoutParams.WRAP_CONTENT,
				true);
		// 使其聚集
		pw.setContentView(mPopUpWindowView);
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		pw.setFocusable(true);
		pw.setOutsideTouchable(false);
		pw.showAsDropDown(tv);

		// 设置各个控件的点击响应
		final TextView tv1 = tv;
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (listName) {
				case "cusList":
					// Shows the chosen name on the anchor view and stores the id at the same
					// index.
					tv1.setText(lv.getItemAtPosition(position).toString());
					cusId = cusIdList.get(position);
					pw.dismiss();
					break;
				case "trackerList":
					tv1.setText(lv.getItemAtPosition(position).toString());
					trackerId=trackerIdList.get(position);
					pw.dismiss();
					break;
				default:
					break;
				}

			}
		});
	}

}
