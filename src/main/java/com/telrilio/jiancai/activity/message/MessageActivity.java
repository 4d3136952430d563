/*
 * Shows the detail rows behind one pushed message, with one column layout for each message type
 * "1" to "9". onCreate asks AccessUtil whether the user is the keeper, and all further setup waits
 * for that callback. showMessageDetail passes the shared messageInfos list to SuperUtil.getListNew
 * with a success callback into showInfoToListView. That method reformats fields for the type,
 * chooses the display keys and labels, and attaches a new adapter. Tapping a row opens a related
 * screen for some types, and returning from it with request code 1 queries and renders the list
 * again.
 */
package com.telrilio.jiancai.activity.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.telrilio.jiancai.R;
import com.telrilio.jiancai.activity.customer.InCustomerDetailActivity;
import com.telrilio.jiancai.activity.order.OrderMagNewActivity;
import com.telrilio.jiancai.activity.track.TrackAddActivity;
import com.telrilio.jiancai.adapter.MessageDetailAdapter;
import com.telrilio.jiancai.util.AccessUtil;
import com.telrilio.jiancai.util.ExitApplication;
import com.telrilio.jiancai.util.SharedPreferencesUtil;
import com.telrilio.jiancai.util.SuperUtil;
import com.telrilio.jiancai.util.Superfluity;
import com.telrilio.jiancai.util.TimeUtil;
import com.telrilio.jiancai.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 推送消息界面
 *
 */

