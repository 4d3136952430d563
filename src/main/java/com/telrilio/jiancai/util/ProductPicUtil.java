/*
 * Runs the order-picture web calls on AsyncTasks: listing pictures into a ListView, uploading
 * camera pictures one request each, and deleting one picture. Each request map is signed by
 * SECRET.setSecret before SoapSuper.getSoap sends it, and results are handled on the UI thread in
 * onPostExecute. After a successful delete it runs whatever Superfluity was set through
 * setSuperfluity beforehand; with none set, nothing further happens.
 */
package com.telrilio.jiancai.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.activity.order.OrderDetailAddPicInfoActivity.CameraPicInfo;
import com.telrilio.jiancai.soap.SoapSuper;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 订单图片工具类：查看、上传、删除订单图片
 *
 */
public class ProductPicUtil {

	/**
	 * Callback run after a successful delete; null means none is run.
	 */
	private Superfluity mSuperfluity;

	public void setSuperfluity(Superfluity superfluity) {
		this.mSuperfluity = superfluity;
	}

	/**
	 * 根据订单号（orderid）获取图片记录并刷新listview
	 */
	public void getPicInfoToListView(final HashMap<String, String> addSoProHm,
			final ListView lv, final List<HashMap<String, String>> picInfos,
			final String[] soapKeys, final Context context,
			final BaseAdapter baseAdapter, final ImageView ivAdd) {
		// doInBackground makes the network call off the UI thread; onPostExecute then refills
		// picInfos and reattaches the adapter.
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(addSoProHm);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("GetPicInfoNew", addSoProHm, true);
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				// The list is cleared even when the call fails, so a null result leaves the
				// ListView empty.
				picInfos.clear();
				if (result != null) {
					for (int i = 0; i < result.getPropertyCount(); i++) {
						SoapObject temp = (SoapObject) result.getProperty(i);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						// Each returned record becomes one map that holds only the fields named in
						// soapKeys, with values trimmed.
						for (int j = 0; j < soapKeys.length; j++) {
							hashMap.put(soapKeys[j], temp.getProperty(soapKeys[j]).toString().trim());
						}
						picInfos.add(hashMap);
					}
				}
				// Setting the adapter again makes the ListView redraw from the refilled picInfos.
				lv.setAdapter(baseAdapter);
			}
		};
		aTask.execute();
	}

	/**
	 * 上传图片（每张一条记录：orderid, picdes, userid, picstr为JPEG的Base64），
	 * 全部成功后返回结果5并关闭页面，失败时恢复提交按钮
	 */
	public void addOrderPics(final Context context, final Activity activity,
			final List<HashMap<String, String>> attrs, final List<CameraPicInfo> cameraPicInfos,
			final TextView tvAdd) {
		AsyncTask<Void, Void, Boolean> aTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				SoapSuper soapSuper = new SoapSuper();
				// The last cameraPicInfos.size() entries of attrs pair with the pictures in order.
				// For example, 5 attrs and 2 pictures give start 3, so pictures 0 and 1 use attrs
				// 3 and 4.
				int start = attrs.size() - cameraPicInfos.size();
				for (int i = 0; i < cameraPicInfos.size(); i++) {
					// Copies the map so that the picture string and the signing fields are not
					// written into the caller's attrs.
					HashMap<String, String> attr = new HashMap<String, String>(attrs.get(start + i));
					attr.put("picstr", toBase64(cameraPicInfos.get(i).getPic()));
					SECRET.setSecret(attr);
					SoapObject result = soapSuper.getSoap("CreatePicInfoNew", attr, false);
					// Stops at the first failed upload: earlier uploads are not undone and later
					// pictures are not sent.
					if (result == null || !"ok".equals(result.getProperty("info").toString())) {
						return false;
					}
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					// Result code 5 is handed back to the calling activity before this page
					// closes.
					activity.setResult(5, new Intent());
					activity.finish();
				} else {
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
					// Re-enables the submit view so the user can try again.
					tvAdd.setSelected(false);
					tvAdd.setEnabled(true);
				}
			}
		};
		aTask.execute();
	}

	/**
	 * A null bitmap gives an empty string. Otherwise the bitmap is compressed to JPEG at quality
	 * 80 and Base64-encoded without line breaks, so the value stays on one line in the request.
	 */
	private String toBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 删除图片（picid），成功后执行Superfluity
	 */
	public void deletePic(final Context context, final HashMap<String, String> attr) {
		AsyncTask<Void, Void, SoapObject> aTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SECRET.setSecret(attr);
				SoapSuper soapSuper = new SoapSuper();
				return soapSuper.getSoap("DeletePicInfoNew", attr, false);
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				super.onPostExecute(result);
				// Success means a non-null reply whose info property reads ok; anything else shows
				// a retry toast.
				if (result != null && "ok".equals(result.getProperty("info").toString())) {
					if (mSuperfluity != null) {
						mSuperfluity.doMoreThings();
					}
				} else {
					Toast.makeText(context, "请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		aTask.execute();
	}
}
