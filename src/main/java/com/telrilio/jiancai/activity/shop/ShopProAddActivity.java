/*
 * Lets a shop add a product to its catalogue, either custom (with a list of named features) or
 * non-custom (with upper and lower stock limits). The class choice in a drop-down decides which
 * inputs are shown and which add call runs. Submit first checks the required fields locally, then
 * asks the server whether the name, brand and model already exist for this shop, and only adds the
 * product on an "ok" reply. The submit button stays disabled from the click until a failure
 * callback re-enables it; on success the screen returns result code 2 and closes.
 */
package com.telrilio.jiancai.activity.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.ItemWhiteAdapter;
import com.telrilio.jiancai.adapter.OrderSearchPopAdapter;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.ProductUtil;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.SuperfluityWithInfo;
import com.telrilio.swipemenulistview.SwipeMenu;
import com.telrilio.swipemenulistview.SwipeMenuCreator;
import com.telrilio.swipemenulistview.SwipeMenuItem;
import com.telrilio.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class ShopProAddActivity extends Activity implements View.OnClickListener {

	private ImageView ivBack, ivAdd;
	private Context context;
	private SharedPreferences sp;
	private TextView tvSubmit;
	private EditText etProName, etProBrand, etPromodel, etProUnit, etProMemo;
	private EditText etStockLimitU, etStockLimitD;
	private String shopname;
	private SwipeMenuListView lvFeature;
	private ArrayList<HashMap<String, String>> featureInfos;
	private ItemWhiteAdapter mItemWhiteAdapter;
	/**
	 * Set to true after each feature add, edit or delete.
	 */
	private boolean isNotify;
	private AlertDialog mAlertDialog;
	private ProductUtil mProductUtil;
	/**
	 * Callbacks handed to mProductUtil in addProInfo: the first runs when the add succeeds, the
	 * second when it fails.
	 */
	private Superfluity mAddProSuperfluity, mAddFailSuperfluity;
	// 商品类型，0：定制，1：非定制
	private TextView tvProClass, tvProNameChoice;
	/**
	 * Starts as "1", so the non-custom layout is the default. It is reassigned only by the class
	 * popup and decides both the required-field checks and which add call is made.
	 */
	private String proClassStr;
	private LinearLayout llStockLimit;
	private RelativeLayout rlFeatrue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_shop_pro_add);
		// The order matters: initViews needs nothing from initVars, but SwipelistFeatures and the
		// click handlers use lvFeature, featureInfos and the adapter, so both must run first.
		initVars();
		initViews();
		initVarsAfter();
		SwipelistFeatures();
	}

	private void initVars() {
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai",
				Context.MODE_PRIVATE);
		// Falls back to an empty shop name if none was saved, and that value is sent unchanged
		// with every request.
		shopname = sp.getString("shopname", "");
		isNotify = false;
		// Overrides the two callbacks with empty bodies, because this screen only uses the add
		// calls and their Superfluity callbacks.
		mProductUtil = new ProductUtil() {

			@Override
			public void finishThings(SoapObject Info) {
			}

			@Override
			public void toListView(SoapObject Info, ListView lv) {
			}
		};
		featureInfos = new ArrayList<HashMap<String, String>>();
		// The adapter is built over the same featureInfos list that the dialogs change, and
		// "FEATURENAME" is the key each row's text is stored under.
		mItemWhiteAdapter = new ItemWhiteAdapter(featureInfos, context,
				"FEATURENAME");
		proClassStr = "1";
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_shop_pro_add_back);
		tvSubmit = (TextView) findViewById(R.id.tv_shop_pro_add_submit);
		tvProClass = (TextView) findViewById(R.id.tv_shop_pro_add_proclass);
		tvProNameChoice = (TextView) findViewById(R.id.tv_shop_pro_add_proname_choice);
		etProName = (EditText) findViewById(R.id.et_shop_pro_add_proname);
		etProBrand = (EditText) findViewById(R.id.et_shop_pro_add_probrand);
		etPromodel = (EditText) findViewById(R.id.et_shop_pro_add_promodel);
		etProUnit = (EditText) findViewById(R.id.et_shop_pro_add_prounit);
		etProMemo = (EditText) findViewById(R.id.et_shop_pro_add_promemo);
		ivAdd = (ImageView) findViewById(R.id.iv_shop_pro_add_feature);
		lvFeature = (SwipeMenuListView) findViewById(R.id.lv_shop_pro_add_feature);
		rlFeatrue = (RelativeLayout) findViewById(R.id.rl_shop_pro_add_feature);
		llStockLimit = (LinearLayout) findViewById(R.id.ll_shop_pro_add_stocklimit);
		etStockLimitU = (EditText) findViewById(R.id.et_shop_pro_add_stocklimitu);
		etStockLimitD = (EditText) findViewById(R.id.et_shop_pro_add_stocklimitd);
		setListeners();
	}

	private void setListeners() {
		ivBack.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
		tvProClass.setOnClickListener(this);
		tvProNameChoice.setOnClickListener(this);
	}
	
	private void initVarsAfter() {
		mAddProSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// Result code 2 tells the calling screen that a product was added.
				setResult(2);
				finish();
			}
		};
		mAddFailSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// Undoes the disabled state set on submit so the user can try again.
				tvSubmit.setSelected(false);
				tvSubmit.setClickable(true);
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_shop_pro_add_back:
			finish();
			break;
		case R.id.tv_shop_pro_add_submit:
			// Locking the button before the duplicate check blocks double submits while the
			// request is in flight. Every failure path below unlocks it.
			if (isNotEmpty()) {
				tvSubmit.setSelected(true);
				tvSubmit.setClickable(false);
				checkPro();
			}
			break;
		case R.id.tv_shop_pro_add_proclass:
			// Wipes every input and the feature list as soon as the class field is tapped, before
			// a class is picked, so data entered for one class never reaches the other.
			clearValuesOfViews();
			showPopupwindow(context, tvProClass);
			break;
		case R.id.tv_shop_pro_add_proname_choice:
			if (proClassStr == null) {
				Toast.makeText(context, "请先选择产品类型", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, ChoiceProNameActivity.class);
				intent.putExtra("proclass", proClassStr);
				// Request code 1 is matched in onActivityResult, which fills the product name from
				// the picked result.
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.iv_shop_pro_add_feature:
			showAddDialog();
			break;
		default:
			break;
		}
	}

	// 特征增删改列表
	public void SwipelistFeatures() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Items are added edit first, then delete, which makes them menu indexes 0 and 1
				// in the click listener below.
				SwipeMenuItem motifyItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				motifyItem.setBackground(new ColorDrawable(Color.rgb(0x1F,
						0x8A, 0xCC)));
				// set item width
				motifyItem.setWidth(dp2px(90));
				motifyItem.setTitle("修改");
				motifyItem.setTitleSize(18);
				motifyItem.setTitleColor(Color.WHITE);
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background

				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(motifyItem);
				menu.addMenuItem(deleteItem);
			}
		};
		lvFeature.setMenuCreator(creator);
		lvFeature
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						switch (index) {
						case 0:
							showModifyDialog(position);
							break;
						case 1:
							// Removes the row by its list position. The adapter refresh must
							// follow or the list would show a stale row.
							featureInfos.remove(position);
							mItemWhiteAdapter.notifyDataSetChanged();
							isNotify = true;
							break;
						}
					}
				});
		// set SwipeListener
		lvFeature
				.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

					@Override
					public void onSwipeStart(int position) {
						// swipe start
					}

					@Override
					public void onSwipeEnd(int position) {
						// swipe end
					}
				});
	}

	private int dp2px(int dp) {
		// Converts density-independent pixels to pixels for the current screen, for example 90 dp
		// at density 2.0 gives 180 px.
		return (int) TypedValue
				.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						dp,
						getResources()
								.getDisplayMetrics());
	}

	private void showPopupwindow(final Context context, final TextView tv) {
		View mPopUpWindowView = getLayoutInflater().inflate(
				R.layout.order_search_popupwindow, null, false);
		final ListView lv = (ListView) mPopUpWindowView
				.findViewById(R.id.lv_order_search_popupwidow);
		String[] proclassString = { "定制", "非定制" };
		lv.setAdapter(new OrderSearchPopAdapter(proclassString,false,context));
		// The popup is as wide as the class field and drops down under it. Being focusable lets a
		// tap outside dismiss it without choosing.
		final PopupWindow pw = new PopupWindow(mPopUpWindowView,
				tv.getMeasuredWidth(), LayoutParams.WRAP_CONTENT,
				true);
		pw.setContentView(mPopUpWindowView);
		pw.setBackgroundDrawable(new BitmapDrawable(this.getResources(),
				(Bitmap) null));
		pw.setFocusable(true);
		pw.setOutsideTouchable(false);
		pw.showAsDropDown(tv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tv.setText(lv.getItemAtPosition(position).toString());
				// Custom hides the stock limits and shows the feature list, while non-custom does
				// the reverse. Any other text leaves proClassStr and the layout unchanged.
				if ("定制".equals(tv.getText().toString().trim())) {
					proClassStr = "0";
					llStockLimit.setVisibility(View.GONE);
					rlFeatrue.setVisibility(View.VISIBLE);
					lvFeature.setVisibility(View.VISIBLE);
				} else if ("非定制".equals(tv.getText().toString().trim())) {
					proClassStr = "1";
					llStockLimit.setVisibility(View.VISIBLE);
					rlFeatrue.setVisibility(View.GONE);
					lvFeature.setVisibility(View.GONE);
				}
				pw.dismiss();
			}
		});
	}

	private void showAddDialog() {
		final EditText editText = new EditText(ShopProAddActivity.this);
		// Limits each new feature name to 20 characters.
		InputFilter[] filters = { new InputFilter.LengthFilter(20) };
		editText.setFilters(filters);
		editText.setBackgroundResource(R.drawable.bg_edittext_gray);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ShopProAddActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("添加产品特征")
				.setView(editText)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String featureString = editText.getText()
										.toString().trim();
								HashMap<String, String> featureHash = new HashMap<String, String>();
								featureHash.put("FEATURENAME",
										featureString);
								// The trimmed text is stored even when it is empty.
								featureInfos.add(featureHash);
								mItemWhiteAdapter.notifyDataSetChanged();
								// This is the only place lvFeature is given the adapter, so the
								// list shows nothing until the first feature is added.
								lvFeature.setAdapter(mItemWhiteAdapter);
								isNotify = true;
							}
						});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches only request 1 with result 1, so a cancelled pick leaves the name field
		// untouched.
		if (requestCode == 1 && resultCode == 1) {
			etProName.setText(data.getExtras().getString("shopproductname"));
		}
	}
	
	/**
	 * 清除界面所有值
	 */
	private void clearValuesOfViews() {
		etProName.setText("");
		etProBrand.setText("");
		etPromodel.setText("");
		etProUnit.setText("");
		etProMemo.setText("");
		etStockLimitU.setText("");
		etStockLimitD.setText("");
		// Clearing the shared list and notifying keeps the feature list in step with the emptied
		// inputs.
		featureInfos.clear();
		mItemWhiteAdapter.notifyDataSetChanged();
	}

	private void showModifyDialog(final int position) {
		final EditText editText = new EditText(ShopProAddActivity.this);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ShopProAddActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("编辑产品特征")
				.setView(editText)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String featureNew = editText.getText()
										.toString().trim();
								// Edits the map already in the list in place, so the new name
								// shows after the notify without rebuilding the list.
								HashMap<String, String> feature = featureInfos
										.get(position);
								feature.put("FEATURENAME", featureNew);
								mItemWhiteAdapter.notifyDataSetChanged();
								isNotify = true;
							}
						});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	private void checkPro() {
		final String productname = etProName.getText().toString().trim();
		String productbrand = etProBrand.getText().toString().trim();
		String productmodel = etPromodel.getText().toString().trim();
		String[] attrKeys = { "productname", "productbrand", "productmodel",
				"shopname", "shopproductid" };
		// Sends "0" as shopproductid, which marks this check as being for a product that has no id
		// yet.
		String[] attrValues = { productname, productbrand, productmodel,
				shopname, "0" };
		SuperUtil superUtil = new SuperUtil();
		SuperfluityWithInfo superfluityWithInfo = new SuperfluityWithInfo() {

			@Override
			public void doMoreThingsWithSoap(String Info) {
				// The server replies with the string "ok" when no duplicate exists. Any other
				// reply is shown to the user as the error text.
				if ("ok".equals(Info)) {
					addProInfo();
				} else {
					tvSubmit.setSelected(false);
					tvSubmit.setClickable(true);
					Toast.makeText(context, Info, Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Runs when the request itself fails rather than reporting a duplicate, so it shows a
		// generic network-delay message.
		Superfluity failSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				tvSubmit.setSelected(false);
				tvSubmit.setClickable(true);
				Toast.makeText(context, "网络延迟", Toast.LENGTH_SHORT).show();
			}
		};
		superUtil.setSuperfluityWithInfo(superfluityWithInfo);
		superUtil.setFailSuperfluity(failSuperfluity);
		superUtil.getInfoNew(attrKeys, attrValues,
				"CheckSProductDupNew1");
	}

	private void addProInfo() {
		String max = null, min = null;
		// Non-custom products send the typed stock limits, with a blank field becoming "0": upper
		// "50" and lower blank give max "50", min "0". Custom products always send both as "0".
		if ("1".equals(proClassStr)) {
			max = etStockLimitU.getText().toString().trim();
			min = etStockLimitD.getText().toString().trim();
			if ("".equals(max)) {
				max = "0";
			}
			if ("".equals(min)) {
				min = "0";
			}
		}else if("0".equals(proClassStr)){
			max = "0";
			min = "0";
		}
		String productname = etProName.getText().toString().trim();
		String productbrand = etProBrand.getText().toString().trim();
		String productmodel = etPromodel.getText().toString().trim();
		String unitofmeasure = etProUnit.getText().toString().trim();
		String productmemo = etProMemo.getText().toString().trim();
		HashMap<String, String> proSoapAttrs = new HashMap<String, String>();
		String[] proAddSoapKeys = { "shopname", "productclass", "productname",
				"productbrand", "productmodel", "unitofmeasure", "productmemo",
				"isvalid", "max", "min" };
		// The values line up by index with proAddSoapKeys, and the ten pairs are copied into
		// proSoapAttrs, with "1" always sent for isvalid.
		String[] proaAddValues = { shopname, proClassStr, productname,
				productbrand, productmodel, unitofmeasure, productmemo, "1",
				max, min };
		int proSteps = proAddSoapKeys.length;
		for (int i = 0; i < proSteps; i++) {
			proSoapAttrs.put(proAddSoapKeys[i], proaAddValues[i]);
		}
		// Both callbacks must be set before the add call, because that call reports its outcome
		// only through them.
		mProductUtil.setSuperfluity(mAddProSuperfluity);
		mProductUtil.setFailSuperfluity(mAddFailSuperfluity);
		if("1".equals(proClassStr)){
			mProductUtil.AddNoCusProOfShop(context, proSoapAttrs);
		}else if("0".equals(proClassStr)){
			String featurename = "";
			String featuredes = "";
			int steps = featureInfos.size();
			// Joins the feature names with commas and builds one comma per feature for the
			// descriptions, which are all empty. With features "A" and "B", featurename becomes
			// "A,B," and featuredes becomes ",,".
			for (int i = 0; i < steps; i++) {
				featurename += featureInfos.get(i).get("FEATURENAME")
						+ ",";
				featuredes += "," + "";
			}
			// Drops the trailing comma, giving "A,B" and ",". isNotEmpty refuses a custom product
			// with no features, so each string has at least one character here.
			featurename = featurename.substring(0, featurename.length() - 1);
			featuredes = featuredes.substring(0, featuredes.length() - 1);
			HashMap<String, String> featureSoapAttrs = new HashMap<String, String>();
			String[] featureAddSoapKeys = { "shopname", "featurename",
					"featuredes" };
			String[] featureAddValues = { shopname, featurename, featuredes };
			int feaSteps = featureAddSoapKeys.length;
			for (int i = 0; i < feaSteps; i++) {
				featureSoapAttrs.put(featureAddSoapKeys[i], featureAddValues[i]);
			}
			mProductUtil.AddCusProOfShop(context, proSoapAttrs,
					featureSoapAttrs);
		}
	}

	/**
	 * Checks the fields in screen order and shows a toast only for the first one that is blank.
	 * Features are required only when the class is custom ("0"), and the stock limits are never
	 * required.
	 */
	private Boolean isNotEmpty() {
		Boolean isNotEmpty = true;
		if ("".equals(etProName.getText().toString().trim())) {
			Toast.makeText(context, "请输入产品名称", Toast.LENGTH_SHORT).show();
			isNotEmpty = false;
		} else if ("".equals(etProBrand.getText().toString().trim())) {
			Toast.makeText(context, "请输入产品品牌", Toast.LENGTH_SHORT).show();
			isNotEmpty = false;
		} else if ("".equals(etPromodel.getText().toString().trim())) {
			Toast.makeText(context, "请输入产品型号", Toast.LENGTH_SHORT).show();
			isNotEmpty = false;
		} else if ("".equals(etProUnit.getText().toString().trim())) {
			Toast.makeText(context, "请输入计量单位", Toast.LENGTH_SHORT).show();
			isNotEmpty = false;
		} else if (proClassStr != null&&"0".equals(proClassStr)
				&& featureInfos.size() == 0) {
			Toast.makeText(context, "请输入商品特征", Toast.LENGTH_SHORT).show();
			isNotEmpty = false;
		}
		return isNotEmpty;
	}
}
