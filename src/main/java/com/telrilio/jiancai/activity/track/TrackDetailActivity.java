/*
 * Shows one follow-up record read-only. As in the add screen, onCreate first runs the AccessUtil
 * keeper check for the logged-in id. Only a non-null result builds the screen and loads the
 * record; otherwise the screen closes with a retry toast. The record is fetched by the "trackid"
 * extra through TrackUtil, which is given five labels to fill.
 */
package com.telrilio.jiancai.activity.track;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.util.AccessUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.TrackUtil;
import com.telrilio.jiancai.view.BelowTriTextView;

import java.util.HashMap;
import java.util.List;

public class TrackDetailActivity extends Activity implements View.OnClickListener {
	private Context context;
	private SharedPreferences sp;
	private ImageView ivBack;;
	private TextView tvModify,tvTrackCusname,tvTracker,tvTrackDate,tvCreateDate,tvTrackContent,tvShopName,tvInstallAr;
	private BelowTriTextView bttvCharger;
	private EditText etTrackr, etTrackrTel, etTrackPrice,etTrackMemo,etTrackContent;
	private String salesuserid,orderId,trackid,shopName;
	private AccessUtil au;
	private TrackUtil mTrackUtil;
	private Boolean isKeeper;
	private HashMap<String, String> TrackInfo,cusInfo;
	private List<String> userIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_track_detail);
		ExitApplication.getInstance().addActivity(this);
		this.context = this.getApplicationContext();
		this.sp = this.context.getSharedPreferences("Jiancai", MODE_PRIVATE);
		salesuserid = sp.getString("id", "");
		au = new AccessUtil(context) {
			@Override
			public void finishForAccess(Boolean access) {
				if (access != null) {
					isKeeper = access;
					initVars();
					initViews();
					showTrackInfo();
				} else {
					finish();
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Starts the check; views and data are set up only inside finishForAccess above.
		au.isKeeper(salesuserid);
	}

	private void initVars() {
		// The starting intent must carry extras with "trackid", because getExtras is used without
		// a null check.
		trackid=getIntent().getExtras().getString("trackid");
		TrackInfo = new HashMap<String, String>();
		mTrackUtil=new TrackUtil();
	}

	private void initViews() {
		ivBack=(ImageView)findViewById(R.id.iv_track_detail_back);
		ivBack.setOnClickListener(this);
		tvTrackCusname=(TextView)findViewById(R.id.tv_track_detail_track_cusname);
		tvTracker=(TextView)findViewById(R.id.tv_track_detail_tracker);
		tvTrackDate=(TextView)findViewById(R.id.tv_track_detail_track_date);
		tvCreateDate=(TextView)findViewById(R.id.tv_track_detail_create_date);
		tvTrackContent=(TextView)findViewById(R.id.tv_track_detail_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_track_detail_back:
			this.finish();
			break;

		default:
			break;
		}
	}
	/**
	 * The request map holds just the lower-case trackid. keys and textViews have the same length
	 * (five) and the same order, while soapKeys lists the record fields and TrackInfo is handed to
	 * TrackUtil along with them.
	 */
	private void showTrackInfo(){
		String[] keys = {"CUSTOMERNAME", "SALESUSHOWNAME", "TRACKTIME","CREATETIME","TRACKDESCRIPTION"};
		String[] soapKeys = new String[]{"TRACKID", "CUSTOMERID", "SALESUSERID",
				"TRACKDESCRIPTION", "TRACKMEMO", "TRACKTIME",
				"CREATEUSERID", "CREATETIME", "SHOPNAME",
				"CUSTOMERNAME", "USERNAME", "SALESUSHOWNAME"};
		HashMap<String, String> addSoPorHm = new HashMap<>();
		addSoPorHm.put("trackid",trackid);
		TextView[] textViews = {tvTrackCusname, tvTracker, tvTrackDate, tvCreateDate, tvTrackContent};
		mTrackUtil.getTrackInfoToTextView(addSoPorHm, textViews, TrackInfo, keys,soapKeys, context);
	}




}
