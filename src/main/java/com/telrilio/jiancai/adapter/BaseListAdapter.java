/*
 * Base adapter that keeps the data list and the row layout. It inflates a row only when there is
 * no recycled one, then hands the row and its item to the subclass's bindView. Subclasses supply
 * only the binding.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的公共部分：数据列表、列表项布局；子类在 bindView 中把一项数据填到控件上
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mList;
	/**
	 * When true, getCount reports 0 and the list shows nothing even if mList holds rows. It
	 * defaults to false.
	 */
	protected boolean isEmpty;// 为true时不显示任何项（没有数据时）
	private int mLayout;// 列表项布局

	public BaseListAdapter(Context context, List<T> list, int layout) {
		this.mContext = context;
		this.mList = list;
		this.mLayout = layout;
	}

	@Override
	public int getCount() {
		// mList is the caller's list read live, so rows added to it show up after the adapter is
		// told the data changed.
		return isEmpty ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = mList.get(position);
		if (null == convertView) {
			// Recycled rows still hold old values, so bindView must set every view each time.
			convertView = LayoutInflater.from(mContext).inflate(mLayout, null);
		}
		bindView(convertView, item);
		return convertView;
	}

	/** 把一项数据填到列表项 view 的控件上（控件用 ViewHolder.get 取） */
	protected abstract void bindView(View view, T item);
}
