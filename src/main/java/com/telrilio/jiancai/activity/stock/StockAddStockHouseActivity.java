/*
 * Lists a shop's stock houses and lets the user add one, edit its name and memo, or toggle its
 * open/closed status, all through requests made by mStockUtil. The shop name is read from
 * SharedPreferences once and sent with every request. Each request first hands mStockUtil the
 * Superfluity whose doMoreThings shows that request's outcome. The outcome is either the rebuilt
 * list or a result dialog, and each dialog's OK button calls showStockHouse again. The row maps in
 * stockHouseInfos are shared by the list adapter, the swipe-menu handlers and the status and
 * modify requests, so a list position indexes the same row in all of them.
 */
package com.telrilio.jiancai.activity.stock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.adapter.ShowStockAdapter;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.StockUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.swipemenulistview.SwipeMenu;
import com.telrilio.swipemenulistview.SwipeMenuCreator;
import com.telrilio.swipemenulistview.SwipeMenuItem;
import com.telrilio.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StockAddStockHouseActivity extends Activity implements
		View.OnClickListener {

	private ImageView ivBack;
	private EditText etStockName;
	private EditText etStockMemo;
	private TextView tvKeep;
	private SwipeMenuListView lvStockDetail;
	private AlertDialog mAlertDialog;

	private Context context;
	/**
	 * Preferences file "Jiancai"; only the "shopname" entry is read here.
	 */
	private SharedPreferences sp;
	private String shopName;
	private StockUtil mStockUtil;
	/**
	 * Filled by getAllStockHouse; each map is keyed by the soapKeys named in showStockHouse, such
	 * as STOCKID, STOCKNAME, SMEMO and STOCKSTATUS.
	 */
	private List<HashMap<String, String>> stockHouseInfos;
	/**
	 * One-slot array handed to addStockHouse so a result can be written back into it;
	 * mAddHouseSuperfluity treats only "ok" in slot 0 as success.
	 */
	private String[] isAdd;
	private String stockname;
	private String smemo;
	/**
	 * One callback per kind of request; each is registered on mStockUtil just before the matching
	 * call.
	 */
	private Superfluity mStockHouseSuperfluity, mAddHouseSuperfluity,
			mChangeSHCloseSuperfluity, mChangeSHOpenSuperfluity,
			mFailAddHouseSuperfluity, mModifySHSuperfluity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_add_stockhouse);
		// initVarsAfter must run before showStockHouse so that the callback it registers is
		// already built and not null.
		ExitApplication.getInstance().addActivity(this);
		initVars();
		initViews();
		initVarsAfter();
		SwipelistStockHouse();
		showStockHouse();
	}

	private void initVars() {
		context = getApplicationContext();
		sp = context.getSharedPreferences("Jiancai", Context.MODE_PRIVATE);
		shopName = sp.getString("shopname", "");
		mStockUtil = new StockUtil();
		stockHouseInfos = new ArrayList<HashMap<String, String>>();
		isAdd = new String[] { "" };

	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_stock_addstockhouse_back);
		etStockName = (EditText) findViewById(R.id.et_stock_addstockhouse_stockname);
		etStockMemo = (EditText) findViewById(R.id.et_stock_addstockhouse_stockmemo);
		tvKeep = (TextView) findViewById(R.id.tv_stock_addstockhouse_keep);
		lvStockDetail = (SwipeMenuListView) findViewById(R.id.lv_stock_addstockhouse_stockdetial);
		setListeners();
	}

	private void initVarsAfter() {
		// 显示仓库的回调
		mStockHouseSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				// A new adapter is built over stockHouseInfos on every refresh rather than
				// notifying the old one.
				lvStockDetail.setAdapter(new ShowStockAdapter(context,
						stockHouseInfos));
			}
		};
		// 添加仓库的回调
		mAddHouseSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				if ("ok".equals(isAdd[0]))
					showOkDialog();
				else
					showFailDialog();
			}
		};
		// Runs after a close request, whose call also carries the stockid check parameters.
		mChangeSHCloseSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				showChangeCloseOkDialog();
			}
		};
		mChangeSHOpenSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				showChangeOpenOkDialog();
			}
		};
		// Only used for adding: it re-enables the save button that onClick disabled, without
		// showing a dialog.
		mFailAddHouseSuperfluity = new Superfluity() {

			@Override
			public void doMoreThings() {
				tvKeep.setSelected(false);
				tvKeep.setClickable(true);
			}
		};
		mModifySHSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				showModifyOkDialog();
			}
		};
	}

	/** 滑动菜单显示 */
	public void SwipelistStockHouse() {
		// Each row gets two 90dp buttons; the menu index is 0 for the blue edit item and 1 for the
		// red status item, matching the switch below.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem motifyItem = new SwipeMenuItem(
						getApplicationContext());
				motifyItem.setBackground(new ColorDrawable(Color.rgb(
						0x1F, 0x8a, 0xCC)));
				// dp2px turns 90dp into pixels for this screen, e.g. 180 px at density 2.0.
				motifyItem.setWidth(dp2px(90));
				motifyItem.setTitle("修改仓库");
				motifyItem.setTitleSize(18);
				motifyItem.setTitleColor(Color.WHITE);
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle("修改状态");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(motifyItem);
				menu.addMenuItem(deleteItem);
			}

		};
		lvStockDetail.setMenuCreator(creator);
		lvStockDetail
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					// position 点击选项所在的位置 index 第几个选项的位置
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						switch (index) {
						case 0:
							// The adapter was built over stockHouseInfos, so getItem(position) is
							// the same map that changeStockHouseStatus and modifyStockHouse later
							// read by index.
							@SuppressWarnings("unchecked")
							HashMap<String, String> stock = (HashMap<String, String>) lvStockDetail
									.getAdapter().getItem(position);
							String stockname = stock.get("STOCKNAME");
							String stockMemo = stock.get("SMEMO");
							showChangeStockDialog(position, stockname,
									stockMemo);
							break;
						case 1:
							showChangeStatusDialog("修改状态", position);
							break;
						}
					}
				});

		lvStockDetail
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

	// 修改仓库状态选择框
	private void showChangeStatusDialog(String attr, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		// The negative button, labelled 确定, carries the action; the positive button, labelled 取消,
		// only dismisses.
		builder.setTitle("确定" + attr + "?")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						changeStockHouseStatus(position);
					}
				});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	// 修改仓库字典
	private void showChangeStockDialog(final int position, String stockname,
			String stockmemo) {
		View view = getLayoutInflater().inflate(
				R.layout.dialog_modify_stockhouse, null);
		final EditText etName = (EditText) view
				.findViewById(R.id.et_modify_stockhouse_name);
		etName.setText(stockname);
		final EditText etMemo = (EditText) view
				.findViewById(R.id.et_modify_stockhouse_memo);
		etMemo.setText(stockmemo);
		AlertDialog.Builder builder = new AlertDialog.Builder(StockAddStockHouseActivity.this,
				AlertDialog.THEME_HOLO_LIGHT);
		// The fields are prefilled with the row's current values, and the confirm button sends the
		// trimmed edits.
		builder.setTitle("修改仓库").setView(view)
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String modifyName = etName.getText().toString().trim();
						String modifyMemo = etMemo.getText().toString().trim();
						modifyStockHouse(position, modifyName, modifyMemo);
					}
				});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	/**
	 * Toggles the row's STOCKSTATUS: "1" becomes "0" (close) and "0" becomes "1" (open). A value
	 * other than "0" or "1", or null, is left as it is; neither branch below then matches, so no
	 * request is sent.
	 */
	private void changeStockHouseStatus(final int position) {
		String stockname = stockHouseInfos.get(position).get("STOCKNAME");
		String stockstatus = stockHouseInfos.get(position).get("STOCKSTATUS");
		if ("1".equals(stockstatus))
			stockstatus = "0";
		else if ("0".equals(stockstatus))
			stockstatus = "1";

		// 修改状态参数设置
		HashMap<String, String> changeSoapAttrs = new HashMap<String, String>();
		// The key and value arrays are parallel, so index i of one pairs with index i of the
		// other.
		String[] changeSoapKeys = { "shopname", "stockname", "stockstatus" };
		String[] changeSoapValues = { shopName, stockname, stockstatus };
		int changeSteps = changeSoapKeys.length;
		for (int i = 0; i < changeSteps; i++) {
			changeSoapAttrs.put(changeSoapKeys[i], changeSoapValues[i]);
		}

		// Closing needs a second parameter set holding the row's STOCKID, passed alongside the
		// status change.
		if ("0".equals(stockstatus))// 改为不可用
		{
			String stockid = stockHouseInfos.get(position).get("STOCKID");
			// 是否能关闭校验参数设置
			HashMap<String, String> checkSoapAttrs = new HashMap<String, String>();
			String[] checkSoapKeys = { "stockid" };
			String[] checkSoapValues = { stockid };
			int checkSteps = checkSoapKeys.length;
			for (int i = 0; i < checkSteps; i++) {
				checkSoapAttrs.put(checkSoapKeys[i], checkSoapValues[i]);
			}
			mStockUtil.setSuperfluity(mChangeSHCloseSuperfluity);
			mStockUtil.changeStockHouseClose(context, changeSoapAttrs,
					checkSoapAttrs);
		} else if ("1".equals(stockstatus))// 改为可用
		{
			mStockUtil.setSuperfluity(mChangeSHOpenSuperfluity);
			mStockUtil.changeStockHouseOpen(context, changeSoapAttrs);
		}
	}

	private void modifyStockHouse(final int position, String name, String memo) {
		// Requires the row to have a STOCKID; a missing one fails at toString().
		String stockid = stockHouseInfos.get(position).get("STOCKID")
				.toString().trim();
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] addSoapKeys = { "shopname", "stockname", "stockmemo",
				"stockid" };
		String[] addValues = { shopName, name, memo, stockid };
		// Sends the shop, the new name and memo, and the id of the row being edited.
		for (int i = 0; i < addSoapKeys.length; i++) {
			soapAttrs.put(addSoapKeys[i], addValues[i]);
		}
		mStockUtil.setSuperfluity(mModifySHSuperfluity);
		mStockUtil.modifyStockHouse(context, soapAttrs);
	}

	private int dp2px(int dp) {
		// applyDimension returns a float; the cast truncates any fraction of a pixel.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private void showOkDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("添加成功").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Re-enable the save button, reload the list, then clear the inputs for
						// the next entry.
						tvKeep.setSelected(false);
						tvKeep.setClickable(true);
						showStockHouse();
						etStockName.setText("");
						etStockMemo.setText("");
					}
				});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	private void showChangeCloseOkDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("已设为不可用").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showStockHouse();
					}
				});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	private void showChangeOpenOkDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("已设为可用").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showStockHouse();
					}
				});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	private void showModifyOkDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("已修改成功").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showStockHouse();
					}
				});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	/**
	 * Only re-enables the save button; the typed name and memo stay so the user can retry.
	 */
	private void showFailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("添加失败，请重试").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						tvKeep.setSelected(false);
						tvKeep.setClickable(true);
					}
				});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	/**
	 * 设置监听事件
	 */
	private void setListeners() {
		ivBack.setOnClickListener(this);
		tvKeep.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_stock_addstockhouse_back:
			finish();
			break;

		// The button is marked selected and made unclickable before the request, so repeated taps
		// cannot send duplicates; it is restored by the success dialog, the failure dialog or
		// mFailAddHouseSuperfluity.
		case R.id.tv_stock_addstockhouse_keep:
			if (isNotEmpty()) {
				tvKeep.setSelected(true);
				tvKeep.setClickable(false);
				addStockHouse();
			}
			break;
		}
	}

	private boolean isNotEmpty() {
		boolean result = true;
		// A name of only spaces counts as empty here and shows a toast.
		if ("".equals(etStockName.getText().toString().trim())) {
			Toast.makeText(context, "请输入仓库名称", Toast.LENGTH_SHORT).show();
			result = false;
		}
		return result;
	}

	/**
	 * 显示仓库信息
	 */
	private void showStockHouse() {
		// The field names read into each row map; the rest of the activity reads rows by these
		// keys.
		String[] soapKeys = { "STOCKID", "SHOPNAME", "STOCKNAME", "SMEMO",
				"STOCKSTATUS" };
		HashMap<String, String> soapAttrs = new HashMap<String, String>();
		String[] addSoapKeys = { "shopname" };
		String[] addValues = { shopName };
		for (int i = 0; i < addSoapKeys.length; i++) {
			soapAttrs.put(addSoapKeys[i], addValues[i]);
		}
		mStockUtil.setSuperfluity(mStockHouseSuperfluity);
		mStockUtil.getAllStockHouse(context, soapAttrs, stockHouseInfos,
				soapKeys);
	}

	/**
	 * 添加仓库
	 */
	private void addStockHouse() {
		// The name is taken untrimmed, so once it has passed the trimmed check in isNotEmpty, any
		// surrounding spaces are sent as typed.
		stockname = etStockName.getText().toString();
		if ("".equals(stockname))
			Toast.makeText(context, "仓库名称为空", Toast.LENGTH_SHORT).show();
		else {
			smemo = etStockMemo.getText().toString();
			HashMap<String, String> soapAttrs = new HashMap<String, String>();
			String[] addSoapKeys = { "shopname", "stockname", "smemo",
					"stockstatus" };
			// A new stock house is always created with status "1", the value the status toggle
			// treats as open.
			String[] addValues = { shopName, stockname, smemo, "1" };
			for (int i = 0; i < addSoapKeys.length; i++) {
				soapAttrs.put(addSoapKeys[i], addValues[i]);
			}
			// Both success and failure callbacks are set for adding; the other requests here only
			// set a success callback.
			mStockUtil.setSuperfluity(mAddHouseSuperfluity);
			mStockUtil.setFailSuperfluity(mFailAddHouseSuperfluity);
			mStockUtil.addStockHouse(context, soapAttrs, isAdd);
		}
	}
}