public class MessageActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Holds the application context, which is used for preference reads, the adapter and the
	 * unavailable toast.
	 */
	private Context context;// 上下文
	private ImageView ivBack;// 回退键
	/**
	 * Stays null until the access callback sets it; passed on as the "access" extra for
	 * customer-detail taps.
	 */
	private Boolean isKeeper;// 是否是群主
	private ListView lvMessage;// 显示消息列表

	private String recieveid; // 接受id
	private String shopname; // 门店名称
	private String shopid; // 门店id
	private String type;// 消息类型

	private SuperUtil mSuperUtil; // 工具类
	/**
	 * Created once in initVars and shared by the query, the reformatting helpers and the tap
	 * handler; rows are keyed by the server field names.
	 */
	private List<HashMap<String, String>> messageInfos; // 传递列表

	/**
	 * Display field names; every type sets five of them, and the default case leaves any earlier
	 * value in place.
	 */
	private String[] keys; // 展示索引
	/**
	 * Display labels; every type sets four of them beside the five keys, and how they pair up is
	 * left to MessageDetailAdapter.
	 */
	private String[] tags; // 展示字段

	private String id;
	/**
	 * Read from preferences in initVars; when false, row taps only show a toast.
	 */
	private Boolean isAvailible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		ExitApplication.getInstance().addActivity(this);
		context = getApplicationContext();
		// The stored user id is used here only for the keeper check.
		id = SharedPreferencesUtil.getStringInfoBySp(context, "id");
		// All setup runs inside this callback; when access is null nothing below runs, so no
		// listeners are attached and no list is requested.
		AccessUtil au = new AccessUtil(context) {
			@Override
			public void finishForAccess(Boolean access) {
				if (access != null) {
					isKeeper = access;
					// initVars must run before showMessageDetail, which needs mSuperUtil,
					// messageInfos and type; initViews must run before the list is rendered so
					// lvMessage exists.
					initVars();
					initViews();
					initVarsAfter();
					showMessageDetail(); // 展示消息明细
				}
			}
		};
		au.isKeeper(id);
	}

	private void initVars() {
		shopname = SharedPreferencesUtil.getStringInfoBySp(this, "shopname");
		shopid = SharedPreferencesUtil.getStringInfoBySp(this, "shopid");
		Intent intent = getIntent();
		// Assumes the launching intent carries extras; type then drives every switch in this
		// class.
		recieveid = intent.getExtras().getString("recieveid");
		type = intent.getExtras().getString("type");
		mSuperUtil = new SuperUtil();
		messageInfos = new ArrayList<HashMap<String, String>>();
		isAvailible = SharedPreferencesUtil.getBooleanInfoBySp(context,
				"isavailable");
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_message_detail_back);
		lvMessage = (ListView) findViewById(R.id.lv_message_detail);
		setListeners();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_message_detail_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void setListeners() {
		ivBack.setOnClickListener(this);
		lvMessage.setOnItemClickListener(this);
	}

	private void initVarsAfter() {
	}

	// 展示消息明细
	private void showMessageDetail() {
		// 参数列表
		String[] attrKeys = { "recieveid", "shopid", "shopname", "type" };
		// Matched by position with attrKeys, so both arrays must keep the same order.
		String[] attrValues = { recieveid, shopid, shopname, type };
		// 各个type取值
		String[] soapKeys1 = { "INTPRODUCT", "CUSTOMERNAME", "CUSTOMERTEL",
				"INTTIME", "TRACKTIME", "CUSTOMERID" };
		String[] soapKeys2 = { "INTTIME", "FTIME", "CUSTOMERNAME",
				"INTPRODUCT", "CUSTOMERTEL", "CUSTOMERID" };
		String[] soapKeys3 = { "IDCARD", "CUSTOMERID", "CUSTOMERNAME",
				"CUSTOMERTEL", "CUSTOMERAR", "CUSTOMERADDR" };
		String[] soapKeys4 = { "PRODUCTNAME", "CONTACTNAME", "CONTACTTEL",
				"INSTALLDATE", "ORDERSERIAL" };
		String[] soapKeys5 = { "PRODUCTNAME", "PRODUCTBRAND", "PRODUCTMODEL",
				"STOCKAMOUNT", "UNITOFMEASURE", "STOCKNAME", "STOCKLIMITU",
				"STOCKLIMITL" };
		String[] soapKeys6 = { "ORDERSERIAL", "CUSTOMERNAME", "SERVICETIME",
				"TRACKTIME", "CUSTOMERTEL", "SRECORDID", "CUSTOMERID" };
		String[] soapKeys7 = { "ORDERSERIAL", "CUSTOMERNAME", "CUSTOMERTEL",
				"INSTALLDATE", "TRACKTIME", "CUSTOMERID" };
		String[] soapKeys8 = { "ORDERID", "ORDERDATE", "CONTACTNAME",
				"CONTACTTEL", "PRODUCTNAME", "ORDERSERIAL" };
		String[] soapKeys9 = { "CUSTOMERNAME", "CUSTOMERTEL", "FTIME",
				"CUSTOMERAR", "CUSTOMERADDR", "CUSTOMERID" };

		Superfluity superfluity;
		superfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
				// Renders the list once the query reports success.
				showInfoToListView(); // 显示数据到列表
			}
		};

		Superfluity failSuperfluity;
		failSuperfluity = new Superfluity() {
			@Override
			public void doMoreThings() {
			}
		};

		// Both callbacks are registered before any request starts.
		mSuperUtil.setSuperfluity(superfluity);
		mSuperUtil.setFailSuperfluity(failSuperfluity);
		// 根据各个type进行数据查询
		switch (type) {
		case "1": // 明细：新意向
			mSuperUtil.getListNew(attrKeys, attrValues, soapKeys1,
					messageInfos, "GetMessageInfoNew");
			break;
		case "2": // 明细：老意向
			mSuperUtil.getListNew(attrKeys, attrValues, soapKeys2,
					messageInfos, "GetMessageInfoNew");
			break;
		case "3": // 明细：客户生日
			mSuperUtil.getListNew(attrKeys, attrValues, soapKeys3,
					messageInfos, "GetMessageInfoNew");
			break;
		case "4": // 明细：需预装
			mSuperUtil.getListNew(attrKeys, attrValues, soapKeys4,
					messageInfos, "GetMessageInfoNew");
			break;
		case "5": // 明细：库存
			mSuperUtil.getListNew(attrKeys, attrValues, soapKeys5,
					messageInfos, "GetMessageInfoNew");
			break;
		case "6": // 明细：售后分配
			mSuperUtil.getListNew(attrKeys, attrValues, soapKeys6,
					messageInfos, "GetMessageInfoNew");
			break;
		case "7": // 明细：安装分配
			mSuperUtil.getListNew(attrKeys, attrValues, soapKeys7,
					messageInfos, "GetMessageInfoNew");
			break;
		case "8": // 明细：分配订单
			mSuperUtil.getListNew(attrKeys, attrValues, soapKeys8,
					messageInfos, "GetMessageInfoNew");
			break;
		case "9": // 明细：准客户
			mSuperUtil.getListNew(attrKeys, attrValues, soapKeys9,
					messageInfos, "GetMessageInfoNew");
			break;
		default:
			break;
		}

	}

	// 展示数据到列表
	private void showInfoToListView() {
		switch (type) {
		case "1": // 新意向
			// Dates are trimmed before the adapter is built, because the adapter reads the rows as
			// they stand.
			setTime("INTTIME");
			setTime("TRACKTIME");
			keys = new String[] { "CUSTOMERNAME", "INTPRODUCT", "INTTIME",
					"CUSTOMERTEL", "TRACKTIME" };
			tags = new String[] { "意向产品", "预购时间", "联系电话", "回访时间" };
			break;
		case "2": // 老意向
			setTime("INTTIME");
			setTime("FTIME");
			keys = new String[] { "CUSTOMERNAME", "INTPRODUCT", "INTTIME",
					"CUSTOMERTEL", "FTIME" };
			tags = new String[] { "意向产品", "预购时间", "联系电话", "进店时间" };
			break;
		case "3": // 客户生日
			setBirthday("IDCARD");
			keys = new String[] { "CUSTOMERNAME", "IDCARD", "CUSTOMERAR",
					"CUSTOMERTEL", "CUSTOMERADDR" };
			tags = new String[] { "客户生日", "客户小区", "联系电话", "客户地址" };
			break;
		case "4": // 需预装
			setTime("INSTALLDATE");
			keys = new String[] { "CONTACTNAME", "CONTACTTEL", "ORDERSERIAL",
					"PRODUCTNAME", "INSTALLDATE" };
			tags = new String[] { "联系电话", "订单编号", "商品名称", "预装时间" };
			break;
		case "5": // 库存
			// 合并数量和单位, 合并商品属性
			int length = messageInfos.size();
			for (int i = 0; i < length; i++) {
				HashMap<String, String> info = messageInfos.get(i);
				info.put("AMOUNTUNIT",
						info.get("STOCKAMOUNT") + " "
								+ (info.get("UNITOFMEASURE")));
			}
			for (int i = 0; i < length; i++) {
				HashMap<String, String> hashMap = messageInfos.get(i);
				// Builds name-brand-model, e.g. "Tile", "A" and "M1" give "Tile-A-M1".
				String product = hashMap.get("PRODUCTNAME") + "-"
						+ hashMap.get("PRODUCTBRAND") + "-"
						+ hashMap.get("PRODUCTMODEL");
				messageInfos.get(i).put("PRODUCT", product);
			}

			keys = new String[] { "PRODUCT", "AMOUNTUNIT", "STOCKLIMITU",
					"STOCKNAME", "STOCKLIMITL" };
			tags = new String[] { "数量单位", "库存上限", "仓库名称", "库存下限" };
			break;
		case "6": // 售后分配
			setTime("SERVICETIME");
			setTime("TRACKTIME");
			keys = new String[] { "ORDERSERIAL", "CUSTOMERNAME", "CUSTOMERTEL",
					"SERVICETIME", "TRACKTIME" };
			tags = new String[] { "客户姓名", "联系电话", "售后时间", "回访时间" };
			break;
		case "7": // 安装分配
			setTime("INSTALLDATE");
			setTime("TRACKTIME");
			keys = new String[] { "ORDERSERIAL", "CUSTOMERNAME", "CUSTOMERTEL",
					"INSTALLDATE", "TRACKTIME" };
			tags = new String[] { "客户姓名", "联系电话", "安装时间", "回访时间" };
			break;
		case "8": // 订单分配
			setTime("ORDERDATE");
			keys = new String[] { "ORDERSERIAL", "CONTACTNAME", "PRODUCTNAME",
					"CONTACTTEL", "ORDERDATE" };
			tags = new String[] { "联系人员", "订单产品", "联系电话", "订单日期" };
			break;
		case "9": // 准客户
			setTime("FTIME");
			keys = new String[] { "CUSTOMERNAME", "CUSTOMERTEL", "CUSTOMERAR",
					"FTIME", "CUSTOMERADDR" };
			tags = new String[] { "联系电话", "客户小区", "进店时间", "客户地址" };
			break;
		default:
			break;
		}
		// A new adapter replaces the old one on every render, including reloads from
		// onActivityResult.
		lvMessage.setAdapter(new MessageDetailAdapter(context, messageInfos,
				keys, tags));
	}

	/**
	 * Overwrites the field in every row with the date part from TimeUtil.getDate.
	 */
	private void setTime(String key) {
		// 将时间取出日期部分,去掉时间
		int length = messageInfos.size();
		for (int i = 0; i < length; i++) {
			HashMap<String, String> info = messageInfos.get(i);
			info.put(key, TimeUtil.getDate(info.get(key)));
		}
	}

	/**
	 * Rewrites the field in every row into a birthday text; used only for type 3, on IDCARD.
	 */
	private void setBirthday(String key) {
		// 将日期转换为生日显示格式
		int length = messageInfos.size();
		for (int i = 0; i < length; i++) {
			HashMap<String, String> info = messageInfos.get(i);
			String str = info.get(key);
			info.put(key, getBirthday(str));
		}
	}

	// 转换month:date为XX月XX日,或datetime为XX年XX月XX日
	private String getBirthday(String date) {
		String result;
		String[] datestrs = date.split("-");
		if ("yyyy-mm-dd".equals(date)) {
			result = "不详";
		} else if ("yyyy".equals(datestrs[0])) {
			result = datestrs[1] + "月" + datestrs[2] + "日";
		} else {
			result = datestrs[0] + "年" + datestrs[1] + "月" + datestrs[2] + "日";
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Navigation is allowed only when the stored availability flag is true.
		if (isAvailible) {
			switch (type) {
			// Types 1, 2, 3 and 9 open customer detail for the row's CUSTOMERID; 6 and 7 open the
			// track form with id and name; 5 and 8 do nothing.
			case "1":
				Intent intent1 = new Intent(this, InCustomerDetailActivity.class);
				String customid1 = messageInfos.get(position).get("CUSTOMERID");
				intent1.putExtra("cusId", customid1);
				intent1.putExtra("access", isKeeper);
				startActivityForResult(intent1, 1);
				break;
			case "2":
				Intent intent2 = new Intent(this, InCustomerDetailActivity.class);
				String customid2 = messageInfos.get(position).get("CUSTOMERID");
				intent2.putExtra("cusId", customid2);
				intent2.putExtra("access", isKeeper);
				startActivityForResult(intent2, 1);
				break;
			case "3":
				Intent intent3 = new Intent(this, InCustomerDetailActivity.class);
				String customid3 = messageInfos.get(position).get("CUSTOMERID");
				intent3.putExtra("cusId", customid3);
				intent3.putExtra("access", isKeeper);
				startActivityForResult(intent3, 1);
				break;
			case "4":
				// Type 4 ignores the tapped row and opens the order screen filtered to today as
				// both start and end date.
				Intent intent4 = new Intent(this, OrderMagNewActivity.class);
				intent4.putExtra("orderdates", TimeUtil.getToday());
				intent4.putExtra("orderdatee", TimeUtil.getToday());
				// Order access is always passed as true here, unlike the customer screens, which
				// receive isKeeper.
				intent4.putExtra("access", true);
				startActivityForResult(intent4, 1);
				break;
			case "5":
				break;
			case "6":
				Intent intent6 = new Intent(this, TrackAddActivity.class);
				String customid6 = messageInfos.get(position).get("CUSTOMERID");
				String customName6 = messageInfos.get(position).get(
						"CUSTOMERNAME");
				intent6.putExtra("cusid", customid6);
				intent6.putExtra("cusname", customName6);
				startActivityForResult(intent6, 1);
				break;
			case "7":
				Intent intent7 = new Intent(this, TrackAddActivity.class);
				String customid7 = messageInfos.get(position).get("CUSTOMERID");
				String customName7 = messageInfos.get(position).get(
						"CUSTOMERNAME");
				intent7.putExtra("cusid", customid7);
				intent7.putExtra("cusname", customName7);
				startActivityForResult(intent7, 1);
				break;
			case "8":
				break;
			case "9":
				Intent intent9 = new Intent(this, InCustomerDetailActivity.class);
				String customid9 = messageInfos.get(position).get("CUSTOMERID");
				intent9.putExtra("cusId", customid9);
				intent9.putExtra("access", isKeeper);
				startActivityForResult(intent9, 1);
				break;
			default:
				break;
			}
		} else {
			ToastUtil.showAvailible(context);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every screen started from a tap uses request code 1, so returning from any of them
		// reloads the list, whatever the result code.
		if (requestCode == 1) { // 查询后重新展示该消息的明细
			showMessageDetail();
		}
	}
}
