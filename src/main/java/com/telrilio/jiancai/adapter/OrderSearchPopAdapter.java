/*
 * Shows plain strings, one per row, in a pop-up selection list. The array constructor wraps the
 * array with Arrays.asList. The protected constructor lets a subclass choose another layout and
 * text view id.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.util.ViewHolder;

import java.util.Arrays;
import java.util.List;

/**
 * 弹出选择框（popupwindow）中的文字列表，getItem 返回所选文字
 */
public class OrderSearchPopAdapter extends BaseListAdapter<String> {

	private int mTextId;// 列表项文本id

	public OrderSearchPopAdapter(String[] items, Boolean isEmpty, Context context) {
		// Arrays.asList returns a fixed-size list backed by the array, so this list cannot grow or
		// shrink.
		this(Arrays.asList(items), isEmpty, context);
	}

	public OrderSearchPopAdapter(List<String> list, Boolean isEmpty, Context context) {
		this(list, isEmpty, context, R.layout.item_order_search_popupwindow, R.id.tv_orsear_popup_lv);
	}

	protected OrderSearchPopAdapter(List<String> list, boolean isEmpty, Context context, int layout, int textId) {
		super(context, list, layout);
		this.isEmpty = isEmpty;// 为true时不显示任何选项
		this.mTextId = textId;
	}

	@Override
	protected void bindView(View convertView, String item) {
		TextView tvItem = ViewHolder.get(convertView, mTextId);
		tvItem.setText(item);
	}
}
