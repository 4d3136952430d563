package com.telrilio.jiancai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class OrderDetailAddPicAdapter extends BaseAdapter {

	private Context mContext;
	private List<CameraPicInfo> mList;
	private OrderDetailAddPicInfoActivity mActivity;

	public OrderDetailAddPicAdapter(Context context, List<CameraPicInfo> list, OrderDetailAddPicInfoActivity activity) {
		this.mContext = context;
		this.mList = list;
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		return mList.size();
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
		CameraPicInfo info = mList.get(position);
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_detail_add_pic, null);
		}
		ImageView ivPic = ViewHolder.get(convertView, R.id.iv_order_detail_propic);
		TextView tvDescript = ViewHolder.get(convertView, R.id.tv_order_detail_addpic_descript);
		ivPic.setImageBitmap(info.getPic());
		tvDescript.setText(info.getPicDescript());
		return convertView;
	}
}
