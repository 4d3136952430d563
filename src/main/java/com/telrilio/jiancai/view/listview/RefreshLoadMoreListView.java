/*
 * Swipe-menu list view that asks a registered Refresh callback for more data once scrolling stops
 * at the end of the list. Each scroll event records the total item count and the position just
 * past the last visible item. When the scroll state turns idle and these two values match, the
 * hidden footer is shown and the callback runs. The footer stays visible until dismissFooterView
 * is called.
 */
package com.telrilio.jiancai.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.telrilio.jiancai.R;
import com.telrilio.swipemenulistview.SwipeMenuListView;

public class RefreshLoadMoreListView extends SwipeMenuListView implements AbsListView.OnScrollListener {

	private Context mContext;
	private int mLastItemCount = 0;
	private View footerView;
	private int mTotalItemCount = 0;
	private Refresh mRefresh;

	public RefreshLoadMoreListView(Context context) {
		super(context);
		mContext = context;
		initFootView();
	}

	public RefreshLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initFootView();
	}

	private void initFootView() {
		if (footerView == null) {
			footerView = LayoutInflater.from(mContext).inflate(R.layout.footerview, null);
		}
		footerView.setVisibility(View.GONE);
		addFooterView(footerView);
		this.setFooterDividersEnabled(false);// 不显示分割线
		// Registers this view as its own scroll listener; a later setOnScrollListener call by a
		// caller would replace it and stop load-more.
		this.setOnScrollListener(this);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		/**
		 * scrollState有三种状态的改变，分别是: 
		 * SCROLL_STATE_TOUCH_SCROLL(1): 滑动状态,
			 * 当用户正在通过手指滑动时.
			 *  
		 * SCROLL_STATE_FLING(2): 惯性滑动状
			 * 态,当用户手指已经离开,但是列表仍旧表
			 * 现出惯性的返回时.
			 * 
		 * SCROLL_STATE_IDLE(0): 空闲状态,当列表处于静
			 * 止的时候.
			 * mLastItemCount 记录的是最后一个可见按照列表项的位置 
			 * mTotalItemCount 记录的是按照列表项的总数
		 */
		if (scrollState == SCROLL_STATE_IDLE && mLastItemCount == mTotalItemCount) {
			// Without a registered callback nothing happens, so the footer stays hidden.
			if (mRefresh != null) {
				footerView.setVisibility(View.VISIBLE);
				mRefresh.RefreshData();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		/**
		 * firstVisibleItem 当前的listView可见的第一个可见列表项位置
		 * visibleItemCount 记录当前可见列表项的数目
		 * totalItemCount 总的列表项数目
		 */
		mTotalItemCount = totalItemCount;
		// Example: first visible 5 with 10 visible and total 15 gives 15, which matches the total
		// and marks the end.
		mLastItemCount = firstVisibleItem + visibleItemCount;
	}

	/**
	 * 列表的刷新状态
	 * 
	 * @param refresh
	 *            加载更多的接口
	 */
	public void setRefresh(Refresh refresh) {
		this.mRefresh = refresh;
	}

	public void dismissFooterView(){
		footerView.setVisibility(View.GONE);
	}
	
	public void showFooterView(){
		footerView.setVisibility(View.VISIBLE);
	}

	/**
	 * 删除尾部Listview
	 */

	public void removeFooterview() {
		// Detaches the footer; addFooterview reattaches the same inflated view.
		removeFooterView(footerView);
	}

	// 添加尾部 listview
	public void addFooterview() {
		addFooterView(footerView);
	}

}
