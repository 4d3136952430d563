/*
 * Shows one shop product for editing and saves the changes through web-service calls. On create it
 * reads the product id and class from the intent, asks ProductUtil to load the product into
 * proInfo, and that callback fills the form; for class "0" it also loads the feature list into the
 * swipe list. Features are added, renamed or deleted only locally, and each such edit sets
 * isNotify. Submit validates the fields, runs a duplicate check through SuperUtil and then updates
 * the product. If no feature was edited, a success dialog appears at once; if features were edited
 * and the class is "0", the feature list is sent first. The single mProductUtil is reused for
 * every request, so each method sets its callbacks right before calling it.
 */
package com.telrilio.jiancai.activity.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.ItemWhiteAdapter;
import com.telrilio.jiancai.util.CheckUtil;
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
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Function:店铺商品详情页面
 */
public class ShopProDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Application context, used for toasts, SharedPreferences and the adapter; the dialogs are
	 * built with the activity itself instead.
	 */
	private Context context;
	private SharedPreferences sp;

	// Views
	private ImageView ivBack;
	private TextView tvSubmit;

	private TextView tvProClass;
	private EditText etProName;
	private EditText etProBrand;
	private EditText etPromodel;
	private EditText etProUnit;
	private EditText etProMemo;

	private RelativeLayout rlFeatrue;
	private ImageView ivAdd;
	private SwipeMenuListView lvFeature;

	private LinearLayout lllimit;
	private EditText etlimitu;
	private EditText etlimitd;

	// 提示框
	private AlertDialog mAlertDialog;

	private Intent intent;
	/**
	 * Becomes true after any feature add, rename or delete and is never reset afterwards. After
	 * the product update it decides whether the feature list is sent as well.
	 */
	private Boolean isNotify;

	// 商铺名称
	private String shopname;
	// 商品id
	private String shopproductid;
	// 商品分类
	private String proclass;
	/**
	 * Filled by getProById with the keys listed in showProInfo. It is read by mProSuperfluity to
	 * fill the form and by checkPro for the class and, for class "0", the stock limits.
	 */
	private HashMap<String, String> proInfo;

	// 商品信息请求
	private Superfluity mProSuperfluity;
	// 商品特征请求
	private Superfluity mFeatureSuperfluity;
	// 更新商品信息
	private Superfluity mUpProSuperfluity;
	// 更新失败
	private Superfluity mUpFailSuperfluity;
	// 更新产品特征
	private Superfluity mUpFetureSuperfluity;

	// 接口处理工具类
	private ProductUtil mProductUtil;
	/**
	 * Each map holds one feature under "FEATURENAME". The adapter holds the same list, so changing
	 * it and calling notifyDataSetChanged redraws the rows.
	 */
	private List<HashMap<String, String>> featureInfos;
	private ItemWhiteAdapter mItemWhiteAdapter;

	/**
	 * These fields hold a snapshot of the form taken in checkPro. updateProInfo runs later, after
	 * the asynchronous duplicate check, and reads them there.
	 */
	private String unitofmeasure;
	private String productclass;
	private String productbrand;
	private String productname;
	private String productmodel;
	private String productmemo;
	private String max;
	private String min;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_pro_detial);
		ExitApplication.getInstance().addActivity(this);

		// The order matters: initViews reads proclass set by initVars, SwipelistFeatures needs
		// lvFeature from initViews, and showProInfo needs mProSuperfluity from initVarsAfter.
		initVars();
		initViews();
		initVarsAfter();
		SwipelistFeatures();

		// 展示商品信息
		showProInfo();
	}

	/**
	 * Function:初始化变量
	 */
	private void initVars() {
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai",
				context.MODE_PRIVATE);
		shopname = sp.getString("shopname", "");
		isNotify = false;

		// 取出商品id和商品分类
		intent = getIntent();
		// The starting intent must carry extras with both "shopproductid" and "proclass".
		shopproductid = intent.getExtras().getString("shopproductid");
		proclass = intent.getExtras().getString("proclass");

		// 商品信息
		proInfo = new HashMap<String, String>();

		// 接口处理工具类
		mProductUtil = new ProductUtil() {

			// Both hooks are left empty; this activity reacts only through the Superfluity
			// callbacks it sets before each request.
			@Override
			public void toListView(SoapObject result, ListView listview) {
			}

			@Override
			public void finishThings(SoapObject result) {
			}
		};

		featureInfos = new ArrayList<HashMap<String, String>>();
		// The adapter gets the key "FEATURENAME", which is the key every map in featureInfos uses.
		mItemWhiteAdapter = new ItemWhiteAdapter(featureInfos, context,
				"FEATURENAME");

	}

	/**
	 * Function:初始化所有View
	 */
	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_shop_pro_detail_back);
		tvSubmit = (TextView) findViewById(R.id.tv_shop_pro_detail_submit);

		tvProClass = (TextView) findViewById(R.id.tv_shop_pro_detail_proclass);
		etProName = (EditText) findViewById(R.id.et_shop_pro_detail_proname);
		etProBrand = (EditText) findViewById(R.id.et_shop_pro_detail_probrand);
		etPromodel = (EditText) findViewById(R.id.et_shop_pro_detail_promodel);
		etProUnit = (EditText) findViewById(R.id.et_shop_pro_detail_prounit);
		etProMemo = (EditText) findViewById(R.id.et_shop_pro_detail_promemo);

		ivAdd = (ImageView) findViewById(R.id.iv_shop_pro_detail_add);
		lvFeature = (SwipeMenuListView) findViewById(R.id.lv_shop_pro_detail_feature);
		rlFeatrue = (RelativeLayout) findViewById(R.id.rl_shop_pro_feature);
		// Class "1" has no features, so their section is hidden. The same value shows the
		// stock-limit fields once the product has loaded.
		if ("1".equals(proclass)) {
			rlFeatrue.setVisibility(View.GONE);
		}

		lllimit = (LinearLayout) findViewById(R.id.ll_shop_pro_detail_stocklimit);
		etlimitu = (EditText) findViewById(R.id.et_shop_pro_detail_stocklimitu);
		etlimitd = (EditText) findViewById(R.id.et_shop_pro_detail_stocklimitd);

		setListeners();
	}

	/**
	 * Function:为视图添加监听事件
	 */
	private void setListeners() {
		ivBack.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
	}

	/**
	 * Function:任务执行结束后操作变量
	 */
	private void initVarsAfter() {
		// Runs after the product has loaded into proInfo. Each trim() call needs its key present
		// and non-null. If the class is neither "0" nor "1", the label is set to null and no stock
		// limits or features are shown.
		mProSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				String proclassStr = null;

				// 根据商品分类进行判断
				if ("0".equals(proclass)) {
					proclassStr = "定制";
					// This starts a second request and switches mProductUtil's callback to
					// mFeatureSuperfluity.
					showFeatureInfo();
				} else if ("1".equals(proclass)) {
					proclassStr = "非定制";
					lllimit.setVisibility(View.VISIBLE);
					etlimitu.setText(proInfo.get("STOCKLIMITU")
							.trim());
					etlimitd.setText(proInfo.get("STOCKLIMITL")
							.trim());
				}
				tvProClass.setText(proclassStr);
				etProName.setText(proInfo.get("PRODUCTNAME")
						.trim());
				etProBrand.setText(proInfo.get("PRODUCTBRAND")
						.trim());
				etPromodel.setText(proInfo.get("PRODUCTMODEL")
						.trim());
				etProMemo.setText(proInfo.get("PRODUCTMEMO")
						.trim());
				etProUnit.setText(proInfo.get("UNITOFMEASURE")
						.trim());

			}
		};

		mFeatureSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// 绑定ListView
				lvFeature.setAdapter(mItemWhiteAdapter);
			}
		};

		// 更新数据
		mUpProSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// With no feature edits there is nothing more to send. Otherwise only class "0"
				// sends features, and the success dialog then comes from mUpFetureSuperfluity.
				if (!isNotify) {
					// 没有操作特征信息
					showOkDialog();
				} else {
					if ("0".equals(proclass)) {
						updateFeatureInfo();
					}
				}
			}
		};

		// 联网失败后的处理的方法
		mUpFailSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// Turns the submit button back on after onClick disabled it, so the user can try
				// again.
				tvSubmit.setSelected(false);
				tvSubmit.setClickable(true);
			}
		};

		mUpFetureSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				showOkDialog();
			}
		};

	}

	/**
	 * Function:点击提交按钮后的提示框，只能点击确定跳转到上一页面
	 */
	private void showOkDialog() {

		// 弹出
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		// Confirming returns result code 3 with shopproductid to the calling activity and closes
		// this page.
		builder.setTitle("成功").setNegativeButton(
				"确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.putExtra("shopproductid", shopproductid);
						// 将结果回传
						setResult(3, intent);
						finish();
					}
				});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	/**
	 * Function:SwipterListview调用函数
	 */
	public void SwipelistFeatures() {

		// The two items are added in the order rename, then delete. That order gives the indexes 0
		// and 1 checked in onMenuItemClick.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// 定义一个滑动的主题
				SwipeMenuItem motifyItem = new SwipeMenuItem(
						getApplicationContext());
				// 设置背景颜色
				motifyItem.setBackground(new ColorDrawable(Color.rgb(0x1F, 0x8A,
						0xCC)));
				// 设置宽度
				motifyItem.setWidth(dp2px(90));
				// 设置标题
				motifyItem.setTitle("修改");
				// 设置字体大小
				motifyItem.setTitleSize(18);
				// 设置标题颜色
				motifyItem.setTitleColor(Color.WHITE);

				// 定义删除主题
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// Same 90dp width as the rename item. dp2px scales it by screen density, so
				// density 2.0 gives 180px.
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				// 为侧滑栏添加menuItem
				menu.addMenuItem(motifyItem);
				menu.addMenuItem(deleteItem);
			}
		};
		lvFeature.setMenuCreator(creator);
		// 为ListView 添加条目事件
		lvFeature
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(final int position,
							SwipeMenu menu, int index) {
						// The index follows the order in which the creator added the items; other
						// values are ignored.
						switch (index) {
						case 0:
							// 修改名字
							showModifyDialog(position);
							break;
						case 1:
							// 删除
							featureInfos.remove(position);
							mItemWhiteAdapter.notifyDataSetChanged();
							isNotify = true;
							break;
						}
					}
				});

		// 滑动事件
		lvFeature.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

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

	/**
	 * Function:值转换
	 */
	private int dp2px(int dip) {
		// applyDimension multiplies by the display density, and the cast drops the fraction, for
		// example 90 at density 1.5 becomes 135.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_shop_pro_detail_back:
			finish();
			break;
		case R.id.tv_shop_pro_detail_submit:
			// 提交数据及更新
			if (isNotEmpty()) {
				// The button stays disabled while the check and update run. It is re-enabled only
				// by a failure callback or by a duplicate message.
				tvSubmit.setSelected(true);
				tvSubmit.setClickable(false);
				checkPro();
			}
			break;
		case R.id.iv_shop_pro_detail_add:
			// 添加产品特征
			showAddDialog();
			break;
		}
	}

	/**
	 * Function:信息是否为空，为空提示输入
	 */
	private Boolean isNotEmpty() {
		// Checks run in order: special characters in all seven fields, then the four required
		// fields, where the first empty one shows a toast and stops. Next, blank stock limits
		// become "0". Last, class "0" needs at least one feature.
		Boolean result = true;
		// 检查输入内容中是否有特殊字符
		EditText[] editTexts = { etProName, etProBrand, etPromodel, etProUnit,
				etProMemo, etlimitd, etlimitu };
		String[] names = { "商品名称", "商品品牌", "商品型号", "计量单位", "商品备注","库存下限","库存上限" };
		boolean hasQution = CheckUtil.checkHasQution(context, editTexts,
				names);
		if (hasQution) {
			return false;
		}
		
		EditText[] editTextsEmpty = { etProName, etProBrand, etPromodel, etProUnit};
		String[] namesEmpty = { "商品名称", "商品品牌", "商品型号", "计量单位" };
		for (int i = 0; i < editTextsEmpty.length; i++) {
			if ("".equals(editTextsEmpty[i].getText().toString())) {
				Toast.makeText(context, namesEmpty[i] + "不能为空",
						Toast.LENGTH_SHORT).show();
				result = false;
				return result;
			}

		}
		// The "0" is written into the visible field, so checkPro reads "0" from it for class "1".
		if("".equals(etlimitd.getText().toString())){
			etlimitd.setText("0");
		}		
		if("".equals(etlimitu.getText().toString())){
			etlimitu.setText("0");
		}

		if ("0".equals(proclass) && 0 == featureInfos.size()) {
			Toast.makeText(context, "请输入商品特征", Toast.LENGTH_SHORT).show();
			result = false;
		}
		return result;
	}

	/**
	 * Function:根据shopproductid查询商品信息
	 */
	private void showProInfo() {
		// 向接口查询商品信息
		String[] soapKeys = { "SHOPPRODUCTID", "SHOPNAME", "PRODUCTCLASS",
				"PRODUCTNAME", "PRODUCTBRAND", "PRODUCTMODEL", "UNITOFMEASURE",
				"PRODUCTMEMO", "ISVALID","STOCKLIMITU","STOCKLIMITL" };
		// The request is keyed by lowercase "shopproductid". The soapKeys list the response fields
		// that fill proInfo.
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		soapAttrs.put("shopproductid", shopproductid);
		mProductUtil.setSuperfluity(mProSuperfluity);
		mProductUtil.getProById(context, soapAttrs, proInfo, soapKeys);
	}

	/**
	 * Function:检查是否重复
	 */
	private void checkPro() {
		// The class comes from the loaded proInfo, not from the intent extra. Class "0" resends
		// its loaded stock limits, since the limit fields are hidden. Class "1" takes them from
		// the form, and any other class sends two empty strings.
		productclass = proInfo.get("PRODUCTCLASS");
		productname = etProName.getText().toString().trim();
		productbrand = etProBrand.getText().toString().trim();
		productmodel = etPromodel.getText().toString().trim();
		unitofmeasure = etProUnit.getText().toString().trim();
		productmemo = etProMemo.getText().toString().trim();
		max = "";
		min = "";
		if ("0".equals(productclass)) {
			max = proInfo.get("STOCKLIMITU");
			min = proInfo.get("STOCKLIMITL");
		} else if ("1".equals(productclass)) {
			max = etlimitu.getText().toString().trim();
			min = etlimitd.getText().toString().trim();
		}

		String[] attrKeys = { "productname", "productbrand", "productmodel",
				"shopname", "shopproductid" };
		String[] attrValues = { productname, productbrand, productmodel,
				shopname, shopproductid };
		SuperUtil superUtil = new SuperUtil();

		// 查重结果处理
		SuperfluityWithInfo superfluityWithInfo = new SuperfluityWithInfo() {

			@Override
			public void doMoreThingsWithSoap(String Info) {
				// "ok" means no duplicate was found. Any other string is shown to the user as the
				// reason.
				if ("ok".equals(Info)) {
					// 没重复，更新商品信息
					updateProInfo();
				} else {
					// 提示重复信息
					Toast.makeText(context, Info, Toast.LENGTH_SHORT).show();
					tvSubmit.setSelected(false);
					tvSubmit.setClickable(true);
				}
			}
		};
		// 失败
		Superfluity failSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				Toast.makeText(context, "网络延迟",
						Toast.LENGTH_SHORT).show();
				tvSubmit.setSelected(false);
				tvSubmit.setClickable(true);
			}
		};

		superUtil.setSuperfluityWithInfo(superfluityWithInfo);
		superUtil.setFailSuperfluity(failSuperfluity);
		// The keys and values are paired by index, so both arrays must keep the same order and
		// length.
		superUtil.getInfoNew(attrKeys, attrValues, "CheckSProductDupNew1");
	}

	/**
	 * Function：更新商品信息
	 */
	private void updateProInfo() {

		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		// Each key is paired with the value at the same index, and isvalid is always sent as "1".
		String[] addSoapKeys = { "shopproductid", "shopname", "productclass",
				"productname", "productbrand", "productmodel",
				"unitofmeasure", "productmemo", "isvalid","max","min" };
		String[] addValues = { shopproductid, shopname, productclass,
				productname, productbrand, productmodel, unitofmeasure,
				productmemo, "1" ,max,min};
		for (int i = 0; i < addSoapKeys.length; i++) {
			soapAttrs.put(addSoapKeys[i], addValues[i]);
		}

		mProductUtil.setSuperfluity(mUpProSuperfluity);
		mProductUtil.setFailSuperfluity(mUpFailSuperfluity);
		mProductUtil.updateProInfo(context, soapAttrs);

	}

	/**
	 * Function:根据shopproductid查询商品特征
	 */
	private void showFeatureInfo() {
		String[] soapKeys = { "FEATURENAME" };
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		soapAttrs.put("shopprodid", shopproductid);
		soapAttrs.put("shopname", shopname);
		mProductUtil.setSuperfluity(mFeatureSuperfluity);
		mProductUtil.getFeatureById(context, soapAttrs, featureInfos, soapKeys);
	}

	/**
	 * Function:更新商品特征
	 */
	private void updateFeatureInfo() {
		String featurename = "";
		String featuredes = "";
		// Joins the names with commas and builds one comma per feature for the descriptions. For
		// features A, B and C this gives "A,B,C" and ",,". The list is non-empty here, because
		// this runs only for class "0" and isNotEmpty rejects class "0" with no features.
		int steps = featureInfos.size();
		for (int i = 0; i < steps; i++) {
			featurename = featurename + featureInfos.get(i).get("FEATURENAME")
					+ ",";
			featuredes = featuredes + ",";
		}
		// Removes the trailing comma the loop leaves on both strings.
		featurename = featurename.substring(0, featurename.length() - 1);
		featuredes = featuredes.substring(0, featuredes.length() - 1);

		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] addSoapKeys = { "shopprodid", "shname", "featurename",
				"featuredes" };
		String[] addValues = { shopproductid, shopname, featurename, featuredes };
		for (int i = 0; i < addSoapKeys.length; i++) {
			soapAttrs.put(addSoapKeys[i], addValues[i]);
		}
		mProductUtil.setSuperfluity(mUpFetureSuperfluity);
		mProductUtil.setFailSuperfluity(mUpFailSuperfluity);
		mProductUtil.updateFeatureInfo(context, soapAttrs);

	}

	/**
	 * Function:显示修改DIALOG,修改成功后notifyDataSetChanged()
	 * 
	 * @param position 要修改的特征位置
	 */
	private void showModifyDialog(final int position) {
		final EditText editText = new EditText(this);
		editText.setBackgroundResource(R.drawable.bg_edittext_gray);
		// Feature names edited here are limited to 20 characters; the add dialog sets no limit.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("编辑产品特征")
				.setView(editText)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String feature = editText.getText().toString()
										.trim();

								// Replaces the name in the existing map. An empty trimmed entry is
								// stored as it is.
								featureInfos.get(position).put("FEATURENAME",
										feature);

								mItemWhiteAdapter.notifyDataSetChanged();
								isNotify = true;
							}
						});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	/**
	 * Function：显示添加产品特征的UI
	 */
	private void showAddDialog() {
		final EditText editText = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("添加产品特征")
				.setView(editText)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String featureString = editText.getText()
										.toString().trim();
								// Each new feature gets its own map under the same key the adapter
								// reads.
								HashMap<String, String> featureHash = new HashMap<String, String>();
								featureHash.put("FEATURENAME", featureString);
								featureInfos.add(featureHash);
								mItemWhiteAdapter.notifyDataSetChanged();
								isNotify = true;

							}
						});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}
}
