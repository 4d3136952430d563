/*
 * Lets the user pick a product through a cascade of four pickers (class, name, brand, model), then
 * enter price, quantity and memo and submit it. Each picker click resets the later pickers, clears
 * the feature rows and opens a popup list filled by a ProductUtil subclass queried with the
 * earlier choices. Choosing an item stores it in proClass, proName, proBrand or proModel, and a
 * model choice also takes proId from the parallel proIds array. For class "0" the model choice
 * loads feature rows into mHashList, whose values the user fills in through an edit dialog. On
 * submit the input is checked, then either sent to "AddNewProductForOrder" when the launching
 * intent carries an orderId, or handed back to the caller as result code 3 with the selection in
 * extras.
 */
package com.telrilio.jiancai.activity.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.AddProFeatureAdapter;
import com.telrilio.jiancai.adapter.OrderSearchPopAdapter;
import com.telrilio.jiancai.util.CheckUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.ProductUtil;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.view.TriTextView;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

/**
 * 生成新订单页添加新商品Activity
 */

public class OrderAddProductActivity extends Activity implements
		OnClickListener, OnItemClickListener {

	private Context context;
	private SharedPreferences sp;
	private String shopName;

	private TriTextView ttvProClass, ttvProName, ttvProBrand, ttvProModel;
	private EditText etProPrice, etProNum, etProMemo;
	private TextView tvAdd;
	private ImageView ivBack;
	private LinearLayout llProFeature;
	private ListView lvProFeature;

	/**
	 * Selected values from the pickers; proClass holds "0" or "1" (from traProClassStringToNum),
	 * and proId is the SHOPPRODUCTID of the chosen model.
	 */
	private String proClass, proName, proBrand, proModel, proId;
	/**
	 * Filled by ProModel in the same order as the model names shown, so a list position in the
	 * model popup indexes the matching product id.
	 */
	private String[] proIds;
	/**
	 * Records which picker opened the popup, one of "fproclass", "fproname", "fprobrand" or
	 * "fpromodel".
	 */
	private String flag;
	/**
	 * Feature rows, each a map with "featureName" (from the server) and "feature" (the user's
	 * value, initially empty); it backs lvProFeature and is shared with ProFeature.
	 */
	private List<HashMap<String, String>> mHashList;

	private ProName mProName;
	private ProBrand mProBrand;
	private ProModel mProModel;
	private ProFeature mProFeature;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_order_add_product);
		initObjects();
		initVars();
		initViews();
	}

	private void initObjects() {
		context = this.getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", this.MODE_PRIVATE);
		mHashList = new ArrayList<HashMap<String, String>>();
	}

	private void initVars() {
		shopName = sp.getString("shopname", "");
		// Defaults to non-custom ("1"), so the name picker can query products before a class is
		// chosen and no feature rows are expected.
		proClass = "1";
	}

	private void initViews() {
		ttvProClass = (TriTextView) findViewById(R.id.ttv_order_addpro_proclass);
		ttvProName = (TriTextView) findViewById(R.id.ttv_order_addpro_proname);
		ttvProBrand = (TriTextView) findViewById(R.id.ttv_order_addpro_probrand);
		ttvProModel = (TriTextView) findViewById(R.id.ttv_order_addpro_promodel);
		etProPrice = (EditText) findViewById(R.id.et_order_addpro_proprice);
		etProNum = (EditText) findViewById(R.id.et_order_addpro_pronum);
		etProMemo = (EditText) findViewById(R.id.et_order_addpro_promemo);
		tvAdd = (TextView) findViewById(R.id.tv_order_addpro_submit);
		ivBack = (ImageView) findViewById(R.id.iv_order_addpro_back);
		lvProFeature = (ListView) findViewById(R.id.lv_order_add_profeature);
		lvProFeature.setOnItemClickListener(this);
		llProFeature = (LinearLayout) findViewById(R.id.ll_order_add_profeature);
		setThingsToViews();
	}

	private void setThingsToViews() {
		TriTextView ttvs[] = { ttvProClass, ttvProName, ttvProBrand,
				ttvProModel };
		// Listeners are set before the clickable flags, because setOnClickListener makes a view
		// clickable; done the other way round, every picker would end up clickable.
		for (int i = 0; i < ttvs.length; i++) {
			ttvs[i].setOnClickListener(this);
		}
		// Only the name picker (index 1) starts clickable; the brand and model pickers are enabled
		// in turn by onClick as earlier levels are chosen.
		for (int i = 0; i < ttvs.length; i++) {
			if (i == 1)
				ttvs[i].setClickable(true);
			else
				ttvs[i].setClickable(false);
		}
		tvAdd.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_order_addpro_back:
			finish();
			break;
		case R.id.tv_order_addpro_submit:
			if (isFinishInput()) {
				// Disabling and marking the button selected blocks a second submit while the
				// request runs; the fail callback in AddProToHavedOrder reverses this.
				tvAdd.setEnabled(false);
				tvAdd.setSelected(true);
				if (getIntent().hasExtra("orderId")) {
					AddProToHavedOrder();
				} else {
					setResult(3, submitIntent());
					finish();
				}
			}
			break;
		case R.id.ttv_order_addpro_proclass:
			// Choosing a class invalidates every later choice, so name, brand and model go back to
			// their placeholder texts (which isFinishInput treats as empty) and the feature list
			// is cleared.
			flag = "fproclass";
			ttvProName.setClickable(true);
			ttvProName.setText("请选择名称");
			ttvProBrand.setText("请选择品牌");
			ttvProModel.setText("请选择型号");
			mHashList.clear();
			lvProFeature.setAdapter(new AddProFeatureAdapter(context,
					mHashList));
			showProInfoPopupwindow(flag, context, ttvProClass);
			break;
		case R.id.ttv_order_addpro_proname:
			flag = "fproname";
			ttvProBrand.setClickable(true);
			ttvProBrand.setText("请选择品牌");
			ttvProModel.setText("请选择型号");
			mHashList.clear();
			lvProFeature.setAdapter(new AddProFeatureAdapter(context,
					mHashList));
			showProInfoPopupwindow(flag, context, ttvProName);
			break;
		case R.id.ttv_order_addpro_probrand:
			flag = "fprobrand";
			ttvProModel.setClickable(true);
			ttvProModel.setText("请选择型号");
			mHashList.clear();
			lvProFeature.setAdapter(new AddProFeatureAdapter(context,
					mHashList));
			showProInfoPopupwindow(flag, context, ttvProBrand);
			break;
		case R.id.ttv_order_addpro_promodel:
			flag = "fpromodel";
			mHashList.clear();
			lvProFeature.setAdapter(new AddProFeatureAdapter(context,
					mHashList));
			showProInfoPopupwindow(flag, context, ttvProModel);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the product to an existing order; key and value are parallel arrays, so an entry added
	 * to one must be added at the same index in the other.
	 */
	private void AddProToHavedOrder() {
		String orderid = getIntent().getStringExtra("orderId");
		String amount = etProNum.getText().toString();
		String money = etProPrice.getText().toString();
		String memo = etProMemo.getText().toString();
		String featurename = "";
		String featurevalue = "";
		// Only custom products ("0") carry features; for "1", or for an unknown class mapped to
		// "", both feature strings stay empty.
		if ("0".equals(proClass)) {
			featurename = getFeatureName();
			featurevalue = getFeatureValue();
		} else if ("1".equals(proClass)) {
			featurename = "";
			featurevalue = "";
		}
		String key[] = new String[] { "orderid", "shopproductid", "sclass",
				"shopname", "amount", "money", "memo", "featurename",
				"featurevalue" };
		String value[] = new String[] { orderid, proId, proClass, shopName,
				amount, money, memo, featurename, featurevalue };
		Superfluity mSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				// On success the caller is told with result code 3, the same code used when no
				// orderId is given, but without result data.
				setResult(3);
				finish();
			}
		};
		Superfluity failSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				tvAdd.setEnabled(true);
				tvAdd.setSelected(false);
			}
		};
		SuperUtil superUtil = new SuperUtil();
		superUtil.setSuperfluity(mSuperfluity);
		superUtil.setFailSuperfluity(failSuperfluity);
		superUtil.getOkInfoNew(key, value, "AddNewProductForOrder");
	}

	/**
	 * Joins every row's "featureName" with commas and drops the trailing comma, e.g. rows "A" and
	 * "B" give "A,B"; an empty list gives "". getFeatureValue builds the "feature" values the same
	 * way, so both strings line up position by position.
	 */
	private String getFeatureName() {
		String featrueName = "";
		for (HashMap<String, String> hashMap : mHashList) {
			featrueName = featrueName + hashMap.get("featureName")
					+ ",";
		}
		if (featrueName.isEmpty()) {
			return featrueName;
		}
		return featrueName.substring(0, featrueName.length() - 1);
	}

	private String getFeatureValue() {
		String featrueValue = "";
		for (HashMap<String, String> hashMap : mHashList) {
			featrueValue = featrueValue + hashMap.get("feature") + ",";
		}
		if (featrueValue.isEmpty()) {
			return featrueValue;
		}
		return featrueValue.substring(0, featrueValue.length() - 1);
	}

	/**
	 * Edits the "feature" value of row position in mHashList and rebuilds the list adapter so the
	 * new value shows.
	 */
	private void showModifyDialog(String title, final int position) {
		final EditText editText = new EditText(this);
		editText.setBackgroundResource(R.drawable.bg_edittext_gray);
		AlertDialog.Builder modifyDialog = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		modifyDialog.setTitle(title)
				.setView(editText)
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sets mShowing back to true, undoing a false left by an earlier invalid
						// confirm, so that this button closes the dialog.
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only a valid value is stored; the same flag then decides through
						// mShowing whether the dialog stays open for another try.
						boolean valid = hasNoSpeStrAndNoEmpty(editText);
						if (valid) {
							mHashList.get(position).put("feature",
									editText.getText().toString());
							lvProFeature.setAdapter(new AddProFeatureAdapter(
									context, mHashList));
						}
						try {
							Field field = dialog.getClass()
									.getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 输入无效时将mShowing变量设为false，使对话框不被关闭
							field.set(dialog, valid);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		AlertDialog dialog = modifyDialog.create();
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes mHashList directly because that list is what the feature adapter
		// displays.
		String title = mHashList.get(position).get("featureName");
		showModifyDialog(title, position);
	}

	/**
	 * Rejects ASCII and full-width commas and quotes, since commas separate the values joined by
	 * getFeatureValue. The special-character check runs first, so ",," reports special characters,
	 * not emptiness; input is trimmed, so blanks alone count as empty.
	 */
	private boolean hasNoSpeStrAndNoEmpty(EditText et) {
		boolean resutlt = true;
		Pattern p = Pattern.compile("[',’‘，]+");
		String str = et.getText().toString().trim();
		Matcher m = p.matcher(str);
		if (m.find()) {
			Toast.makeText(context, "请不要输入特殊字符", Toast.LENGTH_SHORT).show();
			resutlt = false;
		} else if ("".equals(str)) {
			Toast.makeText(context, "商品特征不能为空", Toast.LENGTH_SHORT).show();
			resutlt = false;
		}
		return resutlt;
	}

	private Intent submitIntent() {
		Intent intent = new Intent();
		intent.putExtra("proClass", proClass);
		// The display name joins the three picker texts with hyphens, e.g. name "X", brand "Y",
		// model "Z" give "X-Y-Z"; this local shadows the proName field.
		String proName = ttvProName.getText().toString().trim() + "-"
				+ ttvProBrand.getText().toString().trim() + "-"
				+ ttvProModel.getText().toString().trim();
		intent.putExtra("proName", proName);
		String keys[] = { "proPrice", "proNum", "proMemo" };
		EditText ets[] = { etProPrice, etProNum, etProMemo };
		for (int i = 0; i < keys.length; i++) {
			intent.putExtra(keys[i], ets[i].getText().toString());
		}
		intent.putExtra("proId", proId);
		// ArrayList is Serializable, so the feature rows travel as one extra with their keys
		// "featureName" and "feature".
		intent.putExtra("proFeatures", (Serializable) mHashList);
		return intent;
	}

	/**
	 * Maps the class label shown in the popup to the code the server expects: "定制" gives "0",
	 * "非定制" gives "1", and any other text gives "".
	 */
	private String traProClassStringToNum(String productClass) {
		String result = "";
		switch (productClass) {
		case "定制":
			result = "0";
			break;
		case "非定制":
			result = "1";
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Builds the dropdown under tv, sized to its measured width. The flag parameter, not the
	 * field, is captured by the item listener, so each popup keeps the level it was opened for.
	 * The popup still opens after a "please reselect" toast, with an empty list.
	 */
	private void showProInfoPopupwindow(final String flag, Context context,
			final TextView tv) {
		View mPopUpWindowView = getLayoutInflater().inflate(
				R.layout.order_search_popupwindow, null, false);
		final ListView lv = (ListView) mPopUpWindowView
				.findViewById(R.id.lv_order_search_popupwidow);
		// Class options are fixed locally; the other three levels pass all earlier choices plus
		// shopName to a ProductUtil subclass that fills lv.
		switch (flag) {
		case "fproclass":
			String[] showClass = new String[] { "定制", "非定制" };
			lv.setAdapter(new OrderSearchPopAdapter(showClass, false, context));
			break;
		case "fproname":
			if (proClass != null) {
				mProName = new ProName();
				mProName.getAllProNameToListView(proClass, shopName, lv);
			} else {
				Toast.makeText(context, "请重新选择", Toast.LENGTH_SHORT).show();
			}
			break;
		case "fprobrand":
			if (proName != null && !"请选择名称".equals(proName)) {
				mProBrand = new ProBrand();
				mProBrand.getAllProBrandToListView(proClass, proName, shopName,
						lv);
			} else {
				Toast.makeText(context, "请重新选择商品名称", Toast.LENGTH_SHORT).show();
			}
			break;
		case "fpromodel":
			if (proBrand != null && !"请选择品牌".equals(proBrand)) {
				mProModel = new ProModel();
				mProModel.getAllProModelToListView(proClass, proName, proBrand,
						shopName, lv);
			} else {
				Toast.makeText(context, "请重新选择商品品牌", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

		final PopupWindow pw = new PopupWindow(mPopUpWindowView,
				tv.getMeasuredWidth(), LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(mPopUpWindowView);
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		pw.setFocusable(true);

		pw.setOutsideTouchable(false);
		pw.showAsDropDown(tv);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The picked text becomes both the picker label and, below, the stored value for
				// its level.
				tv.setText(lv.getItemAtPosition(position).toString());
				switch (flag) {
				case "fproclass":
					proClass = traProClassStringToNum(tv.getText().toString());
					// A custom class reveals the feature panel; feature rows are loaded only after
					// a model is picked.
					if ("0".equals(proClass)) {
						llProFeature.setVisibility(View.VISIBLE);
					}
					break;
				case "fproname":
					proName = tv.getText().toString();
					break;
				case "fprobrand":
					proBrand = tv.getText().toString();
					break;
				case "fpromodel":
					proModel = tv.getText().toString();
					// Relies on proIds having been filled by ProModel for this same list, in the
					// same order as the model names shown.
					proId = proIds[position];
					if ("0".equals(proClass)) {
						mProFeature = new ProFeature(mHashList);
						mProFeature.getAllProFeatureToListView(shopName, proId,
								lvProFeature);
					}
					break;
				default:
					break;
				}
				pw.dismiss();
			}
		});
	}

	/**
	 * Runs every check instead of stopping at the first, so several toasts can appear at once. A
	 * picker still showing its placeholder, an empty price or quantity, or a true result from
	 * CheckUtil.checkHasQution makes it return false.
	 */
	private Boolean isFinishInput() {
		Boolean isNotEmpty = true;
		TextView tvs[] = { ttvProName, ttvProBrand, ttvProModel, };
		String tvText[] = { "请选择名称", "请选择品牌", "请选择型号" };
		String tvNames[] = { "商品名称", "商品品牌", "商品型号" };
		EditText ets[] = { etProPrice, etProNum };
		String etNames[] = { "商品价格", "商品数量" };
		for (int i = 0; i < 3; i++) {
			if (tvs[i].getText().toString().equals(tvText[i])) {
				isNotEmpty = false;
				Toast.makeText(context, tvNames[i] + "为空,请选择", Toast.LENGTH_SHORT).show();
			}
		}
		for (int i = 0; i < 2; i++) {
			if (ets[i].getText().toString().equals("")) {
				isNotEmpty = false;
				Toast.makeText(context, etNames[i] + "为空,请输入", Toast.LENGTH_SHORT).show();
			}
		}
		@SuppressWarnings("resource")
		EditText[] editTexts = { etProPrice, etProNum, etProMemo };
		@SuppressWarnings("resource")
		String[] names = { "商品价格", "商品数量", "商品备注" };
		boolean hasQution = CheckUtil
				.checkHasQution(context, editTexts, names);
		if (hasQution) {
			isNotEmpty = false;
		}
		return isNotEmpty;
	}

	class ProName extends ProductUtil {
		@Override
		public void toListView(SoapObject soapObject, ListView lv) {
			// Collects the trimmed PRODUCTNAME of each child object; a null or childless response
			// shows "none" instead of changing the list.
			List<String> names = new ArrayList<String>();
			names.clear();
			if (soapObject != null) {
				if (soapObject.getPropertyCount() != 0) {
					for (int i = 0; i < soapObject.getPropertyCount(); i++) {
						String name = ((SoapObject) soapObject.getProperty(i))
								.getProperty("PRODUCTNAME").toString().trim();
						names.add(name);
					}
					lv.setAdapter(new OrderSearchPopAdapter(names, false,
							context));
				} else {
					Toast.makeText(context, "暂无商品名称", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "暂无商品名称", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void finishThings(SoapObject soapObject) {
		}
	}

	class ProBrand extends ProductUtil {
		@Override
		public void toListView(SoapObject soapObject, ListView lv) {
			List<String> names = new ArrayList<String>();
			names.clear();
			if (soapObject != null) {
				if (soapObject.getPropertyCount() != 0) {
					for (int i = 0; i < soapObject.getPropertyCount(); i++) {
						String name = ((SoapObject) soapObject.getProperty(i))
								.getProperty("PRODUCTBRAND").toString().trim();
						names.add(name);
					}
					lv.setAdapter(new OrderSearchPopAdapter(names, false,
							context));
				} else {
					Toast.makeText(context, "暂无商品品牌", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "暂无商品品牌", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void finishThings(SoapObject soapObject) {
		}
	}

	class ProModel extends ProductUtil {
		@Override
		public void toListView(SoapObject soapObject, ListView lv) {
			List<String> names = new ArrayList<String>();
			names.clear();
			if (soapObject != null) {
				if (soapObject.getPropertyCount() != 0) {
					// proIds is rebuilt at the response's size and filled alongside names, keeping
					// index i of both arrays on the same product.
					proIds = new String[soapObject.getPropertyCount()];
					for (int i = 0; i < soapObject.getPropertyCount(); i++) {
						SoapObject temp = (SoapObject) soapObject
								.getProperty(i);
						String name = temp.getProperty("PRODUCTMODEL")
								.toString().trim();
						proIds[i] = temp.getProperty("SHOPPRODUCTID")
								.toString();
						names.add(name);
					}
					lv.setAdapter(new OrderSearchPopAdapter(names, false,
							context));
				} else {
					Toast.makeText(context, "暂无商品型号", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "暂无商品型号", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void finishThings(SoapObject soapObject) {
		}
	}

	class ProFeature extends ProductUtil {
		private List<HashMap<String, String>> mapList;

		public ProFeature(List<HashMap<String, String>> mapList) {
			this.mapList = mapList;
		}

		@Override
		public void toListView(SoapObject soapObject, ListView lv) {
			mHashList.clear();
			if (soapObject != null) {
				if (soapObject.getPropertyCount() != 0) {
					proIds = new String[soapObject.getPropertyCount()];
					for (int i = 0; i < soapObject.getPropertyCount(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						SoapObject temp = (SoapObject) soapObject
								.getProperty(i);
						// A child without FEATURENAME throws a RuntimeException here; the row is
						// still added, with an empty name, so row count matches the response.
						try {
							String featrueName = temp.getProperty("FEATURENAME")
									.toString().trim();
							map.put("featureName", featrueName);
						} catch (RuntimeException e) {
							map.put("featureName", "");
						}
						// Values start empty; the user fills each one through showModifyDialog.
						map.put("feature", "");
						mHashList.add(map);
					}
					lv.setAdapter(new AddProFeatureAdapter(context, mHashList));
				} else {
					Toast.makeText(context, "暂无商品特征", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "暂无商品特征", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void finishThings(SoapObject soapObject) {
		}
	}
}
