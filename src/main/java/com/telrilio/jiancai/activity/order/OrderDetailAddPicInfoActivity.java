/*
 * Lets a user attach pictures with descriptions to the order named by the "orderId" extra and
 * submit them. Tapping the choose button opens a popup offering the camera (request 1) or the
 * gallery (request 2). onActivityResult turns the returned image into a CameraPicInfo, and
 * showAddDialog asks for a description checked by hasNoSpeStrAndNoEmpty before adding it to
 * cameraPicInfos. The adapter shows that same list, and tapping a row reopens its description in
 * showModifyDialog. Submitting builds one field map per picture through modifyAttrs and getAttrs,
 * then passes the maps and pictures to ProductPicUtil.addOrderPics.
 */
package com.telrilio.jiancai.activity.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.OrderDetailAddPicAdapter;
import com.telrilio.jiancai.adapter.OrderSearchPopAdapter;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.ProductPicUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderDetailAddPicInfoActivity extends Activity implements
		OnClickListener, OnItemClickListener {

	private Context context;

	private SharedPreferences sp;
	/**
	 * The same list object is handed to the adapter in initObjects, so adding to it here changes
	 * what the list view shows, and row positions index straight into it.
	 */
	private List<CameraPicInfo> cameraPicInfos;
	private OrderDetailAddPicAdapter orderDetailAddPicAdapter;
	/**
	 * Filled by modifyAttrs with upper-case keys; getAttrs later renames them for submission.
	 */
	private List<HashMap<String, String>> attrs;
	private String userId;
	private String orderId;

	private ImageView ivBack;
	private TextView tvChoicePic, tvAdd;
	private ListView lvAddPic;
	private TextView tvEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_add_picinfo);
		// Registers this activity with the shared ExitApplication instance.
		ExitApplication.getInstance().addActivity(this);
		// initVars must run before initObjects, because the adapter is built around cameraPicInfos
		// and would otherwise receive null.
		initVars();
		initObjects();
		initViews();
	}

	private void initVars() {
		context = this.getApplicationContext();
		sp = this.context.getSharedPreferences("Jiancai", this.context.MODE_PRIVATE);
		cameraPicInfos = new ArrayList<CameraPicInfo>();
		attrs = new ArrayList<HashMap<String, String>>();
		userId = this.sp.getString("id", "");
		// The starting intent must carry extras; getExtras() returning null would throw here.
		orderId = getIntent().getExtras().getString("orderId");
	}

	private void initObjects() {
		orderDetailAddPicAdapter = new OrderDetailAddPicAdapter(this.context,
				cameraPicInfos, this);
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_order_detail_addpicinfo_back);
		tvAdd = (TextView) findViewById(R.id.tv_order_detail_addpicinfo_submit);
		tvChoicePic = (TextView) findViewById(R.id.tv_order_detail_add_choicepic);
		lvAddPic = (ListView) findViewById(R.id.lv_order_detail_add_pic);

		tvEmpty = (TextView) findViewById(R.id.tv_no_pic);
		// No adapter is attached until the first picture is added, so tvEmpty shows until then.
		lvAddPic.setEmptyView(tvEmpty);
		setListeners();
	}

	/**
	 * Appends one map per picture in list order, so map i describes picture i; order and user ids
	 * are the same for every entry.
	 */
	private void modifyAttrs() {
		for (int i = 0; i < cameraPicInfos.size(); i++) {
			HashMap<String, String> attr = new HashMap<String, String>();
			attr.put("ORDERID", orderId);
			attr.put("SALESUSERID", userId);
			attr.put("PICDES",
					cameraPicInfos.get(i).getPicDescript());
			attrs.add(attr);
		}
	}

	/**
	 * keys and values are parallel arrays: each source key in values is copied under the
	 * lower-case name at the same index, e.g. {ORDERID=5, PICDES=red, SALESUSERID=9} becomes
	 * {orderid=5, picdes=red, userid=9}.
	 */
	private List<HashMap<String, String>> getAttrs(
			List<HashMap<String, String>> attrs) {
		List<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
		String[] keys = { "orderid", "picdes", "userid" };
		String[] values = { "ORDERID",
				"PICDES",
				"SALESUSERID" };
		for (int i = 0; i < attrs.size(); i++) {
			HashMap<String, String> result = new HashMap<String, String>();
			for (int j = 0; j < keys.length; j++) {
				result.put(keys[j], attrs.get(i).get(values[j]));
			}
			results.add(result);
		}
		return results;
	}

	private void setListeners() {
		ivBack.setOnClickListener(this);
		lvAddPic.setOnItemClickListener(this);
		tvAdd.setOnClickListener(this);
		tvChoicePic.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_order_detail_addpicinfo_back:
			finish();
			break;
		case R.id.tv_order_detail_addpicinfo_submit:
			// The submit button is disabled before the upload starts so repeated taps cannot send
			// the pictures twice; the button itself is passed to addOrderPics.
			tvAdd.setSelected(true);
			tvAdd.setEnabled(false);
			modifyAttrs();
			ProductPicUtil productPicUtil = new ProductPicUtil();
			productPicUtil.addOrderPics(context, this, getAttrs(attrs),
					cameraPicInfos, tvAdd);
			break;
		case R.id.tv_order_detail_add_choicepic:
			showPopupwindow(context, tvChoicePic);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for a description in a centred popup and, on OK, appends the picture without running
	 * the special-character or empty checks.
	 */
	private void showDescriptPopupwindow(final CameraPicInfo cameraPicInfo) {
		View mPopUpWindowView = getLayoutInflater().inflate(
				R.layout.add_profeature_popupwindow, null, false);
		TextView tvProFeaName = (TextView) mPopUpWindowView
				.findViewById(R.id.tv_dialog_add_profeature_name);
		final EditText etProFeature = (EditText) mPopUpWindowView
				.findViewById(R.id.et_dialog_add_profeature_input);
		TextView tvOk = (TextView) mPopUpWindowView
				.findViewById(R.id.tv_dialog_add_profeature_ok);
		tvProFeaName.setText("请输入图片描述");
		final PopupWindow pw = new PopupWindow(mPopUpWindowView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(mPopUpWindowView);
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		pw.setFocusable(true);
		pw.setOutsideTouchable(false);
		pw.showAtLocation(tvAdd, Gravity.CENTER, 0, 0);
		tvOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cameraPicInfo.setPicDescript(etProFeature.getText().toString());
				cameraPicInfos.add(cameraPicInfo);
				// Setting the adapter again both attaches it the first time and redraws the list
				// with the new entry.
				lvAddPic.setAdapter(orderDetailAddPicAdapter);
				pw.dismiss();
			}
		});
	}

	/**
	 * Shows the camera/gallery choice as a popup as wide as the anchor and placed directly above
	 * it.
	 */
	private void showPopupwindow(Context context, TextView tv) {
		View mPopUpWindowView = getLayoutInflater().inflate(
				R.layout.order_search_popupwindow, null, false);
		final ListView lv = (ListView) mPopUpWindowView
				.findViewById(R.id.lv_order_search_popupwidow);
		String[] status = { "拍照", "从图库中选择" };
		lv.setAdapter(new OrderSearchPopAdapter(status, false, context));

		final PopupWindow pw = new PopupWindow(mPopUpWindowView,
				tv.getMeasuredWidth(), LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(mPopUpWindowView);
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		pw.setFocusable(true);
		pw.setOutsideTouchable(false);
		// The popup is not laid out yet, so its height is summed from the rows to know how far to
		// lift it.
		int popHeight = getListViewHeightBasedOnChildren(lv);
		int[] location = new int[2];
		tv.getLocationOnScreen(location);
		// The top edge is the anchor's screen top minus the popup height; e.g. anchor top 1600,
		// two 60-pixel rows and a 1-pixel divider give 121, so the popup starts at 1479.
		pw.showAtLocation(tv, 0 + Gravity.NO_GRAVITY, location[0],
				location[1] - popHeight);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The request codes 1 and 2 are what onActivityResult uses to tell a camera result
				// from a gallery result.
				if (position == 0) {
					Intent caIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(caIntent, 1);
				} else if (position == 1) {
					Intent chIntent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(chIntent, 2);
				}
				pw.dismiss();
			}

		});
	}

	/**
	 * 计算ListView所有子项及分割线的总高度
	 * 
	 * @param listView
	 * @return 总高度
	 */
	public int getListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;
		// With no items the loop adds nothing and the divider term becomes minus one divider
		// height.
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
			// natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		return totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera returns a small bitmap under the "data" extra; a result with no intent or no
		// extras, as when capture is cancelled, is ignored. resultCode is not checked.
		if (requestCode == 1) {
			if (data == null || data.getExtras() == null) {
				return;
			}
			CameraPicInfo cameraPicInfo = new CameraPicInfo();
			Bitmap caBitmap = (Bitmap) data.getExtras().get("data");
			cameraPicInfo.setPic(caBitmap);
			showAddDialog(cameraPicInfo);
		} else if (requestCode == 2) {
			// The gallery URI is resolved to a file path through the DATA column and decoded from
			// disk. Any failure, including a null intent when the pick is cancelled, ends in the
			// same "no pictures" toast.
			CameraPicInfo cameraPicInfo = new CameraPicInfo();
			try {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();

				Bitmap chBitmap = BitmapFactory.decodeFile(picturePath);
				cameraPicInfo.setPic(chBitmap);
				showAddDialog(cameraPicInfo);
			} catch (Exception e) {
				Toast.makeText(context, "图库暂无图片", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			// position maps directly to cameraPicInfos because the adapter is built on that list.
			CameraPicInfo cameraPicInfo = cameraPicInfos.get(position);
			showModifyDialog(cameraPicInfo);
	}

	/**
	 * The positive button is labelled cancel and the negative one confirm. Input is capped at 50
	 * characters.
	 */
	private void showAddDialog(final CameraPicInfo cameraPicInfo) {
		final EditText editText = new EditText(this);
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		editText.setBackgroundResource(R.drawable.bg_edittext_gray);
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("添加图片特征")
				.setView(editText)
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						try {
							// The dialog's superclass field mShowing is forced to true so the
							// automatic close after the click goes ahead, even if an earlier
							// invalid confirm had set it to false. If reflection fails, the trace
							// is printed and the dialog closes normally.
							Field field = dialogInterface.getClass()
									.getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialogInterface, true);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				})
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						boolean valid = hasNoSpeStrAndNoEmpty(editText);
						if (valid) {
							// The stored description is the raw text; only the check in
							// hasNoSpeStrAndNoEmpty trims it.
							cameraPicInfo.setPicDescript(editText.getText().toString());
							cameraPicInfos.add(cameraPicInfo);
							lvAddPic.setAdapter(orderDetailAddPicAdapter);
						}
						// 描述无效时让弹框不消失
						try {
							Field field = dialogInterface.getClass()
									.getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// Writing valid into mShowing leaves the flag false after invalid
							// input.
							field.set(dialogInterface, valid);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Works like showAddDialog, but it edits the tapped picture in place instead of appending. The
	 * field starts empty and has no length cap.
	 */
	private void showModifyDialog(final CameraPicInfo cameraPicInfo) {
		final EditText editText = new EditText(this);
		editText.setBackgroundResource(R.drawable.bg_edittext_gray);
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("修改图片特征")
				.setView(editText)
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						try {
							// As in showAddDialog, cancel restores mShowing to true so the dialog
							// can close.
							Field field = dialogInterface.getClass()
									.getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialogInterface, true);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				})
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						boolean valid = hasNoSpeStrAndNoEmpty(editText);
						if (valid) {
							cameraPicInfo.setPicDescript(editText.getText().toString());
							lvAddPic.setAdapter(orderDetailAddPicAdapter);
						}
						// 描述无效时让弹框不消失
						try {
							Field field = dialogInterface.getClass()
									.getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialogInterface, valid);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Trims the text, then rejects it first for any straight or curly single quote or ASCII or
	 * full-width comma, and otherwise for being empty. For example, "red,blue" gets the
	 * special-character toast, and "   " gets the empty-description toast.
	 */
	private boolean hasNoSpeStrAndNoEmpty(EditText et) {
		boolean resutlt = true;
		String regEx = "[',’‘，]+";
		Pattern pattern = Pattern.compile(regEx);
		String str = et.getText().toString().trim();
		Matcher m = pattern.matcher(str);
		if (m.find()) {
			Toast.makeText(context, "请不要输入特殊字符", Toast.LENGTH_SHORT).show();
			resutlt = false;
		} else if ("".equals(str)) {
			Toast.makeText(context, "图片描述不能为空", Toast.LENGTH_SHORT).show();
			resutlt = false;
		}
		return resutlt;
	}

	/**
	 * Pairs one picked bitmap with its description. Instances live in cameraPicInfos from the time
	 * a description is confirmed until submission.
	 */
	public class CameraPicInfo {
		private Bitmap pic;
		private String picDescript;

		public Bitmap getPic() {
			return pic;
		}

		public void setPic(Bitmap pic) {
			this.pic = pic;
		}

		public String getPicDescript() {
			return picDescript;
		}

		public void setPicDescript(String picDescript) {
			this.picDescript = picDescript;
		}
	}
}
