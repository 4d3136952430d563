/*
 * Shows a swipeable help guide made of one ShopHelpFragment per drawable in photos, paged by a
 * ViewPager.
 */
package com.telrilio.jiancai.activity.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.fragment.shop.ShopHelpFragment;
import com.telrilio.jiancai.util.ExitApplication;

import java.util.ArrayList;
import java.util.List;

public class ShopHelpActivity extends FragmentActivity{
	private FragmentPagerAdapter mFragmentPagerAdapter;
	private List<Fragment> fragments;
	
	private ViewPager mViewPager;
	
	private int[] photos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_shop_help);
		initVars();
		initViews();
	}
	
	private void initVars(){
		fragments = new ArrayList<Fragment>();
		// The adapter reads fragments live, so its count is whatever the list holds when the pager
		// asks.
		mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			
			@Override
			public int getCount() {
				return fragments.size();
			}
			
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		photos = new int[]{R.drawable.help0, R.drawable.help1, R.drawable.help2, R.drawable.help3, R.drawable.help4};
		
	}
	
	private void initViews(){
		mViewPager = (ViewPager) findViewById(R.id.vp_shop_help);
		int len = photos.length;
		for (int i = 0; i < len; i++) {
			// Fragments are added before setAdapter, so the pager sees all five pages on its first
			// query.
			fragments.add(ShopHelpFragment.newInstance(photos[i]));
		}
		mViewPager.setAdapter(mFragmentPagerAdapter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys go to the default Activity handling unchanged.
		return super.onKeyDown(keyCode, event);
	}
}
