/*
 * Shows each picture waiting to be uploaded with its description. Each row binds one CameraPicInfo
 * to an image view and a text view.
 */
package com.telrilio.jiancai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.order.OrderDetailAddPicInfoActivity;
import com.telrilio.jiancai.activity.order.OrderDetailAddPicInfoActivity.CameraPicInfo;
import com.telrilio.jiancai.util.ViewHolder;

import java.util.List;

/**
 * 添加图片记录页中待上传的图片及其描述
 */
public class OrderDetailAddPicAdapter extends BaseListAdapter<CameraPicInfo> {

	private OrderDetailAddPicInfoActivity mActivity;

	public OrderDetailAddPicAdapter(Context context, List<CameraPicInfo> list, OrderDetailAddPicInfoActivity activity) {
		super(context, list, R.layout.item_order_detail_add_pic);
		this.mActivity = activity;
	}

	@Override
	protected void bindView(View convertView, CameraPicInfo info) {
		ImageView ivPic = ViewHolder.get(convertView, R.id.iv_order_detail_propic);
		TextView tvDescript = ViewHolder.get(convertView, R.id.tv_order_detail_addpic_descript);
		// The bitmap is set on every bind, because a recycled row would otherwise keep the
		// previous row's picture.
		ivPic.setImageBitmap(info.getPic());
		tvDescript.setText(info.getPicDescript());
	}
}
