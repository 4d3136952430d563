/*
 * A ViewPager pages through five report fragments, each titled from titleContainter by its
 * position. A PagerTabStrip styled blue with a white indicator sits above the pages. The header's
 * back icon closes the screen, and its submit text starts StatisticsDetailActivity.
 */
package com.telrilio.jiancai.activity.statistics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.fragment.statistics.StatisticsStartDayFragment;
import com.telrilio.jiancai.fragment.statistics.StatisticsStartMonthFragment;
import com.telrilio.jiancai.fragment.statistics.StatisticsStartUserdefineFragment;
import com.telrilio.jiancai.fragment.statistics.StatisticsStartWeekFragment;
import com.telrilio.jiancai.fragment.statistics.StatisticsStartYearFragment;
import com.telrilio.jiancai.util.AccessUtil;
import com.telrilio.jiancai.util.ExitApplication;

import java.util.ArrayList;

/*
 * 本activity是统计报表的入口，下面有day,week,month等的选择，然后跳转到StatisticsDetailActivity内部
 */
public class StatisticsStartActivity extends FragmentActivity implements
		View.OnClickListener {

	private Context context;
	private SharedPreferences sp;
	private AccessUtil au;
	private String salesuserid;

	// 顶部的图标先建立起来
	private ImageView ivBack;
	private TextView tvSubmit;

	private View dayView;
	private View weekView;
	private View monthView;
	private Fragment dayFragment;
	private Fragment weekFragment;
	private Fragment monthFragment;
	private ViewPager mViewPager;
	private ArrayList<Fragment> fragments;
	private PagerTabStrip mPagerTabStrip;
	/**
	 * Titles are indexed by page position, and their order must match the fragments list built in
	 * initViews, so page 0 is "日报" and page 4 is "自定义".
	 */
	private ArrayList<String> titleContainter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics_start);
		ExitApplication.getInstance().addActivity(this);
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", context.MODE_PRIVATE);
		salesuserid = sp.getString("id", "");
		initVars();
		initViews();
	}

	private void initVars() {
		titleContainter = new ArrayList<String>();
		titleContainter.add("日报");
		titleContainter.add("周报");
		titleContainter.add("月报");
		titleContainter.add("年报");
		titleContainter.add("自定义");
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_statistics_report_back);
		ivBack.setOnClickListener(this);
		tvSubmit = (TextView) findViewById(R.id.iv_statistics_report_submit);
		tvSubmit.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.vp_statistics_start);
		fragments = new ArrayList<Fragment>();
		// Fragments are created once here and handed out by the adapter, whose count follows this
		// list. Adding a page without a matching title entry makes getPageTitle go out of range.
		fragments.add(StatisticsStartDayFragment.newInstance());
		fragments.add(StatisticsStartWeekFragment.newInstance());
		fragments.add(StatisticsStartMonthFragment.newInstance());
		fragments.add(StatisticsStartYearFragment.newInstance());
		fragments.add(StatisticsStartUserdefineFragment.newInstance());
		setPagerAdapterToViewPager();
		mPagerTabStrip = (PagerTabStrip) findViewById(R.id.pts_statistics_start);
		setPagerTabStrip();
	}

	private void setPagerTabStrip() {
		// No full underline is drawn; the strip takes the blue resource colour and a white tab
		// indicator, and this must run after the strip is found in initViews.
		mPagerTabStrip.setDrawFullUnderline(false);
		mPagerTabStrip.setBackgroundColor(getResources()
				.getColor(R.color.blue));
		mPagerTabStrip.setTabIndicatorColor(Color.WHITE);
	}

	private void setPagerAdapterToViewPager() {
		mViewPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int i) {
				return fragments.get(i);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// Each title gets a span that colours the whole text white, from 0 to its length,
				// so the tab text stands out on the blue strip.
				SpannableStringBuilder ssb = new SpannableStringBuilder(
						titleContainter.get(position));
				ForegroundColorSpan fcs = new ForegroundColorSpan(Color.WHITE);
				ssb.setSpan(fcs, 0, ssb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return ssb;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Back closes this screen, and submit starts StatisticsDetailActivity with no extras.
		switch (v.getId()) {
		case R.id.iv_statistics_report_back:
			finish();
			break;
		case R.id.iv_statistics_report_submit:
			startActivity(new Intent(StatisticsStartActivity.this,
					StatisticsDetailActivity.class));
			break;
		default:
			break;
		}
	}

}
