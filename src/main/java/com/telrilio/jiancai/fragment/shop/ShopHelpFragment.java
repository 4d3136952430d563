/*
 * Shows one help image: newInstance stores a drawable resource id in the fragment arguments, and
 * onCreateView sets it as the ImageView background.
 */
package com.telrilio.jiancai.fragment.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telrilio.jiancai.R;

/**
 * 门店帮助Fragment
 */
public class ShopHelpFragment extends Fragment {

	private int[] photos;
	private ImageView ivHelp;

	/**
	 * Stores the id under the key "drawble", which onCreateView reads back; an instance built
	 * without this factory has no arguments, so getArguments() there would return null.
	 */
	public static ShopHelpFragment newInstance(int drawble) {
		ShopHelpFragment mShopHelpFragment = new ShopHelpFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("drawble", drawble);
		mShopHelpFragment.setArguments(bundle);
		return mShopHelpFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initVars();
	}

	private void initVars() {
		photos = new int[0];
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop_help, container,
				false);
		ivHelp = (ImageView) view.findViewById(R.id.iv_shop_help_fragment);
		ivHelp.setBackgroundResource(getArguments().getInt("drawble"));
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
