/*
 * Hosts three bottom tabs (management, personal centre, message reminders) in a FragmentTabHost
 * and keeps an unread badge on the message tab. onCreate sets the tag names, builds each tab's
 * indicator and fragment, and may jump to the second tab. It then asks SuperUtil for messages,
 * whose MSTATUS values are counted into the badge. Activity results are passed on to the fragment
 * in the tab content area. The back key needs two presses within 1.5 seconds to exit the app.
 */
package com.telrilio.jiancai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.viewbadger.BadgeView;
import com.telrilio.jiancai.R;
import com.telrilio.jiancai.fragment.Management_fragment;
import com.telrilio.jiancai.fragment.Me_fragment;
import com.telrilio.jiancai.fragment.News_fragment;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({ "deprecation", "unchecked", "rawtypes" })
public class MainActivity extends FragmentActivity implements View.OnClickListener,
		TabHost.OnTabChangeListener {

	/* 定义FragmentTabHost对象 */
	private FragmentTabHost mTabHost;

	public String curFragmentTag = "";

	/* 定义一个布局 */
	private LayoutInflater layoutInflater;

	/* 定义数组来存放Fragment界面 */
	private Class fragmentArray[] = { Management_fragment.class,
			Me_fragment.class, News_fragment.class };

	/* 定义数组来存放按钮图片 */
	private int mImageViewArray[] = { R.drawable.selector_guanli, R.drawable.selector_me, R.drawable.selector_xiaoxi };

	/* Tab选项卡的文字 */
	private String mTextViewArray[] = { "管理", "个人中心", "消息提醒" };

	private FragmentManager manager;
	public FragmentTransaction mFragmentTransaction;

	private AlertDialog mAlertDialog;

	// The first back press sets this flag and the handler clears it after 1500 ms; a second press
	// while it is true exits.
	private boolean isExit = false;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 超时后需重新连按两次返回键才退出
			isExit = false;
		}
	};

	// Set to the application object in onCreate and used for preferences and for building the
	// badge.
	private static Context context;
	
	/**接收消息badgeView*/
	public BadgeView badge;
	
	/**底部按钮管理*/
	private String[] tabTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		manager = getSupportFragmentManager();
		context = getApplication();
		initVars();
		initView();
		Intent intent = getIntent();
		// Callers that pass isfrombuy=true land on index 1, the personal-centre tab.
		if (intent.hasExtra("isfrombuy")
				&& intent.getExtras().getBoolean("isfrombuy")) {
			mTabHost.setCurrentTab(1);
		}

		// Must follow initView, because its callbacks write to badge, which is created while the
		// third tab indicator is built.
		getMessage();
	}
	
	private void initVars(){
		// Must be filled before initView, since both the tab specs and getTabItemView index into
		// it.
		tabTag = new String[] { "tab1", "tab2","tab3"};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment f = manager.findFragmentById(R.id.realtabcontent);
		// Forwards results to the fragment currently in the tab content container, so fragments
		// that started activities receive them.
		f.onActivityResult(requestCode, resultCode, data);
	}

	private void initView() {
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(R.id.fth_bottom);
		mTabHost.setup(this, manager, R.id.realtabcontent);
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabTag[i]).setIndicator(getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			// 设置Tab按钮的背景
			mTabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.selector_bag);
			// Recolours every tab label on each switch: the selected index gets white text and the
			// rest get main_below_text. The loop bound of 3 matches the three entries of
			// fragmentArray.
			mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				public void onTabChanged(String tabId) {
					for (int i = 0; i < 3; i++) {
						TextView tv = (TextView) mTabHost.getTabWidget()
								.getChildAt(i).findViewById(R.id.txtab);
						if (mTabHost.getCurrentTab() == i) {
							tv.setTextColor(Color.WHITE);
						} else {
							tv.setTextColor(getResources().getColor(
									R.color.main_below_text));
						}
					}
				}
			});
		}
	}

	/**
	 * 给每个Tab按钮设置图标和文字
	 */
	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		view.setTag(tabTag[index]);

		ImageView ivTab = (ImageView) view.findViewById(R.id.imgtab);
		ivTab.setImageResource(mImageViewArray[index]);

		TextView tvTab = (TextView) view.findViewById(R.id.txtab);
		// Tab 0 is selected when the host starts, so its label starts white to match what
		// onTabChanged would set.
		if (index == 0) {
			tvTab.setTextColor(Color.WHITE);
		} else {
			tvTab.setTextColor(getResources().getColor(R.color.main_below_text));
		}
		tvTab.setText(mTextViewArray[index]);
		
		// Only the message tab carries a badge; it is anchored to the tab icon and stays hidden
		// until getMessage reports a count.
		if(index == 2) {
			 badge  = new BadgeView(context, ivTab);
	         badge.setTag("badge");
			 badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			 badge.setVisibility(View.GONE);
			 badge.show();
		}
        return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				// Clears isExit after 1.5 s. For example, a second press 1 s after the first
				// exits, while one 2 s later only shows the hint again.
				handler.sendEmptyMessageDelayed(0, 1500);
				Toast.makeText(
						this,
						getResources().getString(R.string.exit_message_tip),
						Toast.LENGTH_SHORT).show();
				return false;
			} else {
				handler.postAtTime(new Runnable() {

					@Override
					public void run() {
						ExitApplication.getInstance().exit();
					}
				}, 500);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onTabChanged(String tabId) {

	}
	
	private void getMessage() {
		SuperUtil superUtil = new SuperUtil();

		final List<HashMap<String, String>> infos = new ArrayList<HashMap<String, String>>();

		SharedPreferences sp = context.getSharedPreferences(
				"Jiancai", Context.MODE_PRIVATE);
		String recieveid = sp.getString("id", "");
		String shopname = sp.getString("shopname", "");
		String shopid = sp.getString("shopid", "");
		
		String[] attrKeys = {"recieveid", "shopid","shopname" };
		String[] attrValues = {recieveid, shopid, shopname};
		
		String[] soapKeys = { "MID", "MSENDER", "MTITLE",
				"MRECEIVERID", "MCONTENT", "MSTATUS",
				"MTIME", "NTCLASS" };

		Superfluity superfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				int length = infos.size();
				int numOfMessage = 0;
				for(int i=0;i<length;i++) {
					// A message counts as unread when MSTATUS equals "0". With five messages of
					// which two have "0", the badge shows 2.
					if ("0".equals(infos.get(i).get("MSTATUS"))) {
						numOfMessage++;
					} 
				}
				badge.setVisibility(View.VISIBLE);
				// With no unread messages, the badge text is reset and the badge is hidden but
				// keeps its place in the layout.
				if(numOfMessage == 0) {
					badge.setText("0");
					badge.setVisibility(View.INVISIBLE);
				} else {
					badge.setText(Integer.toString(numOfMessage));
				}
			}
		};
		
		Superfluity failSuperfluity = new Superfluity() {
			
			@Override
			public void doMoreThings() {
				// On a failed request, the badge is removed from the layout rather than showing a
				// stale count.
				badge.setVisibility(View.GONE);
			}
		};
		
		superUtil.setSuperfluity(superfluity);
		superUtil.setFailSuperfluity(failSuperfluity);
		superUtil.getListNew(attrKeys, attrValues, soapKeys, infos, "GetMessageNew");
	}
}
