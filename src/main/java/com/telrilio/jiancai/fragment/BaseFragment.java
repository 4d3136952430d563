package com.telrilio.jiancai.fragment;

import android.support.v4.app.Fragment;

/**
 * Fragment基类
 *
 */
public class BaseFragment extends Fragment {
}
